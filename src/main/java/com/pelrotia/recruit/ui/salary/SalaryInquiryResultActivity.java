/*
 * Shows the four chosen salary criteria and a monthly salary range taken from the report string,
 * then embeds a RecommendedJobFragment keyed by the function name and that range. The string is
 * split at "-", the first character of each side is dropped, and the rest is divided by 12.
 * Example: "X120000-X240000" displays "￥10000-￥20000" and sets mSalary to "10000,20000".
 */
package com.pelrotia.recruit.ui.salary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.fragment.RecommendedJobFragment;

public class SalaryInquiryResultActivity extends BaseActivity {

    /**
     * Comma-separated monthly bounds passed to the fragment. Either side may be empty, so a value
     * without "-" gives "10000," in mSalary and "￥10000-" on screen.
     */
    private StringBuffer mSalary = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_salaryinquiry_result));
        TextView cityTv = (TextView) findViewById(R.id.tv_city);
        TextView hangyeTv = (TextView) findViewById(R.id.tv_hangye);
        TextView zhinengTv = (TextView) findViewById(R.id.tv_zhineng);
        TextView typeTv = (TextView) findViewById(R.id.tv_company_type);
        Intent intent = getIntent();
        String city = intent.getStringExtra("cityTv");
        String hangye = intent.getStringExtra("hangyeTv");
        String zhineng = intent.getStringExtra("zhinengTv");
        String type = intent.getStringExtra("typeTv");
        cityTv.setText(city);
        hangyeTv.setText(hangye);
        zhinengTv.setText(zhineng);
        typeTv.setText(type);
        String salary = getIntent().getStringExtra("salary");
        TextView salTv = (TextView) findViewById(R.id.balance);
        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(salary)) {
            // A limit of -1 keeps trailing empty pieces, so "X120000-" yields an empty end rather
            // than a one-element array.
            String[] salaryArray = salary.split("-", -1);
            String start = salaryArray[0];
            String end = salaryArray.length > 1 ? salaryArray[1] : "";
            if (!TextUtils.isEmpty(start)) {
                start = start.substring(1);
                if(!TextUtils.isEmpty(start)) {
                    int x = Integer.parseInt(start);
                    // Integer division truncates; 100000 / 12 gives 8333.
                    int y = x / 12;
                    mSalary.append(y);
                    stringBuffer.append("￥").append(y);
                }
            }
            // The dash and the comma are added whenever a salary string exists, even if one side
            // is empty.
            stringBuffer.append("-");
            mSalary.append(",");
            if (!TextUtils.isEmpty(end)){
                end = end.substring(1);
                if(!TextUtils.isEmpty(end)) {
                    int x = Integer.parseInt(end);
                    int y = x / 12;
                    mSalary.append(y);
                    stringBuffer.append("￥").append(y);
                }
            }
        }
        salTv.setText(stringBuffer.toString());
        // The function name picked on the inquiry screen serves as the job keyword.
        addPushJob(zhineng);

    }

    public void addPushJob(String keyword){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        RecommendedJobFragment jobFragment = RecommendedJobFragment.create(getString(R.string.personal_salaryinquiry), keyword, mSalary.toString());
        transaction.replace(R.id.fragment_layout, jobFragment);
        // Allows the commit even after the activity state has been saved, in which case the
        // fragment change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }


    @Override
    protected int getContentView() {
        return R.layout.salary_inquiry_result_layout;
    }


}

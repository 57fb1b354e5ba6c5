/*
 * Collects four salary criteria (city, industry, function and company type), each picked in
 * SalarySelectActivity, then asks the server for a salary report and opens the result screen. Each
 * pick button starts the selector with a type from 1 to 4 and the previously chosen id, and uses
 * the same number as the request code. onActivityResult stores the returned id in a field, shows
 * the returned name in the row's TextView and sets the returned referCode as that view's tag.
 * doSearch requires all four tags and sends them to "personal_application/salary_report".
 * dataLoaded then passes the four shown names and the returned "data" string to
 * SalaryInquiryResultActivity.
 */
package com.pelrotia.recruit.ui.salary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SalaryInquiryActivity extends BaseActivity implements HttpListener<String> {

    /**
     * Last area id returned by the selector. It is only sent back to SalarySelectActivity as the
     * "id" extra on the next pick, and the report request uses the tag.
     */
    private String mAreaId;

    /**
     * Last industry id from the selector, sent back as the "id" extra on the next industry pick.
     */
    private String mHangyeId;

    /**
     * Last function id from the selector, sent back as the "id" extra on the next function pick.
     */
    private String mZhinengId;

    /**
     * Last company-type id from the selector, sent back as the "id" extra on the next company-type
     * pick.
     */
    private String mComTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_salaryinquiry));
        View cityBtn = findViewById(R.id.btn_pe_city);
        cityBtn.setOnClickListener(this);
        View hangyeBtn = findViewById(R.id.btn_pe_hangye);
        hangyeBtn.setOnClickListener(this);
        View zhinengBtn = findViewById(R.id.btn_pe_zhineng);
        zhinengBtn.setOnClickListener(this);
        View companyBtn = findViewById(R.id.btn_pe_company_type);
        companyBtn.setOnClickListener(this);
        View analysisBtn = findViewById(R.id.btn_analysis);
        analysisBtn.setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.salary_inquiry_layout;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.btn_pe_city) {
            intent = new Intent(this, SalarySelectActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("id", mAreaId);
            // The request code equals the type, so onActivityResult can tell which row to fill.
            startActivityForResult(intent, 1);
        } else if (id == R.id.btn_pe_hangye) {
            intent = new Intent(this, SalarySelectActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("id", mHangyeId);
            startActivityForResult(intent, 2);
        } else if (id == R.id.btn_pe_zhineng) {
            intent = new Intent(this, SalarySelectActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("id", mZhinengId);
            startActivityForResult(intent, 3);
        } else if (id == R.id.btn_pe_company_type) {
            intent = new Intent(this, SalarySelectActivity.class);
            intent.putExtra("type", 4);
            intent.putExtra("id", mComTypeId);
            startActivityForResult(intent, 4);
        } else if (id == R.id.btn_analysis) {
            doSearch();
        } else {
            super.onClick(v);
        }
    }

    private void doSearch() {
        TextView cityTv = (TextView) findViewById(R.id.tv_city);
        TextView hangyeTv = (TextView) findViewById(R.id.tv_hangye);
        TextView zhinengTv = (TextView) findViewById(R.id.tv_zhineng);
        TextView typeTv = (TextView) findViewById(R.id.tv_company_type);
        // The checks short-circuit. If the city is set but the industry is not, only the industry
        // hint is shown and the later rows are not checked.
        if (checkTvTagEmpty(cityTv) || checkTvTagEmpty(hangyeTv) || checkTvTagEmpty(zhinengTv) || checkTvTagEmpty(typeTv)) {
            return;
        }
        ApplicationProxy ap = (ApplicationProxy) getApplication();
        NetworkManager nm = ap.getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(this));
        // Tags hold the referCode values set in onActivityResult, not the m*Id fields.
        params.put("area_id", cityTv.getTag().toString());
        params.put("industry_id", hangyeTv.getTag().toString());
        params.put("functions_id", zhinengTv.getTag().toString());
        params.put("company_id", typeTv.getTag().toString());
        NetworkPath np = new NetworkPath(ApiUtils.generatorUrl(this, "personal_application/salary_report"), params, this);
        // The loading dialog is dismissed in dataLoaded once the response arrives.
        showLoadingDialog(this, "");
        // Callback id 1 matches case 1 in dataLoaded.
        nm.load(1, np, this);

    }

    /**
     * A null tag means the row has not been picked; the toast shows that TextView's hint as the
     * prompt.
     */
    public boolean checkTvTagEmpty(TextView tv) {
        boolean ret = false;
        if (tv.getTag() == null) {
            Toast.makeText(this, tv.getHint(), Toast.LENGTH_SHORT).show();
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picks are ignored. All four rows read the same three extras, and a missing
        // referCode sets a null tag, so doSearch treats that row as not picked.
        if (resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            String referCode = data.getStringExtra("referCode");
            TextView nameTv;
            switch (requestCode) {
                case 1:
                    mAreaId = id;
                    nameTv = (TextView) findViewById(R.id.tv_city);
                    nameTv.setText(name);
                    nameTv.setTag(referCode);
                    break;
                case 2:
                    mHangyeId = id;
                    nameTv = (TextView) findViewById(R.id.tv_hangye);
                    nameTv.setText(name);
                    nameTv.setTag(referCode);
                    break;
                case 3:
                    mZhinengId = id;
                    nameTv = (TextView) findViewById(R.id.tv_zhineng);
                    nameTv.setText(name);
                    nameTv.setTag(referCode);
                    break;
                case 4:
                    mComTypeId = id;
                    nameTv = (TextView) findViewById(R.id.tv_company_type);
                    nameTv.setText(name);
                    nameTv.setTag(referCode);
                    break;
            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath np, RootData data) {
        dismisLoadingDialog();
        // Only a null JSON body counts as a network failure here.
        boolean ret = data.getJson() != null ? true : false;
        if (!ret) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();

        } else {
            switch (callbackId) {
                case 1:
                    TextView cityTv = (TextView) findViewById(R.id.tv_city);
                    TextView hangyeTv = (TextView) findViewById(R.id.tv_hangye);
                    TextView zhinengTv = (TextView) findViewById(R.id.tv_zhineng);
                    TextView typeTv = (TextView) findViewById(R.id.tv_company_type);
                    Intent intent = new Intent(this, SalaryInquiryResultActivity.class);
                    // The names shown on screen are passed on, not the ids or tags.
                    intent.putExtra("cityTv", cityTv.getText().toString());
                    intent.putExtra("hangyeTv", hangyeTv.getText().toString());
                    intent.putExtra("zhinengTv", zhinengTv.getText().toString());
                    intent.putExtra("typeTv", typeTv.getText().toString());
                    try {
                        // A missing "data" key throws JSONException, which is only logged, with no
                        // toast; an empty value shows the network error toast.
                        String salary = data.getJson().getString("data");
                        if (!TextUtils.isEmpty(salary)) {
                            intent.putExtra("salary", salary);
                            startActivity(intent);
                        } else
                            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }
}

/*
 * Collects a person's profile for an entrepreneurship estimate, posts it to the business_analyze
 * endpoint and shows the returned percentage in a dialog. City, venture count and education come
 * from picker activities started for result with request codes 9, 5 and 12. onActivityResult
 * writes each returned name into a view, and the returned id into that view's tag and into mIdMap,
 * which is sent back when the same picker is reopened. Age is set through a year picker dialog.
 * doAnalysis validates the fields in a fixed order and then sends request callback 1, which
 * dataLoaded handles.
 */
package com.pelrotia.recruit.ui.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.common.view.DateFullDialogView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.AreaSelectActivity;
import com.pelrotia.recruit.ui.dict.DataProviderActivity;
import com.pelrotia.recruit.utils.PeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class EntrepreneurshipAnalysisActivity extends BaseActivity implements HttpListener<String> {

    private TextView mAgeTv;
    /**
     * Last id returned by each picker, keyed by the request code that started it (9 city, 5
     * venture count, 12 education); before any pick, get returns null and that null is what goes
     * into the "id" extra.
     */
    private Map<Integer,String> mIdMap = new HashMap<>();
    private EditText et_school;
    private EditText et_zhuangye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_entrepreneurship));
        mAgeTv = (TextView) findViewById(R.id.tv_age);
        // Only the picker buttons and the analyze button get listeners; the sex radio group, the
        // check boxes and the school and major fields are read directly in doAnalysis.
        findViewById(R.id.btn_pe_city).setOnClickListener(this);
        findViewById(R.id.btn_pe_age).setOnClickListener(this);
        findViewById(R.id.btn_pe_chuanye).setOnClickListener(this);
        findViewById(R.id.btn_pe_xueli).setOnClickListener(this);
        findViewById(R.id.btn_analysis).setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.entrepreneurship_analysis_layout;
    }

    @Override
    public void onClick(View v) {
        // Runs before any branch so a keyboard left open by the school or major fields closes
        // before a picker or dialog appears.
        hideInputMethod();
        int id = v.getId();
        if(id == R.id.btn_pe_city) {
            Intent intent = new Intent(this,AreaSelectActivity.class);
            intent.putExtra("style","personal");
            intent.putExtra("type", 1);
            intent.putExtra("id", mIdMap.get(9));
            startActivityForResult(intent, 9);
        } else if(id == R.id.btn_pe_age) {
            // The hidden hide_age view holds the last picked date as text; only a year is read
            // from its start, and empty or unparseable text leaves calendar null so the current
            // date is used.
            final TextView hideAgeTv = (TextView) findViewById(R.id.hide_age);
            String dateS = hideAgeTv.getText().toString();
            Calendar calendar = null;
            if(!TextUtils.isEmpty(dateS)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                try {
                    Date dates = sdf.parse(dateS);
                    calendar = Calendar.getInstance();
                    calendar.setTime(dates);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (calendar==null){
                calendar =  Calendar.getInstance();
            }
            DateFullDialogView dateDialogview = new DateFullDialogView(this, hideAgeTv, "year", "date", calendar,getResources().getColor(R.color.text_black), calendar);
            dateDialogview.show(hideAgeTv);
            dateDialogview.setOnSelectedListener(new DateFullDialogView.OnSelectedListener() {
                @Override
                public void onSelectedListener(long time) {
                    TextView ageTv =(TextView)findViewById(R.id.tv_age);
                    // YEAR is read for the current date before setTime reuses the same Calendar
                    // for the picked time; swapping these steps would always give 0.
                    Calendar calendar = Calendar.getInstance();
                    int mYear = calendar.get(Calendar.YEAR);
                    calendar.setTime(new Date(time));
                    int bornYaer = calendar.get(Calendar.YEAR);
                    // Month and day are ignored: any date picked in the year 30 before the current
                    // one shows 30, even if that birthday has not yet come this year.
                    int age = mYear - bornYaer;//还是大体估计吧。
                    ageTv.setText(age+"");

                }
            });
        } else if(id == R.id.btn_pe_xueli) {
            // The request code equals the dictionary type passed, so onActivityResult can route
            // the result by request code alone.
            Intent intent = new Intent(this,DataProviderActivity.class);
            intent.putExtra("type", 12);
            intent.putExtra("id", mIdMap.get(12));
            startActivityForResult(intent, 12);
        } else if(id == R.id.btn_pe_chuanye) {
            Intent intent = new Intent(this,DataProviderActivity.class);
            intent.putExtra("type", 5);
            intent.putExtra("id", mIdMap.get(5));
            startActivityForResult(intent, 5);
        } else if (id==R.id.btn_analysis){
            doAnalysis();
        } else {
            super.onClick(v);
        }

    }
    private void hideInputMethod(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mAgeTv.getWindowToken(), 0);
        }
    }

    private void doAnalysis() {
        TextView cityTv = (TextView) findViewById(R.id.tv_city);
        String sex = "";
        RadioGroup sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
        int sexId = sexGroup.getCheckedRadioButtonId();
        if (sexId == R.id.rb_boy){
            sex = getString(R.string.personal_man);
        }else if (sexId == R.id.rb_girl){
            sex = getString(R.string.personal_women);

        }
        TextView ageTv = (TextView) findViewById(R.id.tv_age);
        TextView chuangyeTv = (TextView) findViewById(R.id.tv_chuanye);
        et_school =(EditText)findViewById(R.id.tv_school);
        et_zhuangye=(EditText)findViewById(R.id.tv_zhuanye);
        TextView xueliTv = (TextView) findViewById(R.id.tv_xueli);
        String area = cityTv.getText().toString();
        String age = ageTv.getText().toString();
        String school = et_school.getText().toString();
        String professional = et_zhuangye.getText().toString();
        String education = xueliTv.getText().toString();
        // The venture count is taken from the tag, which holds the picker's id, not the shown
        // name, so a missing tag means nothing was picked; the other fields use visible text.
        String chuangye = chuangyeTv.getTag()==null?"":chuangyeTv.getTag().toString();
        // Checks stop at the first empty field with its own toast, in this order: age, sex, area,
        // venture count, school, education, major.
        if(TextUtils.isEmpty(age)) {
            Toast.makeText(this,getString(R.string.personal_talent_evaluation_choose_age),Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(sex)) {
            Toast.makeText(this,getString(R.string.personal_talent_evaluation_choose_sex),Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(area)) {
            Toast.makeText(this,getString(R.string.personal_entrepreneurship_area),Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(chuangye)) {
            Toast.makeText(this,getString(R.string.personal_entrepreneurship_chuangye),Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(school)) {
            Toast.makeText(this,getString(R.string.personal_entrepreneurship_school),Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(education)) {
            Toast.makeText(this,getString(R.string.personal_talent_evaluation_choose_edu),Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(professional)) {
            Toast.makeText(this,getString(R.string.personal_talent_evaluation_choose_pro),Toast.LENGTH_SHORT).show();
            return;
        }
        CheckBox cbMba = (CheckBox) findViewById(R.id.cb_mba);
        // The MBA and overseas-degree flags are sent as the text of yes/no string resources, not
        // as booleans.
        String mba = getString(R.string.personal_fou);
        if (cbMba.isChecked()){
            mba = getString(R.string.personal_yes);
        }
        CheckBox cbOverseasDegree = (CheckBox) findViewById(R.id.cb_haiwai);
        String overseasDegree = getString(R.string.personal_fou);
        if (cbOverseasDegree.isChecked()){
            overseasDegree = getString(R.string.personal_yes);
        }
        ApplicationProxy proxy = (ApplicationProxy) getApplication();
        NetworkManager networkManager = proxy.getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("native_place", area);
        params.put("business_school", school);
        params.put("business_major", professional);
        params.put("gender", sex);
        params.put("age", age);
        params.put("business_count", chuangye);
        params.put("mba", mba);
        params.put("hwxl", overseasDegree);
        params.put("business_education", education);
        // Callback id 1 ties this request to the case in dataLoaded, which dismisses the loading
        // dialog shown here before anything else.
        NetworkPath pa = new NetworkPath(ApiUtils.generatorUrl(this,"personal_application/business_analyze"), params, this);
        showLoadingDialog(this,"");
        networkManager.load(1, pa, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        // If the shared prehandling returns false, the handler stops; the loading dialog is
        // already gone by then.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, false);
        if(!safe) return;
        switch (callbackId) {
            case 1:
                try {
                    // The data field is read as a string and shown with a percent sign appended,
                    // so 45 becomes 45%; if the field is missing, JSONException is printed and no
                    // dialog appears.
                    CharSequence msg = PeUtils.getTipText(getString(R.string.personal_entrepreneurship_lv),rootData.getJson().getString("data")+"%","");
                    new AlertDialog(this).builder(0).setTitle(getString(R.string.personal_entrepreneurship_tip)).setMsg(msg).hiddenButtons().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only on RESULT_OK; the id is stored under the request code before
        // routing, so the next launch of that picker receives it.
        if(resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            String id = data.getStringExtra("id");
            mIdMap.put(requestCode,id);
            TextView cityTv;
            switch (requestCode) {
                // Each case shows the returned name and keeps the id in the view's tag; doAnalysis
                // later reads the venture count from that tag.
                case 12:
                    cityTv = (TextView) findViewById(R.id.tv_xueli);
                    cityTv.setText(name);
                    cityTv.setTag(id);
                    break;
                case 5:
                    cityTv = (TextView) findViewById(R.id.tv_chuanye);
                    cityTv.setText(name);
                    cityTv.setTag(id);
                    break;
                case 9:
                    cityTv = (TextView) findViewById(R.id.tv_city);
                    cityTv.setText(name);
                    cityTv.setTag(id);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

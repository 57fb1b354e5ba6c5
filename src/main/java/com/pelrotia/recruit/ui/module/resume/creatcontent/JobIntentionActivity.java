/*
 * Edits the job-intention part of a resume. The screen fills its fields from a locally cached
 * draft or from a JSON string passed in the launching intent, lets the user pick each value in
 * dictionary-picker or text-input screens, and then either caches the result or sends it to the
 * server. Each picker is started with its own request code (100 to 107), and onActivityResult uses
 * that code to route the returned id and name to the right field. The salary row is shared state:
 * tv_now_pay points at one of two views, swapped by pay type, so all salary reads and writes go
 * through that alias. A network save finishes the screen only once dataLoaded accepts the
 * response.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.ACache;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.DictSelectActivity;
import com.pelrotia.recruit.ui.dict.JobDictSelectActivity;
import com.pelrotia.recruit.ui.module.InputActivity;
import com.pelrotia.recruit.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for every row and as the listener handed to Api.saveJobintention.
 */
public class JobIntentionActivity extends BaseActivity implements View.OnClickListener,HttpListener<String> {
    private TextView tv_work_city;
    private TextView tv_function;
    /**
     * Not bound by findViewById itself; it aliases tv_now_payOne or tv_now_payTwo, whichever
     * currently shows the salary.
     */
    private TextView tv_now_pay;
    /**
     * The two alternative salary views: the first is used with the picker arrow for pay types 1
     * and 2, the second for types 3 and 4.
     */
    private TextView tv_now_payOne;
    private TextView tv_now_payTwo;
    private ImageView iv_now_job_pay;
    private EditText et_keywords;
    private TextView tv_pay_type;
    private TextView tv_work_type;
    private TextView tv_industry;
    private TextView tv_join_time;
    /**
     * Shows only a length summary of the self-evaluation; the full text lives in mSelfDesc and is
     * what gets saved.
     */
    private TextView et_self_evaluation;

    /**
     * Dictionary ids paired with the names shown in the views; saveAction sends them as the *_code
     * fields.
     */
    private String work_city_id;
    private String function_id;
    private String pay_type_id;
    private String wish_pay_id;
    private String work_type_id;
    private String industry_id;
    private String jointime_id;

    private String resume_id;
    /**
     * Raw JSON from the caller with a "data" object holding "intension"; parsed only when no draft
     * source applies.
     */
    private String jsonInfo;
    /**
     * Read from jsonInfo with a null default and sent back with every network save.
     */
    private String intension_id;
    /**
     * Callback id given to the save request and matched again in dataLoaded.
     */
    private final int JOBINTENTION_SAVE = 1;
    /**
     * Keyed by request code, these hold the last id and name each picker returned, so reopening a
     * picker can show the current choice. They are filled only from results in this session, not
     * from the preloaded data.
     */
    private Map<Integer, String> mIdMap = new HashMap<>();
    private Map<Integer, String> mNameMap = new HashMap<>();

    private String is_from;
    private ACache mCache;
    /**
     * Full self-evaluation text, set from loaded data or from the input screen's result.
     */
    private String mSelfDesc;

    @Override
    protected int getContentView() {
        return R.layout.activity_job_intention;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before backGetDataAction, which writes into them.
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_jobintent));
        initRightTv(getString(R.string.personal_save));
        mCache = ACache.get(this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");
        tv_work_city = (TextView) findViewById(R.id.tv_work_city);
        tv_function = (TextView) findViewById(R.id.tv_function);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_work_type = (TextView) findViewById(R.id.tv_work_type);
        tv_industry = (TextView) findViewById(R.id.tv_industry);
        tv_join_time = (TextView) findViewById(R.id.tv_join_time);
        et_self_evaluation = (TextView) findViewById(R.id.et_self_evaluation);
        et_keywords = (EditText) findViewById(R.id.et_keywords);
        findViewById(R.id.work_city_layout).setOnClickListener(this);
        findViewById(R.id.function_layout).setOnClickListener(this);
        findViewById(R.id.pay_type_layout).setOnClickListener(this);
        findViewById(R.id.wish_pay_layout).setOnClickListener(this);
        findViewById(R.id.work_type_layout).setOnClickListener(this);
        findViewById(R.id.industry_layout).setOnClickListener(this);
        findViewById(R.id.join_time_layout).setOnClickListener(this);
        findViewById(R.id.btn_self_evaluation).setOnClickListener(this);
        tv_now_payOne = (TextView) findViewById(R.id.tv_now_pay);
        tv_now_payTwo = (TextView) findViewById(R.id.tv_now_pay_two);
        iv_now_job_pay = (ImageView) findViewById(R.id.iv_now_job_pay);
        // Must be set before loading, because loaded salary text is written through this alias.
        tv_now_pay = tv_now_payOne;
        backGetDataAction();
    }

    /**
     * 返回获取数据
     */
    private void backGetDataAction() {
        // No resume id from either the intent or the cache means no resume exists yet, so the
        // draft saved by saveAction under "jobIntention_base" is read. Otherwise jsonInfo is
        // parsed; if it is also empty, every field stays blank.
        if(TextUtils.isEmpty(resume_id)&&TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            // getAsJSONObject yields null when no draft was cached, so the null check skips
            // loading entirely.
            JSONObject jsonObject = mCache.getAsJSONObject("jobIntention_base");
            if(jsonObject!=null) {
                if(!TextUtils.isEmpty(jsonObject.optString("jobloc_other")))
                tv_work_city.setText(jsonObject.optString("jobloc_other"));
                if(!TextUtils.isEmpty(jsonObject.optString("jobtitle_other_code1")))
                function_id = jsonObject.optString("jobtitle_other_code1");
                if(!TextUtils.isEmpty(jsonObject.optString("jobtitle_other")))
                tv_function.setText(jsonObject.optString("jobtitle_other"));
                // The pay type is applied before the salary text below, so the text lands in the
                // correct view. For example, salary_type_code "resume_salarytype3" switches
                // tv_now_pay to tv_now_payTwo first, and salaryrange_other is then written there.
                if (!TextUtils.isEmpty(jsonObject.optString("salary_type_code"))) {
                    pay_type_id = jsonObject.optString("salary_type_code");
                    useTypedSalaryFor(pay_type_id);
                }
                if(!TextUtils.isEmpty(jsonObject.optString("salary_type")))
                tv_pay_type.setText(jsonObject.optString("salary_type"));
                if(!TextUtils.isEmpty(jsonObject.optString("salaryrange_other_code")))
                wish_pay_id = jsonObject.optString("salaryrange_other_code");
                if(!TextUtils.isEmpty(jsonObject.optString("salaryrange_other")))
                tv_now_pay.setText(jsonObject.optString("salaryrange_other"));
                if(!TextUtils.isEmpty(jsonObject.optString("jobtypeOtherCode")))
                work_type_id = jsonObject.optString("jobtypeOtherCode");
                if(!TextUtils.isEmpty(jsonObject.optString("job_term")))
                tv_work_type.setText(jsonObject.optString("job_term"));
                if (!TextUtils.isEmpty(jsonObject.optString("industry_other_code1"))) {
                    industry_id = jsonObject.optString("industry_other_code1");
                }
                if(!TextUtils.isEmpty(jsonObject.optString("industry_other")))
                tv_industry.setText(jsonObject.optString("industry_other"));
                if (!TextUtils.isEmpty(jsonObject.optString("jobstatus_other_code"))) {
                    jointime_id = jsonObject.optString("jobstatus_other_code");
                }
                if(!TextUtils.isEmpty(jsonObject.optString("jobstatus_other")))
                tv_join_time.setText(jsonObject.optString("jobstatus_other"));
                // The view shows a prefix string, the length from Utils.getTextLength and a
                // suffix, not the text itself.
                if(!TextUtils.isEmpty(jsonObject.optString("self_evaluation"))){
                    mSelfDesc = jsonObject.optString("self_evaluation");
                    int length =Utils.getTextLength( mSelfDesc);
                    et_self_evaluation.setText(getString(R.string.personal_relay) +length+getString(R.string.personal_zi));
                }
                if(!TextUtils.isEmpty(jsonObject.optString("keyword")))
                et_keywords.setText(jsonObject.optString("keyword"));
            }
            }else if(!TextUtils.isEmpty(jsonInfo)){
            // optString gives "" for a missing key (and null for intension_id), so an absent
            // field only leaves its own view blank.
            try {
                JSONObject jsonObject = new JSONObject(jsonInfo);
                // Every getJSONObject call runs before any view is written. A missing "data" or
                // "intension" object throws into the catch below, so no view changes.
                JSONObject resultObject = jsonObject.getJSONObject("data");
                String place = resultObject.getJSONObject("intension").optString("jobloc_other");
                String funcode = resultObject.getJSONObject("intension").optString("jobtitle_other_code1");
                String fun = resultObject.getJSONObject("intension").optString("jobtitle_other");
                String typecode = resultObject.getJSONObject("intension").optString("salary_type_code");
                String type = resultObject.getJSONObject("intension").optString("salary_type");
                String wishcode = resultObject.getJSONObject("intension").optString("salaryrange_other_code");
                String wish = resultObject.getJSONObject("intension").optString("salaryrange_other");
                String work = resultObject.getJSONObject("intension").optString("job_term");
                String workcode = resultObject.getJSONObject("intension").optString("jobtypeOtherCode");
                String incode = resultObject.getJSONObject("intension").optString("industry_other_code1");
                String in = resultObject.getJSONObject("intension").optString("industry_other");
                String joincode = resultObject.getJSONObject("intension").optString("jobstatus_other_code");
                String  join= resultObject.getJSONObject("intension").optString("jobstatus_other");
                String self = resultObject.getJSONObject("intension").optString("self_evaluation");
                String word = resultObject.getJSONObject("intension").optString("keyword");
                // With the null default an absent id stays null, and JSONObject.put with a null
                // value leaves the key out of the later request.
                intension_id = resultObject.getJSONObject("intension").optString("intension_id", null);

                if(!TextUtils.isEmpty(place))
                tv_work_city.setText(place);
                if(!TextUtils.isEmpty(funcode))
                function_id = funcode;
                if(!TextUtils.isEmpty(fun))
                tv_function.setText(fun);
                if (!TextUtils.isEmpty(typecode)) {
                    pay_type_id = typecode;
                    // Same ordering as the draft branch: switch the salary view before its text is
                    // set.
                    useTypedSalaryFor(typecode);
                }
                if(!TextUtils.isEmpty(type))
                tv_pay_type.setText(type);
                if(!TextUtils.isEmpty(wishcode))
                wish_pay_id = wishcode;
                if(!TextUtils.isEmpty(wish))
                tv_now_pay.setText(wish);
                if(!TextUtils.isEmpty(workcode))
                work_type_id = workcode;
                if(!TextUtils.isEmpty(work))
                tv_work_type.setText(work);
                if (!TextUtils.isEmpty(incode)) {
                    industry_id = incode;
                }
                if(!TextUtils.isEmpty(in))
                tv_industry.setText(in);
                if (!TextUtils.isEmpty(joincode)) {
                    jointime_id = joincode;
                }
                if(!TextUtils.isEmpty(join))
                tv_join_time.setText(join);
                if(!TextUtils.isEmpty(self)) {
                    mSelfDesc = self;
                    int length = Utils.getTextLength(mSelfDesc);
                    et_self_evaluation.setText(getString(R.string.personal_relay) +length+getString(R.string.personal_zi));
                }
                if(!TextUtils.isEmpty(word))
                et_keywords.setText(word);
            } catch (Exception e) {
                // A parse failure is only logged, and the screen stays as far as it was filled.
                e.printStackTrace();
            }
        }



    }

    @Override
    public void onClick(View v) {
        // Each branch starts a picker with the request code that onActivityResult later uses to
        // route the answer, passing the last id and name stored under that code.
        if (v.getId() == R.id.work_city_layout) {
            Intent intent = new Intent(JobIntentionActivity.this, JobDictSelectActivity.class);
            // JobDictSelectActivity gets a numeric "type" plus the previous name and id; the city,
            // function and industry rows use different type values.
            intent.putExtra("type", 4);
            intent.putExtra("name", mNameMap.get(100));
            intent.putExtra("id", mIdMap.get(100));
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.function_layout) {
            Intent intent = new Intent(JobIntentionActivity.this, JobDictSelectActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("name", mNameMap.get(101));
            intent.putExtra("id", mIdMap.get(101));
            startActivityForResult(intent, 101);
        } else if (v.getId() == R.id.pay_type_layout) {
            // DictSelectActivity is told which dictionary to list through the intent's data URI,
            // and gets a title and the previously chosen id.
            Intent intent = new Intent(JobIntentionActivity.this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_pay_type));
            intent.setData(Uri.parse("http://public.dicthost.example/dict/resume_salarytype"));
            intent.putExtra("id", mIdMap.get(102));
            startActivityForResult(intent, 102);
        } else if (v.getId() == R.id.wish_pay_layout) {
            // The salary list depends on the pay type: "resume_salarytype1" opens the yearly list
            // and "resume_salarytype2" opens the monthly one, both under code 103. Types 3 and 4
            // open nothing here. With no pay type yet, a toast asks for one first.
            if(!TextUtils.isEmpty(pay_type_id)) {
                if ("resume_salarytype1".equals(pay_type_id)) {
                    Intent intent = new Intent(JobIntentionActivity.this, DictSelectActivity.class);
                    intent.putExtra("title", getString(R.string.personal_year_pays));
                    intent.putExtra("id", mIdMap.get(103));
                    intent.setData(Uri.parse("http://public.dicthost.example/dict/resume_yearsalary"));
                    startActivityForResult(intent, 103);
                } else if ("resume_salarytype2".equals(pay_type_id)) {
                    Intent intent = new Intent(JobIntentionActivity.this, DictSelectActivity.class);
                    intent.putExtra("title", getString(R.string.personal_month_pays));
                    intent.putExtra("id", mIdMap.get(103));
                    intent.setData(Uri.parse("http://public.dicthost.example/dict/resume_monthsalary"));
                    startActivityForResult(intent, 103);
                }
            }else{
                Toast.makeText(JobIntentionActivity.this,getString(R.string.personal_jobintention_tips),Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.work_type_layout) {
            Intent intent = new Intent(JobIntentionActivity.this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_work_type));
            intent.putExtra("id", mIdMap.get(104));
            intent.setData(Uri.parse("http://public.dicthost.example/dict/resume_workterm"));
            startActivityForResult(intent, 104);
        } else if (v.getId() == R.id.industry_layout) {
            Intent intent = new Intent(JobIntentionActivity.this, JobDictSelectActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("name", mNameMap.get(105));
            intent.putExtra("id", mIdMap.get(105));
            startActivityForResult(intent, 105);
        } else if (v.getId() == R.id.join_time_layout) {
            Intent intent = new Intent(JobIntentionActivity.this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_join_time));
            intent.putExtra("id", mIdMap.get(106));
            intent.setData(Uri.parse("http://public.dicthost.example/dict/resume_entrytime"));
            startActivityForResult(intent, 106);
        }else if(v.getId()==R.id.tv_right){
           saveAction();
        }else if(v.getId()==R.id.btn_self_evaluation){
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("title", getString(R.string.personal_ziwo));
            intent.putExtra("hint", getString(R.string.personal_hint_msg));
            // The current text is passed so the input screen starts from it; the edited text
            // returns under code 107.
            intent.putExtra("content", mSelfDesc);

            startActivityForResult(intent, 107);
        }
        else if (v.getId() == R.id.btn_back) {
            // The title back button and the hardware back key both go through showExitEdit.
            showExitEdit();
        } else {
            // Ids not handled here fall through to BaseActivity.
            super.onClick(v);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Returning true consumes the back key, so the default finish does not run and
        // showExitEdit decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void showExitEdit() {
        // RESULT_OK is set before either path, so the caller sees it whether or not anything was
        // saved.
        setResult(RESULT_OK);
        // An untouched form closes at once. Otherwise a dialog asks first: the positive button
        // finishes, and the negative one leaves the screen open.
        if (isEmpty()) {
            finish();
        } else {
            (new AlertDialog(this)).builder().setTitle(getString(R.string.personal_exit_edit)).setMsg(getString(R.string.personal_exit_ok)).setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }

    }
    /**
     * Checks the visible text of eight views; the salary view is not among them.
     */
    private boolean isEmpty() {
        return  TextUtils.isEmpty(et_self_evaluation.getText().toString())&&TextUtils.isEmpty(et_keywords.getText().toString())
                &&TextUtils.isEmpty(tv_work_city.getText().toString())
                &&TextUtils.isEmpty(tv_function.getText().toString())
                &&TextUtils.isEmpty(tv_pay_type.getText().toString())
                &&TextUtils.isEmpty(tv_industry.getText().toString())
                &&TextUtils.isEmpty(tv_work_type.getText().toString())
                &&TextUtils.isEmpty(tv_join_time.getText().toString());

    }
    //保存
    private void saveAction() {
        String join_time = tv_join_time.getText().toString();
        String selfevaluate = et_self_evaluation.getText().toString();
        String keywords = et_keywords.getText().toString();
        // City, function, pay type and salary are required and checked in that order; the first
        // empty one shows its toast and nothing is saved. The remaining fields are optional and
        // are only added when non-empty.
        if (TextUtils.isEmpty(tv_work_city.getText().toString())) {
            showToast(getString(R.string.personal_jobintention_choose_city));
        } else if (TextUtils.isEmpty(tv_function.getText().toString())) {
            showToast(getString(R.string.personal_jobintention_choose_fun));
        } else if (TextUtils.isEmpty(tv_pay_type.getText().toString())) {
            showToast(getString(R.string.personal_jobintention_choose_pay_type));
        } else if (TextUtils.isEmpty(tv_now_pay.getText().toString())) {
            showToast(getString(R.string.personal_jobintention_choose_now_pay));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("jobloc_other", tv_work_city.getText().toString());
                jsonObject.put("jobtitle_other_code1", function_id);
                jsonObject.put("jobtitle_other", tv_function.getText().toString());
                // If a code is null, put drops the key, while the matching name is still sent.
                jsonObject.put("salary_type_code", pay_type_id);
                jsonObject.put("salary_type", tv_pay_type.getText().toString());
                jsonObject.put("salaryrange_other_code", wish_pay_id);
                jsonObject.put("salaryrange_other", tv_now_pay.getText().toString());
                if (!TextUtils.isEmpty(work_type_id))
                    jsonObject.put("jobtypeOtherCode", work_type_id);
                if (!TextUtils.isEmpty(tv_work_type.getText().toString()))
                    jsonObject.put("job_term", tv_work_type.getText().toString());
                if (!TextUtils.isEmpty(industry_id))
                    jsonObject.put("industry_other_code1", industry_id);
                if (!TextUtils.isEmpty(tv_industry.getText().toString()))
                    jsonObject.put("industry_other", tv_industry.getText().toString());
                if (!TextUtils.isEmpty(jointime_id))
                    jsonObject.put("jobstatus_other_code", jointime_id);
                if (!TextUtils.isEmpty(tv_join_time.getText().toString()))
                    jsonObject.put("jobstatus_other", tv_join_time.getText().toString());
                // The full text in mSelfDesc is saved, not the length summary shown in
                // et_self_evaluation.
                if (!TextUtils.isEmpty(mSelfDesc))
                    jsonObject.put("self_evaluation", mSelfDesc);

                if (!TextUtils.isEmpty(et_keywords.getText().toString()))
                    jsonObject.put("keyword", et_keywords.getText().toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same test as in backGetDataAction: with no resume yet, the draft goes to the cache
            // that backGetDataAction reads next time. In either is_from case the screen finishes
            // with RESULT_OK.
            if(TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                mCache.put("jobIntention_base",jsonObject);
                if (!TextUtils.isEmpty(is_from) && "video".equals(is_from)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }else if(!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                try {
                    // The payload is wrapped as {"intension": {...}} with intension_id added
                    // before it is sent.
                    jsonObject.put("intension_id", intension_id);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("intension", jsonObject);
                    updataInfo(jsonObject1.toString(),mCache.getAsString("android.text.resume.id"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                try {
                    jsonObject.put("intension_id", intension_id);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("intension", jsonObject);
                    updataInfo(jsonObject1.toString(),resume_id);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    private void updataInfo(String json_info,String id) {
        // The loading dialog stays up until dataLoaded dismisses it.
        showLoadingDialog(this, getString(R.string.dataloading), false);
        // The response comes back to this activity tagged with JOBINTENTION_SAVE.
        Api.saveJobintention(this, JOBINTENTION_SAVE, id, json_info, this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results change anything; a cancelled picker leaves every field as it was.
        if (resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            // Stored for every code, so the next launch of the same picker receives this id and
            // name.
            mNameMap.put(requestCode, name);
            mIdMap.put(requestCode, id);
            if (requestCode == 100) {
                work_city_id = id;
                tv_work_city.setText(name);
            } else if (requestCode == 101) {
                function_id = id;
                tv_function.setText(name);
            } else if (requestCode == 102) {
                // Re-picking the current pay type changes nothing and keeps the salary. A new type
                // clears wish_pay_id and the salary text, and moves the salary to the view that
                // type uses.
                if(!id.equals(pay_type_id)) {
                    pay_type_id = id;
                    wish_pay_id = null;
                    tv_pay_type.setText(name);
                    if ("resume_salarytype1".equals(pay_type_id)) {
                        // The old view is hidden before the alias is repointed. Otherwise,
                        // switching between a type 1 or 2 and a type 3 or 4 would leave both
                        // salary views showing.
                        tv_now_pay.setVisibility(View.GONE);
                        tv_now_pay = tv_now_payOne;
                        tv_now_pay.setVisibility(View.VISIBLE);
                        iv_now_job_pay.setVisibility(View.VISIBLE);
                        tv_now_pay.setHint(getString(R.string.personal_now_year_pay));
                        tv_now_pay.setText("");
                    } else if ("resume_salarytype2".equals(pay_type_id)) {
                        tv_now_pay.setVisibility(View.GONE);
                        tv_now_pay = tv_now_payOne;
                        tv_now_pay.setVisibility(View.VISIBLE);
                        iv_now_job_pay.setVisibility(View.VISIBLE);
                        tv_now_pay.setHint(getString(R.string.personal_now_month_pay));
                        tv_now_pay.setText("");
                    } else if ("resume_salarytype3".equals(pay_type_id)) {
                        tv_now_pay.setVisibility(View.GONE);
                        tv_now_pay = tv_now_payTwo;
                        tv_now_pay.setVisibility(View.VISIBLE);
                        // INVISIBLE hides the arrow but keeps its space in the layout, unlike
                        // GONE.
                        iv_now_job_pay.setVisibility(View.INVISIBLE);
                        tv_now_pay.setHint(getString(R.string.personal_now_day_pay));
                        tv_now_pay.setText("");
                    } else if ("resume_salarytype4".equals(pay_type_id)) {
                        tv_now_pay.setVisibility(View.GONE);
                        tv_now_pay = tv_now_payTwo;
                        tv_now_pay.setVisibility(View.VISIBLE);
                        iv_now_job_pay.setVisibility(View.INVISIBLE);
                        tv_now_pay.setHint(getString(R.string.personal_now_time_pay));
                        tv_now_pay.setText("");
                    }
                }
            } else if (requestCode == 103) {
                // The salary pick only fills whichever view tv_now_pay currently points to.
                wish_pay_id = id;
                tv_now_pay.setText(name);
            } else if (requestCode == 104) {
                work_type_id = id;
                tv_work_type.setText(name);
            } else if (requestCode == 105) {
                industry_id = id;
                tv_industry.setText(name);
            } else if (requestCode == 106) {
                jointime_id = id;
                tv_join_time.setText(name);
            } else if (requestCode == 107) {
                // The input screen returns its text under "content"; the view shows only the
                // computed length.
                String content = data.getStringExtra("content");
                mSelfDesc = content;
                int length = Utils.getTextLength(mSelfDesc);
                et_self_evaluation.setText(getString(R.string.personal_relay) +length+getString(R.string.personal_zi));
            }
        }
    }

    /**
     * Empty; this screen handles the save outcome in dataLoaded.
     */
    @Override
    public void onResponse(String response) {

    }

    /**
     * Empty as well; nothing here reacts to a Volley error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }
    //请求的监听
    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The dialog from updataInfo is dismissed before anything else, whatever the outcome.
        dismisLoadingDialog();
        // prehandleNetworkData decides whether the response lets the screen continue; when it does
        // not, the screen stays open.
        boolean can_go_on = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (can_go_on) {
            switch (callbackId) {
                case JOBINTENTION_SAVE:
                    // A successful save closes the screen with RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /** Pay types 3 and 4 (daily, hourly) take the salary in the typed field, not the picker row. */
    private void useTypedSalaryFor(String payType) {
        // Only switches to the typed view; types 1 and 2 keep tv_now_payOne, which onCreate
        // already set as the default.
        if ("resume_salarytype3".equals(payType) || "resume_salarytype4".equals(payType)) {
            tv_now_pay.setVisibility(View.GONE);
            tv_now_pay = tv_now_payTwo;
            tv_now_pay.setVisibility(View.VISIBLE);
            iv_now_job_pay.setVisibility(View.INVISIBLE);
        }
    }
}

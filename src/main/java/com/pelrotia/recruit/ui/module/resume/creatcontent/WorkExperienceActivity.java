/*
 * Shows a form for adding or editing one work-experience entry of a resume and saves it either to
 * a local cache table or to the server. On start it pre-fills the form from a passed-in
 * CreatedPublish entry when there is no resume id at all, or when an existing entry id (list_id)
 * is given. Pickers, a text-input screen and an additional-info screen are opened with request
 * codes 100 to 105, and their results come back through onActivityResult into the views and
 * fields. Saving validates the form and builds a CreatedWorkExperience, then either inserts it
 * through the cache DAO or sends it as JSON through Api.saveWorkExperience. On a usable server
 * reply, dataLoaded finishes with RESULT_OK.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelrotia.common.ACache;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.common.view.DateFullDialogView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.api.CreatedWorkExperience;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.DictSelectActivity;
import com.pelrotia.recruit.ui.module.InputActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedWorkExperienceCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to clicks on every selectable row and receives the save request's callback. The full
 * work description lives in mWorkDesc, while its view only shows a length summary.
 */
public class WorkExperienceActivity extends BaseActivity implements View.OnClickListener,HttpListener<String>{

    private TextView tv_start_work, tv_end_work, tv_function_sort,tv_industry;//起始工作日期、截止工作日期、职能类别,所属行业
    private EditText et_complay_name, et_job_name, et_department;//公司名称，职位名称
    /**
     * et_work_describe never holds the description itself, only the text built from
     * personal_relay, the character count and personal_zi.
     */
    private TextView et_work_describe, tv_company_size, tv_company_nature;//工作描述，规模，性质
    private ACache mCache;
    /**
     * resume_id comes from the intent, and the cache key android.text.resume.id is its fallback. A
     * non-empty list_id marks an entry already on the server and is sent as experience_id.
     */
    private String resume_id, list_id,is_from;
    /**
     * Callback id handed to Api.saveWorkExperience and matched again in dataLoaded.
     */
    private final int WORKEXPERIENCE_SAVE = 1;
    /**
     * Entry passed in as "item_info". Its created_time is reused on save, so an edited entry keeps
     * its original timestamp.
     */
    private CreatedPublish createdPublish;
    private CreatedWorkExperienceCacheDaoImp createdWorkExperienceCacheDaoImp;
    /**
     * Maps a picker's request code to the last id chosen there, so the picker is reopened with
     * that id. The lookup is null before the first choice.
     */
    private Map<Integer, String> mIdMap = new HashMap<Integer, String>();
    private String function_sort_id;
    private String industry_id;
    private String company_size_id,company_nature_id;
    /**
     * Additional-info values set from createdPublish or from request 104. Each is copied into the
     * saved entry only when non-empty.
     */
    private String report,subnum,person,levwhy,mainresult,isStudy,mWorkDesc;
    @Override
    protected int getContentView() {
        return R.layout.activity_work_experience;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_work_experience));
        initRightTv(getString(R.string.personal_save));
        mCache = ACache.get(this);
        createdWorkExperienceCacheDaoImp = new CreatedWorkExperienceCacheDaoImp(this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        list_id = intent.getStringExtra("list_id");
        createdPublish = (CreatedPublish) intent.getSerializableExtra("item_info");
        is_from = intent.getStringExtra("is_from");
        tv_start_work = (TextView) findViewById(R.id.tv_start_work);
        tv_end_work = (TextView) findViewById(R.id.tv_end_work);
        tv_function_sort = (TextView) findViewById(R.id.tv_function_sort);
        tv_industry = (TextView) findViewById(R.id.tv_industry);
        et_complay_name = (EditText) findViewById(R.id.et_complay_name);
        et_job_name = (EditText) findViewById(R.id.et_job_name);
        et_work_describe = (TextView) findViewById(R.id.et_work_describe);
        et_department = (EditText) findViewById(R.id.et_department);
        tv_company_size = (TextView) findViewById(R.id.tv_company_size);
        tv_company_nature = (TextView) findViewById(R.id.tv_company_nature);
        findViewById(R.id.start_work_layout).setOnClickListener(this);
        findViewById(R.id.end_work_layout).setOnClickListener(this);
        findViewById(R.id.function_sort_layout).setOnClickListener(this);
        findViewById(R.id.btn_word_desc).setOnClickListener(this);
        findViewById(R.id.industry_layout).setOnClickListener(this);
        findViewById(R.id.company_size_layout).setOnClickListener(this);
        findViewById(R.id.company_nature_layout).setOnClickListener(this);
        findViewById(R.id.other_info_layout).setOnClickListener(this);
        // Runs after all views are bound, because setData writes into them.
        backGetDataAction();
    }

    /**
     * Pre-fills in two cases: no resume id in either the intent or the cache (a local draft), or a
     * list_id is present (an existing entry). With a resume id but no list_id, the form stays
     * blank for a new entry.
     */
    private void backGetDataAction() {
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            setData();
        }else if (!TextUtils.isEmpty(list_id)){
            setData();
        }
    }
    private void setData() {
        // A null createdPublish leaves every view empty.
        if (createdPublish != null) {
            tv_start_work.setText(createdPublish.start_time);
            tv_end_work.setText(createdPublish.end_time);
            et_complay_name.setText(createdPublish.company);
            tv_function_sort.setText(createdPublish.jobtype);
            // jobpalce holds the job name and fills the job-name field.
            et_job_name.setText(createdPublish.jobpalce);
            mWorkDesc = createdPublish.job_desc;
            // An empty description leaves the summary view untouched, so it stays empty for
            // isEmpty and saveAction.
            if (!TextUtils.isEmpty(mWorkDesc)){
                int length = Utils.getTextLength(mWorkDesc);
                et_work_describe.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
            }
            tv_industry.setText(createdPublish.industry);
            et_department.setText(createdPublish.department);
            tv_company_size.setText(createdPublish.company_size);
            tv_company_nature.setText(createdPublish.company_type);
            // These six values are not shown on this screen; they are only carried over to the
            // additional-info screen and into the saved entry.
            report = createdPublish.report_line;
            subnum = createdPublish.subordinate;
            person = createdPublish.reference;
            levwhy = createdPublish.leave_reason;
            mainresult = createdPublish.achievement;
            isStudy = createdPublish.is_overseas;
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any dialog or new screen opens from the clicked row.
        hideInputMethod();
        if (v.getId() == R.id.start_work_layout) {
            // Current text seeds the date dialog. Empty text, or text that is not yyyy-MM-dd
            // (ParseException), leaves calendar null, so the dialog starts at the current date.
            String startTime = tv_start_work.getText().toString();
            Calendar calendar = null;
            if (!TextUtils.isEmpty(startTime)){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = simpleDateFormat.parse(startTime);
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (calendar == null)
                calendar = Calendar.getInstance();
            // The dialog is given tv_start_work and shows against it, so the chosen date ends up
            // as that view's text in yyyy-MM-dd form, which saveAction parses.
            DateFullDialogView dateDialogview = new DateFullDialogView(this, tv_start_work, "YMD", "date", calendar, getResources().getColor(R.color.lable_enable),calendar);
            dateDialogview.show(tv_start_work);
        } else if (v.getId() == R.id.end_work_layout) {
            // Same handling for the end date; the local variable holds the end-date text despite
            // its name.
            String startTime = tv_end_work.getText().toString();
            Calendar calendar = null;
            if (!TextUtils.isEmpty(startTime)){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = simpleDateFormat.parse(startTime);
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (calendar == null)
                calendar = Calendar.getInstance();
            DateFullDialogView dateDialogview = new DateFullDialogView(this, tv_end_work, "YMD", "date", calendar, getResources().getColor(R.color.lable_enable),calendar);
            dateDialogview.show(tv_end_work);
        } else if (v.getId() == R.id.function_sort_layout) {//职能类别
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_work_experience_zineng));
            intent.putExtra("id", mIdMap.get(100));
            intent.putExtra("type", 1);
            intent.setData(Uri.parse("http://public.dict-service.example/dict/functions"));
            startActivityForResult(intent, 100);
        }else if (v.getId() == R.id.btn_word_desc) {//工作描述
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("title", getString(R.string.personal_work_experience_main));
            intent.putExtra("hint", getString(R.string.personal_work_experience_hint));
            intent.putExtra("content", mWorkDesc);
            startActivityForResult(intent, 105);
        }
        else if (v.getId() == R.id.industry_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_hangye));
            intent.putExtra("id", mIdMap.get(101));
            intent.putExtra("type", 1);
            intent.setData(Uri.parse("http://public.dict-service.example/dict/industry"));
            startActivityForResult(intent, 101);
        }else if (v.getId() == R.id.company_size_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_company_size));
            intent.putExtra("id", mIdMap.get(102));
            intent.setData(Uri.parse("http://public.dict-service.example/dict/resume_cosize"));
            startActivityForResult(intent, 102);
        } else if (v.getId() == R.id.company_nature_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_company_type));
            intent.putExtra("id", mIdMap.get(103));
            intent.setData(Uri.parse("http://public.dict-service.example/dict/resume_companytype"));
            startActivityForResult(intent, 103);
        } else if (v.getId() == R.id.other_info_layout) {
            Intent intent = new Intent(this, WorkAdditionalInfoActivity.class);
            intent.putExtra("report",report);
            intent.putExtra("subnum",subnum);
            intent.putExtra("person",person);
            intent.putExtra("levwhy",levwhy);
            intent.putExtra("mainresult",mainresult);
            intent.putExtra("isStudy",isStudy);
            startActivityForResult(intent, 104);
        }
        else if (v.getId() == R.id.tv_right){//保存
            saveAction();
        } else if (v.getId() == R.id.btn_back) {
            showExitEdit();
        }else
            super.onClick(v);
    }

    /**
     * 隐藏键盘
     */
    private void hideInputMethod(){
        // Hides the keyboard through each of the three edit fields, covering whichever one holds
        // focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            imm.hideSoftInputFromWindow(et_complay_name.getWindowToken(),0);
            imm.hideSoftInputFromWindow(et_job_name.getWindowToken(),0);
            imm.hideSoftInputFromWindow(et_department.getWindowToken(),0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the activity is not closed before the discard prompt is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出编辑提示
     */
    private void showExitEdit() {
        // With nothing entered the screen closes at once. Otherwise the confirm button finishes,
        // and the cancel listener does nothing, so the form stays open.
        boolean isEmpty = isEmpty();
        if (isEmpty){
            finish();
        }else {
            new AlertDialog(WorkExperienceActivity.this).builder().setTitle(getString(R.string.personal_exit_edit)).setMsg(getString(R.string.personal_exit_ok)).
                    setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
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
     * 判断是否有东西
     */
    private boolean isEmpty() {
        // The nested checks amount to one AND over ten visible fields, and the result is true only
        // if all of them are empty. The six additional-info values are not checked, so a form
        // holding only those counts as empty.
        boolean result = false;
        String etName = et_complay_name.getText().toString();
        if (TextUtils.isEmpty(etName)){
            String etJobname = et_job_name.getText().toString();
            if (TextUtils.isEmpty(etJobname)){
                String etDes = et_work_describe.getText().toString();
                if (TextUtils.isEmpty(etDes)){
                    String etDe = et_department.getText().toString();
                    if (TextUtils.isEmpty(etDe)){
                        if (
                        TextUtils.isEmpty(tv_start_work.getText().toString())&&
                        TextUtils.isEmpty(tv_end_work.getText().toString())&&
                        TextUtils.isEmpty(tv_function_sort.getText().toString())&&
                        TextUtils.isEmpty(tv_industry.getText().toString())&&
                        TextUtils.isEmpty(tv_company_size.getText().toString())&&
                        TextUtils.isEmpty(tv_company_nature.getText().toString())){
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    private void saveAction() {
        String start_time = tv_start_work.getText().toString();
        String end_time = tv_end_work.getText().toString();
        String company = et_complay_name.getText().toString();
        String jobpalce = et_job_name.getText().toString();
        String desc = et_work_describe.getText().toString();
        String department = et_department.getText().toString();

        // Checks run in this order: start date, end date, date order, company, function category,
        // job name, description. The first failure shows its toast and stops the save. Department,
        // industry, size and nature are optional.
        if (TextUtils.isEmpty(start_time)){
            showToast(getString(R.string.personal_work_experience_starttime));
        }else if (TextUtils.isEmpty(end_time)){
            showToast(getString(R.string.personal_work_experience_endtime));
        }else {
            // Both dates are converted by Utils.dateFormat with the same pattern and compared as
            // longs. Only end before start is rejected, so a start and end on the same day pass.
            long starttime = Utils.dateFormat(start_time,"yyyy-MM-dd");
            long endtime = Utils.dateFormat(end_time,"yyyy-MM-dd");
            if (endtime < starttime){
                showToast(getString(R.string.personal_work_experience_tips));
            }else if (TextUtils.isEmpty(company)){
                showToast(getString(R.string.personal_work_experience_company));
            }else if (TextUtils.isEmpty(tv_function_sort.getText().toString())){
                showToast(getString(R.string.select_functional_categories));
            }else if (TextUtils.isEmpty(jobpalce)){
                showToast(getString(R.string.personal_work_experience_jobname));
            }else if (TextUtils.isEmpty(desc)){
                showToast(getString(R.string.personal_work_experience_des));
            }
            else {
                // Mode 1 keeps the entry locally when no resume id exists anywhere. Otherwise,
                // whether the id comes from the cache or the intent, a missing list_id means
                // adding a new entry (2) and a present one means updating an existing one (3).
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){//没有id则是本地
                    getJsoninfoAction(1);
                }else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                    if (TextUtils.isEmpty(list_id)){
                        getJsoninfoAction(2);
                    }else {
                        getJsoninfoAction(3);
                    }
                }else {
                    if (TextUtils.isEmpty(list_id)){
                        getJsoninfoAction(2);
                    }else {
                        getJsoninfoAction(3);
                    }
                }
            }
        }
    }

    /**
     * 拼凑jsoninfo
     */
    private void getJsoninfoAction(int type) {
        // Optional fields below are assigned only when non-empty, so blank inputs leave the new
        // object's own defaults in place.
        CreatedWorkExperience createdWorkExperience = new CreatedWorkExperience();
        // A new entry gets the current time in milliseconds as a decimal string.
        createdWorkExperience.created_time = createdPublish == null ? System.currentTimeMillis() + "" : createdPublish.created_time;
        createdWorkExperience.job_start_date = tv_start_work.getText().toString();
        createdWorkExperience.job_end_date = tv_end_work.getText().toString();
        createdWorkExperience.company = et_complay_name.getText().toString();
        createdWorkExperience.jobtype = tv_function_sort.getText().toString();
        createdWorkExperience.jobpalce = et_job_name.getText().toString();
        // Takes the full description from mWorkDesc rather than the summary view.
        createdWorkExperience.job_desc = mWorkDesc;

        if(!TextUtils.isEmpty(tv_industry.getText().toString())){
            createdWorkExperience.industry = tv_industry.getText().toString();
        }
        if(!TextUtils.isEmpty(et_department.getText().toString())){
            createdWorkExperience.department = et_department.getText().toString();
        }
        if(!TextUtils.isEmpty(tv_company_size.getText().toString())){
            createdWorkExperience.company_size = tv_company_size.getText().toString();
        }
        if(!TextUtils.isEmpty(tv_company_nature.getText().toString())){
            createdWorkExperience.company_type = tv_company_nature.getText().toString();
        }
        if (!TextUtils.isEmpty(report))
            createdWorkExperience.report_line = report;
        if (!TextUtils.isEmpty(subnum))
            createdWorkExperience.subordinate = subnum;
        if (!TextUtils.isEmpty(person))
            createdWorkExperience.reference = person;
        if (!TextUtils.isEmpty(levwhy))
            createdWorkExperience.leave_reason = levwhy;
        if (!TextUtils.isEmpty(mainresult))
            createdWorkExperience.achievement = mainresult;
        if (!TextUtils.isEmpty(isStudy))
            createdWorkExperience.is_overseas = isStudy;

        switch (type){
            // Local mode writes through the DAO and closes with RESULT_OK straight away, with no
            // network call. Both branches on is_from set the same result.
            case 1:
                createdWorkExperienceCacheDaoImp.insertAction(createdWorkExperience);
                if (!TextUtils.isEmpty(is_from) && "video".equals(is_from)){
                    setResult(RESULT_OK);
                    finish();
                }else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2:
                try {
                    // Gson serialises a one-element list, and JSONArray parses it back. Nesting it
                    // under "experience" gives {"experience":[{...}]} with a real array rather
                    // than a quoted string.
                    List<CreatedWorkExperience> lists = new ArrayList<>();
                    lists.add(createdWorkExperience);
                    String education_info = new Gson().toJson(lists);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("experience", new JSONArray(education_info));
                    // The intent's resume id takes precedence over the cached one. If neither is
                    // set, no request is made.
                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(),resume_id);
                    }else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                        editAction(jsonObject.toString(),mCache.getAsString("android.text.resume.id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Update mode sends the same shape, with experience_id set to list_id.
                createdWorkExperience.experience_id = list_id;
                List<CreatedWorkExperience> lists = new ArrayList<>();
                lists.add(createdWorkExperience);
                String edu_info = new Gson().toJson(lists);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("experience", new JSONArray(edu_info));
                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(),resume_id);
                    }else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                        editAction(jsonObject.toString(),mCache.getAsString("android.text.resume.id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void editAction(String json_info,String resume_id) {
        // Shows the loading dialog before the request; it is dismissed again in dataLoaded.
        showLoadingDialog(this, getString(R.string.dataloading), false);
        Api.saveWorkExperience(this, WORKEXPERIENCE_SAVE, resume_id, json_info,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves the form unchanged. The id is
        // stored for every request code, including 104 and 105.
        if (resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            mIdMap.put(requestCode, id);
            // Codes 100 to 103 show the chosen dictionary name and keep its id.
            if (requestCode == 100) {
                function_sort_id = id;
                tv_function_sort.setText(name);
            } else if (requestCode == 101) {
                industry_id = id;
                tv_industry.setText(name);
            } else if (requestCode ==102){
                company_size_id = id;
                tv_company_size.setText(name);
            } else if (requestCode ==103){
                company_nature_id = id;
                tv_company_nature.setText(name);
            }else if (requestCode ==104){
                report = data.getStringExtra("report");
                subnum = data.getStringExtra("subnum");
                person = data.getStringExtra("person");
                levwhy = data.getStringExtra("levwhy");
                mainresult = data.getStringExtra("mainresult");
                isStudy = data.getStringExtra("isStudy");
            }else if (requestCode ==105){
                String content  = data.getStringExtra("content");
                mWorkDesc = content;
                int length = Utils.getTextLength(mWorkDesc);
                et_work_describe.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
            }
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The loading dialog is dismissed first, whatever the outcome.
        dismisLoadingDialog();
        // ActivityUtils.prehandleNetworkData decides whether the reply is usable. Only then does a
        // save result close the screen with RESULT_OK.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (safe) {
            switch (callbackId) {
                case WORKEXPERIENCE_SAVE:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Volley errors are not acted on here; the save outcome is handled only in dataLoaded.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Raw string responses are not used; the save result arrives through dataLoaded.
     */
    @Override
    public void onResponse(String response) {

    }
}

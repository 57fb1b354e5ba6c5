/*
 * Lets the user enter one education entry of a resume: start and end dates, school, degree, major,
 * a description and a study-abroad flag. onCreate reads the intent extras and, through
 * backGetDataAction, fills the form from the passed CreatedPublish when needed. saveAction checks
 * the fields, then chooses a mode. With no resume id in the intent or in ACache, the entry is
 * written to the local cache DAO. Otherwise it is posted as a one-element "education" JSON array
 * through Api.saveStudyExperience, and dataLoaded closes the screen with RESULT_OK once the
 * response passes prehandleNetworkData. The dictionary pickers and the text editor report back
 * through onActivityResult under request codes 100, 101 and 102.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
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
import com.pelrotia.recruit.api.CreatedStudyExperience;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.DictSelectActivity;
import com.pelrotia.recruit.ui.module.InputActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudyExperienceCacheDaoImp;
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
 * 创建简历 --教育背景页面
 */
public class StudyExperienceActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {

    private TextView tv_go_school,tv_leave_school;
    private TextView tv_education;
    private TextView et_describe;
    private EditText et_school_name, et_professional;
    private CreatedStudyExperienceCacheDaoImp createdStudyExperienceCacheDaoImp;
    private TextView tv_professional;
    private String mProfessionalDesc;
    /**
     * Study-abroad flag, "Y" or "N". It starts as "N", setData may replace it with study_abroad
     * from the passed item, and saveAction always resets it from the checkbox.
     */
    private String is_study = "N";
    private String education_id;
    private String professional_id;
    private CheckBox rb_btn;
    private ACache mCache;
    /**
     * Resume id from the intent. saveAction and getJsoninfoAction fall back to the id cached in
     * ACache under "android.text.resume.id" when this is empty.
     */
    private String resume_id;
    /**
     * Non-empty when an existing entry is being edited. getJsoninfoAction then sends it as edu_id
     * in mode 3.
     */
    private String list_id;
    /**
     * Item to prefill from and to take created_time from. It may be null, and both setData and
     * getJsoninfoAction check for that.
     */
    private CreatedPublish createdPublish; //类型bean数据
    private String is_from;
    //字典选择页的请求码 -> 已选中的id
    private Map<Integer, String> mIdMap = new HashMap<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_study_experience;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_study_experience));
        initRightTv(getString(R.string.personal_save));
        mCache = ACache.get(this);
        createdStudyExperienceCacheDaoImp = new CreatedStudyExperienceCacheDaoImp(this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        list_id = intent.getStringExtra("list_id");
        createdPublish = (CreatedPublish) intent.getSerializableExtra("item_info");
        is_from = intent.getStringExtra("is_from");
        tv_go_school = (TextView) findViewById(R.id.tv_go_school);
        tv_leave_school = (TextView) findViewById(R.id.tv_leave_school);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_professional = (TextView) findViewById(R.id.tv_professional);
        et_school_name = (EditText) findViewById(R.id.et_school_name);
        et_professional = (EditText) findViewById(R.id.et_professional);
        et_describe = (TextView) findViewById(R.id.et_describe); //专业描述
        rb_btn = (CheckBox) findViewById(R.id.rb_btn);
        findViewById(R.id.go_school_layout).setOnClickListener(this);
        findViewById(R.id.leave_school_layout).setOnClickListener(this);
        findViewById(R.id.education_layout).setOnClickListener(this);
        findViewById(R.id.professional_layout).setOnClickListener(this);
        findViewById(R.id.btn_profeddional_desc).setOnClickListener(this);
        // Runs after every view is looked up, because setData writes into those views.
        backGetDataAction();
    }

    //上个页面传递过来的数据，并作展示处理。
    private void backGetDataAction() {
        // Prefills when neither the intent nor the cache has a resume id (local draft), or when
        // list_id names an entry to edit. Example: resume_id "R1" with no list_id leaves the form
        // blank for a new server entry.
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            setData();
        } else if (!TextUtils.isEmpty(list_id)) {
            setData();
        }
    }

    private void setData() {
        if (createdPublish != null) {
            tv_go_school.setText(createdPublish.start_time); //上学开始上学时间
            tv_leave_school.setText(createdPublish.end_time); //上学结束时间
            et_school_name.setText(createdPublish.school_name); //学校名称
            tv_education.setText(createdPublish.degree); //学历
            // The same major string fills both the picker label and the editable field. On save
            // the editable field wins if it is non-empty.
            tv_professional.setText(createdPublish.major); //专业type
            et_professional.setText(createdPublish.major);    //专业name
            mProfessionalDesc = createdPublish.major_describe;
            if (!TextUtils.isEmpty(mProfessionalDesc)) {
                // The description itself is kept in mProfessionalDesc. The view shows only a label
                // built from its length as computed by Utils.getTextLength.
                int length = Utils.getTextLength(mProfessionalDesc);
                et_describe.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
            }
            // study_abroad may be null, and then the "Y" check below fails and the checkbox stays
            // as the layout left it.
            is_study = createdPublish.study_abroad;
        }
        // Runs outside the null check, so with no passed item the default "N" leaves the box
        // unchecked. This code only ever checks the box, never unchecks it.
        if ("Y".equals(is_study)) {
            rb_btn.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard of both text fields is hidden for every click, including save and
        // back, before the click is handled.
        hideInputMethod();
        if (v.getId() == R.id.go_school_layout) {
            String startTime = tv_go_school.getText().toString();
            // Starts the picker at the date already shown. If the text is empty or does not parse
            // as yyyy-MM-dd, calendar stays null and falls back to now. Example: "2015-09-01"
            // opens on that date, while "abc" prints the ParseException and opens on today.
            Calendar calendar = null;
            if (!TextUtils.isEmpty(startTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date;
                try {
                    date = sdf.parse(startTime);
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            DateFullDialogView dateDialogview = new DateFullDialogView(this, tv_go_school, "YMD", "date", calendar, getResources().getColor(R.color.lable_enable), calendar);
            dateDialogview.show(tv_go_school);
        }else if (v.getId() == R.id.leave_school_layout) {
            // Same parse-or-now logic as the start date, applied to the leave-school text.
            String startTime = tv_leave_school.getText().toString();
            Calendar calendar = null;
            if (!TextUtils.isEmpty(startTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date;
                try {
                    date = sdf.parse(startTime);
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            DateFullDialogView dateDialogview = new DateFullDialogView(this, tv_leave_school, "YMD", "date", calendar, getResources().getColor(R.color.lable_enable), calendar);
            dateDialogview.show(tv_leave_school);
        } else if (v.getId() == R.id.education_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_xueli));
            // Passes the id chosen last time, which is null before the first pick, so the picker
            // can mark it. The request code doubles as the key into mIdMap.
            intent.putExtra("id", mIdMap.get(100));
            intent.setData(Uri.parse("http://dictionary.example/dict/resume_degree"));
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.professional_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_zhuanye));
            intent.putExtra("id", mIdMap.get(101));
            // Only the major picker gets type 1.
            intent.putExtra("type", 1);
            intent.setData(Uri.parse("http://dictionary.example/dict/specialty"));
            startActivityForResult(intent, 101);
        } else if (v.getId() == R.id.btn_profeddional_desc) {
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("title", getString(R.string.personal_pre_desc));
            intent.putExtra("hint", getString(R.string.personal_pre_desc_hint));
            // The current description is passed so InputActivity opens on it. The result returns
            // under request code 102.
            intent.putExtra("content", mProfessionalDesc);
            startActivityForResult(intent, 102);
        } else if (v.getId() == R.id.tv_right) {
            saveAction();
        } else if (v.getId() == R.id.btn_back) {
            showExitEdit();
        } else {
            super.onClick(v);
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_school_name.getWindowToken(), 0);//强制隐藏键盘
            imm.hideSoftInputFromWindow(et_professional.getWindowToken(), 0);//强制隐藏键盘
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the activity closes only through
        // showExitEdit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitEdit() {
        // An empty form closes at once. Otherwise only the positive button of the dialog finishes,
        // and the negative button does nothing.
        if (isEmpty()) {
            finish();
        } else {
            new AlertDialog(this).builder().
                    setTitle(getString(R.string.personal_exit_edit))
                    .setMsg(getString(R.string.personal_exit_ok))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
        }
    }


    /**
     * Returns true only when every field is empty and the study-abroad checkbox is unchecked. Any content leads to the
     * confirmation dialog instead of a silent close.
     */
    private boolean isEmpty() {
        String et_school = et_school_name.getText().toString();
        if(TextUtils.isEmpty(et_school)){
            // et_describe holds the length label, not the description, so it is non-empty only
            // after a description has been set.
            String et_des = et_describe.getText().toString();
            if(TextUtils.isEmpty(et_des)){
                String et_pro = et_professional.getText().toString();
                if(TextUtils.isEmpty(et_pro)){
                    if(TextUtils.isEmpty(tv_go_school.getText().toString())
                            &&TextUtils.isEmpty(tv_leave_school.getText().toString())
                            &&TextUtils.isEmpty(tv_education.getText().toString())
                            &&TextUtils.isEmpty(tv_professional.getText().toString())&&
                            !rb_btn.isChecked()){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private void saveAction() {
        // is_study is re-derived from the checkbox before validation, so the flag sent always
        // matches what is on screen.
        if (rb_btn.isChecked()) {
            is_study = "Y";
        } else {
            is_study = "N";
        }
        String startTime = tv_go_school.getText().toString();
        String endTime = tv_leave_school.getText().toString();
        String schoolName = et_school_name.getText().toString();
        // Checks run in order: start date, end date, end not before start, school, degree. The
        // first failure shows a toast and nothing is saved. Major and description are optional.
        if (TextUtils.isEmpty(startTime)) {
            showToast(getString(R.string.personal_study_starttime));
        }else if (TextUtils.isEmpty(endTime)) {
            showToast(getString(R.string.personal_study_endtime));
        }else if(Utils.dateFormat(endTime,"yyyy-MM-dd") < Utils.dateFormat(startTime,"yyyy-MM-dd")){
            showToast(getString(R.string.personal_study_tips));
        }else if (TextUtils.isEmpty(schoolName)) {
            showToast(getString(R.string.personal_study_school));
        } else if (TextUtils.isEmpty(tv_education.getText().toString())) {
            showToast(getString(R.string.personal_study_choose_edu));
        } else {
            // Mode 1 stores locally when no resume id exists anywhere. In both later branches the
            // mode depends only on list_id: empty gives 2 (new server entry) and set gives 3
            // (edit). Example: resume_id "R1", empty cache and list_id "E7" reach the last branch
            // and give mode 3.
            if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                getJsoninfoAction(1);  //插入数据。
            } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                if (TextUtils.isEmpty(list_id)) {
                    getJsoninfoAction(2);  //来自于列表新增一条数据，编辑和保存。
                } else {
                    getJsoninfoAction(3);  //编辑修改数据。
                }
            } else {
                if (TextUtils.isEmpty(list_id)) {
                    getJsoninfoAction(2);  //来自于列表新增一条数据，编辑和保存。
                } else {
                    getJsoninfoAction(3);   //编辑修改数据。
                }
            }
        }

    }

    /**
     * Callback id passed with the request and matched in dataLoaded.
     */
    private final int STUDYEXPERIENCE_SAVE = 1;

    private void getJsoninfoAction(int value) {
        CreatedStudyExperience createdStudyExperience = new CreatedStudyExperience();
        // Editing keeps the original created_time. A new entry gets the current time in
        // milliseconds as a string.
        createdStudyExperience.created_time = createdPublish == null ? System.currentTimeMillis() + "" : createdPublish.created_time;
        createdStudyExperience.edu_start_date = tv_go_school.getText().toString();
        createdStudyExperience.edu_end_date = tv_leave_school.getText().toString();
        createdStudyExperience.school_name = et_school_name.getText().toString();
        createdStudyExperience.degree = tv_education.getText().toString();
        // When both are set, et_professional overrides the picker name. Example: picker "Computer
        // Science" and typed "CS" save "CS".
        if (!TextUtils.isEmpty(tv_professional.getText().toString())) {
            createdStudyExperience.major = tv_professional.getText().toString();
        }
        if (!TextUtils.isEmpty(et_professional.getText().toString())) {
            createdStudyExperience.major = et_professional.getText().toString();
        }
        // Empty description or flag leaves the CreatedStudyExperience field at its default.
        if (!TextUtils.isEmpty(mProfessionalDesc)) {
            createdStudyExperience.major_describe = mProfessionalDesc;
        }
        if (!TextUtils.isEmpty(is_study)) {
            createdStudyExperience.study_abroad = is_study;
        }
        switch (value) {
            case 1:
                // Mode 1 saves only to the local cache and makes no network call. RESULT_OK is
                // returned whatever is_from holds.
                createdStudyExperienceCacheDaoImp.insertAction(createdStudyExperience);
                if (!TextUtils.isEmpty(is_from) && "video".equals(is_from)) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            case 2:
                try {
                    List<CreatedStudyExperience> lists = new ArrayList<>();
                    lists.add(createdStudyExperience);
                    // Gson serializes the one-element list, which is wrapped as
                    // {"education":[{...}]}.
                    String education_info = new Gson().toJson(lists);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("education", new JSONArray(education_info));
                    // The intent id takes precedence over the cached one. One of them is always
                    // non-empty here, because mode 1 takes the case where both are empty.
                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(), resume_id);
                    } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                        editAction(jsonObject.toString(), mCache.getAsString("android.text.resume.id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 3:
                // edu_id lets the server match the entry being edited. It is the only difference
                // from mode 2.
                createdStudyExperience.edu_id = list_id;
                List<CreatedStudyExperience> lists = new ArrayList<>();
                lists.add(createdStudyExperience);
                String edu_info  = new Gson().toJson(lists);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("education", new JSONArray(edu_info));
                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(), resume_id);
                    } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                        editAction(jsonObject.toString(), mCache.getAsString("android.text.resume.id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    private void editAction(String json_info, String resume_id_type) {
        // The loading dialog is shown before the request, and dataLoaded dismisses it.
        showLoadingDialog(this, this.getString(R.string.dataloading), false);
        Api.saveStudyExperience(this, STUDYEXPERIENCE_SAVE, resume_id_type, json_info, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sub-screens change nothing. Picked ids go into mIdMap so that reopening the
        // picker preselects them.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                String id = data.getStringExtra("id");
                mIdMap.put(requestCode, id);
                String name = data.getStringExtra("name");
                education_id = id;
                // Only the shown name is saved as degree. getJsoninfoAction never reads
                // education_id.
                tv_education.setText(name);
            } else if (requestCode == 101) {
                String id = data.getStringExtra("id");
                mIdMap.put(requestCode, id);
                String name = data.getStringExtra("name");
                professional_id = id;
                tv_professional.setText(name);
            } else if (requestCode == 102) {
                String content = data.getStringExtra("content");
                // The returned text replaces the description, and the label is rebuilt from its
                // length.
                mProfessionalDesc = content;
                int length = Utils.getTextLength(mProfessionalDesc);
                et_describe.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
            }
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        // The response is handed to prehandleNetworkData first. Only a true result closes the
        // screen with RESULT_OK, and otherwise the form stays open.
        boolean b = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (b) {
            switch (callbackId) {
                case STUDYEXPERIENCE_SAVE:
                    setResult(Activity.RESULT_OK);
                    finish();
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
}

/*
 * Collects one campus-position entry and either stores it locally or uploads it to a resume. The
 * entry has a start date, an end date, a name, a description and a show/hide checkbox. Launch
 * extras supply a resume id, an existing entry id, a prefilled item and an origin tag, and the
 * ACache key "android.text.resume.id" supplies a fallback resume id. onCreate binds and prefills
 * the form, each date row opens a picker seeded from the field's current text, and the save button
 * validates before getJsoninfoAction picks one of three paths. With no resume id anywhere the
 * entry goes to the local DAO and the screen closes at once; otherwise it is posted as JSON, and
 * the screen closes only when dataLoaded receives a successful tag-1 reply.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.modify;

import android.content.Intent;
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
import com.pelrotia.recruit.api.CreatedSchoolOffice;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedSchoolOfficeCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddSchoolOfficeActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    /**
     * Path code 1 in getJsoninfoAction means local insert, while codes 2 (new upload) and 3
     * (update of list_id) are passed as bare numbers.
     */
    private final int SCHOOLOFFICE_SAVE = 1;
    private TextView tv_start_time, tv_end_time;
    private EditText et_offic_name, et_offic_describe;
    private CheckBox rb_btn;
    /**
     * Holds "Y" or "N"; saveAction recomputes it from the checkbox before every save, so the value
     * copied in setData only matters until then.
     */
    private String isShow = "Y";
    /**
     * Resume id from the launching intent; when it is empty, the cached resume id is used instead
     * for both routing and upload.
     */
    private String resume_id;
    /**
     * Id of the entry being edited; a non-empty value turns a signed-in save into an update (path
     * 3) and enables prefill.
     */
    private String list_id;
    private CreatedPublish createdPublish;
    private ACache mCache;
    private CreatedSchoolOfficeCacheDaoImp createdSchoolOfficeCacheDaoImp;
    /**
     * Origin tag; the check on it in getJsoninfoAction leads to the same result either way.
     */
    private String is_from;

    @Override
    protected int getContentView() {
        return R.layout.activity_add_school_offic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_add_school_office));
        initRightTv(getString(R.string.personal_save));
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        list_id = intent.getStringExtra("list_id");
        createdPublish = (CreatedPublish) intent.getSerializableExtra("item_info");
        is_from = intent.getStringExtra("is_from");
        mCache = ACache.get(AddSchoolOfficeActivity.this);
        createdSchoolOfficeCacheDaoImp = new CreatedSchoolOfficeCacheDaoImp(this);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        et_offic_name = (EditText) findViewById(R.id.et_offic_name);
        et_offic_describe = (EditText) findViewById(R.id.et_offic_describe);
        rb_btn = (CheckBox) findViewById(R.id.rb_btn);
        // Ticked by default so a new entry is shown unless the user opts out; isEmpty relies on
        // this default to tell an untouched form.
        rb_btn.setChecked(true);
        findViewById(R.id.start_time_layout).setOnClickListener(this);
        findViewById(R.id.end_time_layout).setOnClickListener(this);
        // Must run after the views are bound, since setData writes into them.
        backGetDataAction();
    }

    private void backGetDataAction() {
        // Prefills when there is no resume id in either the intent or the cache (an offline
        // entry), or when an existing entry id is given; a signed-in user adding a new entry gets
        // a blank form.
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            setData();//进入未登录从这里进入
        } else if (!TextUtils.isEmpty(list_id)) {
            setData();//进入已存在数据
        }
    }

    /**
     * 填充数据
     */
    private void setData() {
        if (createdPublish != null) {
            tv_start_time.setText(createdPublish.start_time);
            tv_end_time.setText(createdPublish.end_time);
            et_offic_name.setText(createdPublish.title_office);
            et_offic_describe.setText(createdPublish.title_describe);
            // Copied as-is; any value other than "Y", including null, leaves the box unticked.
            isShow = createdPublish.title_show;
            if ("Y".equals(isShow)) {
                rb_btn.setChecked(true);
            } else {
                rb_btn.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Closes the keyboard for both text fields before any click is handled, so the picker or
        // dialog is not covered.
        hideInputMethod();
        if (v.getId() == R.id.start_time_layout) {
            String startTime = tv_start_time.getText().toString();
            Calendar startCalendar = null;
            // Seeds the picker from the field's "yyyy-MM-dd" text; an empty field or unparseable
            // text leaves the calendar null and the check below falls back to the current moment.
            if (!TextUtils.isEmpty(startTime)) {
                SimpleDateFormat shapeFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date shapeDate = null;
                try {
                    shapeDate = shapeFormat.parse(startTime);
                    startCalendar = Calendar.getInstance();
                    startCalendar.setTime(shapeDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (startCalendar == null) {
                startCalendar = Calendar.getInstance();
            }
            // The picker receives the start text view and the seeded calendar, which is passed in
            // two argument positions.
            DateFullDialogView startView = new DateFullDialogView(this, tv_start_time, "YMD",
                    "date", startCalendar, getResources().getColor(R.color.lable_enable), startCalendar);
            startView.show(tv_start_time);
        } else if (v.getId() == R.id.end_time_layout) {
            // Same seeding as the start row, applied to the end-date field; the local named
            // startTime reads tv_end_time here.
            String startTime = tv_end_time.getText().toString();
            Calendar endCalendar = null;
            if (!TextUtils.isEmpty(startTime)) {
                SimpleDateFormat shapeFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = shapeFormat.parse(startTime);
                    endCalendar = Calendar.getInstance();
                    endCalendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (endCalendar == null) {
                endCalendar = Calendar.getInstance();
            }
            DateFullDialogView dateview = new DateFullDialogView(this, tv_end_time, "YMD",
                    "date", endCalendar, getResources().getColor(R.color.lable_enable), endCalendar);
            dateview.show(tv_end_time);
        } else if (v.getId() == R.id.tv_right) {
            saveAction();
        } else if (v.getId() == R.id.btn_back) {
            showExitEdit();
        } else {
            super.onClick(v);
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_offic_name.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_offic_describe.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the system does not close the screen;
        // showExitEdit alone decides whether to close.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * 返回退出提示
     */
    private void showExitEdit() {
        // Closes at once when nothing was entered; otherwise it asks for confirmation, and the
        // negative button's listener does nothing itself.
        if (isEmpty()) {
            finish();
        } else {
            new AlertDialog(this).builder().setTitle(getString(R.string.personal_exit_edit))
                    .setMsg(getString(R.string.personal_exit_ok))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
     * 排除填空的不需要提示
     */
    private boolean isEmpty() {
        // Returns true only when the name, the description and both dates are empty and the
        // checkbox is still ticked; entering any one of them, or unticking the box, makes it false
        // and brings up the exit prompt.
        boolean b = false;
        String editName = et_offic_name.getText().toString();
        if (TextUtils.isEmpty(editName)) {
            String editDescribe = et_offic_describe.getText().toString();
            if (TextUtils.isEmpty(editDescribe)) {
                String etStartTime = tv_start_time.getText().toString();
                if (TextUtils.isEmpty(etStartTime)) {
                    String etEndTime = tv_end_time.getText().toString();
                    if (TextUtils.isEmpty(etEndTime)) {
                        // The checkbox starts ticked, so only an unticked box counts as input here.
                        if (rb_btn.isChecked()) {
                            b = true;
                        }
                    }
                }
            }
        }
        return b;
    }

    /**
     * 保存按钮
     */
    private void saveAction() {
        // Refreshes isShow from the checkbox so the saved flag matches the screen, even if setData
        // loaded another value.
        if (rb_btn.isChecked()) {
            isShow = "Y";
        } else {
            isShow = "N";
        }
        String startTime = tv_start_time.getText().toString();
        String endTime = tv_end_time.getText().toString();
        String officName = et_offic_name.getText().toString();
        String officDescribe = et_offic_describe.getText().toString();
        // Checks run in this order: start date, end date, date order, name. The first failure
        // shows its toast and nothing is saved; the description is optional.
        if (TextUtils.isEmpty(startTime)) {
            showToast(getString(R.string.personal_add_practical_starttime));
        } else if (TextUtils.isEmpty(endTime)) {
            showToast(getString(R.string.personal_add_practical_endtime));
        } else {
            long startDate = Utils.dateFormat(startTime, "yyyy-MM-dd");
            long endDate = Utils.dateFormat(endTime, "yyyy-MM-dd");
            // Only a strictly earlier end date is rejected, so a start and an end on the same day
            // pass.
            if (endDate < startDate) {
                showToast(getString(R.string.personal_add_practical_tips));
            } else {
                if (TextUtils.isEmpty(officName)) {
                    showToast(getString(R.string.personal_add_school_office_name));
                } else {
                    // No resume id in either the intent or the cache gives path 1 (local insert).
                    // With a cached id, an empty list_id gives path 2 and a set one gives path 3.
                    // In the last branch the cache is known to be empty, so its condition reduces
                    // to list_id being empty; for example, resume_id "r", no cache and list_id ""
                    // lead to path 2.
                    if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                        getJsoninfoAction(SCHOOLOFFICE_SAVE);//插入属于未登录进入添加
                    } else {
                        if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                            if (TextUtils.isEmpty(list_id)) {
                                getJsoninfoAction(2);
                            } else {
                                getJsoninfoAction(3);
                            }
                        } else {
                            if (TextUtils.isEmpty(list_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                                getJsoninfoAction(2);
                            } else {
                                getJsoninfoAction(3);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 生成json上传
     */
    private void getJsoninfoAction(int type) {
        CreatedSchoolOffice createdSchoolOffice = new CreatedSchoolOffice();
        // When editing, keeps the prefilled item's created_time; a new entry gets the current time
        // in epoch milliseconds as a string.
        if (createdPublish == null) {
            createdSchoolOffice.created_time = System.currentTimeMillis() + "";
        } else {
            createdSchoolOffice.created_time = createdPublish.created_time;
        }
        createdSchoolOffice.start_date = tv_start_time.getText().toString();
        createdSchoolOffice.end_date = tv_end_time.getText().toString();
        createdSchoolOffice.title = et_offic_name.getText().toString();
        // The optional description and the visibility flag are assigned only when non-empty, and
        // otherwise stay at the CreatedSchoolOffice defaults.
        if (!TextUtils.isEmpty(et_offic_describe.getText().toString())) {
            createdSchoolOffice.title_describe = et_offic_describe.getText().toString();
        }
        if (!TextUtils.isEmpty(isShow)) {
            createdSchoolOffice.title_show = isShow;
        }
        switch (type) {
            case SCHOOLOFFICE_SAVE:
                // Local path: stores the entry through the DAO and returns RESULT_OK immediately,
                // with no network call.
                createdSchoolOfficeCacheDaoImp.insertAction(createdSchoolOffice);
                if (!TextUtils.isEmpty(is_from) && "video".equals(is_from)) {
                    //从视频跳转
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2://编辑保存
                // Serialises the entry as a one-element list wrapped as {"school_title": [entry]}.
                // The intent's resume_id wins over the cached one, and if neither exists nothing
                // is sent. A JSON failure is only printed, so the screen stays open with no
                // loading dialog.
                try {
                    List<CreatedSchoolOffice> createdList = new ArrayList<>();
                    createdList.add(createdSchoolOffice);
                    String edu_info = new Gson().toJson(createdList);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("school_title", new JSONArray(edu_info));
                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(), resume_id);
                    } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                        editAction(jsonObject.toString(), mCache.getAsString("android.text.resume.id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3://更新数据
                // Update path: same payload as path 2, plus school_title_id carrying list_id.
                createdSchoolOffice.school_title_id = list_id;
                List<CreatedSchoolOffice> createdList = new ArrayList<>();
                createdList.add(createdSchoolOffice);
                String edu_info = new Gson().toJson(createdList);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("school_title", new JSONArray(edu_info));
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

    /**
     * 上传数据
     */
    private void editAction(String info, String id) {
        // Shows the loading dialog that dataLoaded dismisses; the request goes out with tag 1,
        // which dataLoaded matches to close the screen.
        showLoadingDialog(AddSchoolOfficeActivity.this, getString(R.string.dataloading), false);
        Api.saveSchooloffice(this, 1, id, info, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void dataLoaded(int tag, NetworkPath network, RootData results) {
        // Dismisses the dialog before the shared pre-check, so it closes whether or not the reply
        // is accepted.
        dismisLoadingDialog();
        // A false result from the shared pre-check ends handling here, and the form stays open.
        boolean bRet = ActivityUtils.prehandleNetworkData(this, this, tag, network, results, true);
        if (!bRet)
            return;
        switch (tag) {
            case 1:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}

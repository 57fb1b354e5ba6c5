/*
 * Collects one award or certificate entry and either stores it locally or uploads it to a resume.
 * The entry has a single date, a name, an optional level and a show/hide checkbox. Launch extras
 * give a resume id, an existing entry id, a prefilled item and an origin tag, and the ACache key
 * "android.text.resume.id" serves as a fallback resume id. onCreate binds and prefills the form,
 * the date row opens a picker seeded from the field's text, and the save button validates before
 * getJsoninfoAction picks a path. Without any resume id the entry goes to the local DAO and the
 * screen closes at once; otherwise it is posted as JSON, and the screen closes when dataLoaded
 * gets a successful tag-1 reply.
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
import com.pelrotia.recruit.api.CreatedStudentAward;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudentAwardCacheDaoImp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddStudentAwardActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    /**
     * Path 1 stores locally, while paths 2 (new upload) and 3 (update of list_id) are passed as
     * literal numbers.
     */
    private final int STUDENTAWARD_SAVE = 1;
    private TextView tv_time;
    private EditText et_award, et_type;
    private CheckBox rb_btn;
    /**
     * Always rewritten to "Y" or "N" from the checkbox in saveAction before it is used.
     */
    private String isShow = "Y";
    private String resume_id;
    /**
     * Existing entry id; when set, it enables prefill, and a save with a resume id becomes an
     * update (path 3).
     */
    private String list_id;
    private CreatedPublish createdPublish;
    private ACache mCache;
    private CreatedStudentAwardCacheDaoImp createdStudentAwardCacheDaoImp;
    private String is_from;

    @Override
    protected int getContentView() {
        return R.layout.activity_add_student_award;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_add_student_award));
        initRightTv(getString(R.string.personal_save));
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        list_id = intent.getStringExtra("list_id");
        createdPublish = (CreatedPublish) intent.getSerializableExtra("item_info");
        is_from = intent.getStringExtra("is_from");
        mCache = ACache.get(AddStudentAwardActivity.this);
        createdStudentAwardCacheDaoImp = new CreatedStudentAwardCacheDaoImp(this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_award = (EditText) findViewById(R.id.et_award);
        et_type = (EditText) findViewById(R.id.et_type);
        rb_btn = (CheckBox) findViewById(R.id.rb_btn);
        // Ticked by default; isEmpty treats a ticked box as untouched.
        rb_btn.setChecked(true);
        findViewById(R.id.time_layout).setOnClickListener(this);
        backGetDataAction();
    }

    private void backGetDataAction() {
        // Prefills offline entries (no resume id in the intent or the cache) or an existing entry;
        // a signed-in user adding a new entry starts with a blank form.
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
            // The date shown comes from the item's start_time field, and the level field is filled
            // from certificate_level.
            tv_time.setText(createdPublish.start_time);
            et_award.setText(createdPublish.certificate_name);
            et_type.setText(createdPublish.certificate_level);
            // Any value other than "Y", including null, unticks the box.
            isShow = createdPublish.certificate_show;
            if ("Y".equals(isShow)) {
                rb_btn.setChecked(true);
            } else {
                rb_btn.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard first so the picker or dialog is not covered.
        hideInputMethod();
        if (v.getId() == R.id.time_layout) {
            String startTime = tv_time.getText().toString();
            Calendar timeCalendar = null;
            // Parses the field as "yyyy-MM-dd"; empty or unparseable text leaves the calendar
            // null, and the picker then opens at the current time.
            if (!TextUtils.isEmpty(startTime)) {
                SimpleDateFormat shapeFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date shapeDate = null;
                try {
                    shapeDate = shapeFormat.parse(startTime);
                    timeCalendar = Calendar.getInstance();
                    timeCalendar.setTime(shapeDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (timeCalendar == null) {
                timeCalendar = Calendar.getInstance();
            }
            DateFullDialogView startView = new DateFullDialogView(this, tv_time, "YMD",
                    "date", timeCalendar, getResources().getColor(R.color.lable_enable), timeCalendar);
            startView.show(tv_time);
        } else if (v.getId() == R.id.tv_right) {
            // tv_right is the save label from initRightTv; ids not matched here go to the base
            // class handler.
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
            imm.hideSoftInputFromWindow(et_award.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_type.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Returning true consumes the back key, so the screen only closes through showExitEdit.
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
        // Closes silently when nothing was entered; otherwise a confirm dialog closes the screen
        // on the positive button, and its negative listener does nothing.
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

    private boolean isEmpty() {
        // True only when the award name, the level and the date are all empty and the box is still
        // ticked; typing anything, or unticking the box, brings up the exit prompt.
        boolean b = false;
        String editAward = et_award.getText().toString();
        if (TextUtils.isEmpty(editAward)) {
            String editType = et_type.getText().toString();
            if (TextUtils.isEmpty(editType)) {
                String etTime = tv_time.getText().toString();
                if (TextUtils.isEmpty(etTime)) {
                    // The visibility box starts ticked, so only unticking it counts as input here.
                    if (rb_btn.isChecked()) {
                        b = true;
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
        if (rb_btn.isChecked()) {
            isShow = "Y";
        } else {
            isShow = "N";
        }
        String date = tv_time.getText().toString();
        String awardName = et_award.getText().toString();
        String awardType = et_type.getText().toString();
        // The date and then the name are required, checked in that order, with a toast for the
        // first one missing; the level is optional.
        if (TextUtils.isEmpty(date)) {
            showToast(getString(R.string.personal_choose_times));
        } else if (TextUtils.isEmpty(awardName)) {
            showToast(getString(R.string.personal_add_student_award_name));
        } else {
            // With no resume id anywhere, the entry is saved locally (path 1). Once any resume id
            // exists, both inner branches choose alike: an empty list_id gives path 2 and a set
            // one gives path 3. For example, a cached id with list_id "7" leads to path 3.
            if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                getJsoninfoAction(STUDENTAWARD_SAVE);//插入属于未登录进入添加
            } else {
                if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    if (TextUtils.isEmpty(list_id)) {
                        getJsoninfoAction(2);
                    } else {
                        getJsoninfoAction(3);
                    }
                } else {
                    if (TextUtils.isEmpty(list_id)) {
                        getJsoninfoAction(2);
                    } else {
                        getJsoninfoAction(3);
                    }
                }
            }
        }
    }

    /**
     * 生成json上传
     */
    private void getJsoninfoAction(int type) {
        CreatedStudentAward studentAward = new CreatedStudentAward();
        // When editing, keeps the prefilled item's created_time; a new entry gets the current
        // epoch milliseconds as a string.
        if (createdPublish == null) {
            studentAward.created_time = System.currentTimeMillis() + "";
        } else {
            studentAward.created_time = createdPublish.created_time;
        }
        studentAward.certificate_date = tv_time.getText().toString();;
        studentAward.certificate_name = et_award.getText().toString();
        // The level and the visibility flag are assigned only when non-empty.
        if (!TextUtils.isEmpty(et_type.getText().toString())) {
            studentAward.certificate_level = et_type.getText().toString();
        }
        if (!TextUtils.isEmpty(isShow)) {
            studentAward.certificate_show = isShow;
        }
        switch (type) {
            case STUDENTAWARD_SAVE:
                // Local path: inserts through the DAO, then returns RESULT_OK and closes with no
                // network call; both branches of the origin check do the same.
                createdStudentAwardCacheDaoImp.insertAction(studentAward);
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
                // Sends {"certificate": [entry]}, preferring the intent's resume_id over the
                // cached one; with neither, nothing is sent. A JSON failure is only printed,
                // leaving the screen open with no dialog.
                try {
                    List<CreatedStudentAward> createdList = new ArrayList<>();
                    createdList.add(studentAward);
                    String edu_info = new Gson().toJson(createdList);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("certificate", new JSONArray(edu_info));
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
                // Update path: same payload as path 2, with certificate_id set to list_id.
                studentAward.certificate_id = list_id;
                List<CreatedStudentAward> createdList = new ArrayList<>();
                createdList.add(studentAward);
                String edu_info = new Gson().toJson(createdList);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("certificate", new JSONArray(edu_info));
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
        // which dataLoaded answers by closing the screen.
        showLoadingDialog(AddStudentAwardActivity.this, getString(R.string.dataloading), false);
        Api.saveStudentaward(this, 1, id, info, this);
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
        // Dismissed before the pre-check, so the dialog goes away on any reply.
        dismisLoadingDialog();
        // A false pre-check result stops here, and the form stays open for another attempt.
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

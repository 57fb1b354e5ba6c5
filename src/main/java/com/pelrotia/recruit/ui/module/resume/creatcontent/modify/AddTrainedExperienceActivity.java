/*
 * An Android screen for entering or editing one training-experience entry of a resume. onCreate
 * reads resume_id, list_id, the CreatedPublish item and is_from from the intent, binds the form
 * views and may prefill them from that item. Saving checks the dates and required fields, then
 * takes one of two paths. With no resume id in the intent or in ACache, the entry goes into the
 * local cache DAO; otherwise it is wrapped as a one-element "train" JSON array and sent with
 * Api.saveTrainedExperience, and dataLoaded closes the screen on success. The description is
 * edited in InputActivity and kept in mDesc, while et_describe only shows a length label.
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
import com.pelrotia.recruit.api.CreatedTrainedExperience;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.module.InputActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedTrainedExperienceCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddTrainedExperienceActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    /**
     * Callback id handed to Api.saveTrainedExperience and matched again in dataLoaded, so only
     * this save request finishes the screen.
     */
    private final int TRAINEDEXPERIENCE_SAVE = 1;//培训经历保存
    private TextView tv_start_time, tv_end_time, et_describe;
    private EditText et_name, et_content, et_city, et_book;
    private CheckBox rb_btn;
    /**
     * Holds "Y" or "N" to mirror rb_btn. The default "Y" matches the checkbox being checked in
     * onCreate.
     */
    private String isShow = "Y";

    /**
     * A resume id from the intent; when empty, the code falls back to the ACache key
     * "android.text.resume.id".
     */
    private String resume_id;
    /**
     * A non-empty list_id means an existing entry is being edited: it selects save action 3 and is
     * sent as train_id.
     */
    private String list_id;
    /**
     * The real description text. et_describe only displays its length, so saving reads this field
     * and not the view.
     */
    private String mDesc; //描述
    private ACache mCache;//接受缓存数据
    private CreatedPublish createdPublish;
    private CreatedTrainedExperienceCacheDaoImp createdTrainedExperienceCacheDaoImp;//缓存培训经历
    /**
     * Compared with "video" in saveAction's cache path, where both branches currently do the same
     * thing.
     */
    private String is_from;//页面来源是否是单独视频入口

    @Override
    protected int getContentView() {
        return R.layout.activity_add_trained_experience;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_add_trained));
        initRightTv(getString(R.string.personal_save));
        mCache = ACache.get(this);
        createdTrainedExperienceCacheDaoImp = new CreatedTrainedExperienceCacheDaoImp(this);

        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        list_id = intent.getStringExtra("list_id");
        createdPublish = (CreatedPublish) intent.getSerializableExtra("item_info");
        is_from = intent.getStringExtra("is_from");

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        et_name = (EditText) findViewById(R.id.et_name);
        et_content = (EditText) findViewById(R.id.et_content);
        et_city = (EditText) findViewById(R.id.et_city);
        et_book = (EditText) findViewById(R.id.et_book);
        et_describe = (TextView) findViewById(R.id.et_describe);
        rb_btn = (CheckBox) findViewById(R.id.rb_btn);
        // Checked by default, so an untouched new form counts as empty in isEmpty() and saves
        // is_show "Y".
        rb_btn.setChecked(true);

        findViewById(R.id.start_time_layout).setOnClickListener(this);
        findViewById(R.id.end_time_layout).setOnClickListener(this);
        findViewById(R.id.rb_btn).setOnClickListener(this);
        findViewById(R.id.btn_desc).setOnClickListener(this);

        // Must run after the views are bound, because setData writes straight into them.
        backGetDataAction();
    }

    private void backGetDataAction() {
        // Draft mode applies when neither the intent nor the cache has a resume id, and the form
        // is filled from item_info. When a resume id exists, the form is filled only if list_id
        // marks an edit, so adding to a real resume starts blank even if an item was passed.
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            setData();//本地缓存
        } else if (!TextUtils.isEmpty(list_id)) {
            setData();//编辑已有条目
        }
    }

    private void setData() {
        if (createdPublish != null) {
            tv_start_time.setText(createdPublish.start_time);
            tv_end_time.setText(createdPublish.end_time);
            et_name.setText(createdPublish.train_organization);
            et_content.setText(createdPublish.train_course);
            et_city.setText(createdPublish.train_address);
            et_book.setText(createdPublish.train_certification);
            mDesc = createdPublish.train_detail;
            if (!TextUtils.isEmpty(mDesc)) {
                int length = Utils.getTextLength(mDesc);
                // The label is built as personal_relay, then the number from Utils.getTextLength,
                // then personal_zi. It is set only when a description exists, so an empty label
                // still counts as empty in isEmpty().
                et_describe.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
            }
            // If is_show is null or anything but "Y", the checkbox ends up unchecked. saveAction
            // recomputes isShow from the checkbox anyway.
            isShow = createdPublish.is_show;
            if ("Y".equals(isShow)) {
                rb_btn.setChecked(true);
            } else {
                rb_btn.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs before every click branch, so the keyboard is closed before a date dialog or
        // another screen opens.
        hideInputMethod();
        if (v.getId() == R.id.start_time_layout) {
            // The picker starts from the text already in tv_start_time when it parses as
            // yyyy-MM-dd. Empty or unparsable text, where the exception is only printed, leaves
            // now null.
            Calendar now = null;
            String result = tv_start_time.getText().toString();
            if (!TextUtils.isEmpty(result)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = dateFormat.parse(result);
                    now = Calendar.getInstance();
                    now.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Fallback to the current time, so the dialog always gets a non-null Calendar.
            if (now == null) {
                now = Calendar.getInstance();
            }
            DateFullDialogView dateDialogview = new DateFullDialogView(this,
                    tv_start_time, "YMD", "date", now, getResources()
                    .getColor(R.color.lable_enable), now);
            dateDialogview.show(tv_start_time);
        } else if (v.getId() == R.id.end_time_layout) {
            // Same parse-or-now logic as the start date, applied to tv_end_time.
            Calendar now = null;
            String result = tv_end_time.getText().toString();
            if (!TextUtils.isEmpty(result)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = dateFormat.parse(result);
                    now = Calendar.getInstance();
                    now.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (now == null) {
                now = Calendar.getInstance();
            }
            DateFullDialogView dateDialogview = new DateFullDialogView(this,
                    tv_end_time, "YMD", "date", now, getResources()
                    .getColor(R.color.lable_enable), now);
            dateDialogview.show(tv_end_time);
        } else if (v.getId() == R.id.tv_right) {
            saveAction();
        } else if (v.getId() == R.id.btn_desc) {
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("title", getString(R.string.personal_add_trained_des));
            intent.putExtra("hint", getString(R.string.personal_add_trained_des_hint));
            intent.putExtra("content", mDesc);
            // Passes the current mDesc so the editor opens with the existing text. Request code
            // 105 is the one onActivityResult checks.
            startActivityForResult(intent, 105);
        } else if (v.getId() == R.id.btn_back) {
            showExitEdit();
        } else {
            // Any other id goes to BaseActivity's handler.
            super.onClick(v);
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm) {
            // Each EditText's window token is used to close the soft keyboard, whichever field had
            // focus.
            imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_city.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_book.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity does not finish on its own.
        // showExitEdit decides whether to ask first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出编辑
     */
    private void showExitEdit() {
        // A form with no user input closes at once, without a confirmation dialog.
        if (isEmpty()) {
            finish();
        } else {
            new AlertDialog(AddTrainedExperienceActivity.this).builder()
                    .setTitle(getString(R.string.personal_exit_edit))
                    .setMsg(getString(R.string.personal_exit_ok)).setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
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
     * Returns true only when every text field is empty and rb_btn is still checked. Any filled field makes leaving
     * ask for confirmation.
     */
    private boolean isEmpty() {
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            String cername = et_book.getText().toString();
            if (TextUtils.isEmpty(cername)) {
                String address = et_city.getText().toString();
                if (TextUtils.isEmpty(address)) {
                    String course = et_content.getText().toString();
                    if (TextUtils.isEmpty(course)) {
                        // Checks the label text, not mDesc. The label is set whenever a
                        // description is loaded or returned, so this still detects one.
                        String description = et_describe.getText().toString();
                        if (TextUtils.isEmpty(description)) {
                            String time_start = tv_start_time.getText().toString();
                            if (TextUtils.isEmpty(time_start)) {
                                String time_end = tv_end_time.getText().toString();
                                if (TextUtils.isEmpty(time_end)) {
                                    // An unchecked visibility box counts as an edit, even if every
                                    // text field is blank.
                                    if (rb_btn.isChecked()) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private void saveAction() {
        // isShow is refreshed from the checkbox here, overriding any value loaded in setData.
        if (rb_btn.isChecked()) {
            isShow = "Y";
        } else {
            isShow = "N";
        }
        String start_time = tv_start_time.getText().toString();
        String end_time = tv_end_time.getText().toString();
        String name = et_name.getText().toString();
        String content = et_content.getText().toString();
        String city = et_city.getText().toString();
        String book = et_book.getText().toString();
        String desc = et_describe.getText().toString();
        // Checks run in order and stop at the first failure with a toast: start date, end date,
        // date order, organization, course. City, certificate and description are optional.
        if (TextUtils.isEmpty(start_time)) {
            showToast(getString(R.string.personal_add_practical_starttime));
        } else if (TextUtils.isEmpty(end_time)) {
            showToast(getString(R.string.personal_add_practical_endtime));
        } else if ((Utils.dateFormat(end_time, "yyyy-MM-dd") < Utils.dateFormat(start_time, "yyyy-MM-dd"))) {
            showToast(getString(R.string.personal_add_practical_tips));
        } else if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.personal_add_trained_name));
        } else if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.personal_add_trained_content));
        } else {
            // Routing rule: action 1 (local cache) when no resume id exists anywhere. Otherwise
            // action 2 (add) when list_id is empty, and action 3 (edit) when it is set. The two
            // later branches are identical, so only list_id matters once some resume id exists.
            if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                getJsoninfoAction(1);//缓存
            } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                if (TextUtils.isEmpty(list_id)) {
                    getJsoninfoAction(2);//简历--添加完美集合体
                } else {
                    getJsoninfoAction(3);//简历--编辑完美集合体
                }
            } else {
                if (TextUtils.isEmpty(list_id)) {
                    getJsoninfoAction(2);//简历--添加完美集合体
                } else {
                    getJsoninfoAction(3);//简历--编辑完美集合体
                }
            }
        }
    }

    private void getJsoninfoAction(int action_type) {
        CreatedTrainedExperience createdTrainedExperience = new CreatedTrainedExperience();
        // An edited item keeps its original created_time. A new one gets the current epoch
        // milliseconds as a string.
        createdTrainedExperience.created_time = createdPublish == null ? System.currentTimeMillis() + "" : createdPublish.created_time;
        createdTrainedExperience.train_start_date = tv_start_time.getText().toString();
        createdTrainedExperience.train_end_date = tv_end_time.getText().toString();
        createdTrainedExperience.train_organization = et_name.getText().toString();
        createdTrainedExperience.train_course = et_content.getText().toString();
        String city = et_city.getText().toString();
        // Optional fields are set only when non-empty. Blank input leaves them at the object's
        // defaults instead of empty strings.
        if (!TextUtils.isEmpty(city)) {
            createdTrainedExperience.train_address = et_city.getText().toString();
        }
        String book = et_book.getText().toString();
        if (!TextUtils.isEmpty(book)) {
            createdTrainedExperience.train_certification = et_book.getText().toString();
        }
        // The description comes from mDesc, the text returned by InputActivity, not from the
        // length label.
        String describe = mDesc;
        if (!TextUtils.isEmpty(describe)) {
            createdTrainedExperience.train_detail = mDesc;
        }
        if (!TextUtils.isEmpty(isShow)) {
            createdTrainedExperience.is_show = isShow;
        }
        switch (action_type) {
            case 1:
                // Cache path: the entry is stored locally and the screen returns RESULT_OK without
                // any network call.
                createdTrainedExperienceCacheDaoImp.insertAction(createdTrainedExperience);
                if (!TextUtils.isEmpty(is_from) && "video".equals(is_from)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2:
                try {
                    List<CreatedTrainedExperience> lists = new ArrayList<CreatedTrainedExperience>();
                    lists.add(createdTrainedExperience);
                    // Gson turns the one-item list into JSON array text, which is parsed back into
                    // a JSONArray. The body sent is {"train":[{...entry...}]}.
                    String trained_info = new Gson().toJson(lists);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("train", new JSONArray(trained_info));
                    // The intent's resume_id wins over the cached one. saveAction only reaches
                    // case 2 when one of them is non-empty.
                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(), resume_id);
                    } else {
                        if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                            editAction(jsonObject.toString(), mCache.getAsString("android.text.resume.id"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // train_id tells the server which existing entry this payload replaces. It is the
                // only field that differs from case 2.
                createdTrainedExperience.train_id = list_id;
                List<CreatedTrainedExperience> lists = new ArrayList<CreatedTrainedExperience>();
                lists.add(createdTrainedExperience);
                String tra_info = new Gson().toJson(lists);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("train", new JSONArray(tra_info));

                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(), resume_id);
                    } else {
                        if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                            editAction(jsonObject.toString(), mCache.getAsString("android.text.resume.id"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 保存培训经历
     */
    private void editAction(String json_info, String resume_id) {
        // The loading dialog blocks further input until dataLoaded dismisses it.
        showLoadingDialog(this, getString(R.string.dataloading), false);
        // This activity is passed as the listener, and TRAINEDEXPERIENCE_SAVE comes back as
        // callbackId in dataLoaded.
        Api.saveTrainedExperience(this, TRAINEDEXPERIENCE_SAVE, resume_id, json_info, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored. On RESULT_OK, data is read
        // without a null check, and the label is rebuilt from the new text.
        if (resultCode == RESULT_OK && requestCode == 105) {
            mDesc = data.getStringExtra("content");
            int length = Utils.getTextLength(mDesc);
            et_describe.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
        }
    }


    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The dialog is dismissed before the result is checked, so it closes on both failure and
        // success.
        dismisLoadingDialog();
        // ActivityUtils.prehandleNetworkData decides success. When it returns false, the screen
        // stays open so the user can retry.
        boolean isSucceccful = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (isSucceccful) {
            switch (callbackId) {
                case TRAINEDEXPERIENCE_SAVE:
                    // RESULT_OK lets the calling screen know an entry was saved, the same as the
                    // local-cache path.
                    setResult(RESULT_OK);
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

/*
 * Shows a form for one practical-experience entry (start and end date, name, description and a
 * visibility checkbox) and saves it either to a local cache or to the server. onCreate reads the
 * resume id, list id, origin and a serialized CreatedPublish from the intent, binds the views,
 * then backGetDataAction decides whether to prefill the form from that item. On save, saveAction
 * validates the fields and picks a path in getJsoninfoAction: a local insert through the cache
 * DAO, or a JSON upload through editAction whose reply comes back in dataLoaded. The back key and
 * the back button both go through showExitEdit, which asks for confirmation unless the form is
 * still empty.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.modify;

import android.content.Context;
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
import com.pelrotia.recruit.api.CreatedPracticalExperience;
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedPracticalExperienceCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPracticalExperienceActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    private TextView tv_start_time;
    private TextView tv_end_time;

    private CheckBox rb_btn;
    private EditText et_practical_name;
    private EditText et_practical_describe;
    /**
     * Request id passed to Api.savePracticalexperience and matched against callbackId in
     * dataLoaded.
     */
    private final int PRACTICALEPERIENCE_SAVE = 0x01;
    private String resume_id;
    private ACache mCache;
    private CreatedPracticalExperienceCacheDaoImp createdPracticalExperienceCacheDaoImp;
    private String list_id;
    private CreatedPublish createdPublish;
    private String is_from;
    /**
     * Visibility flag, "Y" or "N"; setData overwrites it from the edited item and saveAction
     * rewrites it from the checkbox, and isEmpty reads it.
     */
    private String isShow = "Y";
    @Override
    protected int getContentView() {
        return R.layout.activity_add_practical_experience;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_add_practical));
        initRightTv(getString(R.string.personal_save));
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        list_id = intent.getStringExtra("list_id");
        is_from = intent.getStringExtra("is_from");
        createdPublish = (CreatedPublish) intent.getSerializableExtra("item_info");

        mCache = ACache.get(this);
        createdPracticalExperienceCacheDaoImp = new CreatedPracticalExperienceCacheDaoImp(this);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        et_practical_name = (EditText) findViewById(R.id.et_practical_name);
        et_practical_describe = (EditText) findViewById(R.id.et_practical_describe);
        rb_btn = (CheckBox) findViewById(R.id.rb_btn);
        // Checked by default to match the initial isShow of "Y".
        rb_btn.setChecked(true);

        findViewById(R.id.start_time_layout).setOnClickListener(this);
        findViewById(R.id.end_time_layout).setOnClickListener(this);

        // Must run after the views above are bound, since setData writes into them.
        backGetDataAction();
    }

    //在编辑页面不走添加数据
    private void backGetDataAction() {
        // A resume id counts as present if it comes from the intent or from the cache key. With
        // one present, the form is prefilled only when list_id names an existing entry; with none,
        // setData always runs and fills fields whenever an item was passed.
        if (!TextUtils.isEmpty(resume_id) || !TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            if (!TextUtils.isEmpty(list_id)) {
                setData();
            }
        } else {
            setData();
        }
    }

    private void setData() {
        if (createdPublish != null) {
            tv_start_time.setText(createdPublish.start_time);
            tv_end_time.setText(createdPublish.end_time);
            et_practical_name.setText(createdPublish.practice_name);
            et_practical_describe.setText(createdPublish.practice_describe);
            // practice_show may be anything other than "Y", including null; all such values
            // uncheck the box, and a null or empty value also makes isEmpty treat the unchanged
            // form as empty.
            isShow = createdPublish.practice_show;
            if ("Y".equals(isShow)) {
                rb_btn.setChecked(true);
            } else {
                rb_btn.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, so it does not cover the date dialog
        // or the confirmation dialog.
        hideInputMethod();
        if (v.getId() == R.id.start_time_layout) {
            String startTime = tv_start_time.getText().toString();
            Calendar calendar = null;
            // The dialog opens on the date already in the field; if the text does not parse as
            // yyyy-MM-dd, the exception is only printed, calendar stays null and the dialog falls
            // back to the current date.
            if (!TextUtils.isEmpty(startTime)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date edTime = simpleDateFormat.parse(startTime);
                    calendar = Calendar.getInstance();
                    calendar.setTime(edTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }

            // The same calendar instance is passed in both calendar positions of the dialog, which
            // is given the TextView it writes the chosen date into.
            DateFullDialogView dateDialogview = new DateFullDialogView(this, tv_start_time, "YMD", "date", calendar, getResources().getColor(R.color.lable_enable), calendar);
            dateDialogview.show(tv_start_time);
        } else if (v.getId() == R.id.end_time_layout) {
            // Same flow as the start date, applied to the end-date field.
            String startTime = tv_end_time.getText().toString();
            Calendar calendar = null;
            if (!TextUtils.isEmpty(startTime)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date edTime = simpleDateFormat.parse(startTime);
                    calendar = Calendar.getInstance();
                    calendar.setTime(edTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }

            DateFullDialogView dateDialogview = new DateFullDialogView(this, tv_end_time, "YMD", "date", calendar, getResources().getColor(R.color.lable_enable), calendar);
            dateDialogview.show(tv_end_time);
        } else if (v.getId() == R.id.tv_right) {
            saveAction();
        } else if (v.getId() == R.id.btn_back) {//在页面点击返回时当页面没有数据时直接返回不弹框
            showExitEdit();
        } else {
            // Any other id is left to the base activity's click handling.
            super.onClick(v);
        }

    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Both edit fields are asked to hide, whichever one currently holds focus.
            imm.hideSoftInputFromWindow(et_practical_name.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_practical_describe.getWindowToken(), 0);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is closed only by showExitEdit,
        // either directly or after the dialog is confirmed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截虚拟键
            showExitEdit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void showExitEdit() {
        // An untouched form closes at once; otherwise a dialog asks before edits are discarded.
        if (isEmpty()) {
            finish();
        } else {
            new AlertDialog(this).builder().setTitle(getString(R.string.personal_exit_edit)).setMsg(getString(R.string.personal_exit_ok))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                // Cancelling does nothing, so the activity stays open with its edits.
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    /**
     * True only when name, description and both dates are empty and visibility is still shown
     * (or isShow is empty).
     */
    private boolean isEmpty() {
        boolean b = false;
        String etName = et_practical_name.getText().toString();
        if (TextUtils.isEmpty(etName)) {
            String etDes = et_practical_describe.getText().toString();
            if (TextUtils.isEmpty(etDes)) {
                if (TextUtils.isEmpty(tv_start_time.getText().toString())) {
                    if (TextUtils.isEmpty(tv_end_time.getText().toString())) {
                        // With all four fields blank, the form counts as empty unless the
                        // visibility checkbox was unchecked. An empty isShow also counts as empty.
                        if (TextUtils.isEmpty(isShow) || rb_btn.isChecked()) {
                            b = true;
                        }
                    }
                }
            }
        }
        return b;
    }

    private void saveAction() {

        // The checkbox is copied into isShow before validation, so even a rejected save leaves
        // isShow updated.
        if (rb_btn.isChecked()) {
            isShow = "Y";
        } else {
            isShow = "N";
        }
        String startTime = tv_start_time.getText().toString();
        String endTime = tv_end_time.getText().toString();
        String name = et_practical_name.getText().toString();
        String describe = et_practical_describe.getText().toString();
        // Checks run in order (start date, end date, end not before start, name), and the first
        // failure shows a toast and stops; the description is optional.
        if (TextUtils.isEmpty(startTime)) {
            showToast(getString(R.string.personal_add_practical_starttime));
        } else if (TextUtils.isEmpty(endTime)) {
            showToast(getString(R.string.personal_add_practical_endtime));
        } else if (Utils.dateFormat(endTime,"yyyy-MM-dd")<Utils.dateFormat(startTime,"yyyy-MM-dd")){
            showToast(getString(R.string.personal_add_practical_tips));
        }else if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.personal_add_practical_name));
        } else {
            // Type 1 (local insert) applies only when no resume id exists in either the intent or
            // the cache. Otherwise both remaining branches pick type 2 when list_id is empty and
            // type 3 when it is set.
            if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                getJsoninfoAction(1);
            } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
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

    private void getJsoninfoAction(int type) {
        CreatedPracticalExperience createdPracticalExperience = new CreatedPracticalExperience();
        // Editing keeps the item's original created_time; a new entry uses the current time in
        // milliseconds as a string.
        createdPracticalExperience.created_time = createdPublish == null ? String.valueOf(System.currentTimeMillis()) : createdPublish.created_time;
        createdPracticalExperience.practice_start_date = tv_start_time.getText().toString();
        createdPracticalExperience.practice_end_date = tv_end_time.getText().toString();
        createdPracticalExperience.practice_name = et_practical_name.getText().toString();
        // Description and visibility are assigned only when non-empty; otherwise this method
        // leaves those fields as the new object has them.
        if (!TextUtils.isEmpty(et_practical_describe.getText().toString()))
            createdPracticalExperience.practice_describe = et_practical_describe.getText().toString();
        if (!TextUtils.isEmpty(isShow))
            createdPracticalExperience.practice_show = isShow;

        switch (type) {
            case 1:
                // Case 1 stores the entry through the cache DAO and closes with RESULT_OK; both
                // is_from branches do the same thing.
                createdPracticalExperienceCacheDaoImp.insertAction(createdPracticalExperience);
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
                    // Case 2 builds a payload of the form {"school_practice":[entry]}. The Gson
                    // string is parsed back into a JSONArray so that it is nested as an array
                    // rather than as a quoted string.
                    List<CreatedPracticalExperience> lists = new ArrayList<CreatedPracticalExperience>();
                    lists.add(createdPracticalExperience);
                    Gson gson = new Gson();
                    String eduinfo = gson.toJson(lists);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("school_practice", new JSONArray(eduinfo));
                    // The intent's resume id takes priority over the cached one; if neither is
                    // set, nothing is sent and the activity stays open.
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
                // Case 3 differs from case 2 only in that it carries list_id as school_practice_id
                // in the payload.
                createdPracticalExperience.school_practice_id = list_id;
                List<CreatedPracticalExperience> lists = new ArrayList<CreatedPracticalExperience>();
                lists.add(createdPracticalExperience);
                Gson gson = new Gson();
                String edu_info = gson.toJson(lists);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("school_practice", new JSONArray(edu_info));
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

    private void editAction(String json_info, String resume_id_type) {
        // The loading dialog shown here is dismissed at the start of dataLoaded.
        showLoadingDialog(this, getString(R.string.dataloading), false);
        // The reply is delivered to dataLoaded with PRACTICALEPERIENCE_SAVE as its callbackId.
        Api.savePracticalexperience(this, PRACTICALEPERIENCE_SAVE, resume_id_type, json_info, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onResponse(String s) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // Dismissed before the result is checked, so the dialog closes on failure as well as on
        // success.
        dismisLoadingDialog();
        // When prehandleNetworkData returns false, the method returns early and the activity stays
        // open with the form intact.
        boolean isSucc = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!isSucc) {
            return;
        }

        switch (callbackId) {
            case PRACTICALEPERIENCE_SAVE:
                // On a successful save the caller receives RESULT_OK and this screen closes.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}

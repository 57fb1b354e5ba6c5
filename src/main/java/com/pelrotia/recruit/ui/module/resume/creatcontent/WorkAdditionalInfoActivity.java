/*
 * Edits the "other" details of a work-experience entry without storing anything itself. Values
 * arrive as the intent extras report, subnum, person, levwhy, mainresult and isStudy, and setData
 * puts the non-empty ones into the fields. On save the same keys are sent back in the RESULT_OK
 * intent for the caller to keep. mainresult is edited in InputActivity under request code 101 and
 * shown only as a length label. Leaving asks for confirmation when any field holds content.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.module.InputActivity;
import com.pelrotia.recruit.utils.Utils;

/**
 * 创建简历  --工作经历页--其他
 */

public class WorkAdditionalInfoActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_report, et_subnum, et_certifier, et_Leaving_reason;
    private TextView et_main_results;
    /**
     * Raw extras read in onCreate and used only by setData.
     */
    private String report,subnum,person,levwhy,mainresult;
    private CheckBox rb_btn;
    /**
     * "N" unless the isStudy extra is non-empty. saveAction resets it from the checkbox.
     */
    private String is_study = "N";
    private String isStudy;

    @Override
    protected int getContentView() {
        return R.layout.activity_add_work_other_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_work_others));
        initRightTv(getString(R.string.personal_save));
        Intent intent = getIntent();
        report = intent.getStringExtra("report");
        subnum = intent.getStringExtra("subnum");
        person = intent.getStringExtra("person");
        levwhy = intent.getStringExtra("levwhy");
        mainresult = intent.getStringExtra("mainresult");
        isStudy = intent.getStringExtra("isStudy");
        et_report = (EditText) findViewById(R.id.et_report);
        et_subnum = (EditText) findViewById(R.id.et_subnum);
        et_certifier = (EditText) findViewById(R.id.et_certifier);
        et_Leaving_reason = (EditText) findViewById(R.id.et_Leaving_reason);
        et_main_results = (TextView) findViewById(R.id.et_main_results);
        findViewById(R.id.btn_results).setOnClickListener(this);
        rb_btn = (CheckBox) findViewById(R.id.rb_btn);
        setData();
    }

    private void setData(){
        // Only non-empty extras are written, so the fields otherwise keep their layout content.
        if(!TextUtils.isEmpty(report)){
            et_report.setText(report);
        }
        if(!TextUtils.isEmpty(subnum)){
            et_subnum.setText(subnum);
        }
        if(!TextUtils.isEmpty(person)){
            et_certifier.setText(person);
        }

        if(!TextUtils.isEmpty(levwhy)){
            et_Leaving_reason.setText(levwhy);
        }
        if (!TextUtils.isEmpty(mainresult)) {
            // Seeding mWorkDesc means an unedited text is returned unchanged on save. The view
            // shows only its length.
            mWorkDesc = mainresult;
            int length = Utils.getTextLength(mWorkDesc);
            et_main_results.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
        }

        if (!TextUtils.isEmpty(isStudy)) {
            is_study = isStudy;
        }

        // Only "Y" checks the box. Any other value leaves it as the layout set it.
        if("Y".equals(is_study)){
            rb_btn.setChecked(true);
        }

    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            saveAction();
        } else if (v.getId() == R.id.btn_results) {
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("title", getString(R.string.personal_work_others_main));
            intent.putExtra("hint", getString(R.string.personal_work_others_hint));
            // The current text is passed so the editor opens on it.
            intent.putExtra("content", mWorkDesc);
            startActivityForResult(intent, 101);
        }
        else if (v.getId() == R.id.btn_back) {
            showExitEdit();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so closing goes through showExitEdit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitEdit() {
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
     * Returns true only when all fields are empty and the checkbox is unchecked; otherwise
     * leaving asks for confirmation.
     */
    private boolean isEmpty() {
        String et_rea = et_report.getText().toString();
        if(TextUtils.isEmpty(et_rea)){
            String et_nums = et_subnum.getText().toString();
            if(TextUtils.isEmpty(et_nums)){
                String et_cer = et_certifier.getText().toString();
                if(TextUtils.isEmpty(et_cer)){
                    String et_leave = et_Leaving_reason.getText().toString();
                    if(TextUtils.isEmpty(et_leave)){
                        // et_main_results holds the length label, which is empty until a text is
                        // set by setData or onActivityResult.
                        String et_main = et_main_results.getText().toString();
                        if(TextUtils.isEmpty(et_main)&&!rb_btn.isChecked()){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void saveAction() {
        if(rb_btn.isChecked()){
            is_study = "Y";
        }else {
            is_study = "N";
        }
        // No field is validated. Empty fields are returned as empty strings.
        Intent intent = new Intent();
        intent.putExtra("report", et_report.getText().toString());
        intent.putExtra("subnum", et_subnum.getText().toString());
        intent.putExtra("person", et_certifier.getText().toString());
        intent.putExtra("levwhy", et_Leaving_reason.getText().toString());
        // mWorkDesc is null when no text was passed in and none was edited.
        intent.putExtra("mainresult", mWorkDesc);
        intent.putExtra("isStudy",is_study);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    /**
     * Text of the main results. It is set by setData or by the editor result and returned under
     * "mainresult".
     */
    private String mWorkDesc;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor leaves mWorkDesc and its label unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                String content = data.getStringExtra("content");
                mWorkDesc = content;
                int length = Utils.getTextLength(mWorkDesc);
                et_main_results.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
            }
        }
    }
}

/*
 * Lets the user rename a resume and returns the new name to the caller as the "name" extra with
 * RESULT_OK. When a resume id is given, saving sends the rename to the server, and the screen
 * closes only after dataLoaded accepts callback 100. Without an id, the name is stored in the
 * local ACache and returned at once.
 */
package com.pelrotia.recruit.ui.module.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.ACache;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.widget.VanTextWatcher;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.ui.BaseActivity;

public class ResumeNameEditActivity extends BaseActivity implements HttpListener<String> {
    private EditText mResumeNameEt;
    /**
     * The name being saved, kept here so dataLoaded can return it after the server replies.
     */
    private String name;
    // 简历编号
    private String resume_id;
    private ACache mCache;
    // 简历类型(text:文字简历；video:视频简历)
    private String resume_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_resume_edit_name));
        initRightTv(getString(R.string.personal_save));
        mCache =  ACache.get(this);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        resume_id = intent.getStringExtra("resume_id");
        resume_type = intent.getStringExtra("resume_type");
        mResumeNameEt = (EditText) findViewById(R.id.et_name);
        mResumeNameEt.addTextChangedListener(new VanTextWatcher(mResumeNameEt, findViewById(R.id.et_remove)));
        mResumeNameEt.setText(name);
        // Puts the cursor after the preloaded name so typing continues from its end.
        mResumeNameEt.setSelection(mResumeNameEt.getText().length());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right){
            name = mResumeNameEt.getText().toString();
            // The keyboard is hidden before validation, whether or not the name is then accepted.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                imm.hideSoftInputFromWindow(mResumeNameEt.getWindowToken(), 0);
            }
            if (TextUtils.isEmpty(name)){
                // An empty name is rejected by toasting the field's hint text, and nothing is
                // saved.
                Toast.makeText(this, mResumeNameEt.getHint(), Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(resume_id)){
                // Callback id 100 is matched in dataLoaded, which finishes the screen on success.
                Api.editResumeName(this, 100, resume_id, name, this);
                    // For a video resume the cache is updated right away, before the server
                    // replies; on this path a text resume's cache entry is not touched.
                    if ("video".equals(resume_type)){
                        mCache.put("resume_video_name", name);
                    }
                } else {
                    // Without a resume id only the cache changes: "text" writes resume_name, and
                    // any other type, null included, writes resume_video_name.
                    if ("text".equals(resume_type)){
                        mCache.put("resume_name", name);
                    } else {
                        mCache.put("resume_video_name", name);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_resume_edit;
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        boolean mSafe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        // If the check fails, the screen stays open with the edited name still in the field.
        if (mSafe) {
            switch (callbackId) {
                case 100:
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    setResult(RESULT_OK, intent);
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

/*
 * Validates the new password and its confirmation, then posts the user id with the MD5 hashes of
 * the old and new passwords to personal_user/update_pwd. Once the shared prehandling accepts the
 * response, dataLoaded stores the new hash under "password" and closes the screen. The new
 * password field is read twice, once to send and once on success, so the stored hash comes from
 * the field's text at response time.
 */
package com.pelrotia.recruit.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.utils.MD5;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the login password: the old one, and the new one typed twice. Both go as MD5 hashes; on
 * success the stored password (used to log in again) becomes the new one.
 */
public class UpdatePwdActivity extends BaseActivity implements HttpListener<String> {
    private EditText mOldPwd, mNewPwd, mConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.update_pwd));
        mOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        mNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        mConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_update_pwd;
    }

    @Override
    public void onClick(View v) {
        // Any click other than submit goes to BaseActivity, so the base class's own views keep
        // working.
        if (v.getId() != R.id.btn_submit) {
            super.onClick(v);
            return;
        }
        String newPwd = mNewPwd.getText().toString().trim();
        // Only the new password gets the length check. The old one is hashed and sent as typed,
        // even when empty.
        if (TextUtil.isAvailablePwd(this, newPwd)) {
            // The confirmation is compared after trimming, the same way both values are trimmed
            // before hashing.
            if (!newPwd.equals(mConfirmPwd.getText().toString().trim())) {
                showToast(getString(R.string.pwd_not_same));
                return;
            }
            showLoadingDialog(this, getString(R.string.dataloading));
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", PrfUtils.getUserId(this));
            params.put("old_password", MD5.getMD5(mOldPwd.getText().toString().trim()));
            params.put("new_password", MD5.getMD5(newPwd));
            NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_user/update_pwd"), params, this);
            // Callback id 1 is only echoed back to dataLoaded; this screen sends a single kind of
            // request.
            getApplicationProxy().getNetworkManager().load(1, path, this);
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        if (ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true)) {
            // Hashed again from the field rather than read from the posted values, so the stored
            // value matches what LoginActivity stores for the same password.
            PrfUtils.savePrfparams(this, "password", MD5.getMD5(mNewPwd.getText().toString().trim()));
            showToast(getString(R.string.pwd_updated));
            finish();
        }
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}

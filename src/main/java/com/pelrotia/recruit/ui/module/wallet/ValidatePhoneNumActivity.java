/*
 * Verifies the user with a code for the account's username, then opens PasswordActivity to set a
 * new pay password. Tapping the count-down view asks personal_code/get_validatecode for a code and
 * starts the count-down. Next sends the typed code to personal_code/check_validatecode. Both
 * requests share one listener, and dataLoaded tells them apart by callback id. Only a check the
 * pre-check accepts opens the password form, passing on the "type" and "userType" extras, and
 * closes this screen.
 */
package com.pelrotia.recruit.ui.module.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.view.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * For a forgotten pay password (action com.pelrotia.vancloud.intent.action.ValidatePhoneNumActivity):
 * sends a code to the account's mobile and, once the server has checked it, opens the password form
 * with the "type" extra (22) to set a new one.
 */
public class ValidatePhoneNumActivity extends BaseActivity implements HttpListener<String> {
    /**
     * These ids tell the two requests apart in dataLoaded.
     */
    private static final int CALLBACK_GET_CODE = 1;
    private static final int CALLBACK_CHECK_CODE = 2;
    private CountDownTextView getCodeView;
    private EditText codeView;

    @Override
    protected int getContentView() {
        return R.layout.validate_phone_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.forget_paypassword));
        ((TextView) findViewById(R.id.tv_phone)).setText(PrfUtils.getUserName(this));
        codeView = (EditText) findViewById(R.id.et_code);
        getCodeView = (CountDownTextView) findViewById(R.id.get_verify_code_cdtv);
        getCodeView.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The username goes into both requests, so the map is built before the view id is checked
        // and each branch adds its own field.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", PrfUtils.getUserName(this));
        if (v.getId() == R.id.get_verify_code_cdtv) {
            // The stored area code is sent only with the request for a code.
            params.put("area_code", PrfUtils.getPrfparams(this, "areaCode"));
            getApplicationProxy().getNetworkManager().load(CALLBACK_GET_CODE,
                    new NetworkPath(ApiUtils.generatorLocalUrl(this, "personal_code/get_validatecode"), params, this), this);
            // The count-down starts as soon as the request is queued, without waiting for the
            // reply.
            getCodeView.start();
        } else if (v.getId() == R.id.btn_next) {
            // The code is trimmed, so spaces around it are not sent.
            params.put("validate_code", codeView.getText().toString().trim());
            getApplicationProxy().getNetworkManager().load(CALLBACK_CHECK_CODE,
                    new NetworkPath(ApiUtils.generatorLocalUrl(this, "personal_code/check_validatecode"), params, this), this);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // A get-code reply does nothing here, and neither does a rejected check, which leaves the
        // user on this screen to try again.
        if (ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true) && callbackId == CALLBACK_CHECK_CODE) {
            Intent intent = new Intent(this, PasswordActivity.class);
            // type defaults to 22 and userType to 2 when the caller gave none.
            intent.putExtra("type", getIntent().getIntExtra("type", 22));
            intent.putExtra("userType", getIntent().getIntExtra("userType", 2));
            startActivity(intent);
            // Finished, so Back from the password form does not return to this screen.
            finish();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(String s) {
    }
}

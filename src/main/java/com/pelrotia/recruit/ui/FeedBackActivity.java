/*
 * Posts feedback text from the video report layout. The right-hand title action, labelled send,
 * checks that the text is not empty, shows a loading dialog and sends the text and the stored user
 * id to the personal_setting/feedback URL through the app's NetworkManager. The reply comes to
 * dataLoaded, which closes the dialog and, when ActivityUtils.prehandleNetworkData accepts it,
 * shows a toast and closes the screen.
 */
package com.pelrotia.recruit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;

import java.util.HashMap;
import java.util.Map;

/** Sends the user's feedback, as VideoReportActivity sends a report. */
public class FeedBackActivity extends BaseActivity implements HttpListener<String> {
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.feedback));
        initRightTv(getString(R.string.personal_send));
        mEditText = (EditText) findViewById(R.id.et_sendmessage);
    }

    @Override
    protected int getContentView() {
        return R.layout.video_report_layout;
    }

    @Override
    public void onClick(View v) {
        // Other ids, such as btn_back, go to BaseActivity, which closes the screen on back.
        if (v.getId() != R.id.tv_right) {
            super.onClick(v);
        } else if (TextUtils.isEmpty(mEditText.getText().toString())) {
            showToast(getString(R.string.personal_please_des_msg));
        } else {
            // The two-argument form passes cancelable true, so the user can dismiss the dialog
            // while the request runs.
            showLoadingDialog(this, getString(R.string.prompt_info_common));
            Map<String, String> params = new HashMap<String, String>();
            // Both user id keys carry the same stored id, and both tenant keys carry "0".
            params.put("ownid", PrfUtils.getUserId(this));
            params.put("user_id", PrfUtils.getUserId(this));
            params.put("tenantid", "0");
            params.put("tenant_id", "0");
            params.put("content", mEditText.getText().toString());
            params.put("source", "personal_app");
            NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_setting/feedback"), params, this);
            // Callback id 1 goes with the request and comes back as callbackId in dataLoaded.
            getApplicationProxy().getNetworkManager().load(1, path, this);
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The dialog is closed before the reply is checked, so it goes away whether or not the
        // reply is accepted.
        dismisLoadingDialog();
        // When the reply is not accepted, the screen stays open with the text still in the field,
        // so the user can send again.
        if (ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true)) {
            showToast(getString(R.string.feedback_sent));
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

/*
 * Shows a dialog-styled screen for an offline session with two choices: log out, or log in again
 * with the credentials saved in shared preferences. Logging out clears the stored user info, opens
 * LoginActivity, sends a "RECEIVER_EXIT" broadcast and closes. Logging in again posts the saved
 * values through the network manager. The reply arrives in dataLoaded, which writes the account
 * fields back into the same preferences and finishes with RESULT_OK. The back key and outside
 * touches are blocked, so the buttons are the only way to leave.
 */
package com.pelrotia.recruit.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.utils.Utils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.UserAccount;
import com.pelrotia.recruit.ui.user.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogoutActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {

    private NetworkManager mNetworkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stops the dialog-styled activity from closing when the user touches outside its window.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.offline_title);
        TextView msgTv = (TextView) findViewById(R.id.txt_msg);

        // The shared alert layout has a text input that this screen does not use, so it is hidden.
        findViewById(R.id.et_msg).setVisibility(View.GONE);

        TextView btn_neg = (TextView) findViewById(R.id.btn_neg);
        btn_neg.setText(R.string.log_out);
        TextView btn_pos = (TextView) findViewById(R.id.btn_pos);
        btn_pos.setText(R.string.login_again);

        btn_neg.setOnClickListener(this);
        btn_pos.setOnClickListener(this);
        Utils.dateFormat(System.currentTimeMillis());
        msgTv.setText(getString(R.string.offline_reasion));
        // login() loads through this manager, so it must be set before either button can be
        // pressed.
        mNetworkManager = getApplicationProxy().getNetworkManager();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog cannot be dismissed without choosing
        // a button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentView() {
        // Reuses the generic alert layout; onCreate fills in its title, message and the labels of
        // its two buttons.
        return R.layout.view_alertdialog;
    }

    /**
     * Logs in again with the username, password and area code saved at the last login. The
     * password is saved as its MD5 hash, which is sent, and callback id 1 comes back through
     * dataLoaded.
     */
    private void login() {
        showLoadingDialog(this, "");
        SharedPreferences preferences = PrfUtils.getSharePreferences(this);
        String username = preferences.getString("username", null);
        String password = preferences.getString("password", null);
        String area_code = preferences.getString("areaCode", null);
        // The preference keys differ from the request keys: "username" is sent as "mobile" and
        // "areaCode" as "area_code". A missing preference puts a null value into the map.
        Map<String, String> params = new HashMap<>();
        params.put("area_code", area_code);
        params.put("password", password);
        params.put("mobile", username);
        params.put("edition", "personal");
        NetworkPath path = new NetworkPath(ApiUtils.generatorLocalUrl(this, "personal_user/login"), params, this);
        mNetworkManager.load(1, path, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_neg:
                // User info is cleared before the login screen starts. The "RECEIVER_EXIT"
                // broadcast reaches any receivers registered for that action, and then this screen
                // finishes.
                Utils.clearUserInfo(LogoutActivity.this);
                Intent intent = new Intent(LogoutActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 11);
                Intent reveiverIntent = new Intent("RECEIVER_EXIT");
                sendBroadcast(reveiverIntent);
                finish();
                break;
            case R.id.btn_pos:
                login();
                break;
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        // The response is parsed only when prehandleNetworkData reports that it is usable.
        // Otherwise the dialog stays open and only the loading dialog is dismissed.
        boolean safe = ActivityUtils.prehandleNetworkData(this, LogoutActivity.this, callbackId, path, rootData, true);
        if (safe) {
            try {
                // The username that is saved is the "mobile" value that was posted, not a field
                // from the response.
                Map<String, String> params = path.getPostValues();
                JSONObject resultObject = rootData.getJson().getJSONObject("data");
                String username = params.get("mobile");
                UserAccount userAccount = JsonDataFactory.getData(UserAccount.class, resultObject);
                SharedPreferences preferences = PrfUtils.getSharePreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("username", username);
                editor.putString("uid", userAccount.getUid());
                editor.putString("token", userAccount.token);
                // "property" holds JSON as a string and is parsed a second time to read the two
                // keys. The raw string is also saved as "app_property", which the main grid
                // adapter reads. If any key is missing, a JSONException skips the commit, so
                // nothing is saved and the activity stays open.
                String propertyStr = resultObject.getString("property");
                JSONObject propertyObject = new JSONObject(propertyStr);
                String rd_appkey = propertyObject.getString("rd_appkey");
                String rd_appsecret = propertyObject.getString("rd_appsecret");
                editor.putString("rd_appkey", rd_appkey);
                editor.putString("rd_appsecret", rd_appsecret);
                editor.putString("app_property", propertyStr);
                editor.putString("service_host", userAccount.personal_service_host);
                editor.putString("tenantId", userAccount.tenant_id);
                editor.putString("personal_userhead", userAccount.photo);
                editor.putString("personal_username", userAccount.user_name);
                editor.commit();

                Intent intent = new Intent();
                intent.putExtra("step", userAccount.step);
                // The caller that started this activity for a result receives the account's step
                // in the "step" extra.
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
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

/*
 * Logs in and stores the account. It reads the phone and password fields, checks them with
 * TextUtil, and posts them with the area code to personal_user/login through the application's
 * network manager. dataLoaded then parses the returned data object, writes the account fields in
 * one SharedPreferences commit, marks the edition as personal and replaces this screen with
 * MainActivity. The area code label is filled from a past login's preferences or from
 * CountryActivity's result, and the request carries that label's text without its "+". onClick
 * handles the login button, the register link and the area code label, and passes other views to
 * BaseActivity.
 */
package com.pelrotia.recruit.ui.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.utils.EditionUtils;
import com.pelrotia.common.utils.MD5;
import com.pelrotia.common.view.widget.VanTextWatcher;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.UserAccount;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.MainActivity;
import com.pelrotia.recruit.ui.country.CountryActivity;
import com.pelrotia.recruit.utils.TextUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: logs in with area code, mobile and password (sent as its MD5 hash), stores the
 * account as LogoutActivity and the other screens read it, and opens MainActivity.
 */
public class LoginActivity extends BaseActivity implements HttpListener<String> {
    /**
     * Callback id passed to load(); it comes back in dataLoaded and goes on to the shared
     * prehandling.
     */
    private static final int CALL_BACK_LOGIN = 1;
    /**
     * Request code that onActivityResult matches to take the number CountryActivity returns.
     */
    private static final int REQUEST_COUNTRY = 1001;
    private EditText mEtPhone, mEtPassword;
    private TextView mAreaTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mAreaTv = (TextView) findViewById(R.id.tv_area_code);
        // Prefills the fields from the last successful login. "username" holds the mobile and
        // "areaCode" holds the code without "+", so the "+" is added back for display. With no
        // stored code, the layout's own text stays.
        SharedPreferences preferences = PrfUtils.getSharePreferences(this);
        mEtPhone.setText(preferences.getString("username", ""));
        if (preferences.contains("areaCode")) mAreaTv.setText("+" + preferences.getString("areaCode", ""));
        mEtPhone.addTextChangedListener(new VanTextWatcher(mEtPhone, findViewById(R.id.del_phone)));
        mEtPassword.addTextChangedListener(new VanTextWatcher(mEtPassword, findViewById(R.id.del_pwd)));
        mAreaTv.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            login();
        } else if (v.getId() == R.id.tv_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v.getId() == R.id.tv_area_code) {
            // The "style" extra is "personal", the same edition value the login request sends. The
            // chosen number comes back through onActivityResult under REQUEST_COUNTRY.
            startActivityForResult(new Intent(this, CountryActivity.class).putExtra("style", "personal"), REQUEST_COUNTRY);
        } else {
            super.onClick(v);
        }
    }

    private void login() {
        String phone = mEtPhone.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        // The phone is checked first, with its toast on. Because && short-circuits, the password
        // is checked (and can toast) only after the phone passes, so at most one message shows.
        if (TextUtil.isAvailablePhone(this, phone, true) && TextUtil.isAvailablePwd(this, password)) {
            showLoadingDialog(this, getString(R.string.dataloading));
            Map<String, String> params = new HashMap<String, String>();
            // The code is read from the label, not the preferences, so a code picked in this
            // session wins; "+86" is sent as "86".
            params.put("area_code", TextUtil.formatAreaCode(mAreaTv.getText().toString()));
            params.put("mobile", phone);
            // Only the hash is posted. dataLoaded stores a hash computed again from the field's
            // text.
            params.put("password", MD5.getMD5(password));
            params.put("edition", "personal");
            // Built with generatorLocalUrl, while screens used after login, such as
            // UpdatePwdActivity, use generatorUrl.
            NetworkPath path = new NetworkPath(ApiUtils.generatorLocalUrl(this, "personal_user/login"), params, this);
            getApplicationProxy().getNetworkManager().load(CALL_BACK_LOGIN, path, this);
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The dialog is dismissed before any check, so it closes on rejected responses as well as
        // accepted ones.
        dismisLoadingDialog();
        // When the shared prehandling returns false, nothing is stored and the screen stays open.
        if (!ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true)) {
            return;
        }
        try {
            // Mobile and area code come from the posted values rather than the fields, so what is
            // stored matches what was sent even if the fields changed while the request ran.
            Map<String, String> params = path.getPostValues();
            JSONObject resultObject = rootData.getJson().getJSONObject("data");
            UserAccount account = JsonDataFactory.getData(UserAccount.class, resultObject);
            // "property" arrives as a JSON string, not an object, so it is parsed again to read
            // rd_appkey and rd_appsecret. The raw string is also kept as app_property.
            JSONObject property = new JSONObject(resultObject.getString("property"));
            // commit() writes synchronously, so MainActivity, started right after, reads the new
            // uid, token and service host.
            PrfUtils.getSharePreferences(this).edit()
                    .putString("username", params.get("mobile"))
                    .putString("password", MD5.getMD5(mEtPassword.getText().toString().trim()))
                    .putString("areaCode", params.get("area_code"))
                    .putString("uid", account.getUid())
                    .putString("token", account.token)
                    .putString("rd_appkey", property.getString("rd_appkey"))
                    .putString("rd_appsecret", property.getString("rd_appsecret"))
                    .putString("app_property", resultObject.getString("property"))
                    .putString("service_host", account.personal_service_host)
                    .putString("tenantId", account.tenant_id)
                    .putString("personal_userhead", account.photo)
                    .putString("personal_username", account.user_name)
                    .commit();
            EditionUtils.setCurrentEdition(this, "personal");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK) {
            // The number is shown exactly as returned; formatAreaCode strips any "+" when logging
            // in.
            mAreaTv.setText(data.getStringExtra("countryNumber"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both Volley callbacks are empty; this screen acts only in dataLoaded.
     */
    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}

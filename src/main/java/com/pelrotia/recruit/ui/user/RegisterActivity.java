/*
 * Collects a phone number, password, verification code and optional referee code, and sends two
 * kinds of request through the application's NetworkManager: one asks for a verification code and
 * one registers the account. Both requests name this activity as listener, so dataLoaded receives
 * both results and tells them apart by callback id. A successful registration writes the returned
 * account fields into shared preferences, then opens MainActivity and finishes this screen. The
 * area code is picked in CountryActivity, written into the area text view by onActivityResult, and
 * read from that view each time a request is built.
 */
package com.pelrotia.recruit.ui.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.utils.EditionUtils;
import com.pelrotia.common.utils.MD5;
import com.pelrotia.common.view.widget.VanTextWatcher;
import com.pelrotia.recruit.PersonalApplication;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.UserAccount;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.MainActivity;
import com.pelrotia.recruit.ui.country.CountryActivity;
import com.pelrotia.recruit.utils.TextUtil;
import com.pelrotia.recruit.utils.Utils;
import com.pelrotia.recruit.view.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity implements HttpListener<String> {
    private EditText mEtUsertel, mEtPassword;
    private EditText mEdCode, mEdSuggestPhone;

    private TextView mAreaTv;
    /**
     * Plain password kept from netRegister until dataLoaded, which hashes it again for
     * preferences; only the MD5 hash goes into the request parameters.
     */
    private String mPassword;
    /**
     * Callback ids are passed to NetworkManager.load and switched on in dataLoaded. REQUEST_CHOOSE
     * is an activity request code on a separate channel, so sharing the value 1001 with
     * CALL_BACK_GET_CODE does not mix them up.
     */
    private static final int CALL_BACK_REGISTER = 1000;
    private static final int CALL_BACK_GET_CODE = 1001;
    private static final int REQUEST_CHOOSE = 1001;
    /**
     * Fetched from PersonalApplication each time a request is built rather than once in onCreate.
     */
    private NetworkManager mNetworkManager;

    /**
     * Disabled when a code is requested and re-enabled on every response; its countdown starts
     * only after a successful code response.
     */
    private CountDownTextView getVerifyCodeCdtv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView bg_view = (ImageView) findViewById(R.id.bg_view);
        bg_view.setImageDrawable(Utils.getImageDrawable(this, R.mipmap.bg_login));

        getVerifyCodeCdtv = (CountDownTextView) findViewById(R.id.get_verify_code_cdtv);
        getVerifyCodeCdtv.setOnClickListener(this);
        mEtUsertel = (EditText) findViewById(R.id.et_phone);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEdCode = (EditText) findViewById(R.id.et_code);
        mEdSuggestPhone = (EditText) findViewById(R.id.et_suggest_phone);
        mEtUsertel.addTextChangedListener(new VanTextWatcher(mEtUsertel, findViewById(R.id.del_phone)));
        mEtPassword.addTextChangedListener(new VanTextWatcher(mEtPassword, findViewById(R.id.del_pwd)));
        mEdCode.addTextChangedListener(new VanTextWatcher(mEdCode, findViewById(R.id.del_code)));
        mEdSuggestPhone.addTextChangedListener(new VanTextWatcher(mEdSuggestPhone, findViewById(R.id.del_suggest_code)));
        mAreaTv = (TextView) findViewById(R.id.tv_area_code);
        mAreaTv.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

        CheckBox toggleButton = (CheckBox) findViewById(R.id.tb_pwd);

        // Checked shows the password text and unchecked masks it; both branches move the cursor to
        // the end so it sits after the last character after the swap.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                } else {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEtPassword.setSelection(mEtPassword.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids not handled here fall through to BaseActivity's onClick.
        switch (v.getId()) {
            case R.id.tv_area_code:
                Intent intent = new Intent(this, CountryActivity.class);
                intent.putExtra("style", "personal");
                startActivityForResult(intent, REQUEST_CHOOSE);
                break;
            case R.id.get_verify_code_cdtv:
                netGetCode();
                break;
            case R.id.btn_register:
                netRegister();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Checks run in order (phone, then password, then a non-empty code), and each must pass before
     * the next. Only the empty-code case shows its own toast here. The referee code may be empty
     * and is still sent.
     */
    private void netRegister() {
        String phoneNum = mEtUsertel.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        String code = mEdCode.getText().toString().trim();
        String areaCode = TextUtil.formatAreaCode(mAreaTv.getText().toString().trim());
        String suggestCode = mEdSuggestPhone.getText().toString().trim();
        if (TextUtil.isAvailablePhone(this, phoneNum, true)) {
            if (TextUtil.isAvailablePwd(this, password)) {
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, getString(R.string.input_identifying_code), Toast.LENGTH_SHORT).show();
                } else {
                    // This loading dialog is dismissed at the top of dataLoaded.
                    showLoadingDialog(this, getString(R.string.dataloading));
                    PersonalApplication app = (PersonalApplication) getApplication();
                    mNetworkManager = app.getNetworkManager();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("area_code", areaCode);
                    params.put("validate_code", code);
                    params.put("mobile", phoneNum);
                    params.put("referee_code", suggestCode);
                    mPassword = password;
                    params.put("password", MD5.getMD5(password));
                    NetworkPath path = new NetworkPath(ApiUtils.generatorLocalUrl(this, "personal_user/register"), params, this);
                    mNetworkManager.load(CALL_BACK_REGISTER, path, this);
                }
            }
        }
    }

    /**
     * Needs only a valid phone number. Unlike in netRegister, the area code text is not trimmed
     * before formatting.
     */
    private void netGetCode() {
        String phoneNum = mEtUsertel.getText().toString().trim();
        if (TextUtil.isAvailablePhone(this, phoneNum, true)) {
            String areaCode = TextUtil.formatAreaCode(mAreaTv.getText().toString());
            PersonalApplication app = (PersonalApplication) getApplication();
            mNetworkManager = app.getNetworkManager();
            Map<String, String> params = new HashMap<String, String>();
            params.put("area_code", areaCode);
            params.put("username", phoneNum);
            params.put("type", "check");
            NetworkPath path = new NetworkPath(ApiUtils.generatorLocalUrl(this, "personal_code/get_validatecode"), params, this);
            mNetworkManager.load(CALL_BACK_GET_CODE, path, this);
            // Stays disabled until dataLoaded runs, so repeated taps cannot start more code
            // requests while one is pending.
            getVerifyCodeCdtv.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CHOOSE with RESULT_OK changes anything: the returned countryNumber replaces
        // the area text, which both requests later pass through TextUtil.formatAreaCode.
        switch (requestCode) {
            case REQUEST_CHOOSE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");

                    String countryNum = bundle.getString("countryNumber");
                    mAreaTv.setText(countryNum);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // Dismissing the dialog and re-enabling the code button happen for both callback ids,
        // whether or not prehandleNetworkData accepts the data.
        dismisLoadingDialog();
        getVerifyCodeCdtv.setEnabled(true);
        // Neither branch below runs unless this returns true.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (safe) {
            switch (callbackId) {
                case CALL_BACK_REGISTER:
                    // Mobile number and area code are read back from the request's own POST
                    // values, so the stored values match what was sent to the server.
                    Map<String, String> params = path.getPostValues();
                    JSONObject json = rootData.getJson();
                    // A missing key or a parse failure jumps to the catch before commit and
                    // enterSystem. In that case no edits are saved and the screen stays open.
                    try {
                        JSONObject resultObject = json.getJSONObject("data");
                        String user_type = resultObject.getString("user_type");
                        UserAccount user = JsonDataFactory.getData(UserAccount.class, resultObject);
                        SharedPreferences preferences = PrfUtils.getSharePreferences(this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("username", params.get("mobile"));
                        editor.putString("user_type", user_type);
                        editor.putString("password", MD5.getMD5(mPassword));
                        editor.putString("uid", user.getUid());

                        // The property field arrives as a string holding JSON, so it is parsed a
                        // second time to extract rd_appkey and rd_appsecret; the raw string is
                        // also stored whole as app_property.
                        String propertyStr = resultObject.getString("property");
                        JSONObject propertyObject = new JSONObject(propertyStr);
                        String rd_appkey = propertyObject.getString("rd_appkey");
                        String rd_appsecret = propertyObject.getString("rd_appsecret");
                        editor.putString("rd_appkey", rd_appkey);
                        editor.putString("rd_appsecret", rd_appsecret);
                        editor.putString("app_property", resultObject.getString("property"));
                        editor.putString("token", user.token);
                        editor.putString("areaCode", params.get("area_code"));
                        editor.putString("service_host", user.personal_service_host);
                        editor.putString("tenantId", user.tenant_id);
                        editor.putString("personal_userhead", user.photo);
                        editor.putString("personal_username", user.user_name);
                        // commit writes synchronously, so every value is saved before enterSystem
                        // starts MainActivity.
                        editor.commit();
                        enterSystem();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CALL_BACK_GET_CODE:
                    // The countdown starts only when the code request succeeds; on failure the
                    // button was already re-enabled above.
                    getVerifyCodeCdtv.start();
                    break;
            }
        }
    }

    /**
     * Marks the personal edition, starts MainActivity, and returns RESULT_OK to the activity that
     * launched this one before finishing.
     */
    private void enterSystem() {
        EditionUtils.setCurrentEdition(this, "personal");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }


}

/*
 * Lets the user enter a recharge amount, checks it, and creates a recharge order before handing
 * off to payment. The current balance arrives as the "balance" extra and is only displayed. The
 * amount field's watcher trims input to two decimals, and onClick checks the amount. createOdrder
 * then sends the order request with the amount formatted by df, and dataLoaded passes the created
 * order from the response to ActivityUtils.toPay. The loading dialog opened in createOdrder is
 * closed at the top of dataLoaded, whatever the outcome.
 */
package com.pelrotia.recruit.ui.module.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.OrderDetailInfo;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountRechargeActivity extends BaseActivity implements HttpListener<String> {
    /**
     * Request id for the order-creation call; dataLoaded switches on it, so it must match the id
     * passed to mNetworkManager.load.
     */
    private final int CALLBACK_CREATORDER = 1;
    NetworkManager mNetworkManager;
    EditText rechargeMoneyView;

    @Override
    protected int getContentView() {
        return R.layout.account_recharge_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.recharge));
        // MyWalletFragment fills this extra, sending "0.00" when its balance has not loaded yet.
        String balance = getIntent().getStringExtra("balance");
        TextView nameView = (TextView) findViewById(R.id.user_name);
        TextView balanceView = (TextView) findViewById(R.id.user_balance);
        nameView.setText(String.format(getString(R.string.user_name), PrfUtils.getUserName(this)));
        balanceView.setText(String.format(getString(R.string.user_balance), balance));
        findViewById(R.id.recharge_btn).setOnClickListener(this);
        rechargeMoneyView = (EditText) findViewById(R.id.recharge_money);
        rechargeMoneyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();

                // Keep at most two digits after the decimal point
                int posDot = temp.indexOf(".");
                // No dot leaves the text as typed.
                if (posDot < 0) return;
                // Counts the digits after the dot. For "12.345", posDot is 2 and 6 - 2 - 1 = 3 >
                // 2, so delete(5, 6) drops the "5" and leaves "12.34".
                if (temp.length() - posDot - 1 > 2) {
                    // Only one character is removed per pass, but editing the Editable inside
                    // afterTextChanged calls the watcher again, so a pasted "1.23456" is trimmed
                    // one digit at a time until two decimals remain.
                    edt.delete(posDot + 3, posDot + 4);
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recharge_btn) {
            String amount = rechargeMoneyView.getText().toString();
            // An empty field or a lone dot cannot be parsed as a number, so both are rejected with
            // a prompt before Double.valueOf runs.
            if (TextUtils.isEmpty(amount) || ".".equals(amount)) {
                Toast.makeText(this, getString(R.string.recharge_ed), Toast.LENGTH_SHORT).show();
            } else if (Double.valueOf(amount) > 0){
                hideKeyboard();
                createOdrder(amount);
            } else {
                Toast.makeText(this, getString(R.string.personal_acc_tips), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Formats to exactly two decimals with at least one integer digit: "5" becomes "5.00" and ".5"
     * becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");

    public void createOdrder(String amount) {
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        // The same formatted string goes into amount, prices and the description, so all three
        // agree.
        String newamount = df.format(Double.valueOf(amount));
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("tenant_id", "0");
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("user_type", "personal");
        params.put("order_type", "recharge");
        params.put("user_name", PrfUtils.getUserName(this));
        params.put("order_name", getString(R.string.personal_acc_chong));
        params.put("resource_ids", PrfUtils.getUserId(this));
        params.put("descriptions", getString(R.string.personal_acc_chong) + newamount + getString(R.string.personal_yuan));
        params.put("amount", newamount);
        params.put("prices", newamount);
        params.put("user_id", PrfUtils.getUserId(this));
        NetworkPath path = new com.pelrotia.common.network.NetworkPath(ApiUtils.generatorUrl(this, "orders/create"), params, this);
        mNetworkManager.load(CALLBACK_CREATORDER, path, this);
    }


    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        // When the shared pre-check rejects the response, this method stops here; the dialog was
        // already dismissed above.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!safe) {
            return;
        }
        switch (callbackId) {
            case CALLBACK_CREATORDER:
                try {
                    Class c = OrderDetailInfo.class;
                    JSONObject resutObject = rootData.getJson().getJSONObject("data");
                    // Only the first order detail is used; an empty details array or a missing key
                    // throws, is caught below, and leaves the user on this screen.
                    List<OrderDetailInfo> list = JsonDataFactory.getDataArray(c, resutObject.getJSONArray("details"));
                    ActivityUtils.toPay(this, resutObject.getString("order_id"), list.get(0).resource_snapshot, resutObject.getString("amount"), resutObject.getString("order_type"), -1, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Left empty; this screen reacts to its request only in dataLoaded.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String s) {

    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(rechargeMoneyView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 200 closes this screen; any other code goes to the base class.
            case 200:
                this.finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

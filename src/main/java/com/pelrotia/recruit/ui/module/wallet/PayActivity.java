/*
 * Pays one order, whose id, name and amount come as extras, by the method picked in a radio group.
 * onClick sends orders/pay with the method number and, for the balance method, the MD5 of the pay
 * password. dataLoaded reads payment_status and opens PaymentResultActivity with the outcome. When
 * that screen returns, onActivityResult closes this one with RESULT_OK only if the order was paid;
 * otherwise the user stays here to try again. paymentMethod and paid carry the last attempt's
 * state from onClick and dataLoaded to that return.
 */
package com.pelrotia.recruit.ui.module.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

/**
 * The payment screen ActivityUtils.toPay opens: pays one order from the balance (with the pay
 * password), by Alipay or by WeChat through orders/pay, then shows PaymentResultActivity. When the
 * order got paid it closes with RESULT_OK and "paymentmethod" (1 balance, 2 Alipay, 3 WeChat);
 * otherwise it stays for another try.
 */
public class PayActivity extends BaseActivity implements HttpListener<String> {
    /**
     * CALLBACK_PAY tags the pay request; REQUEST_RESULT marks the return from the result screen in
     * onActivityResult.
     */
    private static final int CALLBACK_PAY = 1;
    private static final int REQUEST_RESULT = 11;
    private RadioGroup methodGroup;
    private EditText passwordView;
    private String orderId;
    private int paymentMethod;
    /**
     * Set from the latest response in dataLoaded and read when the result screen returns.
     */
    private boolean paid;

    @Override
    protected int getContentView() {
        return R.layout.pay_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.pay_title));
        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");
        ((TextView) findViewById(R.id.order_name)).setText(intent.getStringExtra("order_name"));
        ((TextView) findViewById(R.id.order_amount)).setText(intent.getStringExtra("amount"));
        passwordView = (EditText) findViewById(R.id.pay_password);
        methodGroup = (RadioGroup) findViewById(R.id.pay_method);
        methodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The pay password field is shown only while the balance method is checked.
                passwordView.setVisibility(checkedId == R.id.pay_balance ? View.VISIBLE : View.GONE);
            }
        });
        // Entry i holds the radio button for method number i + 1, so a preset method n selects
        // methods[n - 1].
        int[] methods = {R.id.pay_balance, R.id.pay_ali, R.id.pay_wx};
        // -1 when the caller gave no method, which is outside both ranges below and so selects the
        // default.
        int preset = intent.getIntExtra("paymentmethod", -1);
        // A recharge fills the balance, so it cannot be paid from it.
        if ("recharge".equals(intent.getStringExtra("order_type"))) {
            findViewById(R.id.pay_balance).setVisibility(View.GONE);
            // A recharge accepts only a preset of 2 or 3, since the balance button is hidden; a
            // preset of 1 or -1 checks Alipay instead.
            methodGroup.check(preset > 1 && preset <= 3 ? methods[preset - 1] : R.id.pay_ali);
        } else {
            // Other orders accept a preset of 1 to 3; anything else checks the balance method.
            methodGroup.check(preset >= 1 && preset <= 3 ? methods[preset - 1] : R.id.pay_balance);
        }
        findViewById(R.id.pay_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_btn) {
            int checked = methodGroup.getCheckedRadioButtonId();
            // Any checked id other than balance or Alipay counts as WeChat (3), including -1 when
            // nothing is checked.
            paymentMethod = checked == R.id.pay_balance ? 1 : checked == R.id.pay_ali ? 2 : 3;
            String password = passwordView.getText().toString();
            // Only the balance method needs the password; if it is empty, the field's hint is
            // shown as a toast and nothing is sent.
            if (paymentMethod == 1 && TextUtils.isEmpty(password)) {
                Toast.makeText(this, passwordView.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The loading dialog stays up until dataLoaded dismisses it.
            showLoadingDialog(this, getString(R.string.prompt_info_common));
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", PrfUtils.getUserId(this));
            params.put("order_info_id", orderId);
            params.put("paymethod", String.valueOf(paymentMethod));
            // userType defaults to 2 when the caller gave none, the same default PasswordActivity
            // uses.
            params.put("user_type", String.valueOf(getIntent().getIntExtra("userType", 2)));
            if (paymentMethod == 1) {
                // The password is sent only as its MD5 hash, and only for the balance method.
                params.put("pay_password", MD5.getMD5(password));
            }
            NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "orders/pay"), params, this);
            getApplicationProxy().getNetworkManager().load(CALLBACK_PAY, path, this);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // Dismissed before the pre-check, so the dialog also closes when the response is rejected.
        dismisLoadingDialog();
        if (!ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true)) {
            return;
        }
        // Paid only when payment_status is exactly "paid"; any other status still opens the result
        // screen, with false.
        paid = "paid".equals(rootData.getJson().optJSONObject("data").optString("payment_status"));
        Intent intent = new Intent(this, PaymentResultActivity.class);
        intent.putExtra("payresult", paid);
        intent.putExtra("infoid", orderId);
        intent.putExtra("paymentmethod", paymentMethod);
        startActivityForResult(intent, REQUEST_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; only the paid flag decides. An unpaid return goes to super, and
        // this screen stays open.
        if (requestCode == REQUEST_RESULT && paid) {
            setResult(RESULT_OK, new Intent().putExtra("paymentmethod", paymentMethod));
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(String s) {
    }
}

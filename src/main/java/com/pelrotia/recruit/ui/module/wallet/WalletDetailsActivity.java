/*
 * Shows one wallet order built from the "json" intent extra, lets the user pay it while it is
 * pending, and reports a completed payment back to the screen that opened it. onCreate parses the
 * extra into walletDetail, and initView fills every view from that object. A pay click hands the
 * order to ActivityUtils.toPay. A RESULT_OK for request code 200 marks the order paid, shows the
 * payment method and sets ifRefresh. finish turns that flag into RESULT_OK, and the list screen
 * reloads on that result.
 */
package com.pelrotia.recruit.ui.module.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.WalletDetail;
import com.pelrotia.recruit.ui.BaseActivity;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class WalletDetailsActivity extends BaseActivity {

    /**
     * Parsed once in onCreate and read by initView and onClick; it stays null when the extra is
     * empty or the JSON cannot be parsed.
     */
    private WalletDetail walletDetail;
    private TextView orderStatusView;
    private Button payBtn;
    private TextView payTypeView;
    /**
     * Becomes true only after a successful payment result; finish consumes it and clears it.
     */
    private boolean ifRefresh;

    @Override
    protected int getContentView() {
        return R.layout.wallet_details_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.wallet_details));
        String json = this.getIntent().getStringExtra("json");
        try {
            if (!TextUtils.isEmpty(json)) {
                walletDetail = JsonDataFactory.getData(WalletDetail.class, new JSONObject(json));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initView();
        ifRefresh = false;
    }

    public void initView() {
        TextView orderNameView = (TextView) this.findViewById(R.id.order_name);
        orderStatusView = (TextView) this.findViewById(R.id.order_status);
        payBtn = (Button) this.findViewById(R.id.pay_btn);
        // The activity is the click listener, so pay clicks and clicks that BaseActivity handles
        // both pass through onClick.
        payBtn.setOnClickListener(this);
        TextView orderAmountView = (TextView) this.findViewById(R.id.order_amount);
        TextView orderTimeView = (TextView) this.findViewById(R.id.order_time);
        payTypeView = (TextView) this.findViewById(R.id.pay_type);
        TextView orderIdView = (TextView) this.findViewById(R.id.order_id);
        TextView orderDescriptionView = (TextView) this.findViewById(R.id.order_description);
        orderNameView.setText(walletDetail.order_type_name);
        // Only "pending" shows red text with the pay button. "canceled" shows grey, and any other
        // value, including null, shows as paid in green.
        if ("pending".equals(walletDetail.status)) {
            orderStatusView.setTextColor(getResources().getColor(R.color.order_red));
            orderStatusView.setText(getResources().getString(R.string.result_pending));
            payBtn.setVisibility(View.VISIBLE);
        } else if ("canceled".equals(walletDetail.status)) {
            orderStatusView.setTextColor(getResources().getColor(R.color.order_grey));
            orderStatusView.setText(getResources().getString(R.string.result_canceled));
        } else {
            orderStatusView.setTextColor(getResources().getColor(R.color.order_green));
            orderStatusView.setText(getResources().getString(R.string.result_paid));
        }
        orderAmountView.setText(walletDetail.amount);
        String time = "";
        try {
            // create_time is read as epoch milliseconds in the default time zone; a non-numeric or
            // null value is caught and leaves the time text empty.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            time = sdf.format(Long.parseLong(walletDetail.create_time));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        orderTimeView.setText(time);
        orderIdView.setText(walletDetail.order_info_id);
        orderDescriptionView.setText(walletDetail.order_description);
        payTypeView.setText(walletDetail.paymethod);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_btn) {
            // Passes the order's id, description, amount and type name to the shared payment
            // helper; the last two arguments pass through unchanged.
            ActivityUtils.toPay(this, walletDetail.order_info_id, walletDetail.order_description, walletDetail.amount, walletDetail.order_type_name, -1, 2);
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 200 is handled here; every other code goes to BaseActivity.
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    orderStatusView.setTextColor(getResources().getColor(R.color.order_green));
                    orderStatusView.setText(getResources().getString(R.string.result_paid));
                    payBtn.setVisibility(View.GONE);
                    // The extra defaults to -1, so a missing or unknown method matches no case and
                    // leaves the earlier pay type text in place.
                    int paymentMethod = data.getIntExtra("paymentmethod", -1);
                    switch (paymentMethod) {
                        case 1://1-余额支付
                            payTypeView.setText(getString(R.string.balance_pay_tv));
                            break;
                        case 2://2-支付宝支付
                            payTypeView.setText(getString(R.string.ali_pay_tv));
                            break;
                        case 3://3-微信支付
                            payTypeView.setText(getString(R.string.wx_pay_tv));
                            break;
                    }
                    ifRefresh = true;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void finish() {
        if (ifRefresh) {
            // setResult has to run before super.finish, or the caller would not receive RESULT_OK.
            setResult(RESULT_OK);
            ifRefresh = false;
        }
        super.finish();
    }
}

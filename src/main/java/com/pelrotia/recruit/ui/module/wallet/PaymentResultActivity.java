/*
 * Shows the outcome of a payment and then the paid order's details. The result flag, order id and
 * payment method come from the starting intent and are shown at once. getOrderDetail then requests
 * orders/detail for that order id. dataLoaded either fills the four order fields through setView
 * or hides them behind an error text. Every exit through onBackPressed finishes with result code
 * 11.
 */
package com.pelrotia.recruit.ui.module.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.OrderDetail;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class PaymentResultActivity extends BaseActivity implements HttpListener<String> {
    private static final int CALLBACK_ORDERS_DETAIL = 1;
    private String orderid;
    /**
     * True when the intent's "payresult" extra reports success; a missing extra counts as failure.
     */
    private boolean resule;
    TextView resuleView;
    private int paymentMethod;
    private LinearLayout infoLayout;
    private LinearLayout loadingLayout;
    NetworkManager mNetworkManager;


    @Override
    protected int getContentView() {
        return R.layout.payment_result_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.payment_result));
        findViewById(R.id.close_btn).setOnClickListener(this);
        resule = getIntent().getBooleanExtra("payresult", false);
        orderid = getIntent().getStringExtra("infoid");
        // -1 when the extra is absent, which matches none of the cases below.
        paymentMethod = getIntent().getIntExtra("paymentmethod",-1);

        resuleView = (TextView) findViewById(R.id.result_text);

        if (resule) {
            resuleView.setText(getString(R.string.payment_successful));
        } else {
            resuleView.setText(getString(R.string.payment_failure));
        }
        TextView payTypeView = (TextView)findViewById(R.id.pay_type);
        // Codes 1, 2 and 3 select the balance_pay_tv, ali_pay_tv and wx_pay_tv labels; any other
        // value, including the -1 default, leaves pay_type as laid out.
        switch (paymentMethod) {
            case 1:
                payTypeView.setText(getString(R.string.balance_pay_tv));
                break;
            case 2:
                payTypeView.setText(getString(R.string.ali_pay_tv));
                break;
            case 3:
                payTypeView.setText(getString(R.string.wx_pay_tv));
                break;
        }
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        getOrderDetail();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else {
            super.onClick(v);
        }
    }

    public void getOrderDetail() {
        // The loading view covers info_layout until dataLoaded dismisses it.
        showDialog(infoLayout, loadingLayout, "", true);
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(this));
        // orderid comes from the "infoid" extra read in onCreate.
        params.put("order_info_id", orderid);
        params.put("tenant_id", "0");
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "orders/detail"), params, this);
        mNetworkManager.load(CALLBACK_ORDERS_DETAIL, path, this, false);
    }

    @Override
    public void onBackPressed() {
        // Both buttons in onClick route here as well as system back, so the caller sees code 11
        // however the screen is left this way.
        setResult(11);
        finish();
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisDialog(infoLayout, loadingLayout);
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!safe) {
            // On rejection the error text is shown and the order fields, which setView never
            // filled, are hidden.
            showDialog(infoLayout, loadingLayout, getString(R.string.loading_error), false);
            infoLayout.setVisibility(View.GONE);
            return;
        }
        switch (callbackId) {
            case CALLBACK_ORDERS_DETAIL:
                try {
                    OrderDetail orderDetail = JsonDataFactory.getData(OrderDetail.class, rootData.getJson().getJSONObject("data"));
                    setView(orderDetail);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Missing or malformed order data ends the same way as a rejected response.
                    showDialog(infoLayout, loadingLayout, getString(R.string.loading_error), false);
                    infoLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String s) {

    }

    /**
     * Copies four order fields into views looked up on each call; the values are shown as
     * received, without formatting.
     */
    public void setView(OrderDetail orderDetail) {
        TextView orderIdView = (TextView) findViewById(R.id.order_id);
        TextView orderTimeView = (TextView) findViewById(R.id.order_time);
        TextView orderTypeView = (TextView) findViewById(R.id.order_type);
        TextView orderAmountView = (TextView) findViewById(R.id.order_amount);
        orderIdView.setText(orderDetail.order_info_id);
        orderTimeView.setText(orderDetail.creator_time);
        orderTypeView.setText(orderDetail.order_type_name);
        orderAmountView.setText(orderDetail.amount);

    }
}

/*
 * Shows the user's wallet: it fetches the personal account once on creation and then chooses which
 * fragment fills fragment_layout. If the account reports is_first_enter, a payment-password setup
 * fragment is shown first. Its callback switches to MyWalletFragment with an empty JSON string,
 * which makes that fragment fetch the balance itself. Otherwise the fetched data JSON goes
 * straight to MyWalletFragment. The header's right button, set up only with the info view, opens a
 * cached popup whose single item leads to PaymentManagementActivity.
 */
package com.pelrotia.recruit.ui.module.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.BalanceInfo;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.ui.PasswordFragment;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements HttpListener<String> {

    private static final int CALLBACK_BALANCEINFO = 1;
    private RelativeLayout infoLayout;
    private LinearLayout loadingLayout;
    private NetworkManager mNetworkManager;
    /**
     * Last parsed account; only its is_first_enter flag is read here.
     */
    BalanceInfo balanceInfo;

    @Override
    protected int getContentView() {
        return R.layout.my_wallet_activity_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_wallet));
        infoLayout = (RelativeLayout) findViewById(R.id.fragment_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        getBalanceInfo();

    }

    /**
     * Called either with the raw data JSON or with "" after password setup; the fragment treats ""
     * as a reason to load the balance itself.
     */
    public void initInfoView(String json) {
        ImageButton rightButton = (ImageButton) findViewById(R.id.btn_right);
        rightButton.setImageResource(R.mipmap.order_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_layout, MyWalletFragment.create(json));
        // A network response can arrive after the activity has saved its state, where a plain
        // commit() would throw; this variant accepts that the transaction may be lost instead.
        transaction.commitAllowingStateLoss();
    }

    private void initPasswordView() {
        setTitle(getString(R.string.set_paypassword));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // When the password fragment reports completion, the callback swaps in the wallet info
        // view with empty JSON, so MyWalletFragment then fetches the balance.
        transaction.replace(R.id.fragment_layout, PasswordFragment.create(243, 2, new PasswordFragment.PasswordCallBackToDo() {
            @Override
            public void callBackToDo() {
                initInfoView("");
            }
        }));
        transaction.commitAllowingStateLoss();
    }

    private PopupWindow popupWindow;
    private TextView itemOne;

    private void showPopupWindow(View v) {
        // The popup and its item view are built on the first tap only and reused afterwards.
        if (popupWindow == null) {
            View view = View.inflate(this, R.layout.popup_dialog_item, null);
            itemOne = (TextView) view.findViewById(R.id.item_one);
            itemOne.setText(getString(R.string.payment_management));
            itemOne.setOnClickListener(this);

            popupWindow = new PopupWindow(view, convertDipOrPx(this, 110), ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);// 取得焦点
            //注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pop_select_pe));
            popupWindow.update();
        }
        // Shows the popup below the button, shifted 70dp to the left of the button's left edge.
        popupWindow.showAsDropDown(v, 0 - convertDipOrPx(this, 70), 0);
    }

    public static int convertDipOrPx(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds or subtracts 0.5 before the cast, which truncates toward zero, so both signs round
        // to the nearest pixel. At density 1.33, 110 gives 146.3 + 0.5 = 146.8, cast to 146, and
        // -70 gives -93.1 - 0.5 = -93.6, cast to -93.
        return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            showPopupWindow(v);

        } else if (v.getId() == R.id.item_one) {
            Intent intent = new Intent(this, PaymentManagementActivity.class);
            startActivity(intent);
            popupWindow.dismiss();
        } else {
            super.onClick(v);
        }
    }

    public void getBalanceInfo() {
        // The loading view covers the info area until dataLoaded dismisses it.
        showDialog(infoLayout, loadingLayout, "", true);
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(this));
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "accounts/personal"), params, this);
        mNetworkManager.load(CALLBACK_BALANCEINFO, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisDialog(infoLayout, loadingLayout);
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!safe) {
            // On a rejected response the loading area is shown again, now with the error text.
            showDialog(infoLayout, loadingLayout, getString(R.string.loading_error), false);
            return;
        }
        switch (callbackId) {
            case CALLBACK_BALANCEINFO:
                try {
                    Class c = BalanceInfo.class;
                    JSONObject resutObject = rootData.getJson().getJSONObject("data");
                    balanceInfo = (BalanceInfo) JsonDataFactory.getData(c, resutObject);
                    if (balanceInfo.is_first_enter) {
                        initPasswordView();
                    } else {
                        initInfoView(resutObject.toString());
                    }
                } catch (Exception e) {
                    // On a parse failure no fragment is placed in fragment_layout; the stack trace
                    // is only logged.
                    e.printStackTrace();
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




}

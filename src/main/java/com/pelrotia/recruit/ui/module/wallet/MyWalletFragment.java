/*
 * Shows the wallet balance with entries to recharge and to the wallet details list. The first
 * onResume shows the balance from the JSON passed in through create, when it is not empty, without
 * a request. Every later resume, and a first resume with empty JSON, reloads the balance from
 * accounts/personal, so returning from AccountRechargeActivity refreshes the figure. balanceInfo
 * holds the latest parsed account and supplies the balance extra for recharge.
 */
package com.pelrotia.recruit.ui.module.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.fragment.BaseFragment;
import com.pelrotia.recruit.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyWalletFragment extends BaseFragment implements HttpListener<String> {
    private final int CALLBACK_BALANCEINFO = 1;
    private TextView balanceTextView;
    private NetworkManager mNetworkManager;
    /**
     * Argument key under which create stores the JSON and onCreate reads it back.
     */
    private static String INFO = "info";
    private String jsonText;
    private BalanceInfo balanceInfo;

    public MyWalletFragment() {
    }

    /**
     * Passing the JSON through arguments lets the system re-create the fragment with the same data
     * after it is destroyed.
     */
    public static MyWalletFragment create(String balanceJson) {
        MyWalletFragment fragment = new MyWalletFragment();
        Bundle args = new Bundle();
        args.putString(INFO, balanceJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonText = getArguments().getString(INFO);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.my_wallet_fragment_layout;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.click_account_recharge).setOnClickListener(this);
        view.findViewById(R.id.click_wallet_details).setOnClickListener(this);
        balanceTextView = (TextView) view.findViewById(R.id.balance);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.click_account_recharge) {
            Intent intent = new Intent(getActivity(), AccountRechargeActivity.class);
            // Before any balance has been parsed, the recharge screen receives "0.00" as the
            // balance to display.
            if (balanceInfo != null) {
                intent.putExtra("balance", balanceInfo.balance);
            } else {
                intent.putExtra("balance", "0.00");
            }
            startActivity(intent);
        } else if (v.getId() == R.id.click_wallet_details) {
            Intent intent = new Intent(getActivity(), WalletDetailsListActivity.class);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initEvent() {

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // isFirst is cleared only after a successful parse; with empty JSON it stays true, but
            // the empty check sends every resume to the network anyway.
            if (isFirst && !TextUtils.isEmpty(jsonText)) {
                balanceInfo = JsonDataFactory.getData(BalanceInfo.class, new JSONObject(jsonText));
                balanceTextView.setText(Utils.priceFormat01(balanceInfo.balance));
                isFirst = false;
            } else {
                getBalanceInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFirst = true;

    /**
     * No loading view is shown here; the old balance stays visible until dataLoaded overwrites it.
     */
    public void getBalanceInfo() {
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(getActivity()));
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(getActivity(), "accounts/personal"), params, getActivity());
        mNetworkManager.load(CALLBACK_BALANCEINFO, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        boolean safe = ActivityUtils.prehandleNetworkData(getActivity(), this, callbackId, path, rootData, true);
        if (!safe) {
            return;
        }
        switch (callbackId) {
            case CALLBACK_BALANCEINFO:
                try {
                    Class c = BalanceInfo.class;
                    JSONObject resutObject = rootData.getJson().getJSONObject("data");
                    balanceInfo = (BalanceInfo) JsonDataFactory.getData(c, resutObject);
                    // balanceInfo is replaced here as well, so the next recharge tap passes the
                    // freshly loaded balance.
                    balanceTextView.setText(Utils.priceFormat01(balanceInfo.balance));
                } catch (Exception e) {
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

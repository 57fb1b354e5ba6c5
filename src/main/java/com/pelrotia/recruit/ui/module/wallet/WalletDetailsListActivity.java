/*
 * Lists the user's wallet records in a pull-to-refresh list that loads page by page from
 * "orders/personal_managements". getPersonalManagements sends the user id, the page size "n" and
 * the cursor "s". dataLoaded parses the reply, saves the next cursor in nextId, and either
 * replaces the adapter's rows when the request's cursor was "0" or appends to them. Pull-down
 * reloads from "0" and pull-up continues from nextId. Tapping a row opens WalletDetailsActivity
 * with request code 101, and its RESULT_OK reloads the first page.
 */
package com.pelrotia.recruit.ui.module.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.WalletDetail;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.WalletDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WalletDetailsListActivity extends BaseActivity implements HttpListener<String>, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Passed to load() and matched in dataLoaded to route this request's response.
     */
    private final static int CALLBACK_ORDERSPERSONALMANAGEMENTS = 1;
    private PullToRefreshListView listView;
    private LinearLayout loadingLayout;
    private WalletDetailsAdapter walletDetailsAdapter;
    private NetworkManager mNetworkManager;
    /**
     * Sent as "n"; each request asks for 12 records.
     */
    private String pageSize = "12";
    /**
     * Cursor for pull-up. It changes only when a response carries a nextid that is neither empty
     * nor "0".
     */
    private String nextId = "0";

    @Override
    protected int getContentView() {
        return R.layout.wallet_details_list_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.wallet_details));
        initView();
        // Shows the loading layout before the first request; dataLoaded dismisses it.
        showDialog(listView, loadingLayout, "", true);
        getPersonalManagements("0");
    }

    public void initView() {
        listView = (PullToRefreshListView) this.findViewById(R.id.pull_list);
        // Starts with both directions enabled; dataLoaded narrows this to pull-down only when the
        // server sends no further cursor.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        loadingLayout = (LinearLayout) this.findViewById(R.id.loading);
        walletDetailsAdapter = new WalletDetailsAdapter(this, new ArrayList<WalletDetail>());
        listView.setAdapter(walletDetailsAdapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the list's header views, so the header count is subtracted
                // to index the adapter's list; with one header, position 1 maps to item 0.
                WalletDetail walletDetail = walletDetailsAdapter.getList().get(position - listView.getRefreshableView().getHeaderViewsCount());
                Intent intent = new Intent(WalletDetailsListActivity.this, WalletDetailsActivity.class);
                // Sends the record's raw JSON so the detail screen can rebuild it with
                // JsonDataFactory.
                intent.putExtra("json", walletDetail.getJson().toString());
                startActivityForResult(intent, 101);
            }
        });
    }

    public void getPersonalManagements(String nextId) {
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("n", pageSize);
        // The parameter shadows the field; "0" asks for the first page, and dataLoaded reads this
        // value back to choose between replacing and appending.
        params.put("s", nextId);
        NetworkPath networkPath = new NetworkPath(ApiUtils.generatorUrl(this, "orders/personal_managements"), params, this);
        mNetworkManager.load(CALLBACK_ORDERSPERSONALMANAGEMENTS, networkPath, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath networkPath, RootData rootData) {
        // The dialog is dismissed and the refresh spinner stopped before the success check, so
        // this happens whether or not the response is usable.
        dismisDialog(listView, loadingLayout);
        listView.onRefreshComplete();
        // When the response is unusable, the loading layout shows loading_error in place of the
        // list.
        boolean success = ActivityUtils.prehandleNetworkData(this, this, callbackId, networkPath, rootData, true);
        if (!success) {
            showDialog(listView, loadingLayout, this.getString(R.string.loading_error), false);
        } else {
            switch (callbackId) {
                case CALLBACK_ORDERSPERSONALMANAGEMENTS:
                    List<WalletDetail> walletDetails = new ArrayList<>();
                    // Reads back the cursor this request sent. Example: pull-down sent "0", so the
                    // page replaces the list; pull-up sent a real cursor, so the 12 new rows are
                    // appended to the 12 already shown, giving 24.
                    String oldeNextId = networkPath.getPostValues().get("s");
                    try {
                        JSONObject jsonObject = rootData.getJson().getJSONObject("data");
                        String id = jsonObject.getString("nextid");
                        // An empty or "0" nextid keeps the previous cursor and turns off pull-up
                        // until a later response brings a new cursor.
                        if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
                            nextId = id;
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // If parsing throws, walletDetails stays the empty list. A first page then
                        // clears the list, and a later page adds nothing.
                        walletDetails = JsonDataFactory.getDataArray(WalletDetail.class, jsonObject.getJSONArray("manager_list"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // initView always creates the adapter, so this branch runs only if the field
                    // is null at this point.
                    if (walletDetailsAdapter == null) {
                        walletDetailsAdapter = new WalletDetailsAdapter(this, walletDetails);
                        listView.setAdapter(walletDetailsAdapter);
                    } else {
                        if ("0".equals(oldeNextId)) {
                            walletDetailsAdapter.myNotifyDataSetChanged(walletDetails);
                        } else {
                            List<WalletDetail> list = walletDetailsAdapter.getList();
                            list.addAll(walletDetails);
                            walletDetailsAdapter.myNotifyDataSetChanged(list);
                        }
                    }
                    // With no rows, the empty-list message is shown while the list stays visible,
                    // so pull-down can still retry.
                    if (walletDetailsAdapter.getList().size() <= 0) {
                        showDialog(listView, loadingLayout, this.getString(R.string.personal_no_del), false);
                        listView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getPersonalManagements("0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up is disabled whenever the last response had no new cursor, so this only runs with
        // a cursor from the server.
        getPersonalManagements(nextId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    // A payment made on the detail screen changes the record, so the list reloads
                    // from the first page.
                    getPersonalManagements("0");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}

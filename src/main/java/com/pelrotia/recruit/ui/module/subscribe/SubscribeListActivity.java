/*
 * Shows the user's job subscriptions in a paged pull-to-refresh list, with a swipe menu to edit or
 * delete each one and a renewal prompt for expired paid ones. getSubscribes,
 * getSubscribeJobPayinfo and deleteSubscribe each send a request through the NetworkManager,
 * tagged with a callback id, and dataLoaded picks the handling by that id. The paging cursor
 * nextID and the adapter's list are shared by the load, refresh, delete and click handlers.
 * initView must run before the first load, because the load's response updates the list view and
 * adapter it creates.
 */
package com.pelrotia.recruit.ui.module.subscribe;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.OrderDetailInfo;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.common.view.swipemenu.SwipeMenu;
import com.pelrotia.common.view.swipemenu.SwipeMenuCreator;
import com.pelrotia.common.view.swipemenu.SwipeMenuItem;
import com.pelrotia.common.view.swipemenu.SwipeMenuListView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Subscribes;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.SubscribeListAdapter;
import com.pelrotia.recruit.ui.module.job.SearchResultActivity;
import com.pelrotia.recruit.utils.Utils;
import com.pelrotia.recruit.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubscribeListActivity extends BaseActivity implements HttpListener<String>,
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private LinearLayout loadingLayout;
    private NetworkManager mNetworkManager;
    private SubscribeListAdapter subscribeListAdapter;
    /**
     * Page size sent as the "num" parameter of every list request.
     */
    private String num = "12";
    /**
     * Paging cursor taken from the last response's "nextid"; "0" asks for the first page, so every
     * full reload resets it to "0".
     */
    private String nextID = "0";
    /**
     * Request tags that dataLoaded switches on to tell list loads, pay-info lookups and deletes
     * apart.
     */
    private final static int CALLBACK_INFO = 1;
    private static final int CALLBACK_SUBSCRIBEJOBPAYINFO = 2;
    private static final int CALLBACK_DELETESUBSCRIBE = 3;

    @Override
    protected int getContentView() {
        return R.layout.subscribe_list_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        nextID = "0";
        // Shows the loading layout in place of the list; dataLoaded dismisses it when the
        // CALLBACK_INFO response arrives.
        showDialog(pullToRefreshListView, loadingLayout, "", true);
        getSubscribes("0");
    }

    public void initView() {
        setTitle(getString(R.string.personal_sub_title));
        ImageButton rightBtn = (ImageButton) findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.pull_list);
        // Both pull directions start enabled; dataLoaded narrows this to pull-down only once a
        // response carries no further page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter starts with an empty list, so dataLoaded finds it non-null and replaces or
        // appends rows.
        subscribeListAdapter = new SubscribeListAdapter(this,new ArrayList<Subscribes>());
        pullToRefreshListView.setAdapter(subscribeListAdapter);
        // The swipe menu lives on the inner list view, not on the pull-to-refresh wrapper.
        pullToRefreshListView.getRefreshableView().setOnMenuItemClickListener(this);
        pullToRefreshListView.getRefreshableView().setMenuCreator(creator);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_right) {
            Intent intent = new Intent(SubscribeListActivity.this, CreateSubscribeActivity.class);
            // Request code 201 makes onActivityResult reload the first page when the create screen
            // returns RESULT_OK.
            startActivityForResult(intent, 201);
        } else {
            super.onClick(v);
        }
    }

    /**
     * dataLoaded reads the start_index value back from the request's post values to decide between
     * replacing and appending. Sending "0" replaces the list, and sending a cursor from a previous
     * response appends to it.
     */
    public void getSubscribes(String nextId) {
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("start_index", nextId);
        params.put("num", num);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/subscribes"), params, this);
        mNetworkManager.load(CALLBACK_INFO, path, this);
    }


    @Override
    public void onResponse(String response) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        if (callbackId == CALLBACK_INFO) {
            dismisDialog(pullToRefreshListView, loadingLayout);
            pullToRefreshListView.onRefreshComplete();
        }else{
            dismisLoadingDialog();
        }

        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!safe) {
            if (callbackId == CALLBACK_INFO) {
                showDialog(pullToRefreshListView, loadingLayout, getString(R.string.loading_error), false);
            }
            return;
        }
        switch (callbackId) {
            case CALLBACK_INFO: {
                List<Subscribes> subscribesList = new ArrayList<Subscribes>();
                // The start index this response was requested with, not the current cursor,
                // because a pull-down may have reset nextID in the meantime.
                String oldeNextId = path.getPostValues().get("start_index");
                try {
                    String data = rootData.getJson().getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    // If "nextid" is missing, getString throws, which skips the mode change and
                    // the parsing. The list then stays empty for this response.
                    String id = jsonObject.getString("nextid");
                    // The cursor only advances on a non-empty id other than "0". Otherwise there
                    // are no further pages, so pull-up stays off until a load returns a next id.
                    if(!TextUtils.isEmpty(id) && ! "0".equals(id)){
                        nextID = id;
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    // When parsing fails, subscribesList is still the empty list, so a first-page
                    // response clears the adapter and shows the empty message.
                    subscribesList = JsonDataFactory.getDataArray(Subscribes.class,
                            jsonObject.getJSONArray("records"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (subscribeListAdapter == null) {
                    subscribeListAdapter = new SubscribeListAdapter(this, subscribesList);
                    pullToRefreshListView.setAdapter(subscribeListAdapter);
                } else if("0".equals(oldeNextId)) {
                    subscribeListAdapter.myNotifyDataSetChanged(subscribesList);
                }else {
                    List<Subscribes> list = subscribeListAdapter.getDateList();
                    list.addAll(subscribesList);
                    subscribeListAdapter.myNotifyDataSetChanged(list);
                }

                // An empty result shows the no-subscriptions text in the loading layout, and the
                // list is made visible again alongside it.
                if(subscribeListAdapter.getDateList().size() <= 0){
                    showDialog(pullToRefreshListView, loadingLayout,
                            getString(R.string.personal_no_sub), false);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case CALLBACK_SUBSCRIBEJOBPAYINFO:
                try {
                    // Opens the payment screen from the order data, using the first detail's
                    // resource_snapshot. An empty "details" array makes get(0) throw, which is
                    // caught and logged, so no payment screen opens.
                    JSONObject resultObject = rootData.getJson().getJSONObject("data");

                    List<OrderDetailInfo> list = JsonDataFactory.getDataArray(OrderDetailInfo.class,
                            resultObject.getJSONArray("details"));
                    ActivityUtils.toPay(this,resultObject.getString("order_id"), list.get(0).resource_snapshot,
                            resultObject.getString("amount"), resultObject.getString("order_type"),-1, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CALLBACK_DELETESUBSCRIBE:
                // The deleted id is taken from the request parameters, not the response, and the
                // row is removed locally instead of reloading the list.
                String id = path.getPostValues().get("subscribe_id");
                refreshList(id);
                Toast.makeText(this,getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always restarts from the first page, so the response replaces the list.
        nextID = "0";
        getSubscribes("0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Continues from the cursor stored by the previous response. Pull-up is disabled once a
        // response reports no next page.
        getSubscribes(nextID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // 201 comes from both the create button and the edit menu item; either one reloads the
            // first page on success.
            case(200):
            case(201):
                if(resultCode == RESULT_OK){
                    nextID = "0";
                    getSubscribes("0");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Click positions count the list's header views, so they are shifted to adapter indexes.
        // With one header, tapping the first row gives position 1, which maps to index 0.
        final Subscribes subscribes = subscribeListAdapter.getDateList().get(position
                - pullToRefreshListView.getRefreshableView().getHeaderViewsCount());
        // A paid subscription that has expired opens a renewal prompt instead of the results.
        // Renew requests pay info, and declining does nothing.
        if(!subscribes.free && "expired".equals(subscribes.status)){
            new AlertDialog(this).builder().setMsg(getString(R.string.subscribe_expired_prompt)).setPositiveButton(getString(R.string.renew), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSubscribeJobPayinfo(subscribes.subscribe_id);
                }
            }).setNegativeButton(getString(R.string.unrenew), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }else{
            subscribeListAdapter.getTitle(subscribes);
            Intent intent = new Intent(this,SearchResultActivity.class);
            // Opens the search results for this subscription. The title is the subscription's
            // name, or the adapter-built title when the name is empty.
            intent.putExtra("fromtype",3);
            intent.putExtra("info",subscribes.subscribe_id);
            if(TextUtils.isEmpty(subscribes.name)){
                intent.putExtra("title",subscribeListAdapter.getTitle(subscribes));
            }else{
                intent.putExtra("title",subscribes.name);
            }
            startActivity(intent);
        }
    }

    /**
     * The modal dialog shown here is dismissed in dataLoaded's non-list branch.
     */
    public void getSubscribeJobPayinfo(String subscribeId) {
        showLoadingDialog(this,getString(R.string.prompt_info_common));
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("subscribe_id", subscribeId);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this,
                "personal_job/subscribe_job_payinfo"), params, this);
        mNetworkManager.load(CALLBACK_SUBSCRIBEJOBPAYINFO, path, this);
    }

    /**
     * Builds two 90dp swipe items per row. Index 0 is edit and index 1 is delete, matching the
     * cases in onMenuItemClick.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "edit" item
            SwipeMenuItem openItem = new SwipeMenuItem( SubscribeListActivity.this);
            // set item background
            openItem.setBackground(new ColorDrawable(Color.rgb(0xC7, 0xC7, 0xCD)));
            // set item width
            openItem.setWidth(Utils.dp2px( SubscribeListActivity.this, 90));
            // set item title
            openItem.setTitle(getString(R.string.personal_edit));
            // set item title fontsize
            openItem.setTitleSize(18);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(openItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem( SubscribeListActivity.this);
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF,
                    0x00,0x00)));
            // set item width
            deleteItem.setWidth(Utils.dp2px( SubscribeListActivity.this, 90));
            // set item title
            deleteItem.setTitle(getString(R.string.personal_del));
            // set item title fontsize
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };


    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                // Edit passes the subscription's JSON with type 1 to the create screen, using
                // request code 201 so a saved change reloads the list.
                final Subscribes subscribes = subscribeListAdapter.getDateList().get(position);
                Intent intent = new Intent(this,CreateSubscribeActivity.class);
                intent.putExtra("json",subscribes.getJson().toString());
                intent.putExtra("type",1);
                if(TextUtils.isEmpty(subscribes.name)){
                    intent.putExtra("title",subscribeListAdapter.getTitle(subscribes));
                }else{
                    intent.putExtra("title",subscribes.name);
                }
                startActivityForResult(intent,201);
                break;
            case 1:
                // Delete asks for confirmation first. The captured position is used to look up the
                // id only when the user confirms.
                new AlertDialog(this).builder().setTitle(getString(R.string.subscribe_delete_title)).setMsg(getString(R.string.subscribe_delete_msg)).setPositiveButton(getString(R.string.personal_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSubscribe(subscribeListAdapter.getDateList().get(position).subscribe_id);
                    }
                }).setNegativeButton(getString(R.string.personal_fou), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
        }
        return false;
    }

    /**
     * Only subscribe_id is sent; dataLoaded reads it back from the request to know which rows to
     * remove.
     */
    public void deleteSubscribe(String subscribesId){
        showLoadingDialog(this,getString(R.string.prompt_info_common));
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<>();
        params.put("subscribe_id", subscribesId);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this,
                "personal_job/delete_subscribe_job"), params, this);
        mNetworkManager.load(CALLBACK_DELETESUBSCRIBE, path, this);
    }

    /**
     * Removes every row whose subscribe_id matches, including duplicates, then refreshes the
     * adapter and shows the empty message if nothing remains.
     */
    public void refreshList(String subscribesId){
        List<Subscribes> list = subscribeListAdapter.getDateList();
        // Walking backwards keeps the remaining indexes valid after a removal. A forward walk
        // would skip the element that moves into the removed slot.
        for (int i = list.size() - 1; i >= 0; i--) {
            Subscribes subscribes = list.get(i);
            if(subscribesId.equals(subscribes.subscribe_id)){
                list.remove(subscribes);
            }
        }
        subscribeListAdapter.myNotifyDataSetChanged(list);
        if (subscribeListAdapter.getDateList().size() <= 0) {
            showDialog(pullToRefreshListView, loadingLayout,
                    getString(R.string.personal_no_sub), false);
            pullToRefreshListView.setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Loads the signed-in user's recommend list from personal_user/recommend_list and shows each
 * entry's account name, invite mobile and amount as a row. onCreate builds the adapter and sends
 * the single request. The network manager then calls dataLoaded, which fills the adapter. It then
 * replaces the loading view with the list, a no-recommends message or a loading-error message. The
 * list and the loading view are switched as a pair through BaseActivity's showDialog and
 * dismisDialog.
 */
package com.pelrotia.recruit.ui.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RecommendListBean;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The friends who joined with the user as their referee: name, mobile and the reward each brought.
 */
public class RecommendListActivity extends BaseActivity implements HttpListener<String> {
    private ListView mListView;
    private View mLoading;
    /**
     * Starts empty and is filled only in dataLoaded; the resource id 0 given to the constructor is
     * never inflated, because getView below inflates item_recommend itself.
     */
    private ArrayAdapter<RecommendListBean> mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_recommend_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_recommends));
        mListView = (ListView) findViewById(R.id.listview);
        mLoading = findViewById(R.id.loading);
        mAdapter = new ArrayAdapter<RecommendListBean>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one, otherwise inflates
                // item_recommend without attaching it, since the ListView adds the returned view
                // itself.
                View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_recommend, parent, false);
                RecommendListBean bean = getItem(position);
                ((TextView) view.findViewById(R.id.tv_name)).setText(bean.account_name);
                ((TextView) view.findViewById(R.id.tv_mobile)).setText(bean.invite_mobile);
                ((TextView) view.findViewById(R.id.tv_amount)).setText(getString(R.string.personal_recommend_amount, bean.amount));
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(this));
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_user/recommend_list"), params, this);
        // Shows the loading state with an empty message before the request goes out, so the list
        // stays hidden until dataLoaded decides what to show.
        showDialog(mListView, mLoading, "", true);
        // Callback id 1 comes back as callbackId in dataLoaded; this screen sends no other
        // request, so the id is not checked there.
        getApplicationProxy().getNetworkManager().load(1, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // When the shared pre-check rejects the response, the loading-error text replaces the list
        // and nothing is parsed.
        if (!ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true)) {
            showDialog(mListView, mLoading, getString(R.string.loading_error), false);
            return;
        }
        try {
            // Parses the "data" array into beans; a missing or malformed array throws and ends in
            // the catch below.
            List<RecommendListBean> list = JsonDataFactory.getDataArray(RecommendListBean.class, rootData.getJson().getJSONArray("data"));
            // addAll runs before the empty check; an empty result adds nothing, so the adapter
            // stays empty behind the no-recommends message.
            mAdapter.addAll(list);
            if (list.isEmpty()) {
                showDialog(mListView, mLoading, getString(R.string.personal_recommend_none), false);
            } else {
                dismisDialog(mListView, mLoading);
            }
        } catch (Exception e) {
            // Any exception while parsing or adding shows the same loading-error text as a
            // rejected response.
            showDialog(mListView, mLoading, getString(R.string.loading_error), false);
        }
    }

    /**
     * Nothing happens here or in onErrorResponse; this screen reacts only in dataLoaded.
     */
    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}

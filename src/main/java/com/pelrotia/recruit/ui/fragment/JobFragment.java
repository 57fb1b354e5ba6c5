/*
 * Shows a paged, pull-to-refresh list of jobs filtered by source and area, together with a job
 * subscription count. initView starts a location client. Its first fix may replace the area label
 * and store the city in mNameMap under key 9, which is the same key the area picker's result
 * writes. Every list request goes through getPersonalManagements with a start_index cursor.
 * dataLoaded replaces the rows when that cursor was "0", appends them otherwise, and keeps the
 * next cursor in nextId. Checking a source tab, picking an area or pulling down restarts from "0",
 * while pulling up continues from nextId.
 */
package com.pelrotia.recruit.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.pelrotia.common.utils.EditionUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.JobDetails;
import com.pelrotia.recruit.ui.adapter.JobListAdapter;
import com.pelrotia.recruit.ui.dict.AreaSelectActivity;
import com.pelrotia.recruit.ui.module.job.JobSearchActivity;
import com.pelrotia.recruit.ui.module.subscribe.SubscribeListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JobFragment extends LazyLoadFragment implements PullToRefreshBase.OnRefreshListener2, HttpListener<String>, RadioGroup.OnCheckedChangeListener {
    private NetworkManager mNetworkManager;
    /**
     * Keyed by request code. Only key 9 (the area picker) is written, and it holds the picked area
     * id.
     */
    private Map<Integer, String> mIdMap = new HashMap<>();
    /**
     * Key 9 holds the current area name, from either the location fix or the picker. While it is
     * null, no job_area is sent.
     */
    private Map<Integer, String> mNameMap = new HashMap<>();
    private PullToRefreshListView pullToRefreshListView;
    private TextView favNumView;
    private static final int CALLBACK_INFO = 1;
    private static final int CALLBACK_JOBSUBSCRIBECOUNT = 2;
    private JobListAdapter jobListAdapter;
    /**
     * Cursor for the next page. It is reset to "0" whenever the list restarts from the top.
     */
    private String nextId = "0";
    /**
     * Sent as "num" with every list request.
     */
    private String pageSize = "12";
    private LinearLayout loadingLayout;
    private LocationClient locationClient;
    /**
     * The checked source filter. It is null until a tab is checked, and a null or empty value
     * sends no job_source.
     */
    private String jobSource;

    @Override
    protected int initLayoutId() {
        return R.layout.job_fragment_layout;
    }

    @Override
    protected void initView(View view) {
        // Resetting isFirst here means the first fix from the new location client is honored.
        isFirst = true;
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
        leftView = (TextView) view.findViewById(R.id.tv_left);
        leftView.setText(R.string.whole_country);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(this);

        View rightTv = view.findViewById(R.id.btn_switch);
        rightTv.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.search_click).setOnClickListener(this);
        (view.findViewById(R.id.fav_layout)).setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        // This empty placeholder is shown until the first reply arrives. jobListAdapter stays null
        // until dataLoaded creates it.
        pullToRefreshListView.setAdapter(new JobListAdapter(getActivity(), new ArrayList<JobDetails>(), 1));
        initLeftView();
        ((RadioGroup) view.findViewById(R.id.top_click)).setOnCheckedChangeListener(this);
        // Each tab is a quarter of the screen wide and, via -1, matches the parent's height; on a
        // 1080-pixel-wide screen each tab is 270 pixels. Four tabs are sized here, and
        // click_liepin keeps its own layout params.
        int screenW = getResources().getDisplayMetrics().widthPixels / 4;
        RadioGroup.LayoutParams l = new RadioGroup.LayoutParams(screenW, -1);
        view.findViewById(R.id.click_all).setLayoutParams(l);
        view.findViewById(R.id.click_vancloud).setLayoutParams(l);
        view.findViewById(R.id.click_job).setLayoutParams(l);
        view.findViewById(R.id.click_zhaopin).setLayoutParams(l);
        favNumView = (TextView) view.findViewById(R.id.fav_num);
    }

    boolean isFirst = true;
    TextView leftView;
    BDLocationListener bdLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Only the first callback counts: isFirst clears and the client stops even when it
            // carries no city, so the label then stays as it was.
            if (isFirst) {
                isFirst = false;
                locationClient.stop();
                if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getCity())) {
                    leftView.setText(bdLocation.getCity());
                    mNameMap.put(9, bdLocation.getCity());
                }
            }
        }
    };

    @Override
    protected void lazyLoad() {
        // Always loads every source ("" as job_source) from the first page, whatever tab is
        // checked. It uses the located or picked city when one is known.
        nextId = "0";
        showDialog(pullToRefreshListView, loadingLayout, "", true);
        getPersonalManagements("", mNameMap.get(9), "0");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscription count is refetched on every resume, except in the "tenant" edition.
        if (!"tenant".equals(EditionUtils.getCurrentEdition(getActivity()))) {
            getJobSubscribeCount();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fix still pending goes with the view; the next initView starts a new client.
        locationClient.stop();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_left) {
            Intent intent = new Intent(getActivity(), AreaSelectActivity.class);
            intent.putExtra("style", "personal");
            // Request code 9 is matched again in onActivityResult and is also the mNameMap/mIdMap
            // key.
            startActivityForResult(intent, 9);
        } else if (view.getId() == R.id.search_click) {

            Intent intent = new Intent(getActivity(), JobSearchActivity.class);
            // Passes the current area name, which may be null if none has been located or picked
            // yet.
            intent.putExtra("city", mNameMap.get(9));
            startActivity(intent);
        } else if (view.getId() == R.id.btn_switch) {
            EditionUtils.switchEdition(getActivity());
        } else if (view.getId() == R.id.fav_layout) {
            Intent intent = new Intent(getActivity(), SubscribeListActivity.class);
            startActivity(intent);
        } else {
            // Views not handled here fall through to the parent's click handling.
            super.onClick(view);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down reloads the first page with the current source and area.
        getPersonalManagements(jobSource, mNameMap.get(9), "0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up asks for the page after the last received cursor.
        getPersonalManagements(jobSource, mNameMap.get(9), nextId);
    }

    /**
     * user_id, start_index and num are always sent. job_source is sent only when it is non-empty.
     * job_area is sent only when it is non-empty and differs from the whole-country label, so
     * picking the whole country drops the area filter.
     */
    public void getPersonalManagements(String job_source, String job_area, String nextId) {
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(getActivity()));
        if (!TextUtils.isEmpty(job_source)) {
            params.put("job_source", job_source);
        }
        if (!TextUtils.isEmpty(job_area) && !getString(R.string.whole_country).equals(job_area)) {
            params.put("job_area", job_area);
        }
        params.put("start_index", nextId);
        params.put("num", pageSize);
        NetworkPath params1 = new NetworkPath(ApiUtils.generatorUrl(getActivity(), "personal_job/default_job_list"),
                params, getActivity());
        // The reply arrives in dataLoaded as CALLBACK_INFO, where the start_index sent here is
        // read back from networkPath.
        mNetworkManager.load(CALLBACK_INFO, params1, this);
    }

    public void getJobSubscribeCount() {
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(getActivity()));
        NetworkPath params1 = new NetworkPath(ApiUtils.generatorUrl(getActivity(), "personal_job/subscribe_count"),
                params, getActivity());
        // The reply arrives in dataLoaded as CALLBACK_JOBSUBSCRIBECOUNT and updates favNumView.
        mNetworkManager.load(CALLBACK_JOBSUBSCRIBECOUNT, params1, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath networkPath, RootData rootData) {
        // Only list requests drive the loading layout, so only they dismiss it. Both kinds of
        // reply end the refresh animation.
        if (callbackId == CALLBACK_INFO) {
            dismisDialog(pullToRefreshListView, loadingLayout);
        }
        pullToRefreshListView.onRefreshComplete();
        boolean safe = ActivityUtils.prehandleNetworkData(getActivity(), this, callbackId, networkPath, rootData, false);
        if (!safe) {
            // A rejected count reply changes nothing visible, while a rejected list reply shows
            // the loading error.
            if (callbackId == CALLBACK_INFO) {
                showDialog(pullToRefreshListView, loadingLayout, getString(R.string.loading_error), false);
            }

        } else {
            switch (callbackId) {
                case CALLBACK_INFO:
                    List<JobDetails> jobDetailses = new ArrayList<JobDetails>();
                    // The cursor this reply was requested with decides below whether rows are
                    // replaced or appended.
                    String oldeNextId = networkPath.getPostValues().get("start_index");
                    try {
                        String data = rootData.getJson().getString("data");
                        JSONObject jObj = new JSONObject(data);
                        String id = jObj.getString("nextid");
                        // An empty or "0" nextid marks the last page, so pull-up is turned off
                        // until a later response brings a new cursor.
                        if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
                            nextId = id;
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // If parsing fails before this line, jobDetailses stays the empty list
                        // created above.
                        jobDetailses = JsonDataFactory.getDataArray(JobDetails.class, jObj.getJSONArray("records"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The first reply creates the real adapter from whatever arrived, whatever
                    // cursor was requested.
                    if (jobListAdapter == null) {
                        jobListAdapter = new JobListAdapter(getActivity(), jobDetailses, 1);
                        pullToRefreshListView.setAdapter(jobListAdapter);
                    } else {
                        // A start_index of "0" replaces the rows. Any other cursor appends to the
                        // adapter's list: 12 rows followed by another page of 12 give 24.
                        if ("0".equals(oldeNextId)) {
                            jobListAdapter.myNotifyDataSetChanged(jobDetailses);
                        } else {
                            List<JobDetails> list = jobListAdapter.getDateList();
                            list.addAll(jobDetailses);
                            jobListAdapter.myNotifyDataSetChanged(list);
                        }
                    }
                    // When there are no rows at all, the no-job message is shown and the list is
                    // kept visible.
                    if (jobListAdapter.getDateList().size() <= 0) {
                        showDialog(pullToRefreshListView, loadingLayout, getString(R.string.personal_no_job), false);
                        pullToRefreshListView.setVisibility(View.VISIBLE);
                    }
                    break;

                case CALLBACK_JOBSUBSCRIBECOUNT:
                    // Starting at 0 means a parse failure displays a count of zero.
                    int favNum = 0;
                    try {
                        JSONObject jObj = rootData.getJson();
                        String data = jObj.getInt("data") + "";
                        favNum = Integer.parseInt(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (favNumView != null) {
                        // The count is formatted as text into the fav_num string, so 3 is inserted
                        // as "3".
                        favNumView.setText(String.format(getString(R.string.fav_num), favNum + ""));
                    }

                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled picker leaves the area and the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the returned Intent is read directly for name and id.
            String name = data.getStringExtra("name");
            String id = data.getStringExtra("id");
            switch (requestCode) {
                case 9:
                    // The picked area overwrites any located city under key 9. The current source
                    // is then reloaded from the first page.
                    mNameMap.put(9, name);
                    mIdMap.put(9, id);
                    leftView.setText(name);
                    nextId = "0";
                    showDialog(pullToRefreshListView, loadingLayout, "", true);
                    getPersonalManagements(jobSource, mNameMap.get(9), nextId);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    public void initLeftView() {
        // Asks for a fix with GPS on and caching off. Results go to bdLocationListener, which
        // stops the client after its first callback.
        locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.disableCache(true);
        option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
        option.setAddrType("all");
        option.setPriority(2); // 设置定位优先级
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(bdLocationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Maps the checked tab to a job_source string. An id not listed here leaves jobSource
        // unchanged but still triggers a reload.
        if (id == R.id.click_all) {
            jobSource = "";
        } else if (id == R.id.click_vancloud) {
            jobSource = "vancloud";
        } else if (id == R.id.click_job) {
            jobSource = "51job";
        } else if (id == R.id.click_zhaopin) {
            jobSource = "zhaopin";
        } else if (id == R.id.click_liepin) {
            jobSource = "liepin";
        }
        mNetworkManager = getApplicationProxy().getNetworkManager();
        // Cancels this fragment's pending requests before restarting from the first page with the
        // new source.
        mNetworkManager.cancle(this);
        nextId = "0";
        showDialog(pullToRefreshListView, loadingLayout, "", true);
        getPersonalManagements(jobSource, mNameMap.get(9), nextId);
    }
}

/*
 * Shows the user's own submitted jobs page by page from the personal_job/sendjobs endpoint and
 * opens a job's detail screen on tap. onCreate shows the loading view and asks for the page at
 * start index "0". Each pull-up asks again from the cursor kept in nextId. dataLoaded either
 * replaces the adapter's list for a first page or appends to it, moving nextId forward as it goes.
 * The send button closes the screen with RESULT_OK for the caller.
 */
package com.pelrotia.recruit.ui.module.job;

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
import com.pelrotia.recruit.api.JobDetails;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.JobListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySendjobsActivity extends BaseActivity implements HttpListener<String>,
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private JobListAdapter jobListAdapter;
    /**
     * Taken from the application proxy in onCreate; every page request goes through it with this
     * activity as the listener.
     */
    private NetworkManager mNetworkManager;
    // 分页查询，本次请求从第几条开始
    private String nextId = "0";
    // 每页记录数
    private String num = "12";
    private LinearLayout loadingLayout;
    /**
     * Callback id passed to load and matched in dataLoaded to route the page response.
     */
    private static final int CALLBACK_SENDJOBS = 0x01;

    @Override
    protected int getContentView() {
        return R.layout.my_sendjobs_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_post));
        mNetworkManager = getApplicationProxy().getNetworkManager();
        listView = (PullToRefreshListView) findViewById(R.id.pull_list);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        // Only pull-up is enabled, so more pages load from the end of the list; dataLoaded turns
        // pulling off entirely once no cursor comes back.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        jobListAdapter = new JobListAdapter(this, new ArrayList<JobDetails>(), 2, 2);
        listView.setAdapter(jobListAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.sendjob_btn).setOnClickListener(this);
        nextId = "0";
        showDialog(listView, loadingLayout, "", true);
        getendjobs(nextId);
    }

    /**
     * Builds the page request from the stored user id, the given start index and the fixed page
     * size, then queues it under CALLBACK_SENDJOBS. The start index travels in the post values so
     * dataLoaded can read back which page it answered.
     */
    public void getendjobs(String nextid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("start_index", nextid);
        params.put("num", num);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/sendjobs"), params, this);
        mNetworkManager.load(CALLBACK_SENDJOBS, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // Both the loading view and the pull-to-refresh spinner are cleared before the result is
        // checked, so a failed response still stops the spinner.
        dismisDialog(listView, loadingLayout);
        listView.onRefreshComplete();

        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!safe) {
            showDialog(loadingLayout, loadingLayout, getString(R.string.loading_error), false);
        } else {
            switch (callbackId) {
                case CALLBACK_SENDJOBS:
                    List<JobDetails> jobDetailses = new ArrayList<>();
                    // The start index this reply answers, read from its own request; "0" means it
                    // is the first page.
                    String oldeNextId = path.getPostValues().get("start_index");
                    try {
                        String data = rootData.getJson().getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String id = jsonObject.getString("nextid");
                        // An empty or "0" nextid marks the last page, so pulling up is turned
                        // off instead of asking again from the same start index.
                        if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
                            nextId = id;
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        jobDetailses = JsonDataFactory.getDataArray(JobDetails.class, jsonObject.getJSONArray("records"));
                    } catch (Exception e) {
                        // A parse failure is only logged; the code goes on with whatever records
                        // were parsed by then, possibly none.
                        e.printStackTrace();
                    }
                    if (jobListAdapter == null) {
                        jobListAdapter = new JobListAdapter(this, jobDetailses, 2, 2);
                        listView.setAdapter(jobListAdapter);
                    } else {
                        // Example: the first request sends start_index "0", so its 12 records
                        // replace the list. If that reply carries nextid "12", the next pull-up
                        // sends "12" and its records are appended after the current ones.
                        if ("0".equals(oldeNextId)) {
                            jobListAdapter.myNotifyDataSetChanged(jobDetailses);
                        } else {
                            List<JobDetails> list = jobListAdapter.getDateList();
                            list.addAll(jobDetailses);
                            jobListAdapter.myNotifyDataSetChanged(list);
                        }
                    }
                    // With no rows at all, the list section is hidden and the no-data notice is
                    // shown; nothing in this class shows the list section again.
                    if (jobListAdapter.getDateList().size() <= 0) {
                        findViewById(R.id.layout01).setVisibility(View.GONE);
                        findViewById(R.id.nodata_info).setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getendjobs(nextId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so the header count is subtracted before indexing
        // the adapter's list.
        JobDetails jobDetails = jobListAdapter.getDateList().get(position - listView.getRefreshableView().getHeaderViewsCount());
        Intent intent = new Intent(this, JobDetailActivity.class);
        // The detail screen receives the job as its JSON text under "info".
        intent.putExtra("info", jobDetails.getJson().toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendjob_btn){
            // Returns RESULT_OK to the caller and closes; any other click is handled by
            // BaseActivity.
            setResult(RESULT_OK);
            finish();
        } else {
            super.onClick(v);
        }
    }
}

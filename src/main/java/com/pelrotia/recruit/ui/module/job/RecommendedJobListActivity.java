/*
 * Lists jobs recommended for the model, keyword and optional salary passed in the starting Intent,
 * loaded in pages of 12 from personal_job/recommend_job_list. Pull-down resets the cursor to "0"
 * and reloads, which replaces the list. Pull-up asks from the cursor kept in nextId and appends.
 * dataLoaded parses each page, moves the cursor forward and sets which pull directions stay
 * enabled. Tapping a row opens its detail screen.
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

public class RecommendedJobListActivity extends BaseActivity implements HttpListener<String>,
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private NetworkManager mNetworkManager;
    // 分页查询，本次请求从第几条开始
    private String nextId;
    // 每页记录数
    private String num = "12";
    /**
     * Search inputs read once from the Intent and sent with every page request.
     */
    private String myModel;
    private String myKeyword;
    private String mSalary;
    private JobListAdapter jobListAdapter;
    private LinearLayout loadingLayout;
    /**
     * Callback id that dataLoaded matches for the recommended-list response.
     */
    private static final int CALLBACK_INFO = 0x01;

    @Override
    protected int getContentView() {
        return R.layout.recommended_job_list_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.recommended_job));
        Intent intent = getIntent();
        myKeyword = intent.getStringExtra("keyword");
        myModel = intent.getStringExtra("model");
        mSalary = intent.getStringExtra("salary");
        mNetworkManager = getApplicationProxy().getNetworkManager();
        listView = (PullToRefreshListView) findViewById(R.id.pull_list);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        // Both directions start enabled; dataLoaded narrows this to pull-down only when a reply
        // has no next cursor.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        jobListAdapter = new JobListAdapter(this,  new ArrayList<JobDetails>(), 1);
        listView.setAdapter(jobListAdapter);
        listView.setOnItemClickListener(this);
        nextId = "0";
        showDialog(listView, loadingLayout, "", true);
        getRecommendJobList(nextId);
    }

    /**
     * Puts model and keyword as read and adds salary only when it is not empty. It then adds the
     * start index and page size and queues the request under CALLBACK_INFO.
     */
    public void getRecommendJobList(String nextid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("model", myModel);
        params.put("keyword", myKeyword);
        if (!TextUtils.isEmpty(mSalary)){
            params.put("salary", mSalary);
        }
        params.put("start_index", nextid);
        params.put("num", num);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/recommend_job_list"), params, this);
        mNetworkManager.load(CALLBACK_INFO, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The loading view and the refresh spinner are cleared first, so they stop whether or not
        // the response passes the check.
        dismisDialog(listView, loadingLayout);
        listView.onRefreshComplete();
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!safe) {
            // On a failed check the error text is shown in the loading area and the list is left
            // as it was.
            showDialog(loadingLayout, loadingLayout, getString(R.string.loading_error), false);
        } else {
            switch (callbackId) {
                case CALLBACK_INFO:
                    List<JobDetails> jobDetailses = new ArrayList<>();
                    // The start index this reply answers, read from its own request; "0" marks a
                    // full reload.
                    String oldeNextId = path.getPostValues().get("start_index");
                    try {
                        String data = rootData.getJson().getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String id = jsonObject.getString("nextid");
                        // An empty or "0" nextid keeps the old cursor and turns off pull-up until
                        // a later response brings a new cursor.
                        if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
                            nextId = id;
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        jobDetailses = JsonDataFactory.getDataArray(JobDetails.class, jsonObject.getJSONArray("records"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jobListAdapter == null) {
                        jobListAdapter = new JobListAdapter(this,  jobDetailses, 1);
                        listView.setAdapter(jobListAdapter);
                    } else {
                        // Example: a pull-down sends "0", and the 12 returned records replace the
                        // list. A pull-up sending a later cursor such as "12" appends its records
                        // after the existing ones.
                        if ("0".equals(oldeNextId)) {
                            jobListAdapter.myNotifyDataSetChanged(jobDetailses);
                        } else {
                            List<JobDetails> list = jobListAdapter.getDateList();
                            list.addAll(jobDetailses);
                            jobListAdapter.myNotifyDataSetChanged(list);
                        }
                    }
                    // An empty list shows the no-job message while keeping the list itself
                    // visible.
                    if (jobListAdapter.getDateList().size() <= 0) {
                        showDialog(listView, loadingLayout, getString(R.string.personal_no_job_list), false);
                        listView.setVisibility(View.VISIBLE);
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
        // Resetting nextId before the call makes the reply replace the list instead of appending
        // to it.
        nextId = "0";
        getRecommendJobList(nextId);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getRecommendJobList(nextId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views count in ListView positions, so their number is subtracted before indexing
        // the adapter's list.
        JobDetails jobDetails = jobListAdapter.getDateList().get(position - listView.getRefreshableView().getHeaderViewsCount());
        Intent intent = new Intent(this, JobDetailActivity.class);
        intent.putExtra("info", jobDetails.getJson().toString());
        startActivity(intent);
    }
}

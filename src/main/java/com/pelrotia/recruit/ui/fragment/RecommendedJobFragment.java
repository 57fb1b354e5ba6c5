/*
 * An embeddable block that lists a few recommended jobs for a model, a keyword and an optional
 * salary, with a button that opens the full list. The filter values pass from the create factories
 * through fragment arguments into fields in onCreate. From there they go into the request built in
 * getRecommendJobList and into the extras for RecommendedJobListActivity. initData issues the
 * request, and dataLoaded parses the records into the adapter set up in initView, showing the
 * title row only when at least one job came back.
 */
package com.pelrotia.recruit.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.NoScrollListview;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.JobDetails;
import com.pelrotia.recruit.ui.adapter.JobListAdapter;
import com.pelrotia.recruit.ui.module.job.JobDetailActivity;
import com.pelrotia.recruit.ui.module.job.RecommendedJobListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecommendedJobFragment extends BaseFragment  implements HttpListener<String>, AdapterView.OnItemClickListener {

    /**
     * Id passed to NetworkManager.load and matched in dataLoaded.
     */
    private static final int CALLBACK_INFO = 1;

    /**
     * Page size sent as the num parameter. It is held as a string because the request parameters
     * form a String map.
     */
    private String num = "3";
    private NoScrollListview noScrollListview;
    private JobListAdapter jobListAdapter;
    private String myModel;
    private String myKeyword;
    private String mSalary;

    private NetworkManager mNetworkManager;
    private RelativeLayout titleInfoLayout;

    /**
     * This two-argument form leaves salary out of the arguments, so onCreate reads null for it and
     * the request omits salary.
     */
    public static RecommendedJobFragment create(String model, String keyword){
        RecommendedJobFragment f = new RecommendedJobFragment();

        Bundle args = new Bundle();
        args.putString("model",model);
        args.putString("keyword", keyword);
        f.setArguments(args);
        return f;
    }

    public static RecommendedJobFragment create(String model, String keyword, String salary){
        RecommendedJobFragment f = new RecommendedJobFragment();

        Bundle args = new Bundle();
        args.putString("model",model);
        args.putString("keyword", keyword);
        args.putString("salary", salary);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built through one of the create
        // methods.
        myModel = getArguments().getString("model");
        myKeyword = getArguments().getString("keyword");
        mSalary = getArguments().getString("salary");
    }


    @Override
    protected int initLayoutId() {
        return R.layout.recommended_jobs_layout;
    }

    @Override
    protected void initView(View view) {
        noScrollListview = (NoScrollListview) view.findViewById(R.id.recommend_list);

        jobListAdapter = new JobListAdapter(getActivity(), new ArrayList<JobDetails>(), 1);
        noScrollListview.setAdapter(jobListAdapter);

        noScrollListview.setFocusable(false);

        view.findViewById(R.id.more_btn).setOnClickListener(this);
        titleInfoLayout = (RelativeLayout) view.findViewById(R.id.title_info);
    }

    @Override
    protected void initData() {
        getRecommendJobList();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResponse(String response) {

    }

    /**
     * Always asks for the first page (start_index 0) of num items, so the preview shows at most
     * three jobs.
     */
    public void getRecommendJobList(){

        mNetworkManager = getApplicationProxy().getNetworkManager();

        Map<String, String> params = new HashMap<>();
        params.put("model",myModel);
        params.put("keyword", myKeyword);
        // An empty string and a null from the two-argument create both leave the salary key out.
        if(!TextUtils.isEmpty(mSalary))
            params.put("salary", mSalary);
        params.put("start_index", "0");
        params.put("num", num);

        NetworkPath path = new NetworkPath(
                ApiUtils.generatorUrl(getActivity(), "personal_job/recommend_job_list"),
                params, getActivity());

        // The reply comes back through dataLoaded under CALLBACK_INFO.
        mNetworkManager.load(CALLBACK_INFO, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        boolean isSafe = ActivityUtils.prehandleNetworkData(getActivity(), this, callbackId, path, rootData, false);
        if (isSafe) {
            switch (callbackId) {
                case CALLBACK_INFO:
                    List<JobDetails> jobDetailses = new ArrayList<>();
                    try {
                        // The data field holds JSON text rather than an object, so it is read as a
                        // string and parsed again before records is taken. If any step throws, the
                        // list stays empty and the adapter is refreshed with no jobs.
                        jobDetailses = JsonDataFactory.getDataArray(JobDetails.class, new JSONObject(rootData.getJson().getString("data")).getJSONArray("records"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The title row is revealed here only when at least one job arrived.
                    if(jobDetailses.size() > 0){
                        titleInfoLayout.setVisibility(View.VISIBLE);
                    }
                    // The adapter created in initView is normally present, so the usual path swaps
                    // its contents through myNotifyDataSetChanged.
                    if(jobListAdapter == null){
                        jobListAdapter = new JobListAdapter(getActivity(), jobDetailses, 1);
                        noScrollListview.setAdapter(jobListAdapter);
                    }else{
                        jobListAdapter.myNotifyDataSetChanged(jobDetailses);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so the header count is subtracted: with one header,
        // position 1 maps to index 0. The chosen job is handed over as its raw JSON text.
        JobDetails myjobs = jobListAdapter.getDateList().get(position - noScrollListview.getHeaderViewsCount());
        Intent intent = new Intent(getActivity(), JobDetailActivity.class);
        intent.putExtra("info", myjobs.getJson().toString());
        startActivity(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onClick(View v) {
        // Forwards the same filters, with salary possibly null, so the full list uses the same
        // criteria as this preview.
        if(v.getId() == R.id.more_btn){
            Intent intent = new Intent(getActivity(), RecommendedJobListActivity.class);
            intent.putExtra("model", myModel);
            intent.putExtra("keyword", myKeyword);
            intent.putExtra("salary", mSalary);
            startActivity(intent);
        }else
            super.onClick(v);
    }
}

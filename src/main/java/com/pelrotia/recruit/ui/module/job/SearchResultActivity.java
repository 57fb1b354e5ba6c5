/*
 * Shows a paged list of job results loaded from one of three sources chosen by the "fromtype"
 * extra. Mode 1 (also the default) uses a search record parsed from the "json" extra, plus the
 * city, salary and publish-time filters. Mode 2 lists a company's jobs and mode 3 a subscription's
 * jobs, both by the "info" extra. goToSearch builds each request from the mode, the record and
 * mNameMap. dataLoaded replaces the list when the request's start_index was "0" and appends
 * otherwise, and it stores the server's nextid for the next pull-up. Filter picks come back
 * through onActivityResult and restart the search at page "0".
 */
package com.pelrotia.recruit.ui.module.job;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.pelrotia.recruit.api.JobSearchRecord;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.JobListAdapter;
import com.pelrotia.recruit.ui.dict.AreaSelectActivity;
import com.pelrotia.recruit.ui.dict.DictSelectActivity;
import com.pelrotia.recruit.utils.PeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,HttpListener<String>,AdapterView.OnItemClickListener{
	/**
	 * Start index sent as start_index. "0" asks for the first page, and later values come only
	 * from the server's nextid, so each pull-up continues after the last page received.
	 */
	private String nextId = "0";
	/**
	 * Page size, sent as "num" on every request.
	 */
	private String pageSize = "10";
	/**
	 * Both maps are keyed by the request codes used in onClick: 6 for salary, 8 for publish time
	 * and 9 for city. goToSearch sends the names in mNameMap as filters, and mIdMap keeps the
	 * matching picked ids.
	 */
	private Map<Integer, String> mIdMap = new HashMap<Integer, String>();
	private Map<Integer, String> mNameMap = new HashMap<Integer, String>();
	private TextView salaryView;
	private TextView timeView;
	private PullToRefreshListView pullToRefreshListView;
	private JobListAdapter jobListAdapter;
	private int fromType;
	private String info;
	private String title;
	private JobSearchRecord jobSearchRecord;
	/**
	 * Set from the "isfirst" extra and cleared by the first reply. While it is set, dataLoaded
	 * saves jobSearchRecord once, with the result count when the load succeeds and without it when
	 * it fails.
	 */
	private boolean isFirst;
	private TextView cityView;

	@Override
	protected int getContentView()
	{
		return R.layout.search_result_layout;
	}

	private LinearLayout loadingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String data = getIntent().getStringExtra("json");
		isFirst = getIntent().getBooleanExtra("isfirst",false);
		fromType = getIntent().getIntExtra("fromtype",1);
		info = getIntent().getStringExtra("info");
		title = getIntent().getStringExtra("title");
		cityView = (TextView)findViewById(R.id.select_city_tv);
		// Mode 1 parses the search record and shows the filter bar. The record's area seeds the
		// city filter under key 9, so the first request already sends it as area.
		if(fromType == 1){
			setTitle(getString(R.string.searchresult_title));
			try {
				jobSearchRecord = JsonDataFactory.getData(JobSearchRecord.class, new JSONObject(data));
			} catch (Exception e) {
				e.printStackTrace();
			}
			findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(jobSearchRecord.area)){
				cityView.setText(jobSearchRecord.area);
				mNameMap.put(9, jobSearchRecord.area);
			}
		}else {
			setTitle(title);
			findViewById(R.id.select_layout).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_select_city).setOnClickListener(this);
		findViewById(R.id.btn_select_salary).setOnClickListener(this);
		findViewById(R.id.btn_select_time).setOnClickListener(this);
		salaryView = (TextView) findViewById(R.id.select_salary_tv);
		timeView = (TextView) findViewById(R.id.select_time_tv);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		// Only pull-from-end is enabled, so pulling loads the next page. dataLoaded turns it off
		// once the server reports no further page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(this);
		jobListAdapter = new JobListAdapter(this, new ArrayList<JobDetails>(), 2);
		pullToRefreshListView.setAdapter(jobListAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		nextId = "0";
		// The first page is requested at once, and the loading view stays up until dataLoaded
		// dismisses it.
		showDialog(pullToRefreshListView, loadingLayout, "", true);
		goToSearch(nextId);
	}


	@Override
	public void onClick(View v) {

		// The request codes 6, 9 and 8 come back in onActivityResult, where they are also the keys
		// for the picked salary, city and time.
		if (v.getId() == R.id.btn_select_city) {
			Intent intent = new Intent(this, AreaSelectActivity.class);
			intent.putExtra("style","personal");
			startActivityForResult(intent, 9);
		} else if (v.getId() == R.id.btn_select_salary) {
			Intent intent = new Intent(this, DictSelectActivity.class);
			intent.putExtra("title", getString(R.string.personal_search_choose_month));
			intent.setData(Uri.parse("http://dict.example/dict/vancloud_salary"));
			startActivityForResult(intent, 6);
		} else if (v.getId() == R.id.btn_select_time) {
			Intent intent = new Intent(this, DictSelectActivity.class);
			intent.putExtra("title", getString(R.string.personal_search_choose_publish_time));
			intent.setData(Uri.parse("http://dict.example/dict/job_issuedate"));
			startActivityForResult(intent, 8);

		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Requests the page starting at nextId, which was stored from the previous reply's nextid.
		goToSearch(nextId);
		
	}

	/**
	 * Builds one page request. Mode 3 posts to the subscription endpoint with info as
	 * subscribe_id, mode 2 posts to search/job with info as company_id, and any other mode adds
	 * the record's keyword, industry and function fields plus the picked city, salary and time
	 * names. Empty values are left out, so with only a city picked, area is the one filter added
	 * to user_id, start_index and num.
	 */
	public void goToSearch(String nextid) {
		mNetworkManager = getApplicationProxy().getNetworkManager();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", PrfUtils.getUserId(this));
		String url ;
		if(fromType == 3){
			url = "personal_job/subscribeJobs";
			params.put("subscribe_id", info);
		}else{
			url = "search/job";
			if(fromType == 2){
				params.put("company_id", info);
			}else {
				if(!TextUtils.isEmpty(jobSearchRecord.keyword)){
					params.put("key_type",jobSearchRecord.key_type);
					params.put("keyword",jobSearchRecord.keyword);
				}
				if(!TextUtils.isEmpty(mNameMap.get(9))){
					params.put("area", mNameMap.get(9));
				}
				if(!TextUtils.isEmpty(jobSearchRecord.company_industrys)){
					params.put("company_industrys",jobSearchRecord.company_industrys);
				}
				if(!TextUtils.isEmpty(jobSearchRecord.func_types)){
					params.put("func_types",jobSearchRecord.func_types);
				}
				if(!TextUtils.isEmpty(mNameMap.get(6))){
					params.put("salary_range", mNameMap.get(6));
				}
				if(!TextUtils.isEmpty(mNameMap.get(8))){
					params.put("end_date", mNameMap.get(8));
				}

			}
		}
		params.put("start_index", nextid);
		params.put("num", pageSize);
		NetworkPath networkPath = new NetworkPath(ApiUtils.generatorUrl(this, url), params, this);
		// The reply reaches dataLoaded under CALLBACK_INFO. networkPath keeps the posted values,
		// so dataLoaded can read which start_index it answered.
		mNetworkManager.load(CALLBACK_INFO, networkPath, this);

	}
	@Override
	public void dataLoaded(int callbackId, NetworkPath networkPath, RootData rootData) {
		// The loading view and the pull indicator are cleared before success is checked, so
		// neither stays visible after an error.
		dismisDialog(pullToRefreshListView, loadingLayout);
		pullToRefreshListView.onRefreshComplete();
		boolean isSuc = ActivityUtils.prehandleNetworkData(this, this, callbackId, networkPath, rootData, true);
		if (!isSuc) {
			showDialog(loadingLayout, loadingLayout, getString(R.string.loading_error), false);
			if (isFirst) {
				PeUtils.saveJobSearchRecord(this, jobSearchRecord);
				isFirst = false;
			}
		} else {
			switch (callbackId) {
				case CALLBACK_INFO:
					List<JobDetails> list_Job = new ArrayList<JobDetails>();
					// The start_index of the request that produced this reply decides between
					// replacing and appending below, whatever nextId holds by now.
					String prevId = networkPath.getPostValues().get("start_index");
					try {
						String data = rootData.getJson().getString("data");
						JSONObject  jsonObject = new JSONObject(data);
						String nextStr = jsonObject.getString("nextid");
						if (isFirst) {
							jobSearchRecord.count = jsonObject.getInt("count");
							PeUtils.saveJobSearchRecord(this,jobSearchRecord);
							isFirst = false;
						}
						// An empty or "0" nextid marks the last page, so pull-up is turned off
						// until a filter change reloads a result that has a next page.
						if (!TextUtils.isEmpty(nextStr) && !"0".equals(nextStr)) {
							nextId = nextStr;
							pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						} else {
							pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
						// If any parse step throws, list_Job stays the empty list created above. A
						// first page then shows the no-jobs message, and an appended page adds
						// nothing.
						list_Job = JsonDataFactory.getDataArray(JobDetails.class,jsonObject.getJSONArray("records"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (jobListAdapter == null) {
						jobListAdapter = new JobListAdapter(this, list_Job, 2);
						pullToRefreshListView.setAdapter(jobListAdapter);
					} else {
						// A "0" start index means a fresh search, either the first load or one
						// after a filter change, so the old rows are replaced. Other pages are
						// appended to the adapter's current list.
						if ("0".equals(prevId)) {
							jobListAdapter.myNotifyDataSetChanged(list_Job);
						} else {

							List<JobDetails> dateList = jobListAdapter.getDateList();
							dateList.addAll(list_Job);
							jobListAdapter.myNotifyDataSetChanged(dateList);
						}

					}
					// When no rows remain, the no-jobs message is shown in the loading view's
					// place.
					if (jobListAdapter.getDateList().size() <= 0) {
						showDialog(pullToRefreshListView, loadingLayout, getString(R.string.personal_no_job_list), false);
						pullToRefreshListView.setVisibility(View.VISIBLE);
					}
					break;

			}

		}
	}

	@Override
	public void onResponse(String response) {

	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header views, so the header count is subtracted to index the
		// adapter's list. The job's JSON goes to the detail screen as the "info" extra.
		JobDetails jobDetails = jobListAdapter.getDateList().get(position-pullToRefreshListView.getRefreshableView().getHeaderViewsCount());
		Intent intent = new Intent(this, JobDetailActivity.class);
		intent.putExtra("info", jobDetails.getJson().toString());
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned name is shown on the filter button and stored as the filter value. Each
		// pick resets nextId to "0", so dataLoaded replaces the list instead of appending to it.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			String id = data.getStringExtra("id");
			switch (requestCode) {

				case 6:
					salaryView.setText(name);
					mNameMap.put(6, name);
					mIdMap.put(6, id);
					nextId = "0";
					showDialog(pullToRefreshListView, loadingLayout, "", true);
					goToSearch(nextId);
					break;
				case 8:
					timeView.setText(name);
					mNameMap.put(8, name);
					mIdMap.put(8, id);
					nextId = "0";
					showDialog(pullToRefreshListView, loadingLayout, "", true);
					goToSearch(nextId);
					break;
				case 9:
					cityView.setText(name);
					mNameMap.put(9, name);
					mIdMap.put(9, id);
					nextId = "0";
					showDialog(pullToRefreshListView, loadingLayout, "", true);
					goToSearch(nextId);
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	/**
	 * Callback id passed to load and matched in dataLoaded.
	 */
	private static final  int CALLBACK_INFO = 1;
	private NetworkManager mNetworkManager;
}

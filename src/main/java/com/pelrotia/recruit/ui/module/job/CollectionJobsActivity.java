/*
 * Lists the jobs the user has saved as favourites in a swipe-to-delete, pull-up-to-load list.
 * Pages come from personal_job/favorite_jobs, and removals go through
 * personal_job/delete_favorite. Both requests return to dataLoaded, which tells them apart by
 * callback id. List replies replace or extend the adapter's list depending on the start_index they
 * were sent with. Delete replies remove the row whose index was saved in positionID, or clear
 * everything when no job_id was sent. Tapping a row opens JobDetailActivity, whose result can mark
 * the row as applied or drop it, and whenever the list becomes empty a no-data view replaces it.
 */
package com.pelrotia.recruit.ui.module.job;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.swipemenu.SwipeMenu;
import com.pelrotia.common.view.swipemenu.SwipeMenuCreator;
import com.pelrotia.common.view.swipemenu.SwipeMenuItem;
import com.pelrotia.common.view.swipemenu.SwipeMenuListView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.JobDetails;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.JobListAdapter;
import com.pelrotia.recruit.utils.Utils;
import com.pelrotia.recruit.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionJobsActivity extends BaseActivity implements HttpListener<String>, PullToRefreshBase.OnRefreshListener2, SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {
    /**
     * Callback ids passed to NetworkManager.load; dataLoaded compares against the literal 1 as
     * well as these constants.
     */
    private static final int CALLBACK_FAVORITEJOBS = 1;
    private static final int CALLBACK_DELETEFAVORITE = 2;

    private PullToRefreshSwipeMenuListView listView;
    private JobListAdapter jobListAdapter;
    private NetworkManager mNetworkManager;
    private LinearLayout loadingLayout;
    /**
     * Page size sent as num with each list request.
     */
    private String num = "12";
    /**
     * Cursor sent as start_index. "0" asks for the first page, and the value is replaced by each
     * reply's non-zero nextid.
     */
    private String nextId = "0";
    /**
     * Right title entry created in onCreate and hidden whenever the list becomes empty.
     */
    private TextView rightView;

    @Override
    protected int getContentView() {
        return R.layout.collection_jobs_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.collection_position));
        rightView = initRightTv(getString(R.string.empty));
        mNetworkManager = getApplicationProxy().getNetworkManager();
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.pull_list);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        // Only pull-up is enabled: the first page is fetched once here, and onPullDownToRefresh
        // does nothing.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        jobListAdapter = new JobListAdapter(this, new ArrayList<JobDetails>(), 2, 1);
        listView.setAdapter(jobListAdapter);
        listView.getRefreshableView().setOnMenuItemClickListener(this);
        listView.getRefreshableView().setMenuCreator(creator);
        listView.setOnItemClickListener(this);
        findViewById(R.id.fav_btn).setOnClickListener(this);
        nextId = "0";
        // The full-screen loading layout covers the list until the first reply reaches dataLoaded.
        showDialog(listView, loadingLayout, "", true);
        getFavoritejobs(nextId);

    }

    /**
     * With an empty jobid the job_id parameter is left out of the request entirely, and dataLoaded
     * treats such a reply as every favourite deleted, clearing the list.
     */
    public void deleteFavorite(String jobid) {

        showLoadingDialog(this, getString(R.string.prompt_info_common));
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(this));
        if (!TextUtils.isEmpty(jobid)) {
            params.put("job_id", jobid);
        }
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/delete_favorite"), params, this);
        mNetworkManager.load(CALLBACK_DELETEFAVORITE, path, this);
    }

    public void getFavoritejobs(String nextid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("start_index", nextid);
        params.put("num", num);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/favorite_jobs"), params, this);
        mNetworkManager.load(CALLBACK_FAVORITEJOBS, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // Id 1 is CALLBACK_FAVORITEJOBS. List loads used the full-screen layout and the pull
        // indicator while deletes used the modal dialog, so each is dismissed by its matching
        // call.
        if (callbackId == 1) {
            dismisDialog(listView, loadingLayout);
            listView.onRefreshComplete();
        } else {
            dismisLoadingDialog();
        }
        // The JSON is parsed only when this shared pre-check returns true. For a failed list load,
        // the loading layout is shown again with an error message instead.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!safe) {
            if (callbackId == 1) {
                showDialog(loadingLayout, loadingLayout, getString(R.string.loading_error), false);
            }
        } else {
            switch (callbackId) {
                case CALLBACK_FAVORITEJOBS:
                    List<JobDetails> jobDetailses = new ArrayList<JobDetails>();
                    String oldeNextId = path.getPostValues().get("start_index");
                    String data;
                    // If parsing throws, jobDetailses stays an empty list. A first-page reply then
                    // still clears the list, and a later one appends nothing.
                    try {
                        data = rootData.getJson().getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String id = jsonObject.getString("nextid");
                        // An empty or "0" nextid marks the last page, so pull-up paging stops.
                        if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
                            nextId = id;
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        jobDetailses = JsonDataFactory.getDataArray(JobDetails.class,
                                jsonObject.getJSONArray("records"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jobListAdapter == null) {
                        jobListAdapter = new JobListAdapter(this, jobDetailses, 2, 1);
                        listView.setAdapter(jobListAdapter);
                    } else {
                        // The start_index stored in the request decides the merge: "0" replaces
                        // the list and anything else appends. For example, a page sent with
                        // start_index "12" adds its records after the rows already shown.
                        if ("0".equals(oldeNextId)) {
                            jobListAdapter.myNotifyDataSetChanged(jobDetailses);
                        } else {
                            List<JobDetails> list = jobListAdapter.getDateList();
                            list.addAll(jobDetailses);
                            jobListAdapter.myNotifyDataSetChanged(list);
                        }
                    }
                    if (jobListAdapter.getDateList().size() <= 0) {
                        findViewById(R.id.layout01).setVisibility(View.GONE);
                        findViewById(R.id.nodata_info).setVisibility(View.VISIBLE);
                        rightView.setVisibility(View.GONE);
                    }
                    break;
                case CALLBACK_DELETEFAVORITE:
                    // job_id was left out of the request when deleting everything, so it reads
                    // back null here and the empty branch runs.
                    String jobid = path.getPostValues().get("job_id");
                    if (TextUtils.isEmpty(jobid)) {
                        jobListAdapter.myNotifyDataSetChanged(new ArrayList<JobDetails>());
                        findViewById(R.id.layout01).setVisibility(View.GONE);
                        findViewById(R.id.nodata_info).setVisibility(View.VISIBLE);
                        rightView.setVisibility(View.GONE);
                    } else {
                        List<JobDetails> list = jobListAdapter.getDateList();
                        // positionID was set in onMenuItemClick when this delete was started; the
                        // removal relies on it still pointing at the same row when the reply
                        // arrives.
                        list.remove(positionID);
                        jobListAdapter.myNotifyDataSetChanged(list);
                        if (jobListAdapter.getDateList().size() <= 0) {
                            findViewById(R.id.layout01).setVisibility(View.GONE);
                            findViewById(R.id.nodata_info).setVisibility(View.VISIBLE);
                            rightView.setVisibility(View.GONE);
                        }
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
        getFavoritejobs(nextId);
    }

    /**
     * Builds one red, 90dp-wide delete item for every row's swipe menu; as the only item, it is
     * index 0 in onMenuItemClick.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(CollectionJobsActivity.this);
            openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00, 0x00)));
            openItem.setWidth(Utils.dp2px(CollectionJobsActivity.this, 90));
            openItem.setTitle(getString(R.string.personal_del));
            openItem.setTitleSize(18);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                positionID = position;
                JobDetails jobDetails = jobListAdapter.getDateList().get(position);
                deleteFavorite(jobDetails.job_id);
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's positions include header views, so they are subtracted to index the adapter's
        // list; with one header, a tap at position 3 opens row 2. The same corrected index goes
        // out as the "position" extra so the result can find the row again.
        JobDetails jobDetails = jobListAdapter.getDateList().get(position - listView.getRefreshableView().getHeaderViewsCount());
        Intent intent = new Intent(this, JobDetailActivity.class);
        intent.putExtra("info", jobDetails.getJson().toString());
        intent.putExtra("position", position - listView.getRefreshableView().getHeaderViewsCount());
        startActivityForResult(intent, 500);
    }

    /**
     * Index of the row whose delete is in flight; -1 until a swipe delete is chosen.
     */
    int positionID = -1;

    @Override
    public void onClick(View v) {
        // tv_right deletes every favourite; fav_btn closes this screen with RESULT_OK.
        if (v.getId() == R.id.tv_right) {
            deleteFavorite("");
        } else if (v.getId() == R.id.fav_btn) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely, for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 500:
                    // The detail screen returns the row index it was opened with. A missing value
                    // becomes -1, which skips all updates.
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0) {
                        boolean favrefresh = data.getBooleanExtra("favrefresh", false);
                        boolean sendrefresh = data.getBooleanExtra("sendrefresh", false);
                        if (sendrefresh) {
                            List<JobDetails> list = jobListAdapter.getDateList();
                            JobDetails jobDetails = list.get(position);
                            // The flag is set both on the field and in the row's JSON, since
                            // onItemClick passes the getJson() text to the detail screen.
                            jobDetails.has_send_history = true;
                            try {
                                jobDetails.getJson().put("has_send_history", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jobListAdapter.myNotifyDataSetChanged(list);
                        }
                        if (favrefresh) {
                            List<JobDetails> list = jobListAdapter.getDateList();
                            // favrefresh drops the row locally, without reloading from the server.
                            list.remove(position);
                            jobListAdapter.myNotifyDataSetChanged(list);
                            if (jobListAdapter.getDateList().size() <= 0) {
                                findViewById(R.id.layout01).setVisibility(View.GONE);
                                findViewById(R.id.nodata_info).setVisibility(View.VISIBLE);
                                rightView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

/*
 * Collects job search criteria (keyword, area, industry and function), each chosen in a separate
 * screen started for a result, and opens SearchResultActivity with them as JSON. Chosen names and
 * ids are kept in two maps keyed by the request code of the picker that returned them (9 area, 20
 * keyword, 21 industry, 22 function). packageData builds the search record from the names. Past
 * searches are loaded off the main thread each time the screen resumes and shown in a list, with
 * an empty-state text and a clear button.
 */
package com.pelrotia.recruit.ui.module.job;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.view.NoScrollListview;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.JobSearchRecord;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.SearchRecordAdapter;
import com.pelrotia.recruit.ui.dict.AreaSelectActivity;
import com.pelrotia.recruit.ui.dict.JobDictSelectActivity;
import com.pelrotia.recruit.ui.module.KeyworkActivity;
import com.pelrotia.recruit.utils.PeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobSearchActivity extends BaseActivity {
    private TextView keywordView;
    /**
     * Keyword type returned by the keyword picker, 1 if that extra is missing and 0 before any
     * pick.
     */
    int keyType;
    private TextView locationView;
    private TextView industryView;
    private TextView functionalView;
    private TextView nodataInfoView;
    private NoScrollListview listview;
    private TextView removeHistoryBtn;
    private SearchRecordAdapter searchRecordAdapter;
    /**
     * Both maps use the picker request codes as keys, so a picker's result and the value it is
     * later sent back share one key.
     */
    private Map<Integer, String> mIdMap=new HashMap<>();
    private Map<Integer, String> mNameMap=new HashMap<>();

    @Override
    protected int getContentView() {
        return R.layout.job_search_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.job_search_title));
        findViewById(R.id.btn_keyword).setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        findViewById(R.id.btn_industry).setOnClickListener(this);
        findViewById(R.id.btn_functional).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        removeHistoryBtn = (TextView) findViewById(R.id.btn_remove_history);
        removeHistoryBtn.setOnClickListener(this);
        keywordView = (TextView) findViewById(R.id.tv_keyword);
        locationView = (TextView) findViewById(R.id.tv_location);
        industryView = (TextView) findViewById(R.id.tv_industry);
        functionalView = (TextView) findViewById(R.id.tv_functional);
        nodataInfoView = (TextView) findViewById(R.id.nodata_info);
        listview = (NoScrollListview) findViewById(R.id.record_list);
        listview.setFocusable(false);
        searchRecordAdapter = new SearchRecordAdapter(this, new ArrayList<JobSearchRecord>());
        listview.setAdapter(searchRecordAdapter);
        String city = getIntent().getStringExtra("city");
        // A "city" extra prefills only the area name and label; its id stays unset.
        if(!TextUtils.isEmpty(city)){
            mNameMap.put(9,city);
            locationView.setText(city);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {

            JobSearchRecord jobSearchRecord = packageData();
            // At least one of keyword, industry, function or area must be non-empty; key_type and
            // count alone do not make a search.
            if (TextUtils.isEmpty(jobSearchRecord.keyword) && TextUtils.isEmpty(jobSearchRecord.company_industrys) && TextUtils
                    .isEmpty(jobSearchRecord.func_types) &&
                    TextUtils.isEmpty(jobSearchRecord.area)) {
                Toast.makeText(this, getString(R.string.search_record_prompt), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, SearchResultActivity.class);
                intent.putExtra("isfirst", true);
                // The whole record is serialized with Gson and sent along with an isfirst flag of
                // true.
                intent.putExtra("json", new Gson().toJson(jobSearchRecord));
                startActivity(intent);
            }

        } else if (v.getId() == R.id.btn_keyword) {
            Intent intent = new Intent(this, KeyworkActivity.class);
            startActivityForResult(intent, 20);
        } else if (v.getId() == R.id.btn_location) {
            Intent intent = new Intent(this, AreaSelectActivity.class);
            intent.putExtra("style","personal");
            startActivityForResult(intent, 9);
        } else if (v.getId() == R.id.btn_industry) {
            Intent intent = new Intent(this, JobDictSelectActivity.class);
            // The current industry name and id are passed so the picker can start from the present
            // choice.
            intent.putExtra("name",  mNameMap.get(21));
            intent.putExtra("id", mIdMap.get(21));
            intent.putExtra("type", 2);
            startActivityForResult(intent, 21);
        } else if (v.getId() == R.id.btn_functional) {
            Intent intent = new Intent(this, JobDictSelectActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("name", mNameMap.get(22));
            intent.putExtra("id", mIdMap.get(22));
            startActivityForResult(intent, 22);
        } else if (v.getId() == R.id.btn_remove_history) {
            // Clearing writes an empty string under the per-user key (user id followed by
            // "jobsearchrecord") and then reloads the list.
            PrfUtils.savePrfparams(this, PrfUtils.getUserId(this)+"jobsearchrecord", "");
            initSearchRecordHistory();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled picker leaves the previous selection and label untouched.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            String id = data.getStringExtra("id");
            switch (requestCode) {
                case 9:
                    locationView.setText(name);
                    mNameMap.put(9, name);
                    mIdMap.put(9, id);
                    break;
                case 20:
                    // Only the keyword picker returns a keyword type; the other pickers leave
                    // keyType as it was.
                    keyType = data.getIntExtra("keywordtype", 1);
                    keywordView.setText(name);
                    mNameMap.put(20, name);
                    mIdMap.put(20, id);
                    // An empty keyword is stored as empty, so it does not count as a criterion,
                    // but the label shows the "unlimited" text.
                    if(TextUtils.isEmpty(name)){
                        keywordView.setText(getString(R.string.unlimited));
                    }
                    break;
                case 21:
                    industryView.setText(name);
                    mNameMap.put(21, name);
                    mIdMap.put(21, id);
                    break;
                case 22:
                    functionalView.setText(name);
                    mNameMap.put(22, name);
                    mIdMap.put(22, id);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        }
    }

    public JobSearchRecord packageData() {
        JobSearchRecord jobSearchRecord = new JobSearchRecord();
        // Concatenation turns the int into a string, so an unset keyType is sent as "0".
        jobSearchRecord.key_type = "" + keyType;
        jobSearchRecord.area = mNameMap.get(9);
        jobSearchRecord.keyword = mNameMap.get(20);
        // Choosing the "all industry categories" entry means no filter: when the stored name
        // equals that string, company_industrys becomes "", and the same holds for functions
        // below.
        if(!TextUtils.isEmpty(mNameMap.get(21)) && getString(R.string.all_industry_categories).equals(mNameMap.get(21))){
            jobSearchRecord.company_industrys = "";
        }else{
            jobSearchRecord.company_industrys = mNameMap.get(21);
        }
        if(!TextUtils.isEmpty(mNameMap.get(22)) && getString(R.string.all_functional_categories).equals(mNameMap.get(22))){
            jobSearchRecord.func_types = "";
        }else{
            jobSearchRecord.func_types = mNameMap.get(22);
        }

        // A new record always starts with count 0.
        jobSearchRecord.count = 0;
        return jobSearchRecord;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the history current after returning from the results
        // screen.
        initSearchRecordHistory();

    }

    public void initSearchRecordHistory() {
        new AsyncTask<Void, Void, List<JobSearchRecord>>() {
            @Override
            protected List<JobSearchRecord> doInBackground(Void... voids) {

                List<JobSearchRecord> list = PeUtils.getJobSearchRecords(JobSearchActivity.this);
                return list;
            }

            @Override
            protected void onPostExecute(List<JobSearchRecord> jobSearchRecords) {
                // The adapter is created in onCreate, so the null branch applies only if it has
                // been cleared since then.
                if (searchRecordAdapter == null) {
                    searchRecordAdapter = new SearchRecordAdapter(JobSearchActivity.this, jobSearchRecords);
                } else {
                    searchRecordAdapter.myNotifyDataSetChanged(jobSearchRecords);
                }
                // An empty history shows the no-data text and hides both the list and the clear
                // button; otherwise the reverse.
                if (searchRecordAdapter.getDateList().size() == 0) {
                    nodataInfoView.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.INVISIBLE);
                    removeHistoryBtn.setVisibility(View.GONE);
                } else {
                    nodataInfoView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    removeHistoryBtn.setVisibility(View.VISIBLE);
                }
            }
        }.execute();

    }
}

/*
 * Lists the user's talent assessments and opens AssessResultActivity for the one chosen. onCreate
 * sets up an empty adapter and calls initDate, whose reply arrives in dataLoaded under
 * APPOINTMENT_RECORD. There the "data" JSON array is parsed and appended to the adapter's list. An
 * adapter button (typeAction) or a row tap (onItemClick) starts the result screen with the same
 * extras. An item with status "N" gets only its exam url; any other item also gets a full
 * reportUrl, which makes the result screen show the report with interception off.
 */
package com.pelrotia.recruit.ui.module.talentassess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.TalentAssess;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.TalentAssessAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TalentAssessActivity extends BaseActivity implements HttpListener<String>, TalentAssessAdapter.ClickResumeListener, AdapterView.OnItemClickListener {
    /**
     * Loader id passed to Api.talentAssesslist and matched in dataLoaded.
     */
    private final int APPOINTMENT_RECORD = 1;
    private RelativeLayout defaultView;
    private LinearLayout loadingLayout;
    private ListView listView;
    private TalentAssessAdapter talentAssessAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_talent_assess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.vancloud_personnel_assessment));
        defaultView = (RelativeLayout) findViewById(R.id.default_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // Created empty so the adapter is never null; dataLoaded adds the loaded rows to its list.
        talentAssessAdapter = new TalentAssessAdapter(this, new ArrayList<TalentAssess>());
        listView.setAdapter(talentAssessAdapter);
        talentAssessAdapter.setClickResumeListener(this);
        initDate();
        // Creates a Weibo API instance and registers the app with the Weibo client; the instance
        // is not kept after onCreate.
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    private void initDate() {
        // Shown before the request; dataLoaded closes it with dismisDialog before looking at the
        // reply.
        showDialog(listView, loadingLayout, "", true);
        Api.talentAssesslist(this, APPOINTMENT_RECORD, this);
    }

    @Override
    public void dataLoaded(int loader_id, NetworkPath path, RootData rootData) {
        dismisDialog(listView, loadingLayout);
        boolean isVaild = ActivityUtils.prehandleNetworkData(this, this, loader_id, path, rootData, true);
        // Invalid replies, as judged by ActivityUtils.prehandleNetworkData, show the loading-error
        // message in place of the list.
        if (!isVaild) {
            showDialog(listView, loadingLayout, getString(R.string.loading_error), false);
        } else {
            switch (loader_id) {
                case APPOINTMENT_RECORD:
                    List<TalentAssess> list = new ArrayList<TalentAssess>();
                    try {
                        Class<TalentAssess> clazz = TalentAssess.class;
                        // "data" holds a JSON array as a string. Any parsing failure shows the
                        // error message, and break skips the view updates below.
                        String tempStr = rootData.getJson().getString("data");
                        JSONArray array = new JSONArray(tempStr);
                        list = JsonDataFactory.getDataArray(clazz, array);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showDialog(listView, loadingLayout, getString(R.string.loading_error), false);
                        break;
                    }
                    // A null or empty result shows the default layout and hides the list.
                    if (list != null && list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        defaultView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    if (talentAssessAdapter == null) {
                        talentAssessAdapter = new TalentAssessAdapter(this, list);
                        listView.setAdapter(talentAssessAdapter);
                    } else {
                        // Rows are appended to the list the adapter already holds, and nothing
                        // here clears it, so a reload adds to the rows already shown.
                        List<TalentAssess> mlist = talentAssessAdapter.getMlist();
                        mlist.addAll(list);
                        talentAssessAdapter.myNotifyDataSetChanged(mlist);
                    }
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onResponse(String result) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen returning RESULT_OK with request code 100 triggers a reload through
        // initDate.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            initDate();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void typeAction(TalentAssess item) {
        // Status "N" opens the exam page. Any other status also sends a reportUrl, built by
        // joining getReport_url to the base url, so AssessResultActivity loads the report
        // directly.
        if ("N".equals(item.status)) {
            Intent intent = new Intent(this, AssessResultActivity.class);
            intent.putExtra("url", item.url);
            intent.putExtra("id", item.id);
            intent.putExtra("name", item.name);
            intent.putExtra("price", item.price);
            startActivity(intent);
        } else {
            String reportUrl = ApiUtils.generatorUrl(this, item.getReport_url());
            Intent intent = new Intent(this, AssessResultActivity.class);
            intent.putExtra("id", item.id);
            intent.putExtra("name", item.name);
            intent.putExtra("price", item.price);
            intent.putExtra("url", item.url);
            intent.putExtra("reportUrl", reportUrl);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object mTalentAssess = parent.getItemAtPosition(position);
        // The instanceof check skips any row whose item is not a TalentAssess, including null.
        if (mTalentAssess instanceof TalentAssess) {
            TalentAssess mTalent = (TalentAssess) mTalentAssess;
            // Builds the same extras as typeAction, so a row tap and the adapter button open the
            // same screen.
            if ("N".equals(mTalent.status)) {
                Intent intent = new Intent(this, AssessResultActivity.class);
                intent.putExtra("url", mTalent.url);
                intent.putExtra("id", mTalent.id);
                intent.putExtra("name", mTalent.name);
                intent.putExtra("price", mTalent.price);
                startActivity(intent);
            } else {
                String reportUrl = ApiUtils.generatorUrl(this, mTalent.getReport_url());
                Intent intent = new Intent(this, AssessResultActivity.class);
                intent.putExtra("id", mTalent.id);
                intent.putExtra("name", mTalent.name);
                intent.putExtra("price", mTalent.price);
                intent.putExtra("url", mTalent.url);
                intent.putExtra("reportUrl", reportUrl);
                startActivity(intent);
            }
        }
    }


}

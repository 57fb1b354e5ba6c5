/*
 * Shows the signed-in user's resumes and lets them open, add, delete or change the open flag of
 * each one. Every change ends in initDate, which fetches the list again, and dataLoaded routes
 * each reply by its callback id (RESUME_LIST, RESUME_DEL or RESUME_IS_OPEN). mIndexer holds the
 * resumes ticked in delete mode, keyed by resume_id. The adapter reads and writes mIndexer through
 * the OnSelected, OnUnSelected and OnIsSelect callbacks, so ticks survive each
 * notifyDataSetChanged. The list is also fetched in onResume, after a child screen returns
 * RESULT_OK for request code 100, and on the local broadcast
 * "android.video.resume.edit.successful".
 */
package com.pelrotia.recruit.ui.module.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.rd.xpkuisdk.XpkSdk;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.ResumeList;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.ResumeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * 简历列表
 */
public class ResumeListActivity extends BaseActivity implements View.OnClickListener, HttpListener<String>, ResumeListAdapter.OnSelectListener, ResumeListAdapter.ChangeTypeListener {

    /**
     * Callback ids passed to each Api call and matched in dataLoaded, so one listener can tell the
     * three replies apart.
     */
    private final int RESUME_LIST = 1;
    private final int RESUME_DEL = 2;
    private final int RESUME_IS_OPEN = 3;

    private ResumeListAdapter resumeListAdapter;
    private ListView listView;
    private LinearLayout loadingLayout;
    private TextView mAllTv;
    private Receiver receiver;
    /**
     * True until the first list reply is handled, so the full-screen loading view appears only on
     * the first fetch and later refreshes update the list in place.
     */
    private boolean isloading=true;

    @Override
    protected int getContentView() {
        return R.layout.activity_resume_list;
    }

    private HashMap<String, ResumeList> mIndexer = new HashMap<String, ResumeList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XpkSdk keys come from stored preferences and must be set before the SDK is
        // initialised here.
        String appkey = PrfUtils.getPrfparams(this, "rd_appkey");
        String appSecret = PrfUtils.getPrfparams(this, "rd_appsecret");
        XpkSdk.init(this, appkey, appSecret);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mAllTv = (TextView) findViewById(R.id.tv_select_all);
        mAllTv.setOnClickListener(this);
        findViewById(R.id.btn_del).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.btn_del_resume).setOnClickListener(this);
        // Starts with an empty list that the first RESUME_LIST reply fills; the adapter reports
        // ticks back to this activity through both listeners set below.
        resumeListAdapter = new ResumeListAdapter(this, new ArrayList<ResumeList>());
        listView.setAdapter(resumeListAdapter);
        resumeListAdapter.setmListener(this);
        resumeListAdapter.setChangeTypeListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResumeList resumeList = (ResumeList) resumeListAdapter.getItem(position);
                // Only resume_type "text" opens the text editor; every other type goes to the
                // video screen, which also gets the video url under the "field_id" key and the
                // approval state. Both use request code 100, which onActivityResult turns into a
                // reload.
                if ("text".equals(resumeList.resume_type)) {
                    Intent intent = new Intent(ResumeListActivity.this, EditedResumeActivity.class);
                    intent.putExtra("resume_id", resumeList.resume_id);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(ResumeListActivity.this, UploadVideoResumeActivity.class);
                    intent.putExtra("resume_id", resumeList.resume_id);
                    intent.putExtra("field_id", resumeList.video_url);
                    intent.putExtra("approval", resumeList.approval);
                    startActivityForResult(intent, 100);
                }
            }
        });

        //简历上传成功
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        receiver = new Receiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("android.video.resume.edit.successful"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            // At most nine resumes: with 8 the add screen opens with fromtype true, so it reports
            // back with RESULT_OK instead of opening a second list; with 9 or more only the tip is
            // shown.
            if (resumeListAdapter.getCount() < 9) {
                Intent intent = new Intent(this, ResumeMainActivity.class);
                intent.putExtra("fromtype", true);
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(this, getString(R.string.personal_resume_list_tips), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.btn_del) {
            // Enters delete mode: the normal toolbar buttons are hidden, the select-all, cancel
            // and delete buttons are shown, and the adapter draws tick boxes.
            findViewById(R.id.btn_del).setVisibility(View.GONE);
            findViewById(R.id.btn_right).setVisibility(View.GONE);
            findViewById(R.id.btn_back).setVisibility(View.GONE);
            findViewById(R.id.tv_select_all).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_del_resume).setVisibility(View.VISIBLE);
            resumeListAdapter.setCheck(true);
            resumeListAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.tv_right) {
            findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_select_all).setVisibility(View.GONE);
            findViewById(R.id.tv_right).setVisibility(View.GONE);
            findViewById(R.id.btn_del_resume).setVisibility(View.GONE);
            mIndexer.clear();
            resumeListAdapter.setCheck(false);
            resumeListAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.btn_del_resume) {
            // The confirm dialog appears only when at least one resume is ticked; the ids are
            // gathered when OK is pressed, so ticks made while the dialog is open still count.
            if (mIndexer.size() == 0) {
                showToast(getString(R.string.personal_resume_list_msg));
            } else {
                new AlertDialog(ResumeListActivity.this).builder().setTitle(getString(R.string.personal_resume_del)).setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delAction(getIds(mIndexer));
                    }
                }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        } else if (v.getId() == R.id.tv_select_all) {
            // Acts as a toggle by comparing counts: with 4 rows and 4 ticked, it clears every
            // tick; with 4 rows and 2 ticked, it ticks all of them.
            if (mIndexer.size() == resumeListAdapter.getCount()) {
                mIndexer.clear();
                resumeListAdapter.notifyDataSetChanged();
                mAllTv.setText(getString(R.string.personal_resume_all_select));
            } else {
                selectAllAction();
                mAllTv.setText(getString(R.string.personal_resume_all_unselect));

            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * Adds every row of the adapter's list to mIndexer by resume_id, skipping rows already there,
     * then redraws so the adapter's OnIsSelect calls show every box ticked.
     */
    public void selectAllAction() {
        List<ResumeList> temList = resumeListAdapter.getMlist();
        if (temList != null && temList.size() > 0) {
            for (int i = 0; i < temList.size(); i++) {
                if (!mIndexer.containsKey(temList.get(i).resume_id)) {
                    mIndexer.put(temList.get(i).resume_id, temList.get(i));
                }
            }
        }
        resumeListAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the resume_id of each value with commas and strips the last comma. For example, two
     * entries with ids 3 and 7 give "3,7," and then "3,7". The order follows HashMap iteration,
     * not list order. An empty map gives an empty string.
     */
    public static String getIds(HashMap<String, ResumeList> map) {
        StringBuffer iidBuffer = new StringBuffer();

        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();

        while (iterator.hasNext()) {
            String keyName = iterator.next();
            ResumeList item = map.get(keyName);
            iidBuffer.append(item.resume_id).append(",");
        }
        return iidBuffer.toString().length() > 1 ? iidBuffer.toString().substring(0, iidBuffer.toString().length() - 1) : iidBuffer.toString().substring(0, iidBuffer.toString().length());
    }

    /**
     * Shows the modal loading dialog, which dataLoaded closes because the RESUME_DEL id is not
     * RESUME_LIST.
     */
    public void delAction(String ids) {
        showLoadingDialog(this, "");
        Api.delResume(this, RESUME_DEL, ids, this);
    }

    private void initDate() {
     if (isloading){
         // On later calls nothing is shown and the list stays visible while the request runs.
         showDialog(listView, loadingLayout, "", true);
     }
        Api.getResumeList(this, RESUME_LIST, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // A list fetch used the inline loading layout, while delete and open-flag requests used
        // the modal dialog, so each reply closes the matching indicator.
        if (callbackId == RESUME_LIST) {
            dismisDialog(listView, loadingLayout);
        } else {
            dismisLoadingDialog();
        }

        boolean mSafe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!mSafe) {
            // A failed reply shows the error text only for the list fetch; failed delete or
            // open-flag requests leave the screen unchanged.
            if (callbackId == RESUME_LIST) {
                showDialog(loadingLayout, loadingLayout, getString(R.string.loading_error), false);
            }
        } else {
            switch (callbackId) {
                case RESUME_LIST:
                    List<ResumeList> resumeLists = new ArrayList<>();
                    try {
                        Class c = ResumeList.class;
                        JSONArray jsonArray = rootData.getJson().getJSONArray("data");
                        // If "data" is missing or can't be parsed, the exception is printed and
                        // resumeLists stays empty, so the screen shows the no-resume state.
                        resumeLists = JsonDataFactory.getDataArray(c, jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (resumeListAdapter == null) {
                        resumeListAdapter = new ResumeListAdapter(this, resumeLists);
                        listView.setAdapter(resumeListAdapter);
                    } else {
                        // Refills the adapter's own list in place, so references to that list stay
                        // valid.
                        List<ResumeList> list = resumeListAdapter.getMlist();
                        list.clear();
                        list.addAll(resumeLists);
                        resumeListAdapter.myNotifyDataSetChanged(list);
                    }
                    // With no resumes, both the delete and add buttons are hidden and the
                    // no-resume message takes the list's place; otherwise the toolbar is put back
                    // to normal mode.
                    if (resumeListAdapter.getMlist().size() <= 0) {
                        showDialog(listView, loadingLayout, getString(R.string.personal_resume_no), false);
                        findViewById(R.id.btn_del).setVisibility(View.GONE);
                        findViewById(R.id.btn_right).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_select_all).setVisibility(View.GONE);
                        findViewById(R.id.tv_right).setVisibility(View.GONE);
                        findViewById(R.id.btn_del_resume).setVisibility(View.GONE);
                        resumeListAdapter.setCheck(false);
                        resumeListAdapter.notifyDataSetChanged();
                    }
                    isloading=false;
                    break;
                case RESUME_DEL:
                    // After a delete, the ticks are cleared and delete mode is left before the
                    // list is fetched again, so no removed id stays in mIndexer.
                    mIndexer.clear();
                    findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_select_all).setVisibility(View.GONE);
                    findViewById(R.id.tv_right).setVisibility(View.GONE);
                    findViewById(R.id.btn_del_resume).setVisibility(View.GONE);
                    resumeListAdapter.setCheck(false);
                    resumeListAdapter.notifyDataSetChanged();
                    initDate();
                    break;

                case RESUME_IS_OPEN:
                    initDate();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    initDate();
                    break;
            }
        }
    }

    @Override
    public void OnSelected(ResumeList item) {
        // Sets the select-all label from the counts: with 3 rows, the third tick makes the sizes
        // equal and the label changes to unselect-all.
        mIndexer.put(item.resume_id, item);
        if (mIndexer.size() == resumeListAdapter.getCount()) {
            mAllTv.setText(getString(R.string.personal_resume_all_unselect));
        } else {
            mAllTv.setText(getString(R.string.personal_resume_all_select));
        }
    }

    @Override
    public void OnUnSelected(ResumeList item) {
        mIndexer.remove(item.resume_id);
        // After removing a tick, the two sizes can only be equal if the rows have changed
        // meanwhile; in the usual case the label goes back to select-all.
        if (mIndexer.size() != resumeListAdapter.getCount()) {
            mAllTv.setText(getString(R.string.personal_resume_all_select));
        }
    }

    @Override
    public boolean OnIsSelect(ResumeList item) {
        // The adapter calls this to draw each tick box, so mIndexer is the only record of what is
        // ticked.
        return mIndexer.containsKey(item.resume_id);
    }

    @Override
    public void changeAction(ResumeList item) {
        showLoadingDialog(this, "");
        String temp = "";
        // Swaps "Y" and "N"; any other is_open value leaves temp as "", and that value is sent
        // unchanged. The RESUME_IS_OPEN reply then fetches the list again to show the new state.
        if ("Y".equals(item.is_open)) {
            temp = "N";
        } else if ("N".equals(item.is_open)) {
            temp = "Y";
        }
        Api.editResumeOpen(this, RESUME_IS_OPEN, item.resume_id, temp, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the list each time the screen comes back to the front, including the first time
        // after onCreate.
        initDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so it receives no broadcasts after the activity is destroyed.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        receiver = null;
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter has only this action, and this check repeats it before reloading.
            if ("android.video.resume.edit.successful".equals(intent.getAction())) {
                initDate();
            }
        }
    }
}

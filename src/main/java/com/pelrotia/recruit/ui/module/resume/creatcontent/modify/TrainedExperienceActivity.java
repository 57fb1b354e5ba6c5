/*
 * Shows the training entries of one resume, opens one for editing or starts a new one in
 * AddTrainedExperienceActivity, and deletes an entry when it is swiped. Rows come from one of two
 * sources. The local cache DAO is used when there is no resume_id extra and no cached resume id.
 * Otherwise the rows come from the "data.train" array of the resume-detail JSON. setData turns
 * either source into CreatedPublish rows for the shared adapter, and dataLoaded sorts server
 * replies by callback id: a delete removes the row stored in mPosition, and a fresh resume detail
 * is parsed again through initData.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.modify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.ACache;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.swipemenu.SwipeMenu;
import com.pelrotia.common.view.swipemenu.SwipeMenuCreator;
import com.pelrotia.common.view.swipemenu.SwipeMenuItem;
import com.pelrotia.common.view.swipemenu.SwipeMenuListView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.api.CreatedTrainedExperience;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.CreatedPublishAdapter;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedTrainedExperienceCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 培训经历列表
 */
public class TrainedExperienceActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    private SwipeMenuListView listview;
    private TextView tv_title;
    /**
     * Holds the resume id stored under "android.text.resume.id". Each choice between local cache
     * and server reads this key again with getAsString rather than keeping a copy.
     */
    private ACache mCache;
    //请求 简历详情
    private static final int RESUME_DETAL = 2;
    //简历详情
    private String jsonInfo;
    private String resume_id;
    /**
     * Passed on to the editor only when it is not empty; nothing else in this screen reads it.
     */
    private String is_from;
    private CreatedPublishAdapter createdPublishAdapter;
    /**
     * Row swiped for a server delete, kept until the DEL_CALL_BACK reply arrives. Only one
     * position is held, so a later swipe replaces it.
     */
    private int mPosition;
    private CreatedTrainedExperienceCacheDaoImp createdTrainedExperienceCacheDaoImp;
    /**
     * Callback id for the delete request. It differs from RESUME_DETAL (2) so that dataLoaded can
     * tell the two replies apart.
     */
    private final int DEL_CALL_BACK = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_list_publish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_trained));
        // The cache has to exist before initData and the handlers run, because they all read the
        // resume id from it.
        mCache = ACache.get(this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");
        createdTrainedExperienceCacheDaoImp = new CreatedTrainedExperienceCacheDaoImp(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        findViewById(R.id.title_layout).setOnClickListener(this);
        tv_title.setText(getString(R.string.personal_add_trained));
        // The adapter starts empty and is attached before initData, so setData refills its list
        // instead of creating a new adapter.
        createdPublishAdapter = new CreatedPublishAdapter(this, new ArrayList<CreatedPublish>());
        listview.setAdapter(createdPublishAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                Intent intent = new Intent(TrainedExperienceActivity.this, AddTrainedExperienceActivity.class);
                // createdPublish.id is set only for rows parsed from the server (type "2"), so
                // rows from the local cache pass an unset id as list_id.
                intent.putExtra("list_id", createdPublish.id);
                intent.putExtra("resume_id", resume_id);
                intent.putExtra("item_info", createdPublish);
                if (!TextUtils.isEmpty(is_from)) {
                    intent.putExtra("is_from", is_from);
                }
                // Request code 101 marks an edit and onClick uses 100 for a new entry;
                // onActivityResult refreshes the same way for both.
                startActivityForResult(intent, 101);
            }
        });
        // Fills the list once at start; later refreshes come from onActivityResult or from a
        // RESUME_DETAL reply.
        initData();
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        TrainedExperienceActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255,
                        0, 0)));
                // set item width
                deleteItem.setWidth(Utils.dp2px(TrainedExperienceActivity.this, 90));
                // set item title
                deleteItem.setTitle(getString(R.string.personal_del));
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);


            }
        };
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu built below holds a single delete item, so index 0 is the only case.
                switch (index) {
                    case 0:
                        CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                        mPosition = position;
                        // The intent's resume_id is tried before the cached id, and a row with no
                        // id (from the local cache) is removed locally at once. Example: resume_id
                        // empty, cache holding an id, row id present, so the server delete uses
                        // the cached id and the row disappears only when the reply arrives.
                        if (!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, resume_id);
                        } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, mCache.getAsString("android.text.resume.id"));
                        } else {
                            // Local rows have no server id, so the DAO finds them by created_time.
                            createdTrainedExperienceCacheDaoImp.deleteItem(createdPublish.created_time);
                            createdPublishAdapter.removeItemAction(position);
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        // set creator
        listview.setMenuCreator(creator);
    }

    private void initData() {
        List<CreatedTrainedExperience> createdTrainedExperiences = null;
        // When neither id exists, rows come from the cache DAO and get no ids (type "1").
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            createdTrainedExperiences = createdTrainedExperienceCacheDaoImp.selectCache();
            setData(createdTrainedExperiences, "1");
        } else if ((!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(jsonInfo)) || (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(jsonInfo))) {
            List<CreatedTrainedExperience> createdTrainedExperience = new ArrayList<>();
            try {
                Class<CreatedTrainedExperience> c = CreatedTrainedExperience.class;
                // Expects a top-level "data" object holding a "train" array. jsonInfo is either
                // the intent extra or the last resume-detail reply.
                JSONArray jsonArray = new JSONObject(jsonInfo).getJSONObject("data").getJSONArray("train");
                createdTrainedExperience = JsonDataFactory.getDataArray(c, jsonArray);
                setData(createdTrainedExperience, "2");

            } catch (Exception e) {
                // A parse failure is only logged, and the rows already shown are left as they are.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one row per entry, with the organization as title, and copies every training field so
     * the editor can fill its form from item_info. Only type "2" copies train_id into id, and the
     * delete and edit paths use that id to decide on a server call.
     */
    private void setData(List<CreatedTrainedExperience> lists, String type) {
        List<CreatedPublish> listAdapters = new ArrayList<>();
        // A null or empty list returns without touching the adapter, so any rows already shown
        // stay.
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                CreatedPublish createdPublish = new CreatedPublish();
                if ("2".equals(type)) {
                    createdPublish.id = lists.get(i).train_id;
                }
                createdPublish.title = lists.get(i).train_organization;
                createdPublish.start_time = lists.get(i).train_start_date;
                createdPublish.end_time = lists.get(i).train_end_date;
                createdPublish.train_organization = lists.get(i).train_organization;
                createdPublish.train_course = lists.get(i).train_course;
                createdPublish.train_address = lists.get(i).train_address;
                createdPublish.train_certification = lists.get(i).train_certification;
                createdPublish.train_detail = lists.get(i).train_detail;
                createdPublish.is_show = lists.get(i).is_show;
                // created_time is copied for both sources because local deletes look rows up by
                // it.
                createdPublish.created_time = lists.get(i).created_time;
                listAdapters.add(createdPublish);
            }
            if (listAdapters != null && listAdapters.size() > 0) {
                if (createdPublishAdapter == null) {
                    createdPublishAdapter = new CreatedPublishAdapter(this, listAdapters);
                    listview.setAdapter(createdPublishAdapter);
                } else {
                    // Reuses the adapter's own list: it is cleared, refilled in place and handed
                    // to myNotifyDataSetChanged to redraw.
                    List<CreatedPublish> list = createdPublishAdapter.getMlist();
                    list.clear();
                    list.addAll(listAdapters);
                    createdPublishAdapter.myNotifyDataSetChanged(list);
                }

            }
        }

    }

    private void delAction(String id, String resume_id) {
        // The dialog opened here is closed at the top of dataLoaded.
        showLoadingDialog(this, "");
        Api.delTrain(this, DEL_CALL_BACK, resume_id, id, this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout) {
            Intent intent = new Intent(this, AddTrainedExperienceActivity.class);
            // An empty list_id tells the editor to create a new entry.
            intent.putExtra("list_id", "");
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(is_from)) {
                intent.putExtra("is_from", is_from);
            }
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.btn_back) {
            showExitEdit();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and goes through showExitEdit; all other keys are passed
        // to the superclass.
        boolean z = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
        } else {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }

    private void showExitEdit() {
        // Every exit returns RESULT_OK, whether or not anything changed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // With no resume id at all, the list is read again from the local cache. Otherwise
                // the resume detail is fetched again, and here the cached id wins over resume_id,
                // the reverse of the delete order. Example: resume_id "12" and cached "34" give a
                // request for "34".
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    initData();
                } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    Api.getResumeDetal(this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                } else {
                    Api.getResumeDetal(this, RESUME_DETAL, resume_id, this);
                }
            } else if (requestCode == 101) {
                // Same refresh as after a new entry (request 100).
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    initData();
                } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    Api.getResumeDetal(this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                } else {
                    Api.getResumeDetal(this, RESUME_DETAL, resume_id, this);
                }
            }

        }
    }

    /**
     * Left empty; the replies to the Api calls made here are handled in dataLoaded.
     */
    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        // Results are applied only when prehandleNetworkData returns true.
        boolean mSafe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (mSafe) {
            switch (callbackId) {
                case DEL_CALL_BACK:
                    // Removes the row remembered at swipe time; the list is not fetched again.
                    createdPublishAdapter.removeItemAction(mPosition);
                    break;
                case RESUME_DETAL:
                    // The whole reply JSON replaces jsonInfo, and initData then reads its
                    // "data.train" array just as it does for the intent extra.
                    jsonInfo = rootData.getJson().toString();
                    if (!TextUtils.isEmpty(jsonInfo)) {
                        initData();
                    }
                    break;

            }
        }
    }
}

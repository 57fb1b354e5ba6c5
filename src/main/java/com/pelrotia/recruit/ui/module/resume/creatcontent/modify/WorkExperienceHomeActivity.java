/*
 * Shows the work-experience entries of one resume, opens an entry in WorkExperienceActivity for
 * editing or to create a new one, and deletes entries with a swipe action. initData picks the
 * source. When there is no resume_id extra and no cached resume id, rows come from the local
 * work-experience cache DAO; otherwise they come from the "data.experience" array of the
 * resume-detail JSON. setData copies either source into CreatedPublish rows held by one adapter.
 * Server deletes and resume-detail reloads report back to dataLoaded, which either removes the row
 * saved in mPosition or parses the new JSON again.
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
import com.pelrotia.recruit.api.CreatedWorkExperience;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.CreatedPublishAdapter;
import com.pelrotia.recruit.ui.module.resume.creatcontent.WorkExperienceActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedWorkExperienceCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作经历列表
 */
public class WorkExperienceHomeActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    private SwipeMenuListView listview;
    private TextView tv_title;
    /**
     * Source of the resume id under "android.text.resume.id"; every branch that chooses between
     * cache and server reads the key again rather than storing it.
     */
    private ACache mCache;
    //请求 简历详情
    private static final int RESUME_DETAL = 2;
    //简历详情
    private String jsonInfo;
    private String resume_id;
    /**
     * Passed on to the editor only when it is not empty; this screen reads it nowhere else.
     */
    private String is_from;
    private CreatedPublishAdapter createdPublishAdapter;
    /**
     * Position of the row sent for a server delete, read when the DEL_CALL_BACK reply arrives. It
     * holds only the most recent swipe.
     */
    private int mPosition;
    private CreatedWorkExperienceCacheDaoImp createdWorkExperienceCacheDaoImp;
    /**
     * Callback id for delete requests. It must stay distinct from RESUME_DETAL (2) for dataLoaded
     * to route replies.
     */
    private final int DEL_CALL_BACK = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_list_publish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");
        // The DAO and the cache below are both created before initData, which needs them to choose
        // a source.
        createdWorkExperienceCacheDaoImp = new CreatedWorkExperienceCacheDaoImp(this);
        setTitle(getString(R.string.personal_work_experience_home));

        mCache = ACache.get(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        findViewById(R.id.title_layout).setOnClickListener(this);
        tv_title.setText(getString(R.string.personal_work_experience));
        // An empty adapter is attached first, so setData takes the branch that refills its list
        // rather than creating a new adapter.
        createdPublishAdapter = new CreatedPublishAdapter(this, new ArrayList<CreatedPublish>());
        listview.setAdapter(createdPublishAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                Intent intent = new Intent(WorkExperienceHomeActivity.this, WorkExperienceActivity.class);
                // Only rows parsed from the server carry an id (setData type "2"); rows from the
                // local cache send an unset list_id.
                intent.putExtra("list_id", createdPublish.id);
                intent.putExtra("resume_id", resume_id);
                intent.putExtra("item_info", createdPublish);
                if (!TextUtils.isEmpty(is_from)) {
                    intent.putExtra("is_from", is_from);
                }
                // Request 101 is an edit and 100 (in onClick) is a new entry; onActivityResult
                // treats both the same way.
                startActivityForResult(intent, 101);
            }
        });
        // Initial fill; later refreshes come through onActivityResult and RESUME_DETAL replies.
        initData();
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        WorkExperienceHomeActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255,
                        0, 0)));
                // set item width
                deleteItem.setWidth(Utils.dp2px(WorkExperienceHomeActivity.this, 90));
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
                // The menu defined above has one item, delete, at index 0.
                switch (index) {
                    case 0:
                        CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                        mPosition = position;
                        // Order matters: the intent's resume_id comes before the cached id, and a
                        // row without an id is deleted from the local cache and the list at once.
                        // Example: resume_id "12" and row id "7" call delExperience with "12" and
                        // "7", and the row is removed only after a successful reply.
                        if (!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, resume_id);
                        } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, mCache.getAsString("android.text.resume.id"));
                        } else {
                            // Cached rows have no server id, so the DAO deletes by created_time.
                            createdWorkExperienceCacheDaoImp.deleteItem(createdPublish.created_time);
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
        List<CreatedWorkExperience> createdWorkExperiences = null;
        // With no id of either kind the resume exists only locally, and rows are read from the
        // cache DAO without ids (type "1").
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            createdWorkExperiences = createdWorkExperienceCacheDaoImp.selectCache();
            setData(createdWorkExperiences, "1");
        } else if ((!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(jsonInfo)) || (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(jsonInfo))) {
            List<CreatedWorkExperience> createdWorkExperience = new ArrayList<>();
            try {
                Class<CreatedWorkExperience> c = CreatedWorkExperience.class;
                // Expects a top-level "data" object with an "experience" array, from either the
                // intent extra or the last resume-detail reply.
                JSONArray jsonArray = new JSONObject(jsonInfo).getJSONObject("data").getJSONArray("experience");
                createdWorkExperience = JsonDataFactory.getDataArray(c, jsonArray);
                setData(createdWorkExperience, "2");

            } catch (Exception e) {
                // A parse error is only logged, and the list keeps what it showed before.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one row per entry, using the company as title and copying every work field, so the
     * editor can fill its form from item_info. Type "2" also copies experience_id into id, which
     * later decides between server and local delete.
     */
    private void setData(List<CreatedWorkExperience> lists, String type) {
        List<CreatedPublish> listAdapters = new ArrayList<>();
        // A null or empty list returns early and leaves the adapter untouched, so any previous
        // rows stay on screen.
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                CreatedPublish createdPublish = new CreatedPublish();
                if ("2".equals(type)) {
                    createdPublish.id = lists.get(i).experience_id;
                }
                createdPublish.title = lists.get(i).company;
                createdPublish.start_time = lists.get(i).job_start_date;
                createdPublish.end_time = lists.get(i).job_end_date;
                createdPublish.company = lists.get(i).company;
                createdPublish.jobtype = lists.get(i).jobtype;
                createdPublish.jobpalce = lists.get(i).jobpalce;
                createdPublish.job_desc = lists.get(i).job_desc;
                createdPublish.industry = lists.get(i).industry;
                createdPublish.department = lists.get(i).department;
                createdPublish.company_size = lists.get(i).company_size;
                createdPublish.company_type = lists.get(i).company_type;
                createdPublish.report_line = lists.get(i).report_line;
                createdPublish.subordinate = lists.get(i).subordinate;
                createdPublish.reference = lists.get(i).reference;
                createdPublish.leave_reason = lists.get(i).leave_reason;
                createdPublish.achievement = lists.get(i).achievement;
                createdPublish.is_overseas = lists.get(i).is_overseas;
                // created_time is kept for both sources because local deletes look rows up by it.
                createdPublish.created_time = lists.get(i).created_time;
                listAdapters.add(createdPublish);
            }
            if (listAdapters != null && listAdapters.size() > 0) {
                if (createdPublishAdapter == null) {
                    createdPublishAdapter = new CreatedPublishAdapter(this, listAdapters);
                    listview.setAdapter(createdPublishAdapter);
                } else {
                    // The adapter's list is cleared and refilled in place and then passed to
                    // myNotifyDataSetChanged, so the same adapter stays attached.
                    List<CreatedPublish> list = createdPublishAdapter.getMlist();
                    list.clear();
                    list.addAll(listAdapters);
                    createdPublishAdapter.myNotifyDataSetChanged(list);
                }

            }
        }

    }

    private void delAction(String id, String resume_id) {
        // This dialog is closed at the start of dataLoaded.
        showLoadingDialog(this, "");
        Api.delExperience(this, DEL_CALL_BACK, resume_id, id, this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout) {
            Intent intent = new Intent(this, WorkExperienceActivity.class);
            // An empty list_id opens the editor for a new entry.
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
        // The back key is consumed (true) and ends the screen through showExitEdit; other keys go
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
        // The result is RESULT_OK on every exit, even when nothing changed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // Without any resume id the list is read again from the local cache. Otherwise the
                // resume detail is requested again, using the cached id before resume_id, the
                // opposite of the delete order. Example: resume_id "12" with cached "34" sends the
                // request for "34".
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    initData();
                } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    Api.getResumeDetal(this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                } else {
                    Api.getResumeDetal(this, RESUME_DETAL, resume_id, this);
                }
            } else if (requestCode == 101) {
                // Same refresh as after creating an entry (request 100).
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
     * Empty; replies to this screen's Api calls are handled in dataLoaded.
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
        // Nothing below runs unless prehandleNetworkData returns true.
        boolean mSafe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (mSafe) {
            switch (callbackId) {
                case DEL_CALL_BACK:
                    // Removes the row stored at swipe time without reloading the list from the
                    // server.
                    createdPublishAdapter.removeItemAction(mPosition);
                    break;
                case RESUME_DETAL:
                    // The full reply JSON becomes jsonInfo, so initData can read its
                    // "data.experience" array the same way it reads the intent extra.
                    jsonInfo = rootData.getJson().toString();
                    if (!TextUtils.isEmpty(jsonInfo)) {
                        initData();
                    }
                    break;

            }
        }
    }
}

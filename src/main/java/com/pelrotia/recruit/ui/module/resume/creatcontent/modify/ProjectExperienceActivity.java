/*
 * Lists a resume's project experience entries with swipe-to-delete and opens
 * AddProjectExperienceActivity to add or edit them. The rows come from one of two sources. With no
 * resume id in the intent or the ACache, they come from a local cache DAO. Otherwise they come
 * from the "project" array of the resume-detail JSON. initData chooses the source, and setData
 * maps every entry to a CreatedPublish row in one reused adapter. Deletes and detail refreshes are
 * Api calls answered in dataLoaded by callback id, with mPosition carrying the swiped row index
 * from request to response.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.modify;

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
import com.pelrotia.recruit.api.CreatedProjectExperience;
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.CreatedPublishAdapter;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedProjectExperienceCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectExperienceActivity extends BaseActivity implements View.OnClickListener,HttpListener<String> {

    private SwipeMenuListView listview;
    private TextView tv_title;
    private CreatedPublishAdapter createdPublishAdapter;
    /**
     * Index of the row whose server delete is pending. dataLoaded reads it when the DEL_CALL_BACK
     * response comes back.
     */
    private int mPosition;
    /**
     * These are copied from the intent. jsonInfo is the full resume-detail JSON and is overwritten
     * by each RESUME_DETAL response.
     */
    private String resume_id,is_from,jsonInfo;
    /**
     * These ids tag Api requests so that dataLoaded can branch on them: 1 for a delete, 2 for a
     * resume-detail fetch.
     */
    private final int DEL_CALL_BACK = 1;
    private static  final int RESUME_DETAL = 2;
    private CreatedProjectExperienceCacheDaoImp createdProjectExperienceCacheDaoImp;
    private ACache mCache;
    @Override
    protected int getContentView() {
        return R.layout.activity_list_publish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_project));
        mCache = ACache.get(this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");


        createdProjectExperienceCacheDaoImp = new CreatedProjectExperienceCacheDaoImp(this);


        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        findViewById(R.id.title_layout).setOnClickListener(this);
        tv_title.setText(getString(R.string.personal_add_project));

        // The empty adapter is set before initData, so setData always fills it through its backing
        // list.
        createdPublishAdapter = new CreatedPublishAdapter(this, new ArrayList<CreatedPublish>());
        listview.setAdapter(createdPublishAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                Intent intent = new Intent(ProjectExperienceActivity.this, AddProjectExperienceActivity.class);
                // Cached rows carry no server id, because setData only copies project_id for type
                // "2". The full row travels as item_info.
                intent.putExtra("list_id", createdPublish.id);
                intent.putExtra("resume_id", resume_id);
                intent.putExtra("item_info",createdPublish);

                if (!TextUtils.isEmpty(is_from)) {
                    intent.putExtra("is_from", is_from);
                }
                // Code 101 is an edit. onActivityResult handles it exactly like an add (100).
                startActivityForResult(intent, 101);
            }
        });

        initData();


        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        ProjectExperienceActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255,
                        0, 0)));
                // set item width
                deleteItem.setWidth(Utils.dp2px(ProjectExperienceActivity.this, 90));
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
                // Only one menu item is ever created, so index 0 is the delete.
                switch (index) {
                    case 0:
                        // delete
                        CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                        // The row stays on screen until the server confirms the delete, so its
                        // index is kept for dataLoaded.
                        mPosition = position;
                        // The server delete needs the entry's project id plus a resume id, with
                        // the intent's id tried first and the cached one second. Entries without a
                        // server id are deleted locally instead.
                        if (!TextUtils.isEmpty(resume_id)&&!TextUtils.isEmpty(createdPublish.id)){
                        delAction(createdPublish.id, resume_id);
                        }
                        else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))&&!TextUtils.isEmpty(createdPublish.id)){
                            delAction(createdPublish.id, mCache.getAsString("android.text.resume.id"));
                        }
                        else {
                            // Local entries are deleted from the cache by created_time and dropped
                            // from the adapter immediately.
                            createdProjectExperienceCacheDaoImp.deleteItem(createdPublish.created_time);
                        createdPublishAdapter.removeItemAction(position);
                        }

                        break;
                }
                return false;
            }
        });
        listview.setMenuCreator(creator);

    }
    private void initData() {

        // Neither resume id is known, so entries come straight from the local DAO. Type "1" keeps
        // ids empty.
        if (TextUtils.isEmpty(resume_id)&&TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
            List<CreatedProjectExperience> createdProjectExperiences = createdProjectExperienceCacheDaoImp.selectCache();
            setData(createdProjectExperiences, "1");

        }else if (!TextUtils.isEmpty(resume_id)&&!TextUtils.isEmpty(jsonInfo)||!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))&&!TextUtils.isEmpty(jsonInfo)){
            List<CreatedProjectExperience> list = new ArrayList<CreatedProjectExperience>();
            try {

                    Class<CreatedProjectExperience> clazz = CreatedProjectExperience.class;
                    // The entries are read from data, then project. Any parse failure is caught
                    // and printed, and the list keeps its previous rows.
                    JSONArray jsonArray = new JSONObject(jsonInfo).getJSONObject("data").getJSONArray("project");
                    List<CreatedProjectExperience> createdProjectExperiences = JsonDataFactory.getDataArray(clazz, jsonArray);
                    setData(createdProjectExperiences, "2");

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


        /**
         * Several fields are renamed in this mapping: compname to company_name, project_title to
         * job_name, project_describe to project_des, duty to project_work and achievement to
         * project_ye. project_name fills both title and project_name. For example, two JSON
         * entries give two rows with project_id set, while the same entries from the cache give
         * rows without ids.
         */
        private void setData(List<CreatedProjectExperience> lists,String type) {
            List<CreatedPublish> listAdapters = new ArrayList<CreatedPublish>();
            if (lists!=null&&lists.size()>0){
                for (int i = 0;i<lists.size();i++){
                    CreatedPublish createdPublish = new CreatedPublish();
                    if ("2".equals(type)) {
                        createdPublish.id = lists.get(i).project_id;
                    }
                    createdPublish.title =lists.get(i).project_name;

                    createdPublish.start_time=lists.get(i).start_date;
                    createdPublish.end_time=lists.get(i).end_date;

                    createdPublish.project_name=lists.get(i).project_name;
                    createdPublish.company_name=lists.get(i).compname;
                    createdPublish.job_name=lists.get(i).project_title;
                    createdPublish.project_des=lists.get(i).project_describe;
                    createdPublish.project_work=lists.get(i).duty;
                    createdPublish.project_ye=lists.get(i).achievement;
                    createdPublish.created_time = lists.get(i).created_time;

                    listAdapters.add(createdPublish);
                }
                // When the source list is null or empty, this is skipped and the previously shown
                // rows remain.
                if (listAdapters!=null&&listAdapters.size()>0){
                    if (createdPublishAdapter == null) {
                        createdPublishAdapter = new CreatedPublishAdapter(this, listAdapters);
                        listview.setAdapter(createdPublishAdapter);

                    } else {
                        // Clearing and refilling the adapter's own list keeps the existing adapter
                        // attached to the list view.
                        List<CreatedPublish> list = createdPublishAdapter.getMlist();
                        list.clear();
                        list.addAll(listAdapters);
                        createdPublishAdapter.myNotifyDataSetChanged(list);
                    }
                }
            }

    }

    private void delAction(String id,String resume_id_type) {
        // dataLoaded dismisses this dialog before looking at the response.
        showLoadingDialog(this, "");
        Api.delProject(this, DEL_CALL_BACK, resume_id_type, id, this);
    }


    public void onClick(View v) {
        if (v.getId() == R.id.title_layout) {
            Intent intent = new Intent(this, AddProjectExperienceActivity.class);
            // An empty list_id tells the add screen this is a new entry, and request code 100
            // marks it as an add.
            intent.putExtra("list_id", "");
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(is_from)) {
                intent.putExtra("is_from", is_from);
            }
            startActivityForResult(intent, 100);
        } else if (v.getId()==R.id.btn_back){
            showExitEdit();
        }else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it behaves the same as btn_back.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            showExitEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitEdit() {
        // Every exit path reports RESULT_OK to the caller, regardless of edits.
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, cause no reload.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // With no resume id, the cache is re-read. Otherwise the resume detail is fetched
                // again, trying the cached id before the intent's, which is the opposite of the
                // delete order.
                if (TextUtils.isEmpty(resume_id)&&TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                    initData();
                }else{
                    if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                        Api.getResumeDetal(this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                    }
                    else{
                        Api.getResumeDetal(this, RESUME_DETAL, resume_id, this);
                    }

                }

            }else if (requestCode==101){
                if (TextUtils.isEmpty(resume_id)&&TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                    initData();
                }else{
                    if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                        Api.getResumeDetal(this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                    }
                    else{
                        Api.getResumeDetal(this, RESUME_DETAL, resume_id, this);
                    }
                }

            }
        }

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        // The callback id is handled only when prehandleNetworkData accepts the response.
        boolean mSafe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (mSafe) {

            switch (callbackId) {
                case DEL_CALL_BACK:
                    // This removes the row whose index was saved at swipe time. The local cache is
                    // left alone for server-backed rows.
                    createdPublishAdapter.removeItemAction(mPosition);
                    break;
                case RESUME_DETAL:
                    // The fresh JSON replaces jsonInfo. initData then takes its JSON branch, since
                    // this fetch is only made when some resume id exists.
                    jsonInfo = rootData.getJson().toString();
                    if (!TextUtils.isEmpty(jsonInfo)){
                        initData();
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
}

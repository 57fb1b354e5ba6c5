/*
 * Shows a resume's practical experience entries in a swipe-to-delete list and routes add, edit and
 * delete actions for them. The rows come from one of two sources. If neither the intent's resume
 * id nor the cached resume id is set, they come from a local cache DAO. Otherwise they come from
 * the "school_practice" array inside the resume-detail JSON. initData picks the source, and
 * setData turns each entry into a CreatedPublish row in the shared adapter. Server deletes and
 * resume-detail refreshes go through Api with this activity as listener, and dataLoaded applies
 * each response by callback id.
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
import com.pelrotia.recruit.api.CreatedPracticalExperience;
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.CreatedPublishAdapter;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedPracticalExperienceCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticalExperienceActivity extends BaseActivity implements View.OnClickListener,HttpListener<String> {

    private SwipeMenuListView listview;
    private TextView tv_title;
    private CreatedPublishAdapter createdPublishAdapter;
    /**
     * Row index of the entry whose server delete is in flight. It is set before delAction so that
     * dataLoaded can remove that row once the response arrives.
     */
    private int mPosition;
    /**
     * All three are read from the launching intent. jsonInfo holds the whole resume-detail JSON
     * and is replaced after each RESUME_DETAL response.
     */
    private String resume_id,is_from,jsonInfo;
    /**
     * Callback ids passed to Api and matched in dataLoaded, so that a delete response (1) can be
     * told apart from a resume-detail response (2).
     */
    private final int DEL_CALL_BACK = 1;
    private static final int RESUME_DETAL = 2;
    private CreatedPracticalExperienceCacheDaoImp createdPracticalExperienceCacheDaoImp;
    private ACache mCache;

    @Override
    protected int getContentView() {
        return R.layout.activity_list_publish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_practical));
        mCache = ACache.get(this);


        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");
        createdPracticalExperienceCacheDaoImp = new CreatedPracticalExperienceCacheDaoImp(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        findViewById(R.id.title_layout).setOnClickListener(this);
        tv_title.setText(getString(R.string.personal_add_practical));

        // The adapter is attached empty before initData runs, so setData can refill its list in
        // place.
        createdPublishAdapter = new CreatedPublishAdapter(this, new ArrayList<CreatedPublish>());

        listview.setAdapter(createdPublishAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);

                Intent intent = new Intent(PracticalExperienceActivity.this, AddPracticalExperienceActivity.class);
                // setData copies server ids only for JSON-backed rows, so a row from the local
                // cache hands the edit screen no id and only its item_info.
                intent.putExtra("list_id", createdPublish.id);
                intent.putExtra("resume_id", resume_id);
                intent.putExtra("item_info",createdPublish);

                if (!TextUtils.isEmpty(is_from)) {
                    intent.putExtra("is_from", is_from);
                }
                // Request code 101 marks an edit. onActivityResult reloads the same way it does
                // after an add (100).
                startActivityForResult(intent, 101);
            }
        });

        initData();

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        PracticalExperienceActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255,
                        0, 0)));
                // set item width
                deleteItem.setWidth(Utils.dp2px(PracticalExperienceActivity.this, 90));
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
                // The creator adds exactly one menu item, so index 0 is the only action.
                switch (index) {
                    case 0:
                        // delete
                        CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                        // The server delete finishes asynchronously, so the index is saved here
                        // and the row is removed later in dataLoaded.
                        mPosition = position;
                        // A server delete needs both a resume id and the entry's server id. The
                        // intent's resume id is tried before the cached one. A row with no server
                        // id falls through to purely local removal.
                        if (!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, resume_id);

                        } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, mCache.getAsString("android.text.resume.id"));
                        } else {
                            // Local rows are removed from the cache by their created_time key and
                            // from the adapter at once, with no network call.
                            createdPracticalExperienceCacheDaoImp.removeItemAction(createdPublish.created_time);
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

        // With no resume id from either the intent or the cache, entries are read from the local
        // DAO. Type "1" tells setData to leave ids unset.
        if (TextUtils.isEmpty(resume_id)&&TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
            List<CreatedPracticalExperience> createdPracticalExperiences = createdPracticalExperienceCacheDaoImp.selectCache();
            setData(createdPracticalExperiences, "1");

        }else if (!TextUtils.isEmpty(resume_id)&&!TextUtils.isEmpty(jsonInfo)||!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))&&!TextUtils.isEmpty(jsonInfo)){
            List<CreatedPracticalExperience> list = new ArrayList<CreatedPracticalExperience>();

            try {


                Class<CreatedPracticalExperience> clazz = CreatedPracticalExperience.class;
                    // The entries sit under data, then school_practice. A missing key or malformed
                    // JSON throws, is only logged, and leaves the current rows on screen.
                    JSONArray jsonArray = new JSONObject(jsonInfo).getJSONObject("data").getJSONArray("school_practice");
                List<CreatedPracticalExperience> createdPracticalExperiences = JsonDataFactory.getDataArray(clazz, jsonArray);
                setData(createdPracticalExperiences,"2");

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


        /**
         * Both title and practice_name take the entry's practice_name. The practice dates fill
         * start_time and end_time, and created_time is kept as the local-cache key. For example,
         * three entries with type "2" give three rows carrying school_practice_id, while type "1"
         * gives the same rows with no id.
         */
        private void setData(List<CreatedPracticalExperience> lists,String type) {
            List<CreatedPublish> listAdapters = new ArrayList<CreatedPublish>();
            if (lists!=null&&lists.size()>0){
                for (int i = 0;i<lists.size();i++){
                    CreatedPublish createdPublish = new CreatedPublish();
                    if ("2".equals(type)) {
                        createdPublish.id = lists.get(i).school_practice_id;
                    }
                    createdPublish.title =lists.get(i).practice_name;

                    createdPublish.start_time=lists.get(i).practice_start_date;
                    createdPublish.end_time=lists.get(i).practice_end_date;
                    createdPublish.created_time = lists.get(i).created_time;

                    createdPublish.practice_name=lists.get(i).practice_name;
                    createdPublish.practice_describe=lists.get(i).practice_describe;
                    createdPublish.practice_show=lists.get(i).practice_show;




                    listAdapters.add(createdPublish);
                }
                // A null or empty source list skips this block, so the adapter keeps whatever rows
                // it showed before.
                if (listAdapters!=null&&listAdapters.size()>0){
                    if (createdPublishAdapter == null) {
                        createdPublishAdapter = new CreatedPublishAdapter(this, listAdapters);
                        listview.setAdapter(createdPublishAdapter);

                    } else {
                        // The adapter's own backing list is cleared and refilled rather than
                        // replaced, so the list view keeps the same adapter instance.
                        List<CreatedPublish> list = createdPublishAdapter.getMlist();
                        list.clear();
                        list.addAll(listAdapters);
                        createdPublishAdapter.myNotifyDataSetChanged(list);
                    }
                }
            }

    }

    private void delAction(String id, String resume_id_type) {
        // The loading dialog shown here is dismissed at the start of dataLoaded.
        showLoadingDialog(this, "");
        Api.delSchoolpractice(this, DEL_CALL_BACK, resume_id_type, id, this);
    }


    public void onClick(View v) {
        if (v.getId() == R.id.title_layout) {
            Intent intent = new Intent(this, AddPracticalExperienceActivity.class);
            // An empty list_id signals a new entry, and request code 100 marks it as an add.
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
        if (keyCode==KeyEvent.KEYCODE_BACK){
            // The back key is consumed and routed to showExitEdit instead of the default handling.
            showExitEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitEdit() {
            // The back key and btn_back both end here, so the caller always receives RESULT_OK,
            // whether or not anything changed.
            setResult(RESULT_OK);
            finish();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload. A cancelled add or edit leaves the list as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Without any resume id, the changed entry lives in the local cache and is simply
                // re-read. Otherwise the resume detail is fetched again, and the cached id is
                // preferred over the intent's, the reverse of the order used for deletes.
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
        // Only when prehandleNetworkData returns true is the callback id acted on; otherwise the
        // response is dropped here.
        boolean mSafe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (mSafe) {

            switch (callbackId) {
                case DEL_CALL_BACK:
                    // This removes the row saved when the swipe delete was issued. The local cache
                    // DAO is not touched for server-backed rows.
                    createdPublishAdapter.removeItemAction(mPosition);
                    break;
                case RESUME_DETAL:
                    // The refreshed JSON replaces jsonInfo. initData then reparses it, since this
                    // request is only sent when some resume id is set.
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

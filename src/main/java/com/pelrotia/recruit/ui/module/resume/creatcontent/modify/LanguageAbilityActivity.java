/*
 * Shows the language entries of a resume in a swipe-to-delete list. The rows come from a local
 * cache when no resume id is known from the intent or from ACache, and otherwise from the
 * "data.language" array of the resume JSON. Tapping the title layout or a row opens
 * AddLanguageAbilityActivity for a result (100 to add, 101 to edit), and a separate
 * edit_language_layout opens EditLanguageLevelActivity with the current JSON (102). After a
 * RESULT_OK for 100 or 101 the list is rebuilt from the cache or from a fresh resume-detail reply
 * that replaces jsonInfo. A swipe delete either calls Api.delLanguage and removes the row at
 * mPosition on an accepted reply, or drops the cached row by created_time.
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
import android.widget.LinearLayout;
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
import com.pelrotia.recruit.api.CreatedLanguageAbility;
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.CreatedPublishAdapter;
import com.pelrotia.recruit.ui.module.resume.creatcontent.EditLanguageLevelActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedLanguageAbilityCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance is the click target for the add, language-level and back views and the listener for
 * its own delete and resume-detail requests, which dataLoaded separates by callback id.
 */
public class LanguageAbilityActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    private CreatedPublishAdapter createdPublishAdapter;
    private TextView tv_title;
    private SwipeMenuListView listview;
    /**
     * Resume id given by the caller. If it is empty, the ACache value under
     * "android.text.resume.id" takes its place; if both are empty, only the local cache is used.
     */
    private String resume_id;
    /**
     * Callback id for Api.delLanguage. It sits in the same switch as RESUME_DETAL (2) in
     * dataLoaded and must not equal it.
     */
    private final int DEL_CALL_BACK = 1;
    private CreatedLanguageAbilityCacheDaoImp createdLanguageAbilityCacheDaoImp;
    private ACache mCache;
    /**
     * Row position saved when a server delete starts, so that dataLoaded can remove the same row
     * once the reply is accepted.
     */
    private int mPosition;
    /**
     * Copied into the intents of both child editors when it is not empty, and not otherwise used
     * here.
     */
    private String is_from;
    /**
     * Extra entry in the shared list layout; this screen makes it visible and uses it to open the
     * language-level editor.
     */
    private LinearLayout edit_language_layout;
    private final static int RESUME_DETAL = 2;
    /**
     * Resume JSON, first from the intent and then from each RESUME_DETAL reply; initData reads
     * data.language from it and the language-level editor receives it as is.
     */
    private String jsonInfo;


    @Override
    protected int getContentView() {
        return R.layout.activity_list_publish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_language));
        mCache = ACache.get(this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");
        createdLanguageAbilityCacheDaoImp = new CreatedLanguageAbilityCacheDaoImp(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        edit_language_layout = (LinearLayout) findViewById(R.id.edit_language_layout);
        edit_language_layout.setOnClickListener(this);
        // The layout is shared with other lists, so this entry is switched on here.
        edit_language_layout.setVisibility(View.VISIBLE);
        findViewById(R.id.title_layout).setOnClickListener(this);
        tv_title.setText(getString(R.string.personal_add_language));

        // The adapter begins with an empty list, and setData later swaps that list's contents
        // rather than the adapter.
        createdPublishAdapter = new CreatedPublishAdapter(LanguageAbilityActivity.this, new ArrayList<CreatedPublish>());
        listview.setAdapter(createdPublishAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                Intent intent = new Intent(LanguageAbilityActivity.this, AddLanguageAbilityActivity.class);
                intent.putExtra("list_id", createdPublish.id);
                intent.putExtra("resume_id", resume_id);
                intent.putExtra("item_info", createdPublish);
                if (!TextUtils.isEmpty(is_from)) {
                    intent.putExtra("is_from", is_from);
                }
                // Code 101 is an edit; a RESULT_OK return makes onActivityResult rebuild the list.
                startActivityForResult(intent, 101);
            }
        });

        // Placed after setAdapter because setData fills the adapter's existing list.
        initData();


        // Adds a single red, 90 dp delete item to each row; being the only item, it is index 0 in
        // the click handler.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        LanguageAbilityActivity.this);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,
                        0x00)));
                // set item width
                openItem.setWidth(Utils.dp2px(LanguageAbilityActivity.this, 90));
                // set item title
                openItem.setTitle(getString(R.string.personal_del));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                        mPosition = position;
                        // Rows carrying a server id go to the server, with the intent resume id
                        // tried before the cached one, and disappear only after the reply. Rows
                        // with no id are dropped from the cache and the list straight away.
                        if (!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, resume_id);
                        } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))
                                && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, mCache.getAsString("android.text.resume.id"));
                        } else {
                            // The cache matches entries by created_time, which setData fills for
                            // both sources.
                            createdLanguageAbilityCacheDaoImp.deleteItem(createdPublish.created_time);
                            // delete
                            createdPublishAdapter.removeItemAction(position);
                        }
                        break;
                }
                return false;
            }
        });

// set creator
        listview.setMenuCreator(creator);
    }

    /**
     * Picks the data source. Example: no intent id and no cached id loads the cache; a cached id
     * with a non-empty jsonInfo parses the JSON; an id with an empty jsonInfo does nothing and the
     * list keeps its rows.
     */
    private void initData() {
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            List<CreatedLanguageAbility> createdLanguageAbilities = createdLanguageAbilityCacheDaoImp.selectCache();
            setData(createdLanguageAbilities, "1");
        } else if ((!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(jsonInfo)) ||
                (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(jsonInfo))) {
            List<CreatedLanguageAbility> createdLanguageAbilitie = new ArrayList<CreatedLanguageAbility>();
            try {
                // A malformed string or a missing "data" or "language" key throws; the error is
                // printed and the list is left as it was.
                createdLanguageAbilitie = JsonDataFactory.getDataArray(CreatedLanguageAbility.class, new JSONObject(jsonInfo).getJSONObject("data").getJSONArray("language"));
                setData(createdLanguageAbilitie, "2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each entry into a CreatedPublish row titled by language_type, with start and end times
     * set to empty strings. Only type "2" (server data) copies language_id into id, and that id
     * decides between a server and a cache delete on swipe. A null or empty list leaves the
     * adapter untouched.
     */
    private void setData(List<CreatedLanguageAbility> lists, String type) {
        List<CreatedPublish> listAdapters = new ArrayList<CreatedPublish>();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                CreatedPublish createdPublish = new CreatedPublish();
                if ("2".equals(type)) {
                    createdPublish.id = lists.get(i).language_id;
                }
                createdPublish.title = lists.get(i).language_type;
                createdPublish.start_time = "";
                createdPublish.end_time = "";
                createdPublish.rwability = lists.get(i).rwability;
                createdPublish.language_type = lists.get(i).language_type;
                createdPublish.lsability = lists.get(i).lsability;
                createdPublish.master_degree = lists.get(i).master_degree;
                createdPublish.created_time = lists.get(i).created_time;
                listAdapters.add(createdPublish);
            }
            if (listAdapters != null && listAdapters.size() > 0) {
                if (createdPublishAdapter == null) {
                    createdPublishAdapter = new CreatedPublishAdapter(LanguageAbilityActivity.this, listAdapters);
                    listview.setAdapter(createdPublishAdapter);
                } else {
                    // Refills the list object the adapter already holds, then asks it to refresh.
                    List<CreatedPublish> list = createdPublishAdapter.getMlist();
                    list.clear();
                    list.addAll(listAdapters);
                    createdPublishAdapter.myNotifyDataSetChanged(list);
                }
            }
        }
    }

    private void delAction(String id, String resume_id) {
        // Dismissed again in dataLoaded.
        showLoadingDialog(this, "");
        Api.delLanguage(this, DEL_CALL_BACK, resume_id, id, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout) {
            Intent intent = new Intent(this, AddLanguageAbilityActivity.class);
            // An empty list_id asks the editor for a new entry; code 100 marks an add.
            intent.putExtra("list_id", "");
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(is_from)) {
                intent.putExtra("is_from", is_from);
            }
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.edit_language_layout) {
            Intent intent = new Intent(this, EditLanguageLevelActivity.class);
            intent.putExtra("list_id", "");
            intent.putExtra("resume_id", resume_id);
            // The level editor gets the current JSON string so it starts from the same data as
            // this list.
            intent.putExtra("jsonInfo", jsonInfo);
            if (!TextUtils.isEmpty(is_from)) {
                intent.putExtra("is_from", is_from);
            }
            // Code 102 is not one of the codes onActivityResult checks, so returning from the
            // level editor does not rebuild this list.
            startActivityForResult(intent, 102);
        } else if (v.getId() == R.id.btn_back) {
            showExitEdit();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Handles the back key like the back button and reports it as handled; other keys use the
     * default behaviour.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }


    private void showExitEdit() {
        // The result is set before finishing, so the caller gets RESULT_OK whether or not anything
        // changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    initData();
                } else {
                    if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                        Api.getResumeDetal(this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                    } else {
                        Api.getResumeDetal(this, RESUME_DETAL, resume_id, this);
                    }
                }
            } else if (requestCode == 101) {
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    initData();
                } else {
                    if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                        Api.getResumeDetal(this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                    } else {
                        Api.getResumeDetal(this, RESUME_DETAL, resume_id, this);
                    }
                }
            }

        }

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The dialog closes first, so a rejected reply does not leave it on screen.
        dismisLoadingDialog();
        // The list changes only when ActivityUtils.prehandleNetworkData returns true for the
        // reply.
        boolean mSafe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (mSafe) {
            switch (callbackId) {
                case DEL_CALL_BACK:
                    // Drops the row whose delete started this request.
                    createdPublishAdapter.removeItemAction(mPosition);
                    break;
                case RESUME_DETAL:
                    // The reply becomes the new jsonInfo, and initData rebuilds the rows from its
                    // language array.
                    jsonInfo = rootData.getJson().toString();
                    if (!TextUtils.isEmpty(jsonInfo)) {
                        initData();
                    }
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String t) {

    }
}

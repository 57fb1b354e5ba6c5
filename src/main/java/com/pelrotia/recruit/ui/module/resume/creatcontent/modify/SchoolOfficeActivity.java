/*
 * Lists the school-office entries of a resume in a swipe-to-delete list and opens an editor to add
 * or change them. The rows come from one of two sources. A local cache DAO is used when neither
 * the intent's resume_id nor the cached "android.text.resume.id" is set. Otherwise they come from
 * the "school_title" array of a resume-detail JSON string. initData picks the source, and setData
 * maps each record into a CreatedPublish row for the shared adapter. Server deletes and post-edit
 * reloads go through Api calls whose replies arrive in dataLoaded, which drops the deleted row or
 * stores fresh JSON and reloads the list.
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
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.api.CreatedSchoolOffice;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.CreatedPublishAdapter;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedSchoolOfficeCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements HttpListener so this activity can be passed to the Api calls as their listener; the
 * replies handled here arrive in dataLoaded.
 */
public class SchoolOfficeActivity extends BaseActivity implements View.OnClickListener, HttpListener<String>{

    /**
     * Callback id given to Api.delSchooltitle; dataLoaded switches on the reply's id, so this must
     * differ from RESUME_DETAL (2).
     */
    private final int DEL_CALL_BACK = 1;
    private TextView tv_title;
    private SwipeMenuListView listview;
    private CreatedPublishAdapter createdPublishAdapter;
    private CreatedSchoolOfficeCacheDaoImp createdSchoolOfficeCacheDaoImp;
    private ACache mCache;
    /**
     * Resume id taken from the intent; when empty, the cached "android.text.resume.id" is checked
     * instead throughout this class.
     */
    private String  resume_id;
    private String is_from;
    /**
     * Resume-detail JSON, first from the intent extra and then replaced by each RESUME_DETAL
     * reply; initData parses its data.school_title array.
     */
    private String jsonInfo;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so leaving by the back key goes through showExitEdit
        // and reports RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Row being deleted on the server; it is set in the swipe-menu handler before the request and
     * read in dataLoaded once the delete succeeds.
     */
    private int mPosition;
    /**
     * Callback id for the resume-detail reload requested after the editor returns.
     */
    private static final int RESUME_DETAL = 2;

    @Override
    protected int getContentView() {
        return R.layout.activity_list_publish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_school_office));
        mCache = ACache.get(SchoolOfficeActivity.this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");
        createdSchoolOfficeCacheDaoImp = new CreatedSchoolOfficeCacheDaoImp(SchoolOfficeActivity.this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        findViewById(R.id.title_layout).setOnClickListener(this);
        tv_title.setText(getString(R.string.personal_add_school_office));
        // The adapter starts empty so that setData can later clear and refill the adapter's own
        // list in place.
        createdPublishAdapter = new CreatedPublishAdapter(SchoolOfficeActivity.this, new ArrayList<CreatedPublish>());
        listview.setAdapter(createdPublishAdapter);
        // Tapping a row opens the editor with request code 101, passing the row's id as list_id
        // and the whole row as "item_info"; is_from is forwarded only when set.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);
                Intent intent = new Intent(SchoolOfficeActivity.this, AddSchoolOfficeActivity.class);
                intent.putExtra("list_id", createdPublish.id);
                intent.putExtra("resume_id", resume_id);
                intent.putExtra("item_info", createdPublish);
                if (!TextUtils.isEmpty(is_from)) {
                    intent.putExtra("is_from", is_from);
                }
                startActivityForResult(intent, 101);
            }
        });
        // Runs after the adapter is attached to the list, because setData refills that adapter.
        initData();
        // Each row gets a single red delete button, 90 dp wide after dp2px conversion, so the
        // click handler below only acts on index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(SchoolOfficeActivity.this);
                openItem.setBackground(new ColorDrawable(Color.rgb(0xff, 00, 00)));
                openItem.setWidth(Utils.dp2px(SchoolOfficeActivity.this, 90));
                openItem.setTitle(getString(R.string.personal_del));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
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
                        // Rows with a server id and a resume id are deleted through the API, using
                        // the intent's resume_id before the cached one, and the row is removed
                        // only when the reply succeeds. For example, swiping row 2 stores
                        // mPosition = 2, and row 2 disappears after the delete reply. Any other
                        // row is removed from the local cache by its created_time and from the
                        // list at once.
                        if ((!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(createdPublish.id))) {
                            delAction(createdPublish.id, resume_id);
                        } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, mCache.getAsString("android.text.resume.id"));
                        } else {
                            createdSchoolOfficeCacheDaoImp.removeItem(createdPublish.created_time);
                            createdPublishAdapter.removeItemAction(position);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        listview.setMenuCreator(creator);

    }

    /**
     * Loads the rows from one source. With no resume id anywhere, the local cache rows are shown
     * as type "1". With either id set and jsonInfo non-empty, the "school_title" array is parsed
     * as type "2" so the server ids are kept. With an id set but jsonInfo empty, nothing is
     * loaded. A JSON error is printed and leaves the list as it was.
     */
    private void initData() {
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            List<CreatedSchoolOffice> createdSchoolOffices = createdSchoolOfficeCacheDaoImp.selectCache();
            setData(createdSchoolOffices, "1");
        }else if((!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(jsonInfo)) || (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(jsonInfo))){
            List<CreatedSchoolOffice> createdSchoolOffices = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(jsonInfo);
                JSONObject data = json.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("school_title");
                createdSchoolOffices = JsonDataFactory.getDataArray(CreatedSchoolOffice.class,
                        jsonArray);
                setData(createdSchoolOffices, "2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Maps each record to a CreatedPublish row. The server id (school_title_id) is copied only for
     * type "2", and title fills both title and title_office.
     */
    private void setData(List<CreatedSchoolOffice> lists, String type) {
        List<CreatedPublish> listAdapters = new ArrayList<>();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                CreatedPublish createdPublish = new CreatedPublish();
                if ("2".equals(type)){
                    createdPublish.id = lists.get(i).school_title_id;
                }
                createdPublish.title = lists.get(i).title;
                createdPublish.start_time = lists.get(i).start_date;
                createdPublish.end_time = lists.get(i).end_date;
                createdPublish.created_time = lists.get(i).created_time;

                createdPublish.title_office = lists.get(i).title;
                createdPublish.title_describe = lists.get(i).title_describe;
                createdPublish.title_show = lists.get(i).title_show;
                listAdapters.add(createdPublish);
            }
        }

        // An empty mapped list leaves the adapter untouched, so rows already shown stay on screen.
        if (listAdapters != null && listAdapters.size() > 0) {
            // The adapter is created in onCreate before initData runs, so the refill branch is the
            // one normally taken.
            if (createdPublishAdapter == null) {
                createdPublishAdapter = new CreatedPublishAdapter(SchoolOfficeActivity.this, listAdapters);
                listview.setAdapter(createdPublishAdapter);
            } else {
                List<CreatedPublish> list = createdPublishAdapter.getMlist();
                list.clear();
                list.addAll(listAdapters);
                createdPublishAdapter.myNotifyDataSetChanged(list);
            }
        }
    }


    /**
     * Shows a loading dialog that dataLoaded dismisses, then asks the server to delete entry id
     * from the given resume; the reply comes back tagged DEL_CALL_BACK.
     */
    private void delAction(String id,String resume_id_type) {
        showLoadingDialog(SchoolOfficeActivity.this, "");
        Api.delSchooltitle(SchoolOfficeActivity.this, DEL_CALL_BACK, resume_id_type, id, SchoolOfficeActivity.this);
    }

    @Override
    public void onClick(View v) {
        // The add header opens the editor with an empty list_id and request code 100; views other
        // than the header and the back button go to the base class.
        if (v.getId() == R.id.title_layout) {
            Intent intent = new Intent(SchoolOfficeActivity.this, AddSchoolOfficeActivity.class);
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

    /**
     * Reports RESULT_OK on every exit through here, so the caller sees success whether or not
     * anything changed.
     */
    private void showExitEdit() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100 (add) and 101 (edit) are treated alike. With no resume id, the local cache is
        // reread. Otherwise the resume detail is fetched again, preferring the cached id over the
        // intent's resume_id, and its reply reaches dataLoaded as RESUME_DETAL. Any result other
        // than RESULT_OK changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    initData();
                }else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                    Api.getResumeDetal(SchoolOfficeActivity.this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                }else {
                    Api.getResumeDetal(SchoolOfficeActivity.this, RESUME_DETAL, resume_id, this);
                }
            } else if (requestCode == 101) {
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    initData();
                }else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                    Api.getResumeDetal(SchoolOfficeActivity.this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                }else {
                    Api.getResumeDetal(SchoolOfficeActivity.this, RESUME_DETAL, resume_id, this);
                }
            }
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The dialog is dismissed for every reply, including resume-detail replies that were sent
        // without showing one.
        dismisLoadingDialog();
        // prehandleNetworkData decides whether the reply can be used; when it returns false,
        // neither case below runs.
        boolean mSafe = ActivityUtils.prehandleNetworkData(SchoolOfficeActivity.this, SchoolOfficeActivity.this, callbackId, path, rootData, true);
        if (mSafe) {
            switch (callbackId) {
                case DEL_CALL_BACK: {
                    // Removes the row remembered in mPosition when the delete was sent.
                    createdPublishAdapter.removeItemAction(mPosition);
                    break;
                }
                case RESUME_DETAL: {
                    // The whole reply JSON is kept so that initData reads data.school_title from
                    // it, as it does with the intent extra.
                    jsonInfo = rootData.getJson().toString();
                    if(!TextUtils.isEmpty(jsonInfo)) {
                        initData();
                    }
                }
                default:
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

}

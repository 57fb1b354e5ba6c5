/*
 * Shows the award/certificate entries of a resume in a swipe-to-delete list and opens an editor
 * for adding or changing one. With no resume id in the intent or in the cached
 * "android.text.resume.id", rows are read from a local cache DAO. Otherwise they are read from the
 * "certificate" array of a resume-detail JSON string. initData chooses the source and setData
 * turns each record into a CreatedPublish row for the shared adapter. Server deletes and the
 * reload after an edit go through Api calls whose replies land in dataLoaded, which removes the
 * deleted row or stores the new JSON and reloads.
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
import com.pelrotia.recruit.api.CreatedStudentAward;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.CreatedPublishAdapter;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudentAwardCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as the HttpListener to the Api calls; the replies used here are handled in dataLoaded.
 */
public class StudentAwardActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {

    /**
     * Callback id for Api.delCertificate; it must stay different from RESUME_DETAL (2) because
     * dataLoaded switches on the id.
     */
    private final int DEL_CALL_BACK = 1;
    private TextView tv_title;
    private SwipeMenuListView listview;
    private CreatedPublishAdapter createdPublishAdapter;
    private CreatedStudentAwardCacheDaoImp createdStudentAwardCacheDaoImp;
    private ACache mCache;
    /**
     * Intent resume id; when empty, the cached "android.text.resume.id" is consulted in its place.
     */
    private String resume_id;
    private String is_from;
    /**
     * Resume-detail JSON from the intent, overwritten by each RESUME_DETAL reply; initData reads
     * data.certificate from it.
     */
    private String jsonInfo;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key routes the exit through showExitEdit, which returns RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Position of the row whose server delete is in flight; dataLoaded removes that row when
     * DEL_CALL_BACK succeeds.
     */
    private int mPosition;
    /**
     * Callback id for refetching the resume detail after the editor returns.
     */
    private static final int RESUME_DETAL = 2;

    @Override
    protected int getContentView() {
        return R.layout.activity_list_publish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_student_award));
        mCache = ACache.get(StudentAwardActivity.this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");
        createdStudentAwardCacheDaoImp = new CreatedStudentAwardCacheDaoImp(
                StudentAwardActivity.this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        findViewById(R.id.title_layout).setOnClickListener(this);
        tv_title.setText(getString(R.string.personal_add_student_award));

        // Starting from an empty list lets setData clear and refill the adapter's own list later.
        createdPublishAdapter = new CreatedPublishAdapter(StudentAwardActivity.this, new ArrayList<CreatedPublish>());
        listview.setAdapter(createdPublishAdapter);
        // A tap opens the editor on request code 101 with the row's id as list_id and the row
        // itself as "item_info"; is_from is passed on only when non-empty.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CreatedPublish createdPublish = (CreatedPublish) createdPublishAdapter.getItem(position);

                Intent intent = new Intent(StudentAwardActivity.this, AddStudentAwardActivity.class);
                intent.putExtra("list_id", createdPublish.id);
                intent.putExtra("resume_id", resume_id);
                intent.putExtra("item_info", createdPublish);
                if (!TextUtils.isEmpty(is_from)) {
                    intent.putExtra("is_from", is_from);
                }
                startActivityForResult(intent, 101);
            }
        });
        // Called once the adapter is on the list, since setData writes into that adapter.
        initData();
        // One red delete item, 90 dp wide after dp2px conversion, is added to each row, so the
        // handler below only acts on index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(StudentAwardActivity.this);
                openItem.setBackground(new ColorDrawable(Color.rgb(0xff, 00, 00)));
                openItem.setWidth(Utils.dp2px(StudentAwardActivity.this, 90));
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
                        // A row with a server id and some resume id is deleted on the server, with
                        // the intent's resume_id taking priority over the cached one, and leaves
                        // the list only after a successful reply. If row 1 is swiped, mPosition
                        // becomes 1 and row 1 is removed in dataLoaded. Rows without those ids are
                        // deleted from the local cache by created_time and removed from the list
                        // right away.
                        if ((!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(createdPublish.id))) {
                            delAction(createdPublish.id, resume_id);
                        } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(createdPublish.id)) {
                            delAction(createdPublish.id, mCache.getAsString("android.text.resume.id"));
                        } else {
                            createdStudentAwardCacheDaoImp.deleteItem(createdPublish.created_time);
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
     * Chooses the row source. With no resume id at all, the cached records are used as type "1".
     * If an id exists and jsonInfo is non-empty, the "certificate" array is parsed as type "2" so
     * each row keeps its certificate_id. If an id exists but jsonInfo is empty, nothing is loaded.
     * Parse errors are printed and the list is left unchanged.
     */
    private void initData() {
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            List<CreatedStudentAward> createdStudentAwards = createdStudentAwardCacheDaoImp.selectCache();
            setData(createdStudentAwards, "1");
        } else if ((!TextUtils.isEmpty(resume_id) && !TextUtils.isEmpty(jsonInfo)) || (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")) && !TextUtils.isEmpty(jsonInfo))) {
            List<CreatedStudentAward> createdStudentAwards = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(jsonInfo);
                JSONObject data = json.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("certificate");
                createdStudentAwards = JsonDataFactory.getDataArray(CreatedStudentAward.class,
                        jsonArray);
                setData(createdStudentAwards, "2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Converts each record to a CreatedPublish. certificate_id becomes the row id only for type
     * "2", and certificate_name is used both as the row title and as certificate_name.
     */
    private void setData(List<CreatedStudentAward> lists, String type) {
        List<CreatedPublish> listAdapters = new ArrayList<>();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                CreatedPublish createdPublish = new CreatedPublish();
                if ("2".equals(type)) {
                    createdPublish.id = lists.get(i).certificate_id;
                }
                createdPublish.title = lists.get(i).certificate_name;
                createdPublish.start_time = lists.get(i).certificate_date;
                // An award is mapped with one date, certificate_date as the start time, so the end
                // time is set to an empty string.
                createdPublish.end_time = "";

                createdPublish.certificate_name = lists.get(i).certificate_name;
                createdPublish.certificate_level = lists.get(i).certificate_level;
                createdPublish.certificate_show = lists.get(i).certificate_show;
                createdPublish.created_time = lists.get(i).created_time;

                listAdapters.add(createdPublish);
            }
        }

        // With nothing mapped, the adapter is not touched, and rows already on screen remain.
        if (listAdapters != null && listAdapters.size() > 0) {
            // onCreate creates the adapter before initData, so the in-place refill below is the
            // usual path.
            if (createdPublishAdapter == null) {
                createdPublishAdapter = new CreatedPublishAdapter(StudentAwardActivity.this, listAdapters);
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
     * Opens a loading dialog, closed in dataLoaded, and sends the delete of certificate id for the
     * given resume; the reply is tagged DEL_CALL_BACK.
     */
    private void delAction(String id, String resume_id_type) {
        showLoadingDialog(StudentAwardActivity.this, "");
        Api.delCertificate(StudentAwardActivity.this, DEL_CALL_BACK, resume_id_type, id, StudentAwardActivity.this);
    }

    @Override
    public void onClick(View v) {
        // The add header starts the editor with an empty list_id on request code 100; clicks other
        // than the header and the back button are passed to the base class.
        if (v.getId() == R.id.title_layout) {
            Intent intent = new Intent(StudentAwardActivity.this, AddStudentAwardActivity.class);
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
     * Sets RESULT_OK before finishing, so the calling screen gets OK from each exit through here.
     */
    private void showExitEdit() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add (100) and edit (101) results are handled the same way. With no resume id, the list
        // is reloaded from the local cache. Otherwise the resume detail is requested again, with
        // the cached id chosen over the intent's resume_id, and the reply comes back to dataLoaded
        // as RESUME_DETAL. A result other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    initData();
                } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    Api.getResumeDetal(StudentAwardActivity.this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                } else {
                    Api.getResumeDetal(StudentAwardActivity.this, RESUME_DETAL, resume_id, this);
                }
            } else if (requestCode == 101) {
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    initData();
                } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    Api.getResumeDetal(StudentAwardActivity.this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), this);
                } else {
                    Api.getResumeDetal(StudentAwardActivity.this, RESUME_DETAL, resume_id, this);
                }
            }
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // Dismissed for every reply, even resume-detail replies for which no dialog was shown.
        dismisLoadingDialog();
        // Only when prehandleNetworkData returns true are the cases below acted on.
        boolean mSafe = ActivityUtils.prehandleNetworkData(StudentAwardActivity.this, StudentAwardActivity.this,
                callbackId, path, rootData, true);
        if (mSafe) {
            switch (callbackId) {
                case DEL_CALL_BACK: {
                    // Drops the row recorded in mPosition at the time the delete was sent.
                    createdPublishAdapter.removeItemAction(mPosition);
                    break;
                }
                case RESUME_DETAL: {
                    // Keeping the full reply JSON lets initData parse data.certificate from it, as
                    // it does for the intent extra.
                    jsonInfo = rootData.getJson().toString();
                    if (!TextUtils.isEmpty(jsonInfo)) {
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

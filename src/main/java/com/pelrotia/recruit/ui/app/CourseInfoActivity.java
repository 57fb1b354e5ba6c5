/*
 * Shows a learning-material page for one course link passed in the intent. onCreate builds a
 * header with a subtitle, the ability title and a description, hides the list, and requests the
 * content. dataLoaded fills in the description, reveals the list and adds the course items to
 * DataAdapter. Tapping a course opens its href in WebActivity.
 */
package com.pelrotia.recruit.ui.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.CourseItem;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.DataAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfoActivity extends BaseActivity implements HttpListener<String>, AdapterView.OnItemClickListener {
    /**
     * Raw DataAdapter whose rows are the CourseItem objects added in dataLoaded.
     */
    private DataAdapter mCourseAdapter;
    private TextView mDescTv;

    @Override
    protected int getContentView() {
        return R.layout.activity_courseinfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setTitle(getString(R.string.personal_course_info));

        ListView headerGridView = (ListView) findViewById(R.id.listview);
        // Kept hidden so the header is not shown before the content arrives.
        headerGridView.setVisibility(View.GONE);
        View headerview = getLayoutInflater().inflate(R.layout.training_header, null);
        headerview.findViewById(R.id.spit_line).setVisibility(View.GONE);
        TextView subTitleTv = (TextView) headerview.findViewById(R.id.sub_title);

        subTitleTv.setText(getString(R.string.personal_course_content));
        mDescTv = (TextView) headerview.findViewById(R.id.tv_description);
        TextView abilityTv = (TextView) headerview.findViewById(R.id.tv_ability);

        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        headerGridView.addHeaderView(headerview);

        headerGridView.setOnItemClickListener(this);
        mCourseAdapter = new DataAdapter<CourseItem>(this);
        headerGridView.setAdapter(mCourseAdapter);
        Intent intent = getIntent();
        String course_url = intent.getStringExtra("course_url");
        String title = intent.getStringExtra("title");
        abilityTv.setText(title);
        getCourseInfo(course_url);
    }


    /**
     * 获取学习资料
     */
    private void getCourseInfo(String course_url) {
        ApplicationProxy application = (ApplicationProxy) getApplication();
        NetworkManager networkManager = application.getNetworkManager();
        Map<String, String> params = new HashMap();
        params.put("course_url", course_url);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(CourseInfoActivity.this, "personal_application/person_ability_course_content"), params, this);
        showLoadingDialog(this, "");
        networkManager.load(1, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The dialog is closed before the result is checked, so it goes away on both success and
        // failure.
        dismisLoadingDialog();
        boolean isSuccess = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, false);
        if (!isSuccess) {
            return;
        }
        switch (callbackId) {
            case 1:
                try {
                    ListView listView = (ListView) findViewById(R.id.listview);
                    // Visibility is set before parsing, so a malformed response still shows the
                    // header, with the description filled only if introduction parsed.
                    listView.setVisibility(View.VISIBLE);
                    JSONObject data = rootData.getJson().getJSONObject("data");
                    String introduction = data.getString("introduction");
                    mDescTv.setText(introduction);
                    List<CourseItem> courseItems = JsonDataFactory.getDataArray(CourseItem.class, data.getJSONArray("courseLs"));
                    mCourseAdapter.add(courseItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onResponse(String s) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getItemAtPosition counts the header row, so position i maps to the right item; the
        // header does not yield a CourseItem and is skipped by the instanceof check.
        Object obj = adapterView.getItemAtPosition(i);
        if (obj instanceof CourseItem) {
            CourseItem item = (CourseItem) obj;
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", item.title);
            // href is passed as the intent's data URI and title as an extra.
            intent.setData(Uri.parse(item.href));
            startActivity(intent);
        }
    }
}

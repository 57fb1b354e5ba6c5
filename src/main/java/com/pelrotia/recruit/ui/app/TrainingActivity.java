/*
 * Shows the training courses for one ability, named by the "ability" intent extra. onCreate builds
 * a HeaderGridView whose header holds the ability and a description, keeps it hidden, and requests
 * the course content with callback id 1. dataLoaded shows the grid, fills the header description
 * and hands the returned Course list to the adapter. Tapping a course opens CourseInfoActivity
 * with its title and URL.
 */
package com.pelrotia.recruit.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.pelrotia.recruit.api.Course;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.DataAdapter;
import com.pelrotia.recruit.view.HeaderGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingActivity extends BaseActivity implements
		HttpListener<String>, AdapterView.OnItemClickListener {
	/**
	 * Adapter behind the grid; it is filled only by dataLoaded.
	 */
	private DataAdapter mCourseAdapter;
	/**
	 * Description view inside the header, kept so that dataLoaded can set it once the response
	 * arrives.
	 */
	private TextView mDescTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.personal_course_info));
		HeaderGridView mCourseView = (HeaderGridView) findViewById(R.id.grid_view);
		// The grid stays hidden until a response passes prehandling, so nothing is shown while
		// loading or after a rejected reply.
		mCourseView.setVisibility(View.GONE);
		// Inflated with a null parent because the header is attached through addHeaderView below.
		View headerView = getLayoutInflater().inflate(R.layout.training_header,
				null);
		mDescTv = (TextView) headerView.findViewById(R.id.tv_description);
		TextView abilityTv = (TextView) headerView.findViewById(R.id.tv_ability);

		mCourseView.addHeaderView(headerView);
		mCourseView.setOnItemClickListener(this);
		mCourseAdapter = new DataAdapter<Course>(this);
		mCourseView.setAdapter(mCourseAdapter);

		String ability = getIntent().getStringExtra("ability");
		abilityTv.setText(ability);
		// The same ability value is shown in the header and sent as the request's "ability"
		// parameter.
		getCourseInfo(ability);

	}

	@Override
	public void onResponse(String response) {

	}

	/**
	 * 得到课程信息
	 */
	private void getCourseInfo(String ability) {
		// Posts the ability to the training-content endpoint; the loading dialog opened here is
		// closed in dataLoaded.
		ApplicationProxy applicationProxy = (ApplicationProxy) getApplication();
		NetworkManager networkManager = applicationProxy.getNetworkManager();
		Map<String, String> map = new HashMap<>();
		map.put("ability", ability);
		NetworkPath params = new NetworkPath(ApiUtils.generatorUrl(this,
				"personal_application/person_ability_train_content"), map, this);
		showLoadingDialog(this, "");
		networkManager.load(1, params, this);
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void dataLoaded(int callbackId, NetworkPath networkPath,
			RootData data) {
		dismisLoadingDialog();
		boolean canGO = ActivityUtils.prehandleNetworkData(this, this,
				callbackId, networkPath, data, false);
		if (!canGO) {
			return;
		}
		switch (callbackId) {
		case 1:

			try {
				((HeaderGridView) findViewById(R.id.grid_view))
						.setVisibility(View.VISIBLE);
				// Expected reply shape: a "data" object holding an "introduction" string and a
				// "content" array of course objects.
				JSONObject json = data.getJson().getJSONObject("data");
				String desc = json.getString("introduction");
				mDescTv.setText(desc);
				JSONArray array = json.getJSONArray("content");
				List<Course> courseList = JsonDataFactory.getDataArray(
						Course.class, array);
				mCourseAdapter.add(courseList);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_training;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The item is fetched through the AdapterView, and the instanceof check lets only Course
		// entries, not the header, open the detail page.
		Object obj = adapterView.getItemAtPosition(position);
		if (obj instanceof Course) {
			Course course = (Course) obj;
			Intent intent = new Intent(this, CourseInfoActivity.class);
			intent.putExtra("title", course.title);
			intent.putExtra("course_url", course.href);
			startActivity(intent);
		}
	}
}

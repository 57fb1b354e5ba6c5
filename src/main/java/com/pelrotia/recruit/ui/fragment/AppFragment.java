/*
 * Shows a grid of app entries and, on a tap, opens the activity that matches the tapped item's
 * type. Most types start an activity straight away. The resume entry instead shows a loading
 * dialog and requests the user's resume list. dataLoaded then picks the next screen from that
 * reply: the list screen when at least one resume comes back, and the main resume screen
 * otherwise. initData attaches its new adapter to the grid looked up in initView, so it relies on
 * initView having run first. onItemClick in turn reads items from that adapter.
 */
package com.pelrotia.recruit.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.api.Item;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.ResumeList;
import com.pelrotia.recruit.ui.adapter.AppMainFragmentGridViewAdapter;
import com.pelrotia.recruit.ui.app.CareerDevelopmentActivity;
import com.pelrotia.recruit.ui.app.ExpertiseActivity;
import com.pelrotia.recruit.ui.app.TalentEvaluationActivity;
import com.pelrotia.recruit.ui.module.EntrepreneurshipAnalysisActivity;
import com.pelrotia.recruit.ui.module.VideoShowActivity;
import com.pelrotia.recruit.ui.module.resume.ResumeListActivity;
import com.pelrotia.recruit.ui.module.resume.ResumeMainActivity;
import com.pelrotia.recruit.ui.module.talentassess.TalentAssessActivity;
import com.pelrotia.recruit.ui.salary.SalaryInquiryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AppFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, HttpListener<String> {

	public static final String RECEIVER_PUSH = "RECEIVER_PUSH";
	public static final String RECEIVER_ROLES = "RECEIVER_ROLES";

	/**
	 * Callback id sent with the resume-list request and matched again in dataLoaded.
	 */
	private static final int RESUME_LIST_CALL = 1;
	private GridView gvGridView;

	private AppMainFragmentGridViewAdapter mAdapter;

	@Override
	protected int initLayoutId() {
		return R.layout.app_fragment_layout;
	}

	@Override
	protected void initView(View view) {
		gvGridView = (GridView) view.findViewById(R.id.grid_view);
		gvGridView.setOnItemClickListener(this);
		view.findViewById(R.id.btn_back).setVisibility(View.GONE);
		TextView titleTv = (TextView) view.findViewById(android.R.id.title);
		titleTv.setText(getString(R.string.personal_app));
		ImageView rightTv = (ImageView) view.findViewById(R.id.btn_right);
		rightTv.setImageResource(R.mipmap.top_switch);
		rightTv.setVisibility(View.GONE);
		// The right button is hidden, but its clicks would still be routed to this fragment.
		rightTv.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mAdapter = new AppMainFragmentGridViewAdapter(getActivity());

		gvGridView.setAdapter(mAdapter);

		// Collects the two receiver action names declared above into one filter.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECEIVER_PUSH);
		intentFilter.addAction(RECEIVER_ROLES);
	}

	@Override
	protected void initEvent() {
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The adapter maps the grid position to an Item, and the Item's type selects the case. A
		// type with no matching case does nothing.
		Item item = mAdapter.getItem(position);
		switch (item.type) {
		case AppMainFragmentGridViewAdapter.TALENT_ASSESSM:
			Intent i = new Intent(getActivity(), TalentAssessActivity.class);
			startActivity(i);
			break;
		case AppMainFragmentGridViewAdapter.TALENT_EVALUATION:
			Intent intent = new Intent(getActivity(), TalentEvaluationActivity.class);
			startActivity(intent);
			break;
		case AppMainFragmentGridViewAdapter.EXPERTISE:
			Intent intent2 = new Intent(getActivity(), ExpertiseActivity.class);
			startActivity(intent2);
			break;
		case AppMainFragmentGridViewAdapter.SALARY_INQUIRY:
			Intent SalaryInquiry=new Intent(getActivity(), SalaryInquiryActivity.class);
			startActivity(SalaryInquiry);
			break;
		case AppMainFragmentGridViewAdapter.CAREER_DEVELOPMENT:
			Intent intent3 = new Intent(getActivity(), CareerDevelopmentActivity.class);
			startActivity(intent3);
			break;
			case AppMainFragmentGridViewAdapter.ENTREPRENEURSHIP_ANALYSIS:

				Intent Entrepreneurship=new Intent(getActivity(), EntrepreneurshipAnalysisActivity.class);
				startActivity(Entrepreneurship);
			break;
			case AppMainFragmentGridViewAdapter.VIDEO_SHOW:
				//视频展示
				Intent videoShow = new Intent(getActivity(), VideoShowActivity.class);
				startActivity(videoShow);
			break;
			case AppMainFragmentGridViewAdapter.RESUME_MANAGER:
				// The dialog stays up until dataLoaded dismisses it when the reply comes in.
				showLoadingDialog(getActivity(), "");
				// The reply is delivered to this fragment's dataLoaded under RESUME_LIST_CALL.
				Api.getResumeList(getActivity(), RESUME_LIST_CALL, this);
				break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void dataLoaded(int callbackId, NetworkPath networkPath, RootData rootData) {
		// Dismissing first closes the dialog whether or not prehandling then accepts the reply.
		dismisLoadingDialog();
		// prehandleNetworkData decides whether rootData may be used. Here it is called with its
		// last flag set to true, whereas JobFragment passes false.
		boolean safe = ActivityUtils.prehandleNetworkData(getActivity(), this, callbackId, networkPath, rootData, true);
		if (safe) {
			switch (callbackId) {
				case RESUME_LIST_CALL:
					List<ResumeList> resumeLists = new ArrayList<>();
					try {
						Class c = ResumeList.class;
						// If "data" is missing or is not an array, the exception is caught and
						// printed and no activity is started.
						JSONArray jsonArray = rootData.getJson().getJSONArray("data");
						resumeLists = JsonDataFactory.getDataArray(c, jsonArray);
						// A null or empty list, such as [], opens ResumeMainActivity. One or more
						// entries open ResumeListActivity.
						if (resumeLists != null && resumeLists.size() > 0) {
							startActivity(new Intent(getActivity(), ResumeListActivity.class));
						} else {
							startActivity(new Intent(getActivity(), ResumeMainActivity.class));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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

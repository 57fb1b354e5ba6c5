/*
 * Shows the result of a talent evaluation from the "json" extra built by TalentEvaluationActivity.
 * The JSON is mapped to ReportData and drawn by ReportView, and its salary index and estimated
 * salary are shown as text. A RecommendedJobFragment searched by the "keyword" extra is then
 * placed in fragment_layout. The restart button opens a new evaluation form and returns RESULT_OK
 * so the calling form closes itself.
 */
package com.pelrotia.recruit.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.fragment.RecommendedJobFragment;
import com.pelrotia.recruit.utils.PeUtils;
import com.pelrotia.recruit.view.ReportData;
import com.pelrotia.recruit.view.ReportView;

import org.json.JSONException;
import org.json.JSONObject;

public class TalentEvaluationReportActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.personal_talent_evaluation_report));
		TextView scoreTv = (TextView) findViewById(R.id.tv_score);
		TextView salleryTv = (TextView) findViewById(R.id.tv_sallery);
		findViewById(R.id.again_btn).setOnClickListener(this);
		String json = getIntent().getStringExtra("json");
		ReportView reportView = (ReportView) findViewById(R.id.report_view);
		try {
			// JsonDataFactory builds ReportData by reflection, which is why instantiation and
			// access exceptions are caught along with JSONException; on any of them the chart
			// stays without data and no job list is added.
			ReportData rData = JsonDataFactory.getData(ReportData.class,
					new JSONObject(json));
			reportView.initData(rData);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The chart is made square, as wide as the screen minus 10 dp converted to pixels.
			int width = dm.widthPixels-PeUtils.convertDipOrPx(this, 10);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, width);
			reportView.setLayoutParams(params);
			// Casting to int truncates, so a salary index of 78.9 displays as 78.
			int score = (int) rData.displaySalaryIndex;
			int salart = (int) rData.displayEstimatedSalary;
			scoreTv.setText(PeUtils.getTipText(
					getString(R.string.personal_talent_evaluation_totle_fen),
					String.valueOf(score),
					getString(R.string.personal_talent_evaluation_fen)));
			salleryTv
					.setText(PeUtils
							.getTipText(
									getString(R.string.personal_talent_evaluation_month_pay),
									String.valueOf(salart),
									getString(R.string.personal_talent_evaluation_between)));
            addPushJob();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces whatever is in fragment_layout with the recommended-job list for the searched
	 * position; commitAllowingStateLoss lets the commit go through even after the activity state
	 * has been saved.
	 */
	public void addPushJob() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		RecommendedJobFragment rj = RecommendedJobFragment.create(getString(R.string.personal_talent_evaluation),
				getIntent().getStringExtra("keyword"));
		ft.replace(R.id.fragment_layout, rj);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tv_right) {
			// nothing to do
		} else if (viewId == R.id.again_btn) {
			// The new form starts before this one finishes; RESULT_OK tells the old form, which is
			// waiting on request code 2001, to finish as well.
			Intent intent = new Intent(this, TalentEvaluationActivity.class);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_tal_eva_report;
	}
}

/*
 * Collects a person's profile for a talent evaluation and posts it to the server, then opens the
 * report built from the reply. Dictionary fields are filled by launching picker activities with
 * startActivityForResult, using the dictionary type number as the request code. onActivityResult
 * writes each returned name into the matching TextView and keeps the returned id in mIdMap under
 * that code. doAnalysis checks the required fields in a fixed order and sends them with callback
 * id 1. dataLoaded then adds age and a marriage score to the server's "data" JSON and starts
 * TalentEvaluationReportActivity with request code 2001.
 */
package com.pelrotia.recruit.ui.app;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.DateFullDialogView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.AreaSelectActivity;
import com.pelrotia.recruit.ui.dict.DataProviderActivity;
import com.pelrotia.recruit.utils.DateUtils;
import com.pelrotia.recruit.view.MonPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalentEvaluationActivity extends BaseActivity implements
		HttpListener<String> {
	/**
	 * Age field; the year picker fills it with a whole-year count, which doAnalysis later sends as
	 * "age".
	 */
	private TextView mAgeTv;
	/**
	 * Maps a picker request code (9 city, 13 marriage, 12 education, 3 company type, 4 company
	 * scale) to the id last returned for it, so reopening a picker passes the current choice back
	 * as its "id" extra; a code never answered yields a null extra.
	 */
	private Map<Integer, String> mIdMap = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.personal_talent_evaluation));
		mAgeTv = (TextView) findViewById(R.id.tv_age);
		// The activity is the click listener for every button, and onClick tells them apart by
		// view id.
		findViewById(R.id.btn_pe_city).setOnClickListener(this);
		findViewById(R.id.btn_pe_age).setOnClickListener(this);
		findViewById(R.id.btn_marry).setOnClickListener(this);
		findViewById(R.id.btn_pe_xueli).setOnClickListener(this);
		findViewById(R.id.btn_pe_company_type).setOnClickListener(this);
		findViewById(R.id.btn_pe_company_scale).setOnClickListener(this);
		findViewById(R.id.btn_analysis).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The request code is also the key in mIdMap and the case in onActivityResult, so all
		// three must stay in step when a picker is added or renumbered.
		if (viewId == R.id.btn_pe_city) {
			Intent area = new Intent(this, AreaSelectActivity.class);
			area.putExtra("style", "personal");
			area.putExtra("type", 1);
			area.putExtra("id",mIdMap.get(9));
			startActivityForResult(area, 9);
		} else if (viewId == R.id.btn_pe_age) {

			// hide_age holds the last picked year as text; it seeds the dialog and is also handed
			// to it as its target view.
			final TextView hideAgeTv = (TextView)findViewById(R.id.hide_age);

			String dateS = hideAgeTv.getText().toString();
			String format = "yyyy";
			Calendar realDate = null;
			// Parse the stored year with the pattern "yyyy"; an empty or unparsable value leaves
			// realDate null, so the dialog opens at the current date.
			if(!TextUtils.isEmpty(dateS)){
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				try {
					Date date = sdf.parse(dateS);
					realDate = Calendar.getInstance();
					realDate.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			if(realDate==null){
				realDate = Calendar.getInstance();
			}

			DateFullDialogView dateDialogview = new DateFullDialogView(this, hideAgeTv, "year", "date", realDate, getResources().getColor(R.color.text_black), realDate);
			dateDialogview.show(hideAgeTv);

			dateDialogview.setOnSelectedListener(new DateFullDialogView.OnSelectedListener() {
				@Override
				public void onSelectedListener(long time) {
					TextView ageTv = (TextView) findViewById(R.id.tv_age);
					// "year" is read before setTime replaces the calendar's time, so it holds the
					// current year while currentYear ends up holding the picked year; picking a
					// year 30 before the current one shows 30, whatever the month.
					Calendar  localTime  =  Calendar.getInstance();
					int year = localTime.get(Calendar.YEAR);
					localTime.setTime(new Date(time));
					int currentYear = localTime.get(Calendar.YEAR);

					int age = year - currentYear;
					ageTv.setText(""+age);
				}
			});
		} else if (viewId == R.id.btn_marry) {
			// Marriage (13), education (12), company type (3) and scale (4) all use
			// DataProviderActivity and differ only in the "type" extra and the request code.
			Intent marry = new Intent(this, DataProviderActivity.class);
			marry.putExtra("type", 13);
			marry.putExtra("id",mIdMap.get(13));
			startActivityForResult(marry, 13);
		} else if (viewId == R.id.btn_pe_xueli) {
			Intent xueli = new Intent(this, DataProviderActivity.class);
			xueli.putExtra("type", 12);
			xueli.putExtra("id",mIdMap.get(12));
			startActivityForResult(xueli, 12);
		} else if (viewId == R.id.btn_pe_company_type) {
			Intent company_type = new Intent(this, DataProviderActivity.class);
			company_type.putExtra("type", 3);
			company_type.putExtra("id",mIdMap.get(3));
			startActivityForResult(company_type, 3);
		} else if (viewId == R.id.btn_pe_company_scale) {
			Intent company_scale = new Intent(this, DataProviderActivity.class);
			company_scale.putExtra("type", 4);
			company_scale.putExtra("id",mIdMap.get(4));
			startActivityForResult(company_scale, 4);
		} else if (viewId == R.id.btn_analysis) {
			doAnalysis();
		} else {
			// Ids this screen does not own, such as those wired up by BaseActivity, go to the
			// superclass.
			super.onClick(v);
		}
	}

	/**
	 * Opens a month picker seeded from the date parsed out of mAgeTv's text; on selection it
	 * stores the chosen year and month and replaces the text with the current year minus the
	 * chosen year.
	 */
	public void showMonPicker() {
		final Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(DateUtils.strToDate(mAgeTv.getText().toString()));

		MonPickerDialog localDatePickerDialog = new MonPickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
							int dayOfMonth) {
						localCalendar.set(Calendar.YEAR, year);
						localCalendar.set(Calendar.MONTH, monthOfYear);

						Calendar  localTime  =  Calendar.getInstance();
						int currentYear = localTime.get(Calendar.YEAR);
						int age = currentYear - year;
						mAgeTv.setText(age+"");
					}
				}, localCalendar.get(Calendar.YEAR),
				localCalendar.get(Calendar.MONTH), localCalendar
						.get(Calendar.DAY_OF_MONTH));
		localDatePickerDialog.show();

	}

	/**
	 * Reads every form field's text, stops at the first empty required one with a toast naming it,
	 * and otherwise posts them all in one request.
	 */
	private void doAnalysis() {
		TextView cityTv = (TextView) findViewById(R.id.tv_city);
		TextView marryTv = (TextView) findViewById(R.id.tv_marry);

		// Sex stays empty when neither radio button is checked, which the validation chain below
		// reports.
		String sex = "";
		RadioGroup rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		int id = rgSex.getCheckedRadioButtonId();
		if (id == R.id.rb_boy) {
			sex = getString(R.string.personal_man);
		} else if (id == R.id.rb_girl) {
			sex = getString(R.string.personal_women);
		}

		TextView ageTv = (TextView) findViewById(R.id.tv_age);
		TextView schooTv = (TextView) findViewById(R.id.tv_school);
		TextView zhuanyeTv = (TextView) findViewById(R.id.tv_zhuanye);
		TextView typeTv = (TextView) findViewById(R.id.tv_company_type);
		TextView scaleTv = (TextView) findViewById(R.id.tv_company_scale);
		TextView xueliTv = (TextView) findViewById(R.id.tv_xueli);
		TextView nameTv = (TextView) findViewById(R.id.tv_company_name);
		TextView yearTv = (TextView) findViewById(R.id.tv_work_year);
		TextView countTv = (TextView) findViewById(R.id.tv_job_count);
		TextView jobTv = (TextView) findViewById(R.id.et_job);
		String maritalstatus = marryTv.getText().toString();
		String area = cityTv.getText().toString();
		String age = ageTv.getText().toString();
		String school = schooTv.getText().toString();
		String companyProperty = typeTv.getText().toString();
		String companyScale = scaleTv.getText().toString();
		String professional = zhuanyeTv.getText().toString();
		String position = jobTv.getText().toString();
		String education = xueliTv.getText().toString();
		String companyName = nameTv.getText().toString();
		String workYear = yearTv.getText().toString();
		String jobhop = countTv.getText().toString();

		// Marriage status is optional: an empty value is replaced by the "nothing" string, so the
		// request carries a value for it in every case.
		if (TextUtils.isEmpty(maritalstatus)) {
			maritalstatus = getString(R.string.personal_talent_evaluation_nothing);
		}

		// Checks run in this order and only the first empty field is reported, so the user is told
		// about one missing field at a time.
		if (TextUtils.isEmpty(area)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_choose_city),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(age)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_choose_age),
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(sex)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_choose_sex),
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(school)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_school),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(professional)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_choose_pro),
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(education)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_choose_edu),
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(companyProperty)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_choose_com),
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(companyScale)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_choose_com_size),
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(companyName)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_choose_com_name),
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(workYear)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_workyear),
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(jobhop)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_jobhopping),
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(position)) {
			Toast.makeText(this, getString(R.string.personal_talent_evaluation_position),
					Toast.LENGTH_SHORT).show();

		} else {
			// The map keys are the server's parameter names; dataLoaded later reads "age",
			// "marriage_status" and "position" back from this same map, so renaming them breaks
			// the report.
			ApplicationProxy applicationProxy = (ApplicationProxy) getApplication();
			NetworkManager networkManager = applicationProxy.getNetworkManager();
			Map<String, String> map = new HashMap<>();
			map.put("area", area);
			map.put("school", school);
			map.put("company_property", companyProperty);
			map.put("marriage_status", maritalstatus);
			map.put("professional", professional);
			map.put("company_scale", companyScale);
			map.put("position", position);
			map.put("sex", sex);
			map.put("age", age);
			map.put("education", education);
			map.put("company_name", companyName);
			map.put("work_year", workYear);
			map.put("jobhop", jobhop);

			NetworkPath networkPath = new NetworkPath(
					ApiUtils.generatorUrl(this, "personal_application/person_valuation"), map, this);
			// The loading dialog opened here is dismissed at the start of dataLoaded.
			showLoadingDialog(this, "");
			// Callback id 1 selects the report branch in dataLoaded.
			networkManager.load(1, networkPath, this);
		}
	}

	@Override
	public void onResponse(String response) {

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		// Cancelled pickers fall through here, leaving both the fields and mIdMap untouched.
		if (resultCode == RESULT_OK) {
			// the report page finished with a new evaluation started
			if(requestCode==2001) {
				// The report's restart button has already started a fresh
				// TalentEvaluationActivity, so this instance closes and only one form remains on
				// the stack.
				finish();
				return;
			}

			// A picker result carries the display "name" and its "id"; the id is stored under the
			// request code for reopening, and the name is shown in the field matching that code.
			String name = data.getStringExtra("name");
			String id = data.getStringExtra("id");
			mIdMap.put(requestCode, id);
			switch (requestCode) {
			case 9:
				TextView cityTv = (TextView) findViewById(R.id.tv_city);
				cityTv.setText(name);
				break;
			case 1:
				TextView countTv = (TextView) findViewById(R.id.tv_job_count);
				countTv.setText(name);
				break;
			case 3:
				cityTv = (TextView) findViewById(R.id.tv_company_type);
				cityTv.setText(name);
				break;
			case 4:
				cityTv = (TextView) findViewById(R.id.tv_company_scale);
				cityTv.setText(name);
				break;
			case 2:
				cityTv = (TextView) findViewById(R.id.tv_work_year);
				cityTv.setText(name);
				break;
			case 11:
				cityTv = (TextView) findViewById(R.id.tv_zhuanye);
				cityTv.setText(name);
				break;
			case 12:
				cityTv = (TextView) findViewById(R.id.tv_xueli);
				cityTv.setText(name);
				break;
			case 13:
				cityTv = (TextView) findViewById(R.id.tv_marry);
				cityTv.setText(name);
				break;
			case 15:
				cityTv = (TextView) findViewById(R.id.tv_age);
				cityTv.setText(name);
				break;

			}

			// The superclass only receives results that came back with RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void dataLoaded(int callbackId, NetworkPath networkPath,
			RootData data) {
		// The dialog is dismissed first so it closes even when prehandling rejects the response.
		dismisLoadingDialog();
		// prehandleNetworkData decides whether this response may be processed; on false nothing
		// else happens.
		boolean canGO = ActivityUtils.prehandleNetworkData(this, this,
				callbackId, networkPath, data, true);
		if (!canGO) {
			return;
		}
		switch (callbackId) {
		case 1:
			// Values are read from the sent request rather than the views, so they match what the
			// server evaluated.
			String ageStr = networkPath.getPostValues().get("age");
			String marryStr = networkPath.getPostValues().get("marriage_status");
			// Marriage score: 75 when the status equals the married string, 65 for the unmarried
			// string, and 71 otherwise, including the "nothing" default set in doAnalysis.
			float marry = 71f;
			if (marryStr.equals(getString(R.string.personal_talent_evaluation_marry))) {
				marry = 75f;
			} else if (marryStr.equals(getString(R.string.personal_talent_evaluation_unmarry))) {
				marry = 65f;
			}
			Intent intent = new Intent(this, TalentEvaluationReportActivity.class);
			try {
				// The reply's "data" field is a JSON string parsed into an object; "age" (as a
				// float, so "30" becomes 30.0) and "hyzk" are added before it goes to the report
				// as the "json" extra, with the position as its "keyword".
				String jsonStr = data.getJson().getString("data");
				JSONObject json = new JSONObject(jsonStr);
				json.put("age", Float.parseFloat(ageStr));
				json.put("hyzk", marry);
				intent.putExtra("keyword", networkPath.getPostValues().get("position"));
				intent.putExtra("json", json.toString());
				// Request code 2001 lets onActivityResult close this form when the report restarts
				// the evaluation.
				startActivityForResult(intent, 2001);

			} catch (JSONException e) {
				// On malformed JSON the report is not opened and the form stays on screen.
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_talentevaluation;
	}
}

/*
 * Shows one resume as collapsible sections in an activity that extends PlayActivity. onCreate
 * reads the intent extras, picks an enterprise or personal colour theme, and then fills the page
 * from the server (loadData, answered in dataLoaded) or from a JSON string in the "info" extra.
 * Both paths end in execString, which parses the sections and adds TextViews to the containers
 * that initView looks up. Items that carry "extend" HTML show that HTML; other items are listed
 * field by field by execOBJ, which takes labels from map, so init must run before any parsing.
 */
package com.pelrotia.recruit.ui.module.resume;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rd.xpkuisdk.XpkSdk;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.BaseInfo;
import com.pelrotia.recruit.api.Certificate;
import com.pelrotia.recruit.api.Education;
import com.pelrotia.recruit.api.Experience;
import com.pelrotia.recruit.api.Intension;
import com.pelrotia.recruit.api.Language;
import com.pelrotia.recruit.api.LanguageOther;
import com.pelrotia.recruit.api.Project;
import com.pelrotia.recruit.api.SchoolPractice;
import com.pelrotia.recruit.api.SchoolTitle;
import com.pelrotia.recruit.api.Train;
import com.pelrotia.recruit.api.Video;
import com.pelrotia.recruit.uploadvideo.PlayActivity;
import com.pelrotia.recruit.utils.Utils;
import com.pelrotia.recruit.utils.VideoUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the network callback (dataLoaded) for the requests it starts, and as the
 * swipe-to-refresh listener for the web view.
 */
public class ResumeDetail extends PlayActivity implements HttpListener<String>, CheckStateListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Section containers looked up in initView. execString and execOBJ append generated TextViews
	 * and dash-line dividers to them and hide a container when its section has no data; titleClick
	 * toggles these same views.
	 */
	LinearLayout baseInfo, education, experience, intension,train,language,project,certificate,schoolTitle, schoolPractice;
	/**
	 * Id of a stored resume. When it is non-empty, the page loads from the server unless
	 * resume_format is "html", and the bottom bar is hidden.
	 */
	private String resume_id;

	/**
	 * Local video path from the intent. It is only used when the resume comes from the info extra,
	 * where the play button opens it with XpkSdk.
	 */
	private String video_path;
	private String video_image;
	// 基本信息 "personal_mesg"
	// 教育经历"education_experience"
	// 工作经历"work_experience"
	// 求职意向"job_intension"
	private String type;
	/**
	 * When resume_server is set, the value "1" hides the bottom bar and any other value shows it.
	 */
	private String show;
	/**
	 * A non-empty value turns on the enterprise bottom bar, and "resume_list" also shows that
	 * bar's delete button.
	 */
	private String is_from;
	private String resource_ids;
	/**
	 * The value "N" shows the buy button in the enterprise bottom bar.
	 */
	private String is_free;
	/**
	 * When this is "html", loadData is skipped and no structured sections are built from the
	 * server.
	 */
	private String resume_format;
	/**
	 * Value of the style extra that selects the enterprise theme.
	 */
	public static final String ENTERPRISE = "enterprise";
	/**
	 * The only type value for which loadData sends a request.
	 */
	public static final String PERSONAL = "personal";
	/**
	 * Resume JSON passed in the intent. execString parses it when there is no resume_id, and
	 * showAlertDialog edits and resends it.
	 */
	private String info;
	/**
	 * Sent as the resume_server parameter by moveResume. A non-empty value also lets the show
	 * extra decide the bottom bar.
	 */
	private String resume_server;
	/**
	 * Theme colour chosen in onCreate and painted by changeStyle: rgb(58,181,255) for enterprise
	 * and rgb(250,164,29) otherwise.
	 */
	private int style;
	/**
	 * Drawable ids for the section arrows. resDown is shown while a section is open and resUp
	 * while it is collapsed.
	 */
	private int resUp;
	private int resDown;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Callback id whose value, 11, matches the literal case 11 in dataLoaded.
	 */
	private final int CALL_BACK_PAYINFO = 11;
	/**
	 * Callback id that dataLoaded handles by setting RESULT_OK and finishing.
	 */
	private final int CALL_BACK_DEL = 12;

	/**
	 * Order matters here. The views are looked up and the theme colour and arrow ids are set
	 * before changeStyle paints them, and init fills map before execString runs, because execOBJ
	 * reads its labels from map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle(getString(R.string.personal_resume_prive));
			initView();
			setListener();
			Intent intent = getIntent();
		// The activity must be started with extras, since getExtras() is used directly.
		type = intent.getExtras().getString("type");
		video_path = intent.getStringExtra("video_path");
		show = intent.getStringExtra("show");
		is_from = intent.getStringExtra("is_from");
		resource_ids = intent.getStringExtra("resource_ids");
		is_free = intent.getStringExtra("is_free");
		resume_format = intent.getStringExtra("resume_format");
		video_image = intent.getStringExtra("video_image");
		// The preview image is only set when a local file path was passed.
		if(!TextUtils.isEmpty(video_image)){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage("file://"+video_image, (ImageView)findViewById(R.id.image_view), options);
		}
			String themeStyle = intent.getStringExtra("style");
		// Any style other than "enterprise", including none, gives the personal theme. It also
		// forces type to "personal", which is the only type that loadData requests.
		if (ENTERPRISE.equals(themeStyle)) {
			style = Color.rgb(58, 181, 255);
			resDown = R.mipmap.ic_resume_item_blue_down;
			resUp = R.mipmap.ic_resume_item_blue_up;
		}else {
			resDown = R.mipmap.ic_resume_item_down;
			resUp = R.mipmap.ic_resume_item_up;
			type = "personal";
			style = Color.rgb(250, 164, 29);
		}
		// Runs after the theme branch, so it paints the colour and arrow chosen there.
		changeStyle();
			resume_id = intent.getExtras().getString("resume_id");
			info = intent.getExtras().getString("info");
			resume_server = intent.getStringExtra("resumeserver");
			// Fills the field-name-to-label map before any content is parsed.
			init();
		// The bottom bar is only set here when resume_server is set; the resume_id branch below
		// then hides it again regardless.
		if(!TextUtils.isEmpty(resume_server)){
			if("1".equals(show)) {
				findViewById(R.id.bottom).setVisibility(View.GONE);
			}else {
				findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			}
		}
			// A stored resume takes precedence over the info extra: when both are set, only the
			// server copy is loaded.
			if (!TextUtils.isEmpty(resume_id)) {
			findViewById(R.id.bottom).setVisibility(View.GONE);
			// HTML resumes are not loaded as structured data
			if (TextUtils.isEmpty(resume_format) || !"html".equals(resume_format)) {
				loadData();
			}
			} else if (!TextUtils.isEmpty(info)) {
				// Parsing comes first because execString hides video_content when the JSON has no
				// video. The block below runs afterwards, so a local video_path can still show the
				// video area.
				execString(info);
		// The local video and its play button are handled only in this branch; a server-loaded
		// resume gets a video only from its own JSON.
		if (!TextUtils.isEmpty(video_path)) {
			findViewById(R.id.video_content).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					XpkSdk.onPlayVideo(ResumeDetail.this,video_path);
				}
			});
		}else {
			findViewById(R.id.video_content).setVisibility(View.GONE);
		}
			}
		}

	/**
	 * Shows the enterprise action bar only when is_from is set. It runs after the server data
	 * arrives and after each web page finishes loading. For example, is_from "resume_list" with
	 * is_free "N" shows both the delete and buy buttons, while any other non-empty is_from with
	 * is_free "Y" shows the bar with neither button.
	 */
	private void changeEnterpriseBottom() {
		if(!TextUtils.isEmpty(is_from)){
			findViewById(R.id.enterprise_bottom_layout).setVisibility(View.VISIBLE);
			if("resume_list".equals(is_from)){
				findViewById(R.id.enterprise_del).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.enterprise_del).setVisibility(View.GONE);
			}
			if("N".equals(is_free)) {
				findViewById(R.id.enterprise_buy).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.enterprise_buy).setVisibility(View.GONE);
			}
		}else {
			findViewById(R.id.enterprise_bottom_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the preview image to the full screen width at a 16:9 ratio and stores the section
	 * containers. For example, a width of 1080 px gives 1080 * 9 / 16 = 607.5, which the int cast
	 * cuts to 607 px high.
	 */
	private void initView() {

		ImageView image_view = (ImageView)findViewById(R.id.image_view);
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = (int)(width * 9.0/16.0f);
		image_view.setLayoutParams(
				new FrameLayout.LayoutParams(width, height));
		baseInfo = (LinearLayout) findViewById(R.id.personal_mesg);
		education = (LinearLayout) findViewById(R.id.education_experience);
		experience = (LinearLayout) findViewById(R.id.work_experience);
		intension = (LinearLayout) findViewById(R.id.job_intension);
		train = (LinearLayout) findViewById(R.id.train);
		language = (LinearLayout) findViewById(R.id.language_competence);
		project = (LinearLayout) findViewById(R.id.project);
		certificate = (LinearLayout) findViewById(R.id.student_award);
		schoolTitle = (LinearLayout) findViewById(R.id.campus_duty);
		schoolPractice = (LinearLayout) findViewById(R.id.practical_experience);
	}

	/**
	 * Wires the bottom buttons: text12 closes the page, text13 opens the rename dialog through
	 * applay, and enterprise_del shows a confirmation dialog.
	 */
	private void setListener() {
		findViewById(R.id.text12).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancle(view);
			}

		});

		findViewById(R.id.text13).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applay(view);
			}
		});
		findViewById(R.id.enterprise_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog(ResumeDetail.this).builder()
						.setTitle(getString(R.string.personal_resume_del))
						.setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
			}
		});
	}
	/**
	 * The back button first walks back through the web view's history. It closes the page only
	 * when there is no web view or no history left; every other click goes to the parent class.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			if (mWebView != null) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}else {
				finish();
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Callback id for the resume detail request, matched in dataLoaded.
	 */
	private static final int GET_RESUME_DETAIL = 159264;

	/**
	 * Builds the detail request from the saved user id, resume_id and the boolean show_type extra
	 * (false when absent). It then shows a loading dialog that dataLoaded dismisses.
	 */
	private void loadData() {
		ApplicationProxy applictionProxy = (ApplicationProxy) getApplication();
		NetworkManager networkManager = applictionProxy.getNetworkManager();
		Map<String, String> params = new HashMap<String, String>();
		NetworkPath networkPath = null;
		// Only the "personal" type builds a request path; any other type loads nothing. show_type
		// is sent as the text "true" or "false".
		if (PERSONAL.equals(type)) {
			params.put("user_id", PrfUtils.getUserId(this));
			params.put("resume_id", resume_id);
			params.put("show_type", getIntent().getBooleanExtra("show_type",false)+"");
			networkPath = new NetworkPath(ApiUtils.generatorUrl(this,"personal_resume/resume/detail"), params, this);
		}
		if (networkPath == null) {
			return;
		}
		showLoadingDialog(this, "");
		networkManager.load(GET_RESUME_DETAIL, networkPath, this);
	}

	/**
	 * Handles every request started here, chosen by callback id. A response with no JSON is
	 * ignored apart from dismissing the loading dialog.
	 */
	@Override
	public void dataLoaded(int callbackId, NetworkPath path, RootData data) {
		dismisLoadingDialog();
		boolean success = data.getJson() != null ? true :false;
		if (success ) {
			switch (callbackId) {
			// The data field holds JSON text. If it is missing, the sections stay unbuilt, but the
			// enterprise bottom bar is still updated.
			case GET_RESUME_DETAIL: {
				String dataString = null;
				try {
					dataString = data.getJson().getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (!TextUtils.isEmpty(dataString)) {
					execString(dataString);
				}
				changeEnterpriseBottom();

			}
				break;
			// Answer to moveResume. When the shared pre-handling accepts it, a toast appears and
			// the page finishes with RESULT_OK. Otherwise the page still closes when code is
			// "1000" and msg equals the personal_resume_detail_msg string.
			case 2:
				String code = "";
				String msg = "";
				if (ActivityUtils.prehandleNetworkData(this,this, callbackId, path,data,true)) {
					Toast.makeText(this, getString(R.string.personal_resume_detail_move_msg), Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				}else {
					try {
						// If code is missing, getString throws before msg is read, so both keep
						// their empty defaults and the page stays open.
						code = data.getJson().getString("code");
						msg = data.getJson().getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ("1000".equals(code) && getString(R.string.personal_resume_detail_msg).equals(msg)) {
						setResult(RESULT_OK);
						finish();
					}
				}
				break;
			case 11:
				// Order payload whose fields are passed to ActivityUtils.toPay. The page finishes
				// with RESULT_OK even when reading those fields fails.
				JSONObject json = data.getJson();
				try {
					JSONObject orderJson = json.getJSONObject("data");
					ActivityUtils.toPay(this, orderJson.getString("order_id"),orderJson.getString("order_name"),orderJson.getString("amount"),orderJson.getString("order_type"),-1,1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK);
				finish();
				break;
				case CALL_BACK_DEL:
					setResult(RESULT_OK);
					finish();
					break;
			default:
				break;
			}

		}
	}

	/**
	 * Results arrive through dataLoaded, so this Volley callback has no work.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(String response) {

	}

	@Override
	protected int getContentView() {
		return R.layout.resume_detail;
	}

	/**
	 * Parses the whole resume JSON and then builds the sections in a fixed order: base info,
	 * intention, certificates, education, work, training, languages, school titles, school
	 * practice, projects and video. Any JSON or reflection error stops the build at that point.
	 */
	private void execString(String str) {
		try {

			JSONObject jsonObject = new JSONObject(str);
			List<Certificate> certificates = null;
			// Presence is tested with a text search over the whole payload, so the word found
			// inside another key or inside any value also passes. The plain "language" key is
			// looked up as a key, since its name is also found inside "language_other". If a key
			// is then absent, getString throws and the catch at the end skips everything after it.
			if (str.contains("certificate")) {
				certificates= JsonDataFactory.getDataArray(Certificate.class,new JSONArray(jsonObject.getString("certificate")));
			}
			Intension intension = null;
			if(str.contains("intension")) {
				intension = JsonDataFactory.getData(Intension.class,new JSONObject(jsonObject.getString("intension")));
			}
			BaseInfo baseInfo = null;
			if(str.contains("base")) {
				baseInfo = JsonDataFactory.getData(BaseInfo.class,new JSONObject(jsonObject.getString("base")));
			}
			Video video = null;
			if(str.contains("video")){
				video = JsonDataFactory.getData(Video.class,new JSONObject(jsonObject.getString("video")));
			}
			List<Education> educations = null;
			if(str.contains("education")) {
				educations = JsonDataFactory.getDataArray(Education.class, new JSONArray(jsonObject.getString("education")));
			}
			List<Experience> experiences = null;
			if (str.contains("experience")) {
				experiences = JsonDataFactory.getDataArray(Experience.class,new JSONArray(jsonObject.getString("experience")));
			}
			List<Train> trains = null;
			if(str.contains("train")) {
				trains = JsonDataFactory.getDataArray(Train.class, new JSONArray(jsonObject.getString("train")));
			}
			List<Language> languages = null;
			if (jsonObject.has("language")) {
				languages = JsonDataFactory.getDataArray(Language.class,new JSONArray(jsonObject.getString("language")));
			}
			List<LanguageOther> languageOthers = null;
			if (str.contains("language_other")) {
				languageOthers = JsonDataFactory.getDataArray(LanguageOther.class,new JSONArray(jsonObject.getString("language_other")));
			}
			List<SchoolTitle> schoolTitles = null;
			if (str.contains("school_title")) {
				schoolTitles = JsonDataFactory.getDataArray(SchoolTitle.class,new JSONArray(jsonObject.getString("school_title")));
			}
			List<SchoolPractice> schoolPractices = null;
			if (str.contains("school_practice")) {
				schoolPractices = JsonDataFactory.getDataArray(SchoolPractice.class,new JSONArray(jsonObject.getString("school_practice")));
			}
			List<Project> projects = null;
			if (str.contains("project")) {
				projects = JsonDataFactory.getDataArray(Project.class,new JSONArray(jsonObject.getString("project")));
			}
			//基本信息
			if (baseInfo != null) {
				TextView tv = new TextView(this);
				tv.setTextColor(Color.rgb(66, 66, 66));
				tv.setLineSpacing(Utils.convertDipOrPx(this,5), 1.2f);
				tv.setTextSize(15);

				String curSalary = "";
				String birthdate = Utils.dateFormat(baseInfo.getBirthdate_base(),"yyyy-MM-dd","yyyy年MM月dd日");
				// The spans below use textLength as the size of the leading run. A three-character
				// name gives 22dp bold black on characters 0 to 2 and 14dp from 3 up to the end of
				// the formatted block. Lines appended after it keep the view's 15sp size.
				int textLength = baseInfo.getFullname_base().length();
				String str1 = getString(R.string.resume_baseinfo,baseInfo.getFullname_base() , birthdate+"",baseInfo.getWorkdate_base(),baseInfo.getGender_base(),baseInfo.getMarry_base());
				StringBuffer stringBuffer = new StringBuffer(str1);
				if (!TextUtils.isEmpty(baseInfo.getCity_base())) {
					stringBuffer.append("\n"+getString(R.string.personal_resume_detail_city)+baseInfo.getCity_base());
				}
				if (!TextUtils.isEmpty(baseInfo.getHouseholdreg_base())) {
					stringBuffer.append("\n"+getString(R.string.personal_resume_detail_hou)+baseInfo.getHouseholdreg_base());
				}
				if (!TextUtils.isEmpty(baseInfo.getMobile_base())) {
					stringBuffer.append("\n"+getString(R.string.personal_resume_detail_phone)+baseInfo.getMobile_base());
				}
				if (!TextUtils.isEmpty(baseInfo.getEmail_base())) {
					stringBuffer.append("\n"+getString(R.string.personal_resume_detail_email)+baseInfo.getEmail_base());
				}
				if (!TextUtils.isEmpty(baseInfo.getSituation())) {
					stringBuffer.append("\n"+getString(R.string.personal_resume_detail_sit)+baseInfo.getSituation());
				}
				if(!TextUtils.isEmpty(baseInfo.getSalary_type()+baseInfo.getCurrent_salary())) {
					curSalary = getString(R.string.personal_resume_detail_salary)+baseInfo.getSalary_type()+baseInfo.getCurrent_salary();
					stringBuffer.append("\n"+curSalary);
				}
				Spannable WordtoSpan = new SpannableString(stringBuffer);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils.dp2px(this, 22)), 0, textLength,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //字号
				WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, textLength,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils.dp2px(this, 14)), textLength, str1.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //字号
				ForegroundColorSpan WordColor = new ForegroundColorSpan(Color.BLACK);      //字体颜色
				WordtoSpan.setSpan(WordColor, 0, textLength,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(WordtoSpan);
				// this.baseInfo is the container field; the local baseInfo variable holds the
				// parsed data and shadows it.
				this.baseInfo.addView(tv);
				findViewById(R.id.base_info).setVisibility(View.VISIBLE);
			} else {
				this.baseInfo.setVisibility(View.GONE);
			}
			// An intention whose JSON prints as "{}" counts as empty and hides the section.
			if (intension != null
					&& !TextUtils.isEmpty(intension.getJson().toString())
					&& !"{}".equals(intension.getJson().toString())) {
				TextView tv = new TextView(this);
				tv.setTextColor(Color.rgb(66, 66, 66));
				int ped = Utils.convertDipOrPx(this,5);
				tv.setPadding(0, ped, 0, ped);
				tv.setLineSpacing(Utils.convertDipOrPx(this,5), 1.2f);
				tv.setTextSize(15);
				StringBuilder stringBuilder = new StringBuilder();
				if(!TextUtils.isEmpty(intension.getJobstatus_other())) {
					stringBuilder.append(getString(R.string.personal_resume_detail_jobstatus)+(intension.getJobstatus_other()));
				}
				if (!TextUtils.isEmpty(intension.getJob_term())) {
					// A newline is written only when something is already in the builder, so the
					// first present field starts the text with no blank line.
					if(!TextUtils.isEmpty(stringBuilder))
						stringBuilder.append("\n");
					stringBuilder.append(getString(R.string.personal_resume_detail_type)+(intension.getJob_term()));
				}
				if(!TextUtils.isEmpty(intension.getIndustry_other())) {
					if(!TextUtils.isEmpty(stringBuilder))
						stringBuilder.append("\n");
					stringBuilder.append(getString(R.string.personal_resume_detail_wish)+(intension.getIndustry_other()));
				}
				if(!TextUtils.isEmpty(intension.getJobloc_other())) {
					if(!TextUtils.isEmpty(stringBuilder.toString()))
						stringBuilder.append("\n");
					stringBuilder.append(getString(R.string.personal_resume_detail_mubiao)+(intension.getJobloc_other()));
				}
				// The salary line is shown when either the type or the range is set, and the two
				// are joined with no separator.
				if(!TextUtils.isEmpty(intension.getSalary_type())||!TextUtils.isEmpty(intension.getSalaryrange_other())) {
					stringBuilder.append("\n"+getString(R.string.personal_resume_detail_pay)+(intension.getSalary_type())+(intension.getSalaryrange_other()));
				}
				if(!TextUtils.isEmpty(intension.getJobtitle_other())) {
					stringBuilder.append("\n"+getString(R.string.personal_resume_detail_jobtitle)+(intension.getJobtitle_other()));
				}
				if(!TextUtils.isEmpty(intension.getSelf_evaluation())) {
					stringBuilder.append("\n"+getString(R.string.personal_resume_detail_zi)+(intension.getSelf_evaluation()));
				}
				if(!TextUtils.isEmpty(intension.getKeyword())) {
					stringBuilder.append("\n"+getString(R.string.personal_resume_detail_key)+(intension.getKeyword()));
				}
				Spannable WordtoSpan = new SpannableString(stringBuilder.toString());
				// A single 14dp span covers the whole intention text.
				WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils.dp2px(this, 14)), 0, stringBuilder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //字号
				tv.setText(WordtoSpan);
				this.intension.addView(tv);
				findViewById(R.id.intension).setVisibility(View.VISIBLE);
			} else {
				this.intension.setVisibility(View.GONE);
			}

			// 科研获奖
			String enterLine = "<br />";

			// For each certificate, items whose certificate_show is "N" are skipped. An item with
			// extend HTML shows that HTML, minus one leading "<br />" of six characters; otherwise
			// execOBJ lists its fields. Only the view for index 0 gets a 5dp top padding.
			if (certificates != null && certificates.size() > 0) {
				for (int i = 0; i < certificates.size(); i++) {
					Certificate certificate = certificates.get(i);
					if(!TextUtils.isEmpty(certificate.certificate_show) && certificate.certificate_show.equals("N")){
						continue;
					}
					String str1 = certificate.extend;
					if (!TextUtils.isEmpty(str1)) {

						if(str1.startsWith(enterLine)) {
							str1 = str1.substring(enterLine.length());
						}
						TextView tv = new TextView(this);
						if (i == 0) {
							int ped = Utils.convertDipOrPx(this,5);
							tv.setPadding(0, ped, 0, 0);
						}

						tv.setTextColor(Color.rgb(66, 66, 66));
						tv.setText(Html.fromHtml(str1));
						this.certificate.addView(tv);
						findViewById(R.id.student).setVisibility(View.VISIBLE);
					} else {
						execOBJ(certificate);
					}

					// A dash line follows every index except the last. A skipped item adds none,
					// because continue comes before this step.
					if (i != certificates.size() - 1) {
						View view = getLayoutInflater().inflate(R.layout.dashline,
								null);
						this.certificate.addView(view);
					}
				}
			} else {
				// The container is hidden only for a missing or empty list. A list whose items are
				// all skipped leaves the container in place with no content.
				this.certificate.setVisibility(View.GONE);
			}
			// 教育经历
			if (educations != null && educations.size() > 0) {
				// Each education entry is one line of the form start—end：school | major | degree,
				// with dates turned from yyyy-MM-dd into yyyy/MM. The major description is
				// appended straight after the degree, and "Y" in study_abroad adds a line.
				for (int i = 0; i < educations.size(); i++) {
					Education education = educations.get(i);
					TextView tv = new TextView(this);
					tv.setTextColor(Color.rgb(66, 66, 66));
					if ( i == 0 ) {
						int ped = Utils.convertDipOrPx(this,5);
						tv.setPadding(0, ped, 0, 0);
					}

					tv.setLineSpacing(Utils.convertDipOrPx(this,5), 1.2f);
					tv.setTextSize(15);
					StringBuffer sb = new StringBuffer();
					String start = Utils.dateFormat(education.getEdu_start_date(),"yyyy-MM-dd","yyyy/MM");
					String end = Utils.dateFormat(education.getEdu_end_date(),"yyyy-MM-dd","yyyy/MM");
					sb.append(start+"—"+end+"："+education.getSchool_name()+" | "+education.getMajor()+" | "+education.getDegree());
					if(!TextUtils.isEmpty(education.getMajor_describe())) {
						sb.append(education.getMajor_describe());
					}
					if (!TextUtils.isEmpty(education.getStudy_abroad()) &&education.getStudy_abroad().equals("Y")) {
						sb.append("\n"+getString(R.string.personal_resume_detail_hai));
					}

					Spannable WordtoSpan = new SpannableString(sb);
					WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils.dp2px(this, 14)), 0, sb.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //字号
					tv.setText(WordtoSpan);
					this.education.addView(tv);
					if (i != educations.size() - 1) {
						View view = getLayoutInflater().inflate(R.layout.dashline,
								null);
						this.education.addView(view);
					}
				}
				// The education title is shown once, after all entries are added.
				findViewById(R.id.education).setVisibility(View.VISIBLE);
			} else {
				this.education.setVisibility(View.GONE);
			}
			// 工作经历
			if (experiences != null && experiences.size() > 0) {
				// Each job can add up to three views: a header, an HTML description when job_desc
				// is set, and a details block for reporting line, subordinates, reference, leave
				// reason, achievement and overseas flag.
				for (int i = 0; i < experiences.size(); i++) {
					Experience experience = experiences.get(i);
					TextView tv = new TextView(this);
					int ped = Utils.convertDipOrPx(this,5);
					tv.setPadding(0, ped, 0, ped);
					tv.setTextColor(Color.rgb(66, 66, 66));
					tv.setLineSpacing(Utils.convertDipOrPx(this,5), 1.2f);
					tv.setTextSize(15);
					StringBuffer sb = new StringBuffer();
					String start = Utils.dateFormat(experience.getJob_start_date(),"yyyy-MM-dd","yyyy/MM");
					String end = Utils.dateFormat(experience.getJob_end_date(),"yyyy-MM-dd","yyyy/MM");
					sb.append(start+"—"+end+"："+experience.getCompany());
					if (!TextUtils.isEmpty(experience.getIndustry())) {
						sb.append(" | "+experience.getIndustry());
					}
					if (!TextUtils.isEmpty(experience.getCompany_size())) {
						sb.append(" | "+experience.getCompany_size());
					}
					if (!TextUtils.isEmpty(experience.getCompany_type())) {
						sb.append(" | "+experience.getCompany_type());
					}
					sb.append("\n");
					// start1 and end1 bracket the second header line, which gets 16dp bold. For
					// "a—b：Co | IT\nCity | Engineer", start1 is the index just after the newline
					// and end1 is the full length, so only "City | Engineer" is styled.
					int start1 = sb.length();
					if (!TextUtils.isEmpty(experience.getJobpalce())) {
						sb.append(experience.getJobpalce());
					}
					if (!TextUtils.isEmpty(experience.getJobtype())) {
						sb.append(" | "+experience.getJobtype());
					}
					if (!TextUtils.isEmpty(experience.getDepartment())) {
						sb.append(" | "+experience.getDepartment());
					}
					int end1 = sb.length();
					Spannable WordtoSpan = new SpannableString(sb);
					WordtoSpan.setSpan(new AbsoluteSizeSpan(Utils.dp2px(this, 16)), start1, end1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //字号
					WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), start1, end1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(WordtoSpan);
					this.experience.addView(tv);
					if (!TextUtils.isEmpty(experience.getJob_desc())) {
						TextView tv1 = new TextView(this);
						tv1.setTextColor(Color.rgb(66, 66, 66));
						tv1.setPadding(0, ped, 0, ped);
						tv1.setLineSpacing(Utils.convertDipOrPx(this,5), 1.2f);
						tv1.setTextSize(15);
						tv1.setText(Html.fromHtml(experience.getJob_desc()));
						this.experience.addView(tv1);
					}
					StringBuffer workBuffer = new StringBuffer();
					if (!TextUtils.isEmpty(experience.getReport_line())){
						workBuffer.append(getString(R.string.personal_report_line)+(experience.getReport_line()));
					}
					// The newline after the reporting line is added only when that line exists, so
					// the subordinates line can start the block.
					if (!TextUtils.isEmpty(workBuffer.toString())){
						workBuffer.append("\n");
					}
					if (!TextUtils.isEmpty(experience.getSubordinate())) {
						workBuffer.append(getString(R.string.personal_subordinate)+(experience.getSubordinate()));
					}
					if (!TextUtils.isEmpty(experience.getReference())) {
						workBuffer.append("\n"+getString(R.string.personal_reference)+(experience.getReference()));
					}
					if (!TextUtils.isEmpty(experience.getLeave_reason())) {
						workBuffer.append("\n"+getString(R.string.personal_leave)+(experience.getLeave_reason()));
					}
					if (!TextUtils.isEmpty(experience.getAchievement())) {
						workBuffer.append("\n"+getString(R.string.personal_achievement)+(experience.getAchievement()));
					}
					if (!TextUtils.isEmpty(experience.getIs_overseas()) && experience.getIs_overseas().equals("Y")) {
						workBuffer.append("\n"+getString(R.string.personal_is_oversaes));
					}
					// The details view is added only when at least one of its fields was written.
					if (!TextUtils.isEmpty(workBuffer.toString())) {
						TextView tv2 = new TextView(this);
						tv2.setTextColor(Color.rgb(66, 66, 66));
						tv2.setLineSpacing(Utils.convertDipOrPx(this,5), 1.2f);
						tv2.setTextSize(15);
						tv2.setText(workBuffer);
						this.experience.addView(tv2);
					}

					if (i != experiences.size() - 1) {
						View view = getLayoutInflater().inflate(R.layout.dashline,
								null);
						this.experience.addView(view);
					}
				}
				findViewById(R.id.work).setVisibility(View.VISIBLE);
			} else {
				this.experience.setVisibility(View.GONE);
			}
			//培训经历
			if(trains != null && trains.size() > 0) {
				// Training items follow the certificate rules, skipping any item whose is_show is
				// "N".
				for (int i = 0; i < trains.size(); i++) {
					Train train = trains.get(i);
					if(!TextUtils.isEmpty(train.is_show) && train.is_show.equals("N")){
						continue;
					}
					String str1 = train.extend;
					if (!TextUtils.isEmpty(str1)) {
						if(str1.startsWith(enterLine)) {
							str1 = str1.substring(enterLine.length());
						}
						TextView tv1 = new TextView(this);
						if (i == 0) {
							int ped = Utils.convertDipOrPx(this,5);
							tv1.setPadding(0, ped, 0, 0);
						}

						tv1.setTextColor(Color.rgb(66, 66, 66));
						tv1.setText(Html.fromHtml(str1));
						this.train.addView(tv1);
						findViewById(R.id.train_title).setVisibility(View.VISIBLE);
					} else {
						execOBJ(train);
					}

					if (i != trains.size() - 1) {
						View view = getLayoutInflater().inflate(R.layout.dashline,
								null);
						this.train.addView(view);
					}
				}
			} else {
				this.train.setVisibility(View.GONE);
			}
			//语言
			if(languages != null && languages.size() > 0) {
				// Languages follow the certificate rules but have no show flag and no hiding
				// branch. The container's visibility is decided after the other-languages list.
				for (int i = 0; i < languages.size(); i++) {
					Language language = languages.get(i);
					String str1 = language.extend;
					if (!TextUtils.isEmpty(str1)) {
						if(str1.startsWith(enterLine)) {
							str1 = str1.substring(enterLine.length());
						}
						TextView tv1 = new TextView(this);
						if (i == 0) {
							int ped = Utils.convertDipOrPx(this,5);
							tv1.setPadding(0, ped, 0, 0);
						}
						tv1.setTextColor(Color.rgb(66, 66, 66));
						tv1.setText(Html.fromHtml(str1));
						this.language.addView(tv1);
						findViewById(R.id.language).setVisibility(View.VISIBLE);
					} else {
						execOBJ(language);
					}
					if (i != languages.size() - 1) {
						View view = getLayoutInflater().inflate(R.layout.dashline,
								null);
						this.language.addView(view);
					}
				}
			}
			// Other-language scores share the language container. A dash line first separates them
			// from the language entries already there. An item without extend lists only the test
			// scores that are filled, and only the English line has no leading newline.
			if (languageOthers != null && languageOthers.size() > 0) {
				if (this.language.getChildCount() != 0) {
					View view = getLayoutInflater().inflate(R.layout.dashline,
							null);
					this.language.addView(view);
				}
				for (int i = 0; i < languageOthers.size(); i++) {
					LanguageOther languageOther = languageOthers.get(i);
					String str1 = languageOther.extend;
					if (!TextUtils.isEmpty(str1)) {
						TextView tv1 = new TextView(this);
						tv1.setTextColor(Color.rgb(66, 66, 66));
						tv1.setText(Html.fromHtml(str1));
						this.language.addView(tv1);
						findViewById(R.id.language).setVisibility(View.VISIBLE);
					} else {
						StringBuilder stringBuilder = new StringBuilder();
						if (!TextUtils.isEmpty(languageOther.en))
							stringBuilder.append(getString(R.string.personal_english_type)+languageOther.en);
						if (!TextUtils.isEmpty(languageOther.jp))
							stringBuilder.append("\n"+getString(R.string.personal_riyu_type)+languageOther.jp);
						if (!TextUtils.isEmpty(languageOther.toefl))
							stringBuilder.append("\nTOEFL："+languageOther.toefl);
						if (!TextUtils.isEmpty(languageOther.gmat))
							stringBuilder.append("\nGMAT："+languageOther.gmat);
						if (!TextUtils.isEmpty(languageOther.gre))
							stringBuilder.append("\nGRE："+languageOther.gre);
						if (!TextUtils.isEmpty(languageOther.ielts))
							stringBuilder.append("\nIELTS："+languageOther.ielts);
						if (!TextUtils.isEmpty(languageOther.toeic))
							stringBuilder.append("\nTOEIC："+languageOther.toeic);
						TextView tv2 = new TextView(this);
						tv2.setTextColor(Color.rgb(66, 66, 66));
						tv2.setLineSpacing(Utils.convertDipOrPx(this,5), 1.2f);
						tv2.setTextSize(15);
						tv2.setText(stringBuilder);
						this.language.addView(tv2);
					}
					if (i != languageOthers.size() - 1) {
						View view = getLayoutInflater().inflate(R.layout.dashline,
								null);
						this.language.addView(view);
					}
				}
			}
			//not show Language，if no data。
			if (this.language.getChildCount() <= 0) {
				this.language.setVisibility(View.GONE);
			}
			//校内职务
			if(schoolTitles != null && schoolTitles.size() > 0) {
				// School titles follow the certificate rules, skipping any item whose title_show
				// is "N".
				for (int i = 0; i < schoolTitles.size(); i++) {
					SchoolTitle schoolTitle = schoolTitles.get(i);
					if(!TextUtils.isEmpty(schoolTitle.title_show) && schoolTitle.title_show.equals("N")){
						continue;
					}
					String str1 = schoolTitle.extend;
					if (!TextUtils.isEmpty(str1)) {
						if(str1.startsWith(enterLine)) {
							str1 = str1.substring(enterLine.length());
						}
						TextView tv1 = new TextView(this);
						if (i == 0) {
							int ped = Utils.convertDipOrPx(this,5);
							tv1.setPadding(0, ped, 0, 0);
						}

						tv1.setTextColor(Color.rgb(66, 66, 66));
						tv1.setText(Html.fromHtml(str1));
						this.schoolTitle.addView(tv1);
						findViewById(R.id.duty).setVisibility(View.VISIBLE);
					} else {
						execOBJ(schoolTitle);
					}

					if (i != schoolTitles.size() - 1) {
						View view = getLayoutInflater().inflate(R.layout.dashline,
								null);
						this.schoolTitle.addView(view);
					}
				}
			} else {
				this.schoolTitle.setVisibility(View.GONE);
			}
			//校内实践
			if(schoolPractices != null && schoolPractices.size() > 0) {
				// School practice items follow the certificate rules, skipping any item whose
				// practice_show is "N".
				for (int i = 0; i < schoolPractices.size(); i++) {
					SchoolPractice schoolPractice = schoolPractices.get(i);
					if(!TextUtils.isEmpty(schoolPractice.practice_show) && schoolPractice.practice_show.equals("N")){
						continue;
					}
					String str1 = schoolPractice.extend;
					if (!TextUtils.isEmpty(str1)) {
						if(str1.startsWith(enterLine)) {
							str1 = str1.substring(enterLine.length());
						}
						TextView tv1 = new TextView(this);
						if (i == 0) {
							int ped = Utils.convertDipOrPx(this,5);
							tv1.setPadding(0, ped, 0, 0);
						}
						tv1.setTextColor(Color.rgb(66, 66, 66));
						tv1.setText(Html.fromHtml(str1));
						this.schoolPractice.addView(tv1);
						findViewById(R.id.practical).setVisibility(View.VISIBLE);
					} else {
						execOBJ(schoolPractice);
					}

					if (i != schoolPractices.size() - 1) {
						View view = getLayoutInflater().inflate(R.layout.dashline,
								null);
						this.schoolPractice.addView(view);
					}
				}
			} else {
				this.schoolPractice.setVisibility(View.GONE);
			}
			//项目经验
			if(projects != null && projects.size() > 0) {
				// Projects follow the certificate rules with no show flag; their HTML view also
				// gets the extra line spacing.
				for (int i = 0; i < projects.size(); i++) {
					Project project = projects.get(i);
					String str1 = project.extend;
					if (!TextUtils.isEmpty(str1)) {
						if(str1.startsWith(enterLine)) {
							str1 = str1.substring(enterLine.length());
						}
						TextView tv1 = new TextView(this);
						if (i == 0) {
							int ped = Utils.convertDipOrPx(this,5);
							tv1.setPadding(0, ped, 0, 0);
						}

						tv1.setTextColor(Color.rgb(66, 66, 66));
						tv1.setLineSpacing(Utils.convertDipOrPx(this,5), 1.2f);
						tv1.setText(Html.fromHtml(str1));
						this.project.addView(tv1);
						findViewById(R.id.project_title).setVisibility(View.VISIBLE);
					} else {
						execOBJ(project);
					}

					if (i != projects.size() - 1) {
						View view = getLayoutInflater().inflate(R.layout.dashline,
								null);
						this.project.addView(view);
					}
				}
			} else {
				this.project.setVisibility(View.GONE);
			}

			// A server video with a URL shows its video_image as the preview and plays the URL
			// through VideoUtils. Without one, the video area is hidden, which onCreate may undo
			// afterwards for a local video.
			if (video != null && !TextUtils.isEmpty(video.video_url)) {
				findViewById(R.id.video_content).setVisibility(View.VISIBLE);
				final DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(video.video_image, (ImageView)findViewById(R.id.image_view), options);
				final String videoUrl = video.video_url;
				findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoUtils videoUtils = new VideoUtils(ResumeDetail.this,ResumeDetail.this);
						videoUtils.playVideo(videoUrl);
					}
				});
			}else {
				findViewById(R.id.video_content).setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists an item's public fields, found with getFields, as "label:value" lines, where map
	 * supplies the label for each field name. For example, a Train with train_course "Java" and
	 * label L gives the line L:Java. Each line is parsed as HTML and added to the container for
	 * the item's type only if its text contains no "null".
	 */
	private void execOBJ(Object obj) {
		Class clazz = obj.getClass();
		Field[] fields = clazz.getFields();
		for (Field f : fields) {
			String name = f.getName();
			Object s = null;
			try {
				// An unreadable field leaves s null, and the null check below then skips it.
				s = f.get(obj);
			} catch (Exception e) {
			}
			// The empty branch is the skip case: BaseInfo fields named with base_id or
			// birthdate_code, plus any field that isDisplay flags. Only the else branch builds a
			// line.
			if (( (obj instanceof BaseInfo) && (name.contains("base_id") || name.contains("birthdate_code")) || isDisplay(obj, name, s))){
			} else {
				String str = "";
				// A field with no label, or the label "null", keeps str empty, and isAdd then
				// rejects it.
				if (!TextUtils.isEmpty(map.get(name))
						&& !"null".equals(map.get(name))) {
					str = map.get(name);
				}
				if (s != null && isAdd(str, s)) {
					TextView tv = new TextView(this);
					tv.setTextColor(Color.rgb(66, 66, 66));
					tv.setLineSpacing(Utils.convertDipOrPx(this,5), 1.2f);
					tv.setText(Html.fromHtml(str + ":" + s));
					if (obj instanceof Certificate) {
						if(!tv.getText().toString().contains("null")) {
							this.certificate.addView(tv);
							findViewById(R.id.student).setVisibility(View.VISIBLE);
						}
					} else if (obj instanceof Intension) {
						if(!tv.getText().toString().contains("null")) {
							this.intension.addView(tv);
							findViewById(R.id.intension).setVisibility(View.VISIBLE);
						}
					} else if (obj instanceof BaseInfo) {
						if(!tv.getText().toString().contains("null")) {
							this.baseInfo.addView(tv);
							findViewById(R.id.base_info).setVisibility(View.VISIBLE);
						}
					} else if (obj instanceof Education) {
						if(!tv.getText().toString().contains("null")) {
							this.education.addView(tv);
							findViewById(R.id.education).setVisibility(View.VISIBLE);
						}
					} else if (obj instanceof Experience) {
						if(!tv.getText().toString().contains("null")) {
							this.experience.addView(tv);
							findViewById(R.id.work).setVisibility(View.VISIBLE);
						}
					} else if (obj instanceof Train) {
						if(!tv.getText().toString().contains("null")) {
							findViewById(R.id.train_title).setVisibility(View.VISIBLE);
							this.train.addView(tv);
						}
					} else if (obj instanceof Language) {
						if(!tv.getText().toString().contains("null")) {
							findViewById(R.id.language).setVisibility(View.VISIBLE);
							this.language.addView(tv);
						}
					} else if (obj instanceof LanguageOther) {
						if(!tv.getText().toString().contains("null")) {
							this.language.addView(tv);
							findViewById(R.id.language).setVisibility(View.VISIBLE);
						}
					} else if (obj instanceof SchoolTitle) {
						if(!tv.getText().toString().contains("null")) {
							findViewById(R.id.duty).setVisibility(View.VISIBLE);
							this.schoolTitle.addView(tv);
						}
					} else if (obj instanceof SchoolPractice) {
						if(!tv.getText().toString().contains("null")) {
							this.schoolPractice.addView(tv);
							findViewById(R.id.practical).setVisibility(View.VISIBLE);
						}
					} else if (obj instanceof Project) {
						if(!tv.getText().toString().contains("null")) {
							this.project.addView(tv);
							findViewById(R.id.project_title).setVisibility(View.VISIBLE);
						}
					}
				}

			}
		}
	}

	/**
	 * Runs execOBJ on each element of the list in order.
	 */
	private void execList(List list) {
		for (Object obj : list) {
			execOBJ(obj);
		}
	}

	/**
	 * Toggles the content view that belongs to the tapped title and swaps its arrow: resDown while
	 * open and resUp while collapsed. Each title id maps to one container and one arrow; for
	 * example, work maps to work_experience and work_ic. Ids not listed here do nothing.
	 */
	public void titleClick(View view) {
		int i = view.getId();
		if (i == R.id.base_info) {
			view = findViewById(R.id.base_info_content);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView) findViewById(R.id.base_info_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		} else if (i == R.id.education) {
			view = findViewById(R.id.education_experience);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView) findViewById(R.id.education_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		} else if (i == R.id.work) {
			view = findViewById(R.id.work_experience);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView) findViewById(R.id.work_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		} else if (i == R.id.intension) {
			view = findViewById(R.id.job_intension);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView) findViewById(R.id.intension_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		} else if (i == R.id.train_title) {
			view = findViewById(R.id.train);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView)findViewById(R.id.train_title_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		} else if (i == R.id.language) {
			view = findViewById(R.id.language_competence);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView)findViewById(R.id.language_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		} else if (i == R.id.project_title) {
			view = findViewById(R.id.project);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView)findViewById(R.id.project_title_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		} else if (i == R.id.student) {
			view = findViewById(R.id.student_award);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView)findViewById(R.id.student_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		} else if (i == R.id.duty) {
			view = findViewById(R.id.campus_duty);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView)findViewById(R.id.duty_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		} else if (i == R.id.practical) {
			view = findViewById(R.id.practical_experience);
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			ImageView imageView = (ImageView)findViewById(R.id.practical_ic);
			if (view.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(resDown);
			} else {
				imageView.setImageResource(resUp);
			}

		}
	}

	/**
	 * Posts the edited resume JSON and resume_server under callback id 2, and shows a loading
	 * dialog that dataLoaded dismisses. dataLoaded then closes the page when the server accepts
	 * the request.
	 */
	public void moveResume(String jsonInfo,String resume_server) {
		showLoadingDialog(this, getString(R.string.prompt_info_common));
		NetworkManager mNetworkManager = getApplicationProxy().getNetworkManager();
		Map<String,String> params = new HashMap<>();

		params.put("user_id", PrfUtils.getUserId(this));
		params.put("resume_info",jsonInfo);
		params.put("resume_server", resume_server);

		NetworkPath managePath = new NetworkPath(ApiUtils.generatorUrl(this,"personal_resume/text_create"), params, this);
		mNetworkManager.load(2, managePath, this);
	}

	/**
	 * Opens the rename dialog for the resume passed in the info extra.
	 */
	public void applay(View view) {
		showAlertDialog(info);
	}

	public void cancle(View view) {
		finish();
	}

	/**
	 * Pre-fills an edit box with resume_name from info and puts the cursor at its end. Confirming
	 * with a non-empty name writes that name back into the JSON and calls moveResume; an empty
	 * name only shows a toast. If info is null, is not JSON or lacks resume_name, the exception is
	 * printed and no dialog appears.
	 */
	private void showAlertDialog(final String info) {
		try {
			final JSONObject jsonObject = new JSONObject(info);
			String title = jsonObject.getString("resume_name");
			final AlertDialog alertDialog = new AlertDialog(ResumeDetail.this).alertRemove()
					.setTitle(getString(R.string.personal_resume_moves));
			final EditText editText = alertDialog.setEditer();
			editText.setText(title);
			editText.setSelection(title.length());
			alertDialog.setPositiveButton(getString(R.string.personal_resume_tips),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(editText.getText().toString())) {
								try {
									// If the put fails, the JSON is still sent, with its earlier
									// name.
									jsonObject.put("resume_name", editText.getText().toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}

								moveResume(jsonObject.toString(),resume_server);
							} else {
								Toast.makeText(ResumeDetail.this,
										getString(R.string.personal_resume_msgs), Toast.LENGTH_SHORT)
										.show();
							}

						}
					}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Paints the title bar, the section title texts, their line views and the text13 button in the
	 * theme colour, and sets every section arrow to resDown.
	 */
	private void changeStyle() {
		findViewById(R.id.bg_titlebar).setBackgroundColor(style);
		((TextView) findViewById(R.id.text1)).setTextColor(style);
		((TextView) findViewById(R.id.text2)).setTextColor(style);
		((TextView) findViewById(R.id.text3)).setTextColor(style);
		((TextView) findViewById(R.id.text4)).setTextColor(style);
		((TextView) findViewById(R.id.text5)).setTextColor(style);
		((TextView) findViewById(R.id.text6)).setTextColor(style);
		((TextView) findViewById(R.id.text8)).setTextColor(style);
		((TextView) findViewById(R.id.text9)).setTextColor(style);
		((TextView) findViewById(R.id.text10)).setTextColor(style);
		((TextView) findViewById(R.id.text11)).setTextColor(style);
		((TextView) findViewById(R.id.text12)).setTextColor(style);
		findViewById(R.id.view1).setBackgroundColor(style);
		findViewById(R.id.view2).setBackgroundColor(style);
		findViewById(R.id.view3).setBackgroundColor(style);
		findViewById(R.id.view4).setBackgroundColor(style);
		findViewById(R.id.view5).setBackgroundColor(style);
		findViewById(R.id.view6).setBackgroundColor(style);
		findViewById(R.id.view8).setBackgroundColor(style);
		findViewById(R.id.view9).setBackgroundColor(style);
		findViewById(R.id.view10).setBackgroundColor(style);
		findViewById(R.id.view11).setBackgroundColor(style);
		findViewById(R.id.text13).setBackgroundColor(style);

		((ImageView) findViewById(R.id.base_info_ic)).setImageResource(resDown);
		((ImageView) findViewById(R.id.education_ic)).setImageResource(resDown);
		((ImageView) findViewById(R.id.work_ic)).setImageResource(resDown);
		((ImageView) findViewById(R.id.intension_ic)).setImageResource(resDown);
		((ImageView) findViewById(R.id.train_title_ic)).setImageResource(resDown);
		((ImageView) findViewById(R.id.language_ic)).setImageResource(resDown);
		((ImageView) findViewById(R.id.project_title_ic)).setImageResource(resDown);
		((ImageView) findViewById(R.id.student_ic)).setImageResource(resDown);
		((ImageView) findViewById(R.id.duty_ic)).setImageResource(resDown);
		((ImageView) findViewById(R.id.practical_ic)).setImageResource(resDown);
	}

	/**
	 * Maps field names to label texts. init fills it and execOBJ reads it. Keys put twice, such as
	 * extend, start_date, end_date, salary_type_code and salary_type, keep their last value, and
	 * each of those puts uses the same resource.
	 */
	private Map<String, String> map;

	/**
	 * Must run before execString, since execOBJ leaves out any field without a label.
	 */
	private void init() {
		map = new HashMap<String, String>();
		// 基本信息
		map.put("resume_name", getString(R.string.resume_name));
		map.put("fullname_base", getString(R.string.fullname_base));
		map.put("gender_code", getString(R.string.gender_code));
		map.put("gender_base", getString(R.string.gender_base));
		map.put("birthdate_base", getString(R.string.birthdate_base));
		map.put("mobile_base", getString(R.string.mobile_base));
		map.put("situation_code", getString(R.string.situation_code));
		map.put("situation", getString(R.string.situation));
		map.put("workdate_code", getString(R.string.workdate_code));
		map.put("workdate_base", getString(R.string.workdate_base));
		map.put("city_base", getString(R.string.city_base));
		map.put("cardtype_base", getString(R.string.cardtype_base));
		map.put("cardno_base", getString(R.string.cardno_base));
		map.put("email_base", getString(R.string.email_base));
		map.put("salary_type_code", getString(R.string.salary_type_code));
		map.put("salary_type", getString(R.string.salary_type));
		map.put("current_salary", getString(R.string.current_salary));
		map.put("householdreg_base", getString(R.string.householdreg_base));
		map.put("marry_base", getString(R.string.marry_base));

		// 教育经历
		map.put("edu_start_date", getString(R.string.edu_start_date));
		map.put("edu_end_date", getString(R.string.edu_end_date));
		map.put("school_name", getString(R.string.school_name));
		map.put("degree", getString(R.string.degree));
		map.put("major", getString(R.string.major));
		map.put("major_describe", getString(R.string.major_describe));
		map.put("study_abroad", getString(R.string.study_abroad));

		// 工作经历
		map.put("job_start_date", getString(R.string.job_start_date));
		map.put("job_end_date", getString(R.string.job_end_date));
		map.put("company", getString(R.string.company));
		map.put("jobtype", getString(R.string.jobtype));
		map.put("jobpalce", getString(R.string.jobpalce));
		map.put("job_desc", getString(R.string.job_desc));
		map.put("industry", getString(R.string.industry));
		map.put("department", getString(R.string.department));
		map.put("company_size", getString(R.string.company_size));
		map.put("company_type", getString(R.string.company_type));
		map.put("report_line", getString(R.string.report_line));
		map.put("subordinate", getString(R.string.subordinate));
		map.put("reference", getString(R.string.reference));
		map.put("leave_reason", getString(R.string.leave_reason));
		map.put("achievement", getString(R.string.achievement));
		map.put("is_overseas", getString(R.string.is_overseas));

		// 求职意向
		map.put("jobloc_other", getString(R.string.jobloc_other));
		map.put("jobtitle_other_code1", getString(R.string.jobtitle_other_code1));
		map.put("jobtitle_other", getString(R.string.jobtitle_other));
		map.put("salary_type_code", getString(R.string.salary_type_code));
		map.put("salary_type", getString(R.string.salary_type));
		map.put("salaryrange_other_code", getString(R.string.salaryrange_other_code));
		map.put("salaryrange_other", getString(R.string.salaryrange_other));
		map.put("jobtypeOtherCode", getString(R.string.jobtypeOtherCode));
		map.put("job_term", getString(R.string.job_term));
		map.put("industry_other_code1", getString(R.string.industry_other_code1));
		map.put("industry_other", getString(R.string.industry_other));
		map.put("jobstatus_other_code", getString(R.string.jobstatus_other_code));
		map.put("jobstatus_other", getString(R.string.jobstatus_other));
		map.put("self_evaluation", getString(R.string.self_evaluation));
		map.put("keyword", getString(R.string.keyword));

		// 简历未定义
		map.put("extend", getString(R.string.extend));

		//培训经历
		map.put("train_start_date", getString(R.string.train_start_date));
		map.put("train_end_date", getString(R.string.train_end_date));
		map.put("train_organization", getString(R.string.train_organization));
		map.put("train_course", getString(R.string.train_course));
		map.put("train_address", getString(R.string.train_address));
		map.put("train_certification", getString(R.string.train_certification));
		map.put("train_detail", getString(R.string.train_detail));
		map.put("is_show", getString(R.string.is_show));
		map.put("extend", getString(R.string.extend));

		//语言能力
		map.put("language_type",getString(R.string.language_type));
		map.put("master_degree",getString(R.string.master_degree));
		map.put("rwability",getString(R.string.rwability));
		map.put("lsability",getString(R.string.lsability));
		map.put("en",getString(R.string.en));
		map.put("jp",getString(R.string.jp));
		map.put("toefl",getString(R.string.toefl));
		map.put("gmat",getString(R.string.gmat));
		map.put("gre",getString(R.string.gre));
		map.put("ielts",getString(R.string.ielts));
		map.put("toeic",getString(R.string.toeic));
		map.put("extend", getString(R.string.extend));

		//项目经验
		map.put("start_date",getString(R.string.start_date));
		map.put("end_date",getString(R.string.end_date));
		map.put("project_name",getString(R.string.project_name));
		map.put("duty",getString(R.string.duty));
		map.put("project_describe",getString(R.string.project_describe));
		map.put("development_tool",getString(R.string.development_tool));
		map.put("hardware_environment",getString(R.string.hardware_environment));
		map.put("software_environment",getString(R.string.software_environment));
		map.put("extend", getString(R.string.extend));

		//奖
		map.put("certificate_date",getString(R.string.certificate_date));
		map.put("certificate_name",getString(R.string.certificate_name));
		map.put("certificate_level",getString(R.string.certificate_level));
		map.put("certificate_show",getString(R.string.certificate_show));
		map.put("extend", getString(R.string.extend));

		//校内职务
		map.put("start_date",getString(R.string.start_date));
		map.put("end_date",getString(R.string.end_date));
		map.put("title",getString(R.string.title));
		map.put("title_describe",getString(R.string.title_describe));
		map.put("title_show",getString(R.string.title_show));
		map.put("extend", getString(R.string.extend));

		map.put("practice_start_date",getString(R.string.practice_start_date));
		map.put("practice_end_date",getString(R.string.practice_end_date));
		map.put("practice_name",getString(R.string.practice_name));
		map.put("practice_describe",getString(R.string.practice_describe));
		map.put("practice_show",getString(R.string.practice_show));
	}

	/**
	 * Decides whether a field line is shown. It returns false for a value equal to "" or "null",
	 * an empty or "null" label, an Integer or Long zero, or a label that contains the
	 * personal_bianma string; anything else passes. For example, an Integer value of 0 is dropped,
	 * while 3 is kept.
	 */
	private boolean isAdd(String str, Object obj) {
		// equals is called on the value, so the caller must filter out a null value first, as
		// execOBJ does.
		if(obj.equals(""))
			return false;
		if(obj.equals("null"))
			return false;
		if(TextUtils.isEmpty(str))
			return false;
		if(str.equals("null")) {

			return false;
		}
		if (obj instanceof Integer) {
			if (((Integer) obj).intValue() == 0) {
				return false;
			}
		} else if (obj instanceof Long) {
			if (((Long) obj).longValue() == 0) {
				return false;
			}
		}
		if (str.contains(getString(R.string.personal_bianma))) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true for fields to leave out: the name is exactly extend, or it contains show. The
	 * item and the value are not consulted.
	 */
	private boolean isDisplay(Object obj, String name, Object value) {
		return name.equals("extend")||name.contains("show");
	}

	/**
	 * Full-screen playback hides the title bar and the scroll content, and leaving full screen
	 * restores both.
	 */
	@Override
	protected void onScreenChange(boolean fullScreen) {
		if (fullScreen) {
			findViewById(R.id.bg_titlebar).setVisibility(View.GONE);
			findViewById(R.id.scroll_view).setVisibility(View.GONE);
		} else {
			findViewById(R.id.bg_titlebar).setVisibility(View.VISIBLE);
			findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Swaps the preview for the player layout before passing the path to playVideo.
	 */
	@Override
	public void onPlay(String videoPath) {
		findViewById(R.id.video_preview).setVisibility(View.GONE);
		findViewById(R.id.playview_layout).setVisibility(View.VISIBLE);
		playVideo(videoPath);
	}

	/**
	 * Optional web view. While it is null, back presses simply close the page.
	 */
	protected WebView mWebView;

	/**
	 * The hardware back key goes back in the web view's history when it can and consumes the
	 * event; otherwise the default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Swipe-to-refresh reloads the current page, and MyWebViewClient stops the indicator when the
	 * load finishes.
	 */
	@Override
	public void onRefresh() {
		mWebView.reload();
	}

	/**
	 * Passes progress and title events straight to the default behaviour.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Keeps navigation inside mWebView and ties the refresh indicator to page loading.
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * Returning true after loading the URL in mWebView keeps every link inside this view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mWebView.loadUrl(url);

			return true;
		}

		/**
		 * Enables JavaScript for the view, stops the indicator and updates the enterprise bottom
		 * bar; after 1000 ms it makes the web view visible and stops the indicator again.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			swipeRefreshLayout.setRefreshing(false);
			changeEnterpriseBottom();
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					mWebView.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setRefreshing(false);
				}
			},1000);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Posting defers the indicator change to the view's message queue instead of setting
			// it during the callback.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
				}
			});
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Any load error shows a network-error toast before the default handling runs.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(ResumeDetail.this,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}

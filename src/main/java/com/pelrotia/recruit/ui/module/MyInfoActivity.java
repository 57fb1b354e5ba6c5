/*
 * Shows and edits the signed-in user's profile: sex, name, birth year shown as an age, qq, weixin,
 * address and a round avatar. onCreate fetches the profile, dataLoaded parses it into mUserInfo,
 * and setValue copies it into the views. Each later edit changes one field of mUserInfo and sends
 * only that field through setMyInfo. A new avatar goes from the camera or the picker to
 * ClipActivity, is uploaded as an image, and the returned URL is saved as the photo, after which
 * the profile is fetched again.
 */
package com.pelrotia.recruit.ui.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelrotia.common.FileCacheUtils;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.FileInfo;
import com.pelrotia.common.api.ImageInfo;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.FilePair;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.ui.ClipActivity;
import com.pelrotia.common.ui.ImageCheckActivity;
import com.pelrotia.common.ui.publish.PicSelectActivity;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.ActionSheetDialog;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.common.view.DateFullDialogView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.UserInfo;
import com.pelrotia.recruit.ui.BaseActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements HttpListener<String> {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so they must
	 * stay distinct.
	 */
	private static final int TAKE_PICTURE = 0, FROM_PHOTO = 1, PHOTO_CLIP = 2;
	/**
	 * Callback ids handed to NetworkManager.load and switched on in dataLoaded; they must differ
	 * from CALLBACK_IMAGE and CALLBACK_PHOTO.
	 */
	private static final int GET_USER_INFO = 23, SET_USER_INFO = 92;

	/**
	 * Replaced by showAlertDialog each time a dialog opens and read by that dialog's positive
	 * listener, so it always refers to the newest dialog.
	 */
	private EditText editText;
	private RadioButton rbBoy, rbGirl;
	private RadioGroup rgSex;
	private RelativeLayout btnPhoto;
	private ImageView userPhoto;
	private LinearLayout llSelfName, btnQq, btnWxNumber, btnAddress;
	private LinearLayout btnAge;
	private TextView userName, ageResult, qqResult, wxNumberResult, addressResult;

	/**
	 * Null until the first GET_USER_INFO response is parsed; the listeners either return early or
	 * refetch while it is null.
	 */
	private UserInfo mUserInfo;

	/**
	 * File the camera writes into. It is set before the camera starts and read in
	 * onActivityResult, and it is kept in the saved state because the activity may be recreated
	 * while the camera is in front.
	 */
	private String path;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		setTitle(getString(R.string.personal_myinfo));

		initView();
		setListener();

		// Runs after initView because the response ends in setValue, which writes into these
		// views.
		getMyInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	private void initView() {
		btnPhoto = (RelativeLayout) findViewById(R.id.btn_photo);
		userPhoto = (ImageView) findViewById(R.id.user_photo);
		userPhoto.setOnClickListener(this);
		llSelfName = (LinearLayout) findViewById(R.id.ll_self_name);
		userName = (TextView) findViewById(R.id.user_name);
		btnAge = (LinearLayout) findViewById(R.id.btn_age);
		ageResult = (TextView) findViewById(R.id.age_result);
		btnQq = (LinearLayout) findViewById(R.id.btn_qq);
		qqResult = (TextView) findViewById(R.id.qq_result);
		btnWxNumber = (LinearLayout) findViewById(R.id.btn_wx_number);
		wxNumberResult = (TextView) findViewById(R.id.wx_number_result);
		btnAddress = (LinearLayout) findViewById(R.id.btn_address);
		addressResult = (TextView) findViewById(R.id.address_result);

		rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		rbBoy = (RadioButton) findViewById(R.id.rb_boy);
		rbGirl = (RadioButton) findViewById(R.id.rb_girl);
	}

	private void setListener() {
		btnPhoto.setOnClickListener(this);
		llSelfName.setOnClickListener(this);
		btnAge.setOnClickListener(this);
		btnQq.setOnClickListener(this);
		btnWxNumber.setOnClickListener(this);
		btnAddress.setOnClickListener(this);
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ignores changes before the profile is loaded. setValue's setChecked calls also
				// reach this listener when they change the checked button.
				if (mUserInfo == null) {
					return;
				}
				// "1" and "2" are the same sex codes that setValue reads back.
				if (checkedId == rbBoy.getId()) {
					mUserInfo.sex = "1";
				} else if (checkedId == rbGirl.getId()) {
					mUserInfo.sex = "2";
				}
				// Type 2 makes setMyInfo send only the sex field.
				setMyInfo(2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The avatar's tag holds the photo URL set in setValue; a missing or empty tag does
		// nothing.
		if (v.getId() == R.id.user_photo) {
			Object obj = v.getTag();

			if (obj != null) {
				String photo = (String) obj;

				if (!TextUtils.isEmpty(photo)) {
					List<ImageInfo> imgInfo = new ArrayList<ImageInfo>();
					// The viewer gets a one-item list, serialised as JSON, that uses the URL for
					// both ImageInfo fields; numVisible false is passed along with it.
					imgInfo.add(new ImageInfo(photo, photo));
					String json = new Gson().toJson(imgInfo);
					Intent intent = new Intent(this, ImageCheckActivity.class);
					intent.putExtra("listjson", json);
					intent.putExtra("numVisible", false);
					startActivity(intent);
				}
			}
		} else if (v == btnPhoto) {
			// Action sheet with two choices: take a picture with the camera or pick one from the
			// album.
			new ActionSheetDialog(this).builder().
					setCancelable(true).
					setCanceledOnTouchOutside(true).
					addSheetItem(getString(R.string.take),
							ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									File file = new File(FileCacheUtils.getImageDir(getApplicationContext()),
											String.valueOf(System.currentTimeMillis()) + ".jpg");
									// The path is stored before the camera starts so that
									// onActivityResult can hand the same file to ClipActivity. The
									// camera writes to the EXTRA_OUTPUT Uri and returns no path of
									// its own.
									path = file.getPath();
									Uri imageUri = Uri.fromFile(file);
									openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
									startActivityForResult(openCameraIntent, TAKE_PICTURE);
								}
							}).addSheetItem(getString(R.string.select_from_photo),
					ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(getApplicationContext(), PicSelectActivity.class);
							// Asks the picker for one image; onActivityResult reads the result
							// from its "path" extra.
							intent.putExtra("single", true);
							intent.putExtra("style", "personal");
							startActivityForResult(intent, FROM_PHOTO);
						}
					}
			).show();
		} else if (v == btnAge) {
			// The hidden view holds the birth year as "yyyy". An empty or unparsable value falls
			// back to the current date as the picker's start.
			final TextView hideAgeTv = (TextView) findViewById(R.id.hide_age);
			String dateS = hideAgeTv.getText().toString();
			Calendar calendar = null;
			if (!TextUtils.isEmpty(dateS)) {
				String dateFormat = "yyyy";
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				try {
					Date parse = sdf.parse(dateS);
					calendar = Calendar.getInstance();
					calendar.setTime(parse);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (calendar == null) {
				calendar = Calendar.getInstance();
			}
			final DateFullDialogView dateDialogview = new DateFullDialogView(MyInfoActivity.this, hideAgeTv, "year", "date", calendar, getResources().getColor(R.color.text_black), calendar);
			dateDialogview.show(hideAgeTv);
			dateDialogview.setOnSelectedListener(new DateFullDialogView.OnSelectedListener() {
				@Override
				public void onSelectedListener(long time) {
					if (mUserInfo == null) {
						return;
					}
					// The shown age is the current year minus the picked year. Picking a year 25
					// before the current one shows 25.
					Calendar calendar = Calendar.getInstance();
					int currentYear = calendar.get(Calendar.YEAR);

					calendar.setTime(new Date(time));
					int year = calendar.get(Calendar.YEAR);

					int age = currentYear - year;
					ageResult.setText(age + "");
					// The server keeps the birth year, not the age; setValue turns it back into an
					// age.
					mUserInfo.age = year + "";
					setMyInfo(3);
				}
			});
		} else if (v == llSelfName || v == btnQq || v == btnWxNumber || v == btnAddress) {
			// These four rows share one text dialog, configured per row in showModifyView.
			showModifyView(v);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Fetches the profile for the stored user id. The loading dialog opened here is closed in
	 * dataLoaded.
	 */
	private void getMyInfo() {
		ApplicationProxy proxy = (ApplicationProxy) getApplication();
		NetworkManager mNetworkManager = proxy.getNetworkManager();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", PrfUtils.getUserId(this));
		NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_user/msgs"), params, this);
		showLoadingDialog(this, "");
		mNetworkManager.load(GET_USER_INFO, path, this);
	}

	/**
	 * Sends user_id plus one field picked by type: 1 name, 2 sex, 3 age (birth year), 4 qq, 5
	 * weixin, 6 address; any other type sends only user_id. It reads mUserInfo, so callers must
	 * first make sure it is not null.
	 */
	private void setMyInfo(int type) {
		ApplicationProxy proxy = (ApplicationProxy) getApplication();
		NetworkManager mNetworkManager = proxy.getNetworkManager();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", PrfUtils.getUserId(this));
		switch (type) {
			case 1:
				params.put("name", mUserInfo.name);
				break;
			case 2:
				params.put("sex", mUserInfo.sex);
				break;
			case 3:
				params.put("age", mUserInfo.age);
				break;
			case 4:
				params.put("qq", mUserInfo.qq);
				break;
			case 5:
				params.put("weixin", mUserInfo.weixin);
				break;
			case 6:
				params.put("address", mUserInfo.address);
				break;
		}
		NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_user/settings"), params, this);
		showLoadingDialog(this, "");
		mNetworkManager.load(SET_USER_INFO, path, this);
	}

	private static final int CALLBACK_IMAGE = 2342;

	/**
	 * Multipart upload of the clipped file under "pic" with fixed tenantid and type values; the
	 * response arrives as CALLBACK_IMAGE.
	 */
	private void uploadPhoto(String path) {
		ApplicationProxy proxy = (ApplicationProxy) getApplication();
		NetworkManager mNetworkManager = proxy.getNetworkManager();
		showLoadingDialog(this, "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownid", PrfUtils.getUserId(this));
		params.put("tenantid", "0");
		params.put("type", String.valueOf(13));
		FilePair filePair = new FilePair("pic", new File(path));
		NetworkPath networkPath = new NetworkPath(ApiUtils.generatorUrl(this, "upload/image"), params, filePair);
		mNetworkManager.load(CALLBACK_IMAGE, networkPath, this);
	}

	private static final int CALLBACK_PHOTO = 18736;

	/**
	 * Saves the uploaded image URL as the user's photo; CALLBACK_PHOTO then refetches the profile.
	 */
	private void updatePhoto(String path) {
		ApplicationProxy proxy = (ApplicationProxy) getApplication();
		NetworkManager mNetworkManager = proxy.getNetworkManager();
		showLoadingDialog(this, "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownid", PrfUtils.getUserId(this));
		try {
			params.put("photo", path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetworkPath networkPath = new NetworkPath(ApiUtils.generatorUrl(this, "personal_user/settings/photos"), params, this);
		mNetworkManager.load(CALLBACK_PHOTO, networkPath, this);
	}

	@Override
	public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
		dismisLoadingDialog();
		// When the response is not usable, the callback is dropped and nothing below runs.
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
		if (safe) {
			switch (callbackId) {
				case GET_USER_INFO: {
					JSONObject jsonObject;
					try {
						// If any step of the parse fails, mUserInfo and the views keep their
						// earlier values.
						jsonObject = rootData.getJson().getJSONObject("data");
						mUserInfo = JsonDataFactory.getData(UserInfo.class, jsonObject);
						setValue();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					return;
				}
				case SET_USER_INFO: {
					try {
						// The response's "data" is only checked for presence; setValue redraws
						// from the local mUserInfo, which the caller has already edited.
						rootData.getJson().getJSONObject("data");
						setValue();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				case CALLBACK_IMAGE: {
					JSONObject object = rootData.getJson();
					List<FileInfo> filelist = null;
					try {
						// Only the first uploaded file's url is used. An empty list throws, the
						// catch swallows it, and the photo stays unchanged.
						JSONArray jsonList = object.getJSONArray("data");
						filelist = JsonDataFactory.getDataArray(FileInfo.class, jsonList);
						String path_ = filelist.get(0).url;
						updatePhoto(path_);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				case CALLBACK_PHOTO: {
					// Refetches so that setValue loads the new avatar URL.
					getMyInfo();
					return;
				}
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(String response) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TAKE_PICTURE:
					Intent intent = new Intent(this, ClipActivity.class);
					intent.putExtra("style", "personal");
					// Uses the field set before the camera started, which is the file the camera
					// wrote.
					intent.putExtra("path", path);
					startActivityForResult(intent, PHOTO_CLIP);
					break;
				case FROM_PHOTO:
					// This local variable hides the field; the picker's chosen file comes from its
					// result extra.
					String path = data.getStringExtra("path");
					Intent photoIntent = new Intent(this, ClipActivity.class);
					photoIntent.putExtra("style", "personal");
					photoIntent.putExtra("path", path);
					startActivityForResult(photoIntent, PHOTO_CLIP);
					break;
				case PHOTO_CLIP:
					// ClipActivity returns the path of the cropped file, which is then uploaded.
					String path_ = data.getStringExtra("path");
					uploadPhoto(path_);
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showModifyView(final View view) {
		String title = null;
		String resultText = null;
		// A value of -1 leaves the editor's default input type; only the qq row switches to
		// numeric input.
		int method = -1;

		if (view == llSelfName) {
			title = getString(R.string.modify_username);
			resultText = userName.getText().toString();
		} else if (view == btnAge) {
			title = getString(R.string.modify_age);
			resultText = ageResult.getText().toString();
		} else if (view == btnQq) {
			method = InputType.TYPE_CLASS_NUMBER;
			title = getString(R.string.modify_qq_number);
			resultText = qqResult.getText().toString();
		} else if (view == btnWxNumber) {
			title = getString(R.string.modify_wx_number);
			resultText = wxNumberResult.getText().toString();
		} else if (view == btnAddress) {
			title = getString(R.string.modify_address);
			resultText = addressResult.getText().toString();
		}

		showAlertDialog(method, title, resultText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the profile is not loaded, OK refetches it instead of saving, and the typed
				// text is dropped.
				if (mUserInfo == null) {
					getMyInfo();
				} else {
					int type = 0;
					String cn = editText.getText().toString();
					if (view == llSelfName) {
						type = 1;
						userName.setText(cn);
						mUserInfo.name = cn;
						// The name is also stored in preferences.
						PrfUtils.setPersonalUserName(MyInfoActivity.this, cn);
					} else if (view == btnAge) {
						ageResult.setText(cn);
						mUserInfo.age = cn;
					} else if (view == btnQq) {
						type = 4;
						qqResult.setText(cn);
						mUserInfo.qq = cn;
					} else if (view == btnWxNumber) {
						type = 5;
						wxNumberResult.setText(cn);
						mUserInfo.weixin = cn;
					} else if (view == btnAddress) {
						type = 6;
						addressResult.setText(cn);
						mUserInfo.address = cn;
					}
					// type stays 0 when no branch sets it, and then nothing is sent.
					if (type > 0)
						setMyInfo(type);
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Builds a titled dialog with an editor, keeps the editor in the editText field, and puts the
	 * cursor after the existing text. content must be non-null because its length is read.
	 */
	private void showAlertDialog(int method, String title, CharSequence content, View.OnClickListener positive, View.OnClickListener negative) {
		AlertDialog dialog = new AlertDialog(this).builder()
				.setTitle(title);
		editText = dialog.setEditer();
		editText.setText(content);
		if (method != -1)
			editText.setInputType(method);
		editText.setSelection(content.length());
		dialog.setPositiveButton(getString(android.R.string.ok), positive)
				.setNegativeButton(getString(android.R.string.cancel), negative)
				.show();
	}

	@Override
	protected int getContentView() {
		return R.layout.my_userinfo;
	}

	/**
	 * Copies mUserInfo into the views and the avatar; it does nothing while no profile is loaded.
	 */
	private void setValue() {
		if (mUserInfo != null) {
			if (mUserInfo.sex.equals("1")) {
				rbBoy.setChecked(true);
			} else if (mUserInfo.sex.equals("2")) {
				rbGirl.setChecked(true);
			}
			userName.setText(mUserInfo.name);
			String ageText = mUserInfo.age;
			try {
				// age holds a birth year. A birth year 30 before the current year shows 30;
				// non-numeric text is shown unchanged.
				int year = Integer.parseInt(mUserInfo.age);
				ageText = (Calendar.getInstance().get(Calendar.YEAR) - year) + "";
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			ageResult.setText(ageText);
			qqResult.setText(mUserInfo.qq);
			wxNumberResult.setText(mUserInfo.weixin);
			addressResult.setText(mUserInfo.address);

			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageForEmptyUri(R.mipmap.icon_default_personal)
					.showImageOnLoading(R.mipmap.icon_default_personal)
					.showImageOnFail(R.mipmap.icon_default_personal)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))
					.build();
			// The tag is what onClick reads to open the full-size viewer.
			userPhoto.setTag(mUserInfo.photo);
			ImageLoader.getInstance().displayImage(mUserInfo.photo, userPhoto, displayImageOptions);
			// The avatar URL is also stored in preferences.
			PrfUtils.setPersonalUserHead(this, mUserInfo.photo);
		}
	}
}

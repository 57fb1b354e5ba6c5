/*
 * Runs the resume editing hub screen. It shows a completeness mark for each resume section and
 * opens a separate editor for each one. It also previews, renames and deletes the resume, uploads
 * a cropped photo, and sends a scanned QR code to a phone-login endpoint. The mode depends on
 * whether a resume id exists, either from the launching intent or cached in ACache under
 * android.text.resume.id. With an id, onResume fetches the resume and dataLoaded stores the reply
 * in jsonInfo and redraws the marks; without one, marks and preview come from the local draft kept
 * in the DAO caches and ACache. A local broadcast receiver refetches the resume once another
 * screen reports it created, and onDestroy clears the cached id and unregisters it.
 */
package com.pelrotia.recruit.ui.module.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelrotia.common.ACache;
import com.pelrotia.common.FileCacheUtils;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.FileInfo;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.FilePair;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.ui.publish.PicSelectActivity;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.ActionSheetDialog;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.CreatedLanguageAbility;
import com.pelrotia.recruit.api.CreatedOtherLanguageAbility;
import com.pelrotia.recruit.api.CreatedPracticalExperience;
import com.pelrotia.recruit.api.CreatedProjectExperience;
import com.pelrotia.recruit.api.CreatedSchoolOffice;
import com.pelrotia.recruit.api.CreatedStudentAward;
import com.pelrotia.recruit.api.CreatedStudyExperience;
import com.pelrotia.recruit.api.CreatedTrainedExperience;
import com.pelrotia.recruit.api.CreatedWorkExperience;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.module.job.ResumeNameEditActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.JobIntentionActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.PersonInfoActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedLanguageAbilityCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedLanguageAbilityOtherCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedPracticalExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedProjectExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedSchoolOfficeCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudentAwardCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudyExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedTrainedExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedWorkExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.EducationExperienceActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.LanguageAbilityActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.PracticalExperienceActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.ProjectExperienceActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.SchoolOfficeActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.StudentAwardActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.TrainedExperienceActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.WorkExperienceHomeActivity;
import com.pelrotia.recruit.zxing.zxing.MipcaActivityCapture;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives its own network replies through HttpListener, so every request started here passes this
 * as the listener and comes back to dataLoaded with its callback id.
 */
public class EditedResumeActivity extends BaseActivity implements View.OnClickListener,HttpListener<String> {

    /**
     * Network callback id for the QR phone-login request. Callback ids (1, 2, 4, 5) are only
     * compared in dataLoaded, and activity request codes only in onActivityResult, so the same
     * number may appear in both sets without clashing.
     */
    private final static int CALLBACK_PHONE_LOGIN = 2;
    /**
     * Id handed in by the launching screen; an empty value means a new resume that lives only in
     * the local draft caches until the server assigns an id.
     */
    private String resume_id;
    /**
     * JSON text of the local draft, built on demand when previewing a resume that has no id yet;
     * it keeps its previous value if building the JSON throws.
     */
    private String resume_info;
    private EditText editText;
    /**
     * Activity request code for the rename screen; the new name comes back in the "name" extra.
     */
    private static final int RESUME_NAME_EDIT = 3;
    /**
     * Network callback id for the resume detail fetch, whose reply fills jsonInfo.
     */
    private static final int RESUME_DETAL = 4;
    /**
     * Network callback id for the delete request; on success the screen finishes with RESULT_OK.
     */
    private static final int RESUME_DEL = 5;
    private TextView mResumeNameTv;
    /**
     * Raw JSON of the last detail reply for this resume, read by initShow and passed to each
     * section editor so it can start from the server data.
     */
    private String jsonInfo;
    /**
     * Completeness marks, one per section; initShow sets each background to the yes or no image.
     */
    private ImageView iv_personal_info;
    private ImageView iv_edu_info;
    private ImageView iv_work_info;
    private ImageView iv_job_info;
    private ImageView iv_train_info;
    private ImageView iv_language_info;
    private ImageView iv_project_info;
    /**
     * Draft caches for the list-type sections of a resume that has no id yet; selectCache returns
     * their entries, and a null or empty result counts as an empty section.
     */
    private CreatedStudyExperienceCacheDaoImp createdStudyExperienceCacheDaoImp;
    private CreatedWorkExperienceCacheDaoImp createdWorkExperienceCacheDaoImp;
    private CreatedTrainedExperienceCacheDaoImp createdTrainedExperienceCacheDaoImp;
    private CreatedLanguageAbilityCacheDaoImp createdLanguageAbilityCacheDaoImp;
    private CreatedLanguageAbilityOtherCacheDaoImp createdLanguageAbilityOtherCacheDaoImp;
    private CreatedProjectExperienceCacheDaoImp createdProjectExperienceCacheDaoImp;
    private CreatedStudentAwardCacheDaoImp createdStudentAwardCacheDaoImp;
    private CreatedSchoolOfficeCacheDaoImp createdSchoolOfficeCacheDaoImp;
    private CreatedPracticalExperienceCacheDaoImp createdPracticalExperienceCacheDaoImp;
    /**
     * Key-value cache that holds the personal-info and job-intention draft objects, the draft
     * resume name and the id of a resume created during this session.
     */
    private ACache mCache;
    /**
     * Row with the delete button, shown only when a resume id came from the intent.
     */
    private LinearLayout del_layout;

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_resume;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before any findViewById below, which presumes BaseActivity installs
        // the layout from getContentView there.
        super.onCreate(savedInstanceState);
        // Restores the camera output path, so a photo taken while this activity was destroyed and
        // recreated can still be passed to the crop step.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setTitle(getString(R.string.personal_my_resume));
        initRightTv(getString(R.string.personal_prive_right));
        mCache = ACache.get(EditedResumeActivity.this);
        createdStudyExperienceCacheDaoImp = new CreatedStudyExperienceCacheDaoImp(EditedResumeActivity.this);
        createdWorkExperienceCacheDaoImp = new CreatedWorkExperienceCacheDaoImp(EditedResumeActivity.this);
        createdTrainedExperienceCacheDaoImp = new CreatedTrainedExperienceCacheDaoImp(EditedResumeActivity.this);
        createdLanguageAbilityCacheDaoImp = new CreatedLanguageAbilityCacheDaoImp(EditedResumeActivity.this);
        createdLanguageAbilityOtherCacheDaoImp = new CreatedLanguageAbilityOtherCacheDaoImp(EditedResumeActivity.this);
        createdProjectExperienceCacheDaoImp = new CreatedProjectExperienceCacheDaoImp(EditedResumeActivity.this);
        createdStudentAwardCacheDaoImp = new CreatedStudentAwardCacheDaoImp(EditedResumeActivity.this);
        createdSchoolOfficeCacheDaoImp = new CreatedSchoolOfficeCacheDaoImp(EditedResumeActivity.this);
        createdPracticalExperienceCacheDaoImp = new CreatedPracticalExperienceCacheDaoImp(EditedResumeActivity.this);
        Intent intent = getIntent();
        // Reads the id straight from the extras bundle, so the launching intent must carry extras.
        resume_id = intent.getExtras().getString("resume_id");
        mResumeNameTv = (TextView) findViewById(R.id.user_name);
        iv_personal_info = (ImageView) findViewById(R.id.iv_personal_info);
        iv_edu_info = (ImageView) findViewById(R.id.iv_edu_info);
        iv_work_info = (ImageView) findViewById(R.id.iv_work_info);
        iv_job_info = (ImageView) findViewById(R.id.iv_job_info);
        iv_train_info = (ImageView) findViewById(R.id.iv_train_info);
        iv_language_info = (ImageView) findViewById(R.id.iv_language_info);
        iv_project_info = (ImageView) findViewById(R.id.iv_project_info);
        del_layout = (LinearLayout) findViewById(R.id.del_layout);
        findViewById(R.id.btn_scanning).setOnClickListener(this);
        findViewById(R.id.btn_edit_resume_name).setOnClickListener(this);
        findViewById(R.id.person_layout).setOnClickListener(this);
        findViewById(R.id.study_layout).setOnClickListener(this);
        findViewById(R.id.work_time_layout).setOnClickListener(this);
        findViewById(R.id.job_layout).setOnClickListener(this);
        findViewById(R.id.train_layout).setOnClickListener(this);
        findViewById(R.id.language_layout).setOnClickListener(this);
        findViewById(R.id.project_layout).setOnClickListener(this);
        findViewById(R.id.student_layout).setOnClickListener(this);
        findViewById(R.id.schoole_layout).setOnClickListener(this);
        findViewById(R.id.practice_layout).setOnClickListener(this);
        findViewById(R.id.del_resume_btn).setOnClickListener(this);
        // Only a resume that already exists on the server can be deleted; a new draft shows the
        // default title instead of a name.
        if (!TextUtils.isEmpty(resume_id)) {
            del_layout.setVisibility(View.VISIBLE);
        } else {
            del_layout.setVisibility(View.GONE);
            mResumeNameTv.setText(getString(R.string.personal_my_resume));
        }
        // Drops any receiver this instance already holds before registering a new one, so only one
        // listener is active at a time.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(EditedResumeActivity.this).unregisterReceiver(receiver);
            receiver = null;
        }
        receiver = new Receiver();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process with this exact action reach it.
        LocalBroadcastManager.getInstance(EditedResumeActivity.this).registerReceiver(receiver, new IntentFilter("android.text.resume.created.successful"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the path of the photo file handed to the camera, because the activity can be
        // recreated before the camera result arrives.
        outState.putString("path", path);
    }

    /**
     * Sets every section mark from one of two sources. In draft mode (no intent id and no cached
     * id), a section is complete when its ACache object exists or its DAO list is non-empty.
     * Otherwise completeness is read from jsonInfo. The five lists are read up front but are only
     * used by the draft branch.
     */
    private void initShow() {
        List<CreatedStudyExperience> createdStudyExperiences = createdStudyExperienceCacheDaoImp.selectCache();
        List<CreatedWorkExperience> createdWorkExperiences = createdWorkExperienceCacheDaoImp.selectCache();
        List<CreatedTrainedExperience> createdTrainedExperience = createdTrainedExperienceCacheDaoImp.selectCache();
        List<CreatedLanguageAbility> createdLanguageAbility = createdLanguageAbilityCacheDaoImp.selectCache();
        List<CreatedProjectExperience> createdProjectExperiences = createdProjectExperienceCacheDaoImp.selectCache();
        // Both ids must be empty for draft mode; a resume created earlier in this session leaves
        // its id in the cache and switches the screen to server data.
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            // Personal info and job intention are stored as single JSON objects in ACache rather
            // than in DAO lists, so they are checked for presence only.
            if (mCache.getAsJSONObject("personalInfo_base") != null) {
                iv_personal_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_personal_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (createdStudyExperiences != null && createdStudyExperiences.size() > 0) {
                iv_edu_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_edu_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (createdWorkExperiences != null && createdWorkExperiences.size() > 0) {
                iv_work_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_work_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (mCache.getAsJSONObject("jobIntention_base") != null) {
                iv_job_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_job_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (createdTrainedExperience != null && createdTrainedExperience.size() > 0) {
                iv_train_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_train_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (createdLanguageAbility != null && createdLanguageAbility.size() > 0) {
                iv_language_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_language_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (createdProjectExperiences != null && createdProjectExperiences.size() > 0) {
                iv_project_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_project_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
        } else {
            // Server mode. Before a detail reply has arrived jsonInfo is empty, so the else branch
            // shows every section as incomplete.
            if (!TextUtils.isEmpty(jsonInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    JSONObject data = jsonObject.getJSONObject("data");
                    List<CreatedStudyExperience> createdStudyExperience2 = new ArrayList<CreatedStudyExperience>();
                    List<CreatedWorkExperience> createdWorkExperience2 = new ArrayList<CreatedWorkExperience>();
                    List<CreatedTrainedExperience> createdTrainedExperience2 = new ArrayList<CreatedTrainedExperience>();
                    List<CreatedLanguageAbility> createdLanguageAbility2 = new ArrayList<CreatedLanguageAbility>();
                    List<CreatedProjectExperience> createdProject2 = new ArrayList<CreatedProjectExperience>();
                    // getJSONArray throws when a key is missing, and the catch then leaves this
                    // mark and all later marks at their previous images. For example, a reply
                    // without "train" updates the marks up to work experience and skips the rest.
                    createdStudyExperience2 = JsonDataFactory.getDataArray(CreatedStudyExperience.class, data.getJSONArray("education"));
                    createdWorkExperience2 = JsonDataFactory.getDataArray(CreatedWorkExperience.class, data.getJSONArray("experience"));
                    createdTrainedExperience2 = JsonDataFactory.getDataArray(CreatedTrainedExperience.class, data.getJSONArray("train"));
                    createdLanguageAbility2 = JsonDataFactory.getDataArray(CreatedLanguageAbility.class, data.getJSONArray("language"));
                    createdProject2 = JsonDataFactory.getDataArray(CreatedProjectExperience.class, data.getJSONArray("project"));
                    JSONObject base = data.getJSONObject("base");
                    // The personal section counts as complete when the base object has a non-empty
                    // fullname_base; getString throws if that key is absent.
                    String fullname_base = base.getString("fullname_base");
                    if (!TextUtils.isEmpty(fullname_base)) {
                        iv_personal_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_personal_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdStudyExperience2 != null && createdStudyExperience2.size() > 0) {
                        iv_edu_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_edu_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdWorkExperience2 != null && createdWorkExperience2.size() > 0) {
                        iv_work_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_work_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    // The job intention section counts as complete only when the intension object
                    // has a jobloc_other key, whatever its value.
                    JSONObject intension = data.getJSONObject("intension");
                    if (intension.has("jobloc_other")) {
                        iv_job_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_job_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdTrainedExperience2 != null && createdTrainedExperience2.size() > 0) {
                        iv_train_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_train_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdLanguageAbility2 != null && createdLanguageAbility2.size() > 0) {
                        iv_language_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_language_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdProject2 != null && createdProject2.size() > 0) {
                        iv_project_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_project_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Server mode with no reply yet: all seven marks show incomplete until the detail
                // fetch finishes and calls initShow again.
                iv_personal_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                iv_edu_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                iv_work_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                iv_job_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                iv_train_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                iv_language_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                iv_project_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
        }
    }


    /**
     * Activity request codes for the photo flow: picking from the gallery and cropping. Both paths
     * end in PHOTO_CLIP.
     */
    private static final int FROM_PHOTO = 1;
    private static final int PHOTO_CLIP = 2;

    @Override
    public void onClick(View v) {
        // Opens the QR scanner; request code 1001 sends the scanned barcode to loginPc.
        if (v.getId() == R.id.btn_scanning) {
            Intent intent = new Intent(EditedResumeActivity.this, MipcaActivityCapture.class);
            startActivityForResult(intent, 1001);
        } else if (v.getId() == R.id.btn_edit_resume_name) {
            Intent intent = new Intent(EditedResumeActivity.this, ResumeNameEditActivity.class);
            // Sends the current title so the rename screen starts from it; resume_id may be empty
            // for a draft.
            intent.putExtra("name", mResumeNameTv.getText().toString());
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("resume_type", "text");
            startActivityForResult(intent, RESUME_NAME_EDIT);
        } else if (v.getId() == R.id.btn_photo) {
            // Offers camera or gallery. Both choices end at the crop activity and then at
            // uploadPhoto.
            new ActionSheetDialog(EditedResumeActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem(getString(R.string.take), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Names the output file with the current time in milliseconds so each
                            // capture gets its own file in the image cache directory.
                            File file = new File(FileCacheUtils.getImageDir(getApplicationContext()), String.valueOf(System.currentTimeMillis()) + ".jpg");
                            // Saves the path in the field before the camera starts, because the
                            // camera writes to EXTRA_OUTPUT and returns no path of its own.
                            path = file.getPath();
                            Uri imageUri = Uri.fromFile(file);
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(openCameraIntent, TAKE_PICTURE);
                        }
                    }).addSheetItem(getString(R.string.select_from_photo), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    Intent intent = new Intent(getApplicationContext(), PicSelectActivity.class);
                    // Asks the picker for one image; its result carries the chosen file in the
                    // "path" extra.
                    intent.putExtra("single", true);
                    intent.putExtra("style", "personal");
                    startActivityForResult(intent, FROM_PHOTO);
                }
            }).show();
        } else if (v.getId() == R.id.person_layout) {
            // Each section editor receives the resume id and, when a detail reply exists, the raw
            // jsonInfo. All of them use request code 10, which has no case in onActivityResult;
            // marks refresh because onResume runs again when the editor closes.
            Intent intent = new Intent(EditedResumeActivity.this, PersonInfoActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.study_layout) {
            Intent intent = new Intent(EditedResumeActivity.this, EducationExperienceActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.work_time_layout) {
            Intent intent = new Intent(EditedResumeActivity.this, WorkExperienceHomeActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.job_layout) {
            Intent intent = new Intent(EditedResumeActivity.this, JobIntentionActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.train_layout) {
            Intent intent = new Intent(EditedResumeActivity.this, TrainedExperienceActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.language_layout) {
            Intent intent = new Intent(EditedResumeActivity.this, LanguageAbilityActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.project_layout) {
            Intent intent = new Intent(EditedResumeActivity.this, ProjectExperienceActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.student_layout) {
            Intent intent = new Intent(EditedResumeActivity.this, StudentAwardActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.schoole_layout) {
            Intent intent = new Intent(EditedResumeActivity.this, SchoolOfficeActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.practice_layout) {
            Intent intent = new Intent(EditedResumeActivity.this, PracticalExperienceActivity.class);
            intent.putExtra("resume_id", resume_id);
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.tv_right) {
            // Preview has three sources in priority order: the intent id, then an id cached after
            // creation in this session, then the local draft serialized to JSON and passed as
            // "info" with show set to "1".
            if (!TextUtils.isEmpty(resume_id)) {
                Intent intent1 = new Intent(EditedResumeActivity.this, ResumeDetail.class);
                intent1.putExtra("resume_id", resume_id);
                intent1.putExtra("show_type", true);
                intent1.putExtra("style", "personal");
                intent1.putExtra("type", "personal");
                startActivity(intent1);
            } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                Intent intent = new Intent(EditedResumeActivity.this, ResumeDetail.class);
                intent.putExtra("resume_id", mCache.getAsString("android.text.resume.id"));
                intent.putExtra("type", "personal");
                intent.putExtra("style", "personal");
                intent.putExtra("show_type", true);
                startActivity(intent);
            } else {
                // Gson转换成Json字符串
                List<CreatedStudyExperience> createdStudyExperiences = createdStudyExperienceCacheDaoImp.selectCache();
                List<CreatedWorkExperience> createdWorkExperiences = createdWorkExperienceCacheDaoImp.selectCache();
                List<CreatedTrainedExperience> createdTrainedExperience = createdTrainedExperienceCacheDaoImp.selectCache();
                List<CreatedLanguageAbility> createdLanguageAbility = createdLanguageAbilityCacheDaoImp.selectCache();
                List<CreatedOtherLanguageAbility> createdOtherLanguageAbility = createdLanguageAbilityOtherCacheDaoImp.selectCache();
                List<CreatedProjectExperience> createdProjectExperiences = createdProjectExperienceCacheDaoImp.selectCache();
                List<CreatedStudentAward> createdStudentAward = createdStudentAwardCacheDaoImp.selectCache();
                List<CreatedSchoolOffice> createdSchoolOffice = createdSchoolOfficeCacheDaoImp.selectCache();
                List<CreatedPracticalExperience> createdPracticalExperience = createdPracticalExperienceCacheDaoImp.selectCache();
                String education_info = new Gson().toJson(createdStudyExperiences);
                String experience_info = new Gson().toJson(createdWorkExperiences);
                String train_info = new Gson().toJson(createdTrainedExperience);
                String language_info = new Gson().toJson(createdLanguageAbility);
                String language_other_info = new Gson().toJson(createdOtherLanguageAbility);
                String project_info = new Gson().toJson(createdProjectExperiences);
                String certificate_info = new Gson().toJson(createdStudentAward);
                String school_info = new Gson().toJson(createdSchoolOffice);
                String practice_info = new Gson().toJson(createdPracticalExperience);
                // Only sections with data are added. For example, cached personal info plus one
                // education entry yields {"base":{...},"education":[{...}]} and nothing else. The
                // keys differ from the local names: awards go under certificate, offices under
                // school_title and practice under school_practice.
                JSONObject jsonObject = new JSONObject();
                try {
                    if (mCache.getAsJSONObject("personalInfo_base") != null) {
                        jsonObject.put("base", mCache.getAsJSONObject("personalInfo_base"));
                    }
                    if (createdStudyExperiences != null && createdStudyExperiences.size() > 0) {
                        jsonObject.put("education", new JSONArray(education_info));
                    }
                    if (createdWorkExperiences != null && createdWorkExperiences.size() > 0) {
                        jsonObject.put("experience", new JSONArray(experience_info));
                    }
                    if (mCache.getAsJSONObject("jobIntention_base") != null) {
                        jsonObject.put("intension", mCache.getAsJSONObject("jobIntention_base"));
                    }
                    if (createdTrainedExperience != null && createdTrainedExperience.size() > 0) {
                        jsonObject.put("train", new JSONArray(train_info));
                    }
                    if (createdLanguageAbility != null && createdLanguageAbility.size() > 0) {
                        jsonObject.put("language", new JSONArray(language_info));
                    }
                    if (createdOtherLanguageAbility != null && createdOtherLanguageAbility.size() > 0) {
                        jsonObject.put("language_other", new JSONArray(language_other_info));
                    }
                    if (createdProjectExperiences != null && createdProjectExperiences.size() > 0) {
                        jsonObject.put("project", new JSONArray(project_info));
                    }
                    if (createdStudentAward != null && createdStudentAward.size() > 0) {
                        jsonObject.put("certificate", new JSONArray(certificate_info));
                    }
                    if (createdSchoolOffice != null && createdSchoolOffice.size() > 0) {
                        jsonObject.put("school_title", new JSONArray(school_info));
                    }
                    if (createdPracticalExperience != null && createdPracticalExperience.size() > 0) {
                        jsonObject.put("school_practice", new JSONArray(practice_info));
                    }
                    if (!TextUtils.isEmpty(mCache.getAsString("resume_name"))) {
                        jsonObject.put("resume_name", mCache.getAsString("resume_name"));
                    }
                    // Set only when every put succeeds; on an exception the preview opens with the
                    // previous resume_info, which is null on the first attempt.
                    resume_info = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(EditedResumeActivity.this, ResumeDetail.class);
                intent.putExtra("info", resume_info);
                intent.putExtra("show", "1");
                intent.putExtra("type", "personal");
                intent.putExtra("style", "personal");
                intent.putExtra("show_type", true);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.del_resume_btn) {
            //del resume
            new AlertDialog(EditedResumeActivity.this).builder().setTitle(getString(R.string.personal_resume_del))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The loading dialog is dismissed in dataLoaded when the delete reply
                            // arrives.
                            showLoadingDialog(EditedResumeActivity.this, "");
                            // Deletes by the intent id only; the delete row is visible only when
                            // that id is non-empty.
                            Api.delResume(EditedResumeActivity.this, RESUME_DEL, resume_id, EditedResumeActivity.this);
                        }
                    }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } else if (v.getId() == R.id.btn_back) {
            // A resume with no id exists only as a local draft, so leaving may lose it and the
            // user is asked first; a resume with an id finishes directly.
            if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                showExitEdit();
            } else {
                finish();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware back key with the same rule as the toolbar back button, so the
        // draft confirmation cannot be bypassed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                showExitEdit();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes at once when nothing is cached; otherwise asks for confirmation, and the cancel
     * button does nothing, so the user stays on the screen.
     */
    private void showExitEdit() {
        if (isEmpty()) {
            finish();
        } else {
            new AlertDialog(EditedResumeActivity.this).builder().setTitle(getString(R.string.personal_resume_exit_edit))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    /**
     * Returns true only when both ACache objects and all nine DAO results are null. A DAO that
     * returns an empty list, rather than null, makes the draft count as non-empty here, unlike
     * initShow, which also checks size.
     */
    private boolean isEmpty() {

        List<CreatedStudyExperience> createdStudyExperiences = createdStudyExperienceCacheDaoImp.selectCache();
        List<CreatedWorkExperience> createdWorkExperiences = createdWorkExperienceCacheDaoImp.selectCache();
        List<CreatedTrainedExperience> createdTrainedExperience = createdTrainedExperienceCacheDaoImp.selectCache();
        List<CreatedLanguageAbility> createdLanguageAbility = createdLanguageAbilityCacheDaoImp.selectCache();
        List<CreatedOtherLanguageAbility> createdOtherLanguageAbility = createdLanguageAbilityOtherCacheDaoImp.selectCache();
        List<CreatedProjectExperience> createdProjectExperiences = createdProjectExperienceCacheDaoImp.selectCache();
        List<CreatedStudentAward> createdStudentAward = createdStudentAwardCacheDaoImp.selectCache();
        List<CreatedSchoolOffice> createdSchoolOffice = createdSchoolOfficeCacheDaoImp.selectCache();
        List<CreatedPracticalExperience> createdPracticalExperience = createdPracticalExperienceCacheDaoImp.selectCache();

        if (mCache.getAsJSONObject("personalInfo_base") == null && createdStudyExperiences == null && createdWorkExperiences == null &&
                mCache.getAsJSONObject("jobIntention_base") == null && createdTrainedExperience == null && createdLanguageAbility == null &&
                createdOtherLanguageAbility == null && createdProjectExperiences == null && createdStudentAward == null &&
                createdSchoolOffice == null
                && createdPracticalExperience == null
                ) {
            return true;
        } else {
            return false;
        }

    }

    private void showAlertDialog(String title, CharSequence content, View.OnClickListener onPositiveClickListener
            , View.OnClickListener onNegativeClickListener) {
        // Builds a dialog with a text editor and keeps that editor in the editText field so the
        // positive listener can read what was typed.
        AlertDialog alertDialog = new AlertDialog(EditedResumeActivity.this).builder().setTitle(title);
        editText = alertDialog.setEditer();
        editText.setText(content);
        // Puts the cursor after the prefilled text; content must be non-null because its length is
        // read.
        editText.setSelection(content.length());

        alertDialog.setPositiveButton(getString(android.R.string.ok), onPositiveClickListener).setNegativeButton(getString(android.R.string.cancel), onNegativeClickListener).show();
    }

    /**
     * Links the scanned QR code to the logged-in user, adding the resume id only when one came
     * from the intent. The reply returns to dataLoaded as CALLBACK_PHONE_LOGIN and shows a success
     * toast.
     */
    private void loginPc(String barcode) {
        ApplicationProxy application = (ApplicationProxy) getApplication();
        NetworkManager networkManager = application.getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(EditedResumeActivity.this));
        params.put("qr_id", barcode);
        if (!TextUtils.isEmpty(resume_id)) {
            params.put("resume_id", resume_id);
        }
        // The request path local shadows the photo path field inside this method only.
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(EditedResumeActivity.this, "personal_user/phone_login"), params, this);
        showLoadingDialog(EditedResumeActivity.this, "");
        networkManager.load(CALLBACK_PHONE_LOGIN, path, this);
    }

    private String path;
    private static final int TAKE_PICTURE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, and super.onActivityResult is called
        // only for RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // Starts the crop screen through an implicit intent action, so some installed
                    // component must handle it. It returns the cropped file path under PHOTO_CLIP.
                    Intent clipIntent = new Intent("com.pelrotia.vancloud.clipimage");
                    // Uses the field set before the camera started, possibly restored from the
                    // saved instance state.
                    clipIntent.putExtra("path", this.path);
                    clipIntent.putExtra("style", "personal");
                    startActivityForResult(clipIntent, PHOTO_CLIP);
                    break;
                case FROM_PHOTO:
                    // The gallery picker returns its chosen file path in the "path" extra.
                    String path = data.getStringExtra("path");
                    Intent intent = new Intent("com.pelrotia.vancloud.clipimage");
                    intent.putExtra("path", path);
                    intent.putExtra("style", "personal");
                    startActivityForResult(intent, PHOTO_CLIP);
                    break;
                case PHOTO_CLIP:
                    String imgPath = data.getStringExtra("path");
                    // The crop result path is the file that gets uploaded.
                    uploadPhoto(imgPath);
                    break;
                case RESUME_NAME_EDIT: //Edit resume name
                    String name = data.getStringExtra("name");
                    mResumeNameTv.setText(name);
                    break;
                case 1001:
                    //scanning results
                    String barcode = data.getStringExtra("barcode");
                    loginPc(barcode);
                    break;
                default:
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static final int CALLBACK_PHOTO_UPLOAD = 1;

    /**
     * Sends the cropped image as a multipart file part named pic, along with the owner id and
     * fixed tenantid and type values. The reply returns to dataLoaded as CALLBACK_PHOTO_UPLOAD.
     */
    private void uploadPhoto(String imgPath) {
        ApplicationProxy application = (ApplicationProxy) getApplication();
        NetworkManager networkManager = application.getNetworkManager();
        showLoadingDialog(EditedResumeActivity.this, "");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ownid", PrfUtils.getUserId(EditedResumeActivity.this));
        paramsMap.put("tenantid", "0");
        paramsMap.put("type", String.valueOf(13));
        File file = new File(imgPath);
        FilePair filePair = new FilePair("pic", file);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(EditedResumeActivity.this, "upload/image"), paramsMap, filePair);
        networkManager.load(CALLBACK_PHOTO_UPLOAD, path, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String json) {
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // Closes the loading dialog for every reply, including the detail fetch, which does not
        // open one.
        dismisLoadingDialog();
        // Any reply carrying a JSON body counts as success by default. Phone-login, delete and
        // upload replies go through ActivityUtils.prehandleNetworkData, which decides the result
        // for them.
        boolean result = rootData.getJson() != null;
        if (callbackId == CALLBACK_PHONE_LOGIN || callbackId == RESUME_DEL || callbackId == CALLBACK_PHOTO_UPLOAD) {
            result = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        }
        if (result) {
            switch (callbackId) {
                case CALLBACK_PHOTO_UPLOAD:
                    // Shows the first uploaded file's URL in the header photo. An empty data array
                    // makes get(0) throw, the exception is caught, and the photo stays unchanged.
                    JSONObject jsonObject = rootData.getJson();
                    try {
                        List<FileInfo> fileInfos = JsonDataFactory.getDataArray(FileInfo.class, jsonObject.getJSONArray("data"));
                        String imgUrl = fileInfos.get(0).url;
                        // The placeholder image covers loading, a failed load and an empty URL,
                        // and the result is cached in memory and on disk.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageForEmptyUri(R.mipmap.resume_summarize_photo)
                                .showImageOnLoading(R.mipmap.resume_summarize_photo)
                                .showImageOnFail(R.mipmap.resume_summarize_photo)
                                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                .build();
                        ImageView userPhoto = (ImageView) findViewById(R.id.user_photo);
                        ImageLoader.getInstance().displayImage(imgUrl, userPhoto, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CALLBACK_PHONE_LOGIN:
                    Toast.makeText(EditedResumeActivity.this, getString(R.string.personal_login_success_msg), Toast.LENGTH_SHORT).show();
                    break;
                case RESUME_DETAL:
                    // Keeps the whole reply so initShow and the section editors share one copy of
                    // the server data.
                    jsonInfo = rootData.getJson().toString();
                    if (!TextUtils.isEmpty(jsonInfo)) {
                        try {
                            JSONObject jsonObject2 = new JSONObject(jsonInfo);
                            JSONObject data = jsonObject2.getJSONObject("data");
                            // getString throws when resume_name is absent, which skips the title
                            // update but still lets initShow run below.
                            String resume_name = data.getString("resume_name");
                            if (!TextUtils.isEmpty(resume_name)) {
                                mResumeNameTv.setText(resume_name);
                            } else {
                                mResumeNameTv.setText(getString(R.string.personal_my_resume));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Redraws the completeness marks from the new jsonInfo.
                    initShow();
                    break;
                case RESUME_DEL:
                    // Tells the launching screen through the result that the resume was removed.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Sends an app-wide broadcast announcing a resume draft when personal info exists, both the
     * study and work lists are non-null and no id has been cached yet. Unlike the receiver here,
     * this uses Context.sendBroadcast, not LocalBroadcastManager.
     */
    private void checkBaseInfoisExist() {
        List<CreatedStudyExperience> createdStudyExperiences = createdStudyExperienceCacheDaoImp.selectCache();
        List<CreatedWorkExperience> createdWorkExperiences = createdWorkExperienceCacheDaoImp.selectCache();

        if (mCache.getAsJSONObject("personalInfo_base") != null && createdStudyExperiences != null && createdWorkExperiences != null
                && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            sendBroadcast(new Intent("android.resume.created"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(resume_id)) {
            Api.getResumeDetal(EditedResumeActivity.this, RESUME_DETAL, resume_id, EditedResumeActivity.this);
        } else if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            Api.getResumeDetal(EditedResumeActivity.this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), EditedResumeActivity.this);
        } else {
            initShow();
            checkBaseInfoisExist();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cached resume id so the next instance of this screen does not treat a resume
        // created in this session as its own.
        mCache.put("android.text.resume.id", "");
        if (receiver != null) {
            LocalBroadcastManager.getInstance(EditedResumeActivity.this).unregisterReceiver(receiver);
        }
        receiver = null;
    }


    /**
     * Listens for the created-successfully action; held in a field so onCreate and onDestroy can
     * unregister it.
     */
    private Receiver receiver;

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.text.resume.created.successful".equals(action)) {
                // Fetches the newly created resume with the id cached under
                // android.text.resume.id; the RESUME_DETAL reply then fills jsonInfo and switches
                // the marks to server data.
                Api.getResumeDetal(EditedResumeActivity.this, RESUME_DETAL, mCache.getAsString("android.text.resume.id"), EditedResumeActivity.this);
            }
        }
    }
}

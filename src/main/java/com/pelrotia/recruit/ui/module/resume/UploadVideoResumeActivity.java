/*
 * Drives a screen for building or editing a video resume: it picks up a recorded or chosen local
 * video, shows its first frame, and marks which resume sections are filled in. When the intent
 * carries a resume_id, the screen works on an existing resume: onResume loads its detail JSON into
 * jsonInfo, and initShow reads completeness from it. Without a resume_id, onCreate requests a
 * new-resume template, setDataForCacheAction copies each section into the local DAO caches and
 * ACache, and initShow reads completeness from those caches instead. Upload runs as a chain.
 * checkBaseInfoisExist validates, startUpload sends the video through UploadHandler, and
 * onUploadSuccess then sends the first-frame image via uploadPhoto. dataLoaded case 10 takes the
 * image URL, and uploadVideoFinish broadcasts the result and closes the screen. The isdk callback
 * replaces the video, and on an existing resume it sets editVideo, which switches both playback
 * and upload to the local file.
 */
package com.pelrotia.recruit.ui.module.resume;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rd.upload.RdOSSService;
import com.rd.xpkuisdk.ISdkCallBack;
import com.rd.xpkuisdk.XpkSdk;
import com.pelrotia.common.ACache;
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
import com.pelrotia.common.utils.FileUtils;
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
import com.pelrotia.recruit.api.Video;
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
import com.pelrotia.recruit.uploadvideo.PlayActivity;
import com.pelrotia.recruit.uploadvideo.util.UploadHandler;
import com.pelrotia.recruit.uploadvideo.util.Utils;
import com.pelrotia.recruit.utils.VideoUtils;
import com.pelrotia.recruit.view.UploadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen class that also acts as the click listener for every button, the HttpListener for all Api
 * and NetworkManager requests (routed by callback id in dataLoaded), and the CheckStateListener
 * whose onPlay switches to the inline player inherited from PlayActivity.
 */
public class UploadVideoResumeActivity extends PlayActivity implements View.OnClickListener, HttpListener<String>,
        CheckStateListener {
    /**
     * Callback id for the existing-resume detail request issued in onResume; dataLoaded stores its
     * JSON in jsonInfo.
     */
    private static final int RESUME_DETAL = 1;
    /**
     * Callback id for the delete request; dataLoaded answers it by returning RESULT_OK and
     * finishing.
     */
    private static final int RESUME_DEL = 2;
    /**
     * Callback id for the new-resume template request sent from onCreate when resume_id is empty;
     * its data seeds the local caches.
     */
    private static final int NEW_RESUME_CONTENT = 3;
    /**
     * Publish flag sent as "is_open" in every result broadcast; only "Y" or "N" are written here,
     * from the checkbox or copied from the server's video.is_open.
     */
    private String is_publish = "N";
    /**
     * Shared upload handler singleton; onCreate initialises it with the app key and secret from
     * preferences, and initAction attaches the listener that receives progress and results.
     */
    protected UploadHandler m_VideoUploadHandler;
    /**
     * Listener registered on the upload handler; onDestroy drops this reference.
     */
    private RdOSSService.VideoUploaderListener m_VideoUploaderListener;
    private ImageView image_view;
    private TextView resume_name, tv_resume_status;
    private CheckBox rb_btn;
    /**
     * Launch type from the intent: "1" makes the reset button open the video picker, any other
     * value opens the camera.
     */
    private String type;
    /**
     * Local path of the video to show and upload; starts from the intent and is replaced whenever
     * isdk delivers a new file.
     */
    private String videopath;
    /**
     * Path of the saved first-frame bitmap; startUpload passes it to the handler and uploadPhoto
     * sends it once the video upload succeeds.
     */
    private String mVideoImagePath;
    private ImageView iv_personal_info, iv_edu_info, iv_work_info, iv_job_info, iv_train_info, iv_language_info, iv_project_info;
    private RelativeLayout resume_status_layout;
    private Button del_video_resume, reset_video_resume, upload_video_resume;
    /**
     * Id of the resume being edited; empty means a new resume, and that choice selects the data
     * source in initShow, the checks in checkBaseInfoisExist and the broadcast extras in
     * uploadVideoFinish.
     */
    private String resume_id;
    /**
     * For an existing resume, holds the video URL that btn_play streams and that is broadcast as
     * "video_url"; uploadVideoFinish overwrites it with the new upload id.
     */
    private String field_id;
    /**
     * Approval state from the intent; onCreate maps "pending", "failure" and "finish" to status
     * labels.
     */
    private String approval;
    /**
     * Raw JSON of the latest detail response; initShow parses it, and each section editor receives
     * it as the "jsonInfo" extra when it is non-empty.
     */
    private String jsonInfo;
    /**
     * Raw JSON of the new-resume template, read once by setDataForCacheAction.
     */
    private String newJsonInfo;
    private UploadDialog mUploadDialog;
    /**
     * URL of the uploaded first-frame image, taken from the upload/image response and broadcast as
     * "video_image_url".
     */
    private String mVideoUrl;
    /**
     * Video id reported by onUploadSuccess, held until the image upload returns so
     * uploadVideoFinish can send both together.
     */
    private String mUploadVideoId;
    /**
     * The nine DAO caches below hold the sections of a new resume before it is saved; initShow,
     * isEmpty, checkBaseInfoisExist and the preview builder all read them through selectCache.
     */
    private CreatedWorkExperienceCacheDaoImp createdWorkExperienceCacheDaoImp;
    private CreatedStudyExperienceCacheDaoImp createdStudyExperienceCacheDaoImp;
    private CreatedTrainedExperienceCacheDaoImp createdTrainedExperienceCacheDaoImp;
    private CreatedLanguageAbilityCacheDaoImp createdLanguageAbilityCacheDaoImp;
    private CreatedLanguageAbilityOtherCacheDaoImp createdLanguageAbilityOtherCacheDaoImp;
    private CreatedProjectExperienceCacheDaoImp createdProjectExperienceCacheDaoImp;
    private CreatedStudentAwardCacheDaoImp createdStudentAwardCacheDaoImp;
    private CreatedSchoolOfficeCacheDaoImp createdSchoolOfficeCacheDaoImp;
    private CreatedPracticalExperienceCacheDaoImp createdPracticalExperienceCacheDaoImp;
    /**
     * JSON string assembled from the caches for the preview screen; if building it throws, it
     * keeps its previous value.
     */
    private String resume_info;
    /**
     * Key-value cache shared with the section editors; this screen uses the keys
     * personalInfo_base, jobIntention_base, resume_video_name and resume_name.
     */
    private ACache mCache;
    /**
     * Server id of the resume's video, read from the detail response and sent back as
     * "resume_video_id".
     */
    private String resume_video_id;
    private String m_fileid;
    /**
     * Log tag built from this instance's toString, so it differs per instance.
     */
    private final String TAG = toString();
    private EditText editText;
    /**
     * Set once a replacement video has been picked for an existing resume; while true, initShow
     * keeps the local preview, btn_play plays the local file, checkBaseInfoisExist uploads instead
     * of just broadcasting, and exiting asks for confirmation.
     */
    private boolean editVideo = false;
    /**
     * Records that the reset button was pressed on an existing resume; isdk requires it before
     * turning editVideo on, so a video delivered for a new resume does not count as an edit.
     */
    private boolean clickResetvideo = false;

    /**
     * Supplies the layout that the superclass inflates.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_upload_video_resume;
    }

    /**
     * Reads the extras, creates the caches and views, and sets labels for the two modes. It then
     * prepares the upload handler and its listener before any upload can start. Last, it shows the
     * first frame and, only for a new resume, requests the template; existing resumes load their
     * data in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_video_resume));
        initRightTv(getString(R.string.personal_prive_right));
        Intent intent = getIntent();
        // type, videopath and resume_id come from the extras bundle, while field_id and approval
        // use getStringExtra, which yields null when absent.
        type = intent.getExtras().getString("type");
        videopath = intent.getExtras().getString("videopath");
        resume_id = intent.getExtras().getString("resume_id");
        field_id = intent.getStringExtra("field_id");
        approval = intent.getStringExtra("approval");
        mCache = ACache.get(this);
        createdWorkExperienceCacheDaoImp = new CreatedWorkExperienceCacheDaoImp(this);
        createdStudyExperienceCacheDaoImp = new CreatedStudyExperienceCacheDaoImp(this);
        createdTrainedExperienceCacheDaoImp = new CreatedTrainedExperienceCacheDaoImp(this);
        createdLanguageAbilityCacheDaoImp = new CreatedLanguageAbilityCacheDaoImp(this);
        createdLanguageAbilityOtherCacheDaoImp = new CreatedLanguageAbilityOtherCacheDaoImp(this);
        createdProjectExperienceCacheDaoImp = new CreatedProjectExperienceCacheDaoImp(this);
        createdStudentAwardCacheDaoImp = new CreatedStudentAwardCacheDaoImp(this);
        createdSchoolOfficeCacheDaoImp = new CreatedSchoolOfficeCacheDaoImp(this);
        createdPracticalExperienceCacheDaoImp = new CreatedPracticalExperienceCacheDaoImp(this);
        image_view = (ImageView) findViewById(R.id.image_view);
        // The preview image is sized to the screen width at a 16:9 ratio (0.5625 = 9/16); for
        // example, a width of 1080 gives 1080 * 0.5625 = 607.5, truncated to a height of 607.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (width * 0.5625f);
        image_view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        rb_btn = (CheckBox) findViewById(R.id.rb_btn);
        resume_name = (TextView) findViewById(R.id.resume_name);
        tv_resume_status = (TextView) findViewById(R.id.tv_resume_status);
        iv_personal_info = (ImageView) findViewById(R.id.iv_personal_info);
        iv_edu_info = (ImageView) findViewById(R.id.iv_edu_info);
        iv_work_info = (ImageView) findViewById(R.id.iv_work_info);
        iv_job_info = (ImageView) findViewById(R.id.iv_job_info);
        iv_train_info = (ImageView) findViewById(R.id.iv_train_info);
        iv_language_info = (ImageView) findViewById(R.id.iv_language_info);
        iv_project_info = (ImageView) findViewById(R.id.iv_project_info);
        resume_status_layout = (RelativeLayout) findViewById(R.id.resume_status_layout);
        del_video_resume = (Button) findViewById(R.id.del_video_resume);
        reset_video_resume = (Button) findViewById(R.id.reset_video_resume);
        upload_video_resume = (Button) findViewById(R.id.upload_video_resume);
        rb_btn.setOnClickListener(this);
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.tv_updata_resume_name).setOnClickListener(this);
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
        del_video_resume.setOnClickListener(this);
        reset_video_resume.setOnClickListener(this);
        upload_video_resume.setOnClickListener(this);
        // An existing resume shows the approval status row and the delete button; a new one hides
        // both and gets the default resume name.
        if (!TextUtils.isEmpty(resume_id)) {
            resume_status_layout.setVisibility(View.VISIBLE);
            del_video_resume.setVisibility(View.VISIBLE);
            // Only the three known approval values set the status text; any other value leaves the
            // label as laid out.
            if (!TextUtils.isEmpty(approval)) {
                if ("pending".equals(approval)) {
                    tv_resume_status.setText(getString(R.string.personal_resume_pending));
                } else if ("failure".equals(approval)) {
                    tv_resume_status.setText(getString(R.string.personal_resume_failure));
                } else if ("finish".equals(approval)) {
                    tv_resume_status.setText(getString(R.string.personal_resume_finished));
                }
            }
        } else {
            resume_status_layout.setVisibility(View.GONE);
            del_video_resume.setVisibility(View.GONE);
            resume_name.setText(getString(R.string.personal_my_resume));
        }
        // The reset button's label follows the same type test that onClick uses to choose between
        // the picker and the camera.
        if ("1".equals(type)) {
            reset_video_resume.setText(getString(R.string.personal_resume_choose_video));
        } else {
            reset_video_resume.setText(getString(R.string.personal_resume_play_video));
        }
        // The handler must be keyed and given its listener before startUpload calls uploadFile,
        // which is why both steps happen here during creation.
        m_VideoUploadHandler = UploadHandler.getInstance();
        m_VideoUploadHandler.initWithAPPKey(getApplicationContext(), PrfUtils.getPrfparams(this, "rd_appkey"), PrfUtils.getPrfparams(this, "rd_appsecret"));
        initAction();
        getFirstframeImageAction();
        // Only new resumes need the template; dataLoaded's NEW_RESUME_CONTENT branch then fills
        // the caches and calls initShow.
        if (TextUtils.isEmpty(resume_id)) {
            Api.getNewResume(this, NEW_RESUME_CONTENT, this);
        }
    }

    /**
     * Shows a thumbnail for the local video when one exists; the frame is also written to a file
     * whose path later becomes the uploaded cover image. With no local path, the video area stays
     * visible only for an existing resume that already has a video (field_id set).
     */
    private void getFirstframeImageAction() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        if (!TextUtils.isEmpty(videopath)) {
            File file = new File(videopath);
            if (file.exists()) {
                // getFrameAtTime without a time argument returns a representative frame, or null,
                // in which case neither the image view nor mVideoImagePath changes.
                mmr.setDataSource(file.getAbsolutePath());
                Bitmap bitmap = mmr.getFrameAtTime();
                if (bitmap != null) {
                    // Naming the file with the current milliseconds gives each capture its own
                    // file, so a re-recorded video does not reuse the old cover path.
                    String newStr = String.valueOf(System.currentTimeMillis());
                    mVideoImagePath = FileUtils.saveBitmap(this, bitmap, "" + newStr);
                    image_view.setImageBitmap(bitmap);
                }
            }
        } else {
            if (!TextUtils.isEmpty(field_id) && !TextUtils.isEmpty(resume_id)) {
                findViewById(R.id.video_content).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.video_content).setVisibility(View.GONE);
            }
        }
        // The retriever is released in both branches; the IOException catch matches the checked
        // exception that release declares on newer platform levels.
        try { mmr.release(); } catch (java.io.IOException e) { }
    }

    /**
     * Sets the seven completeness icons (personal, education, work, job intention, training,
     * language, project) to a yes or no image. For a new resume the source is the local caches;
     * for an existing one it is the parsed jsonInfo. It runs after the template is cached, after
     * each detail load, and when a section editor returns RESULT_OK.
     */
    private void initShow() {
        // The caches are queried in both modes, but only the new-resume branch reads these lists.
        List<CreatedStudyExperience> selectStudyExperienceCache = createdStudyExperienceCacheDaoImp.selectCache();
        List<CreatedWorkExperience> selectWorkExperienceCache = createdWorkExperienceCacheDaoImp.selectCache();
        List<CreatedTrainedExperience> selectTrainedExperienceCache = createdTrainedExperienceCacheDaoImp.selectCache();
        List<CreatedLanguageAbility> selectLanguageAbilityCache = createdLanguageAbilityCacheDaoImp.selectCache();
        List<CreatedProjectExperience> selectProjectExperienceCache = createdProjectExperienceCacheDaoImp.selectCache();
        if (TextUtils.isEmpty(resume_id)) {
            // Personal info and job intention are stored as whole JSON objects in ACache, not in
            // DAO tables, so their presence alone marks them complete.
            if (mCache.getAsJSONObject("personalInfo_base") != null) {
                iv_personal_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_personal_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (selectStudyExperienceCache != null && selectStudyExperienceCache.size() > 0) {
                iv_edu_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_edu_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (selectWorkExperienceCache != null && selectWorkExperienceCache.size() > 0) {
                iv_work_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_work_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (mCache.getAsJSONObject("jobIntention_base") != null) {
                iv_job_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_job_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (selectTrainedExperienceCache != null && selectTrainedExperienceCache.size() > 0) {
                iv_train_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_train_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (selectLanguageAbilityCache != null && selectLanguageAbilityCache.size() > 0) {
                iv_language_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_language_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
            if (selectProjectExperienceCache != null && selectProjectExperienceCache.size() > 0) {
                iv_project_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
            } else {
                iv_project_info.setBackgroundResource(R.mipmap.resume_integrity_no);
            }
        } else {
            // With no detail loaded yet, every icon shows the incomplete state.
            if (!TextUtils.isEmpty(jsonInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    JSONObject resultObject = jsonObject.getJSONObject("data");
                    List<CreatedStudyExperience> createdStudyExperience = new ArrayList<CreatedStudyExperience>();
                    List<CreatedWorkExperience> createdWorkExperience = new ArrayList<CreatedWorkExperience>();
                    List<CreatedTrainedExperience> createdTrainedExperience = new ArrayList<CreatedTrainedExperience>();
                    List<CreatedLanguageAbility> createdLanguageAbilitie = new ArrayList<CreatedLanguageAbility>();
                    List<CreatedProjectExperience> createdProjectExperience = new ArrayList<CreatedProjectExperience>();
                    // Once a replacement video has been picked, the server video must not
                    // overwrite the local preview or the play button's listener.
                    if (!editVideo) {
                        Video video = JsonDataFactory.getData(Video.class, resultObject.getJSONObject("video"));
                        if (video != null && !TextUtils.isEmpty(video.video_url)) {
                            findViewById(R.id.video_content).setVisibility(View.VISIBLE);
                            // Cover image settings: cached in memory and on disk, downsampled by
                            // powers of two, with EXIF orientation applied and RGB_565 pixels,
                            // which use 2 bytes each instead of ARGB_8888's 4.
                            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                                    .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                            ImageLoader.getInstance().displayImage(video.video_image,
                                    (ImageView) findViewById(R.id.image_view), options);
                            final String videoUrl = video.video_url;
                            // This listener replaces the one set in onCreate, so after the first
                            // detail load btn_play clicks run here and onClick's btn_play branch
                            // no longer does.
                            findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // editVideo is read at click time, not capture time, so after
                                    // the video is replaced the same button plays the local file
                                    // through XpkSdk instead of streaming the server URL.
                                    if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(resume_id) && !editVideo) {
                                        VideoUtils videoUtils = new VideoUtils(UploadVideoResumeActivity.this, UploadVideoResumeActivity.this);
                                        videoUtils.playVideo(videoUrl);
                                    } else {
                                        XpkSdk.onPlayVideo(UploadVideoResumeActivity.this, videopath);
                                    }
                                }
                            });
                        } else {
                            findViewById(R.id.video_content).setVisibility(View.GONE);
                        }
                    }
                    // getJSONArray throws when a key is missing or not an array; the catch then
                    // skips every icon update after that point, leaving those icons as they were.
                    createdStudyExperience = JsonDataFactory.getDataArray(CreatedStudyExperience.class,
                            resultObject.getJSONArray("education"));
                    createdWorkExperience = JsonDataFactory.getDataArray(CreatedWorkExperience.class,
                            resultObject.getJSONArray("experience"));
                    createdTrainedExperience = JsonDataFactory.getDataArray(CreatedTrainedExperience.class,
                            resultObject.getJSONArray("train"));
                    createdLanguageAbilitie = JsonDataFactory.getDataArray(CreatedLanguageAbility.class,
                            resultObject.getJSONArray("language"));
                    createdProjectExperience = JsonDataFactory.getDataArray(CreatedProjectExperience.class,
                            resultObject.getJSONArray("project"));
                    // Personal info counts as complete when base.fullname_base is a non-empty
                    // string.
                    if (!TextUtils.isEmpty(resultObject.getJSONObject("base").getString("fullname_base"))) {
                        iv_personal_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_personal_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdStudyExperience != null && createdStudyExperience.size() > 0) {
                        iv_edu_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_edu_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdWorkExperience != null && createdWorkExperience.size() > 0) {
                        iv_work_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_work_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    // Job intention counts as complete whenever the intension object has a
                    // jobloc_other key, even an empty one; setDataForCacheAction applies a
                    // stricter non-empty test for the cache.
                    if (resultObject.getJSONObject("intension").has("jobloc_other")) {
                        iv_job_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_job_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdTrainedExperience != null && createdTrainedExperience.size() > 0) {
                        iv_train_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_train_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdLanguageAbilitie != null && createdLanguageAbilitie.size() > 0) {
                        iv_language_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_language_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                    if (createdProjectExperience != null && createdProjectExperience.size() > 0) {
                        iv_project_info.setBackgroundResource(R.mipmap.resume_integrity_yes);
                    } else {
                        iv_project_info.setBackgroundResource(R.mipmap.resume_integrity_no);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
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
     * Creates the upload listener and registers it on the handler. Success continues the chain by
     * uploading the cover image; failure only closes the progress dialog and shows the status
     * text.
     */
    private void initAction() {
        m_VideoUploaderListener = new RdOSSService.VideoUploaderListener() {
            @Override
            public void onUploadSuccess(String vid) {
                showToast(getString(R.string.personal_video_upload_finish));
                if (mUploadDialog != null && mUploadDialog.isShowing()) {
                    mUploadDialog.dismiss();
                }
                mUploadVideoId = vid;
                uploadPhoto(mVideoImagePath);
            }

            @Override
            public void onProgressChanged(String strProgressPrefix, int nProgress) {
                // Only progress values from 1 to 100 reach the dialog; 0 and out-of-range values
                // are ignored.
                int uploadProgress = nProgress;
                String strType = strProgressPrefix;
                if (uploadProgress > 0 && uploadProgress <= 100) {
                    if (mUploadDialog != null && mUploadDialog.isShowing()) {
                    }
                    String type = getString(R.string.personal_uploading);
                    // The prefix chooses the label: "Image" and "Video" get their own strings, any
                    // other prefix keeps the generic uploading text.
                    if ("Image".equals(strType)) {
                        type = getString(R.string.personal_pic_uploading);
                    } else if ("Video".equals(strType)) {
                        type = getString(R.string.personal_video_uploading);
                    }
                    // mUploadDialog is created in startUpload before uploadFile runs, so it exists
                    // whenever progress arrives from that path.
                    mUploadDialog.setProgress(type, uploadProgress);
                }
            }

            @Override
            public void onSetUploading(boolean arg0) {
            }

            @Override
            public void onUploadFailed(String strStatus) {
                if (mUploadDialog != null && mUploadDialog.isShowing()) {
                    mUploadDialog.dismiss();
                }
                Utils.showToast(UploadVideoResumeActivity.this, strStatus);
            }

            @Override
            public void onReadyUploading(long fileSize) {
            }

            @Override
            public void onUploadSlow(String locVideoId) {
                showToast(getString(R.string.personal_slow));
            }

            // The failure overload that also carries a local video id has an empty body.
            @Override
            public void onUploadFailed(String locVideoId, String strStatus) {
            }
        };
        // The listener is installed on the shared handler instance, so whichever listener was
        // registered last receives the events.
        m_VideoUploadHandler.setUploaderListener(m_VideoUploaderListener);
    }

    /**
     * Sends the upload result to receivers of "android.video.resume.created", then closes the
     * screen. For an existing resume it stores the new id in field_id and also sends
     * resume_video_id, resume_id and editVideo as "approval_status". For a new resume only
     * video_url, video_image_url and is_open are sent. Both forms carry mVideoUrl from the image
     * upload.
     */
    public void uploadVideoFinish(String vid) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(resume_id)) {
            field_id = vid;
            intent.putExtra("resume_video_id", resume_video_id);
            intent.putExtra("video_url", field_id);
            intent.putExtra("video_image_url", mVideoUrl);
            intent.putExtra("is_open", is_publish);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("approval_status", editVideo);
        } else {
            m_fileid = vid;
            intent.putExtra("video_url", m_fileid);
            intent.putExtra("video_image_url", mVideoUrl);
            intent.putExtra("is_open", is_publish);
        }
        // The action string must match the one used by checkBaseInfoisExist and the checkbox
        // handler, since receivers are matched by action.
        intent.setAction("android.video.resume.created");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Starts the upload only when videopath names an existing file; a null or empty path and a
     * missing file both fall through to the hint toast. The request carries the app credentials,
     * the cover image path, the video path and the cached resume name.
     */
    private void startUpload() {
        File file = TextUtils.isEmpty(videopath) ? null : new File(videopath);
        if (file != null && file.exists()) {
            mUploadDialog = new UploadDialog(this);
            mUploadDialog.show();
            m_VideoUploadHandler.uploadFile(getApplicationContext(), PrfUtils.getPrfparams(this, "rd_appkey"),
                    PrfUtils.getPrfparams(this, "rd_appsecret"), mVideoImagePath, videopath,
                    mCache.getAsString("resume_video_name"));
        } else {
            showToast(getString(R.string.personal_upload_msg));
        }
    }

    /**
     * Runs when the upload button is pressed. For a new resume it checks, in order, the name,
     * personal info, education and work; the first missing item shows its hint and stops. For
     * example, a named resume with personal info but no education shows the education hint and
     * never checks work. For an existing resume only the name is required. An unchanged video
     * skips the upload and broadcasts the current values, while a replaced video is uploaded.
     */
    private void checkBaseInfoisExist() {
        if (TextUtils.isEmpty(resume_id)) {
            List<CreatedStudyExperience> selectStudyExperienceCache = createdStudyExperienceCacheDaoImp.selectCache();
            List<CreatedWorkExperience> selectWorkExperienceCache = createdWorkExperienceCacheDaoImp.selectCache();
            // The name comes from ACache key resume_video_name, which dataLoaded writes from both
            // the detail and template responses.
            if (TextUtils.isEmpty(mCache.getAsString("resume_video_name"))) {
                showToast(getString(R.string.personal_resume_hint_name));
            } else {
                if (mCache.getAsJSONObject("personalInfo_base") == null) {
                    showToast(getString(R.string.personal_resume_baseinfo));
                } else {
                    if (selectStudyExperienceCache == null || selectStudyExperienceCache.size() <= 0) {
                        showToast(getString(R.string.personal_resume_edu_info));
                    } else {
                        if (selectWorkExperienceCache != null && selectWorkExperienceCache.size() > 0) {
                            startUpload();
                        } else {
                            showToast(getString(R.string.personal_resume_work_info));
                        }
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(mCache.getAsString("resume_video_name"))) {
                showToast(getString(R.string.personal_resume_hint_name));
            } else {
                // With no new video there is nothing to upload, so the existing field_id and
                // mVideoUrl are sent as they are and the screen closes.
                if (!editVideo) {
                    Intent intent = new Intent();
                    intent.putExtra("resume_video_id", resume_video_id);
                    intent.putExtra("video_url", field_id);
                    intent.putExtra("video_image_url", mVideoUrl);
                    intent.putExtra("is_open", is_publish);
                    intent.putExtra("resume_id", resume_id);
                    intent.putExtra("approval_status", editVideo);
                    intent.setAction("android.video.resume.created");
                    sendBroadcast(intent);
                    finish();
                } else {
                    startUpload();
                }
            }
        }
    }

    /**
     * Dispatches clicks by view id. Section rows open their editors with request code 10, the name
     * row uses 100, and tv_right builds a preview. Back goes to showExitEdit, and ids not handled
     * here go to the superclass.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_play) {
            // An existing, unedited resume streams the server URL in field_id through VideoUtils;
            // every other case plays the local videopath through XpkSdk.
            if (!TextUtils.isEmpty(field_id) && !TextUtils.isEmpty(resume_id) && !editVideo) {
                VideoUtils videoUtils = new VideoUtils(UploadVideoResumeActivity.this, UploadVideoResumeActivity.this);
                videoUtils.playVideo(field_id);
            } else {
                XpkSdk.onPlayVideo(this, videopath);
            }
        } else if (v.getId() == R.id.del_video_resume) {
            // Deletion asks for confirmation first; the positive button shows the loading dialog
            // and sends the delete request, and dataLoaded's RESUME_DEL branch closes the screen.
            new AlertDialog(this).builder().setTitle(getString(R.string.personal_resume_del))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoadingDialog(UploadVideoResumeActivity.this, "");
                            Api.delResume(UploadVideoResumeActivity.this, RESUME_DEL, resume_id, UploadVideoResumeActivity.this);
                        }
                    })
                    .setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();

        } else if (v.getId() == R.id.reset_video_resume) {
            // Marks the reset as an edit only for existing resumes; isdk checks this flag together
            // with resume_id.
            if (!TextUtils.isEmpty(resume_id)) {
                clickResetvideo = true;
            }
            // The SDK is initialised before each launch with the same preference keys as the
            // upload handler; the chosen or recorded file comes back through isdk.getVideoPath.
            XpkSdk.init(this, PrfUtils.getPrfparams(this, "rd_appkey"), PrfUtils.getPrfparams(this, "rd_appsecret"));
            if ("1".equals(type)) {
                XpkSdk.onXpkVideo(this, isdk);
            } else {
                XpkSdk.onXpkCamera(this, true, isdk);
            }
        } else if (v.getId() == R.id.upload_video_resume) {
            checkBaseInfoisExist();
        } else if (v.getId() == R.id.rb_btn) {
            // The checkbox state maps to "Y" or "N". An existing resume broadcasts the change at
            // once without closing, while a new resume keeps the value for the final upload
            // broadcast.
            if (rb_btn.isChecked()) {
                is_publish = "Y";
            } else {
                is_publish = "N";
            }
            if (!TextUtils.isEmpty(resume_id)) {
                Intent intent = new Intent();
                intent.putExtra("resume_video_id", resume_video_id);
                intent.putExtra("video_url", field_id);
                intent.putExtra("video_image_url", mVideoUrl);
                intent.putExtra("is_open", is_publish);
                intent.putExtra("resume_id", resume_id);
                intent.putExtra("approval_status", editVideo);
                intent.setAction("android.video.resume.created");
                sendBroadcast(intent);
            }
        } else if (v.getId() == R.id.tv_updata_resume_name) {
            // The name editor returns under request code 100, and onActivityResult copies its
            // "name" extra into the label.
            Intent intent = new Intent(this, ResumeNameEditActivity.class);
            intent.putExtra("name", resume_name.getText().toString());
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("resume_type", "video");
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.person_layout) {
            // Every section editor gets resume_id, the source tag "video" and, once loaded, the
            // detail JSON; request code 10 makes onActivityResult refresh the icons with initShow.
            Intent intent = new Intent(this, PersonInfoActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.study_layout) {
            Intent intent = new Intent(this, EducationExperienceActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.work_time_layout) {
            Intent intent = new Intent(this, WorkExperienceHomeActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.job_layout) {
            Intent intent = new Intent(this, JobIntentionActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.train_layout) {
            Intent intent = new Intent(this, TrainedExperienceActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.language_layout) {
            Intent intent = new Intent(this, LanguageAbilityActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.project_layout) {
            Intent intent = new Intent(this, ProjectExperienceActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.student_layout) {
            Intent intent = new Intent(this, StudentAwardActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.schoole_layout) {
            Intent intent = new Intent(this, SchoolOfficeActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.practice_layout) {
            Intent intent = new Intent(this, PracticalExperienceActivity.class);
            intent.putExtra("resume_id", resume_id);
            intent.putExtra("is_from", "video");
            if (!TextUtils.isEmpty(jsonInfo)) {
                intent.putExtra("jsonInfo", jsonInfo);
            }
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.tv_right) {
            if (!TextUtils.isEmpty(resume_id)) {
                Intent intent = new Intent(this, ResumeDetail.class);
                intent.putExtra("resume_id", resume_id);
                intent.putExtra("show_type", true);
                intent.putExtra("type", "personal");
                startActivity(intent);
            } else {
                List<CreatedStudyExperience> selectStudyExperienceCache = createdStudyExperienceCacheDaoImp
                        .selectCache();
                List<CreatedWorkExperience> selectWorkExperienceCache = createdWorkExperienceCacheDaoImp.selectCache();
                List<CreatedTrainedExperience> selectTrainedExperienceCache = createdTrainedExperienceCacheDaoImp
                        .selectCache();
                List<CreatedLanguageAbility> selectLanguageAbilityCache = createdLanguageAbilityCacheDaoImp
                        .selectCache();
                List<CreatedOtherLanguageAbility> selectOtherLanguageAbilityCache = createdLanguageAbilityOtherCacheDaoImp
                        .selectCache();
                List<CreatedProjectExperience> selectProjectExperienceCache = createdProjectExperienceCacheDaoImp
                        .selectCache();
                List<CreatedStudentAward> selectStudentAwardCache = createdStudentAwardCacheDaoImp.selectCache();
                List<CreatedSchoolOffice> selectSchoolOfficeCache = createdSchoolOfficeCacheDaoImp.selectCache();
                List<CreatedPracticalExperience> selectPracticalExperienceCache = createdPracticalExperienceCacheDaoImp
                        .selectCache();
                // Gson turns each cached list into a JSON string, which is then parsed back into a
                // JSONArray so it can nest inside the org.json object; only non-empty sections are
                // added.
                String education_info = new Gson().toJson(selectStudyExperienceCache);
                String experience_info = new Gson().toJson(selectWorkExperienceCache);
                String trained_info = new Gson().toJson(selectTrainedExperienceCache);
                String language_info = new Gson().toJson(selectLanguageAbilityCache);
                String otherlanguage_info = new Gson().toJson(selectOtherLanguageAbilityCache);
                String project_info = new Gson().toJson(selectProjectExperienceCache);
                String student_info = new Gson().toJson(selectStudentAwardCache);
                String school_info = new Gson().toJson(selectSchoolOfficeCache);
                String practical_info = new Gson().toJson(selectPracticalExperienceCache);
                JSONObject jsonObject = new JSONObject();
                try {
                    if (mCache.getAsJSONObject("personalInfo_base") != null) {
                        jsonObject.put("base", mCache.getAsJSONObject("personalInfo_base"));
                    }
                    if (selectStudyExperienceCache != null && selectStudyExperienceCache.size() > 0) {
                        jsonObject.put("education", new JSONArray(education_info));
                    }
                    if (selectWorkExperienceCache != null && selectWorkExperienceCache.size() > 0) {
                        jsonObject.put("experience", new JSONArray(experience_info));
                    }
                    if (mCache.getAsJSONObject("jobIntention_base") != null) {
                        jsonObject.put("intension", mCache.getAsJSONObject("jobIntention_base"));
                    }
                    if (selectTrainedExperienceCache != null && selectTrainedExperienceCache.size() > 0) {
                        jsonObject.put("train", new JSONArray(trained_info));
                    }
                    if (selectLanguageAbilityCache != null && selectLanguageAbilityCache.size() > 0) {
                        jsonObject.put("language", new JSONArray(language_info));
                    }
                    if (selectOtherLanguageAbilityCache != null && selectOtherLanguageAbilityCache.size() > 0) {
                        jsonObject.put("language_other", new JSONArray(otherlanguage_info));
                    }
                    if (selectProjectExperienceCache != null && selectProjectExperienceCache.size() > 0) {
                        jsonObject.put("project", new JSONArray(project_info));
                    }
                    if (selectStudentAwardCache != null && selectStudentAwardCache.size() > 0) {
                        jsonObject.put("certificate", new JSONArray(student_info));
                    }
                    if (selectSchoolOfficeCache != null && selectSchoolOfficeCache.size() > 0) {
                        jsonObject.put("school_title", new JSONArray(school_info));
                    }
                    if (selectPracticalExperienceCache != null && selectPracticalExperienceCache.size() > 0) {
                        jsonObject.put("school_practice", new JSONArray(practical_info));
                    }
                    // The preview's name comes from ACache key resume_name, a different key from
                    // the resume_video_name that the upload checks use.
                    if (!TextUtils.isEmpty(mCache.getAsString("resume_name"))) {
                        jsonObject.put("resume_name", mCache.getAsString("resume_name"));
                    }
                    resume_info = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, ResumeDetail.class);
                intent.putExtra("info", resume_info);
                intent.putExtra("show_type", true);
                intent.putExtra("video_path", videopath);
                intent.putExtra("video_image", mVideoImagePath);
                intent.putExtra("show", "1");
                intent.putExtra("type", "personal");
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_back) {
            if (TextUtils.isEmpty(resume_id)) {
                showExitEdit();
            } else {
                if (!TextUtils.isEmpty(resume_id)) {
                    showExitEdit();
                } else {
                    finish();
                }
            }
        } else {
            // Clicks not handled above, such as other title-bar views, go to the superclass
            // handler.
            super.onClick(v);
        }
    }

    /**
     * Consumes the back key (returns true) and sends it to showExitEdit; every other key is left
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(resume_id)) {
                showExitEdit();
            } else {
                if (!TextUtils.isEmpty(resume_id)) {
                    showExitEdit();
                } else {
                    finish();
                }
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Three outcomes. An edited video on an existing resume always asks before closing. If nothing
     * is cached (isEmpty), the screen closes directly. Otherwise the user confirms leaving the
     * unsaved content. The cancel buttons' listeners have empty bodies, so choosing cancel keeps
     * the screen open.
     */
    private void showExitEdit() {
        if (editVideo && !TextUtils.isEmpty(resume_id)) {
            new AlertDialog(this).builder().setTitle(getString(R.string.personal_resume_video_edit))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        } else {
            if (isEmpty()) {
                finish();
            } else {
                new AlertDialog(this).builder().setTitle(getString(R.string.personal_resume_exit_edit))
                        .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        }
    }

    /**
     * True only when neither ACache object exists and every DAO's selectCache returned null; a
     * non-null list counts as content even when it is empty.
     */
    private boolean isEmpty() {
        List<CreatedStudyExperience> selectStudyExperienceCache = createdStudyExperienceCacheDaoImp.selectCache();
        List<CreatedWorkExperience> selectWorkExperienceCache = createdWorkExperienceCacheDaoImp.selectCache();
        List<CreatedTrainedExperience> selectTrainedExperienceCache = createdTrainedExperienceCacheDaoImp.selectCache();
        List<CreatedLanguageAbility> selectLanguageAbilityCache = createdLanguageAbilityCacheDaoImp.selectCache();
        List<CreatedOtherLanguageAbility> selectOtherLanguageAbilityCache = createdLanguageAbilityOtherCacheDaoImp
                .selectCache();
        List<CreatedProjectExperience> selectProjectExperienceCache = createdProjectExperienceCacheDaoImp.selectCache();
        List<CreatedStudentAward> selectStudentAwardCache = createdStudentAwardCacheDaoImp.selectCache();
        List<CreatedSchoolOffice> selectSchoolOfficeCache = createdSchoolOfficeCacheDaoImp.selectCache();
        List<CreatedPracticalExperience> selectPracticalExperienceCache = createdPracticalExperienceCacheDaoImp
                .selectCache();
        return mCache.getAsJSONObject("personalInfo_base") == null && selectStudyExperienceCache == null
                && selectWorkExperienceCache == null && mCache.getAsJSONObject("jobIntention_base") == null
                && selectTrainedExperienceCache == null && selectLanguageAbilityCache == null
                && selectOtherLanguageAbilityCache == null && selectProjectExperienceCache == null
                && selectStudentAwardCache == null && selectSchoolOfficeCache == null
                && selectPracticalExperienceCache == null ? true : false;
    }

    /**
     * Sends the cover image as the multipart field "pic" to the upload/image endpoint, with the
     * user id as ownid, tenantid "0" and type "13". The response comes back under callback id 10,
     * where the returned URL is recorded and the result broadcast. The loading dialog shown here
     * is dismissed in the failure paths of dataLoaded case 10 and in onErrorResponse.
     */
    private void uploadPhoto(String imgPath) {
        ApplicationProxy proxy = (ApplicationProxy) this.getApplication();
        NetworkManager networkManager = proxy.getNetworkManager();
        showLoadingDialog(this, "");
        Map<String, String> params = new HashMap<>();
        params.put("ownid", PrfUtils.getUserId(this));
        params.put("tenantid", "0");
        params.put("type", String.valueOf(13));
        FilePair filePair = new FilePair("pic", new File(imgPath));
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "upload/image"), params, filePair);
        networkManager.load(10, path, this);
    }

    /**
     * Builds a confirmation dialog with an editable field pre-filled with content, keeping the
     * field in editText so its text can be read later.
     */
    private void showAlertDialog(String title, CharSequence content, View.OnClickListener positiveListener,
            View.OnClickListener negativeListener) {
        AlertDialog dialog = new AlertDialog(this).builder().setTitle(title);
        editText = dialog.setEditer();
        editText.setText(content);
        // Places the cursor after the last character; for content "abc", the selection index is 3.
        editText.setSelection(content.length());
        dialog.setPositiveButton(getString(android.R.string.ok), positiveListener)
                .setNegativeButton(getString(android.R.string.cancel), negativeListener).show();
    }

    /**
     * Receives the file produced by the SDK picker or camera. It reads the metadata, registers the
     * file in the media store, adopts the file as the current video, and for an existing resume
     * switches the screen into edit mode.
     */
    private ISdkCallBack isdk = new ISdkCallBack() {

        @Override
        public void getVideoPath(String file) {
            Log.d("目标视频路径", file);
            if (!TextUtils.isEmpty(file)) {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                try {
                    retr.setDataSource(file);
                    // A rotation of 90 or 270 degrees makes rotation % 180 non-zero, so stored
                    // width and height are swapped. For example, a 1920x1080 stream with rotation
                    // 90 is recorded as width 1080 and height 1920.
                    int nRotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    boolean bInvertWH = nRotation % 180 != 0;
                    int nVideoWidth = Integer.parseInt(
                            retr.extractMetadata(bInvertWH ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int nVideoHeight = Integer.parseInt(
                            retr.extractMetadata(bInvertWH ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    // Duration metadata is in milliseconds and goes unchanged into the media store
                    // row.
                    int duration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    // A missing metadata value makes parseInt throw, and the catch then skips the
                    // media store insert.
                    insertToGalleryr(file, duration, nVideoWidth, nVideoHeight);
                } catch (Exception e) {
                    // The return in the catch still runs the finally block first, so videopath and
                    // the thumbnail are updated even when reading metadata fails.
                    return;
                } finally {
                    try { retr.release(); } catch (java.io.IOException e) { }
                    // Adopting the new path before getFirstframeImageAction lets that method draw
                    // the thumbnail and save a new cover image for this file.
                    videopath = file;
                    getFirstframeImageAction();
                    // Only a reset started on an existing resume enters edit mode. The status
                    // label gets a literal pending-upload text, and the static preview replaces
                    // the inline player that onPlay shows.
                    if (!TextUtils.isEmpty(resume_id) && clickResetvideo) {
                        editVideo = true;
                        tv_resume_status.setText("待上传");
                        findViewById(R.id.video_preview).setVisibility(View.VISIBLE);
                        findViewById(R.id.playview_layout).setVisibility(View.GONE);
                    }
                }
            } else {
                // An empty path only logs; the current video and screen state stay as they were.
                Log.d(TAG, "获取视频地址失败");
            }
        }
    };

    /**
     * On destroy it broadcasts "android.resume.created.clear.cache" for any registered receivers
     * and drops the upload listener reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        intent.setAction("android.resume.created.clear.cache");
        sendBroadcast(intent);
        m_VideoUploaderListener = null;
    }

    /**
     * Inserts a row for the video into the external video table of the media store. The row holds
     * fixed title, artist and description strings, MIME type video/mp4, the file path, the current
     * time in milliseconds as the capture date, and the measured duration and dimensions.
     */
    private void insertToGalleryr(String file, int duration, int nVideoWidth, int nVideoHeight) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, "VanCloudVideo");
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATA, file);
        values.put(MediaStore.Video.VideoColumns.ARTIST, "VanCloud");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.Video.VideoColumns.DESCRIPTION, "VanCloud");
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.WIDTH, nVideoWidth);
        values.put(MediaStore.Video.VideoColumns.HEIGHT, nVideoHeight);
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Only RESULT_OK results are handled. Code 100 copies the edited name into the label, and code
     * 10 recomputes the icons. For an existing resume, onResume also reloads the detail after
     * this, so initShow runs again on fresh data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                String name = data.getStringExtra("name");
                resume_name.setText(name);
            } else if (requestCode == 10) {
                initShow();
            }
        }
    }

    /**
     * Handles responses by callback id. A response without JSON returns early, before any branch
     * runs, so no loading dialog is dismissed in that case.
     */
    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData result) {
        boolean codeV = true;
        if (result.getJson() == null) {
            codeV = false;
        }
        if (!codeV) {
            return;
        }
        switch (callbackId) {
            // The detail JSON is stored before initShow so the icons use it. The video id, publish
            // flag and name are then read. Caching the name under resume_video_name satisfies the
            // name check in checkBaseInfoisExist.
            case RESUME_DETAL:
                jsonInfo = result.getJson().toString();
                initShow();
                try {
                    JSONObject object = new JSONObject(jsonInfo);
                    JSONObject resultObject = object.getJSONObject("data");
                    resume_video_id = resultObject.getJSONObject("video").getString("video_id");
                    // If the video object or one of these keys is missing, getJSONObject or
                    // getString throws and the catch skips the checkbox and name updates.
                    is_publish = resultObject.getJSONObject("video").getString("is_open");
                    if ("Y".equals(is_publish)) {
                        rb_btn.setChecked(true);
                    } else {
                        rb_btn.setChecked(false);
                    }
                    String name = resultObject.getString("resume_name");
                    if (!TextUtils.isEmpty(name)) {
                        resume_name.setText(name);
                        mCache.put("resume_video_name", name);
                    } else {
                        resume_name.setText(getString(R.string.personal_my_resume));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Deletion reports RESULT_OK to the caller before closing, so the calling screen can
            // refresh its list.
            case RESUME_DEL:
                dismisLoadingDialog();
                setResult(RESULT_OK);
                finish();
                break;
            // The template name fills the label and the resume_video_name cache;
            // setDataForCacheAction runs outside the try, so the sections are still cached even
            // when reading the name fails.
            case NEW_RESUME_CONTENT:
                newJsonInfo = result.getJson().toString();
                try {
                    JSONObject object = new JSONObject(newJsonInfo);
                    JSONObject resultObject = object.getJSONObject("data");
                    String name = resultObject.getString("resume_name");
                    if (!TextUtils.isEmpty(name)) {
                        resume_name.setText(name);
                        mCache.put("resume_video_name", name);
                    } else {
                        resume_name.setText(getString(R.string.personal_my_resume));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setDataForCacheAction();
                break;
            // The image upload response: the first FileInfo's url becomes mVideoUrl, and
            // uploadVideoFinish sends it with the stored video id. An empty data array makes
            // get(0) throw, and the catch dismisses the loading dialog.
            case 10: {
                JSONObject object = result.getJson();
                try {
                    List<FileInfo> lst = JsonDataFactory.getDataArray(FileInfo.class, object.getJSONArray("data"));
                    mVideoUrl = lst.get(0).url;
                    uploadVideoFinish(mUploadVideoId);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismisLoadingDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Network errors only dismiss the loading dialog; no message is shown and state is left
     * unchanged.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dismisLoadingDialog();
    }

    /**
     * Copies each section of the template response into the local stores. Base and intention go to
     * ACache, and the lists go to their DAOs as fresh objects stamped with the current time.
     * Optional fields are copied only when non-empty, so empty values leave the new object's
     * defaults in place. Sections are processed in order, so a missing key throws and skips every
     * later section. initShow runs at the end whether or not anything was stored.
     */
    private void setDataForCacheAction() {
        if (!TextUtils.isEmpty(newJsonInfo)) {
            List<CreatedStudyExperience> createdStudyExperience = new ArrayList<CreatedStudyExperience>();
            List<CreatedWorkExperience> createdWorkExperience = new ArrayList<CreatedWorkExperience>();
            List<CreatedTrainedExperience> createdTrainedExperience = new ArrayList<CreatedTrainedExperience>();
            List<CreatedLanguageAbility> createdLanguageAbilitie = new ArrayList<CreatedLanguageAbility>();
            List<CreatedOtherLanguageAbility> createdOtherLanguageAbilities = new ArrayList<CreatedOtherLanguageAbility>();
            List<CreatedProjectExperience> createdProjectExperience = new ArrayList<CreatedProjectExperience>();
            List<CreatedStudentAward> createdStudentAwards = new ArrayList<CreatedStudentAward>();
            List<CreatedSchoolOffice> createdSchoolOffices = new ArrayList<CreatedSchoolOffice>();
            List<CreatedPracticalExperience> createdPracticalExperiences = new ArrayList<CreatedPracticalExperience>();
            try {
                JSONObject jsonObject = new JSONObject(newJsonInfo);
                JSONObject resultObject = jsonObject.getJSONObject("data");
                // Any non-empty base_id is blanked before caching, so the cached personal info
                // carries no id from the template record.
                if (resultObject.getJSONObject("base") != null) {
                    JSONObject temp = resultObject.getJSONObject("base");
                    if (temp.has("base_id")) {
                        if (!TextUtils.isEmpty(temp.optString("base_id"))) {
                            temp.put("base_id", "");
                        }
                    }
                    mCache.put("personalInfo_base", temp);
                }

                createdStudyExperience = JsonDataFactory.getDataArray(CreatedStudyExperience.class,
                        resultObject.getJSONArray("education"));
                if (createdStudyExperience != null && createdStudyExperience.size() > 0) {
                    for (int i = 0; i < createdStudyExperience.size(); i++) {
                        CreatedStudyExperience studyExperience = new CreatedStudyExperience();
                        // created_time is the current milliseconds as a string, so entries
                        // inserted within the same millisecond share the same value.
                        studyExperience.created_time = System.currentTimeMillis() + "";
                        studyExperience.edu_start_date = createdStudyExperience.get(i).edu_start_date;
                        studyExperience.edu_end_date = createdStudyExperience.get(i).edu_end_date;
                        studyExperience.school_name = createdStudyExperience.get(i).school_name;
                        studyExperience.degree = createdStudyExperience.get(i).degree;
                        // major, major_describe and study_abroad are optional: empty values in the
                        // template are not copied.
                        if (!TextUtils.isEmpty(createdStudyExperience.get(i).major)) {
                            studyExperience.major = createdStudyExperience.get(i).major;
                        }
                        if (!TextUtils.isEmpty(createdStudyExperience.get(i).major_describe)) {
                            studyExperience.major_describe = createdStudyExperience.get(i).major_describe;
                        }
                        if (!TextUtils.isEmpty(createdStudyExperience.get(i).study_abroad)) {
                            studyExperience.study_abroad = createdStudyExperience.get(i).study_abroad;
                        }
                        createdStudyExperienceCacheDaoImp.insertAction(studyExperience);
                    }
                }
                createdWorkExperience = JsonDataFactory.getDataArray(CreatedWorkExperience.class,
                        resultObject.getJSONArray("experience"));
                if (createdWorkExperience != null && createdWorkExperience.size() > 0) {
                    for (int i = 0; i < createdWorkExperience.size(); i++) {
                        CreatedWorkExperience workExperience = new CreatedWorkExperience();
                        workExperience.created_time = System.currentTimeMillis() + "";
                        workExperience.job_start_date = createdWorkExperience.get(i).job_start_date;
                        workExperience.job_end_date = createdWorkExperience.get(i).job_end_date;
                        workExperience.company = createdWorkExperience.get(i).company;
                        workExperience.jobtype = createdWorkExperience.get(i).jobtype;
                        workExperience.jobpalce = createdWorkExperience.get(i).jobpalce;
                        workExperience.job_desc = createdWorkExperience.get(i).job_desc;
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).industry)) {
                            workExperience.industry = createdWorkExperience.get(i).industry;
                        }
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).department)) {
                            workExperience.department = createdWorkExperience.get(i).department;
                        }
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).company_size)) {
                            workExperience.company_size = createdWorkExperience.get(i).company_size;
                        }
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).company_type)) {
                            workExperience.company_type = createdWorkExperience.get(i).company_type;
                        }
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).report_line)) {
                            workExperience.report_line = createdWorkExperience.get(i).report_line;
                        }
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).subordinate)) {
                            workExperience.subordinate = createdWorkExperience.get(i).subordinate;
                        }
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).reference)) {
                            workExperience.reference = createdWorkExperience.get(i).reference;
                        }
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).leave_reason)) {
                            workExperience.leave_reason = createdWorkExperience.get(i).leave_reason;
                        }
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).achievement)) {
                            workExperience.achievement = createdWorkExperience.get(i).achievement;
                        }
                        if (!TextUtils.isEmpty(createdWorkExperience.get(i).is_overseas)) {
                            workExperience.is_overseas = createdWorkExperience.get(i).is_overseas;
                        }
                        createdWorkExperienceCacheDaoImp.insertAction(workExperience);
                    }
                }

                // Job intention is cached only when jobloc_other has a non-empty value; otherwise
                // jobIntention_base is left as it was.
                if (resultObject.getJSONObject("intension") != null) {
                    JSONObject temp = resultObject.getJSONObject("intension");
                    if (temp.has("jobloc_other")) {
                        if (!TextUtils.isEmpty(temp.optString("jobloc_other"))) {
                            mCache.put("jobIntention_base", temp);
                        }
                    }
                }

                createdTrainedExperience = JsonDataFactory.getDataArray(CreatedTrainedExperience.class,
                        resultObject.getJSONArray("train"));
                if (createdTrainedExperience != null && createdTrainedExperience.size() > 0) {
                    for (int i = 0; i < createdTrainedExperience.size(); i++) {
                        CreatedTrainedExperience trainedExperience = new CreatedTrainedExperience();
                        trainedExperience.created_time = System.currentTimeMillis() + "";
                        trainedExperience.train_start_date = createdTrainedExperience.get(i).train_start_date;
                        trainedExperience.train_end_date = createdTrainedExperience.get(i).train_end_date;
                        trainedExperience.train_organization = createdTrainedExperience.get(i).train_organization;
                        trainedExperience.train_course = createdTrainedExperience.get(i).train_course;
                        if (!TextUtils.isEmpty(createdTrainedExperience.get(i).train_address)) {
                            trainedExperience.train_address = createdTrainedExperience.get(i).train_address;
                        }
                        if (!TextUtils.isEmpty(createdTrainedExperience.get(i).train_certification)) {
                            trainedExperience.train_certification = createdTrainedExperience.get(i).train_certification;
                        }
                        if (!TextUtils.isEmpty(createdTrainedExperience.get(i).train_detail)) {
                            trainedExperience.train_detail = createdTrainedExperience.get(i).train_detail;
                        }
                        if (!TextUtils.isEmpty(createdTrainedExperience.get(i).is_show)) {
                            trainedExperience.is_show = createdTrainedExperience.get(i).is_show;
                        }
                        createdTrainedExperienceCacheDaoImp.insertAction(trainedExperience);
                    }
                }

                createdLanguageAbilitie = JsonDataFactory.getDataArray(CreatedLanguageAbility.class,
                        resultObject.getJSONArray("language"));
                if (createdLanguageAbilitie != null && createdLanguageAbilitie.size() > 0) {
                    for (int i = 0; i < createdLanguageAbilitie.size(); i++) {
                        CreatedLanguageAbility languageAbility = new CreatedLanguageAbility();
                        languageAbility.created_time = System.currentTimeMillis() + "";
                        languageAbility.language_type = createdLanguageAbilitie.get(i).language_type;
                        languageAbility.master_degree = createdLanguageAbilitie.get(i).master_degree;
                        languageAbility.rwability = createdLanguageAbilitie.get(i).rwability;
                        languageAbility.lsability = createdLanguageAbilitie.get(i).lsability;
                        createdLanguageAbilityCacheDaoImp.insertAction(languageAbility);
                    }
                }

                createdOtherLanguageAbilities = JsonDataFactory.getDataArray(CreatedOtherLanguageAbility.class,
                        resultObject.getJSONArray("language_other"));
                if (createdOtherLanguageAbilities != null && createdOtherLanguageAbilities.size() > 0) {
                    for (int i = 0; i < createdOtherLanguageAbilities.size(); i++) {
                        // Other-language entries get no created_time; en is copied as is, and each
                        // test score only when non-empty.
                        CreatedOtherLanguageAbility otherLanguageAbility = new CreatedOtherLanguageAbility();
                        otherLanguageAbility.en = createdOtherLanguageAbilities.get(i).en;
                        if (!TextUtils.isEmpty(createdOtherLanguageAbilities.get(i).jp)) {
                            otherLanguageAbility.jp = createdOtherLanguageAbilities.get(i).jp;
                        }
                        if (!TextUtils.isEmpty(createdOtherLanguageAbilities.get(i).toefl)) {
                            otherLanguageAbility.toefl = createdOtherLanguageAbilities.get(i).toefl;
                        }
                        if (!TextUtils.isEmpty(createdOtherLanguageAbilities.get(i).gmat)) {
                            otherLanguageAbility.gmat = createdOtherLanguageAbilities.get(i).gmat;
                        }
                        if (!TextUtils.isEmpty(createdOtherLanguageAbilities.get(i).gre)) {
                            otherLanguageAbility.gre = createdOtherLanguageAbilities.get(i).gre;
                        }
                        if (!TextUtils.isEmpty(createdOtherLanguageAbilities.get(i).ielts)) {
                            otherLanguageAbility.ielts = createdOtherLanguageAbilities.get(i).ielts;
                        }
                        if (!TextUtils.isEmpty(createdOtherLanguageAbilities.get(i).toeic)) {
                            otherLanguageAbility.toeic = createdOtherLanguageAbilities.get(i).toeic;
                        }
                        createdLanguageAbilityOtherCacheDaoImp.insertAction(otherLanguageAbility);
                    }
                }

                createdProjectExperience = JsonDataFactory.getDataArray(CreatedProjectExperience.class,
                        resultObject.getJSONArray("project"));
                if (createdProjectExperience != null && createdProjectExperience.size() > 0) {
                    for (int i = 0; i < createdProjectExperience.size(); i++) {
                        // Project entries copy every field unconditionally, empty values included.
                        CreatedProjectExperience projectExperience = new CreatedProjectExperience();
                        projectExperience.created_time = System.currentTimeMillis() + "";
                        projectExperience.start_date = createdProjectExperience.get(i).start_date;
                        projectExperience.end_date = createdProjectExperience.get(i).end_date;
                        projectExperience.project_name = createdProjectExperience.get(i).project_name;
                        projectExperience.compname = createdProjectExperience.get(i).compname;
                        projectExperience.project_title = createdProjectExperience.get(i).project_title;
                        projectExperience.project_describe = createdProjectExperience.get(i).project_describe;
                        projectExperience.duty = createdProjectExperience.get(i).duty;
                        projectExperience.achievement = createdProjectExperience.get(i).achievement;
                        createdProjectExperienceCacheDaoImp.insertAction(projectExperience);
                    }
                }

                // Awards come from the "certificate" array; level and show flag are optional.
                createdStudentAwards = JsonDataFactory.getDataArray(CreatedStudentAward.class,
                        resultObject.getJSONArray("certificate"));
                if (createdStudentAwards != null && createdStudentAwards.size() > 0) {
                    for (int i = 0; i < createdStudentAwards.size(); i++) {
                        CreatedStudentAward studentAward = new CreatedStudentAward();
                        studentAward.created_time = System.currentTimeMillis() + "";
                        studentAward.certificate_date = createdStudentAwards.get(i).certificate_date;
                        studentAward.certificate_name = createdStudentAwards.get(i).certificate_name;
                        if (!TextUtils.isEmpty(createdStudentAwards.get(i).certificate_level)) {
                            studentAward.certificate_level = createdStudentAwards.get(i).certificate_level;
                        }
                        if (!TextUtils.isEmpty(createdStudentAwards.get(i).certificate_show)) {
                            studentAward.certificate_show = createdStudentAwards.get(i).certificate_show;
                        }
                        createdStudentAwardCacheDaoImp.insertAction(studentAward);
                    }
                }

                // School offices come from "school_title"; the title description and show flag are
                // optional.
                createdSchoolOffices = JsonDataFactory.getDataArray(CreatedSchoolOffice.class,
                        resultObject.getJSONArray("school_title"));
                if (createdSchoolOffices != null && createdSchoolOffices.size() > 0) {
                    for (int i = 0; i < createdSchoolOffices.size(); i++) {
                        CreatedSchoolOffice schoolOffice = new CreatedSchoolOffice();
                        schoolOffice.created_time = System.currentTimeMillis() + "";
                        schoolOffice.start_date = createdSchoolOffices.get(i).start_date;
                        schoolOffice.end_date = createdSchoolOffices.get(i).end_date;
                        schoolOffice.title = createdSchoolOffices.get(i).title;
                        if (!TextUtils.isEmpty(createdSchoolOffices.get(i).title_describe)) {
                            schoolOffice.title_describe = createdSchoolOffices.get(i).title_describe;
                        }
                        if (!TextUtils.isEmpty(createdSchoolOffices.get(i).title_show)) {
                            schoolOffice.title_show = createdSchoolOffices.get(i).title_show;
                        }
                        createdSchoolOfficeCacheDaoImp.insertAction(schoolOffice);
                    }
                }

                // Practice entries come from "school_practice"; the description and show flag are
                // optional.
                createdPracticalExperiences = JsonDataFactory.getDataArray(CreatedPracticalExperience.class,
                        resultObject.getJSONArray("school_practice"));
                if (createdPracticalExperiences != null && createdPracticalExperiences.size() > 0) {
                    for (int i = 0; i < createdPracticalExperiences.size(); i++) {
                        CreatedPracticalExperience practicalExperience = new CreatedPracticalExperience();
                        practicalExperience.created_time = String.valueOf(System.currentTimeMillis());
                        practicalExperience.practice_start_date = createdPracticalExperiences.get(i).practice_start_date;
                        practicalExperience.practice_end_date = createdPracticalExperiences.get(i).practice_end_date;
                        practicalExperience.practice_name = createdPracticalExperiences.get(i).practice_name;
                        if (!TextUtils.isEmpty(createdPracticalExperiences.get(i).practice_describe)) {
                            practicalExperience.practice_describe = createdPracticalExperiences.get(i).practice_describe;
                        }
                        if (!TextUtils.isEmpty(createdPracticalExperiences.get(i).practice_show)) {
                            practicalExperience.practice_show = createdPracticalExperiences.get(i).practice_show;
                        }
                        createdPracticalExperienceCacheDaoImp.insertAction(practicalExperience);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Refreshing here lets the icons reflect what was just cached, or the existing cache state
        // when the template was empty.
        initShow();
    }

    /**
     * Reloads an existing resume's detail each time the screen returns to the foreground, so
     * changes made in the section editors or the preview show up through dataLoaded and initShow.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(resume_id)) {
            Api.getResumeDetal(this, RESUME_DETAL, resume_id, this);
        }

    }

    /**
     * Raw string responses are not used; all results arrive through dataLoaded.
     */
    @Override
    public void onResponse(String response) {

    }

    /**
     * Full-screen playback hides the title bar, the scrolling form and the bottom button bar;
     * leaving full screen shows all three again.
     */
    @Override
    protected void onScreenChange(boolean fullScreen) {
        if (fullScreen) {
            findViewById(R.id.bg_titlebar).setVisibility(View.GONE);
            findViewById(R.id.scroll_view).setVisibility(View.GONE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bg_titlebar).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches from the static preview to the inline player and starts playback of the given URL;
     * isdk makes the opposite switch when a new video is picked.
     */
    @Override
    public void onPlay(String videoUrl) {
        findViewById(R.id.video_preview).setVisibility(View.GONE);
        findViewById(R.id.playview_layout).setVisibility(View.VISIBLE);
        playVideo(videoUrl);
    }
}

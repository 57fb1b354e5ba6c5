/*
 * Builds a resume as JSON from locally cached sections and sends it to the server. The server call
 * either creates a text resume, creates a video resume or updates a video resume; a fourth action
 * only wipes the cached sections. Each broadcast runs onReceive, which reads every cache into the
 * resume_info field. It then picks a request method by the intent action. The request methods read
 * the fields that onReceive filled. Server results come back through dataLoaded, keyed by the call
 * id. On success it sends a local broadcast and clears the cached sections, so the next resume
 * starts empty.
 */
package com.pelrotia.recruit.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelrotia.common.ACache;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.PersonalApplication;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.CreatedLanguageAbility;
import com.pelrotia.recruit.api.CreatedOtherLanguageAbility;
import com.pelrotia.recruit.api.CreatedPracticalExperience;
import com.pelrotia.recruit.api.CreatedProjectExperience;
import com.pelrotia.recruit.api.CreatedSchoolOffice;
import com.pelrotia.recruit.api.CreatedStudentAward;
import com.pelrotia.recruit.api.CreatedStudyExperience;
import com.pelrotia.recruit.api.CreatedTrainedExperience;
import com.pelrotia.recruit.api.CreatedWorkExperience;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedLanguageAbilityCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedLanguageAbilityOtherCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedPracticalExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedProjectExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedSchoolOfficeCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudentAwardCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudyExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedTrainedExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedWorkExperienceCacheDaoImp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the broadcast entry point and as the listener for its own network requests, so one
 * instance carries state from onReceive to dataLoaded.
 */
public class CreatedResumeReceive extends BroadcastReceiver implements HttpListener<String> {

    /**
     * Intent actions handled by onReceive: text resume creation, cache clearing, and video resume
     * creation or editing.
     */
    public static final String CREATED_RESUME = "android.resume.created";
    public static final String CREATED_RESUME_CLEAR_ALL_CACHE = "android.resume.created.clear.cache";
    public static final String CREATED_VIDEO_RESUME = "android.video.resume.created";
    private NetworkManager mNetworkManager;
    private Context mContext;
    /**
     * Serialized resume JSON built in onReceive and sent as the resume_info parameter by the
     * create methods. It is assigned only if every put in onReceive succeeds.
     */
    private String resume_info;
    private ACache mCache;

    private CreatedStudyExperienceCacheDaoImp createdStudyExperienceCacheDaoImp;
    private CreatedWorkExperienceCacheDaoImp createdWorkExperienceCacheDaoImp;
    private CreatedTrainedExperienceCacheDaoImp createdTrainedExperienceCacheDaoImp;
    private CreatedLanguageAbilityCacheDaoImp createdLanguageAbilityCacheDaoImp;
    private CreatedLanguageAbilityOtherCacheDaoImp createdLanguageAbilityOtherCacheDaoImp;
    private CreatedProjectExperienceCacheDaoImp createdProjectExperienceCacheDaoImp;
    /**
     * Callback ids passed to NetworkManager.load and matched in dataLoaded to tell the three
     * requests apart.
     */
    private static final int CREATED_RESUME_CALL = 1;
    private static final int CREATED_VIDEO_RESUME_CALL = 2;
    private static final int EDIT_VIDEO_RESUME_CALL = 3;
    private CreatedStudentAwardCacheDaoImp createdStudentAwardCacheDaoImp;
    private CreatedSchoolOfficeCacheDaoImp createdSchoolOfficeCacheDaoImp;
    private CreatedPracticalExperienceCacheDaoImp createdPracticalExperienceCacheDaoImp;

    /**
     * Rebuilds the context, network manager, cache and all DAOs on every broadcast. It then builds
     * resume_info before dispatching, so the clear-cache action also reads and serializes every
     * section first.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        mContext = context;
        // The cast requires the application object to be a PersonalApplication, which supplies the
        // shared NetworkManager.
        PersonalApplication application = (PersonalApplication) context.getApplicationContext();
        mNetworkManager = application.getNetworkManager();
        mCache = ACache.get(mContext);

        createdStudyExperienceCacheDaoImp = new CreatedStudyExperienceCacheDaoImp(mContext);
        createdWorkExperienceCacheDaoImp = new CreatedWorkExperienceCacheDaoImp(mContext);
        createdTrainedExperienceCacheDaoImp = new CreatedTrainedExperienceCacheDaoImp(mContext);
        createdLanguageAbilityCacheDaoImp = new CreatedLanguageAbilityCacheDaoImp(mContext);
        createdLanguageAbilityOtherCacheDaoImp = new CreatedLanguageAbilityOtherCacheDaoImp(mContext);
        createdProjectExperienceCacheDaoImp = new CreatedProjectExperienceCacheDaoImp(mContext);
        createdStudentAwardCacheDaoImp = new CreatedStudentAwardCacheDaoImp(mContext);
        createdSchoolOfficeCacheDaoImp = new CreatedSchoolOfficeCacheDaoImp(mContext);
        createdPracticalExperienceCacheDaoImp = new CreatedPracticalExperienceCacheDaoImp(mContext);

        // Each DAO returns the rows the resume editor cached for one section. These lists decide
        // which optional keys appear in the JSON below.
        final List<CreatedStudyExperience> studyExperiences = createdStudyExperienceCacheDaoImp.selectCache();
        final List<CreatedWorkExperience> workExperiences = createdWorkExperienceCacheDaoImp.selectCache();
        final List<CreatedTrainedExperience> trainedExperiences = createdTrainedExperienceCacheDaoImp.selectCache();
        final List<CreatedLanguageAbility> languageAbilities = createdLanguageAbilityCacheDaoImp.selectCache();
        final List<CreatedOtherLanguageAbility> otherLanguageAbilities = createdLanguageAbilityOtherCacheDaoImp.selectCache();
        final List<CreatedProjectExperience> projectExperiences = createdProjectExperienceCacheDaoImp.selectCache();
        final List<CreatedStudentAward> studentAwards = createdStudentAwardCacheDaoImp.selectCache();
        final List<CreatedSchoolOffice> schoolOffices = createdSchoolOfficeCacheDaoImp.selectCache();
        final List<CreatedPracticalExperience> practicalExperiences = createdPracticalExperienceCacheDaoImp.selectCache();

        String education_info = new Gson().toJson(studyExperiences);
        String experience_info = new Gson().toJson(workExperiences);
        String trained_info = new Gson().toJson(trainedExperiences);
        String language_info = new Gson().toJson(languageAbilities);
        String otherlanguage_info = new Gson().toJson(otherLanguageAbilities);
        String project_info = new Gson().toJson(projectExperiences);
        String student_info = new Gson().toJson(studentAwards);
        String school_info = new Gson().toJson(schoolOffices);
        String practical_info = new Gson().toJson(practicalExperiences);


        JSONObject jsonObject = new JSONObject();
        try {
            // With no cached personalInfo_base the value is null, and Android's JSONObject.put
            // with a null value removes the key, so "base" is then simply absent.
            jsonObject.put("base", mCache.getAsJSONObject("personalInfo_base"));
            // Education and work experience are always written as arrays, even when empty, unlike
            // the optional sections below.
            jsonObject.put("education", new JSONArray(education_info));
            jsonObject.put("experience", new JSONArray(experience_info));
            // The job intention object is added only when one has been cached.
            if (mCache.getAsJSONObject("jobIntention_base") != null) {
                jsonObject.put("intension", mCache.getAsJSONObject("jobIntention_base"));
            }

            // Each optional section is added only when its list is non-empty. For example, with
            // two language rows and no project rows, "language" holds two entries and "project" is
            // left out.
            if (trainedExperiences != null && trainedExperiences.size() > 0) {
                jsonObject.put("train", new JSONArray(trained_info));
            }
            if (languageAbilities != null && languageAbilities.size() > 0) {
                jsonObject.put("language", new JSONArray(language_info));
            }
            if (otherLanguageAbilities != null && otherLanguageAbilities.size() > 0) {
                jsonObject.put("language_other", new JSONArray(otherlanguage_info));
            }

            if (projectExperiences != null && projectExperiences.size() > 0) {
                jsonObject.put("project", new JSONArray(project_info));
            }
            if (studentAwards != null && studentAwards.size() > 0) {
                jsonObject.put("certificate", new JSONArray(student_info));
            }
            if (schoolOffices != null && schoolOffices.size() > 0) {
                jsonObject.put("school_title", new JSONArray(school_info));
            }
            if (practicalExperiences != null && practicalExperiences.size() > 0) {
                jsonObject.put("school_practice", new JSONArray(practical_info));
            }
            // A non-empty video_url extra marks a video resume. That choice decides where
            // resume_name comes from.
            String filed_id = intent.getStringExtra("video_url");
            if (TextUtils.isEmpty(filed_id)) {
                // For a text resume, the cached resume_name is used if set, or else the localized
                // default name string.
                if (!TextUtils.isEmpty(mCache.getAsString("resume_name"))) {
                    jsonObject.put("resume_name", mCache.getAsString("resume_name"));
                } else {
                    jsonObject.put("resume_name", context.getString(R.string.vancloud_my_resume));
                }
            } else {
                // For a video resume, only the cached video name is used. With none cached,
                // resume_name is left out of the JSON.
                if (!TextUtils.isEmpty(mCache.getAsString("resume_video_name"))) {
                    jsonObject.put("resume_name", mCache.getAsString("resume_video_name"));
                }

            }
            resume_info = jsonObject.toString();
        } catch (Exception e) {
            // Any JSON failure is only logged. Dispatch below still runs with whatever value
            // resume_info holds.
            e.printStackTrace();
        }
        if (action.equals(CREATED_RESUME)) {
            createdTextResume();
        } else if (action.equals(CREATED_RESUME_CLEAR_ALL_CACHE)) {
            clearAllResumeCreatedCache();
        } else if (action.equals(CREATED_VIDEO_RESUME)) {
            // The video request reads its values from intent extras that the sending screen
            // supplied.
            String filed_id = intent.getStringExtra("video_url");
            String is_open = intent.getStringExtra("is_open");
            String resume_id = intent.getStringExtra("resume_id");
            String video_image_url = intent.getStringExtra("video_image_url");
            String resume_video_id = intent.getStringExtra("resume_video_id");
            // A missing approval_status defaults to false. It is later sent as the text "true" or
            // "false".
            boolean approval_status = intent.getBooleanExtra("approval_status", false);
            // An empty or missing resume_id means a new video resume. Otherwise the existing
            // resume identified by resume_id is updated.
            if (TextUtils.isEmpty(resume_id)) {

                createdVideoResume(is_open, filed_id, video_image_url);
            } else {
                editVideoResume(is_open, filed_id, video_image_url, resume_id, resume_video_id, String.valueOf(approval_status));
            }

        }
    }

    /**
     * Posts to the video update endpoint with the identifiers of the existing resume. Unlike
     * creation, it sends no resume_info, so the cached section data built in onReceive is not part
     * of this request.
     */
    private void editVideoResume(String is_open, String video_url, String video_image_url, String resume_id, String resume_video_id, String approval_status) {
        final Map<String, String> params = new HashMap<String, String>();
        String userId = PrfUtils.getUserId(mContext);
        params.put("user_id", userId);
        params.put("is_open", is_open);
        params.put("resume_video_id", resume_video_id);
        // The cover image parameter is sent only when a non-empty URL was given.
        if (!TextUtils.isEmpty(video_image_url)) {
            params.put("video_image", video_image_url);
        }
        params.put("resume_id", resume_id);
        params.put("video_url", video_url);
        params.put("approval_status", approval_status);
        // The video name comes straight from the cache and may be null if none was stored.
        params.put("video_name", mCache.getAsString("resume_video_name"));
        final NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(mContext, "personal_resume/update/video"), params,
                mContext);
        // The request runs asynchronously. Its result arrives in dataLoaded with
        // EDIT_VIDEO_RESUME_CALL.
        mNetworkManager.load(EDIT_VIDEO_RESUME_CALL, path, this);
    }

    //创建视频简历
    private void createdVideoResume(String is_open, String resume_video_id, String video_image_url) {
        // The second argument is the video URL taken from the intent. It is sent under "video_url"
        // together with the full resume_info JSON, so the video resume carries all cached
        // sections.
        final Map<String, String> params = new HashMap<String, String>();
        String userId = PrfUtils.getUserId(mContext);
        params.put("user_id", userId);
        params.put("is_open", is_open);
        params.put("video_url", resume_video_id);
        if (!TextUtils.isEmpty(video_image_url)) {
            params.put("video_image", video_image_url);
        }
        params.put("video_name", mCache.getAsString("resume_video_name"));
        params.put("resume_info", resume_info);
        final NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(mContext, "personal_resume/video_create"), params,
                mContext);
        // Completion arrives in dataLoaded with CREATED_VIDEO_RESUME_CALL.
        mNetworkManager.load(CREATED_VIDEO_RESUME_CALL, path, this);
    }


    //创建文本简历
    private void createdTextResume() {
        // Sends only the user id, the resume JSON and a fixed resume_server value. Completion
        // arrives in dataLoaded with CREATED_RESUME_CALL.
        final Map<String, String> params = new HashMap<String, String>();
        String userId = PrfUtils.getUserId(mContext);
        params.put("user_id", userId);
        params.put("resume_info", resume_info);
        params.put("resume_server", "vancloud");
        final NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(mContext, "personal_resume/text_create"), params,
                mContext);
        mNetworkManager.load(CREATED_RESUME_CALL, path, this);

    }

    //清除简历所用的信息缓存
    private void clearAllResumeCreatedCache() {
        // The two object sections are cleared by overwriting them with empty strings, and the list
        // sections through each DAO's delCache. The cached resume name keys are not touched here;
        // dataLoaded resets those separately.
        mCache.put("personalInfo_base", "");
        createdStudyExperienceCacheDaoImp.delCache();
        createdWorkExperienceCacheDaoImp.delCache();
        mCache.put("jobIntention_base", "");
        createdTrainedExperienceCacheDaoImp.delCache();
        createdLanguageAbilityCacheDaoImp.delCache();
        createdLanguageAbilityOtherCacheDaoImp.delCache();
        createdProjectExperienceCacheDaoImp.delCache();
        createdStudentAwardCacheDaoImp.delCache();
        createdSchoolOfficeCacheDaoImp.delCache();
        createdPracticalExperienceCacheDaoImp.delCache();
    }


    /**
     * Volley's direct callbacks are left empty because results are delivered through dataLoaded.
     */
    @Override
    public void onResponse(String s) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    /**
     * Called by NetworkManager when one of the three requests finishes. callbackId identifies
     * which one it was.
     */
    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The shared pre-handler decides whether the response counts as a usable success. When it
        // returns false, nothing below runs, so the cached sections are kept.
        final boolean mSafe = ActivityUtils.prehandleNetworkData(mContext, this, callbackId, path, rootData, true);
        if (!mSafe)
            return;

        // Each success case announces itself through LocalBroadcastManager, so only receivers
        // registered in this app process see it. Each case then resets the name key it used and
        // clears all cached sections.
        switch (callbackId) {
            case CREATED_RESUME_CALL: {
                Intent action = new Intent();
                action.setAction("android.text.resume.created.successful");
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
                lbm.sendBroadcast(action);
                try {
                    // The response's "data" field is stored as the new text resume id. If it is
                    // missing, the error is only logged and the cleanup below still runs.
                    String data = rootData.getJson().getString("data");
                    mCache.put("android.text.resume.id", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resets the text resume name so the next text resume falls back to the default
                // name in onReceive.
                mCache.put("resume_name", "");//清除缓存的简历名称
                clearAllResumeCreatedCache();

                break;
            }
            // Video creation reports success and resets the cached video name. The id returned by
            // the server is not stored here.
            case CREATED_VIDEO_RESUME_CALL: {
                Intent action = new Intent();
                action.setAction("android.video.resume.created.successful");
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
                lbm.sendBroadcast(action);
                mCache.put("resume_video_name", "");//清除缓存的简历名称
                clearAllResumeCreatedCache();

                break;
            }
            // A video edit does the same cleanup as creation but sends a distinct action, so
            // listeners can tell an update apart from a new resume.
            case EDIT_VIDEO_RESUME_CALL: {
                Intent action = new Intent();
                action.setAction("android.video.resume.edit.successful");
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
                lbm.sendBroadcast(action);
                mCache.put("resume_video_name", "");//清除缓存的简历名称
                clearAllResumeCreatedCache();
                break;
            }
        }
    }
}

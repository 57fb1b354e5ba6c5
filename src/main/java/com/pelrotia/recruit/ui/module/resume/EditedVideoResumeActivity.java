/*
 * Lets the user either pick a video (the top-right button, type "1") or record one (the add
 * button, type "2") through the video SDK. Before each call the SDK is initialized with a key and
 * secret read from preferences. The SDK returns the file path through ISdkCallBack. The file is
 * then registered in the device media store and handed to UploadVideoResumeActivity. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, closes this screen when a
 * video resume is reported created.
 */
package com.pelrotia.recruit.ui.module.resume;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.rd.xpkuisdk.ISdkCallBack;
import com.rd.xpkuisdk.XpkSdk;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

/**
 * 编辑视频简历信息
 */

public class EditedVideoResumeActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = toString();
    /**
     * Set just before each SDK call, so getVideoPath can forward which flow produced the file.
     */
    private String type;//录制方式，1：视频录制；2：摄像录制


    @Override
    protected int getContentView() {
        return R.layout.activity_add_video_resume_info;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_video_resume));
        initRightTv(getString(R.string.personal_choose_right));
        getIntent();

        findViewById(R.id.btn_add_video_resume).setOnClickListener(this);
        findViewById(R.id.tv_how_created_video).setOnClickListener(this);
        // Any earlier receiver is removed first, so only one instance listens.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        receiver = new Receiver();
        // It is registered with the local broadcast manager, so only broadcasts sent inside this
        // app's process can close the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ResumeActions.CREATED_VIDEO_RESUME_SUCCESS));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.tv_how_created_video) {
            Intent i = new Intent(EditedVideoResumeActivity.this, VideoCreatedTipsActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.tv_right) {//选择
            //选择视频
            XpkSdk.init(EditedVideoResumeActivity.this, PrfUtils.getPrfparams(this, "rd_appkey"), PrfUtils.getPrfparams(this, "rd_appsecret"));
            // type is set after init and before the picker opens, so the callback sees the value
            // for this flow.
            type = "1";
            XpkSdk.onXpkVideo(EditedVideoResumeActivity.this, isdk);

        } else if (v.getId() == R.id.btn_add_video_resume) {

            XpkSdk.init(EditedVideoResumeActivity.this, PrfUtils.getPrfparams(this, "rd_appkey"), PrfUtils.getPrfparams(this, "rd_appsecret"));
            type = "2";
            //直接录制
            XpkSdk.onXpkCamera(EditedVideoResumeActivity.this, true, isdk);
        }
    }

    /**
     * Receives the file path from both the pick flow and the record flow.
     */
    private ISdkCallBack isdk = new ISdkCallBack() {

        @Override
        public void getVideoPath(String path) {
            {
                Log.d("目标视频路径", path);
                if (!TextUtils.isEmpty(path)) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(path);
                        int rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));//视频旋转
                        // A rotation of 90 or 270 degrees swaps the stored axes, so the recorded
                        // width and height are those of the video as displayed. For example, a
                        // 1920x1080 stream with rotation 90 gives width 1080 and height 1920.
                        boolean changeWH = rotation % 180 != 0;
                        int bitrate_i = Integer.parseInt(mmr.extractMetadata(changeWH ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));// 视频宽度
                        int bitrate_j = Integer.parseInt(mmr.extractMetadata(changeWH ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));// 视频高度
                        int durationMs = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                        // If any metadata value is missing or not numeric, parseInt throws and the
                        // empty catch skips the gallery insert. The finally block still starts the
                        // upload.
                        insertToGalleryr(path, durationMs, bitrate_i, bitrate_j);

                    } catch (Exception e) {

                    } finally {
                        // The retriever is released in finally, so its native resources are freed
                        // whether or not reading succeeded.
                        try { mmr.release(); } catch (java.io.IOException e) { }
                        Intent i = new Intent(EditedVideoResumeActivity.this, UploadVideoResumeActivity.class);
                        // Passes the flow type and the file path, with resume_id sent as an empty
                        // string, under request code 104.
                        i.putExtra("type", type);
                        i.putExtra("videopath", path);
                        i.putExtra("resume_id", "");
                        startActivityForResult(i, 104);
                    }
                } else {
                    Log.d(TAG, "获取视频地址失败");
                }
            }
        }
    };

    /**
     * Adds a row to the external video table with a fixed title, artist and description and the
     * MIME type video/mp4. The row also records the current time as date taken, plus the duration
     * and displayed size read in getVideoPath.
     */
    private void insertToGalleryr(String path, int durationMs, int bitrate_i, int bitrate_j) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, "VanCloudVideo");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.Video.VideoColumns.ARTIST, "VanCloud");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN,
                String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.Video.VideoColumns.DESCRIPTION, "VanCloud");
        values.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        values.put(MediaStore.Video.VideoColumns.WIDTH, bitrate_i);
        values.put(MediaStore.Video.VideoColumns.HEIGHT, bitrate_j);
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver set up in onCreate, so it cannot call finish on a destroyed
        // activity.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        receiver = null;
    }

    /**
     * 接收结果
     * <p/>
     * 创建视频简历成功，返回求职简历页面
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the video-created action finishes the screen, and any other action is ignored.
            if (ResumeActions.CREATED_VIDEO_RESUME_SUCCESS.equals(action)) {
                // 返回求职简历页面
                EditedVideoResumeActivity.this.finish();
            }
        }
    }

    private Receiver receiver;
}

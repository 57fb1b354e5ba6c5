/*
 * Lets the user pick one of five playback speeds for a single video, previews the result in an
 * EnhancePlaybackView and hands the edited VideoOb back to the caller. The VideoOb arrives as the
 * "video_info_key" extra; if it is missing or does not wrap a VideoObject the activity finishes at
 * once. Each speed change is written into both the VideoObject and the VideoOb's ratio, and then
 * the player is stopped, reset, given the media object again and restarted. onPause records the
 * position and onResume seeks back to it. Confirm returns the VideoOb under the same key with
 * RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.helper.AnimationHelper;
import com.rd.xpkuisdk.helper.AppUtils;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.DragItemScrollView;

/**
 * 变速界面
 */
public class SpeedPreviewActivity extends BaseActivity{

    private DragItemScrollView speedScroll; // 速度选择条
    private ProgressBar progressBar; // 播放进度条
    /** 播放器上的播放按钮 */
    private ImageView playStateIcon;
    /** 播放预览视图 */
    private PreviewFrameLayout playerFrame;
    /** 编辑的视频信息 */
    private VideoOb videoInfo;
    private TextView durationText; // 视频总时长

    private EnhancePlaybackView playbackView;
    private int savedPosition;
    /**
     * Position on the speed bar, 0 to 4, where index 2 is normal speed.
     */
    private int speedIndex;
    /**
     * Maps bar positions 0..4 to 0.25, 0.5, 1, 2 and 4; any other index gives 1.0. For example,
     * index 3 gives 2.0, which plays twice as fast.
     */
    private float indexToSpeed(int index) {
		float f=1.0f;
		if(index == 0){
			f=0.25f;
		}else if(index == 1){
			f=0.5f;
		}else if(index == 2){
			f=1.0f;
		}else if(index == 3){
			f=2.0f;
		}else if(index == 4){
			f=4.0f;
		}
		return f;
	}
    /**
     * Inverse of indexToSpeed, using exact float equality. The five literals are exact binary
     * fractions, so values produced by indexToSpeed map back to their index; any other ratio, such
     * as 1.5, falls back to index 2.
     */
    private int speedToIndex(float f) {
		int index=2;
		if(f == 0.25f){
			index=0;
		}else if(f == 0.5f){
			index=1;
		}else if(f == 2.0f){
			index=3;
		}else if(f == 4.0f){
			index=4;
		}
		
		return index;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_prieview);
        title = getString(R.string.speed_priview);
        // Reading the parcelable can throw, so any failure becomes null; the finally block then
        // finishes the activity and returns before any view is touched.
        try {
        	videoInfo = (VideoOb) getIntent().getParcelableExtra("video_info_key");
        } catch (Exception e) {
            e.printStackTrace();
            videoInfo = null;
        }finally {
            if (videoInfo == null || !(videoInfo.mediaObject instanceof VideoObject)) {
                finish();
                return;
            }
        }

       
        // initViews must come first because it assigns playbackView, which setupPlayback and
        // startPlayback dereference.
        initViews();
        setupPlayback();
        startPlayback();
        speedIndex=speedToIndex(videoInfo.getRatio());
		// The stored speed is applied to the bar after 200 ms. The listener is attached before
		// that delay expires, so whether this selection reloads playback depends on the ischange
		// flag the bar reports.
		speedScroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				speedScroll.setSelectedItem(speedIndex);
			}
		}, 200);
		speedScroll.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Acts only when the bar reports a real change. The player is stopped and reset before the
     * media object is set again, so the new speed takes effect on a fresh playback.
     */
    private DragItemScrollView.OnItemSelectedListener itemSelectedListener=new DragItemScrollView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(boolean ischange, int sel) {
			if(ischange){
				float f = indexToSpeed(sel);
				VideoObject videoObject=(VideoObject) videoInfo.mediaObject;
				videoObject.setSpeed(f);
				videoInfo.setRatio(f);
	            playbackView.stop();
	            playbackView.reset();
				setupPlayback();
				startPlayback();
			}
		}
	};
    private void setupPlayback() {
    	 playbackView.setMediaObject(videoInfo.mediaObject);
	}
    private void initViews() {
        final PreviewFrameLayout layout =(PreviewFrameLayout) findViewById(R.id.rlPreviewLayout);
        layout.setAspectRatio(1.15f);
        speedScroll = (DragItemScrollView) findViewById(R.id.drag_speed);
        findViewById(R.id.left).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.title)).setText(title);
        progressBar = (ProgressBar) findViewById(R.id.pbPreview);
        playerFrame = (PreviewFrameLayout) findViewById(R.id.rlPreview);
        // // 设置预览布局可点击事件, 这样播放按钮的点击事件由预览布局控制
        playerFrame.setClickable(true);
        playStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
        durationText = (TextView) findViewById(R.id.tvEditorDuration);
        // -1 means there is no position to restore; onResume seeks only when the value is above 0.
        savedPosition = -1;
        playbackView=(EnhancePlaybackView) findViewById(R.id.epvPreview);
        playbackView.setOnClickListener(clickListener);
        playbackView.setOnPlaybackListener(playbackListener);
    }
    /** 显示播放按钮 */
    private void showPlayButton() {
        playStateIcon.setImageResource(R.drawable.btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }
    /**
     * 更新视频预览比例
     */
    protected void updateAspectRatio(int previewWidth, int previewHeight) {
        // Width divided by height, for example 1280 x 720 gives about 1.78.
        playerFrame.setAspectRatio(previewWidth / (float) previewHeight);
    }
    /**
     * 点击事件处理
     */
    @Override
    public void clickView(View v) {
        super.clickView(v);
        int id = v.getId();
        // Tapping the preview toggles between pause and play based on the player's current state.
        if (id == R.id.rlPreview) {
            if (playbackView.isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        } else if (id == R.id.public_menu_cancel) {
            setResult(RESULT_CANCELED);
            onBackPressed();
        } else if (id == R.id.public_menu_sure) {
            Intent resultIntent = new Intent();
            // Returns the same VideoOb, now carrying the chosen ratio, under the key it was
            // received with.
            resultIntent.putExtra("video_info_key", videoInfo);// 返回编辑后的视频信息
            setResult(RESULT_OK, resultIntent);
            onBackPressed();
        }
    }

    /** 暂停时记录播放位置并停止播放 */
    @Override
    protected void onPause() {
        super.onPause();
        if (playbackView != null) {
        	// The position is read after pausing, so the value kept is where playback actually
        	// stopped.
        	playbackView.pausePreview();
            savedPosition = playbackView.getCurrentPosition();
            stopPlayback();
        }
    }

    /**
     * Activity销毁处理
     */
    @Override
    protected void onDestroy() {
        if (playbackView != null) {
        	playbackView.stop();
        	playbackView.reset();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts only for a saved position above 0; a saved 0 or -1 leaves the player
        // idle after resuming the preview.
        playbackView.resumePreview();
        if (savedPosition > 0 && playbackView != null) {
        	playbackView.seekTo(savedPosition);
            savedPosition = -1;
            startPlayback();
        }
    }

    /**
     * 播放视频
     */
    private void startPlayback() {
    	playbackView.start();
        playStateIcon.setImageResource(R.drawable.btn_pause);
        // While the player runs, the icon shows the pause image with a blink animation;
        // stopPlayback clears it.
        AnimationHelper.startBlink(this, playStateIcon);
    }

    /** 停止播放，更新UI状态 ：显示播放按钮 */
    private void stopPlayback() {
        if (playbackView.isPlaying()) {
        	playbackView.pause();
        }
        playStateIcon.clearAnimation();
        playStateIcon.setImageResource(R.drawable.btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }

    private EnhancePlaybackView.OnPlaybackListener playbackListener =new EnhancePlaybackView.OnPlaybackListener() {
        @Override
        public void onProgress(EnhancePlaybackView playbackView, int position) {
            // The maximum is reset on every tick from the player's duration, so the bar follows
            // the new length after a speed change.
            progressBar.setMax(playbackView.getDuration());
            progressBar.setProgress(position);
        }

        @Override
        public boolean onError(EnhancePlaybackView playbackView, int what, int extra) {
            AppUtils.showMessage(SpeedPreviewActivity.this, R.string.preview_error);
            onBackPressed();
            // The error message is shown and the screen is left before false is returned to the
            // player.
            return false;
        }

        @Override
        public void onCompletion(EnhancePlaybackView playbackView) {
            showPlayButton();
        }

       

        @Override
        public void onPrepared(EnhancePlaybackView playbackView) {
            // Once the player is prepared, the total length and the preview frame's proportions
            // are taken from the video.
            durationText.setText(TimeFormat.format(playbackView.getDuration(), true, true));
            updateAspectRatio(playbackView.getVideoWidth(), playbackView.getVideoHeight());
        }
    };
    private View.OnClickListener clickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (playbackView.isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    };
}

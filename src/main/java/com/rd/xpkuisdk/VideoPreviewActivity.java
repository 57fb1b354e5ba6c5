/*
 * Plays one video in a VideoView, with a seek bar, position and duration labels and a play/pause
 * icon. The source is the data URI of an ACTION_VIEW intent or a file path from the "视频路径" extra.
 * Once the video is prepared, the seek bar's maximum is set to the duration in milliseconds. A
 * runnable reposts itself every 100 ms to keep the bar and the label in step with playback.
 * startPlayback posts this runnable, and pause, seek and completion remove it. savedPosition is -1
 * until onPause stores the current position, which onResume uses to seek back.
 */
package com.rd.xpkuisdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.rd.ianalysis.PageAnalytics;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.xpkuisdk.helper.AppUtils;
import com.rd.xpkuisdk.helper.TimeFormat;

/**
 * 单一视频预览播放界面
 */
@SuppressLint("HandlerLeak")
public class VideoPreviewActivity extends BaseActivity{
	private PreviewFrameLayout playerFrame;
	private ImageView playStateIcon;
	private SeekBar seekBar;
	private TextView currentPosText;
	private TextView durationText;
	private VideoView videoView;
	private String videoPath; // 播放的视频路径
	private int savedPosition;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title=getString(R.string.priview_title);
		setContentView(R.layout.activity_video_prieview);
		Intent intent = getIntent();
        Uri uri = null;
        // An external VIEW intent supplies a URI; any other launch supplies a path extra. Each
        // route is tracked as a separate analytics page.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
            PageAnalytics.trackPage(VideoPreviewActivity.this, "enterPreviewVideoByUri", "第三方播放");
        } else {
            videoPath = intent.getStringExtra("视频路径");
            PageAnalytics.trackPage(VideoPreviewActivity.this, "enterPreviewVideo", "xpk播放视频");
        }
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
            
        });
		((TextView)findViewById(R.id.title)).setText(title);
       
        playerFrame = (PreviewFrameLayout) findViewById(R.id.rlPreview);
        // 设置预览布局可点击事件, 这样播放按钮的点击事件由预览布局控制
        playerFrame.setClickable(true);
        playerFrame.setOnClickListener(clickListener);
        playStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
        currentPosText = (TextView) findViewById(R.id.tvEditorCurrentPos);
        durationText = (TextView) findViewById(R.id.tvEditorDuration);
        seekBar = (SeekBar) findViewById(R.id.sbEditor);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // 100 is only a provisional maximum; onVideoPrepared replaces it with the duration in
        // milliseconds.
        seekBar.setMax(100);
        savedPosition = -1;
        videoView=(VideoView) findViewById(R.id.svpriview);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				onVideoPrepared(mp);
			}
		});
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AppUtils.showMessage(VideoPreviewActivity.this, R.string.preview_error);
	            onBackPressed();
	            // Returning true marks the error as handled, so MediaPlayer does not also call the
	            // completion listener.
	            return true;
			}
		});
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				 resetPlayback();
				 videoView.removeCallbacks(progressUpdater);
			}
		});
        // A path is used only if non-empty and a URI only if non-null; with neither, nothing is
        // loaded and no prepare callback arrives.
        if(!TextUtils.isEmpty(videoPath)){
        	videoView.setVideoPath(videoPath);
        }
        if(uri!=null){
        	videoView.setVideoURI(uri);
        }
	}
	/**
	 * Seeks to 0 when no positive position is saved. Labels, bar maximum and aspect ratio are set
	 * only while savedPosition is still -1, that is, before any pause. Playback always starts
	 * afterwards.
	 */
	private void onVideoPrepared(MediaPlayer mp){
		if (playStateIcon.getVisibility() != View.VISIBLE) {
            playStateIcon.setVisibility(View.VISIBLE);
        }
        if (savedPosition <= 0) {
            seekTo(0);
        }
        if (savedPosition == -1) {
            currentPosText.setText(formatTime(0));
            durationText.setText(formatTime(mp.getDuration()));
            seekBar.setMax(mp.getDuration());
            updateAspectRatio(mp.getVideoWidth(), mp.getVideoHeight());
        }
        startPlayback();
	}
	 private String formatTime(int millis) {
	        return TimeFormat.format(millis, false, true);
	    }

	    /**
	     * Removing the updater stops a pending tick from moving the bar back to the old position.
	     * It is posted again only by startPlayback.
	     */
	    private void seekTo(int position) {
	        videoView.removeCallbacks(progressUpdater);
	        videoView.seekTo(position);
	    }

	    // 重置播放控制
	    private void resetPlayback() {
	        seekTo(0);
	        seekBar.setProgress(0);
	        playStateIcon.setImageResource(R.drawable.btn_play);
	        playStateIcon.setVisibility(View.VISIBLE);
	        currentPosText.setText(TimeFormat.format(0L, false, true));
	    }
	    /**
	     * 更新视频预览比例
	     */
	    protected void updateAspectRatio(int previewWidth, int previewHeight) {
	        if (playerFrame != null) {
	            // A zero or negative dimension, for example from a stream with no video track,
	            // falls back to a 4:3 frame.
	            if (previewWidth > 0 && previewHeight > 0) {
	                playerFrame.setAspectRatio(previewWidth / (float) previewHeight);
	            } else {
	                playerFrame.setAspectRatio(4.0 / 3);
	            }
	        }
	    }
	    
	    /**
	     * 返回时暂停播放
	     */
	    @Override
	    public void onBackPressed() {
	        // A running video is paused, and its ticker is stopped, before the activity goes back.
	        if (videoView!=null) {
	        	  if(videoView.isPlaying()){
	                  pausePlayback();
	              }
	        }
	        super.onBackPressed();
	    }

	    @Override
	    public void clickView(View v) {
	        // Any view routed here toggles playback; no id is checked.
	        if (videoView.isPlaying()) {
	            pausePlayback();
	        } else {
	            startPlayback();
	        }
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        if (videoView != null) {
	            // The position is stored before pausing, so onResume can seek back to it.
	            savedPosition = videoView.getCurrentPosition();
	            pausePlayback();
	        }
	    }

	    /**
	     * Activity销毁处理
	     */
	    @Override
	    protected void onDestroy() {
	        if (videoView != null) {
	        	videoView.stopPlayback();
	        }
	        super.onDestroy();
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Only a positive saved position triggers a seek and restart; 0 leaves the video
	        // paused.
	        if (savedPosition > 0 && videoView != null) {
	            seekTo(savedPosition);
	            startPlayback();
	        }
	    }

	    /**
	     * 播放视频
	     */
	    private void startPlayback() {
	    	videoView.start();
	        playStateIcon.setImageResource(R.drawable.btn_pause);
	        // The pause image fades out and is then hidden, so the icon appears only while
	        // playback is stopped.
	        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
	        playStateIcon.setAnimation(animation);
	        playStateIcon.setVisibility(View.INVISIBLE);
	        // Removing before posting keeps a single update chain, even when startPlayback is
	        // called while already playing.
	        videoView.removeCallbacks(progressUpdater);
	        videoView.post(progressUpdater);
	    }

	    /** 停止播放，更新UI状态 ：显示播放按钮 */
	    private void pausePlayback() {
	        if (videoView.isPlaying()) {
	        	videoView.pause();
	        }
	        playStateIcon.setImageResource(R.drawable.btn_play);
	        playStateIcon.setVisibility(View.VISIBLE);
	        videoView.removeCallbacks(progressUpdater);
	    }
	   
	    private Runnable progressUpdater=new Runnable() {
			@Override
			public void run() {
				 int currentPos = videoView.getCurrentPosition();
				 // The runnable schedules its next run before updating the UI, so the loop ends
				 // only through removeCallbacks.
				 videoView.postDelayed(this, 100);
		            seekBar.setProgress(currentPos);
		            currentPosText.setText(formatTime(currentPos));
			}
		};
	    private SeekBar.OnSeekBarChangeListener seekListener= new SeekBar.OnSeekBarChangeListener() {
	        // Remembers whether playback was running when the drag began, so it resumes only in
	        // that case.
	        private boolean mPlayingChecker;

	        @Override
	        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
	            // Only user drags seek. The bar's maximum is the duration, so progress is already
	            // in milliseconds; for example, 30000 seeks to 0:30.
	            if (fromuser) {
	                currentPosText.setText(TimeFormat.format(progress, false, true));
	                seekTo(progress);
	            }
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar bar) {
	            if (videoView.isPlaying()) {
	                pausePlayback();
	                mPlayingChecker = true;
	            } else {
	                mPlayingChecker = false;
	            }
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar bar) {
	            if (mPlayingChecker) {
	                startPlayback();
	            }
	        }
	    };
	    /**
	     * 点击事件处理
	     */
	    private View.OnClickListener clickListener=new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	        	clickView(v);
	        }
	    };
}

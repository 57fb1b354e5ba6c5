/*
 * Plays a list of editor media objects from the intent as one preview, with a play/pause icon, a
 * total-duration label and two progress displays. onCreate reads the list, wires the views and
 * listeners, and queues every object into the playback view while a loading dialog shows. It then
 * starts playback, and onPrepared later closes the dialog and sizes the preview and the scrubber.
 * Play and pause go through startPlayback and pausePlayback, which keep the icon in step. The
 * draggable progress view seeks the player. The position is saved in onPause and restored in
 * onResume.
 */
package com.rd.xpkuisdk;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rd.lib.ui.ExtTextView;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.helper.AnimationHelper;
import com.rd.xpkuisdk.helper.AppUtils;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.ui.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class SightPreviewActivity extends BaseActivity {

	private PreviewFrameLayout previewLayout;
	private ImageView playStateIcon;
	private EnhancePlaybackView playbackView;
	private TextView durationText;
	private ProgressView progressView;
	private ProgressBar progressBar;
	/**
	 * Position saved in onPause; -1 means nothing to restore, and onResume only acts on values
	 * above 0.
	 */
	private int resumePosition;
	private ArrayList<ImageObject> mediaObjects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sight_prieview);

		mediaObjects = getIntent().getParcelableArrayListExtra(
				"extra_media_objects");
		title = getString(R.string.more_sight);
		initViews();
		// Objects are queued before start(); the loading dialog opened there stays up until
		// onPrepared dismisses it.
		loadMediaObjects();
		startPlayback();
	}

	private void loadMediaObjects() {
		DialogUtils.showLoading(this, "加载中...", false, null);
		List<MediaObject> items = new ArrayList<MediaObject>();
		// Copied into a List<MediaObject> so each ImageObject is passed as the base type.
		items.addAll(mediaObjects);
		for (MediaObject file : items) {
			playbackView.addMediaObject(file);
		}
	}

	private void initViews() {
		progressView = (ProgressView) findViewById(R.id.progressView);
		progressView.setDraggable(true);
		progressView.setProgressListener(progressListener);

		PreviewFrameLayout timelineLayout = (PreviewFrameLayout) findViewById(R.id.rlPreviewLayout);
		// Fixed width-to-height ratio for the layout holding the preview and timeline.
		timelineLayout.setAspectRatio(1.15f);

		progressBar = (ProgressBar) findViewById(R.id.pbPreview);

		previewLayout = (PreviewFrameLayout) findViewById(R.id.rlPreview);
		previewLayout.setClickable(true);
		playStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
		durationText = (TextView) findViewById(R.id.tvEditorDuration);

		resumePosition = -1;

		playbackView = (EnhancePlaybackView) findViewById(R.id.epvPreview);
		playbackView.setOnClickListener(playClickListener);
		playbackView.setListener(playbackListener);

		findViewById(R.id.tvEndSight).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
						overridePendingTransition(0, 0);
					}
				});
		findViewById(R.id.left).setVisibility(View.GONE);
		((ExtTextView) findViewById(R.id.title)).setText("整体预览");
	}

	private void showPlayButton() {
		playStateIcon.setImageResource(R.drawable.btn_play);
		playStateIcon.setVisibility(View.VISIBLE);
	}

	protected void updateAspectRatio(int videoWidth, int videoHeight) {
		// Width over height, e.g. 1280x720 gives about 1.78.
		previewLayout.setAspectRatio((float) videoWidth / videoHeight);
	}

	@Override
	public void clickView(View view) {
		super.clickView(view);
		// Only the preview frame toggles playback in this handler.
		if (view.getId() == R.id.rlPreview) {
			if (playbackView.isPlaying()) {
				pausePlayback();
			} else
				startPlayback();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (playbackView != null) {
			playbackView.pause();
			// Read after pausing so the saved value matches the frame left on screen;
			// pausePlayback then stops the player and shows the play icon.
			resumePosition = playbackView.getCurrentPosition();
			pausePlayback();
		}
	}

	@Override
	protected void onDestroy() {
		if (playbackView != null) {
			playbackView.release();
			playbackView.clearListeners();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh runs on every resume, including the first one after onCreate; the seek and
		// restart only follow a saved position, and resetting to -1 limits that to one restore.
		playbackView.refresh();

		if (resumePosition > 0 && playbackView != null) {
			playbackView.seekTo(resumePosition);
			resumePosition = -1;
			startPlayback();
		}
	}

	private void startPlayback() {
		playbackView.start();
		playStateIcon.setImageResource(R.drawable.btn_pause);
		AnimationHelper.startAnimation(this, playStateIcon);
	}

	private void pausePlayback() {
		if (playbackView.isPlaying()) {
			playbackView.stop();
		}
		playStateIcon.clearAnimation();
		playStateIcon.setImageResource(R.drawable.btn_play);
		playStateIcon.setVisibility(View.VISIBLE);
	}

	private ProgressView.ProgressListener progressListener = new ProgressView.ProgressListener() {
		// Remembers whether a drag interrupted playback, so onTrackingStopped only restarts what
		// the drag paused.
		boolean wasPlaying = false;

		@Override
		public void onTrackingStarted() {
			wasPlaying = playbackView.isPlaying();
			if (wasPlaying) {
				pausePlayback();
			}
		}

		@Override
		public void onProgressChanged(int position) {
			// Each drag step seeks the player and moves the thin bar together.
			playbackView.seekTo(position);
			progressBar.setProgress(position);
		}

		@Override
		public void onTrackingStopped() {
			if (wasPlaying) {
				startPlayback();
			}
		}

		@Override
		public void onScrubbed(int position) {
		}

		@Override
		public void onTapped() {
			if (playbackView.isPlaying()) {
				pausePlayback();
			} else {
				startPlayback();
			}
		}
	};

	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (playbackView.isPlaying()) {
				pausePlayback();
			} else {
				startPlayback();
			}
		}
	};
	private EnhancePlaybackView.PlaybackListener playbackListener = new EnhancePlaybackView.PlaybackListener() {

		@Override
		public void onPrepared(EnhancePlaybackView mPlayer) {
			DialogUtils.dismissLoading();
			// Total length of all queued objects, as reported by the prepared player.
			durationText.setText(TimeFormat.formatTime(mPlayer.getDuration(),
					true, true));
			updateAspectRatio(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
			// Scrubber range is set here, once duration is known, and starts at 0.
			progressView.setMax(playbackView.getDuration());
			progressView.setProgress(0);
		}

		@Override
		public boolean onError(EnhancePlaybackView mPlayer, int what, int extra) {
			AppUtils.showToast(SightPreviewActivity.this, R.string.preview_error);
			SightPreviewActivity.this.onBackPressed();
			// Shows a toast, leaves the screen and returns false to the player.
			return false;
		}

		@Override
		public void onCompletion(EnhancePlaybackView mPlayer) {
			showPlayButton();
		}

		@Override
		public void onProgress(EnhancePlaybackView mPlayer, int position) {
			// Max is reapplied on every tick from the current duration, so the bar follows any
			// change in length.
			progressBar.setMax(mPlayer.getDuration());
			progressBar.setProgress(position);
			progressView.setProgress(position);
		}

	};
}

/*
 * Wraps the platform VideoView so that its own prepared and completion listeners run first. They
 * then forward to the caller's listeners, which the overridden setters store instead of
 * installing. The caller wires in views with setMediaBufferingIndicator and
 * setllVideoDetailPlayerBottom before setDataSource: the indicator is shown by setDataSource and
 * hidden on prepare. The dock's seek bar and times are refreshed by mProgress every 500 ms while
 * playing. Clicks on the video or on play/pause show the dock, and mHideDock hides it three
 * seconds after the last show.
 */
package com.pelrotia.recruit.uploadvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrotia.recruit.R;

import java.util.Locale;
import java.util.Map;

/**
 * The player of PlayActivity: the platform's VideoView with a dock (bottom bar with play/pause,
 * a seek bar and the played and remaining time) and a buffering indicator shown until the video
 * is prepared. Layout 1 keeps the video's aspect ratio, 4 fills the view (full screen).
 */
public class VideoView extends android.widget.VideoView {
    private Activity mActivity;
    private View mBufferingIndicator;
    private View mDock;
    private SeekBar mSeekBar;
    private TextView mTime, mRemainTime;
    private ImageView mPlayOrPause;
    /**
     * Only 4 changes measuring; every other value uses the platform's measure.
     */
    private int mLayout = 1;
    /**
     * Set on prepare; both stay 0 before that, so isPortrait returns false until the video is
     * prepared.
     */
    private int mVideoWidth, mVideoHeight;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    /**
     * Reposts itself every 500 ms only while playing, so the loop stops after pause or completion.
     * start() and the prepared and completion callbacks post it again.
     */
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mSeekBar != null) {
                // getDuration can be negative before the media is known, so it is clamped to 0.
                // The remaining time is duration minus position: 90000 and 30000 ms show 00:30
                // played and 01:00 left.
                int duration = Math.max(getDuration(), 0), position = getCurrentPosition();
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(position);
                mTime.setText(format(position));
                mRemainTime.setText(format(duration - position));
            }
            if (isPlaying()) postDelayed(this, 500);
        }
    };

    private final Runnable mHideDock = new Runnable() {
        @Override
        public void run() {
            if (mDock != null) mDock.setVisibility(View.GONE);
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super because this class's setOnPreparedListener only stores the caller's
        // listener; this internal listener must reach the platform view.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // Attached here because the MediaPlayer is only at hand once prepared. A listener
                // set later is not applied to the current player.
                mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                if (mBufferingIndicator != null) mBufferingIndicator.setVisibility(View.GONE);
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
                // One refresh right after prepare fills in the duration even before playback
                // starts.
                post(mProgress);
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A final refresh after completion, when isPlaying is false and the loop has
                // stopped, so the bar shows the end position.
                post(mProgress);
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDockView();
            }
        });
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setMediaBufferingIndicator(View indicator) {
        mBufferingIndicator = indicator;
    }

    /**
     * Neither the play/pause view nor the seek bar may be null, because their listeners are set
     * right away.
     */
    public void setllVideoDetailPlayerBottom(View dock, SeekBar seekBar, TextView time, TextView remainTime, ImageView playOrPause) {
        mDock = dock;
        mSeekBar = seekBar;
        mTime = time;
        mRemainTime = remainTime;
        mPlayOrPause = playOrPause;
        mPlayOrPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) pause();
                else start();
                showDockView();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The progress that mProgress sets arrives with fromUser
                // false, so it never feeds back into seekTo.
                if (fromUser) seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Plays the file or URL at path, sending the headers with an HTTP request (null for none). */
    public void setDataSource(Map<String, String> headers, String path) {
        // Shown here and hidden again by the prepared callback.
        if (mBufferingIndicator != null) mBufferingIndicator.setVisibility(View.VISIBLE);
        setVideoURI(Uri.parse(path), headers);
        // Called before preparation completes; the platform view holds the start request until the
        // media is prepared.
        start();
    }

    public void setVideoLayout(int layout) {
        mLayout = layout;
        requestLayout();
    }

    /** Shows the dock for three seconds. */
    public void showDockView() {
        if (mDock == null) return;
        mDock.setVisibility(View.VISIBLE);
        // Removing the pending hide restarts the three seconds on each call instead of keeping the
        // first timer.
        removeCallbacks(mHideDock);
        postDelayed(mHideDock, 3000);
    }

    public boolean isPortrait() {
        return mVideoHeight > mVideoWidth;
    }

    @Override
    public void start() {
        super.start();
        if (mPlayOrPause != null) mPlayOrPause.setImageResource(R.drawable.video_detail_player_pause);
        // Restarts the progress loop, which stopped reposting itself while paused.
        post(mProgress);
    }

    @Override
    public void pause() {
        super.pause();
        if (mPlayOrPause != null) mPlayOrPause.setImageResource(R.drawable.video_detail_player_start);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full given width and height and ignores the video's aspect ratio.
        if (mLayout == 4) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static String format(int ms) {
        // Negative values count as 0. 125000 ms gives "02:05"; minutes are not wrapped into hours.
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}

/*
 * Plays a local or remote video inside a preview frame and switches between a portrait 16:9 layout
 * and a full-screen landscape layout. A subclass or caller must call playVideo, which binds the
 * views, attaches the media listeners, starts the orientation helper and loads the source.
 * Full-screen state lives in m_bFullScreen and is changed only by enterFullScreen and
 * leaveFullScreen. The zoom button, the back key, device rotation reported through
 * onSetOrientationIndicator, and playback completion or error all lead to these two methods.
 * onPause and onResume save and restore the playing flag and position around the activity leaving
 * the foreground.
 */
package com.pelrotia.recruit.uploadvideo;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.lib.ui.PreviewFrameLayout;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.uploadvideo.fragment.VideoView;
import com.pelrotia.recruit.uploadvideo.util.OrientationUtil;
import com.pelrotia.recruit.uploadvideo.util.Utils;

/**
 * Activity that plays video
 */

public class PlayActivity extends BaseActivity implements OrientationUtil.OrientationUtilsListener {

    /**
     * Public key for an intent extra, kept here so callers and this activity can share one name.
     */
    public final static String INTENT_EXTRA_KEY_VIDEO_INFO = "video_info_key";

    /**
     * Created in playVideo, so checkPlaying and the enterRunnable must not run before the first
     * playVideo call.
     */
    private OrientationUtil m_ouOrientation = null;

    // video preview view
    private PreviewFrameLayout m_previewFrameLayout;
    // bottom control bar
    private LinearLayout m_llVideoDetailPlayerBottom;

    // video top info
    private RelativeLayout m_previewTopInfo;
    // pause or play
    private ImageView m_btnVideoPlayOrPause;
    // full screen or default screen
    private ImageView m_btnVideoPlayZoom;
    // video progress
    private SeekBar m_sbPlayer;
    // video current progress time
    private TextView m_tvstrartTime;
    // video end time
    private TextView m_tvendTime;

    /**
     * True between enterFullScreen and leaveFullScreen; the zoom button, back key and
     * enterFullScreen's early return all read it.
     */
    private boolean m_bFullScreen;

    /**
     * Captured in onPause so onResume restarts playback only if the video was playing when the
     * activity was paused.
     */
    private boolean m_bPlayingOnPause;
    /**
     * Position in milliseconds read in onPause after pausing; onResume seeks back to it.
     */
    private int m_nLastPlayPostionOnPause;

    private com.pelrotia.recruit.uploadvideo.fragment.VideoView mVideoView;

    // message 8 hides the bottom control bar
    private Handler mDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    m_llVideoDetailPlayerBottom.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_play_video;
    }

    /**
     * Used by enterFullScreen for landscape videos: it forces sensor landscape, applies layout
     * mode 4, and restarts the orientation helper by disabling and enabling it.
     */
    private Runnable enterRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mVideoView.setVideoLayout(4);
            m_ouOrientation.disable();
            m_ouOrientation.enable();

        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Order matters: initPlayer must run first because it looks up mVideoView, and setDataSource
     * and the helper calls depend on that. The delayed message 8 hides the control bar 3000 ms
     * after playback is requested.
     */
    protected void playVideo(String strVideoPath) {
        initPlayer();

        m_ouOrientation = new OrientationUtil(this);
        m_ouOrientation.setListener(this);

        mVideoView.setDataSource(null, strVideoPath);

        m_ouOrientation.enable();

        mDelayHandler.sendEmptyMessageDelayed(8, 3000L);
    }

    /**
     * Finds every player view and hands the control bar, seek bar, both time labels and the play
     * button to mVideoView. It also sets the listeners that bring the activity back to portrait
     * when playback ends or fails.
     */
    public void initPlayer() {
        if (Utils.hasIceCreamSandwich()) {
            // When system UI visibility becomes anything other than exactly hide-navigation, the
            // video view's dock is shown again; this undoes what enterFullScreen's hide-navigation
            // call took away.
            Utils.getRootView(this).setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        public void onSystemUiVisibilityChange(int visibility) {
                            if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                                mVideoView.showDockView();
                            }
                        }
                    });
        }

        m_previewFrameLayout = (PreviewFrameLayout) findViewById(R.id.rflVideoDetailPlayer);
        m_llVideoDetailPlayerBottom = (LinearLayout) findViewById(R.id.llVideoDetailPlayerBottom);
        m_previewTopInfo = (RelativeLayout) findViewById(R.id.rlVideoPlayReadyInfo);
        m_btnVideoPlayOrPause = (ImageView) findViewById(R.id.btnVideoPlayOrPause);
        m_btnVideoPlayZoom = (ImageView) findViewById(R.id.btnVideoPlayZoom);
        m_btnVideoPlayZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles state: the first press enters full screen, the next press
                // leaves it.
                if (!m_bFullScreen) {
                    enterFullScreen();
                } else {
                    leaveFullScreen(true);
                }
            }
        });

        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoView.setActivity(this);
        mVideoView.setMediaBufferingIndicator(m_previewTopInfo);

        m_sbPlayer = (SeekBar) findViewById(R.id.sbVideoDetailPlayer);
        m_tvstrartTime = (TextView) findViewById(R.id.tvVideoPlayTime);
        m_tvendTime = (TextView) findViewById(R.id.tvVideoPlayRemainTime);

        mVideoView.setllVideoDetailPlayerBottom(m_llVideoDetailPlayerBottom, m_sbPlayer, m_tvstrartTime, m_tvendTime, m_btnVideoPlayOrPause);

        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
            }
        });
        // Completion and error do the same work: they update the orientation helper for the
        // now-stopped player, return to portrait and restore the start icon.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                checkPlaying();
                leaveFullScreen(true);
                m_btnVideoPlayOrPause.setImageResource(R.drawable.video_detail_player_start);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                checkPlaying();
                leaveFullScreen(true);
                m_btnVideoPlayOrPause.setImageResource(R.drawable.video_detail_player_start);
                return false;
            }
        });
    }

    /**
     * Hook called after m_bFullScreen changes, with the new value; it has no body here, so
     * subclasses can react to layout changes.
     */
    protected void onScreenChange(boolean bFull) {
    }

    /**
     * Playback is restarted and then moved to the saved position only if it was playing at pause
     * time; a video paused by the user stays paused.
     */
    @Override
    public void onResume() {
        if (mVideoView != null) {
            if (m_bPlayingOnPause) {
                mVideoView.start();
                mVideoView.seekTo(m_nLastPlayPostionOnPause);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (mVideoView != null) {
            // The flag must be read before pausing, because pause would make isPlaying return
            // false.
            m_bPlayingOnPause = mVideoView.isPlaying();

            if (m_bPlayingOnPause)
                mVideoView.pause();

            m_nLastPlayPostionOnPause = mVideoView.getCurrentPosition();

            mVideoView.pause();
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (m_bFullScreen) {
            leaveFullScreen(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null)
            mVideoView.stopPlayback();

        if (m_ouOrientation != null) {
            m_ouOrientation.disable();
            m_ouOrientation.setListener(null);
            m_ouOrientation = null;
        }

        super.onDestroy();
    }

    /**
     * Orientation tracking stays on only while the video plays, so turning a stopped or finished
     * player does not toggle full screen.
     */
    protected void checkPlaying() {
        if (mVideoView.isPlaying()) {
            m_ouOrientation.enable();
        } else {
            m_ouOrientation.disable();
        }
    }

    /**
     * 0 and 180 degrees mean the device is upright, so full screen is left. 90 and 270 enter full
     * screen only while playing. Any other value is ignored.
     */
    @Override
    public void onSetOrientationIndicator(int nOrientation) {
        switch (nOrientation) {
            case 0:
            case 180:
                leaveFullScreen(true);
                break;
            case 90:
            case 270:
                if (mVideoView.isPlaying()) {
                    enterFullScreen();
                }
                break;
        }
    }

    /**
     * Reverses enterFullScreen in full: layout mode 1, keep-screen-on and fullscreen flags
     * cleared, system UI visible, a 16:9 frame and forced portrait. The forced portrait also
     * clears the sensor-landscape request, so enterFullScreen's guard lets a later entry through.
     */
    @SuppressLint("NewApi")
    void leaveFullScreen(boolean bForce) {
        mVideoView.setVideoLayout(1);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Utils.hasIceCreamSandwich()) {
            Utils.getRootView(this).setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        m_bFullScreen = false;
        onScreenChange(m_bFullScreen);

        PreviewFrameLayout pflPreviewFrame = (PreviewFrameLayout) findViewById(R.id.rflVideoDetailPlayer);
        pflPreviewFrame.setAspectRatio(16d / 9d);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Returns early if already full screen or if landscape was already requested, so repeated
     * rotation callbacks do not apply the layout twice.
     */
    @SuppressLint("NewApi")
    private void enterFullScreen() {
        if (m_bFullScreen || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            return;

        m_llVideoDetailPlayerBottom.setVisibility(View.GONE);
        mVideoView.setVideoLayout(4);

        m_bFullScreen = true;
        onScreenChange(m_bFullScreen);

        if (Utils.hasIceCreamSandwich()) {
            Utils.getRootView(this).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A portrait video stays in portrait orientation and only stretches the frame to 9:16. Any
        // other video goes through enterRunnable, which rotates to landscape; runOnUiThread runs
        // it at once when already on the UI thread, otherwise it is posted.
        if (mVideoView.isPortrait()) {
            PreviewFrameLayout pflPreviewFrame = (PreviewFrameLayout) findViewById(R.id.rflVideoDetailPlayer);
            pflPreviewFrame.setAspectRatio(9d / 16d);
        } else {
            runOnUiThread(enterRunnable);
        }

        mVideoView.requestFocus();
    }


}

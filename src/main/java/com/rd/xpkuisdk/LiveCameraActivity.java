/*
 * Runs a full-screen live camera recording screen on top of RecorderManager: it attaches the
 * preview, starts, pauses and stops recordings to a generated output path, and reacts to the
 * recorder's callbacks through the inner RecordListener. The record button and the five-second
 * countdown both lead to startRecording, whose background task either starts a new recording or
 * toggles pause. The recorder then reports back through onStarted, onWarning, onRecordFailed and
 * the other callbacks, which update the UI and decide whether to open the editor, go back or
 * finish. The recording flag, outputPath, openEditorAfter and countdownActive are shared between
 * UI handlers, background tasks and those callbacks. Every finish goes through closeWithAnimation,
 * and a back press while idle broadcasts the last output path. An orientation listener rotates
 * some controls only while not recording.
 */
package com.rd.xpkuisdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.gallery.ImageManager;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.Rotatable;
import com.rd.lib.ui.RotateImageView;
import com.rd.lib.ui.RotateRelativeLayout;
import com.rd.lib.utils.CoreUtils;
import com.rd.recorder.RecorderManager;
import com.rd.recorder.StatusListener;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.EncodeParams;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoInfo;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.util.DebugLog;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.AppUtils;
import com.rd.xpkuisdk.helper.BackgroundExecutor;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.GuideHelper;
import com.rd.xpkuisdk.helper.LogUtil;
import com.rd.xpkuisdk.helper.MediaQueryUtils;
import com.rd.xpkuisdk.helper.StorageUtils;
import com.rd.xpkuisdk.ui.GlTouchView;
import com.rd.xpkuisdk.ui.HorizontalListViewCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Members used here but not declared in this class, such as title, setViewVisible, setViewText and
 * setViewVisibility, come from the superclass chain.
 */
public class LiveCameraActivity extends BaseActivity {
    private static final String TAG = "LiveCameraActivity";

    protected HorizontalListViewCamera filterList;
    protected GestureDetector gestureDetector;
    private TextView timerText;

    /**
     * The single listener handed to RecorderManager. Its returnToPrevious flag, set by
     * stopRecording, decides how onWarning leaves the screen after a valid file.
     */
    private RecordListener recordListener;
    private RotateImageView flashButton;
    private RotateRelativeLayout indicatorBar;
    private RotateImageView waitingButton;
    protected ExtButton recordButton;
    /**
     * The flag is written inside setRecordingUi's UI-thread runnable and cleared directly in
     * onRecordFailed and onWarning. It gates orientation changes, countdown start, back handling
     * and the close-or-pause button.
     */
    protected boolean recording;

    protected FrameLayout blackScreenLayout;
    protected ExtButton qualityButton;
    protected ExtButton closeOrPauseButton;
    protected ImageView trainingMessageView;
    private Button filterListToggleButton;
    /**
     * Set in initViews when there is no front camera. While recording, setRecordingUi enables the
     * filter toggle only when this is true and at least two filter names exist.
     */
    protected boolean cameraFallback = false;
    private FilterAdapter filterAdapter;
    /**
     * A fresh path is generated for each new recording after the previous file is deleted.
     * onRecordFailed sets it to null, and an unreadable result sets it to an empty string. The
     * back handler broadcasts it only when non-empty.
     */
    private String outputPath;


    private RotateImageView switchCameraButton;
    private RotateImageView helpButton;
    /**
     * Records the direction of the last toggle so the animation-end callback knows whether to
     * collapse the list to zero height.
     */
    private boolean filterListExpanded;

    /**
     * ************** define variables ****************
     */
    private int rawOrientation = -1;
    /**
     * Smoothed sensor angle plus the display rotation. It is compared with the new value so that
     * applyOrientation runs only on a change.
     */
    private int orientationDegrees = 0;

    private ImageView openAnimTopView, bottomAnimView;
    /**
     * Read from a boolean intent extra (default false). A back press during recording clears it so
     * that stopping then never opens the editor.
     */
    private boolean openEditorAfter = false;
    /**
     * -1 until the first orientation is applied, then 1 for portrait (90 or 270 degrees) and 0
     * otherwise.
     */
    private int portraitState = -1;
    /**
     * Becomes true once hideOpenAnimations has slid the opening covers away. closeWithAnimation
     * slides them back only when it is true. A camera-open error resets it so the next ready
     * callback hides them again.
     */
    private boolean exiting = false;
    private RelativeLayout previewContainer;
    private RotateImageView beautyButton;
    private Bitmap previewBitmap;
    private OrientationListener orientationListener;
    private GlTouchView glTouchView;
    private GlTouchListener glTouchListener;

    /**
     * Posted when togglePause returns false: re-enables the record button, queries the bitrate and
     * shows the stop icon.
     */
    private Runnable recordingUiTask = new Runnable() {
        @Override
        public void run() {
            recordButton.setEnabled(true);
            getBitrate();
            recordButton.setImageResource(R.drawable.btn_shutter_stop_record);
        }
    };
    /**
     * Posted when togglePause returns true: re-enables the record button, queries the record state
     * and shows the normal record icon.
     */
    private Runnable idleUiTask = new Runnable() {
        @Override
        public void run() {
            recordButton.setEnabled(true);
            getRecordState();
            recordButton.setImageResource(R.drawable.btn_record_n);

        }
    };

    /**
     * Holds the camera-permission dialog so it can be dismissed before a new one is shown and when
     * the opening animations are hidden.
     */
    private Dialog warningDialog;
    private boolean countdownActive = false;
    private int countdownValue = 5;//倒计时秒数
    private Handler handler = new Handler();
    /**
     * Runs on the main handler once per second while countdownActive is set. It shows the value,
     * then decrements it. With startCountdown(5), it shows 5, 4, 3, 2, 1 and 0; after 0 the value
     * is -1, so the countdown stops and recording starts about five seconds after the first tick.
     */
    private Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            if (countdownActive) {
                showCountdownValue(countdownValue);
                countdownValue--;
                if (countdownValue < 0) {
                    stopCountdown();
                    // Locks on the activity, as the record button's click handler does.
                    synchronized (LiveCameraActivity.this) {
                        startRecording();
                    }
                } else {
                    handler.postDelayed(countdownTick, 1000);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recordListener = new RecordListener();
        // The extra decides whether a valid recording is loaded into the editor instead of simply
        // closing.
        openEditorAfter = getIntent().getBooleanExtra("是否进入高级编辑界面", false);
        title = getString(R.string.activity_page_name_livecamera);
        setContentView(R.layout.main_camera);
        orientationListener = new OrientationListener(this);

        RecorderManager.setBeautyEnabled(true);
        if (CoreUtils.hasIceCreamSandwich()) {
            final View decorView = AppUtils.getDecorView(this);
            // Any visibility other than hidden navigation, such as the user revealing the
            // navigation bar, dismisses the black-screen overlay that showBlackScreenHint put up.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        blackScreenLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Must run before attachPreview and setGlTouchListener, because previewContainer and
        // glTouchListener are assigned inside initViews.
        initViews();

        RecorderManager.attachPreview(previewContainer, recordListener);
        RecorderManager.setGlTouchListener(glTouchListener);
        RecorderManager.setVideoConfig(640,360,30,1228800,true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!ImageManager.hasStorage()) {
            // Without storage, a dialog offers only a cancel button, which finishes the activity.
            Dialog dialog = DialogUtils.showDialog(LiveCameraActivity.this, R.string.app_name, R.string.record_no_external_storage, android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, -1, null);
            // Not cancellable by back or by tapping outside, so the button is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }


    @Override
    public void onPause() {
        // Only the pending tick is removed; countdownActive stays true so onResume can repost it,
        // and countdownValue keeps where it was.
        orientationListener.disable();
        handler.removeCallbacks(countdownTick);
        synchronized (this) {
            // Leaving the screen stops an active recording with returnToPrevious true, so a valid
            // file later leads through onBackPressed.
            if (recording) {
                stopRecording(true);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes an interrupted countdown one second later, continuing from the saved value.
        if (countdownActive) {
            handler.postDelayed(countdownTick, 1000);
        }
        try {
            blackScreenLayout.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            // The mute button refresh is delayed 300 ms after the switch button is shown.
            switchCameraButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateFlashButton();
                }
            }, 300);
            orientationListener.enable();
            filterList.post(new Runnable() {
                @Override
                public void run() {
                    // Restores the selected filter, falling back to the first entry when nothing
                    // is selected (-1).
                    filterList.setSelection(filterList.getSelectedIndex() != -1
                            ? filterList.getSelectedIndex() : 0);
                }
            });
            if (GuideHelper.isGuideVisible()) {
                GuideHelper.setGuideVisible(true);
            }
        } catch (Exception e) {
            // errors while restoring the preview state are ignored
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Recycled only once; the null assignment guards against a second recycle.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        RecorderManager.release(this);
        super.onDestroy();
    }

    /**
     * ************** portrait orientation management ****************
     */
    protected void applyOrientation(int degrees) {
        // Ignored while recording, so the recorder orientation and the rotated controls stay fixed
        // for the length of a recording.
        if (!recording) {
            RecorderManager.setOrientation(degrees);
            Rotatable[] rotatables = new Rotatable[]{indicatorBar, closeOrPauseButton, qualityButton};
            final boolean portrait = (degrees == 90 || degrees == 270);
            for (Rotatable rotatable : rotatables) {
                rotatable.setOrientation(degrees);
            }
            // portraitState changes only on the first call or when the portrait/landscape class
            // flips; a change between 90 and 270 keeps it at 1.
            if (portraitState == -1 || (portraitState == 1) != portrait) {
                portraitState = (portrait) ? 1 : 0;
            }
        }
    }

    /**
     * Slides the opening cover images out once. setFillAfter keeps them at the end position, and
     * exiting blocks repeats until a camera error resets it.
     */
    private void hideOpenAnimations() {
        //隐藏开场动画
        if (!exiting) {

            if (warningDialog != null) {
                warningDialog.dismiss();
                warningDialog = null;
            }
            Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
            topAnim.setFillAfter(true);

            Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
            bottomAnim.setFillAfter(true);

            openAnimTopView.startAnimation(topAnim);
            bottomAnimView.startAnimation(bottomAnim);
            exiting = true;
        }
    }

    /**
     * Slides both cover images back over the preview and then finishes without the system
     * transition. For a 1920-pixel window, the bottom view becomes 1060 high, and the top and
     * bottom slide in from -960 and +960 to 0 over 400 ms, while the finish fires at 300 ms.
     */
    private void closeWithAnimation() {
        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams layoutParams = bottomAnimView.getLayoutParams();
        layoutParams.height = windowHeight / 2 + 100;
        bottomAnimView.setLayoutParams(layoutParams);

        Animation topAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -windowHeight / 2, Animation.ABSOLUTE, 0);
        topAnim.setDuration(400);
        Animation bottomAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, windowHeight / 2, Animation.ABSOLUTE, 0);
        bottomAnim.setDuration(400);
        topAnim.setFillAfter(true);
        bottomAnim.setFillAfter(true);
        // When the covers were never hidden, they are still in place, so no slide-in is played.
        if (exiting) {
            openAnimTopView.startAnimation(topAnim);
            bottomAnimView.startAnimation(bottomAnim);
        }

        bottomAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calls the superclass finish directly because this class's finish calls
                // closeWithAnimation again, which would loop.
                LiveCameraActivity.super.finish();
                LiveCameraActivity.this.overridePendingTransition(0, 0);
            }
        }, 300);
    }

    /**
     * Deletes the previous output file before generating a new path, so only the latest
     * recording's file is kept on disk by this screen.
     */
    synchronized void startNewRecording() {
        AppUtils.deleteFile(outputPath);
        outputPath = AppConst.generateOutputPath();
        RecorderManager.startRecording(outputPath, null);
    }

    synchronized int getBitrate() {
        return RecorderManager.getCurrentBitrate();
    }

    synchronized int getRecordState() {
        return RecorderManager.getRecordState();
    }

    /**
     * Hides the timer and stores how the screen should be left. In this class, the file probe and
     * the editor or close decision happen in RecordListener.onWarning, while onStopped is empty.
     */
    synchronized void stopRecording(boolean returnToPrevious) {
        setTimerVisible(false);
        recordListener.setReturnToPrevious(returnToPrevious);
        RecorderManager.stopRecording();
    }

    /**
     * 设置录制状态的UI
     */
    private synchronized void setRecordingUi(final Boolean recording) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LiveCameraActivity.this.recording = recording;
                if (LiveCameraActivity.this.recording) {
                    recordButton.setImageResource(R.drawable.btn_record_n);
                    // While recording, the quality button becomes the black-screen button, and the
                    // close button shows the confirm background.
                    qualityButton.setText(R.string.livecamera_record_black_screen);
                    qualityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_camera_blackscreen_btn_back, 0, 0);
                    qualityButton.setBackgroundResource(0);
                    qualityButton.setVisibility(View.VISIBLE);
                    closeOrPauseButton.setBackgroundResource(R.drawable.public_menu_sure);
                    setViewVisible(R.id.btnCancelRecord, true);
                } else {
                    recordButton.setImageResource(R.drawable.btn_shutter_stop_record);
                    closeOrPauseButton.setBackgroundResource(R.drawable.public_menu_cancel);
                    setViewVisible(R.id.btnCancelRecord, false);
                }
                // Both outcomes clear recordingStarting and re-enable the record button that
                // startRecording disabled.
                recordingStarting = false;
                recordButton.setEnabled(true);

                if (LiveCameraActivity.this.recording) {
                    List<String> list = RecorderManager.getFilterNames();
                    // If the toggle ends up disabled, toggleFilterList collapses an expanded list.
                    // On a collapsed list it returns early, because expanding requires an enabled
                    // toggle.
                    filterListToggleButton.setEnabled(cameraFallback && list != null && list.size() >= 2);
                    if (!filterListToggleButton.isEnabled()) {
                        toggleFilterList();
                    }
                } else {
                    filterListToggleButton.setEnabled(true);
                }

                updateFlashButton();
            }
        });
    }

    private void updateFlashButton() {
        // The flash button is used as the mute control: it is hidden when mute is unsupported, and
        // otherwise its selected state mirrors the mute state.
        if (!RecorderManager.isMuteUnsupported()) {
            flashButton.setVisibility(View.VISIBLE);
            flashButton.setSelected(RecorderManager.isMuted());
        } else {
            flashButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化滤镜
     */
    private void initFilterList() {
        // Created once and reused, since onReady can call initFilterList more than once.
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(this);
        }
        filterList.setOnItemClickListener(new HorizontalListViewCamera.OnItemClickListener() {

            @Override
            public void onItemClick(View parent, int position, boolean selected) {
                {
                    // When AppUtils.isAcknowledged() is true, a tap only logs the switch-failed
                    // message and the filter is not changed.
                    if (AppUtils.isAcknowledged()) {
                        DebugLog.info(TAG, getString(R.string.livecamera_record_switch_filter_failed));
                    } else {
                        RecorderManager.setFilter(filterAdapter.applyFilter(position));
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View parent, int position) {
                return false;
            }
        });
        // The filter names come from the recorder. The adapter binds them to the list, and the
        // first entry is selected.
        List<String> names = RecorderManager.getFilterNames();
        filterAdapter.setup(filterList, names);
        filterList.setSelection(0);
    }

    protected void toggleFilterList() {
        final ViewGroup.LayoutParams params = filterList.getLayoutParams();
        // A height of 0 means collapsed. Expanding is allowed only when the toggle is visible and
        // enabled; collapsing is always allowed.
        if (params.height == 0) {

            if (!(filterListToggleButton.getVisibility() == View.VISIBLE && filterListToggleButton.isEnabled())) {
                return;
            }

            // The list gets WRAP_CONTENT before the animation starts, so it has a size to slide up
            // into.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            filterList.setLayoutParams(params);
            filterListExpanded = true;
        } else {
            filterListExpanded = false;
        }
        final TranslateAnimation animation;
        if (!filterListExpanded) {
            // Collapsing slides down by the list's own height. Expanding slides up from one height
            // below, back to its place.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The height is zeroed only after the collapse finishes; otherwise the list would
                // vanish before the slide is seen.
                if (!filterListExpanded) {
                    params.height = 0;
                    filterList.setLayoutParams(params);
                }
            }
        });
        animation.setDuration(800);
        // Cancels any slide still running so the new one starts from a clean state.
        filterList.clearAnimation();
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        filterList.startAnimation(animation);
    }

    protected void startRecording() {
        // Re-enabled by the posted UI task, by setRecordingUi or by the low-space branch below.
        recordButton.setEnabled(false); // prevent mult-click
        if (StorageUtils.hasEnoughSpace(MediaQueryUtils.getStoragePath())) {
            BackgroundExecutor.execute(new BackgroundExecutor.Task() {
                @Override
                public void run() {
                    synchronized (this) {
                        if (!recording) {
                            // Not yet recording: start a fresh file. Already recording: the button
                            // toggles pause, and the returned value picks which button state to
                            // post back to the main thread.
                            startNewRecording();
                        } else {
                            if (RecorderManager.togglePause()) {
                                handler.post(idleUiTask);
                            } else {
                                handler.post(recordingUiTask);
                            }
                        }
                    }
                }
            });
        } else {
            recordButton.setEnabled(true);
            // Shows a low-storage dialog with an empty title.
            DialogUtils.showDialog(LiveCameraActivity.this, "", "内存空间不足，无法录制视频！", 0);
        }
    }

    protected void switchCamera() {
        try {
            // Fades the touch view out around the switch. The exception branch still fades it back
            // in, so a failed switch does not leave it invisible.
            setViewVisibility(R.id.glTouchView, View.INVISIBLE, R.anim.alpha_out);
            RecorderManager.switchCamera();
            // Mute support is rechecked after switching cameras.
            updateFlashButton();
            setViewVisibility(R.id.glTouchView, View.VISIBLE, R.anim.alpha_in);
        } catch (Exception e) {
            e.printStackTrace();
            setViewVisibility(R.id.glTouchView, View.VISIBLE, R.anim.alpha_in);
        }
    }

    protected void toggleMute() {
        final boolean isMuted = RecorderManager.isMuted();
        // The button's selected state changes only when setMuted reports success, and it is set to
        // the new state, the opposite of isMuted.
        if (RecorderManager.setMuted(!isMuted)) {
            flashButton.setSelected(isMuted ? false : true);
        }
    }

    /**
     * 设置录制计时器的显示
     */
    private void setTimerVisible(final Boolean visible) {
        // Posted to the UI thread because stopRecording, which calls this method, can run on a
        // background thread. Showing the timer always resets its text to zero.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!visible) {
                    timerText.setVisibility(View.INVISIBLE);
                } else {
                    timerText.setText("00:00:00");
                    timerText.setVisibility(View.VISIBLE);
                }
            }
        });
    }
//------------------------------------------------------------------------------------------------

    protected void showBlackScreenHint() {
        updateBlackScreenButton();
        // The overlay and hint appear only while recording. A double tap on the overlay, or the
        // navigation bar coming back, removes it.
        if (recording) {
            blackScreenLayout.setVisibility(View.VISIBLE);
            if (CoreUtils.hasIceCreamSandwich()) {
                AppUtils.getDecorView(this).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            DialogUtils.showDialog(LiveCameraActivity.this, null, getString(R.string.exit_black_screen), 2000);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press has three cases: cancel a running countdown, stop an active recording, or
        // close and broadcast the output path.
        if (countdownActive) {
            cancelCountdown();
        } else {
            if (recording) {
                // The stop runs off the UI thread with the editor disabled and returnToPrevious
                // false, so a valid file leads onWarning to finish directly.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        openEditorAfter = false;
                        stopRecording(false);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeWithAnimation();
                        // The broadcast is skipped when outputPath is null or empty, which is the
                        // case after a failed or unreadable recording.
                        if (!TextUtils.isEmpty(outputPath)) {
                            //录制的视频的广播
                            Intent intent = new Intent("录制的视频的广播");
                            intent.putExtra("导出的视频的地址", outputPath);
                            sendBroadcast(intent);
                        }
                    }
                });
            }
        }
    }

    protected void onCloseOrPauseClick() {
        // Stops with returnToPrevious true. onWarning clears recording before calling
        // onBackPressed, which then takes the idle branch, closes the screen and broadcasts the
        // path.
        if (recording) {
            stopRecording(true);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every finish request, including those from dialogs and the recorder callbacks, is routed
        // through the closing animation on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeWithAnimation();
            }
        });

    }

    class RecordListener implements StatusListener {
        /**
         * Defaults to true until stopRecording sets it for the current stop.
         */
        private boolean returnToPrevious = true;

        public void setReturnToPrevious(boolean returnToPrevious) {
            this.returnToPrevious = returnToPrevious;
        }


        @Override
        public void onStarted(int errcode, String msg) {
            // The timer starts at zero. isRecording then confirms whether the start actually
            // succeeded.
            timerText.setText(AppUtils.formatTime(0, true));
            timerText.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.btn_record_n);
            recordingStarting = false;
            if (RecorderManager.isRecording()) {
                setRecordingUi(true);
                setTimerVisible(true);
            } else {
                // The toast appends the error code to the cannot-start message. The UI is then
                // reset, and handleRecordError broadcasts and backs out.
                LogUtil.showToast(String.format(getString(R.string.livecamera_record_cannot_start) + ":%d", errcode));
                setRecordingUi(false);
                setTimerVisible(false);
                handleRecordError();
            }

        }

        @Override
        public void onStopped(int totalTimeMs, String path2) {

        }

        @Override
        public void onPaused(int totalTimeMs, String msg) {
        }


        @Override
        public void onRecordFailed(int errorCode, String message) {
            DebugLog.error("IRecorderListener", "onRecordFailed->" + errorCode + "..." + message);
            // recording is cleared directly, and outputPath is set to null so a later back press
            // does not broadcast a failed file.
            recording = false;
            timerText.setVisibility(View.GONE);
            setRecordingUi(false);
            outputPath = null;
        }

        @Override
        public void onCameraError(int errcode, String msg) {

            if (errcode == -2) {//-2相机打开失败
                // Clearing exiting lets the next successful onReady slide the opening covers away
                // again.
                exiting = false;
                if (warningDialog != null) {
                    warningDialog.dismiss();
                    warningDialog = null;
                }

                // The previous dialog is replaced by a non-cancellable one that either opens this
                // app's settings or finishes the screen.
                warningDialog = DialogUtils.showDialog(LiveCameraActivity.this, "温馨提示", "相机无法打开,请打开相机权限!", "设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.openAppSettings(LiveCameraActivity.this, LiveCameraActivity.this.getPackageName());
                            }
                        }, "退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                );
                warningDialog.setCancelable(false);
                warningDialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        public void onWarning(int warningCode, String msg) {
            setRecordingUi(false);
            EncodeParams parameters = new EncodeParams();
            VideoInfo info = new VideoInfo();
            // A probe result greater than zero counts as a readable video. Otherwise the file is
            // deleted and outputPath is set to an empty string, so no broadcast follows.
            boolean hasVideoInfo = EnhanceVideoEditor.probe(outputPath, parameters, info) > 0;
            if (hasVideoInfo == false) {
                AppUtils.deleteFile(outputPath);
                outputPath = "";
            }
            recording = false;
            if (hasVideoInfo) {//有效文件
                // A valid file is loaded as a single VideoObject into the editor, and the screen
                // then finishes. Otherwise returnToPrevious picks between onBackPressed, which
                // broadcasts the path, and finish, which does not.
                if (openEditorAfter) {
                    ArrayList<MediaObject> list = new ArrayList<MediaObject>();
                    list.add((VideoObject) EnhanceVideoEditor.load(outputPath));
                    XpkSdk.openEditor(LiveCameraActivity.this, list);
                    finish();
                } else {

                    if (returnToPrevious) {
                        onBackPressed();
                    } else {
                        finish();
                    }
                }

            } else {
                // An unreadable result is treated as a recording error.
                handleRecordError();
            }
        }

        @Override
        public void onReady(int code, String msg) {
            // Only code 1 sets up the controls. The beauty button is shown only when hardware
            // encoding is supported.
            if (code == 1) {
                if (RecorderManager.isHardwareEncodeSupported()) {
                    beautyButton.setVisibility(View.VISIBLE);
                    updateBeautyButton();
                }
                initFilterList();
                switchCameraButton.setVisibility(View.VISIBLE);
                updateFlashButton();
                hideOpenAnimations();
            }
        }

        @Override
        public void onRecordStatus(int errcode, int h, int w) {
            Log.e("onGetRecordStatus", errcode + "...." + h + "..." + w);
            timerText.setText(AppUtils.formatTime(errcode, true));
        }
    }

    /**
     * ************** initialization ****************
     */

    protected boolean recordingStarting;

    /**
     * Binds every control and its listener. It must run before the preview is attached in
     * onCreate, because it assigns previewContainer and glTouchListener.
     */
    private void initViews() {

        openAnimTopView = (ImageView) findViewById(R.id.ivOpenCamAnimTop);
        bottomAnimView = (ImageView) findViewById(R.id.ivOpenCamAnimBottom);

        recordButton = (ExtButton) findViewById(R.id.btnRecord);
        recordButton.setRepeatClickIntervalTime(2500);// 2.5秒内只能设置一次

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same activity lock as the countdown's final tick, which also calls
                // startRecording.
                synchronized (LiveCameraActivity.this) {
                    startRecording();
                }
            }
        });
        closeOrPauseButton = (ExtButton) findViewById(R.id.btnCloseOrPauseRecord);
        closeOrPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseOrPauseClick();
            }
        });
        flashButton = (RotateImageView) findViewById(R.id.btnFlashModeCtrl);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMute();
            }
        });

        indicatorBar = (RotateRelativeLayout) findViewById(R.id.rrlIndicatorBar);
        filterList = (HorizontalListViewCamera) findViewById(R.id.lvFilterList);

        switchCameraButton = (RotateImageView) findViewById(R.id.btnSwitchCamera);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switchCamera();
            }
        });

        helpButton = (RotateImageView) findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        trainingMessageView = (ImageView) findViewById(R.id.ivTraningMessage);
        trainingMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trainingMessageView.setVisibility(View.GONE);
                GuideHelper.setGuideVisible(false);
            }
        });

        qualityButton = (ExtButton) findViewById(R.id.btnQualityOrBlackScreen);
        updateBlackScreenButton();
        qualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The drawables are cleared before showing the hint; updateBlackScreenButton
                // inside showBlackScreenHint restores them while recording.
                qualityButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                showBlackScreenHint();
            }
        });

        filterListToggleButton = (Button) findViewById(R.id.btnFilterListControl);
        filterListToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleFilterList();
            }
        });

        blackScreenLayout = (FrameLayout) findViewById(R.id.flBlackScreen);
        // A double tap on the black overlay hides it; all touches on the overlay go to this
        // detector.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                blackScreenLayout.setVisibility(View.GONE);
                return true;
            }
        });
        blackScreenLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                return gestureDetector.onTouchEvent(e);
            }
        });
        timerText = (TextView) findViewById(R.id.tvTimer);

        // Without a front camera, cameraFallback is set, which later allows the filter toggle
        // while recording when there are enough filters.
        if (!AppUtils.hasFrontCamera()) {
            cameraFallback = true;
            AppUtils.setFrontCameraEnabled(false);
        } else {
            AppUtils.setFrontCameraEnabled(true);
        }
        previewContainer = (RelativeLayout) findViewById(R.id.frameAspectRatioPreview);
        beautyButton = (RotateImageView) findViewById(R.id.btnbeauty);
        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the recorder's beauty setting and refreshes the icon from the recorder's
                // state.
                RecorderManager.setBeautyEnabled(!RecorderManager.isBeautyEnabled());
                updateBeautyButton();
            }
        });
        glTouchView = (GlTouchView) findViewById(R.id.glTouchView);

        //设置滑动监听
        glTouchView.setSwipeListener(swipeListener);

        // The same listener instance is given to the touch view here and to RecorderManager in
        // onCreate.
        glTouchListener = new GlTouchListener(this, null);
        glTouchView.setGlTouchListener(glTouchListener);


        waitingButton = (RotateImageView) findViewById(R.id.btnWating);
        waitingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the fixed five-second countdown.
                startCountdown(5);
            }
        });
        findViewById(R.id.btnCancelRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Field initializers run before onCreate, so this listener already exists when initViews
     * passes it to the touch view.
     */
    private GlTouchView.SwipeListener swipeListener = new GlTouchView.SwipeListener() {
        @Override
        public void onTouch(MotionEvent event) {
            // Any touch on the preview calls RecorderManager.flushFrames.
            RecorderManager.flushFrames();
        }

        @Override
        public void onSwipeLeft() {
            if (filterListToggleButton.getVisibility() == View.VISIBLE && filterListToggleButton.isEnabled()) {
                // Moves to the next filter, clamped at the last one. With five filters and index 4
                // selected, the selection stays at 4.
                int index = filterList.getSelectedIndex() + 1;
                if (index >= filterList.getCount()) {
                    index = filterList.getCount() - 1;
                }
                filterList.setSelection(index);
            }
        }

        @Override
        public void onSwipeRight() {
            if (filterListToggleButton.getVisibility() == View.VISIBLE && filterListToggleButton.isEnabled()) {
                // Moves to the previous filter, clamped at 0.
                int i = Math.max(0, filterList.getSelectedIndex() - 1);
                filterList.setSelection(i);
            }
        }
    };

    protected void startCountdown(int sec) {

        // Ignored while a countdown is already running or while recording. The record button stays
        // disabled until stopCountdown.
        if (!countdownActive && !recording) {
            countdownActive = true;
            recordButton.setEnabled(false);
            setViewVisible(R.id.waiting_text, true);
            countdownValue = sec;
            // The first tick is posted at once, so the starting value is shown immediately.
            handler.post(countdownTick);
        }
    }

    /**
     * Cancelling is the same as stopping, but without the recording start that the tick performs.
     */
    private void cancelCountdown() {
        stopCountdown();
    }

    private void stopCountdown() {
        countdownActive = false;
        waitingButton.setEnabled(true);
        recordButton.setEnabled(true);
        setViewVisible(R.id.waiting_text, false);
        // Removing the pending tick ensures no further decrement or startRecording occurs.
        handler.removeCallbacks(countdownTick);
    }

    private void showCountdownValue(int value) {
        setViewText(R.id.waiting_text, "" + value);
    }

    private void updateBeautyButton() {
        if (RecorderManager.isBeautyEnabled()) {
            beautyButton.setImageResource(R.drawable.living_beauty_p);
        } else {
            beautyButton.setImageResource(R.drawable.living_beauty_n);
        }
    }

    private void updateBlackScreenButton() {
        if (recording) {
            qualityButton.setVisibility(View.VISIBLE);
            qualityButton.setText(R.string.livecamera_record_black_screen);

            qualityButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_camera_blackscreen_btn_back, 0, 0);
        }

    }

    private void handleRecordError() {

        // Broadcasts an intent whose action is TAG, then leaves through onBackPressed on the UI
        // thread.
        Intent intent = new Intent();

        intent.setAction(TAG);
        sendBroadcast(intent);
        DebugLog.error(TAG, "onError called!");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                onBackPressed();
            }
        });
    }

    /**
     * Converts sensor angles into orientation updates for the recorder and the rotatable controls.
     */
    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings, such as a device lying flat, are skipped. A reading is smoothed
            // against the previous one and combined with the display rotation, and
            // applyOrientation runs only when the combined value changes.
            if (orientation != ORIENTATION_UNKNOWN) {
                rawOrientation = AppUtils.smoothOrientation(orientation, rawOrientation);
                final int newOrientationDegrees = rawOrientation
                        + AppUtils.getDisplayRotation(LiveCameraActivity.this);
                if (orientationDegrees != newOrientationDegrees) {
                    orientationDegrees = newOrientationDegrees;
                    applyOrientation(orientationDegrees);
                }
            }
        }
    }
}

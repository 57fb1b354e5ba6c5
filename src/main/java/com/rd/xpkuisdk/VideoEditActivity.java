/*
 * Runs the advanced editing screen: an EnhancePlaybackView previews the clips passed in the
 * intent, together with audio, theme, transition, subtitle, effect and doodle objects, while a
 * RadioGroup of tabs swaps fragments or panels in below it. Fragments and panels drive the shared
 * player back through the EditorHost methods (start, pause, seekTo, refresh, refreshEffects,
 * playback listeners). refreshMedia rebuilds the player from fillMediaList, and onConfirm feeds
 * the same list to an EnhanceVideoEditor for export. State shared across these paths lives in the
 * ThemeSettings singleton, the static playPosition, and the mode flags (showBackExport,
 * dubbingMode, moreMusicMode and the editing state of the subtitle controller and special panel),
 * which decide what back and confirm do. saveListener ends an export either by opening
 * EditPreviewActivity with the output path or by deleting the file and resuming the preview.
 */
package com.rd.xpkuisdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.CoreUtils;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.EncodeParams;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.util.DebugLog;
import com.rd.xpkuisdk.callback.SpecialCallback;
import com.rd.xpkuisdk.callback.SubtitleCallback;
import com.rd.xpkuisdk.manager.CaptionManager;
import com.rd.xpkuisdk.manager.FontManager;
import com.rd.xpkuisdk.manager.SubtitleManager;
import com.rd.xpkuisdk.fragment.AudioInfo2;
import com.rd.xpkuisdk.fragment.BaseFragment2;
import com.rd.xpkuisdk.fragment.DoodleFragment;
import com.rd.xpkuisdk.fragment.DubbingFragment;
import com.rd.xpkuisdk.fragment.FilterFragment;
import com.rd.xpkuisdk.fragment.MoreMusicFragment;
import com.rd.xpkuisdk.fragment.MusicFragment;
import com.rd.xpkuisdk.fragment.ThemeFragment;
import com.rd.xpkuisdk.fragment.VideoTransitionFragment;
import com.rd.xpkuisdk.helper.AnimationHelper;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.AppUtils;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.EffectBase;
import com.rd.xpkuisdk.helper.LogUtil;
import com.rd.xpkuisdk.helper.OrientationDialog;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.manager.ApngEffectRegistry;
import com.rd.xpkuisdk.manager.CacheCleaner;
import com.rd.xpkuisdk.manager.ListenerCleaner;
import com.rd.xpkuisdk.manager.ResourceCleaner;
import com.rd.xpkuisdk.manager.ThemeManager;
import com.rd.xpkuisdk.manager.ViewCleaner;
import com.rd.xpkuisdk.model.SpecialInfo;
import com.rd.xpkuisdk.ui.DrawingView;
import com.rd.xpkuisdk.ui.LoadingProgressDialog;
import com.rd.xpkuisdk.ui.ProgressView;
import com.rd.xpkuisdk.ui.VerticalSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑预览界面
 */
@SuppressLint("HandlerLeak")
public class VideoEditActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, EditorHost {
    /**
     * Read from the intent in onCreate; its only use is in onSaveEnd, where it picks which
     * "action" extra is sent to EditPreviewActivity with the exported path.
     */
    private boolean fromRecord = false;
    /**
     * True while the title bar shows back and export. False inside a sub-mode, where onConfirm
     * saves that sub-mode instead of exporting. onCheckedChanged reads the previous value as
     * middleLast to decide whether to rewind.
     */
    private boolean showBackExport = true;
    /**
     * When false, the play icon and progress bar are hidden and taps on the preview do not toggle
     * playback; onCheckedChanged sets it back to true at the start of every tab switch.
     */
    private boolean showPlayState = true;
    /**
     * True from showMoreMusic until back or confirm leaves the mode. The volume slider forwards
     * only in this mode, and onResume does not auto-seek while it is set.
     */
    private boolean moreMusicMode = false;
    /**
     * Set by the audio tab. While true, an audio-only refresh adds the dubbing fragment's clips
     * instead of the ThemeSettings audio infos, and back asks before discarding changes.
     */
    private boolean dubbingMode = false;
    /**
     * Remembered from the last refreshMedia call; while true, onPrepared does not overwrite the
     * play duration in ThemeSettings.
     */
    private boolean wordMode;
    /**
     * The tab restoreLastChecked returns to. onCheckedChanged updates it only for tabs that keep
     * their checkedId (music, filter, theme), so closing any sub-mode lands on the last main tab.
     */
    protected int lastCheckedId;
    /**
     * Default animation flag for the two-argument showFragment. Set true when a main tab is
     * recorded and false after the subtitle tab, the special tab or a refused transition.
     */
    protected boolean animateSwitch;
    private MoreMusicFragment moreMusicFragment;
    private TextView titleText;
    private RelativeLayout musicLayout;

    /**
     * Static, so every instance of this class shares it. setPlayPosition is its only writer in
     * this class. Every full rebuild, the first onPrepared with a non-zero value, and the export's
     * seekTo start from it.
     */
    public static int playPosition = 0;

    private PreviewFrameLayout previewFrame;
    private PreviewFrameLayout previewLayout;
    private FrameLayout wordContainer;
    private View volumeLayout;
    private OrientationDialog orientationDialog;

    /**
     * True until the first onPrepared sizes the preview. applyAspectRatio sets it again, so the
     * next prepare measures the preview once more.
     */
    private boolean needsLayout = true;
    private ExtButton leftButton;
    private ExtButton rightButton;
    private ExtButton moreButton;
    private ProgressView progressView;
    private ImageView playStateIcon;
    private SeekBar editorSeekBar;
    private VerticalSeekBar volumeSeekBar;
    private EnhancePlaybackView playbackView;
    /**
     * Keyed by the listener's hashCode, so two listeners with equal hash codes replace each other,
     * and remove drops whichever one holds that key.
     */
    private SparseArray<EditorHost.PlaybackListener> playbackListeners = new SparseArray<EditorHost.PlaybackListener>();
    private RadioGroup editGroups;
    private SubtitleController subtitleController;
    private SpecialEffectPanel specialPanel;
    private DrawingView drawingView;

    private Dialog cancelDialog;
    private Handler cancelHandler;

    private VideoTransitionFragment transitionFragment;
    private DubbingFragment dubbingFragment;
    private DoodleFragment doodleFragment;
    private MusicFragment musicFragment;
    private FilterFragment filterFragment;
    private ThemeFragment themeFragment;
    private BaseFragment2 currentFragment;

    /**
     * The source clips from the intent. They set the total duration, gate the transition tab (at
     * least two needed), are scanned for orientation in applyAspectRatio, and head every list
     * built by fillMediaList.
     */
    private ArrayList<ImageObject> mediaObjects;
    /**
     * Set in onPause and cleared in onResume; onSaveEnd restarts the preview after a failed export
     * only when this is false.
     */
    private boolean paused;
    /**
     * -1 means nothing to restore. onPause stores the player position, and onResume seeks there
     * only when it is greater than 0.
     */
    private int resumePosition;
    private IntentFilter ttfFilter;
    private IntentFilter specialFilter;
    private IntentFilter subFilter;

    /**
     * Sent from the load callbacks in loadEffects, which may run off the UI thread; the handler
     * below was created with the activity on the main thread, so the work runs there.
     */
    private final int msgEditorReady = 0x37;
    /**
     * Runs the UI half of loadEffects: marks the editor ready, shows the controls again, returns
     * to the last main tab, rebuilds the full preview and starts it, then clears the
     * keep-screen-on flag that loadEffects set.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgEditorReady:
                    editorReady = true;
                    // Cleared here so the rebuild just below does not show its loading dialog a
                    // second time.
                    loadingShown = false;
                    setViewVisibility(R.id.rlEditorControl, true);
                    playStateIcon.setVisibility(View.GONE);
                    setViewVisibility(R.id.edit_video_layout, true);
                    restoreLastChecked();
                    refresh(false);
                    start();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
            }
        }
    };

    private EnhancePlaybackView.OnPlaybackListener playbackCallback = new EnhancePlaybackView.OnPlaybackListener() {
        // firstTime makes the static playPosition apply only on the first prepare where it is
        // non-zero; after that, refreshMedia positions the player itself.
        private boolean firstTime = true;
        // True only for the first layout pass, so restoreDefaultTab checks the music tab once.
        // Later re-layouts after an aspect-ratio change keep the current tab.
        private boolean initialized = true;

        @Override
        public void onPrepared(EnhancePlaybackView view) {
            // The duration reported by the player after prepare replaces the sum of clip durations
            // that onCreate stored as the play duration.
            int playableDuration = view.getDuration();
            if (!wordMode) {
                ThemeSettings.getInstance().setPlayDuration(playableDuration);
            }

            if (firstTime && playPosition != 0) {
                playbackView.setPosition(playPosition);
                firstTime = false;
            }

            progressView.setDuration(playableDuration);
            DialogUtils.dismissLoading();
            String timeFormat = formatTime(playbackView.getDuration());
            setText(R.id.tvEditorDuration, timeFormat);
            editorSeekBar.setMax(playbackView.getDuration());
            // Every registered listener hears about prepare after the bars have their new maximum,
            // so listeners that read the duration see the final value.
            int size = playbackListeners.size();
            for (int i = 0; i < size; i++) {
                playbackListeners.valueAt(i).onPrepared();
            }
            // needsLayout is true on the first prepare and after applyAspectRatio, which hid the
            // preview frame. updatePreviewSize resizes the frame from the new video size and shows
            // it again.
            if (needsLayout) {
                updatePreviewSize(view.getVideoWidth(), view.getVideoHeight());
                needsLayout = false;
                restoreDefaultTab(initialized);
                initialized = false;
            }
        }

        @Override
        public boolean onError(EnhancePlaybackView view, int what, int extra) {
            DialogUtils.dismissLoading();
            AppUtils.showToast(VideoEditActivity.this,
                    R.string.preview_error);
            finish();
            return false;
        }

        @Override
        public void onCompletion(EnhancePlaybackView view) {
            editorSeekBar.setProgress(0);
            progressView.setProgress(0);

            if (!subtitleController.isEditing()) {
                playStateIcon.setImageResource(R.drawable.btn_play);
                if (showPlayState) {
                    playStateIcon.setVisibility(View.VISIBLE);
                }
            }

            if (!specialPanel.isEditing()) {
                playStateIcon.setImageResource(R.drawable.btn_play);
                if (showPlayState) {
                    playStateIcon.setVisibility(View.VISIBLE);
                }
            }

            for (int i = 0; i < playbackListeners.size(); i++) {
                playbackListeners.valueAt(i).onCompletion();
            }
        }

        @Override
        public void onProgress(EnhancePlaybackView view, int time) {
            progressView.setProgress(time);
            editorSeekBar.setProgress(time);
            for (int i = 0; i < playbackListeners.size(); i++) {
                playbackListeners.valueAt(i).onProgress(time,
                        view.getDuration());
            }
        }
    };

    /**
     * Starts true, so only the first full rebuild without a supplied list shows the loading
     * dialog. msgEditorReady and that rebuild both clear it, and nothing in this class sets it
     * back.
     */
    private boolean loadingShown = true;
    /**
     * False from loadEffects until msgEditorReady arrives. The music tab does not start or rewind
     * playback during that time.
     */
    private boolean editorReady = true;

    /**
     * Two-button alert: the first handler is tied to the discard button and the second to the save
     * button.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener discardHandler,
                                   DialogInterface.OnClickListener saveHandler) {
        DialogUtils.showAlert(this, "提示", message, "放弃",
                discardHandler, "保存", saveHandler);
    }

    /**
     * 放弃配音
     */
    protected void confirmDiscardDubbing() {
        // Discard restores the dubbing fragment's audio and returns to the last main tab. Save
        // goes through onConfirm, which sees the audio tab still checked and calls
        // dubbingFragment.save().
        showConfirmDialog("您尚未保存配音，确定要放弃吗？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dubbingMode = false;
                        if (dubbingFragment != null) {// 还原音频值
                            dubbingFragment.restore();
                        }
                        restoreLastChecked();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onConfirm();
                    }
                });
    }

    /**
     * Both choices leave multi-track mode and return to the last checked tab, which enterMoreMusic
     * set to music. applyChanges is passed false for discard and true for save.
     */
    protected void confirmDiscardMulti() {
        showConfirmDialog("多段配乐有变,是否放弃保存?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        moreMusicFragment.applyChanges(false);
                        moreMusicMode = false;
                        restoreLastChecked();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        moreMusicFragment.applyChanges(true);
                        moreMusicMode = false;
                        restoreLastChecked();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (doodleFragment != null && doodleFragment.isEditing()) {
            doodleFragment.cancelEditing();
            return;
        }
        if (subtitleController.isEditing()) {
            // A result of 1 from exitEditing reloads the subtitles through loadEffects(true); any
            // other result just stays.
            if (subtitleController.exitEditing() == 1) {
                subtitleListener.onReload();
            }
            return;
        } else if (specialPanel.isEditing()) {
            // Same rule for the special panel: a result of 1 from onBack reloads the effects
            // through loadEffects(false).
            if (specialPanel.onBack() == 1) {
                specialListener.onReload();
            }
            return;
        }
        int checkedId = editGroups.getCheckedRadioButtonId();
        // The multi-track music is entered from the music tab and leaves no tab checked.
        if (checkedId == R.id.rb_music || moreMusicMode) {
            if (moreMusicMode && moreMusicFragment != null) {
                // Playback stops before the dialog or the tab switch, so the preview is not left
                // running under it.
                stop();
                if (moreMusicFragment.isChanged()) {
                    confirmDiscardMulti();
                    return;
                } else {
                    moreMusicMode = false;
                    restoreLastChecked();
                    return;
                }
            } else if (musicFragment != null && musicFragment.exit(false)) {
                return;
            }
        } else if (checkedId == R.id.rb_transition) {
            // Back from transitions drops unsaved changes through restore() and returns to the
            // last main tab; only confirm keeps them.
            if (transitionFragment != null) {
                transitionFragment.restore();
            }
            restoreLastChecked();
            return;
        }

        // With unsaved dubbing the user is asked first; without changes, the recording is
        // discarded and the last main tab is restored directly.
        if (dubbingMode) {
            if (dubbingFragment != null && dubbingFragment.hasChanges()) {
                confirmDiscardDubbing();
                return;
            } else {
                dubbingFragment.discard();
                dubbingMode = false;
                restoreLastChecked();
            }
        } else if (editGroups.getCheckedRadioButtonId() == R.id.rb_transition) {
            restoreLastChecked();
        } else {
            // Before leaving, the shared aspect ratio goes back to the preview ratio last stored
            // by updatePreviewSize.
            finish();
            ThemeSettings.getInstance().setAspectRatio(ThemeSettings.previewAspectRatio);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 119) {
            if (moreMusicFragment != null) {
                moreMusicFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 226) {
            if (musicFragment != null) {
                musicFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 156) {
            if (themeFragment != null) {
                themeFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 255) {
            if (transitionFragment != null) {
                transitionFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCancelHandler();
        title = "高级编辑";
        setContentView(R.layout.activity_video_edit);
        ListenerCleaner.getInstance().register(this);
        ResourceCleaner.getInstance().register(this);
        CacheCleaner.getInstance().register(this);
        ThemeManager.getInstance().register(this);
        ApngEffectRegistry.getInstance().register(this);

        fromRecord = getIntent().getBooleanExtra("来自录像界面->editpriview->videoedit", false);
        initViews();
        initProgressBar();

        // getParcelableArrayListExtra returns null when the extra is absent, so the screen needs
        // this extra: totalDuration and fillMediaList both read it.
        mediaObjects = getIntent().getParcelableArrayListExtra("extra_media_objects");
        // The sum of clip durations seeds both values until onPrepared reports the player's real
        // duration.
        int totalDuration = totalDuration();
        ThemeSettings.getInstance().setTotalDuration(totalDuration);
        ThemeSettings.getInstance().setPlayDuration(totalDuration);
        refresh(false);
        orientationDialog = new OrientationDialog(VideoEditActivity.this);
        // Closing the orientation dialog, by any means, runs applyAspectRatio; the selectedIndex
        // of -1 makes that a no-op when nothing was chosen.
        orientationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                applyAspectRatio();
            }
        });

        // The five receivers registered below are the same five unregistered in onDestroy.
        ttfFilter = new IntentFilter("TTF_downLoaded");
        specialFilter = new IntentFilter("special_downLoaded");
        subFilter = new IntentFilter("sub_downLoaded");
        registerReceiver(subtitleController.subReceiver, subFilter);
        registerReceiver(subtitleController.ttfReceiver, ttfFilter);
        registerReceiver(specialPanel.specialReceiver, specialFilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("是否显示标题栏的返回导出按钮");
        intentFilter.addAction("action_show_right_btn");
        registerReceiver(actionReceiver, intentFilter);
        registerReceiver(factorReceiver, new IntentFilter("actionfactorview_Action"));
        // Posted so it runs after layout, when the top bar's height is known. The content frame
        // becomes screen height minus the bar, with a top margin of that height: on a 1920-pixel
        // screen with a 150-pixel bar, the frame is 1770 high with a 150 top margin.
        titleText.post(new Runnable() {

            @Override
            public void run() {
                DisplayMetrics displayMetrics = CoreUtils.getMetrics();
                Rect rect = new Rect();
                View view = VideoEditActivity.this.findViewById(R.id.frametopviewlayout);
                view.getWindowVisibleDisplayFrame(rect);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels - view.getHeight());
                linearParams.setMargins(0, view.getHeight(), 0, displayMetrics.heightPixels);
                VideoEditActivity.this.findViewById(R.id.theframelayout).setLayoutParams(linearParams);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        subtitleController.onPause();
        specialPanel.onPause();
        // The position is read after onPause() and stored before pause(), then used on resume.
        playbackView.onPause();
        resumePosition = playbackView.getCurrentPosition();
        pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        subtitleController.onResume();
        specialPanel.onResume();
        playbackView.onResume();
        if (!subtitleController.isEditing()
                && !specialPanel.isEditing()) {
            if (resumePosition > 0 && !moreMusicMode
                    && playbackView != null) {
                playbackView.seekTo(resumePosition);
                resumePosition = -1;
                start();
            }
        }
    }

    /**
     * The vertical slider does something only in multi-track music mode; factorReceiver sets its
     * position when showing it.
     */
    private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (moreMusicFragment != null && moreMusicMode) {
                moreMusicFragment.onProgressChanged(progress);
            }
        }

    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(subtitleController.ttfReceiver);
        unregisterReceiver(specialPanel.specialReceiver);
        unregisterReceiver(subtitleController.subReceiver);
        unregisterReceiver(actionReceiver);
        unregisterReceiver(factorReceiver);
        if (playbackView != null) {
            playbackView.release();
            playbackView = null;
        }
        super.onDestroy();
        SubtitleManager.getInstance().clearAll();
        CaptionManager.getInstance().release();
        specialPanel.clearWords();
        subtitleController.release();
        FontManager.clearCache();
        // 清理数据对象
        ListenerCleaner.getInstance().release();
        ResourceCleaner.getInstance().release();
        CacheCleaner.getInstance().release();
        ThemeManager.getInstance().release();
        ViewCleaner.getInstance().release();
        ApngEffectRegistry.getInstance().release();
        // The next edit starts without a filter.
        FilterFragment.selectedType = 0;
    }

    @Override
    public void refreshEffects(boolean wordMode,
                               List<MediaObject> list) {
        refreshMedia(false, wordMode, list);
    }

    /**
     * Two modes: isOnlySound rebuilds only the audio sources, and otherwise the player is reset
     * and refilled with either the given list or the full fillMediaList result.
     */
    private void refreshMedia(boolean isOnlySound, boolean wordMode, List<MediaObject> multiList) {
        this.wordMode = wordMode;
        // This branch only rebuilds audio and leaves the media untouched. When
        // addAudioSource(null, true) fails, no audio is added.
        if (isOnlySound) {
            if (playbackView.isPlaying()) {
                playbackView.pause();
            }
            if (playbackView.addAudioSource(null,
                    true)) {
                playbackView.addAudioSource(ThemeSettings.getInstance().getBackgroundMusic(), false);
                // 配音
                if (dubbingMode) {
                    if (dubbingFragment != null) {
                        List<MediaObject> dubbings = dubbingFragment.getDubbings();
                        for (MediaObject item : dubbings) {
                            playbackView.addAudioSource((AudioObject) item,
                                    false);
                        }
                    }
                } else {
                    ArrayList<AudioInfo2> infos = ThemeSettings.getInstance().getAudioInfos();
                    int size = infos.size();
                    for (int i = 0; i < size; i++) {
                        playbackView.addAudioSource(infos.get(i)
                                .getAudioObject(), false);
                    }
                }
                // Multi-track music is added in both modes, after the other audio.
                if (moreMusicFragment != null) {
                    List<MediaObject> musicList = moreMusicFragment.getMusicObjects();
                    for (MediaObject item : musicList) {
                        playbackView.addAudioSource((AudioObject) item,
                                false);
                    }
                }
            } else {
                DebugLog.log("VideoEditActivity", "Clear audio failed");
            }
        } else {
            // The ratio comes from the player before reset(): a 1280x720 source gives 1.7778. It
            // is applied again only in subtitle mode. Float division with a zero height gives
            // Infinity or NaN instead of throwing.
            float seekPos = (float) playbackView.getVideoWidth() / playbackView.getVideoHeight();

            playbackView.reset();

            if (this.wordMode) {
                playbackView.setAspectRatio(seekPos);//字幕才调用
            }
            ArrayList<MediaObject> list = new ArrayList<>();
            // A non-empty caller list replaces the whole fillMediaList content, including the
            // source clips. An empty or null list falls back to the full list.
            if (multiList != null && multiList.size() > 0) {
                list.addAll(multiList);
            } else {
                // The loading dialog appears only when neither editor is open and loadingShown is
                // still set.
                if (!specialPanel.isEditing() && !subtitleController.isEditing() && loadingShown) {
                    loadingShown = false;
                    DialogUtils.showLoading(this, "加载中...", false, null);
                }
                fillMediaList(list);
            }
            for (MediaObject item : list) {
                playbackView.addMedia(item);
            }
            // Every full rebuild returns to the static playPosition, not to where the player was
            // before reset.
            playbackView.setPosition(playPosition);
        }
    }

    @Override
    public void refresh(boolean isOnlySound) {
        refreshMedia(isOnlySound, false, null);
    }

    @Override
    public void start() {
        playbackView.start();
        playStateIcon.setImageResource(R.drawable.btn_pause);
        int checkedId = editGroups.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_word) {
            subtitleController.setPlayIcon(R.drawable.btn_pause);
        } else if (checkedId == R.id.rb_special) {
            specialPanel.setPlayIcon(R.drawable.btn_pause);
        } else if (showPlayState) {
            AnimationHelper.animatePlayState(this, playStateIcon);
        }

        if (null != musicFragment && musicFragment.isAudioPlaying()) {
            musicFragment.stopAudio();
        }
    }

    @Override
    public void pause() {
        if (playbackView.isPlaying()) {
            playbackView.pause();
        }

        if (editGroups.getCheckedRadioButtonId() == R.id.rb_word) {
            subtitleController.setPlayIcon(R.drawable.btn_play);
        } else if (editGroups.getCheckedRadioButtonId() == R.id.rb_special) {
            specialPanel.setPlayIcon(R.drawable.btn_play);
        } else {
            playStateIcon.clearAnimation();
            playStateIcon.setImageResource(R.drawable.btn_play);
            if (showPlayState) {
                playStateIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void seekTo(int position) {

        playbackView.seekTo(position);

    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        progressView.setTouchEnabled(enabled);
        editorSeekBar.setEnabled(enabled);
    }

    @Override
    public int getCurrentPosition() {
        return playbackView != null ? playbackView.getCurrentPosition() : 0;
    }

    @Override
    public void stop() {
        playbackView.stop();
        editorSeekBar.setProgress(0);
        resumePosition = -1;
        if (editGroups.getCheckedRadioButtonId() == R.id.rb_word) {
            subtitleController.setPlayIcon(R.drawable.btn_play);
        }
        if (editGroups.getCheckedRadioButtonId() == R.id.rb_special) {
            specialPanel.setPlayIcon(R.drawable.btn_play);
        } else {
            playStateIcon.clearAnimation();
            playStateIcon.setImageResource(R.drawable.btn_play);
            if (showPlayState) {
                playStateIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return playbackView != null && playbackView.isPlaying();
    }

    @Override
    public void setPlayPosition(int posMS) {
        if (playbackView != null) {
            if (!playbackView.isPlaying()) {
                start();
            }
            playbackView.setPosition(posMS);
        }
        playPosition = posMS;
    }

    @Override
    public int getPlayPosition() {
        return playPosition;
    }

    @Override
    public int getDuration() {
        return playbackView.getDuration();
    }

    @Override
    public void addPlaybackListener(EditorHost.PlaybackListener l) {
        playbackListeners.append(l.hashCode(), l);
    }

    @Override
    public void removePlaybackListener(EditorHost.PlaybackListener l) {
        playbackListeners.remove(l.hashCode());
    }

    @Override
    public List<ImageObject> getMediaObjects() {
        return mediaObjects;
    }

    private int totalDuration() {
        int totalDuration = 0;
        // Sum of getClipDuration() over all media objects. An empty list gives 0.
        for (int i = 0; i < mediaObjects.size(); i++) {
            totalDuration += mediaObjects.get(i).getClipDuration();
        }
        return totalDuration;
    }

    /**
     * 异步加载特效数据对象
     */
    private void loadEffects(boolean isSubtitle) {
        editorReady = false;
        stop();
        DialogUtils.showLoading(VideoEditActivity.this,
                "加载中...", false, null).show();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isSubtitle) {
            subtitleController.loadSubtitles(
                    playbackView.getVideoWidth(), playbackView.getVideoHeight(),
                    new SubtitleCallback() {
                        @Override
                        public void onLoaded(ArrayList<SubtitleEffectsObject> list) {
                            ThemeSettings.getInstance().setSubtitles(
                                    list);
                            uiHandler.sendEmptyMessage(msgEditorReady);
                        }
                    });
        } else {
            specialPanel.loadSpecials(playbackView.getVideoWidth(),
                    playbackView.getVideoHeight(),
                    new SpecialCallback() {
                        @Override
                        public void onLoaded(ArrayList<SpecialInfo> list) {
                            ThemeSettings.getInstance().setSpecials(list);
                            uiHandler.sendEmptyMessage(msgEditorReady);
                        }
                    });
        }

    }

    /**
     * When "canshow" is true, shows the volume slider at "factor_progress", which defaults to 50
     * when the extra is absent; otherwise hides it.
     */
    private BroadcastReceiver factorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean canShow = intent.getBooleanExtra("canshow", false);
            if (canShow) {
                volumeLayout.setVisibility(View.VISIBLE);
                volumeSeekBar.setProgress(intent.getIntExtra("factor_progress", 50));
            } else {
                hideVolume();
            }
        }
    };

    /**
     * The first action switches the title bar between the cancel/confirm icons and back/export,
     * and sets showBackExport to match. The second forwards the download state, defaulting to
     * true, to both panels.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "是否显示标题栏的返回导出按钮")) {
                boolean shouldShow = intent.getBooleanExtra("显示保存取消", false);
                if (shouldShow) {
                    showBackExport = false;
                    rightButton.setText("");
                    moreButton.setVisibility(View.GONE);
                    leftButton
                            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_menu_cancel, 0, 0, 0);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.public_menu_sure, 0);
                } else {
                    showBackExport = true;
                    resetBottomBar();
                }
            } else if (TextUtils.equals(action, "action_show_right_btn")) {
                boolean isdownloading = intent.getBooleanExtra("isdownloading", true);
                specialPanel.onDownloadStateChanged(isdownloading);
                subtitleController.onDownloadStateChanged(isdownloading);
            }
        }
    };

    private void initViews() {
        previewLayout = (PreviewFrameLayout) findViewById(R.id.rlPreviewLayout);
        previewLayout.setAspectRatio(1.15f);
        previewFrame = (PreviewFrameLayout) findViewById(R.id.rlPreview);
        wordContainer = (FrameLayout) findViewById(R.id.linear_words);
        musicLayout = (RelativeLayout) findViewById(R.id.rl_music_soundtrack_layout);

        volumeLayout = findViewById(R.id.linear_vol);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.ver_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(volumeListener);

        progressView = (ProgressView) findViewById(R.id.progressView);
        progressView.setTouchEnabled(true);
        progressView.setProgressListener(progressListener);
        leftButton = (ExtButton) findViewById(R.id.left);
        // The left title button goes through onBackPressed, so it follows the same ordered checks
        // as the system back key.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rightButton = (ExtButton) findViewById(R.id.right);
        rightButton.setText(R.string.export);
        rightButton.setVisibility(View.VISIBLE);

        rightButton.setTextColor(getResources().getColor(R.color.edit_rightbtn_textcolor));
        // The right button calls onConfirm, which saves the current sub-mode or, from the main
        // tabs, starts the export.
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.priview_title);

        moreButton = (ExtButton) findViewById(R.id.more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_more_orientation_button, 0, 0, 0);
        // The dialog's dismiss listener set in onCreate applies the chosen orientation.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationDialog.show();
            }
        });

        resetBottomBar();

        playStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
        editorSeekBar = (SeekBar) findViewById(R.id.sbEditor);
        editorSeekBar.setOnSeekBarChangeListener(seekListener);
        // A placeholder maximum that holds until onPrepared sets it to the player duration.
        editorSeekBar.setMax(100);
        resumePosition = -1;

        editGroups = (RadioGroup) findViewById(R.id.edit_groups);
        editGroups.setOnCheckedChangeListener(this);

        playbackView = (EnhancePlaybackView) findViewById(R.id.epvPreview);
        playbackView.setOnPlaybackListener(playbackCallback);
        // A tap on the preview toggles playback only when neither editor panel is open and play
        // state is shown.
        playbackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!subtitleController.isEditing()
                        && !specialPanel.isEditing()
                        && showPlayState) {
                    togglePlayback();
                }
            }
        });
        // Only state 1 is handled, by showing the loading dialog; onPrepared and onError dismiss
        // it.
        playbackView.setStateListener(new EnhancePlaybackView.StateListener() {
            @Override
            public void onStateChanged(EnhancePlaybackView view, int state, int position) {
                if (state == 1) {
                    DialogUtils.showLoading(view.getContext(), "加载中...", false, null);
                }
            }
        });
        drawingView = (DrawingView) findViewById(R.id.pv_video_edit_drawing_view);
    }

    /**
     * Chooses between pause and start from the player's live state, so the icons follow whichever
     * one runs.
     */
    private void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Dragging pauses a running preview and resumes it on release only if it was playing at the
     * start of the drag. onSeek moves the player and the seek bar together.
     */
    private ProgressView.ProgressListener progressListener = new ProgressView.ProgressListener() {
        boolean resumePlay = false;

        @Override
        public void onSeek(int position) {
            playbackView.seekTo(position);
            editorSeekBar.setProgress(position);
        }

        @Override
        public void onStartTracking() {
            resumePlay = playbackView.isPlaying();
            if (resumePlay) {
                pause();
            }
        }

        @Override
        public void onStopTracking() {
            if (resumePlay) {
                start();
            }
        }

        @Override
        public void onClick() {
            togglePlayback();
        }

        @Override
        public void onTimeChanged(int timeMS) {
        }
    };

    /**
     * The theme tab is hidden on every call. The flag, passed true only on the first layout, also
     * checks the music tab, which shows the music fragment through onCheckedChanged.
     */
    protected void restoreDefaultTab(boolean isOnlySound) {
        setViewVisibility(R.id.rb_theme, false);
        if (isOnlySound) {
            editGroups.check(R.id.rb_music);
        }
    }

    /**
     * RadioGroup.check on the id already checked does nothing, so onCheckedChanged runs only when
     * the last tab differs from the current one.
     */
    protected void restoreLastChecked() {
        editGroups.check(lastCheckedId);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // middleLast keeps the previous showBackExport. Main tabs rewind to 0 only when arriving
        // from a sub-mode, where it was false.
        boolean middleLast = this.showBackExport; //保存以前状态
        boolean checked;
        // A callback whose button is not checked returns at once. -1, from clearCheck, continues
        // with checked set to false and resets the defaults below.
        if (checkedId != -1) {
            RadioButton button = (RadioButton) findViewById(checkedId);
            checked = button != null && button.isChecked();
            if (!checked) {
                return;
            }
        } else {
            checked = false;
        }

        // Every switch first returns to export mode with play state, progress bar and controls
        // shown; sub-mode branches then turn these off again.
        this.showBackExport = true;
        dubbingMode = false;
        showPlayState = true;
        progressView.setTouchEnabled(true);
        progressView.setVisibility(View.VISIBLE);
        setViewVisibility(R.id.rlEditorControl, true);

        rightButton.setVisibility(View.VISIBLE);
        // Music leaves sub-mode UI. The fragment is created once and given the soundtrack layout,
        // and start and rewind wait for editorReady so they do not run during an effects load.
        if (checkedId == R.id.rb_music) {
            //音乐
            hideVolume();
            resetBottomBar();
            progressView.setTouchEnabled(true);
            String desc = getString(R.string.music);
            trackEvent("enterMusic", desc);
            titleText.setText(desc);
            if (musicFragment == null) {
                musicFragment = new MusicFragment();
                musicFragment.setSoundtrackLayout(musicLayout);
            }
            showFragment(musicFragment, true);
            if (!isPlaying() && editorReady) {
                start();
            }
            if (!middleLast && editorReady) {
                seekTo(0);
            }
        } else if (checkedId == R.id.rb_filter) {
            //滤镜
            resetBottomBar();
            String desc = getString(R.string.filter);
            trackEvent("enterFilter", desc);
            if (filterFragment == null) {
                filterFragment = new FilterFragment();
            }
            showFragment(filterFragment, true);
            if (!isPlaying()) {
                start();
            }
            if (!middleLast) {
                seekTo(0);
            }
            titleText.setText(desc);
        } else if (checkedId == R.id.rb_theme) {
            //主题
            resetBottomBar();
            String desc = getString(R.string.theme);
            trackEvent("enterTheme", desc);
            if (themeFragment == null) {
                themeFragment = new ThemeFragment();
            }
            showFragment(themeFragment, true);
            if (!isPlaying()) {
                start();
            }
            if (!middleLast) {
                seekTo(0);
            }
            titleText.setText(desc);
        } else {
            //需要返回的状态，除了主题音乐滤镜，其他都返回到原来的点击导出状态
            rightButton.setText("");
            moreButton.setVisibility(View.GONE);
            leftButton
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_menu_cancel, 0, 0, 0);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.public_menu_sure, 0);
            // Dubbing hides the player controls, stops playback and sets dubbingMode, so
            // audio-only refreshes use the recorded clips.
            if (checkedId == R.id.rb_audio) {
                //配音
                String desc = getString(R.string.audio);
                trackEvent("enterDubbing", desc);
                setViewVisibility(R.id.rlEditorControl, false);
                showPlayState = false;
                dubbingMode = true;
                stop();
                if (dubbingFragment == null) {
                    dubbingFragment = new DubbingFragment();
                }
                showFragment(dubbingFragment, false);
                titleText.setText(desc);
                showBackExport = false;
                // Clearing the local id keeps lastCheckedId on the previous main tab; the radio
                // button itself stays checked, which onConfirm and onBackPressed rely on.
                checkedId = -1;
            } else if (checkedId == R.id.rb_word) {
                //字幕
                String desc = getString(R.string.subtitle);
                trackEvent("enterCaption", desc);
                showPlayState = false;
                stop();
                setViewVisibility(R.id.rlEditorControl, false);
                animateViewVisibility(R.id.edit_video_layout, View.GONE, R.anim.alpha_out);
                playStateIcon.setVisibility(View.GONE);
                subtitleController.enter((FrameLayout) findViewById(R.id.linear_words));
                titleText.setText(desc);
                showBackExport = false;
                animateSwitch = false;
                checkedId = -1;
            } else if (checkedId == R.id.rb_transition) {
                //转场
                rightButton.setText("");
                trackEvent("enterTransition", getString(R.string.transition));

                // Needs at least two source items: with one clip, the message is shown and
                // lastCheckedId is checked again without animation, which runs this listener once
                // more for that tab.
                if (mediaObjects.size() >= 2) { //2个图片以上才能有转场
                    stop();
                    if (transitionFragment == null) {
                        transitionFragment = new VideoTransitionFragment();
                    }
                    showFragment(transitionFragment, false);
                    titleText.setText(getText(R.string.transition));
                    showBackExport = false;
                    checkedId = -1;
                } else {
                    DialogUtils.showMessage(VideoEditActivity.this.getApplicationContext(), null, "转场至少需要两个图片或视频！", 0);
                    animateSwitch = false;
                    ((CompoundButton) group.findViewById(lastCheckedId)).setChecked(true);
                    checkedId = -1;
                }
            } else if (checkedId == R.id.rb_special) {
                //特效
                String desc = getString(R.string.special);
                trackEvent("enterSpecialEfficiency", desc);
                showPlayState = false;
                stop();
                setViewVisibility(R.id.rlEditorControl, false);
                animateViewVisibility(R.id.edit_video_layout, View.GONE, R.anim.alpha_out);
                playStateIcon.setVisibility(View.GONE);
                specialPanel.enter();
                titleText.setText(desc);
                showBackExport = false;
                animateSwitch = false;
                checkedId = -1;
            } else if (checkedId == R.id.rb_doodle && checked) {
                //涂图
                setViewVisibility(R.id.rlEditorControl, false);
                showPlayState = false;
                stop();
                if (doodleFragment == null) {
                    doodleFragment = new DoodleFragment();
                }
                showFragment(doodleFragment, false);
                titleText.setText(getText(R.string.doodle));
                showBackExport = false;
                doodleFragment.setDrawingView(drawingView);
                checkedId = -1;

            }
        }

        // Only tabs whose local id survived get recorded, and animations are turned back on for
        // the next switch.
        if (checkedId != -1) {
            lastCheckedId = checked ? checkedId : R.id.rb_music;
            animateSwitch = true;
        }

        // Any branch that turned off the play state also hides the icon and locks and hides the
        // progress bar.
        if (!showPlayState) {
            playStateIcon.setVisibility(View.GONE);
            progressView.setTouchEnabled(false);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * 多段配乐
     */
    private int showMoreMusic() {
        // Sets up multi-track music: hides the controls, stops playback, shows the fragment with
        // its own title and puts the title bar into confirm mode.
        showPlayState = false;
        String desc = getString(R.string.moreaudio);
        trackEvent("enterMoreMusic", desc);
        setViewVisibility(R.id.rlEditorControl, false);
        moreMusicMode = true;
        stop();
        if (moreMusicFragment == null) {
            moreMusicFragment = new MoreMusicFragment();
        }
        showFragment(moreMusicFragment, false);
        titleText.setText(getText(R.string.moreaudio));
        showBackExport = false;
        return -1;
    }

    /**
     * 重置底部
     */
    private void resetBottomBar() {
        leftButton
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.normal_back_button_selector, 0, 0, 0);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightButton.setText(R.string.export);
        moreButton.setVisibility(View.VISIBLE);
    }

    private void showFragment(final BaseFragment2 fragment,
                              final boolean autohideEditorGroups) {
        // Uses the current animateSwitch as the animation flag.
        showFragment(fragment, animateSwitch, autohideEditorGroups);
    }

    /**
     * Asking for the shown fragment again does nothing. Without animation the replace is
     * immediate. With it, the menu slides out, the fragment is replaced when that ends, and it
     * slides back in; currentFragment changes only at that point.
     */
    private void showFragment(final BaseFragment2 fragment,
                              final boolean animation, final boolean autohideEditorGroups) {
        if (currentFragment == fragment) {
            return;
        }

        if (!animation) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_fragment_container, fragment);
            transaction.commit();
            currentFragment = fragment;
            setViewVisibility(R.id.llEditorGroups, autohideEditorGroups);
            return;
        }

        Animation outAnim = AnimationUtils.loadAnimation(this,
                R.anim.editor_preview_slide_out);
        findViewById(R.id.rlEditorMenuAndSubLayout).startAnimation(outAnim);

        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_fragment_container, fragment);
                transaction.commit();
                Animation inAnim = AnimationUtils.loadAnimation(getBaseContext(),
                        R.anim.editor_preview_slide_in);
                findViewById(R.id.rlEditorMenuAndSubLayout).startAnimation(inAnim);
                setViewVisibility(R.id.llEditorGroups, autohideEditorGroups);
                currentFragment = fragment;
            }
        });
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // Remembers whether the preview was playing when the drag began, so release resumes only
        // in that case.
        private boolean isPlaying;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isPlaying) {
                start();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (playbackView.isPlaying()) {
                pause();
                isPlaying = true;
            } else {
                isPlaying = false;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek. setProgress calls from onProgress report fromUser as false, so
            // they do not feed back into the player.
            if (fromUser) {
                playbackView.seekTo(progress);
            }
        }
    };

    /**
     * A 1280x720 video gives a ratio of 1.7778, stored both on the frame and in the static preview
     * ratio that onBackPressed restores. EffectBase receives the frame size after the posted
     * layout pass.
     */
    protected void updatePreviewSize(int width, int height) {
        previewFrame.setAspectRatio((width + 0.0f) / height);
        ThemeSettings.previewAspectRatio = ((double) width / height);
        previewFrame.post(new Runnable() {

            @Override
            public void run() {
                EffectBase.setPreviewSize(previewFrame.getWidth(), previewFrame.getHeight());

            }
        });
        previewFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Relays subtitle-controller events: title text, a reload through loadEffects(true), and
     * right-button visibility.
     */
    private SubtitleController.ControllerListener subtitleListener = new SubtitleController.ControllerListener() {
        @Override
        public void onTitleChanged(int resId) {
            titleText.setText(resId);
        }

        @Override
        public void onReload() {
            loadEffects(true);
        }

        @Override
        public void onRightButtonVisible(boolean isDownloading) {
            rightButton.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Same relay for the special panel, with reloads through loadEffects(false).
     */
    private SpecialEffectPanel.PanelListener specialListener = new SpecialEffectPanel.PanelListener() {
        @Override
        public void onRightButtonVisible(boolean isDownloading) {
            rightButton.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onReload() {
            loadEffects(false);
        }
    };

    /**
     * Builds the subtitle controller and special panel around wordContainer. The controller's
     * layout setup is posted until the root view has been laid out.
     */
    private void initProgressBar() {
        View rootView = findViewById(R.id.roottreeview);
        subtitleController = new SubtitleController(findViewById(
                R.id.roottreeview), subtitleListener, this, wordContainer);
        specialPanel = new SpecialEffectPanel(findViewById(R.id.edit_video_special_layout), this, wordContainer,
                specialListener);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                subtitleController.initLayout(findViewById(R.id.edit_video_sub_layout));
            }
        });

    }

    /**
     * Non-null while an export runs, so onConfirm refuses a second export. onSaveEnd and the
     * cancel dialog release it and set it back to null.
     */
    private EnhanceVideoEditor videoEditor;

    /**
     * 填充预览或导出用的媒体对象集合，包括字幕和特效对象
     *
     * @param clips 集合
     */
    private void fillMediaList(List<MediaObject> clips) {
        List<AudioInfo2> musicInfoList;

        clips.addAll(mediaObjects);

        AudioObject bgObject = ThemeSettings.getInstance().getBackgroundMusic();
        if (bgObject != null) {
            clips.add(bgObject);
        }


        musicInfoList = ThemeSettings.getInstance().getAudioInfos();
        int size = musicInfoList.size();
        for (int i = 0; i < size; i++) {
            clips.add(musicInfoList.get(i).getAudioObject());
        }

        // 多段配乐
        if (moreMusicFragment != null) {
            clips.addAll(moreMusicFragment.getMusicObjects());
        }

        //转场
        if (transitionFragment != null) {
            ArrayList<MediaObject> transitionObjects = transitionFragment.getTransitions();
            clips.addAll(transitionObjects);
        }

        //字幕
        if (!subtitleController.isEditing()) {
            List<SubtitleEffectsObject> subList = ThemeSettings.getInstance().getSubtitles();
            if (subList != null && subList.size() > 0) {
                clips.addAll(subList);
            }

        }

        //特效
        if (!specialPanel.isEditing()) {
            List<SpecialInfo> spList = ThemeSettings.getInstance().getSpecials();
            if (spList != null && spList.size() > 0) {
                int spsize = spList.size();
                for (int i = 0; i < spsize; i++) {
                    SpecialInfo specialInfo = spList.get(i);
                    if (specialInfo == null) {
                        continue;
                    }
                    ArrayList<SubtitleEffectsObject> objects = specialInfo.getEffects();
                    if (objects != null && objects.size() > 0) {
                        clips.addAll(objects);
                    }
                }
            }
        }

        if (null != doodleFragment) {
            List<SubtitleEffectsObject> temps = doodleFragment.getDoodles();
            if (null != temps && temps.size() > 0) {
                clips.addAll(temps);
            }
        }

        //画面主题
        if (themeFragment != null) {
            if (themeFragment.getThemeObjects() != null) {
                clips.addAll(themeFragment.getThemeObjects());
            }
        }
    }


    /**
     * With showBackExport false, saves the open sub-mode and returns to the last main tab, except
     * where a branch returns early. Otherwise it starts an export.
     */
    protected void onConfirm() {
        if (!showBackExport) { // 收起子TAB回到主Tab
            int resId = editGroups.getCheckedRadioButtonId();
            if (resId == R.id.rb_music) {
                if (musicFragment != null && musicFragment.exit(true)) {
                    return;
                }
            } else if (resId == R.id.rb_audio) {
                // 保存配音
                if (dubbingFragment != null) {
                    dubbingFragment.save();
                }
            } else if (resId == R.id.rb_word) {
                // When editing, a saveEditing result of 1 closes the editor and reloads the
                // subtitles; either way confirm stops there. Outside editing, it falls through to
                // restoring the tab.
                if (subtitleController.isEditing()) {
                    if (subtitleController.saveEditing() == 1) {
                        subtitleController.exitEditing();
                        subtitleListener.onReload();
                    }
                    return;
                }
            } else if (resId == R.id.rb_special) {
                if (specialPanel.isEditing()) {
                    specialPanel.saveEditing();
                    specialListener.onReload();
                    return;
                }
            } else if (resId == R.id.rb_transition) {
                if (transitionFragment != null) {
                    transitionFragment.save();
                }
            } else if (moreMusicFragment != null && moreMusicMode) {
                moreMusicFragment.applyChanges(true);
            } else if (resId == R.id.rb_doodle) {
                if (null != doodleFragment) {
                    if (doodleFragment.isEditing()) {
                        doodleFragment.finishEditing();
                        return;
                    }
                }
            }
            // The last tab is restored only when lastCheckedId names a view inside the group.
            if (editGroups.findViewById(lastCheckedId) != null) {
                restoreLastChecked();
            }
            moreMusicMode = false;
        } else {

            if (videoEditor != null) {
                DebugLog.log("VideoEditActivity", "保存中的视频....");
                return;
            }

            // The preview player is stopped and emptied before the export editor is built.
            playbackView.stop();
            playbackView.reset();

            if (musicFragment != null && musicFragment.isAudioPlaying()) {
                musicFragment.stopAudio();
            }

            videoEditor = new EnhanceVideoEditor(getApplicationContext());

            List<MediaObject> list = EnhanceVideoEditor.newMediaObjectList();

            // The same fillMediaList as the preview, then sorted by the editor before each item is
            // added as a data source.
            fillMediaList(list);

            EnhanceVideoEditor.sortMediaObjects(list);

            String exportString = "enterDerived";
            trackEvent(exportString, getString(R.string.export));
            for (final MediaObject item : list) {
                videoEditor.addDataSource(item);
            }
            // The filter stored in FilterFragment.selectedType and the shared playPosition carry
            // the preview's state into the export.
            videoEditor.setFilterType(FilterFragment.selectedType);
            videoEditor.seekTo(playPosition);
            EncodeParams params = null;

            // -1 keeps params null. Any other setting is scaled by 1000000, so 4 becomes a bitrate
            // of 4000000.
            if (XpkSdk.getExportBitrate() != -1) {
                params = new EncodeParams();
                params.setBitrate((int) (XpkSdk.getExportBitrate() * 1000000)); // 码率
            }

            outputPath = AppConst.newExportPath();
            // speed, last set by applyAspectRatio, is passed as the last argument; saveListener
            // receives start, progress and end events.
            videoEditor.save(outputPath, params, null,
                    saveListener, speed);
        }

    }

    @Override
    public void enterMoreMusic() {
        // Music stays the tab to return to. showMoreMusic turns off the play state, so the tail
        // hides the progress bar. No tab is checked while the mode is open, as in the other
        // sub-modes, so confirm and back act on it and returning checks the music tab again.
        editGroups.clearCheck();
        showBackExport = false;
        dubbingMode = false;
        showPlayState = true;
        // moreMusicMode is cleared here among the defaults; showMoreMusic sets it back to true
        // just below.
        moreMusicMode = false;
        progressView.setTouchEnabled(true);
        progressView.setVisibility(View.VISIBLE);
        setViewVisibility(R.id.rlEditorControl, true);
        rightButton.setText("");
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.public_menu_sure, 0);
        rightButton.setVisibility(View.VISIBLE);
        showMoreMusic();
        lastCheckedId = R.id.rb_music;
        animateSwitch = true;
        if (!showPlayState) {
            playStateIcon.setVisibility(View.GONE);
            progressView.setTouchEnabled(false);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Written only by applyAspectRatio (0, the chosen index, or 16/9) and passed to the export's
     * save call.
     */
    private float speed = 0;
    /**
     * Set when a cancel is requested and cleared by onSaveEnd. Dismissing the cancelling dialog
     * closes the screen only while it is still true.
     */
    private boolean cancelPending = true;

    private void initCancelHandler() {
        // On the main looper. msgCancelled shows a non-cancelable "cancelling" dialog that becomes
        // cancelable after 5000 ms. Cancelling it releases any export editor and finishes the
        // screen if the save had not ended.
        cancelHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgCancelled: {
                        cancelPending = true;
                        cancelDialog = DialogUtils.showLoading(VideoEditActivity.this,
                                "取消中...", false, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (videoEditor != null) {
                                            videoEditor.release();
                                            videoEditor = null;
                                        }
                                        cancelDialog = null;
                                        if (cancelPending) {
                                            finish();
                                        }
                                    }
                                });
                        cancelDialog.show();
                        cancelHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (cancelDialog != null) {
                                    cancelDialog.setCancelable(true);
                                }
                            }
                        }, 5000);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Drives the export dialogs and picks the outcome of a save.
     */
    private EnhanceVideoEditor.OnSaveListener saveListener = new EnhanceVideoEditor.OnSaveListener() {

        private LoadingProgressDialog progressDialog;

        @Override
        public void onSaveProgress(EnhanceVideoEditor editor, int index, int count) {
            if (progressDialog != null) {
                progressDialog.setProgress(index);
                progressDialog.setMax(count);
            }
        }

        @Override
        public void onSaveStart(EnhanceVideoEditor editor) {
            // A cancelable progress dialog: cancelling it asks the editor to stop, drops the
            // dialog reference and hands over to cancelHandler.
            progressDialog = DialogUtils
                    .showProgress(VideoEditActivity.this,
                            getString(R.string.exporting), false, true,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    videoEditor.cancelSave();
                                    progressDialog = null;
                                    cancelHandler
                                            .obtainMessage(msgCancelled).sendToTarget();
                                }
                            });
            progressDialog.setCanceledOnTouchOutside(false);
            // Keeps the screen on during the export; onSaveEnd clears the flag.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onSaveEnd(EnhanceVideoEditor editor, int result) {
            // The editor is released whatever the result, which lets onConfirm start another
            // export.
            if (videoEditor != null) {
                videoEditor.release();
                videoEditor = null;
            }
            cancelPending = false;
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // A result of 0 or more counts as success: EditPreviewActivity is brought to the top
            // with the output path, and this screen closes.
            if (result >= 0) {
                Intent intent = new Intent(VideoEditActivity.this, EditPreviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (fromRecord) {
                    intent.putExtra("action", "录制的视频的广播");
                    intent.putExtra("导出的视频的地址", outputPath);
                } else {
                    intent.putExtra("action", "导出的视频的广播");
                    intent.putExtra("导出的视频的地址", outputPath);
                }
                startActivity(intent);
                VideoEditActivity.this.finish();
            } else {
                // Any negative result deletes the partial file, rebuilds the preview and, unless
                // paused, plays it again.
                new File(outputPath).delete();
                // -8 gets no error message. Only in that case is the cancel dialog closed here,
                // and only if it is still showing.
                if (result != -8) {
                    String errorMsg = getString(R.string.export_failed);
                    DialogUtils.showMessage(VideoEditActivity.this, null, errorMsg,
                            0);

                    LogUtil.error(errorMsg + ",result:" + result);
                } else {
                    if (cancelDialog != null) {
                        cancelDialog.dismiss();
                        cancelDialog = null;
                    }
                }
                refresh(false);
                // Encode failed or the encode was cancelled, back to edit mode
                if (!paused) {
                    start();
                }
            }
            // The progress dialog, when still held, is closed last, on both success and failure.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    };

    private final int msgCancelled = 0x06;

    private String formatTime(int ms) {
        return TimeFormat.format(ms, true,
                true);
    }

    @Override
    public void dismissLoading() {
        DialogUtils.dismissLoading();
    }

    /** The filter chosen in FilterFragment: the preview renders through it, and the export takes it. */
    @Override
    public void setFilterType(int type) {
        // The preview applies the type straight away; export reads FilterFragment.selectedType
        // separately.
        playbackView.setFilterType(type);
    }

    @Override
    public EnhanceVideoEditor getEditor() {

        // Returns the preview player's editor, not the export editor held in videoEditor.
        return playbackView.getEditor();
    }

    private void hideVolume() {
        volumeLayout.setVisibility(View.GONE);
    }

    /**
     * Set for each export and read in onSaveEnd, either to pass to EditPreviewActivity or to
     * delete the file after a failure.
     */
    protected String outputPath;

    /**
     * 根据选择横竖屏设置播放框长宽比
     */
    private void applyAspectRatio() {
        if (orientationDialog.selectedIndex == -1) {
            return;
        }
        // The frame stays hidden until the next onPrepared re-measures it through
        // updatePreviewSize.
        needsLayout = true;
        previewFrame.setVisibility(View.INVISIBLE);

        if (orientationDialog.selectedIndex == 0) {
            playbackView.setAspectRatio(orientationDialog.selectedIndex);
            speed = orientationDialog.selectedIndex;
        } else if (orientationDialog.selectedIndex == 1) {
            playbackView.setAspectRatio(orientationDialog.selectedIndex);
            speed = orientationDialog.selectedIndex;
        } else if (orientationDialog.selectedIndex == 2) {
            playbackView.setAspectRatio(0.0f);
            speed = 0;

            // Example: clips of 720x1280 and 1920x1080 give 16/9 at the second clip. With only
            // portrait clips the ratio stays 0.
            for (MediaObject mediaObject : mediaObjects) {

                int width;
                int height;

                if (mediaObject instanceof VideoObject) {
                    width = ((VideoObject) mediaObject).getWidth();
                    height = ((VideoObject) mediaObject).getHeight();
                } else {
                    width = ((ImageObject) mediaObject).getWidth();
                    height = ((ImageObject) mediaObject).getHeight();
                }

                // 有横屏素材时使用 16:9
                if (height < width) {
                    playbackView.setAspectRatio(16f / 9);
                    speed = 16f / 9;
                    break;
                }
            }

        } else if (orientationDialog.selectedIndex == 3) {
            playbackView.setAspectRatio(0.0f);
            speed = 0;
            for (MediaObject mediaObject : mediaObjects) {

                int width;
                int height;

                if (mediaObject instanceof VideoObject) {
                    width = ((VideoObject) mediaObject).getWidth();
                    height = ((VideoObject) mediaObject).getHeight();
                } else {
                    width = ((ImageObject) mediaObject).getWidth();
                    height = ((ImageObject) mediaObject).getHeight();
                }

                if (height > width) {
                    DialogUtils.showMessage(this, null, "有横屏视频,竖屏画面效果不佳,系统将选择最佳画面.", 1);
                    // This value lasts only until the end of the method, where selectedIndex is
                    // set back to -1.
                    orientationDialog.selectedIndex = 0;
                    break;
                }
            }
        }
        // The rebuilt preview picks up the new ratio and restarts, and the dialog is reset so its
        // next dismissal without a choice does nothing.
        refresh(false);
        start();
        orientationDialog.reset();
        orientationDialog.selectedIndex = -1;
    }

}

/*
 * Drives the special-effect editing panel over a video preview. It has a scrollable timeline with
 * one thumbnail segment per effect, overlay bubbles that show each effect's animation frames while
 * the playhead is inside its span, and a style grid filled first from a local cache and then from
 * a network caption list. Edits go to wordList, a working list loaded from ThemeSettings in
 * showPanel and written back by saveEdits only when it differs. The fields selectedWord,
 * activeBubble, addingMode and panelShown are shared by the listeners and decide what each tap,
 * scroll or playback event does. The constructor only wires views, so showPanel (or enter, which
 * also runs applyEditor) must run before use; it creates the style adapter and installs the
 * playback listener, while applyEditor sets totalDuration and the timeline layout. Adding an
 * effect takes two phases: the add button creates the word and opens the style menu, then
 * applySelection fixes its end time from the player position.
 */
package com.rd.xpkuisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.cache.HttpImageFetcher;
import com.rd.cache.ImageCache;
import com.rd.lib.utils.CoreUtils;
import com.rd.net.JSONObjectEx;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.util.DebugLog;
import com.rd.xpkuisdk.adapter.StyleAdapter;
import com.rd.xpkuisdk.callback.SpecialCallback;
import com.rd.xpkuisdk.manager.ResourceCleaner;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.AppUtils;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.EffectBase;
import com.rd.xpkuisdk.helper.GuideHelper;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.layout.LayoutCallback;
import com.rd.xpkuisdk.layout.WordLayout;
import com.rd.xpkuisdk.manager.CaptionManager;
import com.rd.xpkuisdk.model.FilterInfo;
import com.rd.xpkuisdk.model.Range;
import com.rd.xpkuisdk.model.SpecialInfo;
import com.rd.xpkuisdk.model.StyleFrame;
import com.rd.xpkuisdk.model.StyleInfo;
import com.rd.xpkuisdk.model.WordInfo;
import com.rd.xpkuisdk.ui.CircleProgressBar;
import com.rd.xpkuisdk.ui.PopupHelper;
import com.rd.xpkuisdk.ui.SizePicker;
import com.rd.xpkuisdk.ui.SubtitleBubble;
import com.rd.xpkuisdk.ui.SubtitleInfo;
import com.rd.xpkuisdk.ui.ThumbNailLine;
import com.rd.xpkuisdk.ui.ThumbNailListener;
import com.rd.xpkuisdk.ui.TimeLine;
import com.rd.xpkuisdk.videoeditor.widgets.ScrollChangeListener;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.xpkuisdk.videoeditor.widgets.TouchActionListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialEffectPanel{
    // 特效
    private ArrayList<WordInfo> wordList = new ArrayList<WordInfo>();
    private View rootView;
    private FrameLayout overlayContainer;
    private HttpImageFetcher imageFetcher;
    private EditorHost editorHost;
    private Context context;
    private View specialMenuLayout;
    private Button addSubtitleButton;
    private ImageView playStateImage;
    private View subtitleAddLayout;
    private RadioButton styleRadio;
    private RadioButton unclassifiedRadio;
    private RadioButton moreRadio;
    private GridView styleGrid;
    private TimelineHorizontalScrollView subtitleLine;
    private LinearLayout subtitleMediaLayout;
    private ThumbNailLine thumbLine;
    private View wordHintView;
    private View saveView;
    private Button deleteButton;
    private PanelListener callback;
    private SizePicker sizePicker;
    private TimeLine timeLine;
    private LinearLayout sizeLayout;
    /**
     * Length of the edited video in ms, taken from the editor in applyEditor. The add-range check,
     * timeToX and onPlaybackFinished read it, so it stays 0 until applyEditor has run.
     */
    private int totalDuration;

    private TextView progressText;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Save in the effect menu is refused with a message while a style download is flagged;
            // the flag only changes through setDownloading, and only while the panel is shown.
            if (downloading) {
                DialogUtils.showMessage(context, "", context.getString(R.string.downloading), 0);
            } else {
                onSaveClicked();
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The word is found by the timeline position with wordAtTime's 5 ms tolerance, not by
            // the highlighted thumb, so delete acts on whatever effect spans the current position.
            selectedWord = wordAtTime(subtitleLine.getUnitPosition());
            if (selectedWord != null) {
                View bubble = overlayContainer.findViewById(selectedWord.getId());
                if (bubble != null) {
                    // The bubble view is detached and released here because removeBubble only
                    // drops the thumb, the list entry and the selection state.
                    overlayContainer.removeView(bubble);
                    ((SubtitleBubble) bubble).release();
                }
                removeBubble(selectedWord.getId());
            }
            selectedWord = null;
        }
    };
    /**
     * Each of these callbacks returns early while the panel is hidden, so timeline touches outside
     * effect editing change nothing here.
     */
    private TouchActionListener touchListener = new TouchActionListener() {

        @Override
        public void onTouchUp() {
            if (!isShown()) {
                return;
            }
            // Touch-up does not seek the player; it stops the fling and re-syncs bubbles, time
            // label and buttons to where the timeline stopped.
            subtitleLine.stopScroll();
            final int pos = subtitleLine.getUnitPosition();
            // Bubbles whose words no longer cover pos are removed first, then the words that do
            // cover it get a bubble created or moved to its current frame.
            removeOffscreenBubbles(pos);
            updateVisibleBubbles(pos);
            setProgressText(pos);
            selectWordAt(pos);
        }

        @Override
        public void onTouchDown() {
            if (isShown()) {
                // In adding mode a touch on the timeline ends the addition at the player's current
                // position instead of seeking.
                if (addingMode) {
                    // 完成编辑
                    applySelection();
                } else {

                    // Outside adding mode a touch pauses playback, moves the player to the
                    // timeline position and re-syncs the overlay and buttons.
                    editorHost.pause();

                    final int pos = subtitleLine.getUnitPosition();
                    editorHost.seekTo(pos);
                    removeOffscreenBubbles(pos);
                    updateVisibleBubbles(pos);
                    setProgressText(pos);
                    selectWordAt(pos);
                }
            }
        }

        @Override
        public void onTouchMove() {
            // Every move event seeks, so the preview frame and bubbles follow the finger along the
            // timeline.
            if (isShown()) {
                final int pos = subtitleLine.getUnitPosition();
                editorHost.seekTo(pos);
                removeOffscreenBubbles(pos);
                updateVisibleBubbles(pos);
                setProgressText(pos);
                selectWordAt(pos);
            }
        }
    };

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // A style applies to the caption being edited; with none, a tap does nothing.
            if (selectedWord != null) {
                onStyleItemClick(position);
            }
        }
    };

    /**
     * Callbacks from the thumbnail line: dragging a segment rewrites its word's start and end, and
     * a tap on a thumb opens the word for editing.
     */
    private ThumbNailListener timelineListener = new ThumbNailListener() {
        @Override
        public void onThumbsChanged() {
            // When the thumbs change, the buttons are refreshed for the player's position, not the
            // timeline's.
            selectWordAt(editorHost.getPosition());
        }

        @Override
        public void onSegmentDragged(int id, int startTime, int endTime) {
            if (editorHost != null) {
                editorHost.pause();
            }

            // selectedWord may be a separate WordInfo built from a list entry, so both it and the
            // list entry with the dragged id receive the new times.
            if (selectedWord != null) {
                selectedWord.setStartTime(startTime);
                selectedWord.setEndTime(endTime);
            }
            final int idx = indexOfWord(id);
            if (idx >= 0) {
                WordInfo wordInfo = wordList.get(idx);
                if (wordInfo != null) {
                    if (id == wordInfo.getId()) {
                        wordInfo.setStartTime(startTime);
                        wordInfo.setEndTime(endTime);
                        wordList.set(idx, wordInfo);
                        // Bubbles are refreshed as if the playhead sat at the middle of the new
                        // span, so the dragged effect stays visible while it moves.
                        centerOnWord(wordInfo);
                    }
                }
            }
        }

        @Override
        public void onSegmentDragEnd(int id, int startTime, int endTime) {
            if (editorHost != null) {
                editorHost.pause();
            }
            if (selectedWord != null) {
                selectedWord.setStartTime(startTime);
                selectedWord.setEndTime(endTime);
            }

            // At drag end the active bubble is dropped without saving its state, and selectedWord
            // is rebuilt from the updated list entry.
            if (activeBubble != null) {
                overlayContainer.removeView(activeBubble);
                activeBubble.release();
                activeBubble = null;
            }
            final int idx = indexOfWord(id);
            if (idx >= 0) {
                WordInfo wordInfo = wordList.get(idx);
                if (wordInfo != null) {
                    if (id == wordInfo.getId()) {
                        wordInfo.setStartTime(startTime);
                        wordInfo.setEndTime(endTime);
                        wordList.set(idx, wordInfo);
                        selectedWord = new WordInfo(wordInfo);
                        centerOnWord(wordInfo);
                    }
                }
            }
            // selectWordAt only refreshes the add/edit button and thumb highlight for the player
            // position; it leaves selectedWord as set above.
            selectWordAt(editorHost.getPosition());
        }

        @Override
        public void onThumbClicked(boolean selected, int id) {
            if (editorHost != null) {
                editorHost.pause();
            }
            // While the drag guide is still needed, a tap only shows it at the segment's midpoint
            // (bounds 100 and 300 give 200) and selects nothing; dismissing it marks the guide as
            // shown.
            if (GuideHelper.isDragGuideNeeded()) {
                int[] seg = thumbLine.getSegmentRange(id);
                if (seg != null) {
                    int center = (seg[0] + seg[1]) / 2;
                    PopupHelper.showGuide(thumbLine, true, true, 120, true, center,
                            new PopupHelper.DismissCallback() {

                                @Override
                                public void onDismiss() {
                                    GuideHelper.markDragGuideShown();
                                }
                            }, R.string.drag_for_sp, 0.5);
                }
            } else {
                final int idx = indexOfWord(id);
                if (idx >= 0) {
                    WordInfo wordInfo = wordList.get(idx);
                    // Editing works on a separate WordInfo built from the list entry; the entry is
                    // replaced only when saveSelectedWord stores the copy back.
                    selectedWord = new WordInfo(wordInfo);
                    updateAddEditButtons(selectedWord);
                    // Only a tap that leaves the thumb selected clears the overlay and opens an
                    // edit-mode bubble for the word.
                    if (selected) {
                        overlayContainer.removeAllViews();
                        if (activeBubble != null) {
                            activeBubble.release();
                            activeBubble = null;
                        }
                        showBubble();
                    }
                }
            }
        }
    };

    /**
     * Installed in showPanel and removed in hidePanel, so these callbacks reach the panel only
     * while it is open.
     */
    private EditorHost.PlaybackListener playbackListener = new EditorHost.PlaybackListener() {
        @Override
        public void onPlaybackStopped() {
            if (editorHost != null) {
                editorHost.stop();
            }
            // After a stop the timeline is laid out again from the editor; this re-reads
            // totalDuration and reloads the thumb items after 150 ms.
            applyEditor(editorHost.getEditor());
        }

        @Override
        public void onPlaybackEnded() {
            // At the end of the video a pending addition is applied, so the new word ends at the
            // player's final position.
            onPlaybackFinished();
            if (addingMode) {
                applySelection();
            }
        }

        @Override
        public void onProgress(int position, int duration) {

            // seekTo moves the timeline, bubbles and label with playback and, in adding mode,
            // stretches the new span to the current position.
            seekTo(position);
            if (addingMode) {
                int selectedIndex = thumbLine.getSelectedIndex();
                // In adding mode, progress at or past the start of the selected segment ends the
                // addition through applySelection; -1 means no segment is selected and nothing
                // happens.
                if (-1 != selectedIndex) {
                    int start = thumbLine.getSegmentStart(selectedIndex);
                    if (position >= start) {
                        // 完成编辑
                        applySelection();
                    }
                }
            }
        }
    };

    /**
     * Each callback copies the timeline's scroll offset to the thumbnail line, so the two stay
     * aligned.
     */
    private ScrollChangeListener scrollListener = new ScrollChangeListener() {

        @Override
        public void onScrollChanged(View view, int tag, int unitPosition, boolean playing) {
            if (!isShown()) {
                return;
            }

            thumbLine.setScrollXPosition(subtitleLine.getScrollX());
            final int pos = subtitleLine.getUnitPosition();
            // While playing, the scroll follows the player through onProgress, so the player is
            // not sought back here; only the buttons are refreshed.
            if (!playing) {
                if (editorHost != null) {
                    editorHost.seekTo(pos);
                }
                removeOffscreenBubbles(pos);
                updateVisibleBubbles(pos);
                setProgressText(pos);
            }
            selectWordAt(pos);
        }

        @Override
        public void onScrollIdle(View view, int tag, int unitPosition, boolean playing) {
            if (!isShown()) {
                return;
            }
            // When the scroll settles the player is sought even during playback, and the overlay,
            // label and buttons are synced to the final position.
            final int pos = subtitleLine.getUnitPosition();
            thumbLine.setScrollXPosition(subtitleLine.getScrollX());
            if (editorHost != null) {
                editorHost.seekTo(pos);
            }
            removeOffscreenBubbles(pos);
            updateVisibleBubbles(pos);
            setProgressText(pos);
            selectWordAt(pos);
        }

        @Override
        public void onScrollTouched(View view, int tag, int unitPosition, boolean playing) {
            if (!isShown()) {
                return;
            }
            final int pos = subtitleLine.getUnitPosition();
            thumbLine.setScrollXPosition(subtitleLine.getScrollX());
            // A touch on a still timeline pauses and seeks but creates no bubbles; that is left to
            // the later move, idle or touch-up callbacks.
            if (!playing) {
                if (editorHost != null) {
                    editorHost.pause();
                    editorHost.seekTo(pos);
                }
                removeOffscreenBubbles(pos);
                setProgressText(pos);
            }
            selectWordAt(pos);
        }
    };
    /**
     * True while the panel is open; isShown returns it, and the touch and scroll callbacks return
     * early when it is false.
     */
    private boolean panelShown = false;
    /**
     * True from the add button starting a new effect until applySelection. While set, seekTo
     * stretches the new span to the playhead and updateAddEditButtons leaves the button alone, so
     * the confirm label set by onSaveClicked survives.
     */
    private boolean addingMode = false;
    /**
     * Word being edited in the menu or during an addition; for an existing effect it is a new
     * WordInfo built from the list entry, and saveSelectedWord stores it into wordList.
     */
    private WordInfo selectedWord;

    /**
     * The button's current label selects its action: the add label starts a new effect, the
     * confirm label applies a pending addition, and any other label (the edit label set by
     * updateAddEditButtons) opens the effect under the playhead.
     */
    private View.OnClickListener addButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (editorHost != null && editorHost.isPlaying()) {
                pausePlayback();
            }
            // 切换到添加
            if (activeBubble != null) {
                // A bubble left from earlier editing is released before switching to add, and the
                // thumb line is redrawn.
                thumbLine.notifyChanged();
                activeBubble.release();
                activeBubble = null;
            }

            // With no styles loaded yet, the tap only starts loading (with a network toast when
            // offline) and returns, so the user taps again once the grid is filled.
            if (styleAdapter.getCount() == 0) {// 未加载
                int net = CoreUtils.checkNetworkInfo(view.getContext());
                if (net == 0) {
                    AppUtils.showToast(view.getContext(), R.string.please_check_network);
                }
                loadStyles();
                return;
            }

            String label = addSubtitleButton.getText().toString();
            if (label.equals(context.getString(R.string.add_special))) {
                addingMode = true;

                // scX is the playhead in ms; a start is rejected before the theme's head, after
                // the tail begins, or within the last min(end/20, 500) ms of the body. Example:
                // totalDuration 20000, head 2000 and tail 3000 give end 15000, and min(750, 500)
                // is 500, so starts from 2000 to 16500 are accepted.
                int scX = subtitleLine.getUnitPosition();
                int head = ThemeSettings.getInstance().getHeadDuration();
                if (scX < head) {
                    showToast("主题片头无法添加特效!");
                    return;
                }

                int endingTime = ThemeSettings.getInstance().getTailDuration();

                int end = totalDuration - endingTime - head;
                if (scX > end + head) {
                    showToast("主题片尾无法添加特效!");
                    return;
                }
                if (scX > (end + head - Math.min(end / 20, 500))) {
                    showToast("时间区域太短无法添加特效!");
                    return;
                }
                // The new span gets EffectBase's duration for a body of that length, but it never
                // runs past the tail's start (end + head). With the numbers above, a start of
                // 16000 is clamped to 17000 whenever that duration exceeds 1000 ms.
                final int endTime = Math.min(
                        scX
                                + EffectBase.getDuration(end)
                        ,end + head);

                // The new word gets a fresh id and AppUtils' default fill color; the segment below
                // is keyed by that id.
                selectedWord = new WordInfo();
                selectedWord.setStartTime(scX);
                selectedWord.setEndTime(endTime);
                selectedWord.setFillColor(AppUtils.getDefaultColor());
                // The segment is drawn at once with an empty label, but the word joins wordList
                // only when saveSelectedWord stores it.
                thumbLine.addSegment(scX, endTime, "", selectedWord.getId());

                int idx = styleAdapter.getSelectedPosition();
                StyleInfo styleInfo = styleAdapter.getStyleAt(idx);
                // The word takes the selected style, so the menu keeps it selected. A style that is
                // not downloaded opens only the menu without a bubble. The delayed
                // onStyleItemClick below then starts its download state handling.
                selectedWord.setEffectType(styleInfo.id);
                if (styleInfo.downloaded) {
                    showEditPanel(true);
                }
                else {
                    showEditPanel(false);
                }
                // The style click is replayed 100 ms later, after the menu has opened; for a
                // downloaded style this binds the style's frames, text and position to the new
                // bubble.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final int idx = styleAdapter.getSelectedPosition();
                        onStyleItemClick(idx);
                    }
                }, 100);
            } 
            else if (label.equals(context.getString(R.string.sure))) {
                // The confirm label is set by onSaveClicked during an addition; tapping it fixes
                // the end time at the player position.
                applySelection();
            } 
            else {
                addingMode = false;
                // The word under the playhead is copied so menu changes stay out of the list until
                // saved; if none is found, an earlier selectedWord is edited instead.
                WordInfo word = selectWordAt(subtitleLine.getUnitPosition());
                if (word != null) {
                    selectedWord = new WordInfo(word);
                }
                if (selectedWord != null) {
                    // The word's own style is reselected in the grid before the menu and its
                    // bubble are shown.
                    int posStyle = styleAdapter.getPositionOfStyle(selectedWord.getEffectType());
                    onStyleItemClick(posStyle);
                    showEditPanel(true);
                }
            } 
        }
    };

    /**
     * pos is a time in ms, shown as text through TimeFormat.
     */
    private void setProgressText(int pos) {
        progressText.setText(TimeFormat.formatTime(pos));
    }

    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // During an addition the play button confirms the new span instead of toggling
            // playback.
            if (addingMode) {
                applySelection();
                thumbLine.notifyChanged();
            } else {
                if (editorHost.isPlaying()) {
                    pausePlayback();
                } else {
                    // Pressing play within 300 ms of the end restarts from 0; for example, a
                    // duration of 10000 and a position of 9800 differ by 200, so playback starts
                    // over.
                    if (Math.abs(editorHost.getPosition() - editorHost.getDuration()) < 300) {
                        editorHost.seekTo(0);
                    }
                    playVideo();
                }
            }
        }
    };
    /**
     * Overlay size in pixels, replaced with the overlay's real size in showPanel. Word positions
     * and sizes are stored as ratios of it and turned back into pixels with it.
     */
    private int screenWidth = 1024;
    private int screenHeight = 1024;
    /**
     * Id of a bubble that updateVisibleBubbles and removeOffscreenBubbles do not remove;
     * saveSelectedWord and removeBubble reset it to 0.
     */
    private int keepBubbleId = 0;
    /**
     * Bubble in edit mode for selectedWord; it is released and nulled when an addition is applied,
     * a drag ends, or the menu is closed by back.
     */
    private SubtitleBubble activeBubble;

    private RadioGroup.OnCheckedChangeListener styleGroupListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            onTabChanged(checkedId);
        }
    };

    /**
     * Created anew in each showPanel, so it is null until the panel is first shown; onResume and
     * onPause check for that.
     */
    private StyleAdapter styleAdapter = null;

    /**
     * Runs on a worker thread started by loadStyles. Cached styles are shown first; then, when a
     * network is present, the server list rebuilds the style cache and is shown in their place.
     */
    private Runnable loadStylesTask = new Runnable() {
        @Override
        public void run() {
            final ArrayList<StyleInfo> cached = CaptionManager.getInstance().getStyles();
            showStyles(cached);

            final int net = CoreUtils.checkNetworkInfo(context);
            String json = null;
            if (net != 0) {
                json = CaptionManager.getInstance().fetchCaptionList();
            }
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObjectEx root = new JSONObjectEx(json);
                    if (root != null) {
                        int code = root.getInt("code");
                        // Only a response with code 0 replaces the cache; any other code, or a
                        // JSONException, leaves the cached styles on screen.
                        if (code == 0) {
                            // Previously saved styles, used only to carry over download state for
                            // entries that still exist.
                            final ArrayList<StyleInfo> cachedCopy = ResourceCleaner
                                    .getInstance().getStyles();
                            JSONArray array = root.getJSONArray("data");
                            final int count = array.length();

                            // The in-memory cache is cleared before the server entries are added
                            // back one by one in response order.
                            CaptionManager.getInstance().clearCache();
                            for (int i = 0; i < count; i++) {
                                JSONObject object = array.getJSONObject(i);
                                StyleInfo next = new StyleInfo();
                                next.code = object.optString("code");
                                next.caption = object.optString("caption");

                                // The style id is the hash of its code string; words store it
                                // through setEffectType and later pass it to
                                // CaptionManager.getStyle.
                                next.id = next.code.hashCode();
                                next.time = object.getLong("timeunix");
                                next.style = EffectBase.EffectType.special;
                                next.icon = object.optString("icon");
                                // order keeps the entry's index in the server response.
                                next.order = i;

                                // The saved entry is matched by caption.
                                StyleInfo cachedInfo = findStyleByCode(cachedCopy, next);
                                if (cachedInfo != null) {

                                    // When isSameStyle holds for the pair, the entry starts as not
                                    // downloaded; otherwise it keeps the saved download flag and,
                                    // if downloaded, its local folder, which is passed to
                                    // cacheStyle with the entry.
                                    if (ResourceCleaner.getInstance().isSameStyle(next,
                                            cachedInfo)) {
                                        next.downloaded = false;
                                    } else {
                                        next.downloaded = cachedInfo.downloaded;
                                        if (next.downloaded) {
                                            next.localPath = cachedInfo.localPath;
                                            File dir = new File(next.localPath);
                                            EffectBase.cacheStyle(dir, next);
                                        }
                                    }
                                }

                                CaptionManager.getInstance().addStyle(next);
                            }

                            ArrayList<StyleInfo> styles = CaptionManager.getInstance()
                                    .getStyleList();
                            // The merged list is persisted before the grid is refreshed. The grid
                            // takes it whether or not the effect menu is open, so the first tap
                            // on the add button finds the styles.
                            ResourceCleaner.getInstance().save(styles);
                            // The saved copy is needed only for matching and is cleared once the
                            // merged list is saved.
                            if (cachedCopy != null) {
                                cachedCopy.clear();
                            }
                            showStyles(styles);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /** The grid takes the styles; it is bound to the adapter 200 ms later, after the data is set. */
    private void showStyles(final ArrayList<StyleInfo> styles) {
        // View.post runs the update on the UI thread; loadStylesTask calls this method from a
        // worker thread.
        styleGrid.post(new Runnable() {
            @Override
            public void run() {
                styleAdapter.setStyles(styles);
            }
        });
        styleGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                styleAdapter.setGridView(styleGrid);
            }
        }, 200);
    }

    /**
     * Receives a grid position in the "position" extra; -1, the default when the extra is absent,
     * is ignored. The style is applied only while the effect menu is open, and showBubble reads
     * selectedWord's id, so a word must be selected when the broadcast arrives.
     */
    public BroadcastReceiver specialReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final int position = intent.getIntExtra("position", -1);
            if (-1 != position) {
                if (specialMenuLayout.getVisibility() == View.VISIBLE) {
                    showBubble();
                    onStyleItemClick(position);
                }
            }
        }
    };

    /**
     * All three callbacks pass their first int to onSizeChanged as the picker position, so the
     * active bubble's scale follows the size timeline.
     */
    private ScrollChangeListener sizeScrollListener = new ScrollChangeListener() {
        @Override
        public void onScrollIdle(View view, int i, int i1, boolean b) {
            if (!b)// 用户操作
            {
                onSizeChanged(i);
            }
        }

        @Override
        public void onScrollTouched(View view, int i, int i1, boolean b) {
            if (!b)// 用户操作
            {
                onSizeChanged(i);
            }
        }

        @Override
        public void onScrollChanged(View view, int i, int i1, boolean b) {
            if (!b)// 用户操作
            {
                onSizeChanged(i);
            }
        }
    };

    /**
     * Set through setDownloading; while true, saveClickListener shows a message instead of saving.
     */
    private boolean downloading = false;

    /**
     * Only finds views and attaches listeners; no words, styles or timeline layout exist until
     * showPanel and applyEditor run.
     */
    public SpecialEffectPanel(View root, EditorHost host, FrameLayout bubblePanel, PanelListener callback) {

        editorHost = host;
        rootView = root;
        this.callback = callback;

        // Image cache parameters under AppConst's cache folder, with PNG as the stored format; the
        // fetcher below uses them.
        ImageCache.ImageCacheParams cacheParam = new ImageCache.ImageCacheParams(rootView.getContext(),
                AppConst.getCacheDir());
        cacheParam.compressFormat = Bitmap.CompressFormat.PNG;
        cacheParam.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of
                                                 // app memory

        imageFetcher = new HttpImageFetcher(rootView.getContext(), 252, 222);
        imageFetcher.addImageCache(rootView.getContext(), cacheParam);

        overlayContainer = bubblePanel;
        context = rootView.getContext();
        specialMenuLayout = rootView.findViewById(R.id.special_menu_layout);
        addSubtitleButton = (Button) rootView.findViewById(R.id.add_subtitle);
        addSubtitleButton.setOnClickListener(addButtonListener);
        playStateImage = (ImageView) rootView.findViewById(R.id.ivPlayerState);
        subtitleAddLayout = rootView.findViewById(R.id.subtitle_add_layout);
        styleRadio = (RadioButton) rootView.findViewById(R.id.funny);
        unclassifiedRadio = (RadioButton) rootView.findViewById(R.id.unclassified);
        moreRadio = (RadioButton) rootView.findViewById(R.id.special_more);

        styleGrid = (GridView) rootView.findViewById(R.id.special_style_gridview);

        subtitleLine = (TimelineHorizontalScrollView) rootView
                .findViewById(R.id.priview_subtitle_line);
        subtitleLine.setScrollEnabled(true);
        subtitleMediaLayout = (LinearLayout) rootView.findViewById(R.id.subtitleline_media);

        thumbLine = (ThumbNailLine) rootView.findViewById(R.id.subline_view);

        // Scroll and touch callbacks on the timeline both run the same overlay sync with the
        // panel's shared state.
        subtitleLine.setScrollChangeListener(scrollListener);
        subtitleLine.setTouchActionListener(touchListener);
        styleGrid.setOnItemClickListener(gridItemClickListener);
        thumbLine.setThumbListener(timelineListener);
        wordHintView = rootView.findViewById(R.id.word_hint_view);

        saveView = rootView.findViewById(R.id.save_special);
        saveView.setOnClickListener(saveClickListener);
        deleteButton = (Button) rootView.findViewById(R.id.subtitle_del_item);
        deleteButton.setOnClickListener(deleteClickListener);

        sizePicker = (SizePicker) rootView.findViewById(R.id.subtitle_sizepicker);
        timeLine = (TimeLine) rootView.findViewById(R.id.timeline_size);
        sizeLayout = (LinearLayout) rootView.findViewById(R.id.subtitle_size_linearlayout);
        timeLine.setScrollListener(sizeScrollListener);

        RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.sp_rg);
        rg.setOnCheckedChangeListener(styleGroupListener);

        progressText = (TextView) rootView.findViewById(R.id.tvAddProgress);
    }

    /**
     * Forwarded to the style adapter once it exists; onPause below pauses its downloads the same
     * way.
     */
    public void onResume() {
        refreshList();
    }

    private void refreshList() {
        if (null != styleAdapter)
            styleAdapter.refresh();
    }

    public void onPause() {
        if (null != styleAdapter)
            styleAdapter.pauseDownloads();
    }

    /**
     * Empties both the working list and the thumbnail segments; bubbles already on the overlay are
     * left in place.
     */
    public void clearWords() {
        if (wordList != null) {
            wordList.clear();
        }
        thumbLine.clearAll();
    }

    /**
     * Applies the style at a grid position to selectedWord. No style at that position only logs. A
     * downloaded style sets the word's effect type and, when a bubble is active, restyles and
     * repositions it. A style not yet downloaded hands the grid cell's state icon and progress bar
     * to the adapter. The downloaded branch needs a non-null selectedWord.
     */
    private void onStyleItemClick(int position) {

        final StyleInfo style = styleAdapter.getStyleAt(position);
        if (style == null) {
            DebugLog.log("specialhandler....onstyleitem..", "info==null");
        } 
        else if (style.downloaded) {
            selectedWord.setEffectType(style.id);
            // scaleY is taken from the style's scale only while the word's scaleX is still 1.0.
            if (selectedWord.getScaleX() == 1.0f) {
                selectedWord.setScaleY((float) style.scale);
            }
            styleAdapter.setSelectedPosition(position);
            if (activeBubble != null) {
                final int bubbleId = selectedWord.getId();
                // Span length in ms; the bubble's frames are bound to this duration.
                int effectDuration = (int) (selectedWord.getEndTime() - selectedWord.getStartTime());
                int index = indexOfWord(bubbleId);
                if (index >= 0)// 表示在已存在中
                {
                    activeBubble.setStyleId(selectedWord.getTextColor());
                } 
                else {
                    activeBubble.setStyleId(style.rotateAngle);
                }

                if (style.frameArray.size() > 0) {
                    activeBubble.bindStyle(true, style, effectDuration, true,
                            (float) style.scale);
                }

                int x, y;
                // A stored centre is used only when neither coordinate is 0.5; if either is 0.5,
                // the style's own centre is used. Example: (0.5, 0.3) uses style.centerXY, while
                // (0.25, 0.3) on a 1080x1920 overlay gives (270, 576).
                if (selectedWord.getPosition()[0] != 0.5
                        && selectedWord.getPosition()[1] != 0.5) {
                    x = (int) (screenWidth * selectedWord.getPosition()[0]);
                    y = (int) (screenHeight * selectedWord.getPosition()[1]);
                }
                else {
                    x = (int) (screenWidth * style.centerXY[0]);
                    y = (int) (screenHeight * style.centerXY[1]);
                }

                activeBubble.setBubbleSize(new Point(x, y));
                // Type 0 styles show their FilterInfo name as text and receive the whole
                // StyleInfo; other types are shown without text.
                if (style.type == 0) {
                    if (style.getFilterInfo() != null) {
                        activeBubble.setText(style.getFilterInfo().getName());
                    }
                    activeBubble.setStyleInfo(style);
                }
                else {
                    activeBubble.setText("");
                }
            }

        } 
        else {
            // getChildAt indexes visible children only, so the adapter position is offset by the
            // first visible position.
            final int childIndex = position - styleGrid.getFirstVisiblePosition();
            // For example, position 12 with first visible position 8 is child 4; a cell scrolled
            // out of view gives null, and nothing is updated.
            View view = styleGrid.getChildAt(childIndex);
            if (view != null) {
                ImageView download = (ImageView) view.findViewById(R.id.ttf_state);
                CircleProgressBar progressBar = (CircleProgressBar) view
                        .findViewById(R.id.ttf_pbar);
                styleAdapter.updateDownloadState(position, download, progressBar);
            }
        }
    }

    private void centerOnWord(final WordInfo word) {
        if (null != word) {
            // The span's midpoint stands in for the playhead: a span from 1000 to 3000 gives 2000.
            int position = (int) ((word.getEndTime() - word.getStartTime()) / 2 + word
                    .getStartTime());
            updateVisibleBubbles(position);
            removeOffscreenBubbles(position);
        }
    }

    /**
     * Returns the list entry itself, so a caller that edits the result changes wordList.
     */
    private WordInfo wordAt(int id) {
        int index = indexOfWord(id);
        if (index != -1) {
            return wordList.get(index);
        }
        return null;
    }

    /**
     * Removes the first entry with this id; an unknown id leaves the list unchanged.
     */
    private void removeWord(int id) {
        int idx = indexOfWord(id);
        if (idx > -1) {
            if(idx <= wordList.size()-1)
            {
                wordList.remove(idx);
            }
        }
    }

    /**
     * Rebuilds the working list from ThemeSettings and clears each word's dirty flag; showPanel
     * calls it to start a session, and confirmDiscard calls it to drop unsaved edits.
     */
    private void loadWordList() {
        wordList.clear();
        ArrayList<WordInfo> words = ThemeSettings.getInstance().getWords();

        int count = words.size();
        for (int i = 0; i < count; i++) {
            WordInfo info = words.get(i);
            info.clearDirty();
            DebugLog.log("onlistrest.....",
                    info.getPosition() + "..." + info.getScaleX() + "......." + info.getXRatio()
                            + "..." + info.getYRatio());
            wordList.add(info);
        }
    }

    /**
     * Starts a session: resets adding mode, records the overlay size, reloads the words, installs
     * the playback listener with looping off, and seeks to 0. The timeline is not laid out here;
     * enter follows with applyEditor.
     */
    public void showPanel() {
        addingMode = false;
        // The overlay's current size becomes the reference for every ratio read or written during
        // this session.
        screenWidth = overlayContainer.getWidth();
        screenHeight = overlayContainer.getHeight();

        loadWordList();

        subtitleAddLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.editor_preview_slide_in));
        panelShown = true;
        rootView.setVisibility(View.VISIBLE);

        specialMenuLayout.setVisibility(View.GONE);
        wordHintView.setVisibility(View.VISIBLE);
        setPlayIcon(R.drawable.btn_play);
        addSubtitleButton.setText(R.string.add_special);
        if (null != editorHost) {
            editorHost.setPlaybackListener(playbackListener);
            editorHost.setLooping(false);
            editorHost.seekTo(0);
        }

        thumbLine.setEditable(true);
        thumbLine.setMoveable(true);
        playStateImage.setOnClickListener(playPauseListener);
        addSubtitleButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_special_btn, 0,
                0);

        // The grid gets a new adapter on each call; if it reports no styles after
        // CaptionManager.reload, loadStyles fetches them on a worker thread.
        styleAdapter = new StyleAdapter(context, false);
        CaptionManager.getInstance().reload();
        styleGrid.setAdapter(styleAdapter);
        if (styleAdapter != null && styleAdapter.getCount() == 0) {
            loadStyles();
        }
    }

    /**
     * 进入特效编辑: shows the panel and lays its timeline out for the editor's video.
     */
    public void enter() {
        showPanel();
        applyEditor(editorHost.getEditor());
    }

    public boolean isEditing() {
        return isShown();
    }

    public void saveEditing() {
        saveEdits();
    }

    /**
     * Forwards to setDownloading, which ignores the flag while the panel is hidden.
     */
    public void onDownloadStateChanged(boolean downloading) {
        setDownloading(downloading);
    }

    /**
     * Builds, off the UI thread, the effects of the captions for a video of width x height.
     */
    public void loadSpecials(int width, int height, final SpecialCallback callback) {
        layoutWords(width, height, new LayoutCallback() {
            @Override
            public void onLayout(ArrayList<SpecialInfo> specials) {
                callback.onLoaded(specials);
            }
        });
    }

    private void applyEditor(EnhanceVideoEditor editor) {
        totalDuration = editor.getDuration();
        final int screenX = CoreUtils.getMetrics().widthPixels / 2;
        subtitleLine.setLeftPadding(screenX - playStateImage.getWidth());

        // thumbs[0] serves as the content width and thumbs[1] as the line's height.
        int[] thumbs = thumbLine.layoutFor(editor, subtitleLine.getLeftPadding());

        subtitleLine.setContentWidth(thumbs[0]);
        // Timeline units are ms of video, so getUnitPosition yields a time that the listeners pass
        // straight to the player's seekTo.
        subtitleLine.setTotalUnits(editor.getDuration());
        LinearLayout.LayoutParams tlParams = new LinearLayout.LayoutParams(thumbs[0]
                + 2 * thumbLine.getPadding(), thumbs[1]);
        tlParams.setMargins(subtitleLine.getLeftPadding() - thumbLine.getPadding(), 0, screenX
                - thumbLine.getPadding(), 0);
        thumbLine.setLayoutParams(tlParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tlParams.width
                + tlParams.leftMargin + tlParams.rightMargin, tlParams.height);
        params.setMargins(0, 0, 0, 0);

        subtitleMediaLayout.setLayoutParams(params);

        thumbLine.setStartX(screenX + subtitleLine.getLeftPadding());

        // After 150 ms the hint is hidden, each word goes to the thumb line as a SubtitleInfo, and
        // the timeline returns to 0. The insert guide is shown while GuideHelper reports it is
        // needed, and dismissing it marks it shown.
        wordHintView.postDelayed(new Runnable() {

            @Override
            public void run() {
                wordHintView.setVisibility(View.GONE);
                ArrayList<SubtitleInfo> sublines = new ArrayList<SubtitleInfo>();
                int count = wordList.size();
                for (int i = 0; i < count; i++) {
                    sublines.add(new SubtitleInfo(wordList.get(i)));
                }
                thumbLine.setItems(sublines);
                seekTo(0);
                selectWordAt(0);
                thumbLine.setScrollXPosition(subtitleLine.getScrollX());
                if (GuideHelper.isInsertGuideNeeded()) {
                    PopupHelper.showGuide(thumbLine, true, true, 120, true,
                            thumbLine.getPadding(), new PopupHelper.DismissCallback() {

                                @Override
                                public void onDismiss() {
                                    GuideHelper.markInsertGuideShown();
                                }
                            }, R.string.drag_thumb_for_insert_sp, 0.5);
                }
            }

        }, 150);

    }

    /**
     * Finds the word spanning position and refreshes the add/edit button and thumb highlight for
     * it; selectedWord is left unchanged.
     */
    private WordInfo selectWordAt(int position) {
        WordInfo wordInfo = wordAtTime(position);
        updateAddEditButtons(wordInfo);
        return wordInfo;
    }

    /**
     * Outside adding mode the button shows the edit label and the delete button appears when a
     * word is given, or the add label shows and the selection clears when it is null.
     * addButtonListener branches on this label, so during an addition the method leaves the button
     * alone.
     */
    private void updateAddEditButtons(WordInfo selected) {
        if (!addingMode) {
            if (null != selected) {
                addSubtitleButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.special_edit, 0, 0);
                deleteButton.setVisibility(View.VISIBLE);
                addSubtitleButton.setText(R.string.special_edit);
                thumbLine.selectThumb(selected.getId());
            } else {
                addSubtitleButton.setText(R.string.add_special);
                addSubtitleButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.add_special_btn, 0, 0);
                deleteButton.setVisibility(View.GONE);
                thumbLine.clearSelection();
            }
        }
    }

    private void showToast(String msg) {
        AppUtils.showTextToast(context, msg);
    }

    /**
     * Ends an addition: the new word's end becomes the player position, endEdit stores the
     * bubble's state, and the span is redrawn. Does nothing when no word is selected.
     */
    private void applySelection() {

        if (selectedWord != null) {
            addingMode = false;
            pausePlayback();
            selectedWord.setEndTime(editorHost.getPosition());
            endEdit(false);

            int endTime = (int) selectedWord.getEndTime();
            thumbLine.updateSpan(selectedWord.getId(),
                    (int) selectedWord.getStartTime(), endTime);

            if (activeBubble != null) {
                // If the bubble's word made it into wordList, the span is labelled with its
                // caption; otherwise its segment is removed from the thumb line.
                boolean inBubble = findWordById(activeBubble.getId()) != null;
                if (inBubble) {
                    thumbLine.setSpanText(selectedWord.getId(), selectedWord.getCaption());
                } else {
                    thumbLine.removeThumb(activeBubble.getId());
                    thumbLine.notifyChanged();
                }

                activeBubble.release();
                activeBubble = null;
            }

            // The player is moved just past the span, outside wordAtTime's 5 ms tolerance: an end
            // of 4000 seeks to 4100, while an end of 9950 in a 10000 ms video would pass the end
            // and seeks to 9980 instead.
            if (endTime + 100 >= editorHost.getDuration()) {
                endTime = editorHost.getDuration() - 20;

            } else {
                endTime += 100;
            }

            editorHost.seekTo(endTime);
            // selectedWord is cleared before seekTo, so the panel's seekTo no longer stretches
            // this span.
            selectedWord = null;
            seekTo(endTime);
        }
    }

    private void playVideo() {
        editorHost.play();
        setPlayIcon(R.drawable.btn_pause);
    }

    private void pausePlayback() {
        editorHost.pause();
        setPlayIcon(R.drawable.btn_play);
    }

    /**
     * Stores the active bubble's state into selectedWord and puts the word in wordList. Times come
     * from the thumb segment when it has bounds. Position and size are saved as ratios of the
     * overlay; for example, a left edge of 270 on a 1080-wide overlay gives an xratio of 0.25.
     * endEdit calls this only when activeBubble is set, which the first line relies on.
     */
    private void saveSelectedWord(boolean updateVideo) {
        final int[] ms = thumbLine.getSegmentBounds(activeBubble.getId());
        if (ms != null) {
            selectedWord.setStartTime(ms[0]);
            selectedWord.setEndTime(ms[1]);
        }
        if (activeBubble != null) {

            final double px = screenWidth + 0.0;
            final double py = screenHeight + 0.0;
            Double xratio = (double) activeBubble.getLeft() / px;
            Double yratio = (double) activeBubble.getTop() / py;

            float[] centerXY = new float[] {
                    (float) (activeBubble.getCenter().x / px),
                    (float) (activeBubble.getCenter().y / py)
            };

            selectedWord.setXRatio(xratio);
            selectedWord.setYRatio(yratio);
            // Rotation, delay, opacity, stroke width, text size and letter spacing are copied as
            // the bubble reports them; width and height also become overlay ratios.
            selectedWord.setRotation((int) activeBubble.getAngle());
            selectedWord.setDelay(activeBubble.getDelay());
            selectedWord.setOpacity(activeBubble.getOpacity());
            selectedWord.setStrokeWidth(activeBubble.getStrokeWidth());
            selectedWord.setWidthRatio(activeBubble.getWidth() / px);
            selectedWord.setHeightRatio(activeBubble.getHeight() / py);
            selectedWord.setPosition(centerXY);
            selectedWord.setScaleY(activeBubble.getTextSize());

            selectedWord.setLetterSpacing(activeBubble.getLetterSpacing());

        }

        thumbLine.updateSpan(selectedWord.getId(), (int) (selectedWord.getStartTime()),
                (int) (selectedWord.getEndTime()));
        // An entry with the same id is replaced by selectedWord; otherwise the word is appended,
        // which is how a new effect joins the list.
        int position = indexOfWord(selectedWord.getId());
        if (position > -1) {
            wordList.set(position, selectedWord);
        } else {
            wordList.add(selectedWord);
        }
        keepBubbleId = 0;
        updateAddEditButtons(selectedWord);
        // With updateVideo the host saves its changes and resumes playback; endEdit is called with
        // false everywhere in this class.
        if (updateVideo && null != editorHost) {
            editorHost.saveChanges();

            editorHost.play();
        }
    }

    /**
     * Linear search by id; returns -1 when no word has it.
     */
    private synchronized int indexOfWord(int id) {
        for (int i = 0; i < wordList.size(); i++) {
            if (id == wordList.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    public void layoutWords(int width, int height, LayoutCallback callback) {
        // The overlay size captured in showPanel is passed along, so the stored ratios map onto
        // the target width and height.
        WordLayout layout = new WordLayout(context, wordList, screenWidth, screenHeight);
        layout.layout(width, height, callback);
    }

    /**
     * Drops an effect's segment and list entry and closes the menu, then resets the selection and
     * refreshes the buttons for the playhead; the caller removes the bubble view itself.
     */
    private void removeBubble(int bubbleId) {
        thumbLine.removeThumb(bubbleId);
        thumbLine.notifyChanged();
        removeWord(bubbleId);
        keepBubbleId = 0;
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {

            specialMenuLayout.setVisibility(View.GONE);
        }
        selectedWord = null;
        activeBubble = null;
        selectWordAt(subtitleLine.getUnitPosition());
    }

    /**
     * Opens selectedWord in an edit-mode bubble and selects its style in the grid; selectedWord
     * must be non-null.
     */
    private void showBubble() {
        // A bubble already on screen for this word is reused. A new one is added 100 ms later and
        // skipped if the active bubble was cleared or replaced in the meantime.
        activeBubble = (SubtitleBubble) overlayContainer.findViewById(selectedWord.getId());
        if (activeBubble == null) {
            final SubtitleBubble bubble = activeBubble = createBubble(selectedWord);
            overlayContainer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (activeBubble == bubble) {
                        overlayContainer.addView(bubble);
                    }
                }
            }, 100);
        }
        else {
            activeBubble.setVisibility(View.VISIBLE);
            activeBubble.refresh();
        }

        selectStyleFor(selectedWord);
        // Removing the bubble from its own control deletes the effect through removeBubble and
        // shows the right button again.
        activeBubble.setOnRemoveListener(new SubtitleBubble.BubbleRemoveListener() {

            @Override
            public void onRemove(SubtitleBubble subtitleBubble) {
                removeBubble(subtitleBubble.getId());
                overlayContainer.removeView(subtitleBubble);
                callback.onRightButtonVisible(true);
            }
        });
        activeBubble.setEditMode(true);
        // A stored image path, when not empty, is passed to the bubble.
        final String path = selectedWord.getImagePath();
        if (!TextUtils.isEmpty(path)) {
            activeBubble.setImagePath(path);
        }
    }

    private void selectStyleFor(WordInfo currWord) {
        // Has no effect until styles are loaded.
        if (styleAdapter.getCount() > 0) {
            styleAdapter.setSelectedPosition(styleAdapter.getPositionOfStyle(currWord
                    .getEffectType()));
        }
    }

    /**
     * Opens the effect menu: sets panelShown, pauses playback and hides the host's right button.
     * With showSubtitle it also shows the bubble for selectedWord. The grid selection then follows
     * selectedWord's style, or is cleared when no word is selected, and the style tab is checked.
     */
    private void showEditPanel(boolean showSubtitle) {
        panelShown = true;
        if (null != editorHost) {
            editorHost.pause();
        }
        specialMenuLayout.setVisibility(View.VISIBLE);
        callback.onRightButtonVisible(false);
        specialMenuLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.editor_preview_slide_in));

        if (showSubtitle) {
            showBubble();
            refreshList();
        }

        if (null != selectedWord) {
            styleAdapter.setSelectedPosition(styleAdapter.getPositionOfStyle(selectedWord
                    .getEffectType()));
        } else {
            styleAdapter.setSelectedPosition(-1);
        }
        RadioButton rb = (RadioButton) rootView.findViewById(R.id.sp_style);
        rb.setChecked(true);
    }

    /**
     * Makes the overlay match position. Each word whose span contains it (both ends inclusive)
     * gets a bubble, created if missing, showing the frame for its elapsed time. Other bubbles are
     * removed unless they match keepBubbleId. How elapsed time is folded depends on how many
     * ranges the style's timeArrays holds.
     */
    private void updateVisibleBubbles(int position) {
        int count = wordList.size();
        for (int i = 0; i < count; i++) {
            final WordInfo info = wordList.get(i);
            final int bubbleId = info.getId();
            SubtitleBubble bubble = (SubtitleBubble) overlayContainer.findViewById(bubbleId);
            if ((info.getStartTime() <= position && position <= info.getEndTime())) {
                if (null == bubble) {
                    bubble = createBubble(info);
                    overlayContainer.addView(bubble);
                }
                // The style is looked up by the word's effect type, and frames are chosen only for
                // styles with a non-empty frame array.
                final StyleInfo style = CaptionManager.getInstance().getStyle(info.getEffectType());
                if (style.frameArray != null && style.frameArray.size() > 0) {

                    int loopTime= style.frameArray.size() > 1 ? style.frameArray.valueAt(1).time-style.frameArray.valueAt(0).time : 0;
                    // m starts as the time elapsed since the word's start.
                    int m = (int) (position - info.getStartTime());
                    int size = style.timeArrays.size();
                    // Two ranges, an intro of length r and then a loop. Example: with r 500 and
                    // loop 1000, m 2700 steps n up to 2 (rest 700) and becomes 1200; the result is
                    // wrapped by the style duration if it reaches it.
                    if (size == 2) {
                        int r = style.timeArrays.get(0).getLength();
                        if (m > r) {
                            int loop = style.timeArrays.get(1).getLength();
                            // step back by whole loop lengths until within one loop
                            int n = 0;
                            while (true) {
                                int rest = m - loop * n;
                                if (rest <= loop) {
                                    m = rest + r;
                                    if (m >= style.duration) {
                                        m = m % style.duration;
                                    }
                                    break;
                                }
                                n++;
                            }
                        }

                    } else if (size == 3) {

                        // Three ranges: intro, loop and outro. With intro 500, loop 1000, an outro
                        // of length 400 starting at 1500 and a 5000 ms span, endStart is 4600. m
                        // 2700 then folds to 700, and m 4800 maps into the outro as 1500 + 200 =
                        // 1700.
                        int start = style.timeArrays.get(0).getLength();
                        Range end = style.timeArrays.get(2);
                        if (m > start) {
                            int endStart = (int) (info.getEndTime() - info.getStartTime() - end.getLength());
                            if (m <= endStart) {
                                int loop = style.timeArrays.get(1).getLength();
                                int offset = m - start;
                                int n = 0;
                                while (true) {
                                    int rest = offset - loop * n;
                                    if (rest <= loop) {
                                        m = rest + start;
                                        break;
                                    }
                                    n++;
                                }
                            } else {
                                m = end.getStartOffset() + (m - endStart);
                            }
                        }
                    } else {

                        // Any other layout loops the whole style: with duration 1000, m 2500
                        // becomes 500 and m 2000 becomes 1000; m up to the duration is used as it
                        // is.
                        if (m > style.duration) {
                            int n = 1;
                            int loopEnd = loopTime + style.duration;
                            while (true) {
                                int rest = m - style.duration * n;
                                if (rest <= style.duration) {
                                    m = rest;
                                    break;
                                }
                                n++;
                            }
                        }
                    }

                    // findFrame picks the frame for the folded time, and the bubble shows its
                    // picture only when a frame is found.
                    StyleFrame frame = EffectBase.findFrame(m, style.frameArray);
                    if (frame != null) {
                        bubble.setImage(frame.pic, true);
                    }

                }
            }
            else if (null != bubble) {
                // A word whose span does not contain position loses its bubble unless it is the
                // kept one.
                if (bubbleId != keepBubbleId) {
                    overlayContainer.removeView(bubble);
                    bubble.release();
                }
            }
        }
    }

    /**
     * Removes overlay bubbles whose word's span does not contain x, a time in ms. Children are
     * scanned from the end because removal shifts later indices, and a child with no matching word
     * id stays. A null list or child clears the whole overlay.
     */
    private void removeOffscreenBubbles(int x) {
        for (int i = overlayContainer.getChildCount() - 1; i >= 0; i--) {
            final View child = overlayContainer.getChildAt(i);

            if (null != wordList && child != null) {
                for (int j = 0; j < wordList.size(); j++) {
                    WordInfo info = wordList.get(j);
                    if (child.getId() == info.getId()) {
                        if (info.getStartTime() > x || x > info.getEndTime()) {
                            if (child.getId() != keepBubbleId) {
                                overlayContainer.removeView(child);
                                ((SubtitleBubble) child).release();
                            }
                        }
                    }
                }
            } 
            else {
                overlayContainer.removeAllViews();
            }
        }
    }

    /**
     * Returns the first word in list order whose span, widened by 5 ms at each end, contains time;
     * the lower bound is inclusive and the upper exclusive. For a span from 1000 to 2000, times
     * 995 to 2004 match. Returns the list entry itself, or null.
     */
    public WordInfo wordAtTime(int time) {
        for (WordInfo info : wordList) {
            if (info.getStartTime() - 5 <= time && time < info.getEndTime() + 5) {
                return info;
            }
        }
        return null;
    }

    /**
     * Exact id match, first in list order; null when absent.
     */
    public WordInfo findWordById(int id) {
        for (WordInfo info : wordList) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Builds an unattached bubble for word, placed at its getPosition ratios times the overlay
     * size. The text is the caption or, if that is empty, the style's FilterInfo name; the size is
     * fontSize or, when that is -1, the FilterInfo index. Without a FilterInfo the text is empty
     * and size stays -1. The first frame's picture is passed when the style has frames.
     */
    private SubtitleBubble createBubble(WordInfo word) {

        int bubbleX = (int) (word.getPosition()[0] * screenWidth);
        int bubbleY = (int) (word.getPosition()[1] * screenHeight);
        int size = -1;
        final StyleInfo style = CaptionManager.getInstance().getStyle(word.getEffectType());
        final FilterInfo font = style.getFilterInfo();
        String text = "";
        if (font != null) {
            text = TextUtils.isEmpty(word.getCaption()) ? font.getName() : word.getCaption();
            size = word.getFontSize() == -1 ? font.getFilterIndex() : word.getFontSize();
        }

        String padding = null;
        if (style.frameArray.size() > 0) {
            padding = style.frameArray.valueAt(0).pic;
        }
        SubtitleBubble bubble = new SubtitleBubble(overlayContainer.getContext(),
                word.getTextColor(), text, size, word.getImagePath(), word.getScaleX(),
                new Point(screenWidth, screenHeight), new Point(bubbleX, bubbleY),
                word.getRotation(), word.getFontPath(), style, padding);

        // A tap on a bubble opens it for editing only while the menu is closed; it highlights the
        // segment and edits a copy of the list entry.
        bubble.setOnClickListener(new SubtitleBubble.BubbleClickListener() {
            @Override
            public void onBubbleClick(SubtitleBubble b) {
                if (specialMenuLayout.getVisibility() != View.VISIBLE) {
                    if (editorHost != null) {
                        editorHost.pause();
                    }
                    int id = b.getId();
                    WordInfo word = wordAt(id);
                    if (null != word) {
                        thumbLine.highlight(id);
                        selectedWord = new WordInfo(word);
                        showEditPanel(true);
                    }
                }
            }
        });
        // The top-left corner comes from the x/y ratios, as saved by saveSelectedWord from getLeft
        // and getTop.
        Double xt = screenWidth * word.getXRatio();
        Double yt = screenHeight * word.getYRatio();
        int px = xt.intValue();
        int py = yt.intValue();
        bubble.setId(word.getId());
        bubble.layout(px, py, px + bubble.getWidth(), py + bubble.getHeight());
        return bubble;
    }

    /**
     * Returns the first cached style whose caption equals newStyle's, or null when none does.
     */
    private StyleInfo findStyleByCode(ArrayList<StyleInfo> cached, StyleInfo newStyle) {
        final int count = cached.size();
        for (int i = 0; i < count; i++) {
            StyleInfo info = cached.get(i);
            if (info.caption.equals(newStyle.caption)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Each call starts a new thread running loadStylesTask.
     */
    private void loadStyles() {
        new Thread(loadStylesTask).start();
    }

    /**
     * The style tab shows the grid. The size tab shows the size timeline, sizes the picker, and
     * after 200 ms moves the picker to the active bubble's current text size. Other ids only
     * invalidate the three radio buttons.
     */
    private void onTabChanged(int checkedId) {
        moreRadio.invalidate();
        styleRadio.invalidate();
        unclassifiedRadio.invalidate();
        if (checkedId == R.id.sp_style) {
            styleGrid.setVisibility(View.VISIBLE);
            timeLine.setVisibility(View.GONE);
        } 
        else if (checkedId == R.id.sp_size) {
            timeLine.setVisibility(View.VISIBLE);
            styleGrid.setVisibility(View.GONE);
            updateSizeLayout();
            if (activeBubble != null) {
                sizePicker.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The bubble may have been released during the 200 ms delay.
                        if (activeBubble == null) {
                            return;
                        }
                        final float scaler = activeBubble.getTextSize();

                        int position = sizePicker.getSizeAt(scaler);
                        timeLine.setSelectedIndex(position, true);
                        final double[] values = sizePicker.getSizeValues(position);
                        showSizeText(values[1]);
                    }
                }, 200);
            }
        }
    }

    /**
     * The container is the picker width plus the timeline margin on each side; for example, a
     * width of 600 and a margin of 100 give an 800 px container.
     */
    private void updateSizeLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                sizePicker.getPickerWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(timeLine.getMargin(), 0, timeLine.getMargin(), 0);
        sizePicker.setLayoutParams(params);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params.width
                + params.leftMargin + params.rightMargin, params.height);
        layoutParams.setMargins(0, 0, 0, 0);
        sizeLayout.setLayoutParams(layoutParams);
    }

    public void setPlayIcon(int resId) {
        if (isShown()) {
            playStateImage.setImageResource(resId);
        }
    }

    /**
     * Back handling. Returns -1 after closing the effect menu, which removes an unsaved bubble's
     * segment and cancels downloads. Returns 1 when the panel closed with no changes. Returns 0
     * when the discard dialog was opened or the panel was already hidden.
     */
    public int onBack() {
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            if (null != activeBubble) {
                if (null == findWordById(activeBubble.getId())) {
                    thumbLine.removeThumb(activeBubble.getId());
                }
                activeBubble.release();
                activeBubble = null;
                overlayContainer.removeAllViews();
            }
            selectedWord = null;
            hideWithAnimation();
            if (null != styleAdapter) {
                styleAdapter.cancelDownloads();
            }
            addingMode = false;
            return -1;
        } 
        else if (rootView.getVisibility() == View.VISIBLE) {
            // The working list is compared with the saved words, and any difference opens the
            // dialog.
            if (!EffectBase.isSameWords(wordList,
                    ThemeSettings.getInstance().getWords())) {
                confirmDiscard();
            } 
            else {
                hidePanel();
                return 1;
            }
        } 
        else {
            panelShown = false;
        }
        return 0;
    }

    /**
     * Discard hides the panel and reloads the saved words; save runs saveEdits. Both choices then
     * call onReload.
     */
    private void confirmDiscard() {
        DialogUtils.showConfirmDialog(context, "提示", "您尚未保存特效,确定要放弃吗?",
                "放弃", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        hidePanel();
                        dialog.dismiss();
                        loadWordList();
                        callback.onReload();
                    }
                }, "保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        saveEdits();
                        callback.onReload();
                    }
                }, false, null).show();
    }

    /**
     * Closes the panel: a pending addition is applied first, an unsaved bubble's segment is
     * removed, the timeline returns to 0, the overlay and thumb line are cleared, and the playback
     * listener is removed. wordList is kept, which saveEdits relies on afterwards.
     */
    private void hidePanel() {
        if (this.addingMode) {
            applySelection();
        }
        if (null != activeBubble) {
            if (null == findWordById(activeBubble.getId())) {
                thumbLine.removeThumb(activeBubble.getId());
            }
        }
        setProgressText(0);
        scrollTo(0);
        thumbLine.notifyChanged();
        overlayContainer.removeAllViews();
        rootView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.editor_preview_slide_out));
        rootView.setVisibility(View.GONE);
        thumbLine.clearAll();
        panelShown = false;
        if (null != styleAdapter) {
            styleAdapter.clearSelection();
        }
        editorHost.removePlaybackListener(playbackListener);
        thumbLine.refresh();
    }

    /**
     * Stores pending bubble edits, closes the panel and writes wordList to ThemeSettings. The
     * write is skipped only when both lists have the same size and every word equals one of the
     * saved words. Two empty lists still count as changed, since the comparison loop never runs.
     * Does nothing while the panel is hidden.
     */
    public void saveEdits() {
        if (isShown()) {
            endEdit(false);
            hidePanel();
            boolean changed = true;
            ArrayList<WordInfo> words = ThemeSettings.getInstance().getWordsForSave();
            if (words != null) {
                int wordsCount = words.size();
                int idCount = wordList.size();

                if (idCount == wordsCount) {
                    for (int i = 0; i < idCount; i++) {
                        // One word missing from the saved list marks a change; changed becomes
                        // false only after every word has matched.
                        if (!containsWord(wordList.get(i), words)) {
                            changed = true;
                            break;
                        }
                        changed = false;
                    }
                }
            }
            if (changed) {
                ThemeSettings.getInstance().setWords(wordList);
            }

        }
    }

    /**
     * Membership is tested with WordInfo.equals; the first match returns true.
     */
    private boolean containsWord(WordInfo word, ArrayList<WordInfo> list) {
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            if (list.get(i).equals(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Save in the menu: the bubble's state goes into the word and the menu closes. During an
     * addition the bubble is dropped, the video plays from the new word's start, and the add
     * button switches to the confirm label, which routes its next tap to applySelection. Outside
     * adding mode the bubble stays but leaves edit mode.
     */
    private void onSaveClicked() {
        endEdit(false);
        hideWithAnimation();
        if (addingMode) {
            if (activeBubble != null) {
                overlayContainer.removeView(activeBubble);
                activeBubble.release();
                activeBubble = null;
            }
            editorHost.seekTo((int) selectedWord.getStartTime());
            playVideo();

            addSubtitleButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.moremusic_save,
                    0, 0);
            addSubtitleButton.setText(R.string.sure);
        }
        if (null != activeBubble) {
            activeBubble.setEditMode(false);
        }
    }

    /**
     * Closes the menu and re-syncs the overlay and buttons through onTouchUp; the host's right
     * button is shown again even when the menu was already closed.
     */
    private void hideWithAnimation() {
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            specialMenuLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.editor_preview_slide_out));

            specialMenuLayout.setVisibility(View.GONE);
            touchListener.onTouchUp();
        }
        callback.onRightButtonVisible(true);
    }

    /**
     * Saves the active bubble into selectedWord. With removeBubble, the thumb line is also redrawn
     * and saveSelectedWord has the host save and resume playback.
     */
    private void endEdit(boolean removeBubble) {
        if (activeBubble != null) {
            saveSelectedWord(removeBubble);
        }

        if (removeBubble) {
            thumbLine.notifyChanged();
        }
    }

    public boolean isShown() {
        return this.panelShown;
    }

    /**
     * Moves the timeline, bubbles and label to msec without seeking the player. During an addition
     * the new word's end follows msec, and its span is stretched to match.
     */
    private void seekTo(int msec) {
        if (null != selectedWord && addingMode) {
            selectedWord.setEndTime(msec);
            thumbLine.stretchSpan(selectedWord.getId(), (int) selectedWord.getStartTime(), msec);
        }
        updateVisibleBubbles(msec);
        scrollTo(timeToX(msec));
        setProgressText(msec);
    }

    /**
     * Scales a time in ms by the thumb line's current position over totalDuration to get a scroll
     * offset.
     */
    private int timeToX(long time) {
        return (int) (time * (thumbLine.getCurrentPosition() / totalDuration));
    }

    /**
     * Puts the label at the full duration and the timeline at the thumb line's current position,
     * and sets the play icon without setPlayIcon's isShown check.
     */
    private void onPlaybackFinished() {
        setProgressText(totalDuration);
        scrollTo((int) (thumbLine.getCurrentPosition()));
        playStateImage.setImageResource(R.drawable.btn_play);
    }

    private void scrollTo(int x) {
        subtitleLine.scrollToPosition(x, true);
    }

    /**
     * values[0] is applied as the bubble's scale and values[1] is shown on the size timeline;
     * nothing changes without an active bubble.
     */
    private void onSizeChanged(int position) {
        if (activeBubble != null) {
            final double[] values = sizePicker.getSizeValues(position);
            activeBubble.setScale((float) (values[0]));
            showSizeText(values[1]);
        }
    }

    private void showSizeText(double value) {
        // Two decimals, so 1.5 shows as 1.50.
        timeLine.setLabel(String.format("%.2f", Double.valueOf(value)));
    }

    /**
     * The flag is ignored while the panel is hidden, so it keeps its last value.
     */
    public void setDownloading(boolean downloading) {
        if (isShown()) {
            this.downloading = downloading;
        }
    }

    /**
     * onRightButtonVisible is called with false when the effect menu opens and true when it closes.
     * onReload is called after the discard dialog is answered.
     */
    public static interface PanelListener {

        void onRightButtonVisible(boolean visible);

        void onReload();
    }
}

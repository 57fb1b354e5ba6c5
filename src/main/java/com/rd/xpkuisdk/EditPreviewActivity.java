/*
 * Lets the user review and rework an ordered list of video and picture clips before handing the
 * list to the full editing screen. The screen trims, splits, crops, changes speed, rotates,
 * mirrors, copies, deletes, reorders and appends clips. Two lists move in step: the adapter's
 * MediaObject items shown in the draggable grid, and videoObs, whose VideoOb entries hold each
 * clip's trim positions, speed ratio, media type and picture info, matched to items by getId() in
 * findVideoOb. Picking an item goes refreshAt, then selectIndex, then updateMenuButtons, which
 * loads only that media into the player; onPrepared then sizes the range seek bar and progress
 * view from the item's VideoOb. Edits made in other screens come back through onActivityResult,
 * which writes the returned objects into both lists, while split mode is driven by SplitController
 * callbacks.
 */
package com.rd.xpkuisdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.CoreUtils;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.adapter.DragPreviewAdapter;
import com.rd.xpkuisdk.model.ExtPicInfo;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.GuideHelper;
import com.rd.xpkuisdk.helper.BitmapUtils;
import com.rd.xpkuisdk.helper.AnimationHelper;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.ui.DraggedTrashLayout;
import com.rd.xpkuisdk.ui.DraggedView;
import com.rd.xpkuisdk.ui.ExtListItemView;
import com.rd.xpkuisdk.ui.LoadingProgressDialog;
import com.rd.xpkuisdk.ui.PriviewLayout;
import com.rd.xpkuisdk.ui.PriviewLinearLayout;
import com.rd.xpkuisdk.ui.ProgressView;
import com.rd.xpkuisdk.ui.extrangseekbar.ExtRangeSeekbarView;
import com.rd.xpkuisdk.ui.extrangseekbar.RangSeekBarBase;
import com.rd.xpkuisdk.ui.PopupHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Playback, seek-bar, drag and split events all arrive as anonymous listener fields, and each one
 * reads currentIndex, currentMedia and videoObs to act on the selected clip.
 */
@SuppressLint("HandlerLeak")
// 预览
public class EditPreviewActivity extends BaseActivity {
    public EditPreviewActivity() {
    }

    /**
     * Shortest trimmed span the handle code keeps between left and right values, in the same units
     * as the seek bar and the VideoOb positions.
     */
    private int minDuration = 1000;
    /**
     * onDestroy deletes this path from storage when it is non-empty.
     */
    private String recordPath = null;//录制的视频地址，如果有，退出时销毁

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The views, the SplitController and the listeners must all exist before the grid is
        // filled, because refreshAt later reaches startPlayback, which asks splitController for
        // its mode.
        super.onCreate(savedInstanceState);
        title = getString(R.string.editvideopriview);
        setContentView(R.layout.activity_edit_preview);

        Intent intent = getIntent();
        // These intent keys are literal strings that the launching screen must use exactly as
        // written here.
        recordPath = intent.getStringExtra("录制的地址视频");
        videoObs = new ArrayList<>();

        // Media chosen on the previous screen, in display order.
        ArrayList<MediaObject> originList = intent.getParcelableArrayListExtra("extra_media_objects");
        initViews();
        adapter = new DragPreviewAdapter(this, getLayoutInflater());
        adapter.setItemListener(mediaDialogListener);
        for (int i = 0; i < originList.size(); i++) {
            MediaObject object = originList.get(i);
            // Each item gets its VideoOb before it is added to the adapter, so findVideoOb finds a
            // record for every grid item from the first selection on.
            addVideoOb(object, 0, null);
            adapter.add(object);
        }
        // Binds the grid and selects the first item in a later UI pass, which loads it into the
        // player.
        refreshAt(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent in = new Intent();
        in.setAction(intent.getStringExtra("action"));
        in.putExtra("导出的视频的地址", intent.getStringExtra("导出的视频的地址"));
        sendBroadcast(in);

        // With exitOnBack set, any later back press finishes at once instead of showing the
        // confirm dialog.
        exitOnBack = true;
        SelectMediaActivity.running = false;
        finish();
    }

    private ExtRangeSeekbarView rangeSeekBar;
    private DragPreviewAdapter adapter;
    private DraggableGridView draggableGrid;
    private ExtButton backButton;
    private ExtButton continueButton;
    private TextView titleText;
    private ExtButton splitButton;
    private ExtButton cropButton;
    private ExtButton speedButton;
    private ExtButton durationButton;
    private ExtButton sortButton;
    private ExtButton editPicButton;
    private ExtButton sightButton;
    private ExtButton rotateButton;
    private ExtButton mirrorButton;
    private ExtButton deleteButton;
    /**
     * Position of the selected item in the adapter list; almost every tool, result and listener
     * reads it, and deleteCurrent clamps it back into range.
     */
    private int currentIndex;
    private TextView mediaCountText;
    private TextView durationText;
    private EnhancePlaybackView playbackView;
    private PreviewFrameLayout previewFrame;//小窗口
    private PreviewFrameLayout playerFrame;//播放界面
    private ImageView playButtonImage;
    private PriviewLayout previewLayout;
    private View editLayout;
    private View splitLayout;
    private View hintView;
    private ImageView playStateIcon;
    private ProgressView progressView;
    private RelativeLayout addTimeLayout;
    private TextView oldTimeText;
    private TextView addTimeText;
    private DraggedTrashLayout trashLayout;
    private DraggedView draggedView;
    private PriviewLinearLayout contentLayout;
    private LoadingProgressDialog loadingDialog;
    /**
     * Media loaded in the player at the moment; updateMenuButtons, the trim handlers and the
     * picture-edit result all reassign it, and canEdit and the progress handlers look up its
     * VideoOb.
     */
    private MediaObject currentMedia;
    private LinearLayout menusLayout;
    /**
     * Counts player progress ticks during a grid drag; see the playback onProgress handler.
     */
    private int playTickCount;

    /**
     * Request codes matched in onActivityResult; the picture-edit screen uses a literal 12, and
     * videoEditRequest is declared further down.
     */
    private final int cropRequest = 6;
    private final int speedRequest = 7;
    private final int splitRequest = 8;
    private final int addVideoRequest = 10;
    private final int durationRequest = 11;
    private final int sortRequest = 13;

    private void initViews() {
        deleteButton = (ExtButton) findViewById(R.id.preview_del);
        deleteButton.setRepeatClickIntervalTime(200);

        previewLayout = (PriviewLayout) findViewById(R.id.mroot_priview_layout);
        //控制栏
        playStateIcon = (ImageView) findViewById(R.id.split_PlayerState);
        progressView = (ProgressView) findViewById(R.id.progressView);
        // The progress view starts enabled; entering split mode disables it and onSplitDone or a
        // back press turns it on again.
        progressView.setEnabledState(true);
        progressView.setProgressListener(progressListener);
        //分割
        splitButton = (ExtButton) findViewById(R.id.preview_spilt);

        cropButton = (ExtButton) findViewById(R.id.preview_crop);
        speedButton = (ExtButton) findViewById(R.id.preview_speed);
        durationButton = (ExtButton) findViewById(R.id.preview_duration);
        editPicButton = (ExtButton) findViewById(R.id.preview_edit_pic);
        rotateButton = (ExtButton) findViewById(R.id.preview_rotate);
        mirrorButton = (ExtButton) findViewById(R.id.preview_mirror);
        sortButton = (ExtButton) findViewById(R.id.preview_sort);
        editLayout = findViewById(R.id.preview_edit_layout);
        splitLayout = findViewById(R.id.split_layout);

        //add time
        addTimeLayout = (RelativeLayout) findViewById(R.id.rlAddTime);
        addTimeText = (TextView) findViewById(R.id.tvAddTime);
        oldTimeText = (TextView) findViewById(R.id.tvOldTime);

        //设置全局按钮的状态
        backButton = (ExtButton) findViewById(R.id.left);
        // The back arrow goes through onBackPressed so that leaving split mode and the discard
        // prompt behave the same as the hardware key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.title);
        titleText.setVisibility(View.INVISIBLE);
        continueButton = (ExtButton) findViewById(R.id.right);
        continueButton.setVisibility(View.VISIBLE);
        // The continue button shows only its drawable, so the text and padding are cleared.
        continueButton.setText("");
        continueButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_continue_button, 0, 0, 0);
        continueButton.setPadding(0, 0, 0, 0);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startVideoEdit();
            }
        });

        sightButton = (ExtButton) findViewById(R.id.sight);
        sightButton.setVisibility(View.VISIBLE);
        // Each media is prepared before the whole list is handed to the full-sequence preview
        // screen.
        sightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EditPreviewActivity.this, SightPreviewActivity.class);
                ArrayList<MediaObject> objects = adapter.getItems();
                for (MediaObject e : objects) {
                    e.prepare();
                }
                intent.putExtra("extra_media_objects", objects);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

        });
        mediaCountText = (TextView) findViewById(R.id.tvMedia);
        mediaCountText.setVisibility(View.VISIBLE);
        rangeSeekBar = (ExtRangeSeekbarView) findViewById(R.id.m_extRangeSeekBar);
        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        rangeSeekBar.setTouchable(true);
        rangeSeekBar.setHandleVisible(true);
        rangeSeekBar.setRangeListener(seekBarListener);
        // Stays hidden until onPrepared finds a VideoOb for the loaded item and sets its bounds.
        rangeSeekBar.setVisibility(View.INVISIBLE);
        // Opens media selection in append mode; the addVideoRequest branch of onActivityResult
        // inserts what comes back just after the selected item.
        findViewById(R.id.addVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditPreviewActivity.this, SelectMediaActivity.class);
                intent.putExtra("追加资源", true);
                startActivityForResult(intent, addVideoRequest);
                // Any other action cancels a half-done two-tap delete.
                resetDeleteState();
            }
        });

        // Created here, before the first selection runs, because startPlayback, pausePlayback and
        // stopPlayback all ask it whether split mode is on.
        splitController = new SplitController(this, previewLayout, controllerListener);
        //预览界面
        previewFrame = (PreviewFrameLayout) findViewById(R.id.rlPreview);
        previewFrame.setClickable(true);
        previewFrame.setAspectRatio(1.15f);
        playerFrame = (PreviewFrameLayout) findViewById(R.id.rlPreview_player);
        playButtonImage = (ImageView) findViewById(R.id.ivPlayerState);
        durationText = (TextView) findViewById(R.id.tvEditorDuration);
        durationText.setVisibility(View.VISIBLE);
        // A value of -1 or 0 tells onResume there is no saved position to seek back to.
        resumePosition = -1;
        //视频播放器
        playbackView = (EnhancePlaybackView) findViewById(R.id.epvPreview);
        playbackView.setPlaybackListener(playbackListener);
        playbackView.setStateListener(playerStateListener);

        draggableGrid = (DraggableGridView) findViewById(R.id.gridVideosDstArray);
        draggableGrid.setDragListener(gridDragListener);
        draggableGrid.setItemClickListener(itemClickListener);
        draggableGrid.setItemSize(R.dimen.priview_item_height_plus, R.dimen.priview_item_height_plus);//多余的格子的高度
        hintView = findViewById(R.id.viewhint);
        menusLayout = (LinearLayout) findViewById(R.id.menus);

        // The drag overlay, trash area and content layer live inside previewLayout, so they are
        // looked up through it.
        findPreviewViews();
    }

    private void findPreviewViews() {
        contentLayout = (PriviewLinearLayout) previewLayout.findViewById(R.id.the_priview_layout_content);
        trashLayout = (DraggedTrashLayout) previewLayout.findViewById(R.id.thelinearDraggedLayout);
        draggedView = (DraggedView) previewLayout.findViewById(R.id.dragged_info_trash_View);
    }

    private void startVideoEdit() {
        // Hands the current order of media, each prepared, to the full editor; an OK result for
        // videoEditRequest closes this screen as well.
        Intent intent = new Intent(EditPreviewActivity.this, VideoEditActivity.class);
        ArrayList<MediaObject> objects = adapter.getItems();
        for (MediaObject e : objects) {
            e.prepare();
        }
        intent.putExtra("extra_media_objects", objects);
        // Passes on whether this screen was reached from recording, defaulting to false.
        intent.putExtra("来自录像界面->editpriview->videoedit", getIntent().getBooleanExtra("来自录像界面", false));
        startActivityForResult(intent, videoEditRequest);
        resetDeleteState();
    }

    public void onPreviewOptionClick(View v) {
        // Handles every tool button. Playback stops first and nothing happens when currentIndex is
        // negative. Delete takes two taps: the first marks the item and turns the button red, and
        // any later tap deletes it unless it is the last item. Every other tool cancels a pending
        // delete before acting on the selected media.
        int vId = v.getId();
        if (currentIndex >= 0) {
            stopPlayback();
            if (vId == R.id.preview_del) {
                // The count goes up on every delete tap, so a first tap that cannot mark anything
                // still leaves it at 1, and the next tap goes to the deleting branch.
                deleteClickCount++;
                if (deleteClickCount == 1) {
                    //第一次点击，标记待删除项
                    if (draggableGrid.getChildCount() > 0
                            && currentIndex < draggableGrid.getChildCount()) {
                        deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.del_red, 0, 0);
                        deleteButton.setTextColor(getResources().getColor(R.color.red));
                        // Grid children follow adapter order here, so the child at currentIndex is
                        // the selected item's cell.
                        View child = draggableGrid.getChildAt(currentIndex);
                        currentItemView = (ExtListItemView) child.findViewById(R.id.ivItemExt);
                        if (currentItemView != null) {
                            currentItemView.showDelete();
                        }
                        // Dismissing the first-time hint calls this method again with the delete
                        // button, which raises the count to 2 and deletes the marked item right
                        // away.
                        if (GuideHelper.shouldShowDelete()) {
                            PopupHelper.showHint(deleteButton, false, false,
                                    deleteButton.getWidth() / 2, false, 0.0,
                                    new PopupHelper.DismissCallback() {
                                        @Override
                                        public void onDismiss() {
                                            GuideHelper.dismissDelete();
                                            onPreviewOptionClick(deleteButton);
                                        }
                                    }, R.string.onclick_for_del, 0.0);
                        }
                    }
                } else {
                    //执行删除
                    if (adapter.getCount() == 1) {
                        MediaObject selectedObject = adapter.getMedia(currentIndex);
                        int msg = (selectedObject instanceof VideoObject)
                                ? R.string.just_only_one_video : R.string.just_only_one_image;
                        DialogUtils.showMessage(this, null,
                                getString(msg), 0);
                    } else {
                        deleteCurrent();
                    }
                    // Reset runs after both outcomes, so the next delete again needs two taps.
                    resetDeleteState();
                }
                updateTitle();
            } else {
                resetDeleteState();
                MediaObject currentObject = adapter.getMedia(currentIndex);
                if (vId == R.id.preview_spilt) {
                    // On the first use only the hint is shown; its dismissal records the hint as
                    // seen, so the next tap enters split mode.
                    if (GuideHelper.shouldShowSplit()) {
                        showSplitHint();
                    } else {
                        trackEvent("enterComminute", "分割");
                        progressView.setEnabledState(false);
                        draggedView.setActive(true);
                        // Only a VideoObject switches the screen into split mode; the split
                        // controller works on a copy of its VideoOb so the live record is
                        // untouched until onSplitDone.
                        if (currentObject instanceof VideoObject) {
                            VideoObject videoObject = (VideoObject) adapter.getMedia(currentIndex);
                            VideoOb splitVideoOb = new VideoOb(findVideoOb(videoObject));
                            currentMedia = adapter.getMedia(currentIndex);
                            // The player is reloaded with just this clip so that split positions
                            // match clip time.
                            playbackView.stop();
                            playbackView.clearClips();
                            playbackView.addMedia(currentMedia);
                            splitController.setSource(splitVideoOb);
                            playButtonImage.setVisibility(View.INVISIBLE);
                            playStateIcon.setImageResource(R.drawable.btn_play);
                            progressView.setVisibility(View.INVISIBLE);
                            editLayout.setVisibility(View.INVISIBLE);
                            splitLayout.setVisibility(View.VISIBLE);
                            titleText.setText(R.string.preview_spilt);
                            titleText.setVisibility(View.VISIBLE);
                            sightButton.setVisibility(View.GONE);
                            backButton.setVisibility(View.INVISIBLE);
                            continueButton.setVisibility(View.INVISIBLE);
                            mediaCountText.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (vId == R.id.preview_crop) {//剪切
                    trackEvent("enterCrop", "裁切");
                    Intent intent = new Intent();
                    if (currentObject instanceof VideoObject) {
                        VideoObject object = (VideoObject) currentObject;
                        intent.setClass(EditPreviewActivity.this, CropVideoActivity.class);
                        intent.putExtra("video_info_key", object);
                    } else {
                        intent.setClass(EditPreviewActivity.this, CropVideoActivity.class);
                        intent.putExtra("video_info_key", currentObject);
                    }
                    startActivityForResult(intent, cropRequest);
                    overridePendingTransition(0, 0);
                } else if (vId == R.id.preview_speed) {//改变速度
                    VideoOb videoOb = findVideoOb(currentObject);
                    // Speed can only be changed for a VideoObject that has a VideoOb; anything
                    // else just shows a message.
                    if (videoOb == null || !(videoOb.mediaObject instanceof VideoObject)) {
                        DialogUtils.showMessage(this, "", getString(R.string.fix_video), 0);
                        return;
                    }
                    trackEvent("enterChangeSpeed", "变速");
                    Intent intent = new Intent(EditPreviewActivity.this, SpeedPreviewActivity.class);
                    intent.putExtra("video_info_key", videoOb);
                    startActivityForResult(intent, speedRequest);

                } else if (vId == R.id.preview_copy) {
                    trackEvent("enterReproduce", "复制");
                    // The copy goes in just before the original. For items A, B, C with B selected
                    // at index 1, the list becomes A, B-copy, B, C, and refreshAt(1) selects the
                    // copy.
                    MediaObject destObject = adapter.getMedia(currentIndex).copy();//重新复制一份
                    ArrayList<MediaObject> sources = adapter.getItems();
                    ArrayList<MediaObject> destrs = new ArrayList<>();
                    for (int i = 0; i < currentIndex; i++) {
                        //把自己之前的加进去
                        destrs.add(sources.get(i));
                    }
                    // The copy's record is cloned from the original's and appended to the end of
                    // videoObs; lookups go by getId(), so its place in that list does not matter.
                    VideoOb videoOb = findVideoOb(sources.get(currentIndex));
                    VideoOb copyVideoOb = new VideoOb(videoOb);
                    copyVideoOb.mediaObject = destObject;
                    videoObs.add(copyVideoOb);
                    destrs.add(destObject);
                    for (int i = currentIndex; i < sources.size(); i++) {
                        //把自己之后的加进去
                        destrs.add(sources.get(i));
                    }
                    // The list returned by getItems() is rewritten in place, and syncItems is then
                    // called so the adapter picks up the new order.
                    sources.clear();
                    sources.addAll(destrs);
                    destrs.clear();
                    adapter.syncItems();
                    refreshAt(currentIndex);
                    updateTitle();
                } else if (vId == R.id.preview_rotate) {
                    trackEvent("enterRotation", "旋转");
                    rotateCurrent();
                    updateTitle();
                } else if (vId == R.id.preview_mirror) {
                    trackEvent("enterMirror", "镜像");
                    toggleMirror();
                    updateTitle();
                } else if (vId == R.id.preview_duration) {
                    trackEvent("enterDuration", "图片时长");
                    MediaObject selectedObject = adapter.getMedia(currentIndex);
                    // Only pictures get a duration screen; for a video this button does nothing
                    // past tracking.
                    if (selectedObject instanceof ImageObject) {
                        Intent durationIntent = new Intent(EditPreviewActivity.this, ImageDurationActivity.class);
                        durationIntent.putExtra("video_info_key", findVideoOb(selectedObject));
                        startActivityForResult(durationIntent, durationRequest);
                    }
                } else if (vId == R.id.preview_edit_pic) {
                    // Opens the picture editor with the picture info stored in the loaded media's
                    // VideoOb; the result comes back under request code 12.
                    VideoOb videoOb = findVideoOb(currentMedia);
                    Intent editPicIntent = new Intent(EditPreviewActivity.this, ExtPhotoActivity.class);
                    editPicIntent.putExtra("extra_ext_pic_info", videoOb.getExtPicInfo());
                    editPicIntent.putExtra("extra_media_objects_ext_isedit", true);
                    startActivityForResult(editPicIntent, 12);
                    updateTitle();
                } else if (vId == R.id.preview_sort) {
                    trackEvent("enterSort", "调序");
                    Intent sortIntent = new Intent();
                    sortIntent.setClass(this, SortMediaActivity.class);
                    // The sort screen gets both lists, and the sortRequest result replaces both
                    // with whatever order it returns.
                    sortIntent.putExtra("sort_media_objects", adapter.getItems());
                    sortIntent.putExtra("sort_mediaob_objects", videoObs);
                    startActivityForResult(sortIntent, sortRequest);
                    overridePendingTransition(0, 0);
                }
            }
        }
    }

    private SplitController splitController;

    private void updateTitle() {
        // Restores the normal header after split mode and refreshes the item count, for example
        // showing 素材(3) for three items.
        titleText.setVisibility(View.INVISIBLE);
        sightButton.setVisibility(View.VISIBLE);
        mediaCountText.setText("素材(" + adapter.getCount() + ")");
    }

    private ExtListItemView currentItemView;
    private int deleteClickCount = 0;

    /**
     * 重置删除状态
     */
    private void resetDeleteState() {
        // Does nothing unless a delete tap is pending; otherwise it restores the normal icon and
        // colour and removes the mark from the item's cell.
        if (deleteClickCount != 0) {
            deleteClickCount = 0;
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.del, 0, 0);
            deleteButton.setTextColor(getResources().getColor(R.drawable.edit_text_color));
            if (currentItemView != null) {
                currentItemView.hideDelete();
                currentItemView = null;
            }
        }
    }

    /**
     * 删除当前选中的媒体
     */
    private void deleteCurrent() {
        // Removes the selected item from both lists, then clamps currentIndex. For example, with
        // three items and index 2 deleted, the count becomes 2 and index 1 is selected. The
        // callers keep at least one item.
        trackEvent("enterDeleted", "删除");
        MediaObject currentObject = adapter.getMedia(currentIndex);
        VideoOb videoOb = findVideoOb(currentObject);
        stopPlayback();
        videoObs.remove(videoOb);
        adapter.removeItem(currentObject);
        final int count = adapter.getCount();
        if (currentIndex >= count) {
            currentIndex = count - 1;
        }
        refreshAt(currentIndex);
        updateTitle();
    }

    // touch mode: 0 none, 1 left handle, 2 right handle, 3 seek
    private RangSeekBarBase.RangeListener seekBarListener = new RangSeekBarBase.RangeListener() {
        // Set when a touch began while the player was running, so playback resumes once the
        // gesture ends.
        private boolean isDragging;
        private int touchMode;

        @Override
        public void onRangeChanged(long startPosition, long endPosition, long progressValue) {
            resetDeleteState();
            // touchMode was captured in onTouchStart and is cleared to 0 at the end, so each
            // gesture is handled once.
            switch (touchMode) {
                case 1:
                case 2: {
                    seekPlayer(progressValue);
                    MediaObject mediaObject = adapter.getMedia(currentIndex);
                    if (mediaObject != null) {
                        VideoOb videoOb = findVideoOb(mediaObject);
                        if (videoOb != null) {
                            // Enforces the minimum span when the source is long enough by pulling
                            // the start back. For example, end 1500 and start 800 give 700, which
                            // is at most 1000, so start becomes 500; Math.max keeps it from going
                            // below 0.
                            if (endPosition - startPosition <= minDuration && videoOb.totalLength - videoOb.timeStart >= minDuration) {
                                startPosition = Math.max(0L, endPosition - minDuration);
                            }
                            videoOb.startPos = (int) startPosition;
                            videoOb.endPos = (int) endPosition;
                            // Seek-bar positions are display time; multiplying by getRatio() and
                            // adding timeStart gives the clip range set on the media. For example,
                            // with ratio 2, timeStart 0 and startPos 500, the clip starts at 1000.
                            videoOb.scaledEnd = (int) (videoOb.endPos * videoOb.getRatio());
                            videoOb.rateStart = (int) (videoOb.startPos * videoOb.getRatio());
                            int realStart = videoOb.rateStart + videoOb.timeStart;
                            int realEnd = videoOb.scaledEnd + videoOb.timeStart;
                            videoOb.mediaObject.setClipRange(realStart, realEnd);
                            // The adapter slot is set to the same media object so the grid shows
                            // the new range after notifyDataSetChanged.
                            adapter.getItems().set(currentIndex, videoOb.mediaObject);
                            currentMedia = videoOb.mediaObject;
                            playbackView.clearClips();
                            playbackView.addMedia(currentMedia);
                            playbackView.play();
                            String currentDura = formatTime((int) (endPosition - startPosition));
                            // The total shown is the whole source length in display time,
                            // (totalLength - timeStart) / ratio.
                            String totalDura = formatTime((int) ((videoOb.totalLength - videoOb.timeStart) / videoOb.getRatio()));
                            durationText.setText(currentDura + "/" + totalDura);
                        }
                    }
                }
                break;
                case 3:
                    seekPlayer(progressValue);
                    break;
                default:
                    break;
            }
            //重新播放
            if (isDragging) {
                isDragging = false;
                startPlayback();
            }
            touchMode = 0;
            adapter.notifyDataSetChanged();
        }

        private void seekPlayer(long index) {
            // The player holds only the trimmed clip, so seek-bar values are shifted by startPos.
            // For example, startPos 2000 and bar value 3500 give a player position of 1500.
            int currentTime = (int) index - findVideoOb(currentMedia).startPos;
            playbackView.seekTo(currentTime);
            progressView.setProgress(currentTime);
        }

        @Override
        public void onSeek(long index) {
            switch (touchMode) {
                case 1:
                case 2: {
                    seekPlayer((int) index);
                    MediaObject object = adapter.getMedia(currentIndex);
                    if (object != null) {
                        VideoOb ob = findVideoOb(object);
                        if (ob != null) {
                            String currentDura = formatTime((int) (rangeSeekBar.getRightValue() - rangeSeekBar.getLeftValue()));
                            String totalDura = formatTime((int) ((ob.totalLength - ob.timeStart) / ob.getRatio()));
                            durationText.setText(currentDura + "/" + totalDura);
                        }
                    }
                }
                break;
                case 3:
                    seekPlayer((int) index);
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onTouchStart(int mode) {
            // Records the touch mode and pauses a running player. It returns true for handle
            // touches, and for any touch while stopped; a playhead touch on a running player
            // returns false.
            boolean handled = false;
            this.touchMode = mode;
            if (this.touchMode != 0) {
                if (playbackView.isPlaying()) {
                    isDragging = true;
                    pausePlayback();
                    if (this.touchMode != 3) {
                        handled = true;
                    }
                } else {
                    handled = true;
                }
            }
            return handled;
        }
    };

    /**
     * One VideoOb per adapter item, found by media id rather than by index; inserts, removes and
     * replaces must touch this list together with the adapter.
     */
    private ArrayList<VideoOb> videoObs = null;//所有的对象的列表，同步更新

    private VideoOb findVideoOb(MediaObject mediaObject) {
        // A linear scan that returns the first record whose media id equals the given media's id,
        // or null when none does.
        final int size = videoObs.size();
        for (int i = 0; i < size; i++) {
            VideoOb ob = videoObs.get(i);
            if (ob.mediaObject.getId() == mediaObject.getId()) {
                return ob;
            }
        }
        return null;
    }

    public void replaceVideoOb(VideoOb videoOb, VideoOb newOb) {
        // Replaces the first record whose media id matches the old record's; when none matches,
        // the list is left unchanged.
        final int size = videoObs.size();
        for (int i = 0; i < size; i++) {
            if (videoObs.get(i).mediaObject.getId() == videoOb.mediaObject.getId()) {
                videoObs.set(i, newOb);
                break;
            }
        }
    }

    /**
     * 分割按钮的引导提示
     */
    private void showSplitHint() {
        // Posted on the split button with a 300 delay, and the popup is anchored at half the
        // button's width.
        final View bv = findViewById(R.id.preview_spilt);
        bv.postDelayed(new Runnable() {
            public void run() {
                PopupHelper.showHint(bv, false, true,
                        bv.getWidth() / 2, true, 0.0, new PopupHelper.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                GuideHelper.markSplitShown();
                            }
                        }, R.string.try_split, 0.0);
            }
        }, 300);
    }


    private void updateMenuButtons() {
        // Reloads the player with the selected media and shows the tools that apply to it. Videos
        // get split, crop, speed, mirror and rotate. Pictures with mediaType 1 get only the
        // picture editor and a centred menu row. Other pictures get crop, duration, mirror and
        // rotate.
        currentMedia = adapter.getMedia(currentIndex);
        playbackView.stop();
        playbackView.clearClips();
        playbackView.addMedia(currentMedia);

        if (currentMedia instanceof VideoObject) {
            splitButton.setVisibility(View.VISIBLE);
            cropButton.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.VISIBLE);
            durationButton.setVisibility(View.GONE);
            editPicButton.setVisibility(View.GONE);
            mirrorButton.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.VISIBLE);
            startPlayback();
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.LEFT;
            menusLayout.setLayoutParams(param);
        } else {
            startPlayback();
            splitButton.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            VideoOb videoOb = findVideoOb(currentMedia);
            // mediaType 1 is the value set for pictures from the picture editor and for appended
            // items flagged as such.
            if (videoOb.mediaType == 1) {
                //外部图片
                editPicButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                durationButton.setVisibility(View.GONE);
                mirrorButton.setVisibility(View.GONE);
                rotateButton.setVisibility(View.GONE);
                // The centred row is three sort-button widths plus 45 dp. For example, with 100 px
                // buttons and density 2 it is 390 px, giving a 345 px margin on each side of a
                // 1080 px screen.
                int menusLenght = (int) (sortButton.getWidth() * 3 + 45 * CoreUtils.getPixelDensity());
                int left = (CoreUtils.getMetrics().widthPixels - menusLenght) / 2;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(menusLenght, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins(left, 0, left, 0);
                menusLayout.setLayoutParams(param);
            } else {
                editPicButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.VISIBLE);
                durationButton.setVisibility(View.VISIBLE);
                mirrorButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.LEFT;
                menusLayout.setLayoutParams(param);
            }
        }
    }

    private DraggableGridView.DragListener gridDragListener = new DraggableGridView.DragListener() {

        @Override
        public void onDragStart(int position, final View dragView) {
            // Listeners left from an earlier drag are cleared first; if no snapshot can be made
            // they stay null, so no drop or move is reported.
            draggedView.setEventListener((DraggedView.EventListener) null);
            draggedView.setMoveListener((DraggedView.MoveListener) null);
            dragging = true;
            selectIndex(position);
            if (playbackView != null && playbackView.isPlaying()) {
                playbackView.pause();
            }
            final ExtListItemView listItemView = (ExtListItemView) dragView
                    .findViewById(R.id.ivItemExt);
            if (listItemView != null) {
                pendingDragIndex = position;
                // The bitmap is 16 px wider and 9 px taller than the cell.
                final Bitmap bitmap = BitmapUtils.createBitmap(listItemView.getBitmap(),
                        listItemView.getWidth() + 16, listItemView.getHeight() + 9);
                contentLayout.setContentVisible(false);
                previewLayout.setMaskVisible(true);
                if (bitmap != null) {
                    draggedView.setEventListener(draggedListener);
                    trashLayout.setVisibility(View.VISIBLE);
                    final int[] pos = new int[2];
                    dragView.getLocationOnScreen(pos);
                    final int[] locationPos = new int[2];
                    final View previewBar = previewLayout.findViewById(R.id.rlPreview);
                    previewBar.getLocationOnScreen(locationPos);
                    // The snapshot's top is measured from the preview bar's top, because both
                    // views report screen coordinates.
                    final int top = pos[1] - locationPos[1];
                    final int moveHeight = previewBar.getHeight() / 2;
                    // Shown after a 50 delay, first raised by half the preview height and then
                    // placed over the cell's position.
                    draggedView.postDelayed(new Runnable() {
                        public void run() {
                            draggedView.showBitmap(moveHeight);
                            draggedView.showBitmapAt(bitmap, pos[0], top, pos[0] + bitmap.getWidth(),
                                    top + bitmap.getHeight());
                        }
                    }, 50);
                    draggedView.setMoveListener(new DraggedView.MoveListener() {
                        @Override
                        public void onMove(int x, int y) {
                            // Moves go to the grid only while the finger is below half the preview
                            // height and above the bottom of the dragged cell's row, with y
                            // shifted into grid coordinates.
                            if (y - moveHeight > 0 && y < top + dragView.getHeight()) {
                                draggableGrid.dragTo(x, y - top);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onDragEnd() {
            draggedView.hide();
        }

    };

    private DraggedView.EventListener draggedListener = new DraggedView.EventListener() {

        @Override
        public void onDrop() {
            if (pendingDragIndex != -1) {
                if (trashLayout.getVisibility() == View.VISIBLE) {
                    trashLayout.setVisibility(View.GONE);
                }
                previewLayout.setMaskVisible(false);
                contentLayout.setContentVisible(true);
                // The dragged item becomes the selected one, because deleteCurrent acts on
                // currentIndex.
                currentIndex = pendingDragIndex;
                draggableGrid.notifyLayoutChanged();
                previewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Deletion is posted so the grid's layout change is processed first, and
                        // it is skipped when only one item remains.
                        pendingDragIndex = -1;
                        if (adapter.getCount() > 1) {
                            deleteCurrent();
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            if (trashLayout.getVisibility() == View.VISIBLE) {
                trashLayout.setVisibility(View.GONE);
            }
            previewLayout.setMaskVisible(false);
            contentLayout.setContentVisible(true);
            previewLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Drag state is cleared in a later UI pass, after the overlay has been hidden.
                    draggableGrid.clearDragState();
                }
            });
        }

    };

    private DragPreviewAdapter.ItemListener mediaDialogListener = new DragPreviewAdapter.ItemListener() {

        @Override
        public void onDelete(int position) {
            if (adapter.getCount() == 1) {
                MediaObject selectedObject = adapter.getMedia(currentIndex);
                int msg = (selectedObject instanceof VideoObject)
                        ? R.string.just_only_one_video : R.string.just_only_one_image;
                DialogUtils.showMessage(EditPreviewActivity.this, null,
                        getString(msg), 0);
            } else {
                onCreateDialog(3).show();
            }
        }

        @Override
        public boolean canEdit(int position) {
            // Decided by the loaded media rather than by the position passed in; true only for
            // mediaType 1.
            VideoOb videoOb = findVideoOb(currentMedia);
            return videoOb != null && videoOb.mediaType == 1;
        }
    };

    @Override
    public void clickView(View v) {
        if (playbackView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Set when a grid drag starts and cleared by the next item click; while set, onProgress pauses
     * the player shortly after it starts.
     */
    private boolean dragging;

    /**
     * Position of the item being dragged, or -1 when none; onDrop uses it and then resets it.
     */
    private int pendingDragIndex = -1;

    /**
     * Split position that onSplitStart stores and onPrepared seeks to in split mode, then resets
     * to -1.
     */
    private int pendingIndex = -1;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Clicks less than 1000 uptime milliseconds after the last accepted one are ignored.
        private long lastClickTime;

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            if (SystemClock.uptimeMillis() - lastClickTime >= 1000) {
                lastClickTime = SystemClock.uptimeMillis();
                // A click that ends a drag resumes playback instead of selecting again, since
                // onDragStart already selected the item.
                if (!dragging) {
                    selectIndex(position);
                } else {
                    startPlayback();
                }
                dragging = false;
                // The drag guide hint appears only when the grid has more than one cell; the first
                // cell and the others use different anchoring.
                if (draggableGrid.getChildCount() > 1 && GuideHelper.shouldShow()) {
                    if (position == 0) {
                        PopupHelper.showHint(view, true, true,
                                view.getWidth() / 2, true, 0.0, new PopupHelper.DismissCallback() {
                                    @Override
                                    public void onDismiss() {
                                        GuideHelper.dismiss();
                                    }
                                }, R.string.drag_for_listview, 0.0);
                    } else {
                        PopupHelper.showHintAt(view, true, true,
                                view.getWidth() / 2, true, view.getWidth() / 2, new PopupHelper.DismissCallback() {
                                    @Override
                                    public void onDismiss() {
                                        GuideHelper.dismiss();
                                    }
                                }, R.string.drag_for_listview, 0.5);
                    }
                }
                resetDeleteState();
            }

        }
    };

    /**
     * True from onSplitStart until the split is done or cancelled; it changes how playback
     * progress is routed.
     */
    private boolean fromSplit = false;//是否来自split

    private void selectIndex(int index) {
        // The range is reset before updateMenuButtons reloads the player, so the bar does not show
        // the old item's trim until onPrepared sets the new one.
        currentIndex = index;
        rangeSeekBar.resetRange(0);
        adapter.setSelected(currentIndex);
        updateMenuButtons();
        updateTitle();
    }

    private SplitController.Callback controllerListener = new SplitController.Callback() {

        @Override
        public void onSplitSeek(int last) {
            if (last >= 0) {
                playbackView.seekTo(last);
            }

        }

        @Override
        public void onSplitPaused(int last) {
            pausePlayback();
            if (last >= 0) {
                playbackView.seekTo(last);
            }
        }

        @Override
        public void onSplitDone(ArrayList<VideoObject> files) {

            progressView.setEnabledState(true);
            stopPlayback();
            playButtonImage.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            splitLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            mediaCountText.setVisibility(View.VISIBLE);
            //移除当前的
            MediaObject oldMediaObject = adapter.getItems().remove(currentIndex);
            if (oldMediaObject != null && oldMediaObject instanceof VideoObject) {
                VideoOb srcOB = findVideoOb((VideoObject) oldMediaObject);
                if (srcOB != null) {
                    int mediaType = srcOB.mediaType;
                    int recordIndex = videoObs.indexOf(srcOB);
                    videoObs.remove(srcOB);
                    // The pieces stand where the clip stood, in order, in both lists.
                    for (int j = 0; j < files.size(); j++) {
                        VideoObject newvo = files.get(j);
                        adapter.insert(currentIndex + j, newvo);
                        videoObs.add(recordIndex + j, new VideoOb(newvo.getClipStart(),
                                newvo.getClipEnd(), 0, newvo
                                .getClipDuration(), 0, newvo.getClipDuration(),
                                newvo, newvo.getSpeed(), mediaType, srcOB.getExtPicInfo()));
                    }
                }
            }
            draggedView.setActive(false);
            fromSplit = false;
            // Reselects the first piece, which now sits at currentIndex.
            refreshAt(currentIndex);
        }

        @Override
        public void onSplitCancel() {
            draggedView.setActive(false);
            // Cancel reuses the back-press path, which restores the normal layout when the
            // controller is active.
            onBackPressed();
            fromSplit = false;
        }

        @Override
        public void onSplitStart(ArrayList<VideoObject> files, int index) {
            pendingIndex = index;
            stopPlayback();
            fromSplit = true;
            playbackView.clearClips();
            splitController.setSplitMode(false);
            for (int i = 0; i < files.size(); i++) {
                playbackView.addMedia(files.get(i));
            }
            startPlayback();
        }

        @Override
        public void onSplitProgress(int last) {
            // Follows the split slider: the player is paused and moved to the given position when
            // it is 0 or more.
            if (playbackView.isPlaying()) {
                playbackView.pause();
            }
            if (last >= 0) {
                playbackView.seekTo(last);
            }
        }

        @Override
        public void onSplitStop() {
            pausePlayback();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 1) {
            dialog = DialogUtils.showConfirm(this, "", "确定要放弃编辑吗？", "确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else if (id == 2) {
            dialog = DialogUtils.showConfirm(this, "", "是否预览整体效果？", "是",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(EditPreviewActivity.this, SightPreviewActivity.class);
                            ArrayList<MediaObject> objects = adapter.getItems();
                            for (MediaObject e : objects) {
                                e.prepare();
                            }
                            intent.putExtra("extra_media_objects", objects);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    }, "否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else if (id == 3) {
            dialog = DialogUtils.showConfirm(this, "", "是否删除此媒体项？", "是",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCurrent();
                        }
                    }, "否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
        return dialog;
    }

    private EnhancePlaybackView.StateListener playerStateListener = new EnhancePlaybackView.StateListener() {

        @Override
        public void onStateChanged(EnhancePlaybackView view, int state, int oldState) {
            // 1: preparing
            if (state == 1) {
                DialogUtils.showLoading(view.getContext(), "加载中...", false, null);
            }
        }
    };

    /**
     * Handle value at the start of a progress-view drag, shown as the old time beside the change.
     */
    private int seekStartTime;
    /**
     * True when the next onDragOffset is the first of a drag; onDragEnd sets it back.
     */
    private boolean seekStarted = true;
    private ProgressView.ProgressListener progressListener = new ProgressView.ProgressListener() {

        boolean wasPlaying = false;

        @Override
        public void onDragStart() {
            // Whether to resume in onDragEnd depends on the state at drag start.
            wasPlaying = playbackView.isPlaying();
            if (wasPlaying) {
                pausePlayback();
            }
        }

        @Override
        public void onProgress(int progress) {
            // Only when the seek bar reports no touch; the seek-bar value is startPos plus the
            // progress, since the player holds just the trimmed clip.
            if (rangeSeekBar.touchMode == 0) {
                playbackView.seekTo(progress);
                MediaObject mediaObject = adapter.getMedia(currentIndex);
                if (mediaObject != null && mediaObject instanceof VideoObject) {
                    //视频，设置左边的位置
                    VideoOb videoOb = findVideoOb((VideoObject) mediaObject);
                    if (videoOb != null) {
                        rangeSeekBar.setProgressValue(videoOb.startPos + progress);
                    }
                }
            }
        }

        @Override
        public void onDragEnd() {
            if (wasPlaying) {
                startPlayback();
            }
            addTimeLayout.setVisibility(View.INVISIBLE);
            seekStarted = true;
            progressView.setDragging(true);
            // Only a drag made while a handle mode was active changes the clip range; any other
            // drag ends here.
            if (rangeSeekBar.touchMode != 1 && rangeSeekBar.touchMode != 2) {
                return;
            }
            //滑动了左右边界，需要更新
            MediaObject mediaObject = adapter.getMedia(currentIndex);
            if (mediaObject != null) {
                VideoOb ob = findVideoOb(mediaObject);
                if (ob != null) {
                    // Commits the handle values in the same way as onRangeChanged, but without the
                    // minimum-span adjustment, because onDragOffset already clamped them.
                    ob.startPos = (int) rangeSeekBar.getLeftValue();
                    ob.endPos = (int) rangeSeekBar.getRightValue();
                    ob.scaledEnd = (int) (ob.endPos * ob.getRatio());
                    ob.rateStart = (int) (ob.startPos * ob.getRatio());
                    int realStart = ob.rateStart + ob.timeStart;
                    int realEnd = ob.scaledEnd + ob.timeStart;
                    ob.mediaObject.setClipRange(realStart, realEnd);
                    adapter.getItems().set(currentIndex, ob.mediaObject);
                    currentMedia = ob.mediaObject;
                    playbackView.clearClips();
                    playbackView.addMedia(currentMedia);
                    playbackView.play();
                    String currentDura = formatTime(ob.endPos - ob.startPos);
                    String totalDura = formatTime((int) ((ob.totalLength - ob.timeStart) / ob.getRatio()));
                    durationText.setText(currentDura + "/" + totalDura);
                }
            }
            startPlayback();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onClick() {
            clickView(null);
        }

        @Override
        public void onDragOffset(int progress) {
            int offset = 0;
            if (rangeSeekBar.touchMode == 1) {
                if (seekStarted) {
                    seekStarted = false;
                    progressView.setDragging(false);
                    seekStartTime = (int) rangeSeekBar.getLeftValue();
                }
            } else if (rangeSeekBar.touchMode == 2) {
                addTimeLayout.setVisibility(View.VISIBLE);
                if (seekStarted) {
                    seekStarted = false;
                    progressView.setDragging(false);
                    seekStartTime = (int) rangeSeekBar.getRightValue();
                }
            } else {
                return;
            }
            addTimeLayout.setVisibility(View.VISIBLE);
            oldTimeText.setText(formatTime(seekStartTime));
            int time;
            VideoOb ob = findVideoOb(currentMedia);
            if (rangeSeekBar.touchMode == 1) {
                // Left handle clamp. For example, with startPos 2000 and right value 5000,
                // progress -3000 gives time 0 and progress -2000; progress 2500 gives 4500, which
                // is cut to 4000 with progress 2000.
                time = progress + ob.startPos;
                if (time < 0) {
                    progress = 0 - ob.startPos;
                    time = 0;
                }
                if (time > rangeSeekBar.getRightValue() - minDuration) {
                    time = (int) (rangeSeekBar.getRightValue() - minDuration);
                    progress = (int) (rangeSeekBar.getRightValue() - minDuration) - ob.startPos;
                }
                if (!((ob.totalLength - ob.timeStart) / ob.getRatio() <= minDuration)) {
                    offset = progress;
                }
                String delta = TimeFormat.formatDelta(time - ob.startPos);
                if (offset < 0) {
                    delta = "-" + delta;
                } else {
                    delta = "+" + delta;
                }
                addTimeText.setText(delta);
                rangeSeekBar.setLeftValue(time);
                // The player is sent to the offset itself, which is a position relative to the old
                // start.
                playbackView.seekTo(offset);
                progressView.setProgress(offset);
            } else {
                // Right handle clamp. For example, with endPos 5000 and a source length of 6000,
                // progress 1500 gives 6500, which is cut to 6000 with progress 1000; the left
                // value plus minDuration is the lower bound.
                time = progress + ob.endPos;
                if (time > (ob.totalLength - ob.timeStart) / ob.getRatio()) {
                    time = (int) ((ob.totalLength - ob.timeStart) / ob.getRatio());
                    progress = time - ob.endPos;
                }
                if (time < rangeSeekBar.getLeftValue() + minDuration) {
                    time = (int) (rangeSeekBar.getLeftValue() + minDuration);
                    progress = (int) (rangeSeekBar.getLeftValue() + minDuration) - ob.endPos;
                }
                if (!((ob.totalLength - ob.timeStart) / ob.getRatio() <= minDuration)) {
                    offset = progress;
                }
                String delta = TimeFormat.formatDelta(offset);
                if (offset < 0) {
                    delta = "-" + delta;
                } else {
                    delta = "+" + delta;
                }
                addTimeText.setText(delta);
                rangeSeekBar.setRightValue(time);
                // The player position is the new end minus startPos, in the player's trimmed time.
                playbackView.seekTo(time - ob.startPos);
                progressView.setProgress(time - ob.startPos);
            }
            MediaObject object = adapter.getMedia(currentIndex);
            if (object != null) {
                VideoOb currentOb = findVideoOb(object);
                if (currentOb != null) {
                    String currentDura = formatTime((int) (rangeSeekBar.getRightValue() - rangeSeekBar.getLeftValue()));
                    String totalDura = formatTime((int) ((currentOb.totalLength - currentOb.timeStart) / currentOb.getRatio()));
                    durationText.setText(currentDura + "/" + totalDura);
                }
            }
        }
    };

    /**
     * When true, back closes the screen without asking; onNewIntent and a finished edit set it.
     */
    private boolean exitOnBack = false;

    /**
     * A result with this code and RESULT_OK means the full editor finished, so this screen closes
     * too.
     */
    private final int videoEditRequest = 16;//videoedit点击确定按钮

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == speedRequest) {
                // The returned record is matched by its media id. The new record keeps the old
                // one's fields, takes the new speed, and rescales the trim positions by oldSpeed /
                // newSpeed; for example, startPos 4000 at speed 1 becomes 2000 at speed 2.
                VideoOb videoOb = data.getParcelableExtra("video_info_key");
                VideoOb oldVideoOb = findVideoOb(videoOb.mediaObject);
                VideoOb newOb = new VideoOb(oldVideoOb);
                newOb.mediaObject = videoOb.mediaObject;
                newOb.setSpeed(videoOb.getSpeed());
                newOb.startPos = (int) (oldVideoOb.startPos * oldVideoOb.getSpeed() / newOb.getSpeed());
                newOb.endPos = (int) (oldVideoOb.endPos * oldVideoOb.getSpeed() / newOb.getSpeed());
                adapter.getItems().set(currentIndex, newOb.mediaObject);
                adapter.notifyDataSetChanged();
                replaceVideoOb(oldVideoOb, newOb);
                updateMenuButtons();
            } else if (requestCode == cropRequest || splitRequest == requestCode) {
                MediaObject mediaObject = data.getParcelableExtra("video_info_key");
                // A video result also refreshes its record; any other media replaces only the
                // adapter item and keeps its old record.
                if (mediaObject instanceof VideoObject) {
                    VideoObject videoObject = (VideoObject) data.getParcelableExtra("video_info_key");
                    VideoOb oldVideoOb = findVideoOb(videoObject);
                    VideoOb newOb = new VideoOb(oldVideoOb);
                    newOb.mediaObject = videoObject;
                    adapter.getItems().set(currentIndex, videoObject);
                    replaceVideoOb(oldVideoOb, newOb);
                } else {
                    adapter.getItems().set(currentIndex, mediaObject);
                }
                updateMenuButtons();
            } else if (requestCode == addVideoRequest) {
                final ArrayList<MediaObject> media = data
                        .getParcelableArrayListExtra("extra_media_objects");
                final int isExtImg = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
                final int size = media.size();
                for (int i = 0; i < size; i++) {
                    final MediaObject selectItem = media.get(i);
                    // Appended items go right after the selection, in order: with currentIndex 1
                    // and two items, they land at 2 and 3 in both lists. When the flag is 1, every
                    // item gets the same returned picture info.
                    adapter.insert(currentIndex + i + 1, selectItem);
                    if (isExtImg == 1) {
                        insertVideoOb(currentIndex + i + 1, selectItem,
                                isExtImg, (ExtPicInfo) data
                                        .getParcelableExtra("extra_ext_pic_info"));
                    } else {
                        insertVideoOb(currentIndex + i + 1, selectItem,
                                isExtImg, null);
                    }
                }
                draggableGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAt(currentIndex);
                    }
                });
            } else if (requestCode == durationRequest) {//图片重新设置时长
                // Non-zero means the value is the new duration for every ordinary picture; zero
                // means the returned record replaces only the selected item's record.
                int applyToAll = data.getIntExtra("extra_media_objects_ext_applytoall", 0);
                if (applyToAll != 0) {
                    //应用到所有普通图片
                    for (int j = 0; j < adapter.getCount(); j++) {
                        MediaObject object = adapter.getMedia(j);
                        if (!(object instanceof VideoObject)) {
                            VideoOb videoob = findVideoOb(object);
                            // Only pictures with mediaType 0 change; all six positions are set
                            // from the new clip range, so trim and source length become the full
                            // duration.
                            if (videoob.mediaType == 0) {
                                object.setClipRange(0, applyToAll);//新时长
                                ((ImageObject) object).setDuration(applyToAll);
                                videoob.startPos = object.getClipStart();
                                videoob.endPos = object.getClipEnd();
                                videoob.rateStart = videoob.startPos;
                                videoob.scaledEnd = videoob.endPos;
                                videoob.timeStart = videoob.startPos;
                                videoob.totalLength = videoob.endPos;
                                adapter.getItems().set(j, videoob.mediaObject);
                            }
                        }

                    }
                } else {
                    //重新设置
                    VideoOb videoOb = data.getParcelableExtra("extra_media_objects");
                    VideoOb oldVideoOb = findVideoOb(adapter.getMedia(currentIndex));
                    replaceVideoOb(oldVideoOb, videoOb);
                    adapter.getItems().set(currentIndex, videoOb.mediaObject);
                }
                adapter.notifyDataSetChanged();
                updateMenuButtons();
            } else if (requestCode == 12) {
                ImageObject object = data.getParcelableExtra("extra_media_objects");
                // The edited picture gets a fresh record with speed 1.0, mediaType 1 and the
                // returned picture info, replacing the record of the loaded media.
                VideoOb newVideoOb = new VideoOb(
                        object.getClipStart(), object.getClipEnd(), object.getClipStart(),
                        object.getClipEnd(), object.getClipStart(), object.getClipEnd(),
                        object, 1.0f, 1,
                        (ExtPicInfo) data.getParcelableExtra("extra_ext_pic_info"));
                adapter.getItems().set(currentIndex, object);
                replaceVideoOb(findVideoOb(currentMedia), newVideoOb);
                currentMedia = adapter.getMedia(currentIndex);
                draggableGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAt(currentIndex);
                    }
                });
            } else if (requestCode == videoEditRequest) {
                //从编辑页面点击
                exitOnBack = true;
                onBackPressed();
                return;
            } else if (requestCode == sortRequest) {
                // The adapter is cleared and refilled in the returned order, videoObs is taken
                // whole from the result, and the first item is selected.
                adapter.release();
                videoObs = data.getParcelableArrayListExtra("sort_mediaob_objects");
                ArrayList<MediaObject> objects = data
                        .getParcelableArrayListExtra("sort_media_objects");
                for (int j = 0; j < objects.size(); j++) {
                    MediaObject object = objects.get(j);
                    adapter.add(object);
                }
                currentIndex = 0;
                draggableGrid.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshAt(currentIndex);
                    }
                });
            }
        }
        // Runs for every result, including cancelled ones, except a finished edit, which closes the
        // screen.
        updateTitle();
    }

    private void addVideoOb(MediaObject object, int isExtImg, ExtPicInfo extPicInfo) {
        // Speed comes from a VideoObject; pictures use 1.0, and all position fields start from the
        // media's own clip start and end.
        float si = 1.0F;
        if ((object instanceof VideoObject)) {
            VideoObject videoObject = (VideoObject) object;
            si = videoObject.getSpeed();
        }
        videoObs.add(new VideoOb(object.getClipStart(), object.getClipEnd(), object.getClipStart(), object
                .getClipEnd(), object.getClipStart(), object.getClipEnd(), object, si, isExtImg, extPicInfo));
    }

    /**
     * Same record as addVideoOb, but inserted at pos so it lines up with the adapter insert.
     */
    private void insertVideoOb(int pos, MediaObject object, int isExtPic, ExtPicInfo extPicInfo) {
        float si = 1.0F;
        if ((object instanceof VideoObject)) {
            VideoObject videoObject = (VideoObject) object;
            si = videoObject.getSpeed();
        }
        videoObs.add(pos, new VideoOb(object.getClipStart(), object.getClipEnd(), object.getClipStart(), object
                .getClipEnd(), object.getClipStart(), object.getClipEnd(), object, si, isExtPic, extPicInfo));
    }

    private int resumePosition = -1;

    @Override
    protected void onPause() {
        // Stores the player position for onResume and pauses playback.
        super.onPause();
        playbackView.onPause();
        if (playbackView != null) {
            resumePosition = playbackView.getCurrentPosition();
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        if (playbackView != null) {
            playbackView.release();
            playbackView = null;
        }
        videoObs.clear();
        super.onDestroy();
        if (adapter != null) {
            adapter.close();
            adapter = null;
        }
        if (ThemeSettings.getInstance() != null) {
            ThemeSettings.getInstance().reset();
        }
        if (!TextUtils.isEmpty(recordPath)) {
            // 有录制的视频，需要删除
            try {
                new File(recordPath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordPath = null;
        }

    }

    private void refreshAt(final int index) {
        // The adapter is rebound first, and selection is posted to the grid so it runs in a later
        // UI pass, after bindAdapter has returned.
        draggableGrid.bindAdapter(adapter);
        draggableGrid.post(new Runnable() {
            public void run() {
                selectIndex(index);
            }
        });
    }

    private void startPlayback() {
        playbackView.play();
        playButtonImage.setImageResource(R.drawable.btn_pause);
        // In split mode the split control's play icon is updated as well.
        if (splitController.isSplitMode()) {
            playStateIcon.setImageResource(R.drawable.btn_pause);
        }
        AnimationHelper.startAnimation(this, playButtonImage);
    }

    private void pausePlayback() {
        // Pausing keeps the position; in normal mode the centre play button is made visible again.
        if (playbackView.isPlaying()) {
            playbackView.pause();
        }
        playButtonImage.setImageResource(R.drawable.btn_play);
        if (splitController.isSplitMode()) {
            playStateIcon.setImageResource(R.drawable.btn_play);
        } else {
            playButtonImage.setVisibility(View.VISIBLE);
        }
    }

    private void stopPlayback() {
        // Same as pausePlayback but stops the player, for when the clip list is about to be
        // replaced.
        if (playbackView.isPlaying()) {
            playbackView.stop();
        }
        playButtonImage.setImageResource(R.drawable.btn_play);
        if (splitController.isSplitMode()) {
            playStateIcon.setImageResource(R.drawable.btn_play);
        } else {
            playButtonImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playbackView.resume();
        // Seeks back to the saved position and plays again only outside split mode and only when
        // the saved value is above 0.
        if (!splitController.isSplitMode() && resumePosition > 0 && playbackView != null) {
            playbackView.seekTo(resumePosition);
            resumePosition = -1;
            startPlayback();
        }
    }

    private String formatTime(int value) {
        return TimeFormat.format(value, true, true);
    }

    /**
     * 镜像控制
     */
    private void toggleMirror() {
        // Toggles flip between 0 and 1, then reloads the item so the preview shows it; any other
        // flip value is left unchanged.
        if (adapter.getCount() > 0) {
            ImageObject currentObject = (ImageObject) adapter.getMedia(currentIndex);
            if (currentObject.getFlip() == 0) {
                currentObject.setFlip(1);
            } else if (1 == currentObject.getFlip()) {
                currentObject.setFlip(0);
            }
            stopPlayback();
            playbackView.clearClips();
            playbackView.addMedia(currentObject);
            startPlayback();
        }
    }

    /**
     * 旋转图片
     */
    private void rotateCurrent() {

        ImageObject currentObject = (ImageObject) adapter.getMedia(currentIndex);
        if (currentObject != null) {
            if (currentObject instanceof VideoObject && ((VideoObject) currentObject).getRegionCount() != 0) {
                ((VideoObject) currentObject).removeRegion();
            }
            int rotation = currentObject.getRotation();
            currentObject.setCropRegion((Rect) null, (Rect) null, 0, 0);
            currentObject.setCropRects(null, null);
            stopPlayback();
            currentObject.setRotation(rotation + 90);
            playbackView.clearClips();
            playbackView.addMedia(currentObject);
            startPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        SelectMediaActivity.running = false;
        stopPlayback();
        if (splitController.isSplitMode()) {
            if (splitController.isActive()) {
                playButtonImage.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                updateTitle();
                backButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                mediaCountText.setVisibility(View.VISIBLE);
                fromSplit = false;
                updateMenuButtons();
                progressView.setEnabledState(true);
            }
        } else {
            if (!exitOnBack) {
                onCreateDialog(1).show();
            } else {
                finish();
                if (adapter != null) {
                    adapter.release();
                    adapter = null;
                }
            }
        }
    }

    /**
     * The player frame takes the video's width over height, for example 1280 by 720 giving about
     * 1.78, and the hint view is hidden.
     */
    protected void onPlayerSizeChanged(int w, int h) {
        if (previewFrame != null) {
            playerFrame.setAspectRatio((float) (w / (h + 0.0)));
            hintView.setVisibility(View.GONE);
        }
    }

    private EnhancePlaybackView.PlaybackListener playbackListener = new EnhancePlaybackView.PlaybackListener() {

        @Override
        public void onPrepared(EnhancePlaybackView player) {
            DialogUtils.dismissLoading();
            //更新视频的宽高比
            onPlayerSizeChanged(player.getVideoWidth(), player.getVideoHeight());
            final MediaObject object = adapter.getMedia(currentIndex);
            VideoOb videoOb = findVideoOb(object);
            if (videoOb != null) {
                String currentDura = formatTime(playbackView.getDuration());
                String totalDura = formatTime((int) ((videoOb.totalLength - videoOb.timeStart) / videoOb.getRatio()));
                durationText.setText(currentDura + "/" + totalDura);
            }
            if (splitController.isSplitMode()) {
                if (pendingIndex >= 0) {
                    playbackView.seekTo(pendingIndex);
                    pausePlayback();
                    pendingIndex = -1;
                }
                progressView.setEnabledState(false);
                splitController.setSplitMode(true);
            } else {
                currentMedia = adapter.getMedia(currentIndex);
                if (videoOb != null) {
                    int dur = (int) ((videoOb.totalLength - videoOb.timeStart) / videoOb.getRatio());
                    rangeSeekBar.setVisibility(View.VISIBLE);
                    rangeSeekBar.setMaxValue((long) dur);
                    rangeSeekBar.setRange(videoOb.startPos, videoOb.endPos);
                    rangeSeekBar.setProgressValue(videoOb.startPos);
                    progressView.setMax(videoOb.endPos - videoOb.startPos);
                    progressView.setProgress(0);
                }
            }
            if (loadingDialog != null) {
                loadingDialog = DialogUtils.createLoading(getApplicationContext(), "加载中...");
                loadingDialog.show();
            }
        }

        @Override
        public boolean onError(EnhancePlaybackView player, int what, int extra) {
            // Returns false after logging and showing a message.
            Log.e("EditPreviewActivity", "Player error:" + what + "," + extra);
            DialogUtils.dismissLoading();
            DialogUtils.showConfirm(EditPreviewActivity.this, "剪辑", "无法预览当前剪辑!", "确定", null, null, null);
            return false;
        }

        @Override
        public void onCompletion(EnhancePlaybackView player) {
            playButtonImage.setImageResource(R.drawable.btn_play);
            if (splitController.isSplitMode()) {
                playStateIcon.setImageResource(R.drawable.btn_play);
            } else {
                playButtonImage.setVisibility(View.VISIBLE);
            }
            if (splitController.isSplitMode()) {
                splitController.resetSplit();
            }
            rangeSeekBar.setProgressValue(rangeSeekBar.getLeftValue());
        }

        @Override
        public void onProgress(EnhancePlaybackView player, int progress) {
            // During a grid drag the player is paused on the second positive progress tick, so it
            // only shows a frame.
            if (dragging && progress > 0) {
                playTickCount++;
                if (playTickCount > 1) {
                    player.pause();
                    playTickCount = 0;
                }
            }
            // During a split result the seek bar gets the raw progress; in normal mode it gets
            // startPos plus progress to place the playhead inside the trim.
            if (fromSplit) {
                if (splitController.isSplitMode()) {
                    splitController.setSplitProgress(progress);
                } else {
                    rangeSeekBar.setProgressValue(progress);
                    progressView.setProgress(progress);
                }
            } else {
                if (splitController.isSplitMode()) {
                    splitController.setSplitProgress(progress);
                } else {
                    VideoOb ob = findVideoOb(currentMedia);
                    if (ob != null) {
                        rangeSeekBar.setProgressValue(ob.startPos + progress);
                    }
                    progressView.setProgress(progress);
                }
            }
        }
    };
}

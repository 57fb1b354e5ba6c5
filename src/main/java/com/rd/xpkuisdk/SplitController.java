/*
 * Runs a video split screen. It lays out a scrolling thumbnail strip of one clip, maps the strip's
 * scroll offset to a time, cuts the clip or one of its segments at that time, and lets a long
 * press drag a segment onto a trash view. setSource() starts the flow: it builds an editor on a
 * background thread and posts it to the handler, which sizes the strip and loads thumbnails.
 * Scroll and touch listeners then keep the progress label current and forward times to Callback.
 * Confirm turns each segment into a VideoObject through collectVideos(). Confirm, cancel, and back
 * with no drag open all call reset(); the shared active and editing flags gate which events reach
 * the callback.
 */
package com.rd.xpkuisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.helper.AppUtils;
import com.rd.xpkuisdk.helper.BackgroundExecutor;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.GuideHelper;
import com.rd.xpkuisdk.helper.ThumbnailConfig;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.model.ClipRegion;
import com.rd.xpkuisdk.model.SplitItem;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.DraggedView;
import com.rd.xpkuisdk.ui.PopupHelper;
import com.rd.xpkuisdk.ui.PriviewLayout;
import com.rd.xpkuisdk.ui.PriviewLinearLayout;
import com.rd.xpkuisdk.ui.VideoThumbNailView;
import com.rd.xpkuisdk.videoeditor.widgets.ScrollChangeListener;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.xpkuisdk.videoeditor.widgets.TouchActionListener;

import java.util.ArrayList;

public class SplitController {
    /**
     * Receives every event of the screen. Apart from onSplitSeek(-1), sent at the start of each
     * split click, positions and done values are times from timeAtScroll(), scroll progress or a
     * computed split time.
     */
    public interface Callback {
        void onSplitCancel();
        void onSplitSeek(int position);
        /**
         * Called after a cut and after a segment is deleted, with the new segment list and a time.
         */
        void onSplitStart(ArrayList<VideoObject> videos, int done);
        void onSplitDone(ArrayList<VideoObject> videos);
        void onSplitStop();
        void onSplitPaused(int done);
        void onSplitProgress(int done);
    }

    private Context context;
    private View rootView;
    private Callback callback;

    /**
     * All views below are looked up once by id in the constructor and kept for the life of the
     * controller.
     */
    private LinearLayout mediaLayout;
    private TimelineHorizontalScrollView scrollView;
    private VideoThumbNailView thumbnailView;
    private FrameLayout draggedLayout;
    private DraggedView trashView;
    private PriviewLinearLayout previewContent;
    private PriviewLayout previewLayout;
    private View splitLayout;
    private TextView progressText;

    /**
     * Ends a drag started by the long-press handler. Cancel only restores touch handling, while
     * delete also removes the dragged segment, re-lays out the strip and reports the new list.
     */
    private DraggedView.DragListener dragListener = new DraggedView.DragListener() {

        @Override
        public void onCancel() {
            // handleBack() also calls onCancel, so the overlay is hidden only when it is shown.
            if (draggedLayout.getVisibility() == View.VISIBLE) {
                draggedLayout.setVisibility(View.GONE);

            }
            thumbnailView.setDragItem(null);
            // These two calls undo the pair made in onLongPress, so the preview intercepts touches
            // again and dragging is off.
            previewLayout.setDragEnabled(false);
            previewContent.setInterceptEnabled(true);
        }

        @Override
        public void onDelete() {
            // The item stored by setDragItem() in onLongPress; a null drag item leaves the list
            // unchanged.
            SplitItem targetObject = thumbnailView.getDragItem();
            if (targetObject != null) {
                thumbnailView.removeItem(targetObject);
            }
            if (draggedLayout.getVisibility() == View.VISIBLE) {
                draggedLayout.setVisibility(View.GONE);

            }
            previewLayout.setDragEnabled(false);
            previewContent.setInterceptEnabled(true);
            if (thumbnailView.getSplitItems().size() < 0) {
                handleBack();
            } else {
                layoutTimeline();
                // The time and segment list are read 200 ms later instead of at once, so the
                // layout set by layoutTimeline() has time to apply before scrollX is read.
                scrollView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int done = timeAtScroll(scrollView.getScrollX());
                        callback.onSplitStart(collectVideos(), done);
                        updateProgress(scrollView.getScrollX());
                    }
                }, 200);
            }

        }
    };
    /**
     * Screen metrics; two thirds of widthPixels is the cap on the width of a drag preview.
     */
    private DisplayMetrics metrics = CoreUtils.getMetrics();
    /**
     * Events with isTrigger set, and all events while not active, are ignored. The rest update the
     * label and, only while editing, report the time at scrollX: a change as progress, idle as
     * pause and touch as seek.
     */
    private ScrollChangeListener scrollListener = new ScrollChangeListener() {

        @Override
        public void onScrollChanged(View scrollView, int scrollX, int scrollY, boolean isTrigger) {
            if (!isTrigger && active) {
                int db = timeAtScroll(scrollX);
                updateProgress(scrollX);
                if (editing) {
                    callback.onSplitProgress(db);
                }
            }
        }

        @Override
        public void onScrollIdle(View scrollView, int scrollX, int clampedDuration, boolean isTrigger) {
            if (!isTrigger && active) {
                int db = timeAtScroll(scrollX);
                updateProgress(scrollX);
                if (editing) {
                    callback.onSplitPaused(db);
                }
            }
        }

        @Override
        public void onScrollTouched(View scrollView, int scrollX, int clampedDuration, boolean isTrigger) {
            if (!isTrigger && active) {
                int db = timeAtScroll(scrollX);
                updateProgress(scrollX);
                if (editing) {
                    callback.onSplitSeek(db);
                }
            }
        }
    };

    /**
     * Set by setSplitMode(); while false, scroll events update the label only and send no
     * callbacks.
     */
    private boolean editing = false;
    /**
     * Full clip length from the editor, used for the length check when no cut has been made yet.
     */
    private int sourceDuration;

    /**
     * Cuts at the current scroll position. With segments, the cut falls inside the segment under
     * the scroll offset; without them, the whole clip is cut at the scroll view's progress.
     */
    private final View.OnClickListener splitClickListener = new View.OnClickListener() {

        // Minimum length, in the same units as segment times, that each side of a cut must keep.
        final int threshold = 50;

        @Override
        public void onClick(View view) {
            // Sent on every click, before any length check.
            callback.onSplitSeek(-1);
            if (hasSegments()) {
                SplitItem targetObject = thumbnailView.getItemAtScroll(scrollView
                        .getScrollX());
                if (targetObject != null) {
                    // Offset of the cut into the segment, floored at 0.
                    int dd = timeAtScroll(scrollView.getScrollX())
                            - targetObject.getStartTime();
                    if (dd < 0)
                        dd = 0;
                    // Both pieces must exceed the threshold. For a segment 1000 to 3000, a cut at
                    // 1040 gives dd 40 and only shows a toast; a cut at 2000 gives dd 1000 with
                    // 1000 left, so it splits.
                    if (dd > threshold
                            && (targetObject.getEndTime() - targetObject.getStartTime() - dd) > threshold) {
                        double MS = targetObject.getStartTime();
                        // Fraction of the segment's pixel width before the scroll offset. With
                        // rect left 200, width 400 and scrollX 300 the ratio is 0.25; with start
                        // 1000 and duration 2000, splitRatio is 1000 + 0.25 × 2000 = 1500.
                        double scrollRatio = (scrollView.getScrollX() - targetObject
                                .getRect().left + 0.0)
                                / targetObject.getRect().width();
                        int splitRatio = (int) (MS + scrollRatio * targetObject.getDuration());
                        thumbnailView.splitAt(splitRatio);
                        callback.onSplitStart(collectVideos(), splitRatio);
                        layoutTimeline();
                    } else {
                        AppUtils.showToast(context, R.string.split_duration_too_low);
                    }
                } else {
                    AppUtils.showToast(context, R.string.split_check_video_length);
                }
            } else {
                // Here both sides need at least the threshold: with sourceDuration 10000, a
                // placement of 30 shows a toast, while 5000 splits at 5000.
                long placement = scrollView.getProgress();
                if (placement >= threshold
                        && (sourceDuration - placement) >= threshold) {
                    int done = (int) placement;
                    thumbnailView.splitAt(done);
                    callback.onSplitStart(collectVideos(), done);
                    layoutTimeline();
                } else {
                    AppUtils.showToast(context, R.string.split_duration_too_low);
                }
            }

        }
    };

    private boolean active = false;

    /**
     * Wires all buttons and listeners; the controller stays inactive until setSource() is called.
     */
    public SplitController(Context context, View root, Callback callback) {
        this.active = false;
        this.rootView = root;
        this.context = context;
        this.callback = callback;
        mediaLayout = (LinearLayout) rootView.findViewById(R.id.timeline_media);
        scrollView = (TimelineHorizontalScrollView) rootView
                .findViewById(R.id.priview_edit_split);
        scrollView.setUseDrawable(true);
        scrollView.setFadingEdgeLength(0);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        thumbnailView = (VideoThumbNailView) rootView
                .findViewById(R.id.split_videoview);
        draggedLayout = (FrameLayout) rootView.findViewById(R.id.thelinearDraggedLayout);
        trashView = (DraggedView) rootView.findViewById(R.id.dragged_info_trash_View);
        previewContent = (PriviewLinearLayout) rootView.findViewById(R.id.the_priview_layout_content);
        previewLayout = (PriviewLayout) rootView.findViewById(R.id.mroot_priview_layout);
        splitLayout = rootView.findViewById(R.id.split_layout);
        progressText = (TextView) rootView.findViewById(R.id.split_item_progress);

        rootView.findViewById(R.id.prepare_split).setOnClickListener(
                splitClickListener);
        // Confirm reports the segments, or reports a cancel, and resets in both cases.
        rootView.findViewById(R.id.split_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ArrayList<VideoObject> videos = collectVideos();
                // collectVideos() gives an empty list when no cut was made, and that case is
                // reported as a cancel.
                if (videos != null && videos.size() >= 1) {
                    callback.onSplitDone(videos);
                } else {
                    callback.onSplitCancel();
                }
                reset();
            }
        });
        rootView.findViewById(R.id.split_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callback.onSplitCancel();
                reset();

            }
        });

        scrollView.setScrollChangeListener(scrollListener);
        scrollView.setTouchActionListener(new TouchActionListener() {

            @Override
            public void onTouchDown() {
                // A touch while editing stops playback and refreshes the label.
                if (editing) {
                    callback.onSplitStop();
                    updateProgress(scrollView.getScrollX());
                }
            }

            // Unlike the scroll listener, this reports progress whether or not editing or active
            // is set.
            @Override
            public void onTouchMove() {
                int position = scrollView.getScrollX();
                updateProgress(position);
                int done = timeAtScroll(position);
                callback.onSplitProgress(done);
            }

            @Override
            public void onTouchUp() {
                updateProgress(scrollView.getScrollX());
                scrollView.finishScroll();
            }
        });
        // A long press on a segment starts dragging a preview of it toward the trash view. It
        // needs at least two segments, so the last one left can't be deleted.
        scrollView.setLongPressListener(new TimelineHorizontalScrollView.LongPressListener() {

            @Override
            public void onLongPress(int x, int y) {
                if (hasSegments()) {
                    trashView.setDragListener(dragListener);
                    final int count = thumbnailView.getSplitItems().size();
                    if (count > 1) {
                        callback.onSplitSeek(scrollView.getProgress());
                        // Hands the gesture to the drag; dragListener's onCancel and onDelete undo
                        // both calls.
                        previewContent.setInterceptEnabled(false);
                        previewLayout.setDragEnabled(true);
                        // The strip's left margin is the half parent width, so subtracting it puts
                        // the press in the same frame as itemLeft and itemRight below. With right
                        // equal to left, the test is itemLeft < press < itemRight.
                        int right = x - scrollView.getHalfParentWidth();
                        int left = x - scrollView.getHalfParentWidth();

                        // find the item under the pressed position
                        SplitItem targetObject = null;
                        for (int i = 0; i < count; i++) {
                            targetObject = (SplitItem) thumbnailView.getSplitItems().get(i);
                            Rect bounds = targetObject.getRect();
                            int itemLeft = bounds.left - scrollView.getScrollX();
                            int itemRight = bounds.right - scrollView.getScrollX();
                            if ((itemLeft < right) && (left < itemRight)) {
                                break;
                            }
                            // Reset so that when nothing matches, targetObject is null after the
                            // loop and no drag starts.
                            targetObject = null;
                        }
                        if (targetObject != null) {
                            draggedLayout.setVisibility(View.VISIBLE);
                            // Strip x shown at the left edge of the scroll view.
                            int position = -scrollView.getHalfParentWidth() + scrollView.getScrollX();
                            Rect targetBounds = targetObject.getRect();

                            int drHeight = 5;

                            // The visible strip window, widened by 2 px on each side and by
                            // drHeight above and below the segment.
                            Rect hotspot = new Rect(position - 2, targetBounds.top - drHeight, position
                                    + CoreUtils.getMetrics().widthPixels + 2, targetBounds.bottom + drHeight);

                            int distance = thumbnailView.getItemLeft(targetObject.getStartTime(), targetObject);
                            // For a segment wider than two thirds of the screen, the preview shows
                            // only a maxWidth window near the press. On a 1080 px screen, maxWidth
                            // is 720; for x 300, scrollX 1000 and a segment from 800 to 3000, xx
                            // is 1300 and distance is min(max(800, 940), 2280) = 940.
                            int maxWidth = metrics.widthPixels / 3 * 2;
                            if (targetObject.getRect().width() > maxWidth) {
                                int centerW = metrics.widthPixels / 2;
                                int xx = scrollView.getScrollX() + x;
                                if (x > centerW) {
                                    distance = Math.min(xx, targetObject.getRect().right) - maxWidth;
                                } else {
                                    distance = Math.min(Math.max(targetObject.getRect().left, (xx - maxWidth / 2)),
                                            targetObject.getRect().right - maxWidth);
                                }
                            }
                            int alignRight = x;

                            Bitmap previewBitmap;
                            // A segment wholly inside the hotspot is dragged from its own
                            // on-screen left edge. Otherwise the image starts at x - distance,
                            // floored at 0.
                            if (hotspot.left < targetBounds.left && targetBounds.right < hotspot.right) {
                                alignRight = targetBounds.left - scrollView.getScrollX() + scrollView.getHalfParentWidth();
                                previewBitmap = createPreviewBitmap(distance, targetObject);
                            } else {
                                alignRight = x - distance;
                                if (alignRight < 0) {
                                    alignRight = 0;
                                }
                                previewBitmap = createPreviewBitmap(distance, targetObject);
                            }

                            int[] location = new int[2];
                            scrollView.getLocationOnScreen(location);
                            int[] location2 = new int[2];
                            View view = rootView.findViewById(R.id.rlPreview);
                            view.getLocationOnScreen(location2);

                            // Vertical offset of the scroll view inside rlPreview on screen, so
                            // the drag image starts level with the strip.
                            int alignTop = location[1] - location2[1];

                            // Recorded so that dragListener.onDelete can find which segment to
                            // remove.
                            thumbnailView.setDragItem(targetObject);
                            final int dragVY = view.getHeight() / 2;
                            final int ALR = alignRight;
                            final int ALT = alignTop;
                            final Bitmap dragBitmap = previewBitmap;
                            trashView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    trashView.setDragCenterY(dragVY);
                                    // The drag bounds are the bitmap's own size placed at (ALR,
                                    // ALT); the drag centre Y is half the preview's height.
                                    trashView.startDrag(dragBitmap, ALR, ALT, ALR + dragBitmap.getWidth(),
                                            ALT + dragBitmap.getHeight());
                                }
                            }, 200);
                        }
                    } else {
                        AppUtils.showToast(scrollView.getContext(), R.string.last_split_cannt_del);
                    }
                }
            }
        });
    }

    /**
     * Draws the thumbnails of an item, shifted left by {@code left}, into a bitmap at most
     * two thirds of the screen wide.
     */
    private Bitmap createPreviewBitmap(int left, SplitItem targetObject) {
        // init() must run before itemHeight is read.
        ThumbnailConfig.init(context);
        int h = ThumbnailConfig.itemHeight;
        ArrayList<ClipRegion> cr = targetObject.getClipRegions();
        int width = 0;
        // The width is the sum of the regions' source widths, capped at two thirds of the screen.
        // The item needs at least one region with positive width, because Bitmap.createBitmap
        // rejects a zero width.
        for (int i = 0; i < cr.size(); i++) {
            width += cr.get(i).sourceRect.width();
        }
        int maxWidth = metrics.widthPixels / 3 * 2;
        width = Math.min(maxWidth, width);
        Bitmap bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect dst = new Rect();
        int splitCount = cr.size();

        Bitmap itemImage;
        for (int i = 0; i < splitCount; i++) {
            ClipRegion mRange = cr.get(i);
            itemImage = thumbnailView.getThumbnail(Integer.valueOf(mRange.thumbnailId));
            // A missing or recycled thumbnail is skipped, which leaves a transparent gap in the
            // new bitmap.
            if (itemImage == null || itemImage.isRecycled()) {
                continue;
            }
            // Regions are moved left by the preview's start offset.
            dst.set(mRange.clipBounds.left - left, mRange.clipBounds.top, mRange.clipBounds.right - left,
                    mRange.clipBounds.bottom);
            // Regions starting past the right edge are not drawn. A region crossing it is cut by
            // the same deltaX in source and destination: with width 720 and dst 650 to 800, deltaX
            // is 80 and dst becomes 650 to 720.
            if (dst.left < width) {
                if (dst.right > width) {
                    int deltaX = dst.right - width;

                    dst.set(dst.left, dst.top, dst.right - deltaX, dst.bottom);

                    canvas.drawBitmap(itemImage,
                            new Rect(mRange.sourceRect.left, mRange.sourceRect.top, mRange.sourceRect.right - deltaX,
                                    mRange.sourceRect.bottom), dst, null);
                } else {
                    canvas.drawBitmap(itemImage, mRange.sourceRect, dst, null);
                }
            }
        }

        canvas.save();
        return bitmap;
    }

    /**
     * Resizes the strip after the segment list changes. It has a left margin of half the parent
     * width and a right margin of half the screen, so a row right edge of 2000, a half width of
     * 500 and a 1080 px screen give a media layout 3040 px wide.
     */
    private void layoutTimeline() {
        Rect layoutBounds = thumbnailView.getLargestRowRect();
        scrollView.setLineWidth(layoutBounds.right);
        scrollView.setDuration((int) thumbnailView.getTotalDuration());
        DisplayMetrics displayMetrics = CoreUtils.getMetrics();
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(layoutBounds.right, ThumbnailConfig.itemHeight);
        lp2.setMargins(scrollView.getHalfParentWidth(), 0, displayMetrics.widthPixels / 2, 0);
        thumbnailView.setLayoutParams(lp2);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(lp2.width + lp2.leftMargin + lp2.rightMargin,
                lp2.height);
        param.setMargins(0, 3, 0, 0);
        mediaLayout.setLayoutParams(param);
    }

    /**
     * With segments, the label shows the time into the segment under scrollX, or 0 when no segment
     * is there; without segments, it shows the scroll view's progress.
     */
    private void updateProgress(int scrollX) {
        int done = 0;
        if (hasSegments()) {
            SplitItem targetObject = thumbnailView.getItemAtScroll(scrollX);
            if (targetObject != null) {
                done = computeRelativePosition(targetObject, scrollX);
            }
        } else {
            done = scrollView.getProgress();
        }
        setProgressText(done);
    }

    private void setProgressText(int done) {
        progressText.setText("+" + TimeFormat.formatDuration(done));
    }

    /**
     * Returns the segment's start time plus the offset that computeRelativePosition() finds at
     * scrollX.
     */
    private int computeSplitPosition(SplitItem targetObject, int scrollX) {
        // sub-clip offset
        int relativePosition = computeRelativePosition(targetObject, scrollX);
        // + source offset
        int itemStart = targetObject.getStartTime();
        int target = itemStart + relativePosition;
        return Math.max(target, Math.min(target, targetObject.getEndTime()));
    }

    /**
     * Scales the pixel offset into the segment to its duration. With rect left 200, width 400,
     * scrollX 300 and duration 2000, this gives 0.25 × 2000 = 500. A scrollX left of the rect
     * gives a negative value, and the int cast truncates.
     */
    private int computeRelativePosition(SplitItem targetObject, int scrollX) {
        int position = (int) ((scrollX - targetObject.getRect().left + 0.0)
                / targetObject.getRect().width() * targetObject.getDuration());
        return (int) Math.max(position, Math.min(position, targetObject.getDuration()));
    }

    /**
     * Returns 0 when segments exist but none lies under scrollX.
     */
    private int timeAtScroll(int scrollX) {
        int MS = 0;
        if (hasSegments()) {
            SplitItem parts = thumbnailView.getItemAtScroll(scrollX);
            if (parts != null) {
                MS = computeSplitPosition(parts, scrollX);
            }
        } else {
            MS = scrollView.getProgress();
        }
        return MS;
    }

    /**
     * Each segment becomes a new VideoObject built from sourceVideo and limited to that segment's
     * timeline range. setSource() must have set sourceVideo first. With no segments, the list is empty.
     */
    public ArrayList<VideoObject> collectVideos() {
        ArrayList<VideoObject> items = new ArrayList<VideoObject>();
        final int count = thumbnailView.getSplitItems().size();
        for (int i = 0; i < count; i++) {
            SplitItem targetObject = (SplitItem) thumbnailView.getSplitItems().get(i);
            // Each copy takes its range from the segment's tlStart and tlEnd, not from its start
            // and end times.
            VideoObject v = new VideoObject(sourceVideo);
            v.setTimelineRange(targetObject.getTlStart(), targetObject.getTlEnd());

            items.add(v);
        }
        return items;
    }

    /**
     * Only decides whether scroll events reach the callback; active is set apart from this.
     */
    public void setSplitMode(boolean isEditing) {
        this.editing = isEditing;
    }

    /**
     * Returns false when a drag was open and only that drag is cancelled; otherwise it resets and
     * returns true.
     */
    public boolean handleBack() {
        previewContent.setInterceptEnabled(true);
        if (draggedLayout.getVisibility() == View.VISIBLE) {
            dragListener.onCancel();
            return false;
        } else {
            reset();
            return true;
        }
    }

    /**
     * Frees the strip's thumbnails, hides the screen, scrolls back to 0 and clears active; editing
     * keeps its value.
     */
    private void reset() {
        thumbnailView.recycle();
        splitLayout.setVisibility(View.GONE);
        previewContent.setInterceptEnabled(true);
        scrollView.appScrollTo(0, true);
        active = false;
    }

    private boolean hasSegments() {
        return thumbnailView.getSplitItems().size() >= 1;
    }

    /**
     * Set by setSource(); loadVideo() and collectVideos() both read it.
     */
    private VideoObject sourceVideo;

    /**
     * Message code for the editor posted by the background task in setSource().
     */
    private final int msgShow = 6;

    /**
     * Created with no looper argument, so it handles messages on the thread that built the
     * controller.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The editor is built on a background thread in setSource() and handed over here. The
                // UI layout then runs on the thread that created this handler.
                case msgShow:
                    // hdx is half the screen width. The scroll half width is hdx minus
                    // split_PlayerState's right and left: with hdx 540, left 20 and right 100, it
                    // is 420.
                    int hdx = CoreUtils.getMetrics().widthPixels / 2;
                    View split_PlayerState = rootView.findViewById(R.id.split_PlayerState);
                    int scrollHalf = hdx - split_PlayerState.getRight() - split_PlayerState.getLeft();
                    scrollView.setHalfParentWidth(scrollHalf);
                    EnhanceVideoEditor editor = (EnhanceVideoEditor) msg.obj;

                    sourceDuration = editor.getDuration();

                    // ret[0] is the strip width and ret[1] its height, and both size the layout
                    // below.
                    int[] ret = thumbnailView.loadVideo(editor, scrollView.getHalfParentWidth(), sourceVideo);

                    scrollView.setLineWidth(ret[0]);
                    scrollView.setDuration(editor.getDuration());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ret[0], ret[1]);
                    lp.setMargins(scrollView.getHalfParentWidth(), 0, hdx, 0);
                    thumbnailView.setLayoutParams(lp);
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(lp.width + lp.leftMargin + lp.rightMargin, lp.height);
                    param.setMargins(0, 10, 0, 0);
                    mediaLayout.setLayoutParams(param);

                    thumbnailView.layoutThumbnails();

                    // When the split guide is enabled, a dialog is shown; its click marks the
                    // guide as shown and then shows a drag hint popup, whose dismissal marks the
                    // drag guide as shown.
                    if (GuideHelper.isSplitGuideEnabled()) {
                        DialogUtils.showGuideDialog(context, false,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        GuideHelper.setSplitGuideShown();
                                        PopupHelper pop = new PopupHelper();
                                        pop.showPopup(thumbnailView, false, true, Gravity.BOTTOM, true, -80,
                                                new PopupHelper.DismissCallback() {

                                                    @Override
                                                    public void onDismiss() {
                                                        GuideHelper.setDragGuideShown();
                                                    }
                                                },
                                                R.string.drag_for_split, 0.5);
                                    }
                                });

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same flag that isSplitMode() returns.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * True from setSource() until the split is confirmed or cancelled.
     */
    public boolean isSplitMode() {
        return active;
    }

    /**
     * Opens the screen for one clip. source.mediaObject must be a VideoObject, or the cast throws.
     * The strip appears only after the background build reaches the handler.
     */
    public void setSource(VideoOb source) {
        splitLayout.setVisibility(View.VISIBLE);
        sourceVideo = (VideoObject) source.mediaObject;
        // The strip's pieces take their timeline ranges from the clip's, as the split plays it.
        sourceVideo.setTimelineRange(0, sourceVideo.getClipDuration());
        // Sets both flags, so scroll events start reaching the callback.
        setSplitMode(true);
        active = true;
        scrollView.setCanScroll(true);
        setProgressText(0);

        // The editor build runs off the calling thread, and its result returns through the handler
        // as msgShow.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                EnhanceVideoEditor editor = new EnhanceVideoEditor(splitLayout.getContext());
                editor.addVideo(sourceVideo);
                editor.build(true);
                handler.sendMessage(handler.obtainMessage(msgShow, editor));
            }
        });
    }

    /**
     * Maps a playback time back to a scroll offset, the inverse of timeAtScroll(). For a segment
     * with start 1000, duration 2000, rect left 200 and width 400, pos 1500 gives a relative
     * scroll of 100 and sx 300. When no segment holds pos, nothing changes.
     */
    public void setSplitProgress(int pos) {
        if (thumbnailView.getSplitItems().size() > 0) {
            // split mode
            SplitItem targetObject = thumbnailView.getItemAtTime(pos);

            if (targetObject != null) {
                int localProgress = Math.max(pos - targetObject.getStartTime(), 0);
                setProgressText(localProgress);
                int relativeScroll = (int) (((double) pos - targetObject.getStartTime()) / targetObject.getDuration() * targetObject.getRect().width());
                int sx = targetObject.getRect().left + relativeScroll;
                scrollView.appScrollTo(sx, true);
            }
        } else {
            // media mode
            scrollView.setProgress(pos);
            setProgressText(pos);
        }
    }

    public void resetSplit() {
        // Scrolls to the strip's width, the far end of the timeline.
        scrollView.appScrollTo(thumbnailView.getWidth(), true);
    }
}

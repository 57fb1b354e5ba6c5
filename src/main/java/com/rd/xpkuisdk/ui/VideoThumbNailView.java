/*
 * Builds and edits a horizontal strip of video thumbnails. loadVideo must run first: it picks how
 * many segments the video gets from its duration and sizes the strip. layoutThumbnails then
 * registers one cache entry per segment, keyed by capture time in ms, and captures frames on a
 * four-thread pool, handing each result back through the handler, which stores it and redraws.
 * splitAt cuts the whole strip or one row into two rows gap pixels apart, and removeItem deletes a
 * row and pulls later rows back. recycle stops the pool, releases the editor and frees every
 * cached bitmap.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.helper.ThumbnailConfig;
import com.rd.xpkuisdk.model.ClipRegion;
import com.rd.xpkuisdk.model.SplitItem;
import com.rd.xpkuisdk.model.ThumbCacheEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draws a strip of video thumbnails. With no rows it paints every cached thumbnail at its
 * own destRect. Once split into one or more rows, it outlines each unselected row and draws that
 * row's clip regions, with rows separated by gap pixels.
 */
public class VideoThumbNailView extends View {
    /**
     * Rows in left-to-right order, empty until the first splitAt; getSplitItems hands out this
     * same list.
     */
    private ArrayList<SplitItem> rows;
    /**
     * The row being dragged; onDraw leaves it out entirely, neither outlined nor painted.
     */
    private SplitItem selectedItem;
    private Paint borderPaint;
    private Rect bitmapDrawRect = new Rect();
    private final String logTag = "videothumbNailView";
    private EnhanceVideoEditor editor;
    private  VideoObject videoObject;
    private int durationMs;
    /**
     * Capture time of the extra half-width thumbnail when the duration is not a whole number of
     * segments, or -1 when there is none.
     */
    private int lastSegmentTime = -1;
    /**
     * Width and height of the whole strip in pixels; loadVideo returns this same array on each
     * call.
     */
    private int[] bounds = new int[2];
    private int thumbWidth = ThumbnailConfig.defaultWidth;
    private int thumbHeight = ThumbnailConfig.defaultHeight;
    private final int msgRefresh = 10;
    /**
     * True while onDraw runs, so a refresh message arriving then does not request another
     * invalidate.
     */
    private boolean isDrawing = false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view; worker threads post capture results here instead of touching the cache themselves.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefresh:
                    if (!isDrawing) {
                        invalidate();
                    }
                    break;
            }
        };
    };
    private ExecutorService executor = null;
    /**
     * Keyed by capture time in ms. A key present with a null bitmap marks a frame already
     * requested, so it is not queued again.
     */
    private HashMap<Integer, ThumbCacheEntry> bitmapCache;
    /**
     * Horizontal pixels inserted between the two halves on every split. removeItem pulls later rows
     * back by the deleted width plus this gap.
     */
    private  final int gap = 40;
    /**
     * Replaced by loadVideo with a count based on the duration.
     */
    private int segmentTotal = 40;
    private int segmentDuration = 0;
    private final int defaultSegments = 2;

    public VideoThumbNailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbNailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rows = new ArrayList<>();
        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.white));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        initCache(context);
    }

    public ArrayList<SplitItem> getSplitItems() {
        return rows;
    }

    public void removeItem(SplitItem delItem) {
        rows.remove(delItem);
        final int delta = delItem.getRect().width() + gap;
        // Later rows are those starting at or after the deleted row's end. Their times drop by the
        // deleted duration: deleting a row covering 2000 to 5000 ms turns a later row of 5000 to
        // 8000 into 2000 to 5000.
        for (int i = 0; i < rows.size(); i++) {
            SplitItem ri = rows.get(i);
            if (ri.getStart() >= delItem.getEnd()) {
                ri.getRect().offset(-delta, 0);
                for (int j = 0; j < ri.getClipRegions().size(); j++) {
                    ClipRegion cr = ri.getClipRegions().get(j);
                    cr.clipBounds.offset(-delta, 0);
                }
                ri.setStart((int) (ri.getStart() - delItem.getDuration()));
                ri.setEnd((int) (ri.getEnd() - delItem.getDuration()));
            }
        }
        // Bitmaps are freed only for regions with neither flag. A split marks the left piece
        // visible and the right piece cutLeft, so a thumbnail still shown by the neighbouring row
        // keeps its bitmap.
        for (int j = 0; j < delItem.getClipRegions().size(); j++) {
            ClipRegion cr = delItem.getClipRegions().get(j);
            if (cr != null) {
                if (!cr.cutLeft && !cr.visible) {
                    ThumbCacheEntry entry = bitmapCache.remove(cr.thumbnailId);
                    if (null != entry) {
                        entry.recycle();
                    }
                }
            }
        }
        // Clears the drag selection, which also triggers a redraw.
        setDragItem(null);
    }

    public void setDragItem(SplitItem item) {
        selectedItem = item;
        invalidate();
    }

    public SplitItem getDragItem() {
        return selectedItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        isDrawing = true;
        // Bitmap filtering smooths the scaled thumbnails.
        final PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        boolean multirow = rows != null && rows.size() > 0;
        if (multirow) {
            for (SplitItem item : rows) {
                if (selectedItem != item) {
                    Rect r = item.getRect();
                    // Inset by 1 px so the stroke stays inside the row's bounds.
                    Rect dst = new Rect(r.left + 1, r.top + 1, r.right - 1, r.bottom - 1);
                    canvas.drawRect(dst, borderPaint);
                }
            }
            // Thumbnails are drawn in a second pass over the outlines; their 2 px vertical inset
            // leaves the outline's top and bottom edges visible.
            for (SplitItem item : rows) {
                if (selectedItem != item) {
                    ArrayList<ClipRegion> list = item.getClipRegions();
                    int nRegions = list.size();
                    for (int iregion = 0; iregion < nRegions; iregion++) {
                        ClipRegion cr = list.get(iregion);
                        Bitmap bitmap = getThumbnail(cr.thumbnailId);
                        if (bitmap == null || bitmap.isRecycled()) {
                            continue;
                        }
                        int left = cr.clipBounds.left;
                        int top = cr.clipBounds.top + 2;
                        int right = cr.clipBounds.right;
                        int bottom = cr.clipBounds.bottom - 2;
                        boolean cutRight = true;
                        int srcLeft = cr.sourceRect.left;
                        int srcRight = cr.sourceRect.right;
                        // cutLeft trims 2 px from the left of both source and destination, and
                        // visible trims 2 px from the right. A region with either flag draws that
                        // sub-rectangle of the bitmap; one with neither scales the whole bitmap
                        // into its bounds.
                        if (cr.cutLeft) {
                            cutRight = false;
                            left = cr.clipBounds.left + 2;
                            srcLeft += 2;
                        }
                        if (cr.visible) {
                            cutRight = false;
                            right = right - 2;
                            srcRight -= 2;
                        }
                        bitmapDrawRect.set(left, top, right, bottom);
                        if (!cutRight) {
                            canvas.drawBitmap(bitmap, new Rect(srcLeft, cr.sourceRect.top + 2,
                                    srcRight, cr.sourceRect.bottom - 2), bitmapDrawRect, null);
                        } else {
                            canvas.drawBitmap(bitmap, null, bitmapDrawRect, null);
                        }
                    }
                }
            }
        } else {
            // Before any split each cache entry carries its own source and destination rects;
            // entries still waiting for their bitmap are skipped.
            Iterator<Map.Entry<Integer, ThumbCacheEntry>> iter = bitmapCache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, ThumbCacheEntry> entry = iter.next();
                ThumbCacheEntry dd = entry.getValue();
                if (dd != null && dd.bitmap != null && !dd.bitmap.isRecycled()) {
                    canvas.drawBitmap(dd.bitmap, dd.srcRect, dd.destRect, null);
                }
            }
        }
        isDrawing = false;
    }

    /**
     * Computes the thumbnail layout for the video and returns its total width and height.
     */
    public int[] loadVideo(EnhanceVideoEditor editor, int timeMs, VideoObject item) {
        this.videoObject = item;
        this.editor = editor;
        int duration = this.editor.getDuration();
        // Segments by duration: under 5 s gives 2, under 10 s gives 8, under 60 s one per 2 s
        // (30000 ms gives 15), and longer videos get 40.
        if (duration < 5000) {
            segmentTotal = defaultSegments;
        } else if (duration < 10000) {
            segmentTotal = 8;
        } else if (duration < 60 * 1000) {
            segmentTotal = duration / 2000;
        } else {
            segmentTotal = 40;
        }
        durationMs = this.editor.getDuration();
        // Integer division; for example 25000 ms over 12 segments gives 2083 ms each.
        segmentDuration = durationMs / segmentTotal;
        // Thumbnail width follows the video's aspect ratio at the fixed thumbHeight; a 1920x1080
        // video with height 90 would give 160.
        thumbWidth = (int) (item.getWidth() / (item.getHeight() + 0.0) * thumbHeight);
        bounds[0] = thumbWidth * segmentTotal;
        // When segments do not divide the duration exactly, the strip gets half a thumbnail more,
        // taken from a frame near the end: 25000 % 2083 = 4, so lastSegmentTime = (int) (2083 *
        // 11.9) = 24787.
        if (durationMs % segmentDuration != 0) {
            lastSegmentTime = (int) (segmentDuration * (segmentTotal - 0.1));
            bounds[0] += thumbWidth / 2;
        } else {
            lastSegmentTime = -1;
        }
        bounds[1] = thumbHeight;
        return bounds;
    }

    private void initCache(final Context context) {
        bitmapCache = new HashMap<>();
    }

    /**
     * Created lazily with four threads, and again after recycle has shut the previous pool down.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(4);
                }
            }
        }
        return executor;
    }

    /**
     * Replaces any entry with the same id, which is how a captured frame takes the place of its
     * placeholder.
     */
    private void putCacheEntry(final Integer photoId, final Rect srcRect, final Rect destRect,
                               final boolean cutLeft, final boolean visible, final Bitmap bitmap) {
        ThumbCacheEntry en = new ThumbCacheEntry(photoId, srcRect, destRect, cutLeft, visible);
        en.bitmap = bitmap;
        bitmapCache.put(photoId, en);
    }

    /**
     * Returns null both for unknown ids and for frames still being captured.
     */
    public Bitmap getThumbnail(final Integer photoId) {
        ThumbCacheEntry en = bitmapCache.get(photoId);
        if (en != null) {
            return en.bitmap;
        }
        return null;
    }

    /**
     * Requests one frame per segment, sampled at its middle. For example, 4 segments of 1000 ms
     * give 500, 1500, 2500 and 3500 (durationMs - 500). The first is flagged cutLeft and the last
     * visible. Relies on loadVideo having run first.
     */
    public void layoutThumbnails() {
        Rect destRect = new Rect(0, 0, thumbWidth, thumbHeight);
        Rect sourceRect = new Rect(0, 0, thumbWidth, thumbHeight);
        int time = segmentDuration / 2;
        loadThumbnail(time, sourceRect, new Rect(destRect), true, false);
        // Middle segments; with segmentTotal 2 this loop does not run, so the strip has only its
        // first and last thumbnails.
        for (int i = 1; i < segmentTotal - 1; i++) {
            destRect = new Rect(destRect.right, destRect.top, destRect.right + thumbWidth, destRect.bottom);
            time += segmentDuration;
            loadThumbnail(time, sourceRect, destRect, false, false);
        }
        // With a leftover fraction, the last full segment gets a normal thumbnail, and the
        // half-width one sits against the strip's right edge, showing the left half of the frame
        // at lastSegmentTime.
        if (lastSegmentTime > 0) {
            time += segmentDuration; // last thumbnail
            destRect = new Rect(destRect.right, destRect.top, destRect.right + thumbWidth, destRect.bottom);
            loadThumbnail(time, sourceRect, destRect, false, false);
            sourceRect = new Rect(0, 0, thumbWidth / 2, thumbHeight);
            destRect = new Rect(bounds[0] - thumbWidth / 2, destRect.top, bounds[0], destRect.bottom);
            loadThumbnail(lastSegmentTime, sourceRect, destRect, false, true);
        } else {
            destRect = new Rect(destRect.right, destRect.top, destRect.right + thumbWidth, destRect.bottom);
            loadThumbnail(durationMs - segmentDuration / 2, sourceRect, destRect, false, true);
        }
    }

    private void loadThumbnail(final int photoId, final Rect srcRect,
                               final Rect destRect, final boolean cutLeft, final boolean visible) {
        // An already captured frame only needs a redraw.
        Bitmap bitmap = getThumbnail(photoId);
        if (bitmap != null) {
            handler.sendEmptyMessage(msgRefresh);
        } else {
            ThumbCacheEntry en = bitmapCache.get(photoId);
            if (en == null) {
                // The placeholder with a null bitmap is stored before submitting, so repeated
                // calls for the same time queue a single capture.
                putCacheEntry(photoId, srcRect, destRect, cutLeft, visible, bitmap);
                final EnhanceVideoEditor ed = editor;
                getExecutor().execute(new Runnable() {
                    public void run() {
                        final Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight,
                                Bitmap.Config.ARGB_8888);
                        boolean ok = false;
                        if (null != ed) {
                            // Holding the editor's lock and comparing with the current editor
                            // keeps a capture from running on an editor that recycle has released
                            // or loadVideo has replaced.
                            synchronized (ed) {
                                ok = ed == editor && ed.captureFrame(photoId, bitmap);
                            }
                        }
                        if (ok) {
                            handler.post(new Runnable() {
                                public void run() {
                                    // Checked again on the handler's thread; if the editor changed
                                    // in the meantime, the bitmap is dropped.
                                    if (ed == editor) {
                                        putCacheEntry(photoId, srcRect, destRect, cutLeft, visible, bitmap);
                                        handler.sendEmptyMessage(msgRefresh);
                                    } else {
                                        bitmap.recycle();
                                    }
                                }
                            });
                        } else {
                            // A failed capture leaves the placeholder in place, so that time is
                            // not requested again.
                            bitmap.recycle();
                        }
                    }
                });
            }
        }
    }

    public void recycle() {
        if (null != executor) {
            // shutdownNow interrupts running captures and discards queued ones.
            executor.shutdownNow();
            executor = null;
        }
        if (null != editor) {
            // Released under the same lock the capture tasks take, so each task either finishes
            // before the release or afterwards finds editor null and skips the capture.
            synchronized (editor) {
                editor.release();
                editor = null;
            }
        }
        rows.clear();
        Iterator<Map.Entry<Integer, ThumbCacheEntry>> iter = bitmapCache.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, ThumbCacheEntry> entry = iter.next();
            ThumbCacheEntry dd = entry.getValue();
            if (null != dd) {
                dd.recycle();
            }
        }
        bitmapCache.clear();
        invalidate();
    }

    /**
     * Picks the row whose right edge is furthest right; on a tie the first row wins, and with no
     * rows an empty rect at 0 is returned.
     */
    public Rect getLargestRowRect() {
        Rect r = new Rect(0, 0, 0, 0);
        for (int i = 0; i < rows.size(); i++) {
            Rect ri = rows.get(i).getRect();
            if (r.right < ri.right) {
                r = ri;
            }
        }
        return r;
    }

    /**
     * Sum of end minus start over all rows; 0 before the first split.
     */
    public long getTotalDuration() {
        long sum = 0;
        for (int i = 0; i < rows.size(); i++) {
            SplitItem row = rows.get(i);
            sum += row.getEnd() - row.getStart();
        }
        return sum;
    }

    // Note: x is relative to view
    public int getItemLeft(int timeMs, SplitItem row) {
        // Linear map from time to x within the row. Example: left 240, width 400, start 2000 ms,
        // duration 4000 ms; 3000 ms maps to 240 + 0.25 * 400 = 340.
        double a = row.getRect().left;
        double b = row.getRect().width();
        double c = row.getStart();
        double d = row.getDuration();
        return (int) (a + (timeMs - c + 0.0) / d * b);
    }

    /**
     * Both branches read videoObject, so loadVideo must have run first.
     */
    public void splitAt(int timeMs) {
        int index = indexOfRowAtTime(timeMs);
        ArrayList<ClipRegion> cr0 = new ArrayList<>();
        ArrayList<ClipRegion> cr1 = new ArrayList<>();
        if (index != -1) {
            SplitItem srcItem = rows.get(index);
            ArrayList<ClipRegion> clipRegions = srcItem.getClipRegions();
            final int nx = getItemLeft(timeMs, srcItem);
            Log.d(logTag, "nx...." + nx);
            int nRegions = clipRegions.size();
            // Regions entirely left of nx stay; regions entirely right move gap px right, with
            // their bounds shifted in place. A region spanning nx becomes two regions on the same
            // thumbnail: the left one flagged visible, the right one flagged cutLeft and moved gap
            // px right.
            for (int i = 0; i < nRegions; i++) {
                ClipRegion cr = clipRegions.get(i);
                if (cr.clipBounds.left <= nx) {
                    if (nx <= cr.clipBounds.right) {
                        // The left piece's source width equals its destination width, nx - left,
                        // so the thumbnail is not rescaled.
                        Rect src0 = new Rect(
                                cr.sourceRect.left,
                                0,
                                cr.sourceRect.left
                                        + (nx - cr.clipBounds.left), cr.clipBounds.bottom);
                        Rect dst0 = new Rect(cr.clipBounds.left, 0, nx,
                                cr.clipBounds.bottom);
                        cr0.add(new ClipRegion(cr.thumbnailId, src0, dst0, cr.cutLeft, true));
                        Rect src1 = new Rect(src0.right, 0, cr.sourceRect.right,
                                cr.sourceRect.bottom);
                        Rect dst1 = new Rect(nx + gap, 0, cr.clipBounds.right + gap,
                                cr.clipBounds.bottom);
                        cr1.add(new ClipRegion(cr.thumbnailId, src1, dst1, true, cr.visible));
                    } else {
                        cr0.add(new ClipRegion(cr.thumbnailId, cr.sourceRect, cr.clipBounds, cr.cutLeft, cr.visible));
                    }
                } else {
                    cr.clipBounds.offset(gap, 0);
                    cr1.add(new ClipRegion(cr.thumbnailId, cr.sourceRect, cr.clipBounds, cr.cutLeft, cr.visible));
                }
            }
            ArrayList<SplitItem> tmpList1 = new ArrayList<>();
            tmpList1.addAll(rows);
            // Construct new rows from index to (index+1)
            rows.clear();
            for (int i = 0; i < index; i++) {
                rows.add(tmpList1.get(i));
            }
            SplitItem newItem0 = new SplitItem();
            newItem0.setStart(srcItem.getStart());
            newItem0.setEnd(timeMs);
            newItem0.setTlStart(srcItem.getTlStart());
            // Timeline end = timeline start + duration * the video's timeline scale; the second
            // half starts there and keeps the old end.
            newItem0.setTlEnd((int) (srcItem.getTlStart() + newItem0.getDuration()*videoObject.getTimelineScale()));//设置时间线的时间
            newItem0.setClipRegions(cr0);
            newItem0.setRect(new Rect(srcItem.getRect().left, srcItem.getRect().top,
                    nx , srcItem.getRect().bottom));
            rows.add(newItem0);

            SplitItem newItem1 = new SplitItem();
            newItem1.setClipRegions(cr1);
            newItem1.setStart(timeMs);
            newItem1.setEnd((int) srcItem.getEnd());
            newItem1.setTlStart(newItem0.getTlEnd());
            newItem1.setTlEnd(srcItem.getTlEnd());
            newItem1.setRect(new Rect(nx + gap, srcItem.getRect().top,
                    srcItem.getRect().right + gap, srcItem.getRect().bottom));
            rows.add(newItem1);
            int size = tmpList1.size();
            // Rows after the split move right by gap, but only those whose timeline start is at or
            // after the second new row's timeline end.
            for (int i = index + 1; i < size; i++) {
                SplitItem tmpItem1 = tmpList1.get(i);
                if (tmpItem1.getTlStart() >= newItem1
                        .getTlEnd()) {
                    for (int j = 0; j < tmpItem1.getClipRegions().size(); j++) {
                        ClipRegion cr = tmpItem1.getClipRegions().get(j);
                        cr.clipBounds.offset(gap, 0);
                    }
                    tmpItem1.getRect().offset(gap, 0);
                }
                rows.add(tmpItem1);
            }
            tmpList1.clear();
        } else {
            // Whole-strip branch, taken when no row contains timeMs, which is always the case
            // before the first split. nx maps time onto the view width: 1200 px wide, 30000 ms
            // long and 10000 ms gives 400.
            int nx = (int) (timeMs * ((getWidth() + 0.0) / durationMs));
            SplitItem newItem0 = new SplitItem();
            newItem0.setStart(0);
            newItem0.setEnd(timeMs);
            newItem0.setTlStart(videoObject.getTimelineStart());
            newItem0.setTlEnd((int) (newItem0.getTlStart() +
                    newItem0.getDuration()*videoObject.getTimelineScale()));
            Iterator<Map.Entry<Integer, ThumbCacheEntry>> iter = bitmapCache.entrySet()
                    .iterator();
            // bx ends up as the second row's right edge: it starts at nx + gap and grows to the
            // rightmost destination edge right of the cut.
            int bx = nx + gap;
            while (iter.hasNext()) {
                Map.Entry<Integer, ThumbCacheEntry> entry = iter.next();
                ThumbCacheEntry dd = entry.getValue();
                // Regions are added in HashMap iteration order, not in left-to-right order.
                if (dd.destRect.left <= nx) {
                    if (nx <= dd.destRect.right) {
                        int off = nx - dd.destRect.left;
                        // off is capped at thumbWidth.
                        if (off > thumbWidth) {
                            off = thumbWidth;
                        }
                        Rect s0 = new Rect(0, 0, off, dd.srcRect.bottom);
                        Rect d0 = new Rect(dd.destRect.left, 0, nx, dd.destRect.bottom);
                        cr0.add(new ClipRegion(dd.thumbnailId, s0, d0, dd.cutLeft, true));
                        Rect s1 = new Rect(off, 0, dd.srcRect.right, dd.srcRect.bottom);
                        Rect d1 = new Rect(nx + gap, 0, dd.destRect.right + gap,
                                dd.destRect.bottom);
                        cr1.add(new ClipRegion(dd.thumbnailId, s1, d1, true, dd.visible));
                        if (d1.right >= bx) {
                            bx = d1.right;
                        }
                    } else {
                        cr0.add(new ClipRegion(dd.thumbnailId, dd.srcRect, dd.destRect, dd.cutLeft,
                                false));
                    }
                } else {
                    // Shifts the cache entry's own destRect, so the entry keeps the new position.
                    dd.destRect.offset(gap, 0);
                    cr1.add(new ClipRegion(dd.thumbnailId, dd.srcRect, dd.destRect, false, dd.visible));
                    if (dd.destRect.right >= bx) {
                        bx = dd.destRect.right;
                    }
                }
            }
            newItem0.setClipRegions(cr0);
            newItem0.setRect(new Rect(0, 0, nx, thumbHeight));//nx记录点为在时间轴中的位置
            rows.add(newItem0);
            SplitItem newItem1 = new SplitItem();
            newItem1.setStart(timeMs);
            newItem1.setEnd(durationMs);
            newItem1.setTlStart(newItem0.getTlEnd());
            newItem1.setTlEnd(videoObject.getTimelineEnd());
            newItem1.setRect(new Rect(nx + gap, 0, bx, thumbHeight));
            newItem1.setClipRegions(cr1);
            rows.add(newItem1);
        }
        invalidate();
    }

    public SplitItem getItemAtTime(int timeMs) {
        int index = indexOfRowAtTime(timeMs);
        if (index >= 0 && index < rows.size()) {
            return rows.get(index);
        }
        return null;
    }

    /**
     * Rows match on start < time <= end, so a time equal to a row's start belongs to the row
     * before it, and time 0 matches no row.
     */
    public int indexOfRowAtTime(int timeMs) {
        int nRows = rows.size();
        for (int i = 0; i < nRows; i++) {
            SplitItem ri = rows.get(i);
            if (ri.getStart() < timeMs && timeMs <= ri.getEnd()) {
                return i;
            }

        }
        return -1;
    }

    public SplitItem getItemAtScroll(int x) {
        int nRows = rows.size();
        for (int i = 0; i < nRows; i++) {
            SplitItem ri = rows.get(i);
            // Allows 5 px past the right edge; the first matching row wins.
            if (ri.getRect().left <= x && x <= ri.getRect().right + 5) {
                return ri;
            }

        }
        return null;
    }


}

package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.ArrayList;

/**
 * The video's timeline as a strip, with the effects on it as segments (an id, a start and an end
 * in ms, a text). A touched segment is selected; while moveable, dragging the selected one moves
 * it along the timeline.
 */
public class ThumbNailLine extends View {
    /** Width of one second of video on the strip, in dp. */
    private static final int DP_PER_SECOND = 40;

    private static class Segment {
        int id;
        int start;
        int end;
        String text;

        Segment(int id, int start, int end, String text) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    private final ArrayList<Segment> segments = new ArrayList<Segment>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ThumbNailListener listener;
    private int duration;
    private int contentWidth;
    private int padding;
    private int startX;
    private int scrollXPosition;
    private int selectedId = -1;
    private boolean editable;
    private boolean moveable;
    private float downX;
    private int downStart;
    private boolean dragging;
    private int endSpace;

    public ThumbNailLine(Context context) {
        this(context, null);
    }

    public ThumbNailLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) (10 * getResources().getDisplayMetrics().density);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setThumbListener(ThumbNailListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    /**
     * Sizes the strip for the editor's duration.
     *
     * @return the strip's width and height
     */
    public int[] layoutFor(EnhanceVideoEditor editor, int leftPadding) {
        duration = editor.getDuration();
        float density = getResources().getDisplayMetrics().density;
        contentWidth = (int) (duration / 1000.0 * DP_PER_SECOND * density);
        return new int[]{contentWidth, (int) (48 * density)};
    }

    public int getPadding() {
        return padding;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public void setScrollXPosition(int x) {
        scrollXPosition = x;
    }

    /** The strip's width in px: the scroll x of the video's end. */
    public double getCurrentPosition() {
        return contentWidth;
    }

    public void setItems(ArrayList<SubtitleInfo> items) {
        segments.clear();
        for (SubtitleInfo info : items) {
            segments.add(new Segment(info.getId(), info.getTimelineFrom(), info.getTimelineTo(), info.getText()));
        }
        invalidate();
    }

    /**
     * Adds a segment, leaving the selection: while the effect panel adds one, the selected segment
     * is the one its recording must stop at.
     */
    public void addSegment(int start, int end, String text, int id) {
        segments.add(new Segment(id, start, end, text));
        invalidate();
    }

    private Segment find(int id) {
        for (Segment s : segments) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    public void updateSpan(int id, int start, int end) {
        Segment s = find(id);
        if (s != null) {
            s.start = start;
            s.end = end;
            invalidate();
        }
    }

    public void stretchSpan(int id, int start, int end) {
        updateSpan(id, start, end);
    }

    public void setSpanText(int id, String text) {
        Segment s = find(id);
        if (s != null) {
            s.text = text;
            invalidate();
        }
    }

    public void removeThumb(int id) {
        segments.remove(find(id));
        if (selectedId == id) {
            selectedId = -1;
        }
    }

    /** @return the segment's start and end in ms, or null */
    public int[] getSegmentBounds(int id) {
        Segment s = find(id);
        return s == null ? null : new int[]{s.start, s.end};
    }

    /** @return the segment's left and right on the strip in px, or null */
    public int[] getSegmentRange(int id) {
        Segment s = find(id);
        return s == null ? null : new int[]{timeToX(s.start), timeToX(s.end)};
    }

    /** @return the index of the selected segment, or -1 */
    public int getSelectedIndex() {
        return segments.indexOf(find(selectedId));
    }

    public int getSegmentStart(int index) {
        return segments.get(index).start;
    }

    public void selectThumb(int id) {
        selectedId = id;
        invalidate();
    }

    public void highlight(int id) {
        selectThumb(id);
    }

    public void clearSelection() {
        selectedId = -1;
        invalidate();
    }

    public void clearAll() {
        segments.clear();
        selectedId = -1;
        invalidate();
    }

    public void notifyChanged() {
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /*
     * The names the music timeline (MoreMusicFragment) calls: a track is a segment whose end
     * follows the recording, the strip scrolls with the timeline and its tracks can be dragged.
     */

    public int[] calcThumbSize(EnhanceVideoEditor editor, int leftPadding) {
        return layoutFor(editor, leftPadding);
    }

    public void setListener(ThumbNailListener listener) {
        setThumbListener(listener);
    }

    public void setScrollable(boolean scrollable) {
        setEditable(scrollable);
    }

    public void setSnapEnabled(boolean enabled) {
        setMoveable(enabled);
    }

    /** The space after the strip's end, which the timeline scrolls past. */
    public void setEndSpace(int space) {
        endSpace = space;
    }

    public void setScrollOffset(int x) {
        setScrollXPosition(x);
    }

    /** @return the strip's width in px with the space after it */
    public double getTotalWidth() {
        return contentWidth + endSpace;
    }

    public void setSelectedRange(int start, int end, String text, int id) {
        addSegment(start, end, text, id);
        selectThumb(id);
    }

    /** The track's end follows the position reached. */
    public void setSelectedPosition(int id, int position) {
        Segment s = find(id);
        if (s != null) {
            updateSpan(id, s.start, position);
        }
    }

    public void selectById(int id) {
        selectThumb(id);
    }

    public int[] getRange(int id) {
        return getSegmentBounds(id);
    }

    public void removeItem(int id) {
        removeThumb(id);
        invalidate();
    }

    public void setThumbs(ArrayList<SubtitleInfo> items) {
        setItems(items);
    }

    /** @return the tracks as SubtitleInfo(start, end, id) */
    public ArrayList<SubtitleInfo> getItemList() {
        ArrayList<SubtitleInfo> list = new ArrayList<SubtitleInfo>();
        for (Segment s : segments) {
            list.add(new SubtitleInfo(s.start, s.end, s.id));
        }
        return list;
    }

    private int timeToX(int time) {
        return duration == 0 ? padding : padding + (int) ((long) time * contentWidth / duration);
    }

    private int xToTime(float x) {
        return contentWidth == 0 ? 0 : (int) ((x - padding) * duration / contentWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            return false;
        }
        Segment s = find(selectedId);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Segment hit = null;
                for (Segment seg : segments) {
                    if (timeToX(seg.start) <= event.getX() && event.getX() <= timeToX(seg.end)) {
                        hit = seg;
                    }
                }
                if (hit == null) {
                    return false;
                }
                boolean selected = hit.id != selectedId;
                selectedId = hit.id;
                downX = event.getX();
                downStart = hit.start;
                dragging = false;
                if (listener != null) {
                    listener.onThumbClicked(selected, hit.id);
                    listener.onCheckItem(false, hit.id);
                    listener.onDragStart();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moveable && s != null) {
                    int length = s.end - s.start;
                    s.start = Math.max(0, Math.min(duration - length,
                            downStart + xToTime(event.getX()) - xToTime(downX)));
                    s.end = s.start + length;
                    dragging = true;
                    if (listener != null) {
                        listener.onSegmentDragged(s.id, s.start, s.end);
                        listener.onMove(s.id, s.start, s.end);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && s != null && listener != null) {
                    listener.onSegmentDragEnd(s.id, s.start, s.end);
                    listener.onTouch(s.id, s.start, s.end);
                }
                dragging = false;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(padding, 0, padding + contentWidth, getHeight(), paint);
        for (Segment s : segments) {
            paint.setColor(s.id == selectedId ? Color.rgb(255, 140, 0) : Color.rgb(70, 130, 180));
            canvas.drawRect(timeToX(s.start), 0, timeToX(s.end), getHeight(), paint);
            if (s.text != null) {
                paint.setColor(Color.WHITE);
                canvas.drawText(s.text, timeToX(s.start) + 4, getHeight() / 2f, paint);
            }
        }
    }
}

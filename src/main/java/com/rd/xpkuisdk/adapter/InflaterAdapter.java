package com.rd.xpkuisdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.rd.xpk.editor.modal.MediaObject;

import java.util.ArrayList;

/**
 * Base of the arrange strip's adapter: the list of media it shows, in display order, and the
 * inflater for its cells. Subclasses say how an item moves while dragged.
 */
public abstract class InflaterAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected ArrayList<MediaObject> items = new ArrayList<MediaObject>();

    public InflaterAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * A drag of the item at position has started.
     */
    public abstract void onDragStart(int position);

    public void onDragStart(int position, View view) {
        onDragStart(position);
    }

    public void onDragEnd() {
        notifyDataSetChanged();
    }

    /**
     * The dragged item moved from startPosition to endPosition.
     */
    public abstract void onItemMove(int startPosition, int endPosition);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMediaObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Null when position is outside the list.
     */
    public MediaObject getMediaObject(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public MediaObject getMedia(int position) {
        return getMediaObject(position);
    }

    /**
     * The list itself: callers may change it and then call syncItems().
     */
    public ArrayList<MediaObject> getItems() {
        return items;
    }

    public void add(MediaObject object) {
        items.add(object);
        notifyDataSetChanged();
    }

    public void insert(int position, MediaObject object) {
        items.add(Math.min(position, items.size()), object);
        notifyDataSetChanged();
    }

    public void removeItem(MediaObject object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    public void syncItems() {
        notifyDataSetChanged();
    }

    /**
     * Empties the list.
     */
    public void release() {
        items.clear();
        notifyDataSetChanged();
    }
}

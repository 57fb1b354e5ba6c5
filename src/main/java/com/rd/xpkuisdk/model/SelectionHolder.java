package com.rd.xpkuisdk.model;

import android.annotation.SuppressLint;

import com.rd.xpkuisdk.adapter.ItemAdapter;

/**
 * Process-wide holder of the current and pending ItemAdapter selections; getInstance creates it on
 * first use.
 */
public class SelectionHolder {
    private ItemAdapter current;
    private static SelectionHolder instance;
    private ItemAdapter pending;

    @SuppressLint("UseSparseArrays")
    private SelectionHolder() {
    }

    public static SelectionHolder getInstance() {
        if (instance == null) {
            instance = new SelectionHolder();
        }
        return instance;
    }

    /**
     * 获取当前选择,如果为null，则当前未选择
     *
     * @return 当前选择
     */
    public ItemAdapter getCurrent() {
        return current;
    }

    /**
     * 设置当前选择
     *
     * @param current 当前选择
     */
    public void setCurrent(ItemAdapter current) {
        this.current = current;
    }

    /**
     * 获取等待选择
     *
     * @return 等待选择
     */
    public ItemAdapter getPending() {
        return pending;
    }

    /**
     * 设置等待选择
     *
     * @param pending 等待选择
     */
    public void setPending(ItemAdapter pending) {
        // Pending is stored separately and is never moved into current here.
        this.pending = pending;
    }

    /**
     * The transitions list is the current selection.
     */
    public void setTransitionAdapter(ItemAdapter adapter) {
        setCurrent(adapter);
    }

    /**
     * The clips list, whose selected slot waits for a transition.
     */
    public void setMediaAdapter(ItemAdapter adapter) {
        setPending(adapter);
    }

}

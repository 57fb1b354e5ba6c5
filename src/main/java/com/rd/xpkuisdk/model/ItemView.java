/*
 * Base for list item views. The constructor stores the context and index, gets a LayoutInflater
 * and calls the subclass's initView to build view. Subclasses then use the select and value-change
 * listeners and implement select and deselect to redraw themselves.
 */
package com.rd.xpkuisdk.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ItemView {
    protected View view;
    protected Context context;
    protected LayoutInflater inflater;
    protected OnSelectListener selectListener;
    protected OnValueChangeListener valueChangeListener;
    /**
     * Stays -1 until a position is passed to the constructor or to setIndex.
     */
    protected int index = -1;
    protected int selectedIndex = -1;
    protected boolean selected = false;
    protected int styleId;

    public ItemView(Context context, int index) {
        this.context = context;
        this.index = index;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initView runs before the subclass constructor body and its field initializers. It must
        // not read subclass fields, and the subclass fields it assigns must have no initializers.
        initView();
    }

    public abstract void initView();

    /**
     * Null if initView did not assign view.
     */
    public View getView() {
        return view;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    /**
     * 获取序号
     *
     * @return 序号
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置是否被选择
     *
     * @param b 是否被选择
     */
    public void setSelected(boolean b) {
        this.selected = b;
    }

    /**
     * 设置被选择的序号
     *
     * @param selectedIndex 被选择的序号
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 设置序号
     *
     * @param index 序号
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 设置转场风格编号
     *
     * @param styleId 风格编号
     */
    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public abstract void select(int index);

    public abstract void deselect();

    public interface OnItemClickListener {
        void onItemClick(int index, ItemView v);
    }

    public interface OnSelectListener {
        /**
         * 当选择时被执行
         *
         * @param index 项目的序号
         */
        void onSelect(int index);

        /**
         * 当项目被点击时被执行
         *
         * @param index 项目的序号
         */
        void onItemClick(int index);
    }

    public interface OnValueChangeListener {

        void onValueChange(int index, int progress);
    }
}

package com.rd.xpkuisdk.adapter;

import android.view.View;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpkuisdk.model.ItemView;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;

import java.util.ArrayList;

/**
 * The items of a HorizontalListViewEx with one of them selected. Items are found by their own
 * number (ItemView.getIndex), not by their place in the list; a click on an item selects it and
 * tells the ItemSelectListener.
 */
public class ItemAdapter extends ArrayList<ItemView> implements ItemView.OnSelectListener,
        ItemView.OnValueChangeListener {
    private ItemView selectedItem;
    private int defaultPosition;
    private int level;
    private EnhanceVideoEditor editor;
    private HorizontalListViewEx listView;
    private ItemSelectListener itemSelectListener;

    public interface ItemSelectListener {
        void onItemSelected(int selectedPosition);
    }

    @Override
    public boolean add(ItemView item) {
        item.setSelectListener(this);
        item.setValueChangeListener(this);
        return super.add(item);
    }

    @Override
    public void clear() {
        super.clear();
        selectedItem = null;
    }

    public ArrayList<ItemView> getItems() {
        return this;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setEditor(EnhanceVideoEditor editor) {
        this.editor = editor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Selects the default item (the first one's number until setDefaultPosition).
     */
    public void init() {
        setSelectedPosition(defaultPosition);
    }

    public void setDefaultPosition(int position) {
        defaultPosition = position;
        setSelectedPosition(position);
    }

    /**
     * Clears the selection.
     */
    public void reset() {
        selectedItem = null;
        refresh();
    }

    /**
     * Lays the items out in the list the adapter is attached to and marks the selected one.
     */
    public void refresh() {
        if (listView != null) {
            listView.layoutItems();
        }
        for (ItemView item : this) {
            if (item == selectedItem) {
                item.select(level);
            } else {
                item.deselect();
            }
        }
    }

    public void update() {
        refresh();
    }

    public void attach(HorizontalListViewEx listView) {
        this.listView = listView;
        refresh();
    }

    public ItemView getSelectedItem() {
        return selectedItem;
    }

    /**
     * @return the number of the selected item, or -1
     */
    public int getSelectedPosition() {
        return selectedItem == null ? -1 : selectedItem.getIndex();
    }

    public void setSelectedItem(ItemView item) {
        if (selectedItem != null && selectedItem != item) {
            selectedItem.deselect();
        }
        selectedItem = item;
        if (item != null) {
            item.select(level);
        }
    }

    /**
     * Selects the item with this number, without telling the listener.
     */
    public void setSelectedPosition(int position) {
        setSelectedItem(find(position));
    }

    public void setSelected(int position) {
        setSelectedPosition(position);
    }

    public void setCurrentPosition(int position) {
        setSelectedPosition(position);
    }

    /**
     * Labels the item at this place in the list.
     */
    public void setItemText(int location, int textId) {
        View view = get(location).getView();
        view.setContentDescription(view.getResources().getString(textId));
    }

    private ItemView find(int index) {
        for (ItemView item : this) {
            if (item.getIndex() == index) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(int index) {
        setSelectedPosition(index);
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(index);
        }
    }

    @Override
    public void onSelect(int index) {
        onItemClick(index);
    }

    @Override
    public void onValueChange(int index, int progress) {
        onItemClick(index);
    }
}

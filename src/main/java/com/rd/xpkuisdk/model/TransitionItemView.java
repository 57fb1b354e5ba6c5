/*
 * A selectable tile for one transition, showing its thumbnail, its name and a check icon. bind
 * fills the tile from the ThemeItemInfo and wires the tap. The tap informs up to three parties in
 * order: the inherited selectListener, each selected pending item in SelectionHolder (which
 * receives this tile's index), and the optional OnItemSelectListener. select and deselect only
 * toggle the icon and the text color.
 */
package com.rd.xpkuisdk.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.xpkuisdk.R;

public class TransitionItemView extends ItemView {
    private ImageView thumbnail;
    private ImageView selectedIcon;
    private TextView textView;
    private ThemeItemInfo transition;
    private OnItemSelectListener itemSelectListener;

    public TransitionItemView(Context context, ThemeItemInfo transition, int index, OnItemSelectListener itemSelectListener) {
        super(context, index);
        this.itemSelectListener = itemSelectListener;
        // transition must be stored before bind, which reads it straight away to choose the
        // thumbnail source and the label.
        this.transition = transition;
        bind();
    }

    @Override
    @SuppressLint("InflateParams")
    public void initView() {
        view = inflater.inflate(R.layout.xpk_transition_horizontal_item, null);
        thumbnail = (ImageView) view.findViewById(R.id.iv_item_thubmnail);
        textView = (TextView) view.findViewById(R.id.tv_item_text);
        selectedIcon = (ImageView) view.findViewById(R.id.iv_item_selected);
    }

    public ThemeItemInfo getInfo() {
        return transition;
    }

    private void bind() {
        // A resource id of 0 means none, so the thumbnail is loaded from the file path instead.
        // Any other id takes precedence over the path.
        if (transition.getResId() == 0) {
            ImageCache2.getInstance(context).loadImage(transition.getPath(), null, thumbnail);
        } else {
            ImageCache2.getInstance(context).loadImage(transition.getResId(), thumbnail);
        }
        textView.setText(transition.getName(context));
        selectedIcon.setImageResource(transition.getSelectedIconRes());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onItemClick(index);

                }
                // Copies this tile's index onto each selected pending item, so tapping tile 2 sets
                // index 2 on all of them; unselected items keep their index.
                for (ItemView item : SelectionHolder.getInstance().getPending()) {
                    if (item.selected) {
                        item.setIndex(index);
                    }
                }
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(index);
                }
            }
        });
    }

    @Override
    public void select(int pos) {
        selectedIcon.setVisibility(View.VISIBLE);
        textView.setTextColor(context.getResources().getColor(R.color.white));
    }

    @Override
    public void deselect() {
        // INVISIBLE keeps the icon's space, so the tile's layout does not shift between states.
        selectedIcon.setVisibility(View.INVISIBLE);
        textView.setTextColor(context.getResources().getColor(R.color.transparent_white));
    }

    public interface OnItemSelectListener {
         void onItemSelected(int position);
    }
}

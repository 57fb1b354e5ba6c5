/*
 * Shows one selectable filter entry built from a ThemeItemInfo: a thumbnail, a title and a
 * selection overlay. The base ItemView constructor inflates the layout through initView. setup
 * then loads the thumbnail through the shared ImageCache2, fills the title and overlay, and wires
 * the thumbnail click. A click reports the item's index first to the select listener and then to
 * the item click listener. select and deselect switch the overlay and the title background.
 */
package com.rd.xpkuisdk.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.fragment.FilterFragment;

public class FilterItemView extends ItemView {
    /**
     * The three view fields have no initializers because initView fills them while the super
     * constructor runs. An initializer here would run afterwards and reset them to null before
     * setup reads them.
     */
    private ImageView thumbView;
    private ImageView selectedView;
    private TextView titleView;
    private ThemeItemInfo item;
    private OnItemClickListener itemClickListener;
    private boolean hideSelected = true;

    public FilterItemView(Context context, OnItemClickListener clickListener,
                          ThemeItemInfo item, int index) {
        super(context, index);
        this.item = item;
        this.itemClickListener = clickListener;
        // setup must come after item is assigned, since it reads the thumbnail id, name and
        // overlay resource from it.
        setup();
    }

    /**
     * With hideSelected false, clearSelection leaves the highlight in place while
     * FilterFragment.selectedType is 0.
     */
    public FilterItemView(Context context, OnItemClickListener clickListener,
                          ThemeItemInfo item, int index, boolean hideSelected) {
        super(context, index);
        this.hideSelected = hideSelected;
        this.item = item;
        this.itemClickListener = clickListener;
        setup();
    }

    @Override
    @SuppressLint("InflateParams")
    public void initView() {
        view = inflater.inflate(R.layout.xpk_filter_horizontal_item_layout, null);
        thumbView = (ImageView) view.findViewById(R.id.iv_item_thubmnail);
        titleView = (TextView) view.findViewById(R.id.tv_item_text);
        selectedView = (ImageView) view.findViewById(R.id.iv_item_selected);
    }

    private void setup() {
        ImageCache2.getInstance(context).loadImage(item.getThumbId(), thumbView);
        titleView.setText(item.getName());
        selectedView.setImageResource(item.getSelectedResId());
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are optional; with neither set, a click does nothing.
                if (selectListener != null) {
                    selectListener.onSelect(index);
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(index, FilterItemView.this);
                }
            }
        });
    }

    /**
     * @return 滤镜编号
     */
    public int getFilterIndex() {
        return index;
    }

    @Override
    public void select(int index) {
        // The index argument is ignored; the view only turns on its own overlay and title
        // highlight.
        selectedView.setVisibility(View.VISIBLE);
        titleView.setBackgroundColor(context.getResources().getColor(R.color.music_text_selected));

    }

    @Override
    public void deselect() {
        // When hideSelected is false and the static FilterFragment.selectedType is 0, deselect
        // changes nothing, so whatever select last drew stays on screen.
        if (hideSelected) {
            selectedView.setVisibility(View.GONE);
            titleView.setBackgroundColor(context.getResources().getColor(R.color.music_text_background));
        } else {
            if (FilterFragment.selectedType != 0) {
                selectedView.setVisibility(View.GONE);
                titleView.setBackgroundColor(context.getResources().getColor(R.color.music_text_background));
            }
        }
    }

}

/*
 * A 40×86 dp tile wrapping a TransitionView that shows a transition's icon or picture and its
 * selection state. select(level) stores the level and also passes it to the view, so the next tap
 * reports that level. A tap on a tile whose index is not -1 reports index and level to
 * valueChangeListener and then sets a level on SelectionHolder's current entry. The display
 * setters and getImagePath forward straight to the TransitionView.
 */
package com.rd.xpkuisdk.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rd.lib.utils.CoreUtils;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.ui.TransitionView;

public class ImageItemView extends ItemView {

    private TransitionView imageView;
    private Context hostContext;
    private int position;
    private int level;

    @Override
    @SuppressLint("InflateParams")
    public void initView() {
        view = inflater.inflate(R.layout.xpk_horizontal_item_2, null);
        imageView = (TransitionView) view.findViewById(R.id.iv_horizontal_item_image);
    }

    public ImageItemView(Context context, int position, int index, int level) {
        super(context, index);
        this.hostContext = context;
        this.position = position;
        this.level = level;
        setupClick();
    }

    private void setupClick() {
        // Sizes are converted from dp, so the pixel size grows with screen density.
        int width = CoreUtils.dpToPixel(40.0F);
        int height = CoreUtils.dpToPixel(86.0F);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index of -1 makes the tile inert: neither the listener nor the holder is
                // touched.
                if (index != -1) {
                    if (valueChangeListener != null) {
                        valueChangeListener.onValueChange(index, level);
                    }
                    // A negative selectedIndex such as -1 stores level 1; otherwise the index
                    // itself is stored, so 3 stores 3.
                    if (selectedIndex < 0) {
                        SelectionHolder.getInstance().getCurrent().setLevel(1);
                    } else {
                        SelectionHolder.getInstance().getCurrent().setLevel(selectedIndex);
                    }
                }

            }
        });
    }

    @Override
    public void select(int level) {
        this.level = level;
        imageView.select(level);
    }

    public String getImagePath() {
        return imageView.getImagePath();
    }

    public void setImagePath(String path) {
        imageView.setImagePath(path);
    }

    /**
     * Shows the transition's drawable.
     */
    public void setDisplayIcon(int iconId) {
        imageView.setImageResource(iconId);
    }

    /**
     * Shows the transition's picture file.
     */
    public void setDisplayPath(String path) {
        imageView.setThumbnail(path);
    }

    /**
     * invalidate only schedules a redraw of the TransitionView.
     */
    public void refreshView() {
        imageView.invalidate();
    }

    public void setThumbnail(String thumbnail) {
        imageView.setThumbnail(thumbnail);
    }

    @Override
    public void deselect() {
        imageView.deselect();
    }

}

package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rd.xpkuisdk.R;

/**
 * The slot between two clips: shows the picture of the transition set there and whether the
 * slot is selected.
 */
public class TransitionView extends ImageView {
    private String imagePath;

    public TransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.ext_list_item_style_bg);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String path) {
        imagePath = path;
        setThumbnail(path);
    }

    public void setThumbnail(String thumbnail) {
        if (thumbnail != null) {
            setImageBitmap(BitmapFactory.decodeFile(thumbnail));
        }
    }

    public void select(int level) {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }
}

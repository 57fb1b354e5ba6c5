/*
 * An ImageView that always has the ext_list_item_style_bg drawable as its background and shows a
 * given bitmap as its image.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rd.xpkuisdk.R;

/**
 * A list item's picture that shows whether it is selected.
 */
public class ExtListItemStyle extends ImageView {

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.ext_list_item_style_bg);
    }

    /**
     * Only forwards to setImageBitmap; the bitmap is not kept here.
     */
    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}

/*
 * An 86 dp square tile showing one media clip's thumbnail, its one-based number and its formatted
 * duration. The constructor expects thumbnail and view to be set by initView before it fills them.
 * select and deselect leave the tile unchanged.
 */
package com.rd.xpkuisdk.model;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.helper.TimeFormat;

public class MediaItemView extends ItemView {

    private ImageView thumbnail;

    public MediaItemView(Context context, boolean isVideo, String path, int index, long sourceId, int mediaID, int duration) {
        super(context, index);
        // The options pass isVideo and sourceId along so the cache can build the right kind of
        // thumbnail for path.
        ImageCache2.getInstance(this.context).loadImage(path, new ImageCache2.ThumbnailOptions(isVideo, sourceId), thumbnail);
        setInfo(mediaID, duration);
    }

    private void setInfo(int mediaID, int duration) {
        TextView idLabel = (TextView) view.findViewById(R.id.media_id);
        // Numbers are shown one-based: mediaID 0 is labeled "1".
        idLabel.setText(Integer.toString(mediaID + 1));
        TextView durationText = (TextView) view.findViewById(R.id.media_duration);
        durationText.setText(TimeFormat.format(duration, true, true));
    }

    @Override
    public void initView() {
        view = inflater.inflate(R.layout.xpk_transition_horizontal_item_2, null);
        int size = CoreUtils.dpToPixel(86.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.topMargin = 0;
        view.setLayoutParams(layoutParams);
        thumbnail = (ImageView) view.findViewById(R.id.iv_transition_item_imageview);
    }

    @Override
    public void select(int position) {
    }

    @Override
    public void deselect() {
    }

}

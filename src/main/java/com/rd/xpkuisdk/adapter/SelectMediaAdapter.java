/*
 * Shows gallery photos and videos as square grid cells for selection, with an optional leading
 * placeholder cell stored as a null item. refresh rebuilds the list, and getView loads thumbnails
 * through the shared GalleryImageFetcher. It shows a failure image for invalid media and a
 * duration for videos, while updateView draws the selection badge.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.cache.GalleryImageFetcher;
import com.rd.gallery.IVideo;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.ui.RotateImageView;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.SelectMediaActivity;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.model.ImageItem;
import com.rd.xpkuisdk.ui.NumItemView;

import java.util.ArrayList;

public class SelectMediaAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ImageItem> items;
    private GalleryImageFetcher imageFetcher;

    public SelectMediaAdapter(Context mContext, GalleryImageFetcher imageFetcher) {
        context = mContext;
        this.imageFetcher = imageFetcher;
        items = new ArrayList<ImageItem>();
    }

    /**
     * Copies the given items after an optional null placeholder, so with hasCameraItem set,
     * position 0 is the placeholder and item k sits at k+1. The argument must not be null.
     */
    public void refresh(ArrayList<ImageItem> items) {
        this.items.clear();
        if(SelectMediaActivity.hasCameraItem){
            this.items.add(null);
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    public ImageItem getImageItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        PreviewFrameLayout image;
        if (view == null) {
            image = (PreviewFrameLayout) LayoutInflater.from(context)
                    .inflate(R.layout.select_photo_list_item, null);
            //设置视频缩略图显示比例为一比一 。
            image.setAspectRatio(1d);
        } else {
            image = (PreviewFrameLayout) view;
        }
        RotateImageView iv = (RotateImageView) image
                .findViewById(R.id.ivPhotoListThumbnail);
        ImageItem item = items.get(i);
        TextView durationView=(TextView)image.findViewById(R.id.ivVideoDur);
        if(item!=null) {
            // Invalid media skip loading and show a failure image matching video or still picture.
            if (item.image.isValid()) {
                imageFetcher.loadImage(item.image, iv);
            } else {
                if (item.image instanceof IVideo) {
                    iv.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    iv.setImageResource(R.drawable.gallery_image_failed);
                }
            }
            if (item.image instanceof IVideo) {
                durationView.setVisibility(View.VISIBLE);
                // The video duration is cast to int before formatting.
                durationView.setText(TimeFormat.format((int) ((IVideo) item.image).getDuration()));
            } else {
                durationView.setVisibility(View.GONE);
                durationView.setText(null);
            }
            updateView(image, item);
        }else{
            //列表首位的占位项
            iv.setImageResource(R.drawable.word_broad);
            // The duration and badge are hidden here because a recycled cell may still show them
            // from an earlier item.
            durationView.setVisibility(View.GONE);
            ((NumItemView) image.findViewById(R.id.ivPhotoListSelected)).setVisibility(View.GONE);
        }
        return image;
    }

    /**
     * item must be non-null. The badge shows listIndex + 1, so listIndex 0 appears as 1, and
     * unselected items hide the badge.
     */
    public void updateView(View view, ImageItem item) {
        if (view != null) {
            NumItemView selectView = (NumItemView) view
                    .findViewById(R.id.ivPhotoListSelected);
            if (item.selected) {
                selectView.setVisibility(View.VISIBLE);
                selectView.setNumber(item.listIndex + 1);
            } else {
                selectView.setVisibility(View.GONE);
            }
            selectView.setSelected(item.selected);
        }
    }
}

/*
 * Fills a two-column grid with video cards, each showing a square thumbnail loaded through
 * ImageLoader, the video name and its dig count. The four constructors differ only in how they fix
 * mThumbSize, the square's side in pixels. Tapping the thumbnail plays the video with VideoUtils,
 * the report area opens VideoReportActivity with the video id, and the dig area toggles the dig
 * through DigUtils. On success, the callback runs chanePraiseNum, which changes the item's count,
 * flag and JSON, then redraws.
 */
package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.VideoShowItem;
import com.pelrotia.recruit.ui.module.VideoReportActivity;
import com.pelrotia.recruit.utils.DigUtils;
import com.pelrotia.recruit.utils.Utils;
import com.pelrotia.recruit.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column grid of video cards. Each thumbnail is a square whose side, mThumbSize, is fixed by the
 * constructor used.
 */
public class VideoGridviewAdapter extends BaseAdapter {

    /**
     * Shared by every thumbnail load. Images are cached in memory and on disk, and the default
     * drawable covers both failed loads and empty URLs. RGB_565 stores 2 bytes per pixel with no
     * alpha.
     */
    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)  //设定内存缓存
            .cacheOnDisk(true) //设定存储卡缓存
            .showImageOnFail(R.drawable.img_default) //设定图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.img_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //设置图片的解码类型
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型
            .build();

    private int mThumbSize;
    List<VideoShowItem> mList = new ArrayList<>();
    Context mContext;

    /**
     * The side is the screen width less Utils.convertDipOrPx(context, 80), halved. If the screen
     * is 1080 px wide and that call returns 240, each thumbnail is (1080 - 240) / 2 = 420 px.
     */
    public VideoGridviewAdapter(GridView gridView, Context context, List<VideoShowItem> list, boolean isSchedul) {
        mContext = context;
        mList = list;
        int colums = 2;
        gridView.setNumColumns(colums);
        int scrennWidth = context.getResources().getDisplayMetrics().widthPixels;
        mThumbSize = scrennWidth - Utils.convertDipOrPx(context,80);
        mThumbSize = mThumbSize /colums;
    }

    /**
     * Uses w directly as the thumbnail side, without reading the screen width.
     */
    public VideoGridviewAdapter(GridView gridView, Context context, List<VideoShowItem> list, int w, int h) {
        mContext = context;
        mList = list;
        int colums = 2;
        gridView.setNumColumns(colums);
        mThumbSize = w;
    }

    /**
     * The column count is set on the grid inside the pull-to-refresh wrapper. The side is half the
     * screen width, so a 1080 px screen gives 540 px.
     */
    public VideoGridviewAdapter(PullToRefreshGridView gridView, Context context, List<VideoShowItem> list) {
        mContext = context;
        mList = list;
        int colums = 2;
        gridView.getRefreshableView().setNumColumns(colums);
        int scrennWidth = context.getResources().getDisplayMetrics().widthPixels;
        mThumbSize = scrennWidth / colums;
    }

    /**
     * wr is a pixel amount taken off the screen width before halving. With a 1080 px screen and wr
     * = 120, the side is (1080 - 120) / 2 = 480.
     */
    public VideoGridviewAdapter(GridView gridView, Context context, List<VideoShowItem> list,int wr) {
        mContext = context;
        mList = list;
        int colums = 2;
        gridView.setNumColumns(colums);
        int scrennWidth = context.getResources().getDisplayMetrics().widthPixels;
        mThumbSize = scrennWidth - wr;
        mThumbSize = mThumbSize /colums;
    }

    private void addImage(VideoShowItem item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_item_layout, null);
            mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            mViewHolder.parse_count = (TextView) convertView.findViewById(R.id.parse_count);
            mViewHolder.resume_name = (TextView) convertView.findViewById(R.id.resume_name);
            mViewHolder.digClickLayout = (LinearLayout) convertView.findViewById(R.id.dig_click);
            mViewHolder.digImage = (ImageView) convertView.findViewById(R.id.dig_img);
            mViewHolder.reportClick = (LinearLayout) convertView.findViewById(R.id.report);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final VideoShowItem vsi = mList.get(position);
        mViewHolder.resume_name.setText(vsi.videoName);
        mViewHolder.parse_count.setText(String.valueOf(vsi.dig));
        // Keeps every thumbnail square at mThumbSize × mThumbSize. These params only suit a RelativeLayout
        // parent of the image.
        mViewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(mThumbSize, mThumbSize));
        String url = vsi.videoImage;
        // The image loader fetches the thumbnail asynchronously into this ImageView, applying the
        // shared options.
        ImageLoader.getInstance().displayImage(url, mViewHolder.imageView, displayImageOptions);

        // Both branches set the icon and the text colour, so a recycled card never keeps the
        // previous item's dig styling.
        if (vsi.hasDig) {
            mViewHolder.digImage.setImageResource(R.mipmap.video_has_praise_icon);
            mViewHolder.parse_count.setTextColor(mContext.getResources().getColor(R.color.bg_title_pe));
        } else {
            mViewHolder.digImage.setImageResource(R.mipmap.video_praise_icon);
            mViewHolder.parse_count.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // All three click listeners are replaced on every bind, so each one acts on the item this
        // card now shows.
        mViewHolder.reportClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, VideoReportActivity.class);
                intent.putExtra("id", vsi.resumeVideoId);
                mContext.startActivity(intent);
            }
        });

        mViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoUtils videoUtils = new VideoUtils(mContext);
                videoUtils.playVideo(vsi.videoUrl);
            }
        });

        mViewHolder.digClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The success callback looks up the tapped item's current position in the list
                // rather than using the position captured at bind time.
                DigUtils.toDig(mContext, vsi.resumeVideoId, vsi.hasDig, new DigUtils.DigCallBack() {
                    @Override
                    public void successful(boolean isCancel) {
                        chanePraiseNum(mList.indexOf(vsi), isCancel);
                    }
                });
            }
        });
        return convertView;
    }


    /**
     * Cancelling subtracts one and digging adds one, with a floor of 0. A count of 0 cancelled
     * gives -1, which becomes 0. hasDig becomes the opposite of isCancel. The same values are
     * written into the item's JSON so its serialized form stays in step. If indexOf returned -1
     * because the item has left the list, get throws and the exception is printed and swallowed,
     * with no redraw.
     */
    public void chanePraiseNum(int position, boolean isCancel) {
        try {
            VideoShowItem vsi = mList.get(position);
            int dig = vsi.dig;

            if (isCancel) {
                dig--;
            } else {
                dig++;
            }
            if (dig < 0) {
                dig = 0;
            }
            vsi.dig = dig;
            vsi.hasDig = !isCancel;
            vsi.getJson().put("dig",vsi.dig);
            vsi.getJson().put("hasDig",!isCancel);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list reference. Pending dig callbacks then look up their items in the new list.
     */
    public void myNotifyDataSetChanged(List<VideoShowItem> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView imageView;
        TextView parse_count;
        TextView resume_name;
        LinearLayout digClickLayout;
        ImageView digImage;
        LinearLayout reportClick;
    }

    /**
     * Returns the live list, including any dig changes chanePraiseNum has made to its items.
     */
    public List<VideoShowItem> getDateList() {
        return mList;
    }
}

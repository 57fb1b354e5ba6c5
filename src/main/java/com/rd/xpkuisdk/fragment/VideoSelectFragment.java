/*
 * Shows the device's videos in a grid for multi-selection and reports changes through
 * PhotoSelectFragment.SelectionCallback. Unlike the photo page, loading runs on the calling
 * thread: loadVideos opens imageList and can record bucket ids, then buildItems filters the list
 * into imageItems and refreshes the adapter. A video is kept only if it has a data path, a
 * positive id and a duration of at least 1500, and its file exists and passes
 * CoreUtils.checkValidExtVideoFile. A drop-down popup offers all videos at position 0 and then
 * each bucket that holds at least one such video. Selections in selectedItems, keyed by imageHash,
 * carry over when the list is rebuilt.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.cache.GalleryImageFetcher;
import com.rd.cache.ImageCache;
import com.rd.gallery.IImage;
import com.rd.gallery.IImageList;
import com.rd.gallery.IVideo;
import com.rd.gallery.ImageManager;
import com.rd.lib.utils.CoreUtils;
import com.rd.xpkuisdk.ExtPhotoActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.SelectMediaActivity;
import com.rd.xpkuisdk.adapter.BucketListAdapter;
import com.rd.xpkuisdk.adapter.SelectMediaAdapter;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.model.ImageItem;
import com.rd.xpkuisdk.ui.BounceGridView;
import com.rd.xpkuisdk.ui.LoadingProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The hosting activity must implement PhotoSelectFragment.SelectionCallback, because onAttach
 * casts it.
 */
public class VideoSelectFragment extends BaseV4Fragment {

    private BounceGridView gridView;
    private BucketListAdapter bucketAdapter;

    private PhotoSelectFragment.SelectionCallback callback;
    private SelectMediaAdapter adapter;

    private SparseArray<IImage> selectedItems = new SparseArray<IImage>();
    private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
    private RelativeLayout emptyView;
    private ImageView bucketArrow;
    private ArrayList<String> bucketNames = new ArrayList<String>();
    private ArrayList<String> bucketIds = new ArrayList<String>();
    private GalleryImageFetcher imageFetcher;
    private final String logTag = "videoselectFragment";
    private LoadingProgressDialog loadingDialog;
    /**
     * Stays open after a load because buildItems reads from it; it is closed before each
     * replacement and in onDestroy.
     */
    private IImageList imageList;
    private TextView bucketNameView;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (PhotoSelectFragment.SelectionCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.select_media_title_video);
        initFetcher();
    }
    public void refresh(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Shown again: the selection numbers may have changed on the other page.
     */
    public void onTabSelected() {
        refresh();
    }
    private void initFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
        // of app memory

        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(
                        R.dimen.video_list_grid_item_width), getResources()
                .getDimensionPixelSize(
                        R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(null);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent,
                             Bundle savedInstanceState) {

        // Built here rather than in onCreate, so each new view gets fresh adapters that use the
        // fetcher created in onCreate.
        adapter = new SelectMediaAdapter(getActivity(), imageFetcher);
        bucketAdapter = new BucketListAdapter(getActivity(),
                bucketNames, true);
        // No lock is taken here, since this fragment loads on the UI thread.
        selectedItems.clear();
        for (ImageItem item : imageItems) {
            item.selected = false;
        }
        View view = inflater.inflate(R.layout.video_select_layout, null);

        gridView = (BounceGridView) view.findViewById(R.id.gridVideosSelector);


        // Set OnScrollListener
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Pause fetcher to ensure smoother scrolling when flinging
                    imageFetcher.setPauseWork(true);

                } else {
                    // Resume fetcher when not flinging
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        gridView.setAdapter(adapter);

        emptyView = (RelativeLayout) view.findViewById(R.id.rlNoVideos);

        bucketNameView = (TextView) view.findViewById(R.id.tvVideoBuckname);
        // Matches popup position 0 and the full load that onStart triggers.
        bucketNameView.setText("\u5168\u90e8\u89c6\u9891");
        bucketArrow = (ImageView) view.findViewById(R.id.ivVideoBucket);
        LinearLayout llVideoBucket = (LinearLayout) view
                .findViewById(R.id.llVideoBucket);
        llVideoBucket.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBucketPopup(v);

            }
        });

        return view;
    }

    protected void onItemClicked(View view, int position) {
        if (position == 0 && SelectMediaActivity.extPhotoEnabled) {
            getActivity().startActivityForResult(
                    new Intent(getActivity(), ExtPhotoActivity.class),
                    105
            );
        } else if (adapter.getCount() > 0) {
            ImageItem item = adapter.getImageItem(position);
            // Flips the flag, then updates selectedItems only if it disagrees, so a hash is never
            // appended twice.
            item.selected = !item.selected;
            adapter.updateView(view, item);
            if (item.selected) {
                if (selectedItems.get(item.imageHash) == null) {
                    selectedItems.append(item.imageHash, item.image);
                    callback.onItemSelected(item);

                    adapter.notifyDataSetChanged();
                }
            } else {
                if (selectedItems.get(item.imageHash) != null) {
                    selectedItems.remove(item.imageHash);
                    callback.onItemRemoved(item);
                    callback.onSelectionChanged();

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            onItemClicked(view, position);
        }
    };
    /**
     * The handler decides visibility from the adapter count, so this one message covers both the
     * empty and non-empty case.
     */
    private final int MSG_UPDATE_EMPTY = 6;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_EMPTY:
                    emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Cached items are reused; a full query runs only when the list is empty.
        if (imageItems.size() > 0) {
            adapter.refresh(imageItems);
        } else {
            loadAllVideos();
        }
    }

    private void loadAllVideos() {
        // Loads every bucket without a dialog and records bucket ids for the popup.
        loadVideos(false, false, true);
    }

    public SparseArray<IImage> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onDestroyView() {
        // The selection lasts only as long as the view.
        selectedItems.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        gridView.setAdapter(null);
        imageFetcher.closeCache();
        imageFetcher = null;
        super.onDestroy();
    }

    /**
     * The first argument to allVideos is true only when both bIsSelectedBukect and bShowDialog are
     * false; for example, (false, false, true) passes true. With bLoadAll set, bucket ids and
     * names are appended to the lists without clearing them first. It always ends with
     * buildItems(true).
     */
    private void loadVideos(boolean bIsSelectedBukect, boolean bShowDialog,
                            boolean bLoadAll) {

        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        // Any earlier dialog is cancelled before a new one may be shown.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (bShowDialog) {
            loadingDialog = DialogUtils
                    .showProgressDialog(getActivity(),
                            getResources().getString(R.string.wait),
                            true, true, null);
        }
        ImageManager.ImageListParam ip = ImageManager.allVideos(!bIsSelectedBukect && !bShowDialog, true);
        imageList = ImageManager.makeImageList(getActivity()
                .getContentResolver(), ip);
        HashMap<String, String> buckets = imageList.getBucketIds();

        for (Map.Entry<String, String> entry : buckets.entrySet()) {
            String bucketId = entry.getKey();
            if (bucketId == null)
                continue;
            if (bLoadAll) {
                bucketIds.add(bucketId);
                bucketNames.add(buckets.get(bucketId));
            }
        }

        buildItems(true);

    }

    private void buildItems(boolean showProgress) {
        if (showProgress) {
            DialogUtils.showLoading(getActivity(), "正在加载中，请稍候...");
        }
        imageItems.clear();
        // The fetcher is told to exit early while the list is rebuilt and is released once the
        // adapter has the new items.
        imageFetcher.setExitTasksEarly(true);
        // With no list, imageItems stays cleared but the adapter is not refreshed and no
        // empty-state message is sent.
        if (imageList == null) {
            imageFetcher.setExitTasksEarly(false);
        } else {
            for (int i = 0; i < imageList.getCount(); i++) {
                IVideo video = (IVideo) imageList.getImageAt(i);
                // Same filter as the popup's count: for example, a video whose duration is 1200 is
                // skipped, while one at 1500 is kept.
                if (null == video
                        || TextUtils.isEmpty(video.getDataPath())
                        || video.getId() <= 0 || video.getDuration() < 1500) {
                    continue;
                }
                File file = new File(video.getDataPath());
                if (!file.exists()
                        || !CoreUtils.checkValidExtVideoFile(file
                        .getAbsolutePath())) {

                    continue;
                }

                ImageItem item = new ImageItem(video);
                imageItems.add(item);
                // Restores a selection across rebuilds and reports it again through onItemAdded.
                item.selected = selectedItems.get(item.imageHash) != null;
                if (item.selected) {
                    callback.onItemAdded(item);
                    selectedItems.append(item.imageHash, item.image);
                }
            }

            adapter.refresh(imageItems);
            imageFetcher.setExitTasksEarly(false);
            if (showProgress) {
                DialogUtils.dismissLoading();
            }
            // Sent after adapter.refresh, so the handler sees the new count.
            handler.sendEmptyMessage(MSG_UPDATE_EMPTY);
        }
    }

    /**
     * Rebuilds both bucket lists on every open, querying each bucket and counting its videos with
     * buildItems' filter, and only buckets where the count reaches 1 are listed.
     */
    private void showBucketPopup(View v) {

        View popupView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_window, null);
        ImageManager.ImageListParam ip = ImageManager.allVideos(true, true);
        IImageList allList = ImageManager.makeImageList(getActivity()
                .getContentResolver(), ip);
        HashMap<String, String> buckets = allList.getBucketIds();
        allList.close();
        bucketIds.clear();
        bucketNames.clear();
        for (Map.Entry<String, String> entry : buckets.entrySet()) {
            String bucketId = entry.getKey();
            if (bucketId == null)
                continue;
            // The same ImageListParam is reused, with its bucket id replaced for each query.
            ip.mBucketId = bucketId;
            IImageList bucketList = ImageManager.makeImageList(getActivity()
                    .getContentResolver(), ip);
            int num = 0;
            for (int i = 0; i < bucketList.getCount(); i++) {
                IVideo video = (IVideo) bucketList.getImageAt(i);
                if (null == video
                        || TextUtils.isEmpty(video.getDataPath())
                        || video.getId() <= 0 || video.getDuration() < 1500) {
                    continue;
                }

                File file = new File(video.getDataPath());
                if (!file.exists()
                        || !CoreUtils.checkValidExtVideoFile(file
                        .getAbsolutePath())) {
                    continue;
                }
                num++;
            }
            bucketList.close();
            if (num < 1)
                continue;

            bucketIds.add(bucketId);
            bucketNames.add(buckets.get(bucketId));
        }

        ListView listView = (ListView) popupView.findViewById(R.id.lvBucket);
        listView.setAdapter(bucketAdapter);

        final PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // bLoadAll is false here, so the bucket lists built for this popup are kept, and
                // position p maps to index p - 1.
                if (position == 0) {
                    bucketNameView.setText("\u5168\u90e8\u89c6\u9891");
                    loadVideos(false, false, false);
                } else {

                    bucketNameView.setText(bucketNames.get(position - 1));
                    ImageManager.ImageListParam ip = ImageManager.allVideos(true, false);
                    ip.mBucketId = bucketIds.get(position - 1);
                    // The old list is closed before the new one replaces it, since buildItems
                    // reads whatever imageList holds.
                    if (imageList != null) {
                        imageList.close();
                    }
                    imageList = ImageManager.makeImageList(getActivity()
                            .getContentResolver(), ip);
                    buildItems(true);
                }
                popup.dismiss();

            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popup.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(android.R.color.white);
        popup.setBackgroundDrawable(dw);
        popup.showAsDropDown(v);
        // The arrow flips while the popup is open, and the dismiss listener sets it back.
        bucketArrow.setImageResource(R.drawable.select_bucket_dropup);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                bucketArrow.setImageResource(R.drawable.select_bucket_dropdown);

            }
        });

    }
}

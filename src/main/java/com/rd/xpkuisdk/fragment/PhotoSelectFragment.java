/*
 * Shows the device's photos in a grid for multi-selection and reports each selection change to the
 * hosting activity. onStart calls loadPhotos, and startLoad runs loadImages on BackgroundExecutor;
 * loadImages reads the bucket ids and calls loadBucket for each one, which appends valid images to
 * imageItems, sorts them newest first and posts loadRunnable to refresh the adapter on the UI
 * thread. The loading and cancelRequested flags, guarded by synchronized(this), keep loadImages to
 * one run at a time and let cancelLoad stop a running loop. Selections live in selectedItems keyed
 * by imageHash, so a reload marks items whose hash is already there as selected again. A drop-down
 * popup switches between all buckets, the buckets from getDCIMBucketIds, or one chosen bucket.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.cache.GalleryImageFetcher;
import com.rd.cache.ImageCache;
import com.rd.gallery.IImage;
import com.rd.gallery.IImageList;
import com.rd.gallery.ImageManager;
import com.rd.xpkuisdk.ExtPhotoActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.SelectMediaActivity;
import com.rd.xpkuisdk.adapter.BucketListAdapter;
import com.rd.xpkuisdk.adapter.SelectMediaAdapter;
import com.rd.xpkuisdk.helper.BackgroundExecutor;
import com.rd.xpkuisdk.helper.MediaQueryUtils;
import com.rd.xpkuisdk.model.ImageItem;
import com.rd.xpkuisdk.ui.BounceGridView;
import com.rd.xpkuisdk.ui.BucketListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The hosting activity must implement SelectionCallback, because onAttach casts it and throws
 * ClassCastException otherwise.
 */
public class PhotoSelectFragment extends BaseV4Fragment {

    private BounceGridView gridView;
    private BucketListAdapter bucketAdapter;
    private SelectionCallback callback;
    private SelectMediaAdapter adapter;
    /**
     * Keyed by ImageItem.imageHash and written both by the background loader and by taps on the UI
     * thread; getSelectedItems hands out this same instance.
     */
    private SparseArray<IImage> selectedItems = new SparseArray<IImage>();
    /**
     * Filled by loadBucket on the loader thread and passed to adapter.refresh on the UI thread, so
     * it is cleared or changed only while holding the fragment's lock.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
    private RelativeLayout emptyView;
    private ImageView bucketArrow;
    private TextView bucketNameView;
    /**
     * bucketNames and bucketIds are parallel lists; the popup handler treats positions 0 and 1 as
     * fixed entries, so position p maps to index p - 2 in both.
     */
    private ArrayList<String> bucketNames = new ArrayList<String>();
    private ArrayList<String> bucketIds = new ArrayList<String>();
    private View rootView;
    /**
     * Reused by loadImages and showBucketPopup, and closed each time right after the bucket id
     * maps are read.
     */
    private IImageList imageList;
    /**
     * Orders by getDateTaken descending; for example, items taken at 200 and 100 sort as 200, then
     * 100.
     */
    private static Comparator<ImageItem> dateComparator = new Comparator<ImageItem>() {
        @Override
        public int compare(ImageItem object, ImageItem object2) {
            return compareDates(object, object2);
        }

        // newest first; equal dates compare as equal
        public int compareDates(ImageItem img1, ImageItem img2) {
            if (img1.image.getDateTaken() > img2.image.getDateTaken()) {
                return -1;
            }
            return img1.image.getDateTaken() < img2.image
                    .getDateTaken() ? +1
                    : 0;
        }
    };

    /**
     * loading is true while loadImages runs, so a second call returns at once; cancelRequested is
     * polled after each image and each bucket.
     */
    private boolean loading;
    private boolean cancelRequested;
    private GalleryImageFetcher imageFetcher;
    /**
     * Message codes for handler; MSG_SHOW_EMPTY also re-runs loadRunnable so an empty result
     * clears the grid.
     */
    private final int MSG_SHOW_EMPTY = 5;
    private final int MSG_HIDE_EMPTY = 6;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the fragment's lifetime and called from both the loader thread and click
        // handlers.
        callback = (SelectionCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.select_media_title_photo);
        // The fetcher must exist before the adapter is built, since SelectMediaAdapter takes it in
        // its constructor.
        initFetcher();

        adapter = new SelectMediaAdapter(getActivity(), imageFetcher);
    }

    /**
     * Only redraws from the current data; it does not query the media store again.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shown again: the selection numbers may have changed on the other page.
     */
    public void onTabSelected() {
        refresh();
    }

    private void initFetcher() {
        // Uses the same cache name and grid item size as VideoSelectFragment.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
        // of app memory

        // The ImageFetcher takes care of loading images into our ImageView
        // children asynchronously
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
        // Each new view starts with an empty selection; the lock keeps this from interleaving with
        // a loader that is appending to imageItems.
        synchronized (this) {
            selectedItems.clear();
            for (ImageItem item : imageItems) {
                item.selected = false;
            }
        }
        rootView = inflater.inflate(R.layout.photo_select_layout, null);
        // Set up the grid

        gridView = (BounceGridView) rootView
                .findViewById(R.id.gridVideosSelector);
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

        emptyView = (RelativeLayout) rootView.findViewById(R.id.rlNoVideos);

        bucketAdapter = new BucketListAdapter(getActivity(), bucketNames, false);
        bucketNameView = (TextView) rootView.findViewById(R.id.tvPhotoBuckname);
        // This fixed label is also the one set for popup position 1, which matches the
        // startLoad(true) that onStart triggers.
        bucketNameView.setText("\u76f8\u518c");
        bucketArrow = (ImageView) rootView.findViewById(R.id.ivSelectBucket);
        LinearLayout llPhotoBucket = (LinearLayout) rootView
                .findViewById(R.id.llPhotoBucket);
        llPhotoBucket.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBucketPopup(v);

            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Items kept from an earlier run are reused; a query runs only when nothing is cached, so
        // an empty result triggers a new load on every start.
        if (imageItems.size() > 0) {
            adapter.refresh(imageItems);
        } else {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        // true limits the load to the buckets returned by getDCIMBucketIds.
        startLoad(true);
    }

    protected void startLoad(final boolean dcimOnly) {
        // Keeps the media queries off the UI thread; if a load is already running, the new
        // loadImages returns without doing anything.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadImages(dcimOnly);
            }
        });
    }

    /**
     * Only raises the flag and does not wait; the loader sees it at its next check.
     */
    protected void cancelLoad() {
        synchronized (this) {
            cancelRequested = true;
        }
    }

    /**
     * Under the lock, the flag reset and the list clear happen before any query, so a cancel only
     * takes effect once this reset has run.
     */
    protected void loadImages(boolean bDcimOnly) {
        synchronized (this) {
            if (loading)
                return;

            // else loading...
            loading = true;
            cancelRequested = false;
            imageItems.clear();
        }

        ImageManager.ImageListParam ip = ImageManager.allPhotos(
                MediaQueryUtils.isStorageAvailable(false), true);
        imageList = ImageManager.makeImageList(getActivity()
                .getContentResolver(), ip);
        // Both maps are read before the list is closed; their keys are bucket ids, and null keys
        // are skipped below.
        HashMap<String, String> buckets = imageList.getBucketIds();

        HashMap<String, String> dcimBuckets = imageList.getDCIMBucketIds();

        imageList.close();
        if (bDcimOnly) {
            for (Map.Entry<String, String> entry : dcimBuckets.entrySet()) {
                String bucketId = entry.getKey();
                if (bucketId == null)
                    continue;
                // Each bucket is sorted and pushed to the grid as it finishes, so the grid fills
                // one bucket at a time.
                loadBucket(bucketId);
                synchronized (this) {
                    if (cancelRequested) {
                        break;
                    }
                }
            }
        } else {
            for (Map.Entry<String, String> entry : buckets.entrySet()) {
                String bucketId = entry.getKey();
                if (bucketId == null)
                    continue;
                loadBucket(bucketId);
                synchronized (this) {
                    if (cancelRequested) {
                        break;
                    }
                }
            }
        }
        synchronized (this) {
            loading = false;
        }

        // Goes through the main-looper handler because emptyView may only be touched on the UI
        // thread.
        if (null == imageItems || imageItems.size() == 0) {
            handler.sendEmptyMessage(MSG_SHOW_EMPTY);
        } else {
            handler.sendEmptyMessage(MSG_HIDE_EMPTY);
        }
    }

    /**
     * The whole body holds the fragment's lock, and cancelLoad needs that same lock, so a cancel
     * lands after this bucket is done and is seen by the caller's check between buckets.
     */
    protected void loadBucket(String mBucketId) {
        synchronized (this) {
            if (cancelRequested) {
                return;
            }
            ImageManager.ImageListParam ip = ImageManager.allPhotos(MediaQueryUtils
                    .isStorageAvailable(false));
            ip.mBucketId = mBucketId;
            IImageList list = ImageManager.makeImageList(getActivity()
                    .getContentResolver(), ip);
            for (int i = 0; i < list.getCount(); i++) {
                IImage img = list.getImageAt(i);
                ImageItem item = new ImageItem(img);
                if (img.isValid()) {
                    imageItems.add(item);
                    // Restores a selection across reloads: an image whose hash is already in
                    // selectedItems comes back selected and is reported again through onItemAdded.
                    item.selected = selectedItems.get(item.imageHash) != null;
                    if (item.selected) {
                        callback.onItemAdded(item);
                        selectedItems.append(item.imageHash, item.image);
                    }
                }
                synchronized (this) {
                    if (cancelRequested) {
                        list.close();
                        return;
                    }
                }
            }
            // Sorts the whole accumulated list, not just this bucket's images, so the merged order
            // stays newest first.
            Collections.sort(imageItems, dateComparator);
            getActivity().runOnUiThread(loadRunnable);
            list.close();
        }
    }

    /**
     * Bound to the main looper so messages sent from the loader thread run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_EMPTY:
                    emptyView.setVisibility(View.VISIBLE);
                    getActivity().runOnUiThread(loadRunnable);
                    break;
                case MSG_HIDE_EMPTY:
                    emptyView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.refresh(imageItems);
        }
    };

    public void stopLoading() {
        cancelLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any background load and tells the fetcher to drop pending work; onResume clears
        // that exit flag again.
        cancelLoad();
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    /**
     * Returns the live array, so later taps and reloads change what the caller holds.
     */
    public SparseArray<IImage> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The adapter is detached before the cache is closed and the fetcher released.
        gridView.setAdapter(null);
        imageFetcher.closeCache();
        imageFetcher = null;
        super.onDestroy();
    }

    /**
     * onItemSelected fires on a tap that selects, onItemAdded when a reload finds an already
     * selected item, and onItemRemoved followed by onSelectionChanged on a tap that deselects.
     */
    public interface SelectionCallback {
        void onItemSelected(final ImageItem item);

        void onItemAdded(final ImageItem item);

        void onItemRemoved(final ImageItem item);

        void onSelectionChanged();
    }

    protected void onItemClicked(View view, int position) {

        // When extPhotoEnabled is set, cell 0 opens ExtPhotoActivity through the activity with
        // request code 105 instead of toggling a selection.
        if (position == 0 && SelectMediaActivity.extPhotoEnabled) {
            getActivity().startActivityForResult(
                    new Intent(getActivity(), ExtPhotoActivity.class),
                    105
            );
        } else {
            if (adapter.getCount() > 0) {
                ImageItem item = adapter.getImageItem(position);
                if (null != item) {
                    // The flag is flipped first, then selectedItems changes only if it disagrees,
                    // so a hash is never appended twice or removed when absent.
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
     * Re-reads the bucket ids on every open, so the list follows media added since the last time.
     */
    private void showBucketPopup(View v) {
        View popupView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_window, null);
        ImageManager.ImageListParam ip = ImageManager.allPhotos(MediaQueryUtils.isStorageAvailable(false),
                true);
        imageList = ImageManager.makeImageList(getActivity()
                .getContentResolver(), ip);
        HashMap<String, String> buckets = imageList.getBucketIds();
        imageList.close();

        bucketNames.clear();
        bucketIds.clear();

        for (Map.Entry<String, String> entry : buckets.entrySet()) {
            String bucketId = entry.getKey();
            if (bucketId == null)
                continue;
            bucketIds.add(bucketId);
            bucketNames.add(buckets.get(bucketId));
        }

        BucketListView listView = (BucketListView) popupView
                .findViewById(R.id.lvBucket);
        listView.setAdapter(bucketAdapter);

        final PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0 and 1 start background loads, and any other position loads a single
                // bucket right here on the UI thread.
                if (position == 0) {
                    bucketNameView.setText("\u5168\u90e8\u56fe\u7247");
                    startLoad(false);

                } else if (position == 1) {
                    bucketNameView.setText("\u76f8\u518c");
                    startLoad(true);

                } else {
                    bucketNameView.setText(bucketNames.get(position - 2));
                    synchronized (PhotoSelectFragment.this) {
                        imageItems.clear();
                        // Reset so that a cancel left over from an earlier load does not make
                        // loadBucket return at once.
                        cancelRequested = false;
                        loadBucket(bucketIds.get(position - 2));
                        // A background load still running stops at its next check.
                        cancelRequested = loading;
                    }
                }
                adapter.notifyDataSetChanged();
                // For positions 0 and 1 the load is still running, so this reflects whatever
                // imageItems holds at this moment.
                if (null == imageItems || imageItems.size() == 0) {
                    handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                } else {
                    handler.sendEmptyMessage(MSG_HIDE_EMPTY);
                }
                popup.dismiss();

            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popup.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(android.R.color.white);
        // Zero alpha keeps the background invisible while still giving the popup one.
        dw.setAlpha(0);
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

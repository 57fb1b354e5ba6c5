/*
 * Shows a draggable strip of media clips, each cell with its number, duration and a frame
 * thumbnail, plus an add cell for a null item. getView binds a cell and, on a cache miss, queues
 * loadThumbnail on a two-thread pool. The worker renders one frame with an editor, stores it in
 * bitmapCache and posts a message whose handler draws it only if the cell still shows that clip.
 * Selection comes from setSelected or onDragStart and gives one cell a type label and a remove
 * button. bitmapCache is guarded by the adapter's lock, and close stops the pool and recycles the
 * cached bitmaps.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.http.MD5;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.helper.ThumbnailConfig;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.ui.ExtListItemView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DragPreviewAdapter extends InflaterAdapter implements DraggableGridView.DragListener {
    private final String tag="dragAdapter";
    private final int maxSelected=8;
    private Context context;
    /**
     * Thumbnails keyed by cacheKey, read and written under the adapter's lock; close recycles them
     * and, when it held any, sets the map to null, after which lookups return null.
     */
    private HashMap<String, Bitmap> bitmapCache=new HashMap<String, Bitmap>();
    /**
     * Position of the highlighted cell; -1 marks none.
     */
    private int selectedPosition=-1;
    private ItemListener listener=null;
    private ExecutorService executor=null;
    private final int loadMessageWhat=6;
    private final int spanCount=8;

    public DragPreviewAdapter(Context context, LayoutInflater inflater) {
        super(inflater);
        this.context = context;
    }

    @Override
    public void onItemMove(int startPosition, int endPosition) {
        // Moves one item and shifts the ones between it and the target by one slot: for [A,B,C,D],
        // moving 0 to 2 gives [B,C,A,D] and moving 2 to 0 gives [C,A,B,D]. Equal positions change
        // nothing.
        int size = getCount();
        if (size > 0) {
            if (startPosition < endPosition) {
                MediaObject obj = items.get(startPosition);
                for (int i = startPosition; i < endPosition; i++) {
                    if (i + 1 < size) {
                        items.set(i, items.get(i + 1));
                    }
                }
                if (endPosition < size) {
                    items.set(endPosition, obj);
                }
            }
            if (endPosition < startPosition) {
                MediaObject obj = items.get(startPosition);
                for (int i = startPosition; i > endPosition; i--) {
                    if (i - 1 >= endPosition) {
                        items.set(i, items.get(i - 1));
                    }
                }
                if (endPosition < size) {
                    items.set(endPosition, obj);
                }
            }
        }
    }

    @Override
    public void onDragStart(int downX) {
        selectedPosition=downX;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ExtListItemView thumb;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_edit_priview, null);
        }
        if (items != null && getCount() != 0) {
            final MediaObject item = items.get(position);
            thumb = (ExtListItemView) convertView.findViewById(R.id.ivItemExt);
            final TextView numberView = (TextView) convertView.findViewById(R.id.tvItemNum1);
            final TextView tvIsVideo = (TextView) convertView.findViewById(R.id.tvIsVideo);
            TextView dur = (TextView) convertView.findViewById(R.id.tvDuration);
            RelativeLayout level2RL = (RelativeLayout) convertView.findViewById(R.id.rlLevel2);
            RelativeLayout rlRemove= (RelativeLayout) convertView.findViewById(R.id.rlRemove);
            if (item != null) {//预览
                thumb.setBackground(null);
                numberView.setVisibility(View.VISIBLE);
                // The tag records which clip this recycled cell shows, and the handler compares it
                // before drawing a late thumbnail.
                thumb.setTag(cacheKey(item));
                if(!loadFromCache(thumb,cacheKey(item))){
                    // On a miss the frame is rendered off the UI thread. Each worker pauses 200 ms
                    // after its load before taking the next queued task, and any exception thrown
                    // there is dropped.
                    getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            try{
                                loadThumbnail(item, position, thumb);
                                Thread.sleep(200);
                            }catch (Exception e){
                            }
                        }
                    });
                }
                thumb.setSelected(selectedPosition== position);
                rlRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDelete(position);
                    }
                });
                // Numbers shown are one-based.
                numberView.setText(position + 1 + "");
                dur.setText(TimeFormat.format(item.getClipDuration()));
                // Only the selected cell centres its duration and shows the type label and remove
                // button; every other cell hides both, so a recycled view does not keep them.
                if(selectedPosition==position){
                    dur.setGravity(Gravity.CENTER_HORIZONTAL);
                    tvIsVideo.setVisibility(View.VISIBLE);
                    rlRemove.setVisibility(View.VISIBLE);
                    level2RL.setBackgroundResource(R.drawable.item_priview_selected_bg);
                    if (item instanceof VideoObject) {
                        tvIsVideo.setText("视频");
                    }else{
                        // For a non-video item the listener chooses between the text-board label
                        // and the picture label; with no listener the label keeps whatever text
                        // the view already had.
                        if(listener!=null) {
                            if(listener.canEdit(position)){
                                tvIsVideo.setText("文字板");
                            }else{
                                tvIsVideo.setText("图片");
                            }
                        }
                    }
                }else{
                    level2RL.setBackground(null);
                    rlRemove.setVisibility(View.INVISIBLE);
                    dur.setGravity(Gravity.LEFT);
                    tvIsVideo.setVisibility(View.INVISIBLE);
                }
                // Position 99 is shown as "100", so three-digit numbers get a smaller text size.
                if(position >= 99){
                    numberView.setTextSize(8);
                }
            } else {
                // A null item is the add cell. It has no thumbnail tag, so no pending load is
                // drawn into it, and it shows no number or remove control.
                thumb.setBackgroundResource(R.drawable.edit_add_video_button);
                thumb.setTag(null);
                numberView.setVisibility(View.INVISIBLE);
                level2RL.setBackground(null);
                rlRemove.setVisibility(View.INVISIBLE);
                tvIsVideo.setVisibility(View.INVISIBLE);
            }

        }
        return convertView;
    }

    private boolean loadFromCache(ExtListItemView thumbView,String key){
        Bitmap cache = getCachedBitmap(key);
        if (cache != null) {
            thumbView.setBitmap(cache);
            return true;
        }
        return false;
    }

    /**
     * Returns null when the cache is closed, the key is absent or the bitmap has been recycled, so
     * callers never draw a recycled bitmap.
     */
    private synchronized Bitmap getCachedBitmap(String key) {
        Bitmap bitmap = bitmapCache == null ? null : bitmapCache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }
    private int clampedDuration(MediaObject mediaObject){
        // Time of the frame used as thumbnail: a clip of duration 2500 is sampled at 1000, and one
        // of 400 is sampled at 400.
        return Math.min(1000, mediaObject.getClipDuration());
    }
    private String cacheKey(MediaObject mediaObject){
        // The key joins the MD5 of path, clip start and clip end with the frame time, so the same
        // file trimmed differently gets its own thumbnail.
        return MD5.getMD5( mediaObject.getPath()+mediaObject.getClipStart()+"..."+mediaObject.getClipEnd())+clampedDuration(mediaObject);
    }


    public void setSelected(int position) {
        this.selectedPosition=position;
        this.notifyDataSetChanged();
    }

    /**
     * Runs on a pool thread. A fresh editor is prepared with this single clip, and one frame at
     * the clamped time is drawn into a square bitmap of ThumbnailConfig.thumbnailSize. The editor
     * is then released.
     */
    private void loadThumbnail(final MediaObject mediaObject, final int index, ExtListItemView view) {
        int time = clampedDuration(mediaObject);
        String key = cacheKey(mediaObject);
        // Another load may already have filled this key. That message carries the view, so the
        // handler draws the cached bitmap into it.
        synchronized (this) {
            if(bitmapCache.containsKey(key)){
                handler.sendMessage(handler.obtainMessage(loadMessageWhat,index,0,view));
                return;
            }
        }
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        editor.addMediaObject(mediaObject);
        boolean isReady = editor.prepare(true);
        if (isReady) {
            Bitmap bitmap = Bitmap.createBitmap(ThumbnailConfig.thumbnailSize, ThumbnailConfig.thumbnailSize, Bitmap.Config.ARGB_8888);
            // When the frame fails, the bitmap is recycled and nothing is cached or posted.
            if (editor.getFrame(time, bitmap)) {
                // bitmapCache is null after close, and a frame finished after that is
                // discarded.
                synchronized (this) {
                    if(bitmapCache!=null){
                        bitmapCache.put(key, bitmap);
                        handler.sendMessage(handler.obtainMessage(loadMessageWhat,index,0,view));
                    }else{

                        bitmap.recycle();
                        bitmap.recycle();
                    }
                }
            } else {
                bitmap.recycle();bitmap=null;
            }
        }
        editor.release();
    }
    private ExecutorService getExecutor(){
        // Created lazily with two threads, so at most two thumbnails render at once; close sets it
        // to null, and a later getView makes a new pool.
        if(executor==null) {
            synchronized (ExecutorService.class) {
                if(executor==null){
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }
    /**
     * Created together with the adapter, so it runs messages on that thread's looper, which lets
     * it touch views. arg1 carries the item index and obj the cell.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case loadMessageWhat:
                    ExtListItemView view=(ExtListItemView)msg.obj;
                    if(view!=null) {
                        MediaObject object = getMediaObject(msg.arg1);
                        // The cell may have been recycled for another clip since the load was
                        // queued, and the tag check skips drawing in that case.
                        if (object != null && cacheKey(object).equals(view.getTag())) {
                            Bitmap bitmap = getCachedBitmap(cacheKey(object));
                            view.setBitmap(bitmap);
                            view.setSelected(selectedPosition == msg.arg1);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Holds the same lock as the cache writes, so a load finishing at the same moment cannot store
     * a bitmap while the cache is being recycled.
     */
    public synchronized void close() {
        if (executor != null) {
            // shutdownNow interrupts running loads and drops queued ones.
            executor.shutdownNow();
            executor = null;
        }
        if (bitmapCache!=null&&bitmapCache.size() > 0) {
            Set<Map.Entry<String, Bitmap>> entries = bitmapCache.entrySet();
            for (Iterator<Map.Entry<String, Bitmap>> it = entries.iterator(); it.hasNext(); ) {
                Map.Entry<String, Bitmap> entry = it.next();
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
            entries.clear();
        }
    }

    public void setItemListener(ItemListener listener) {
        this.listener=listener;
    }
    /**
     * Callbacks from the cells: canEdit picks the label for non-video items, and onDelete receives
     * the position whose remove button was tapped.
     */
    public interface ItemListener{
        boolean canEdit(int index);
        void onDelete(int index);
    }

}

/*
 * Lists music entries from EditorSettings in a horizontal strip. Each cell shows the entry's name,
 * an album-art thumbnail loaded by a GalleryImageFetcher with its own cache, and a check icon for
 * enabled entries. setSelectedIndex colours one name white, and a tap on a visible check icon is
 * forwarded to the SelectClickListener.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.cache.GalleryImageFetcher;
import com.rd.cache.ImageCache;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.model.EditorSettings;

import java.util.List;

public class MusicThumbAdapter extends BaseAdapter {
	private List<EditorSettings> items;
	private Context context;
	protected GalleryImageFetcher imageFetcher;
	private LayoutInflater inflater;
	/**
	 * Holds the cell most recently bound; getView reassigns it on every call.
	 */
	private MusicViewHolder holder=null;
	/**
	 * -1 means no entry is selected.
	 */
	private  int  selectedPosition = -1;
	private int selectedTextColor;
	private int normalTextColor;

	public MusicThumbAdapter(Context mContext,List<EditorSettings> items) {
		context = mContext;
		selectedPosition = -1;
		Resources r =context.getResources();
		selectedTextColor = r.getColor(R.color.white);
		normalTextColor = r.getColor(R.color.border_no_checked);
		inflater = LayoutInflater.from(mContext);
		this.items = items;
		initImageFetcher();
	}
	
	//设置被选位置
	public void setSelectedIndex(int position){
		this.selectedPosition = position;
		notifyDataSetChanged();
	}
	
	// 设置勾选监听器
	private  SelectClickListener listener;
	public interface SelectClickListener{
		void onSelectClick();
	}
	
	public void setSelectClickListener(SelectClickListener listener){
		this.listener = listener;
	}

	/**
	 * Replaces the list without refreshing; views change only after notifyDataSetChanged.
	 */
	public void setItems(List<EditorSettings> items){
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// items must be non-null, because the constructor and setItems store whatever list is
		// passed.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getSettings(position);
	}
	public EditorSettings getSettings(int position){
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell inflates the layout and stores its holder in the tag, so a recycled cell
		// reuses its view lookups.
		if (convertView == null) {
			holder = new MusicViewHolder();
			convertView = inflater.inflate(R.layout.xpk_music_horizontal_item_layout, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_music_item_thubmnail);
			holder.text = (TextView)convertView.findViewById(R.id.tv_music_item_text);
			holder.selectedIcon = (ImageView)convertView.findViewById(R.id.iv_music_item_selected);
			convertView.setTag(holder);
		}else{
			holder =(MusicViewHolder)convertView.getTag();
		}
		
		EditorSettings setting = getSettings(position);
		holder.text.setText(setting.getName());
		// The background marks whether the entry is enabled, while the text colour marks the
		// selected position, so the two show independently.
		holder.text.setBackgroundColor(setting.isEnabled()?context.getResources().getColor(R.color.music_text_selected):
		                                context.getResources().getColor(R.color.music_text_background));
		
		if(imageFetcher != null){
			imageFetcher.loadBitmapForAlbumArt(setting.getThumbnail(), holder.thumbnail);
		}
		
		if(selectedPosition == position) {
			holder.text.setTextColor(selectedTextColor);
		}else {
            holder.text.setTextColor(normalTextColor);
        }
		holder.selectedIcon.setVisibility(setting.isEnabled() ? View.VISIBLE : View.GONE);
		// The click handler is attached only while the icon is shown.
		if(holder.selectedIcon.getVisibility() == View.VISIBLE) {
			holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(listener != null)listener.onSelectClick();
				}
				
			});
		}

		return convertView;
	}
	
	 private void initImageFetcher(){
   	  	// Thumbnails are cached under the name "video_thumbnails" in PNG format and decoded at the
   	  	// music cell size, with a placeholder image shown until each one loads.
   	  	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "video_thumbnails");
   	  	cacheParams.setMemCacheSizePercent(0.15f); // Set memory cache to 15% of app memory
   	  	cacheParams.setFormat(Bitmap.CompressFormat.PNG);
   	  	
   	 	imageFetcher = new GalleryImageFetcher(context,
					context.getResources()
							.getDimensionPixelSize(R.dimen.music_item_width),
					context.getResources()
							.getDimensionPixelSize(R.dimen.music_item_height));
   	 	imageFetcher.setLoadingImage(R.drawable.music_item_thumbnail);
   	 	imageFetcher.addImageCache(context, cacheParams);
	}

	private static class  MusicViewHolder{
		public ImageView thumbnail;
		public TextView text;
		public ImageView selectedIcon;
	}
}

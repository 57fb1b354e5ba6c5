/*
 * Decodes images for the cache, scaled to the configured width and height. An Integer goes to
 * ImageResizer's own decoding, an IVideo to its mini thumbnail, and anything else is read as a
 * file path. Failures are printed and give null.
 */
package com.rd.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rd.gallery.IVideo;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GalleryImageFetcher extends ImageResizer {
	@SuppressWarnings("unused")
	private static final String TAG = "GalleryImageFetcher";

	public GalleryImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	public GalleryImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	/**
	 * Loads a picture file, as album art of a music item.
	 */
	public void loadBitmapForAlbumArt(String path, ImageView imageView) {
		loadImage(path, imageView);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		Bitmap bm = null;
		if (data == null) {
			return bm;
		}
		if (data instanceof Integer) {
			bm = super.processBitmap(data);
		} else {
			Bitmap thumb = null;
			try {
				if (data instanceof IVideo) {
					if (data instanceof IVideo) {
						IVideo video = (IVideo) data;
						thumb = video.miniThumbBitmap();
					}
					// The thumbnail is resampled to the target size. The thumbnail itself is
					// recycled in the outer finally block, whether sampling succeeded or threw.
					if (thumb != null) {
						bm = extractSampledBitmapFromBitmap(thumb, mImageWidth,
								mImageHeight, getImageCache());
					}
				} else {
					FileInputStream inputStream = null;
					FileDescriptor fd = null;
					try {
						// data.toString() is taken as a path. The stream stays open while decoding
						// from its descriptor and is closed in finally.
						inputStream = new FileInputStream(data.toString());
						fd = inputStream.getFD();

						if (fd != null) {
							bm = decodeSampledBitmapFromDescriptor(fd,
									mImageWidth, mImageHeight, getImageCache());
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (thumb != null) {
					thumb.recycle();
				}
			}

		}
		return bm;
	}

}

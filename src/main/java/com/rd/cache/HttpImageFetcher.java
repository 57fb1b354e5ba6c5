/*
 * Downloads each image URL into a temporary file in the app's cache folder, decodes it through
 * ImageResizer sampled to the requested size, then deletes the file. ImageResizer's worker task
 * calls processBitmap and caches the result.
 */
package com.rd.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageResizer whose items are image URLs: each is downloaded to a file, then decoded.
 */
public class HttpImageFetcher extends ImageResizer {
    private File mDownloadDir;

    public HttpImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        mDownloadDir = context.getCacheDir();
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // The name joins the URL's hash and the thread id, so two threads that fetch the same URL
        // never write the same file.
        File file = new File(mDownloadDir, "http_" + String.valueOf(data).hashCode()
                + "_" + Thread.currentThread().getId());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(String.valueOf(data)).openConnection();
            try {
                InputStream in = conn.getInputStream();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            FileInputStream fin = new FileInputStream(file);
            Bitmap bm = decodeSampledBitmapFromDescriptor(fin.getFD(), mImageWidth, mImageHeight,
                    getImageCache());
            fin.close();
            return bm;
        } catch (IOException e) {
            // A null result leaves the view showing its loading image and puts nothing in the
            // cache.
            return null;
        } finally {
            // Runs after success and failure alike; the decoded bitmap no longer needs the file.
            file.delete();
        }
    }
}

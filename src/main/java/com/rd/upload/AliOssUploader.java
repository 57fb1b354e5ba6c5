/*
 * Adapts the ALIOSSUploader library to RdOSSService: uploadFile packs the paths and texts into a
 * map and starts an asynchronous upload, and the callback forwards start, progress, success and
 * failure to the base-class hooks. Success and failure results are posted from a ThreadPoolUtils
 * task, not from the callback itself. A timeout from the base class cancels the upload.
 */
package com.rd.upload;

import android.content.Context;

import com.rd.aliossuploader.ALIOSSUploader;
import com.rd.aliossuploader.IAilOssUploadResponseHandler;
import com.rd.utils.ThreadPoolUtils;

import java.util.HashMap;

/**
 * 上传云空间ALIOSS
 */
class AliOssUploader extends RdOSSService {
    protected AliOssUploader(Context context,String APP_KEY,String APP_SECRET) {
        super(context);
        // Kept in a field so onUploadTimeout cancels through the same uploader that uploadFile
        // used.
        m_uploaderAliOss = ALIOSSUploader.getInstance(APP_KEY,APP_SECRET, context);
    }

    ALIOSSUploader m_uploaderAliOss;

    @Override
    protected boolean uploadFile(String strLocalPicPath, String strLocalFilePath,
                                 String strTitle, String strDescription) {
        // The library gets the four values only through these string keys; file_name holds the
        // full local path, not just a name.
        HashMap<String, String> uploadInfo = new HashMap<>();
        uploadInfo.put("title", strTitle);
        uploadInfo.put("description", strDescription);
        uploadInfo.put("file_name", strLocalFilePath);
        uploadInfo.put("thumbnail_path", strLocalPicPath);

        m_uploaderAliOss.upload(uploadInfo, new IAilOssUploadResponseHandler() {
            @Override
            public void onStart() {
                writeLog("AliOssUploader.onStart");
                // The uploading flag is set when the library reports start, not when uploadFile is
                // called.
                setUploading(true);
            }

            @Override
            public void onSuccess(final String fileid) {
                writeLog("AliOssUploader.onSuccess:" + fileid);
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        invokeUploadPost(true, fileid);
                    }
                });
            }

            @Override
            public void onProgressUpdate(boolean isUploadPic, int counter) {
                writeLog("AliOssUploader.progress:"+ (isUploadPic ? "uploadPic: " : "uploadVideo: ") + counter);
                // Counts above 100 are logged but not forwarded.
                if (100 >= counter)
                    invokeUploadProgress(isUploadPic, counter);
            }

            @Override
            public void onFailure(final String strFailure) {
                writeLog("AliOssUploader.onFailure:" + strFailure);
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        String strTag = "uploadInfo:";
                        if (strFailure.contains(strTag)) {
                            // The text after the last tag is posted, so "err uploadInfo:abc" posts
                            // "abc"; without the tag the whole message is posted.
                            String strUploadInfo =  strFailure.substring(strFailure.lastIndexOf(strTag) + strTag.length(), strFailure.length());
                            invokeUploadPost(false, strUploadInfo);
                        } else {
                            invokeUploadPost(false, strFailure);
                        }
                    }
                });
            }

            @Override
            public void onFinished() {
                writeLog("AliOssUploader.onFinished");
            }
        });
        // Returns true once the request is handed over; the outcome arrives later through
        // invokeUploadPost.
        return true;
    }

    @Override
    protected void onUploadTimeout() {
        writeLog("AliOssUploader onUploadTimeout");
        m_uploaderAliOss.cancel();
    }
}

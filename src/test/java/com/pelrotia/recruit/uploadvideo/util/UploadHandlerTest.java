/*
 * Checks that UploadHandler refuses an upload while the app key is not licensed. uploadFile
 * returns false, the listener reports nothing, and no row reaches the stub's "videos" table. setUp
 * starts the stub, initialises the handler with the key and secret, and installs a listener that
 * records the first outcome in a shared reference.
 */
package com.pelrotia.recruit.uploadvideo.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelrotia.recruit.Server;
import com.rd.upload.RdOSSService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The kit's upload through UploadHandler against the stub video cloud, behind the licence gate, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class UploadHandlerTest {
    private static final String KEY = "appkey", SECRET = "secret";
    /**
     * Holds "ok:<fileId>" on success or "failed:<msg>" on failure. compareAndSet keeps only the
     * first failure, and the value stays null if the listener is never called.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();
    private Context context;
    private UploadHandler handler;

    @Before
    public void setUp() throws Exception {
        Server.start();
        context = RuntimeEnvironment.getApplication();
        handler = UploadHandler.getInstance();
        handler.initWithAPPKey(context, KEY, SECRET);
        handler.setUploaderListener(new RdOSSService.VideoUploaderListener() {
            public void onReadyUploading(long id) {}
            public void onProgressChanged(String type, int progress) {}
            public void onUploadSuccess(String fileId) { outcome.set("ok:" + fileId); }
            public void onUploadFailed(String localId, String fileId) {}
            public void onUploadFailed(String msg) { outcome.compareAndSet(null, "failed:" + msg); }
            public void onSetUploading(boolean uploading) {}
            public void onUploadSlow(String localId) {}
        });
    }

    @Test
    public void uploadIsRefusedWhileTheAppKeyIsNotLicensed() throws Exception {
        File video = File.createTempFile("resume", ".mp4");
        // Writes 200 × 1024 = 204800 zero bytes, so the upload is tried on a non-empty file.
        Files.write(video.toPath(), new byte[200 * 1024]);
        assertEquals(false, handler.uploadFile(context, KEY, SECRET, "", video.getPath(), "My video"));
        assertEquals(null, outcome.get());
        // Server.start() gives the stub again here. An empty "videos" table shows that nothing was
        // sent to it.
        assertEquals(0, Server.start().table("videos").size());
    }
}

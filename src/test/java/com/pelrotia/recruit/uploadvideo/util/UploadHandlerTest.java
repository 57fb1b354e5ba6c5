package com.pelrotia.recruit.uploadvideo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelrotia.recruit.Server;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.upload.RdOSSService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The kit's upload through UploadHandler against the stub video cloud, behind the licence gate (short secret). */
@RunWith(RobolectricTestRunner.class)
public class UploadHandlerTest {
    private static final String KEY = "appkey", SECRET = "secret";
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

    /** Waits for the listener, then lets the uploader's clean-up (600 ms later) run. */
    private String awaitOutcome() {
        Server.await(() -> outcome.get() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return outcome.get();
    }

    private JSONObject ask(String what, String fileId) throws Exception {
        BlockingQueue<String> reply = new ArrayBlockingQueue<>(1);
        AsyncHttpResponseHandler h = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) { reply.add(content); }
        };
        if (what.equals("status")) handler.getvideoStatus(context, KEY, SECRET, fileId, h);
        if (what.equals("url")) handler.getvideourl(context, KEY, SECRET, fileId, h);
        if (what.equals("info")) handler.getvideoinfo(context, KEY, SECRET, fileId, h);
        if (what.equals("delete")) handler.deletevideo(context, KEY, SECRET, fileId, h);
        return new JSONObject(reply.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void uploadsAVideoAndReadsItBackThenDeletesIt() throws Exception {
        File video = File.createTempFile("resume", ".mp4");
        byte[] bytes = new byte[200 * 1024];
        bytes[7] = 42;
        Files.write(video.toPath(), bytes);
        File cover = File.createTempFile("cover", ".jpg");
        Files.write(cover.toPath(), new byte[]{1, 2, 3});

        assertEquals(true, handler.uploadFile(context, KEY, SECRET, cover.getPath(), video.getPath(), "My video"));
        String fileId = awaitOutcome().substring("ok:".length());

        assertEquals("0", ask("status", fileId).getJSONObject("data").getString("status"));
        String url = ask("url", fileId).getString("data");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals("My video", ask("info", fileId).getJSONObject("data").getString("title"));
        assertEquals(200, ask("delete", fileId).getInt("code"));
        assertEquals(404, ask("status", fileId).getInt("code"));
    }

    @Test
    public void uploadOfAMissingFileFailsThroughTheListener() throws Exception {
        handler.uploadFile(context, KEY, SECRET, "", new File(context.getCacheDir(), "none.mp4").getPath(), "Lost");
        assertEquals("failed:视频文件不存在!", awaitOutcome());
    }
}

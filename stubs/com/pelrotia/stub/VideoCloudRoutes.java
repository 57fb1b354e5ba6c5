package com.pelrotia.stub;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub server's video cloud (api.videocloud.example, video-api.example) and its OSS bucket:
 * a video is opened, its objects are posted to the bucket's host under signed keys, its info set,
 * then finished; its status, play URL and info are read back, and it can be deleted.
 */
class VideoCloudRoutes {

    private static final String BUCKET = "rd-video";
    /** Stored objects by "bucket/key", and the host each was posted to. */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> objectHosts = new ConcurrentHashMap<>();
    /** Authorization tokens this server has signed; only these may store an object. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    void register(StubServer s) {
        // The app-key verification is the kit's licence server: it refuses every app.
        s.on("api/appverify/signature", r -> {
            throw new StubServer.Fault(403, "This app key is not licensed");
        });
        s.on("api/video/openupload", r -> {
            String id = s.newId();
            JSONObject video = new JSONObject().put("fileid", id).put("suffix", r.need("suffix"))
                    .put("size", r.need("size")).put("filedir", "video/" + id).put("thumbdir", "thumb/" + id)
                    .put("bucket", BUCKET).put("status", "1").put("title", "").put("description", "");
            s.insert("videos", video);
            return new JSONObject().put("fileid", id).put("filedir", video.get("filedir"))
                    .put("thumbdir", video.get("thumbdir")).put("bucket", BUCKET);
        });
        s.on("api/video/getsignature2", r -> {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The token is a plain SHA-1 of the string to sign plus the current nanosecond time.
            // It uses no secret key, unlike OSS, which signs with an HMAC-SHA1 over the access key
            // secret. It cannot be recomputed, so the bucket can only recognise it from the tokens
            // set.
            String token = "OSS rd:" + Base64.getEncoder().encodeToString(
                    sha1.digest((r.need("StringToSign") + System.nanoTime()).getBytes("UTF-8")));
            tokens.add(token);
            return new StubServer.Raw("text/plain", token.getBytes("UTF-8"));
        });
        s.on("", r -> {
            String key = BUCKET + "/" + r.need("key");
            if ("GET".equals(r.method)) {
                byte[] object = objects.get(key);
                if (object == null) throw new StubServer.Fault(404, "no such object: " + key);
                return new StubServer.Raw("application/octet-stream", object);
            }
            // A post is accepted only if its Signature is a token issued above. Unlike OSS, the
            // signature is not checked against the request's own content, key or date.
            if (!tokens.contains(r.need("Signature"))) throw new StubServer.Fault(403, "signature not issued");
            if (!r.files.containsKey("file")) throw new StubServer.Fault(400, "file is required");
            objects.put(key, r.files.get("file"));
            objectHosts.put(key, r.host);
            return "";
        });
        s.on("api/video/setinfo", r -> video(s, r).put("title", r.get("title")).put("description", r.get("content")));
        s.on("api/video/finish", r -> {
            JSONObject video = video(s, r);
            if (!objects.containsKey(objectKey(video))) throw new StubServer.Fault(400, "the video file was not uploaded");
            video.put("status", "0");
            return "";
        });
        s.on("api/video/status", r -> {
            JSONObject video = video(s, r);
            boolean done = "0".equals(video.getString("status"));
            return new JSONObject().put("status", video.getString("status")).put("message", done ? "ok" : "uploading");
        });
        s.on("api/video/geturl", r -> {
            JSONObject video = video(s, r);
            if (!"0".equals(video.getString("status"))) throw new StubServer.Fault(400, "the video is not finished");
            return url(video);
        });
        s.on("api/video/getinfo", r -> {
            JSONObject video = video(s, r);
            return new JSONObject().put("fileid", video.get("fileid")).put("title", video.get("title"))
                    .put("description", video.get("description")).put("size", video.get("size"))
                    .put("status", video.get("status")).put("url", url(video));
        });
        s.on("api/video/delete", r -> {
            JSONObject video = video(s, r);
            synchronized (s.table("videos")) {
                s.table("videos").remove(video);
            }
            String videoDir = BUCKET + "/" + video.getString("filedir") + "/";
            String thumbDir = BUCKET + "/" + video.getString("thumbdir") + "/";
            objects.keySet().removeIf(key -> key.startsWith(videoDir) || key.startsWith(thumbDir));
            return "";
        });
    }

    private static JSONObject video(StubServer s, StubServer.Request r) {
        JSONObject video = s.find("videos", "fileid", r.need("fileid"));
        if (video == null) throw new StubServer.Fault(404, "no such video");
        return video;
    }

    private static String objectKey(JSONObject video) throws Exception {
        return BUCKET + "/" + video.getString("filedir") + "/" + video.getString("fileid") + "." + video.getString("suffix");
    }

    /** Where the finished video is read: its object on the bucket's host; "" until it is finished. */
    private String url(JSONObject video) throws Exception {
        String key = objectKey(video);
        String host = objectHosts.get(key);
        if (!"0".equals(video.getString("status")) || host == null) return "";
        return "http://" + host + "/?key=" + key.substring(BUCKET.length() + 1);
    }
}

package com.pelrotia.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The video kit's lists on api.example, read from stubs/kit.json and answered as the kit reads
 * them ({code: 0, data: [...]}): caption styles (openapi/video/getcaption1), each with its icon and
 * its package, a zip of stubs/kit/captions/&lt;code&gt;, beside it; subtitle styles
 * (openapi/video/getzimu_noid1); fonts (openapi/video/getfont), each file a copy of a machine font.
 */
class KitRoutes {
    private static final String BASE = "http://api.example/";

    void register(StubServer s) throws IOException {
        try {
            JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "kit.json")), StandardCharsets.UTF_8));
            JSONArray captions = file.getJSONArray("captions");
            for (int i = 0; i < captions.length(); i++) {
                JSONObject caption = captions.getJSONObject(i);
                File dir = new File("stubs/kit/captions", caption.getString("code"));
                String path = "openapi/video/caption/" + caption.getString("code");
                caption.put("icon", BASE + path + ".png");
                s.on(path + ".png", r -> new StubServer.Raw("image/png", Files.readAllBytes(new File(dir, "0.png").toPath())));
                s.on(path + ".zip", r -> new StubServer.Raw("application/zip", zip(dir)));
            }
            JSONArray fonts = file.getJSONArray("fonts");
            for (int i = 0; i < fonts.length(); i++) {
                JSONObject font = fonts.getJSONObject(i);
                String path = "openapi/video/font/" + font.getString("code") + ".ttf";
                File source = new File((String) font.remove("file"));
                font.put("icon", BASE + "openapi/video/caption/" + captions.getJSONObject(0).getString("code") + ".png");
                font.put("url", BASE + path);
                s.on(path, r -> new StubServer.Raw("font/ttf", Files.readAllBytes(source.toPath())));
            }
            list(s, "openapi/video/getcaption1", captions);
            list(s, "openapi/video/getzimu_noid1", file.getJSONArray("subtitles"));
            list(s, "openapi/video/getfont", fonts);
        } catch (JSONException e) {
            throw new IOException("stubs/kit.json: " + e.getMessage(), e);
        }
    }

    private static void list(StubServer s, String path, JSONArray data) {
        s.on(path, r -> new StubServer.Raw("application/json; charset=utf-8",
                new JSONObject().put("code", 0).put("data", data).toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File f : dir.listFiles()) {
                out.putNextEntry(new ZipEntry(f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}

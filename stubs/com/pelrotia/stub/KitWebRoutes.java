package com.pelrotia.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The video kit's web pages on api.example: the themes to download (stubs/kitweb/themes/ID/FOLDER,
 * sent zipped) and the web music's singers and songs (stubs/kitweb/music/SINGER/ID-NAME.mp3). The
 * pages call the kit's JS interfaces (IJSTheme, IJSWebMusic, IJSSinger); each song download is
 * counted, and the counts are answered for the downloaded list.
 */
class KitWebRoutes {
    private static final File THEMES = new File("stubs/kitweb/themes");
    private static final File MUSIC = new File("stubs/kitweb/music");
    private static final String ROOT = "http://api.example/openapi/video/";

    void register(StubServer s) {
        s.on("openapi/video/themelist", r -> {
            StringBuilder page = new StringBuilder("<html><title>主题</title><body>");
            for (File theme : list(THEMES)) {
                page.append(link("IJSTheme.DownTheme('" + theme.getName() + "', '', '" + ROOT + "theme?id="
                        + theme.getName() + "')", list(theme)[0].getName()));
            }
            return html(page);
        });
        s.on("openapi/video/theme", r -> {
            File theme = new File(THEMES, r.need("id"));
            if (!theme.isDirectory()) throw new StubServer.Fault(404, "no such theme");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File folder : list(theme)) {
                    zip.putNextEntry(new ZipEntry(folder.getName() + "/"));
                    for (File f : list(folder)) {
                        zip.putNextEntry(new ZipEntry(folder.getName() + "/" + f.getName()));
                        zip.write(Files.readAllBytes(f.toPath()));
                    }
                }
            }
            return new StubServer.Raw("application/zip", bytes.toByteArray());
        });
        s.on("openapi/video/singerlist", r -> {
            StringBuilder page = new StringBuilder("<html><title>音乐人</title><body>");
            for (File singer : list(MUSIC)) {
                page.append(link("IJSWebMusic.PersonalMusic('" + ROOT + "singer?name=" + singer.getName() + "')",
                        singer.getName()));
            }
            return html(page);
        });
        s.on("openapi/video/singer", r -> {
            String singer = r.need("name");
            StringBuilder page = new StringBuilder("<html><title>" + singer + "</title><body>");
            for (File song : list(new File(MUSIC, singer))) {
                String[] idName = song.getName().replace(".mp3", "").split("-", 2);
                page.append(link("IJSSinger.DowningMusic('" + ROOT + "song?id=" + idName[0] + "', '" + idName[0]
                        + "', " + song.length() + ", '" + idName[1] + "', '" + singer + "')", idName[1]));
            }
            return html(page);
        });
        s.on("openapi/video/song", r -> {
            for (File singer : list(MUSIC)) {
                for (File song : list(singer)) {
                    if (song.getName().startsWith(r.need("id") + "-")) {
                        s.insert("song_downloads", new JSONObject().put("sid", r.get("id")));
                        return new StubServer.Raw("audio/mpeg", Files.readAllBytes(song.toPath()));
                    }
                }
            }
            throw new StubServer.Fault(404, "no such song");
        });
        s.on("openapi/video/getmusicdowncount", r -> {
            JSONArray data = new JSONArray();
            for (String sid : r.need("ids").split(",")) {
                List<JSONObject> downloads = s.findAll("song_downloads", "sid", sid.trim());
                data.put(new JSONObject().put("sid", sid.trim()).put("downcount", String.valueOf(downloads.size())));
            }
            JSONObject reply = new JSONObject().put("result", 1).put("data", data);
            return new StubServer.Raw("application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static File[] list(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        java.util.Arrays.sort(files);
        return files;
    }

    private static String link(String call, String text) {
        return "<p><a href=\"javascript:" + call + "\">" + text + "</a></p>";
    }

    private static StubServer.Raw html(StringBuilder page) {
        return new StubServer.Raw("text/html; charset=utf-8",
                page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}

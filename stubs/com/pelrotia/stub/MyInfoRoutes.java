package com.pelrotia.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * The stub server's "me" paths: the profile (read, change one field, set the photo), uploaded
 * images and where they are served, the friends a user brought (users who registered with the
 * user's mobile as referee code, RECOMMEND_REWARD each) and the QR code of the download page.
 */
class MyInfoRoutes {
    static final String RECOMMEND_REWARD = "5.00";
    private static final String[] FIELDS = {"name", "sex", "age", "qq", "weixin", "address"};

    void register(StubServer s) {
        s.on("personal_user/msgs", r -> profile(user(s, r.need("user_id"))));
        s.on("personal_user/settings", r -> {
            JSONObject user = user(s, r.need("user_id"));
            int changed = 0;
            for (String field : FIELDS) {
                if (r.get(field) == null) continue;
                user.put("name".equals(field) ? "user_name" : field, r.get(field));
                changed++;
            }
            if (changed != 1) throw new StubServer.Fault(400, "Change one field at a time");
            return profile(user);
        });
        s.on("personal_user/settings/photos", r -> {
            user(s, r.need("ownid")).put("photo", r.need("photo"));
            return "";
        });
        s.on("upload/image", r -> {
            byte[] pic = r.files.get("pic");
            if (pic == null || pic.length == 0) throw new StubServer.Fault(400, "pic is required");
            String fid = s.newId();
            s.insert("files", new JSONObject().put("fid", fid).put("owner", r.need("ownid")).put("bytes", Base64.getEncoder().encodeToString(pic)));
            return new JSONArray().put(new JSONObject().put("fid", fid).put("url", "http://" + r.host + "/upload/file?fid=" + fid));
        });
        s.on("upload/file", r -> {
            JSONObject file = s.find("files", "fid", r.need("fid"));
            if (file == null) throw new StubServer.Fault(404, "No such file");
            return new StubServer.Raw("image/jpeg", Base64.getDecoder().decode(file.getString("bytes")));
        });
        s.on("personal_user/recommend_list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject friend : s.findAll("users", "referee_code", user(s, r.need("user_id")).getString("mobile"))) {
                list.put(new JSONObject().put("invite_id", friend.getString("uid")).put("invite_mobile", friend.getString("mobile"))
                        .put("account_name", friend.optString("user_name")).put("amount", RECOMMEND_REWARD));
            }
            return list;
        });
        s.on("images/vancloud_recurit.png", r -> {
            BitMatrix matrix = new QRCodeWriter().encode("http://download.example/recurit.html", BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new StubServer.Raw("image/png", png.toByteArray());
        });
    }

    private static JSONObject user(StubServer s, String uid) {
        JSONObject user = s.find("users", "uid", uid);
        if (user == null) throw new StubServer.Fault(400, "No such user");
        return user;
    }

    private static JSONObject profile(JSONObject user) throws Exception {
        JSONObject profile = new JSONObject().put("name", user.optString("user_name"));
        for (String field : FIELDS) {
            if (!"name".equals(field)) profile.put(field, user.optString(field));
        }
        return profile.put("photo", user.optString("photo"));
    }
}

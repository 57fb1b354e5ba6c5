package com.pelrotia.stub;

import org.json.JSONObject;

import java.util.Random;

/** The stub server's account paths: validation codes, register and login. */
class UserRoutes {

    private final Random random = new Random();

    void register(StubServer s) {
        s.on("personal_code/get_validatecode", r -> {
            String mobile = r.need("username");
            if ("check".equals(r.get("type")) && s.find("users", "mobile", mobile) != null) {
                throw new StubServer.Fault(400, "This mobile number is registered already");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            s.insert("codes", new JSONObject().put("mobile", mobile).put("code", code));
            // The reply carries no code, and nothing here sends the code to the phone; it is only
            // inserted into the codes table, so the code has to be read from that table.
            return "";
        });
        s.on("personal_user/register", r -> {
            String mobile = r.need("mobile");
            String password = r.need("password");
            JSONObject issued = null;
            for (JSONObject row : s.findAll("codes", "mobile", mobile)) issued = row;
            if (issued == null || !issued.getString("code").equals(r.get("validate_code"))) {
                throw new StubServer.Fault(400, "The verification code is wrong");
            }
            if (s.find("users", "mobile", mobile) != null) {
                throw new StubServer.Fault(400, "This mobile number is registered already");
            }
            JSONObject user = new JSONObject().put("uid", s.newId()).put("mobile", mobile)
                    .put("area_code", r.get("area_code")).put("password", password)
                    .put("referee_code", r.get("referee_code")).put("user_name", mobile).put("photo", "");
            s.insert("users", user);
            return account(s, user, r);
        });
        s.on("personal_user/login", r -> {
            JSONObject user = s.find("users", "mobile", r.need("mobile"));
            if (user == null || !user.getString("password").equals(r.get("password"))) {
                throw new StubServer.Fault(400, "The mobile number or password is wrong");
            }
            return account(s, user, r);
        });
    }

    /** The account the app stores at login: ids, a new token, this server as the service host. */
    static JSONObject account(StubServer s, JSONObject user, StubServer.Request r) throws Exception {
        user.put("token", Long.toHexString(Double.doubleToLongBits(Math.random())));
        JSONObject property = new JSONObject().put("rd_appkey", "").put("rd_appsecret", "");
        for (String tile : new String[]{"talent_assessm", "talent_evaluation", "expertise", "salary_inquiry",
                "career_development", "entrepreneurship_analysis", "video_show"}) {
            property.put(tile, "1");
        }
        String uid = user.getString("uid");
        return new JSONObject().put("uid", uid).put("user_id", uid).put("id", uid)
                .put("token", user.getString("token")).put("user_type", "personal")
                .put("personal_service_host", "http://" + r.host + "/").put("tenant_id", "0")
                .put("photo", user.optString("photo")).put("user_name", user.optString("user_name"))
                .put("step", "0").put("property", property.toString());
    }
}

package com.pelrotia.stub;

import org.json.JSONObject;

/** The stub server's settings paths: feedback (and video reports) and changing the password. */
class SettingRoutes {

    void register(StubServer s) {
        s.on("personal_setting/feedback", r -> {
            s.insert("feedback", new JSONObject().put("user_id", r.need("ownid")).put("content", r.need("content"))
                    .put("source", r.get("source")));
            return "";
        });
        s.on("personal_user/update_pwd", r -> {
            JSONObject user = s.find("users", "uid", r.need("user_id"));
            if (user == null || !user.getString("password").equals(r.get("old_password"))) {
                throw new StubServer.Fault(400, "The old password is wrong");
            }
            user.put("password", r.need("new_password"));
            return "";
        });
    }
}

package com.pelrotia.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stub server's résumé paths: a résumé's detail, creating a text résumé from its sections,
 * saving one section item (an item carrying its id updates it, one without is added) and deleting
 * one. Résumés are the records of the table "resumes": resume_id, user_id, resume_name,
 * resume_type, resume_server, is_open, create_time, update_time and one key per section (base and
 * intension objects, video object, the other sections arrays of items).
 * Also: the list, renaming, opening/closing and deleting résumés, creating a video résumé and
 * replacing its video; importing from a third-party site (its résumés are in stubs/third_resumes.json,
 * the user's logins to those sites in the table "third_bindings"); the video show (open video
 * résumés, likes in "video_digs"); and logging a PC in by its QR code ("pc_logins").
 */
class ResumeRoutes {
    private JSONObject thirdResumes;

    /** The list sections: key in the résumé, id key of an item. */
    static final String[][] LISTS = {{"education", "edu_id"}, {"experience", "experience_id"}, {"train", "train_id"},
            {"language", "language_id"}, {"language_other", "language_other_id"}, {"project", "project_id"},
            {"certificate", "certificate_id"}, {"school_title", "school_title_id"}, {"school_practice", "school_practice_id"}};
    /** The fields the editors read from base and (once saved) intension; absent ones are sent as "". */
    static final String[] BASE = {"base_id", "fullname_base", "gender_base", "birthdate_base", "mobile_base", "situation",
            "situation_code", "workdate_base", "workdate_code", "city_base", "cardtype_base", "cardno_base", "email_base",
            "salary_type", "salary_type_code", "current_salary", "householdreg_base", "marry_base"};
    static final String[] INTENSION = {"intension_id", "jobloc_other", "jobtitle_other", "jobtitle_other_code1",
            "salary_type", "salary_type_code", "salaryrange_other", "salaryrange_other_code", "job_term", "industry_other",
            "industry_other_code1", "jobstatus_other", "jobstatus_other_code", "self_evaluation", "keyword"};

    void register(StubServer s) throws IOException {
        try {
            thirdResumes = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "third_resumes.json")), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("stubs/third_resumes.json: " + e.getMessage(), e);
        }
        s.on("personal_resume/resume/list", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject resume : s.findAll("resumes", "user_id", r.need("user_id"))) {
                synchronized (resume) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"resume_id", "resume_name", "is_open", "approval", "create_time", "update_time",
                            "resume_type", "resume_server", "version_number"}) {
                        row.put(key, resume.optString(key));
                    }
                    JSONObject video = resume.optJSONObject("video");
                    rows.put(row.put("video_url", video == null ? "" : video.optString("video_url")));
                }
            }
            return rows;
        });
        s.on("personal_resume/resume/newly", r -> {
            // the user's latest text résumé as the template of a new one, or empty sections
            JSONObject latest = new JSONObject().put("resume_name", "").put("video", new JSONObject());
            for (JSONObject resume : s.findAll("resumes", "user_id", r.need("user_id"))) {
                if ("text".equals(resume.optString("resume_type"))) latest = resume;
            }
            synchronized (latest) {
                JSONObject data = new JSONObject(latest.toString());
                data.put("base", filled(latest.optJSONObject("base"), BASE));
                data.put("intension", filled(latest.optJSONObject("intension"), INTENSION));
                for (String[] list : LISTS) if (!data.has(list[0])) data.put(list[0], new JSONArray());
                return data;
            }
        });
        s.on("personal_resume/resume_open", r -> {
            String open = r.need("is_open");
            if (!open.equals("Y") && !open.equals("N")) throw new StubServer.Fault(400, "is_open is Y or N");
            JSONObject resume = resume(s, r.need("user_id"), r.need("resume_id"));
            synchronized (resume) {
                resume.put("is_open", open);
                resume.getJSONObject("video").put("is_open", open);
            }
            return "";
        });
        s.on("personal_resume/update/resume_name", r -> {
            JSONObject resume = resume(s, r.need("user_id"), r.need("resume_id"));
            synchronized (resume) {
                resume.put("resume_name", r.need("resume_name")).put("update_time", now());
            }
            return "";
        });
        s.on("personal_resume/resume/delete", r -> {
            String userId = r.need("user_id");
            List<JSONObject> gone = new ArrayList<>();
            for (String id : r.need("resume_ids").split(",")) gone.add(resume(s, userId, id.trim()));
            synchronized (s.table("resumes")) {
                s.table("resumes").removeAll(gone);
            }
            return "";
        });
        s.on("personal_resume/video_create", r -> {
            JSONObject info = new JSONObject(r.need("resume_info"));
            String now = now();
            JSONObject resume = new JSONObject().put("resume_id", s.newId()).put("user_id", r.need("user_id"))
                    .put("resume_name", info.optString("resume_name", r.get("video_name"))).put("resume_type", "video")
                    .put("resume_server", "vancloud").put("is_open", r.need("is_open")).put("approval", "pending")
                    .put("create_time", now).put("update_time", now);
            resume.put("video", video(s, r, new JSONObject().put("video_id", Long.parseLong(s.newId()))));
            fillSections(s, resume, info);
            s.insert("resumes", resume);
            return "";
        });
        s.on("personal_resume/update/video", r -> {
            JSONObject resume = resume(s, r.need("user_id"), r.need("resume_id"));
            synchronized (resume) {
                JSONObject video = resume.getJSONObject("video");
                if (!r.need("resume_video_id").equals(video.optString("video_id"))) throw new StubServer.Fault(404, "No such video");
                video(s, r, video);
                resume.put("is_open", r.need("is_open")).put("update_time", now());
                if (r.get("video_name") != null) resume.put("resume_name", r.get("video_name"));
                // a replaced video is reviewed again
                if ("true".equals(r.get("approval_status"))) resume.put("approval", "pending");
            }
            return "";
        });
        s.on("personal_resume/bind_third", r -> {
            String source = r.need("source");
            JSONObject binding = binding(s, r.need("user_id"), source);
            JSONArray resumes = new JSONArray();
            if (binding == null) return new JSONObject().put("source", source).put("option", "login_pop").put("resumes", resumes);
            for (JSONObject kept : thirdResumes(source, binding.getString("login_name"))) {
                JSONObject row = new JSONObject(kept.toString());
                row.remove("resume_info");
                resumes.put(row.put("resume_server", source));
            }
            return new JSONObject().put("source", source).put("option", "select_resumes").put("resumes", resumes);
        });
        s.on("personal_resume/show_resume", r -> {
            // the site's login was checked by access_third, which bound it to the user
            String source = r.need("source");
            JSONObject binding = binding(s, r.need("user_id"), source);
            if (binding == null) throw new StubServer.Fault(400, "Log in to " + source + " first");
            String id = r.need("resume_id");
            for (JSONObject kept : thirdResumes(source, binding.getString("login_name"))) {
                if (!id.equals(kept.getString("resume_id"))) continue;
                JSONObject info = new JSONObject(kept.getJSONObject("resume_info").toString()).put("resume_name", kept.getString("resume_name"));
                return new JSONArray().put(new JSONObject().put("resume_id", id).put("resume_name", kept.getString("resume_name"))
                        .put("resume_info", info.toString()));
            }
            throw new StubServer.Fault(404, "No such résumé");
        });
        s.on("personal_user/phone_login", r -> {
            s.insert("pc_logins", new JSONObject().put("user_id", r.need("user_id")).put("qr_id", r.need("qr_id"))
                    .put("resume_id", r.get("resume_id") == null ? "" : r.get("resume_id")));
            return "";
        });
        s.on("personal_application/show_paging_video", r -> {
            String userId = r.need("user_id");
            List<JSONObject> records = new ArrayList<>();
            synchronized (s.table("resumes")) {
                for (JSONObject resume : s.table("resumes")) {
                    JSONObject video = resume.optJSONObject("video");
                    if (!"video".equals(resume.optString("resume_type")) || !"Y".equals(resume.optString("is_open"))) continue;
                    String videoId = video.optString("video_id");
                    List<JSONObject> digs = s.findAll("video_digs", "resume_video_id", videoId);
                    boolean mine = false;
                    for (JSONObject dig : digs) mine |= userId.equals(dig.optString("user_id"));
                    records.add(new JSONObject().put("resumeVideoId", videoId).put("videoName", video.optString("video_name"))
                            .put("videoUrl", video.optString("video_url")).put("videoImage", video.optString("video_image"))
                            .put("isOpen", resume.optString("is_open")).put("publishDate", resume.optString("create_time"))
                            .put("resumeid", resume.optString("resume_id")).put("userId", resume.optString("user_id"))
                            .put("approvalStatus", resume.optString("approval")).put("dig", digs.size()).put("isTop", 0).put("hasDig", mine));
                }
            }
            return StubServer.page(records, r);
        });
        s.on("personal_application/add_video_dig", r -> {
            String userId = r.need("user_id"), videoId = r.need("resume_video_id");
            synchronized (s.table("video_digs")) {
                if (dig(s, userId, videoId) != null) throw new StubServer.Fault(400, "Already liked");
                s.insert("video_digs", new JSONObject().put("user_id", userId).put("resume_video_id", videoId));
            }
            return "";
        });
        s.on("personal_application/remove_video_dig", r -> {
            synchronized (s.table("video_digs")) {
                JSONObject dig = dig(s, r.need("user_id"), r.need("resume_video_id"));
                if (dig == null) throw new StubServer.Fault(400, "Not liked");
                s.table("video_digs").remove(dig);
            }
            return "";
        });
        s.on("personal_resume/resume/detail", r -> {
            JSONObject resume = resume(s, r.need("user_id"), r.need("resume_id"));
            synchronized (resume) {
                JSONObject data = new JSONObject(resume.toString());
                data.put("base", filled(resume.optJSONObject("base"), BASE));
                JSONObject intension = resume.optJSONObject("intension");
                data.put("intension", intension == null ? new JSONObject() : filled(intension, INTENSION));
                return data;
            }
        });
        s.on("personal_resume/text_create", r -> {
            JSONObject info = new JSONObject(r.need("resume_info"));
            String now = now();
            JSONObject resume = new JSONObject().put("resume_id", s.newId()).put("user_id", r.need("user_id"))
                    .put("resume_name", info.optString("resume_name")).put("resume_type", "text")
                    .put("resume_server", r.get("resume_server")).put("is_open", "Y")
                    .put("create_time", now).put("update_time", now).put("video", new JSONObject());
            fillSections(s, resume, info);
            s.insert("resumes", resume);
            return resume.getString("resume_id");
        });
        String[][] updates = {{"base", "base", "base_id"}, {"intension", "intension", "intension_id"}, {"edu", "education", "edu_id"},
                {"work", "experience", "experience_id"}, {"train", "train", "train_id"}, {"language", "language", "language_id"},
                {"language_other", "language_other", "language_other_id"}, {"project", "project", "project_id"},
                {"certificate", "certificate", "certificate_id"}, {"title", "school_title", "school_title_id"},
                {"practice", "school_practice", "school_practice_id"}};
        for (String[] update : updates) {
            s.on("personal_resume/update/" + update[0], r -> {
                JSONObject resume = resume(s, r.need("user_id"), r.need("resumeid"));
                JSONObject info = new JSONObject(r.need("json_info"));
                synchronized (resume) {
                    if (!info.has(update[1])) throw new StubServer.Fault(400, update[1] + " is required");
                    Object section = info.get(update[1]);
                    if (section instanceof JSONObject) {
                        // base and intension: one object, replaced whole; it keeps its id
                        JSONObject old = resume.optJSONObject(update[1]);
                        String id = old != null && old.has(update[2]) ? old.getString(update[2]) : s.newId();
                        resume.put(update[1], ((JSONObject) section).put(update[2], id));
                    } else {
                        JSONArray items = (JSONArray) section;
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // language_other holds one record: a new one replaces the old
                            if (update[1].equals("language_other") && item.optString(update[2]).isEmpty()) {
                                resume.put(update[1], new JSONArray());
                            }
                            save(s, resume, update[1], update[2], item);
                        }
                    }
                    resume.put("update_time", now());
                }
                return "";
            });
        }
        String[][] deletes = {{"education", "education", "edu_id"}, {"experience", "experience", "experience_id"},
                {"train", "train", "train_id"}, {"language", "language", "language_id"}, {"project", "project", "project_id"},
                {"certificate", "certificate", "certificate_id"}, {"schooltitle", "school_title", "school_title_id"},
                {"schoolpractice", "school_practice", "school_practice_id"}};
        for (String[] delete : deletes) {
            s.on("personal_resume_pc/delete/" + delete[0], r -> {
                JSONObject resume = resume(s, r.need("user_id"), r.need("resume_id"));
                String id = r.need(delete[2]);
                synchronized (resume) {
                    JSONArray items = resume.getJSONArray(delete[1]);
                    for (int i = 0; i < items.length(); i++) {
                        if (id.equals(items.getJSONObject(i).optString(delete[2]))) {
                            items.remove(i);
                            resume.put("update_time", now());
                            return "";
                        }
                    }
                }
                throw new StubServer.Fault(404, "No such entry");
            });
        }
    }

    /** Sets the video fields a create or an update sends. */
    static JSONObject video(StubServer s, StubServer.Request r, JSONObject video) throws Exception {
        video.put("video_url", r.need("video_url")).put("is_open", r.need("is_open"));
        if (r.get("video_name") != null) video.put("video_name", r.get("video_name"));
        if (r.get("video_image") != null) video.put("video_image", r.get("video_image"));
        return video;
    }

    static JSONObject binding(StubServer s, String userId, String source) {
        for (JSONObject row : s.findAll("third_bindings", "user_id", userId)) if (source.equals(row.optString("source"))) return row;
        return null;
    }

    static JSONObject dig(StubServer s, String userId, String videoId) {
        for (JSONObject row : s.findAll("video_digs", "user_id", userId)) if (videoId.equals(row.optString("resume_video_id"))) return row;
        return null;
    }

    /** The résumés kept on a third-party site for one of its accounts. */
    List<JSONObject> thirdResumes(String source, String loginName) throws Exception {
        List<JSONObject> kept = new ArrayList<>();
        JSONArray all = thirdResumes.getJSONObject(source).optJSONArray(loginName);
        for (int i = 0; all != null && i < all.length(); i++) kept.add(all.getJSONObject(i));
        return kept;
    }

    /** The user's résumé with this id, or the refusal "No such résumé". */
    static JSONObject resume(StubServer s, String userId, String resumeId) {
        JSONObject resume = s.find("resumes", "resume_id", resumeId);
        if (resume == null || !userId.equals(resume.optString("user_id"))) {
            throw new StubServer.Fault(404, "No such résumé");
        }
        return resume;
    }

    /** A new résumé takes the sent base, intention and lists, each part and item with a new id. */
    static void fillSections(StubServer s, JSONObject resume, JSONObject info) throws Exception {
        JSONObject base = info.optJSONObject("base");
        if (base != null) resume.put("base", base.put("base_id", s.newId()));
        JSONObject intension = info.optJSONObject("intension");
        if (intension != null) resume.put("intension", intension.put("intension_id", s.newId()));
        for (String[] list : LISTS) {
            JSONArray items = info.optJSONArray(list[0]);
            resume.put(list[0], new JSONArray());
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                item.remove(list[1]);
                save(s, resume, list[0], list[1], item);
            }
        }
    }

    /** Adds an item (new id and, if it has none, created_time) or replaces the item with its id. */
    static void save(StubServer s, JSONObject resume, String key, String idKey, JSONObject item) throws Exception {
        JSONArray items = resume.optJSONArray(key);
        if (items == null) resume.put(key, items = new JSONArray());
        String id = item.optString(idKey);
        if (id.isEmpty()) {
            item.put(idKey, s.newId());
            if (item.optString("created_time").isEmpty()) item.put("created_time", String.valueOf(System.currentTimeMillis()));
            items.put(item);
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject old = items.getJSONObject(i);
            if (id.equals(old.optString(idKey))) {
                if (item.optString("created_time").isEmpty()) item.put("created_time", old.optString("created_time"));
                items.put(i, item);
                return;
            }
        }
        throw new StubServer.Fault(404, "No such entry");
    }

    /** A copy of the object with every named field present ("" where it has none). */
    static JSONObject filled(JSONObject object, String[] fields) throws Exception {
        JSONObject copy = object == null ? new JSONObject() : new JSONObject(object.toString());
        for (String field : fields) {
            if (!copy.has(field)) copy.put(field, "");
        }
        return copy;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}

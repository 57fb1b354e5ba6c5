package com.pelrotia.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stub server's résumé paths: a résumé's detail, creating a text résumé from its sections,
 * saving one section item (an item carrying its id updates it, one without is added) and deleting
 * one. Résumés are the records of the table "resumes": resume_id, user_id, resume_name,
 * resume_type, resume_server, is_open, create_time, update_time and one key per section (base and
 * intension objects, video object, the other sections arrays of items).
 */
class ResumeRoutes {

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

    void register(StubServer s) {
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

    /** The user's résumé with this id, or the refusal "No such résumé". */
    static JSONObject resume(StubServer s, String userId, String resumeId) {
        JSONObject resume = s.find("resumes", "resume_id", resumeId);
        if (resume == null || !userId.equals(resume.optString("user_id"))) {
            throw new StubServer.Fault(404, "No such résumé");
        }
        return resume;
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

package com.pelrotia.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The stub server's job paths: the job catalogue and its companies (stubs/jobs.json,
 * stubs/companies.json), searching it on the names the app sends, favourites ("favorites"),
 * applications ("applications"), the user's subscriptions and their jobs, and the résumés a job can
 * be applied with: those the user keeps here ("resumes") for a VanCloud job, or those kept on a third-party
 * site (stubs/third_sites.json) once the user has logged in to it ("third_bindings").
 */
class JobRoutes {
    private static final long DAY = 24L * 3600 * 1000;
    /** job_issuedate names and the days each reaches back. */
    private static final String[][] ISSUE_DATES = {{"Today", "1"}, {"Last 3 days", "3"}, {"Last week", "7"}, {"Last month", "30"}};

    private final List<JSONObject> jobs = new ArrayList<>();
    private JSONObject thirdSites;

    void register(StubServer s) throws IOException {
        try {
            load();
        } catch (org.json.JSONException e) {
            throw new IOException("stubs/jobs.json, companies.json or third_sites.json: " + e.getMessage(), e);
        }
        routes(s);
    }

    private void load() throws IOException, org.json.JSONException {
        JSONObject companies = new JSONObject();
        JSONArray list = read("companies.json").getJSONArray("companies");
        for (int i = 0; i < list.length(); i++) companies.put(list.getJSONObject(i).getString("company_id"), list.getJSONObject(i));
        list = read("jobs.json").getJSONArray("jobs");
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.length(); i++) {
            JSONObject job = list.getJSONObject(i);
            JSONObject company = companies.getJSONObject(job.getString("company_id"));
            long date = now - job.getLong("days_ago") * DAY;
            job.put("company_name", company.getString("company_name")).put("job_company", company).put("status", "open")
                    .put("job_flush_date", date).put("job_create_date", date).put("job_start_date", date).put("job_end_date", date + 60 * DAY);
            jobs.add(job);
        }
        jobs.sort((a, b) -> Long.compare(b.optLong("job_flush_date"), a.optLong("job_flush_date")));
        thirdSites = read("third_sites.json");
    }

    private void routes(StubServer s) {

        s.on("personal_job/default_job_list", r -> StubServer.page(match(job -> matches(r.get("job_source"), job.optString("job_source"))
                && inArea(r.get("job_area"), job)), r));
        s.on("search/job", r -> {
            List<JSONObject> found = match(job -> matches(r.get("company_id"), job.optString("company_id"))
                    && hasKeyword(r.get("key_type"), r.get("keyword"), job) && inArea(r.get("area"), job)
                    && matches(r.get("company_industrys"), job.optJSONObject("job_company").optString("company_industry"))
                    && matches(r.get("func_types"), job.optString("func_type")) && matches(r.get("salary_range"), job.optString("salray_range"))
                    && postedWithin(r.get("end_date"), job));
            return StubServer.page(found, r).put("count", found.size());
        });
        s.on("personal_job/recommend_job_list", r -> {
            String[] salary = (r.get("salary") == null ? "" : r.get("salary")).split(",", -1);
            return StubServer.page(match(job -> (contains(job.optString("job_name"), r.get("keyword"))
                    || contains(job.optString("func_type"), r.get("keyword")))
                    && (salary.length < 1 || salary[0].isEmpty() || job.optInt("salary_max") >= Integer.parseInt(salary[0]))
                    && (salary.length < 2 || salary[1].isEmpty() || job.optInt("salary_min") <= Integer.parseInt(salary[1]))), r);
        });
        s.on("personal_job/job_button_status", r -> {
            String userId = r.need("user_id");
            String jobId = job(r.need("job_id")).getString("job_id");
            return new JSONObject().put("enable_favorite", mine(s, "favorites", userId, jobId) == null)
                    .put("enable_send_history", mine(s, "applications", userId, jobId) == null);
        });
        s.on("personal_job/add_favorite", r -> {
            String userId = r.need("user_id");
            String jobId = job(r.need("job_id")).getString("job_id");
            if (mine(s, "favorites", userId, jobId) == null) {
                s.insert("favorites", new JSONObject().put("user_id", userId).put("job_id", jobId).put("fav_date", System.currentTimeMillis()));
            }
            return "";
        });
        s.on("personal_job/delete_favorite", r -> {
            String userId = r.need("user_id");
            String jobId = r.get("job_id");
            synchronized (s.table("favorites")) {
                s.table("favorites").removeIf(f -> userId.equals(f.optString("user_id"))
                        && (jobId == null || jobId.isEmpty() || jobId.equals(f.optString("job_id"))));
            }
            return "";
        });
        s.on("personal_job/favorite_jobs", r -> {
            String userId = r.need("user_id");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject favorite : newestFirst(s.findAll("favorites", "user_id", userId), "fav_date")) {
                found.add(copy(job(favorite.getString("job_id"))).put("fav_date", favorite.getLong("fav_date"))
                        .put("has_send_history", mine(s, "applications", userId, favorite.getString("job_id")) != null));
            }
            return StubServer.page(found, r);
        });
        s.on("personal_job/sendjobs", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject sent : newestFirst(s.findAll("applications", "user_id", r.need("user_id")), "send_date")) {
                found.add(copy(job(sent.getString("job_id"))).put("send_date", sent.getLong("send_date")));
            }
            return StubServer.page(found, r);
        });
        s.on("personal_job/subscribe_count", r -> s.findAll("subscribes", "user_id", r.need("user_id")).size());
        s.on("personal_job/subscribes", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject subscribe : s.findAll("subscribes", "user_id", r.need("user_id"))) {
                if (subscribe.optLong("end_date") < System.currentTimeMillis()) subscribe.put("status", "expired");
                found.add(copy(subscribe).put("number_of_job", match(job -> matches(subscribe, job)).size()));
            }
            return StubServer.page(found, r);
        });
        s.on("personal_job/subscribeJobs", r -> {
            JSONObject subscribe = s.find("subscribes", "subscribe_id", r.need("subscribe_id"));
            if (subscribe == null || !subscribe.getString("user_id").equals(r.get("user_id"))) throw new StubServer.Fault(400, "No such subscription");
            if (!"valid".equals(subscribe.optString("status")) || subscribe.optLong("end_date") < System.currentTimeMillis()) {
                throw new StubServer.Fault(402, "This subscription is unpaid or has expired");
            }
            List<JSONObject> found = match(job -> matches(subscribe, job));
            return StubServer.page(found, r).put("count", found.size());
        });
        s.on("personal_job/delete_subscribe_job", r -> {
            String id = r.need("subscribe_id");
            synchronized (s.table("subscribes")) {
                if (!s.table("subscribes").removeIf(subscribe -> id.equals(subscribe.optString("subscribe_id")))) {
                    throw new StubServer.Fault(400, "No such subscription");
                }
            }
            return "";
        });
        s.on("personal_resume/resumes", r -> {
            String userId = r.need("user_id");
            String source = job(r.need("job_id")).getString("job_source");
            JSONArray resumes = new JSONArray();
            if ("vancloud".equals(source)) {
                for (JSONObject resume : s.findAll("resumes", "user_id", userId)) resumes.put(resumeRow(resume, resume.optString("resume_server", "vancloud")));
                if (resumes.length() == 0) return "";
                return new JSONObject().put("source", source).put("option", "select_resumes").put("resumes", resumes);
            }
            JSONObject binding = binding(s, userId, source);
            if (binding == null) return new JSONObject().put("source", source).put("option", "login_pop").put("resumes", resumes);
            return new JSONObject().put("source", source).put("option", "select_resumes").put("resumes", thirdResumes(binding.getString("login_name"), source));
        });
        s.on("personal_resume/access_third", r -> {
            String userId = r.need("user_id");
            String source = r.need("source");
            String name = r.need("login_name");
            JSONArray accounts = thirdSites.optJSONArray(source);
            JSONObject account = null;
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                if (a.getString("login_name").equals(name) && a.getString("login_password").equals(r.get("login_password"))) account = a;
            }
            if (account == null) throw new StubServer.Fault(400, "The account or password is wrong");
            synchronized (s.table("third_bindings")) {
                JSONObject binding = binding(s, userId, source);
                if (binding == null) s.insert("third_bindings", new JSONObject().put("user_id", userId).put("source", source).put("login_name", name));
                else binding.put("login_name", name);
            }
            return new JSONObject().put("resumes", thirdResumes(name, source));
        });
        s.on("personal_resume/delivery", r -> {
            String userId = r.need("user_id");
            JSONObject job = job(r.need("job_id"));
            String resumeId = r.need("resume_id");
            synchronized (s.table("applications")) {
                if (mine(s, "applications", userId, job.getString("job_id")) != null) throw new StubServer.Fault(400, "You have applied for this job already");
                s.insert("applications", new JSONObject().put("user_id", userId).put("job_id", job.getString("job_id")).put("resume_id", resumeId)
                        .put("resume_name", r.get("resume_name")).put("version_number", r.get("version_number"))
                        .put("source", r.get("source")).put("send_date", System.currentTimeMillis()));
            }
            return "";
        });
    }

    private static JSONObject read(String file) throws IOException, org.json.JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", file)), StandardCharsets.UTF_8));
    }

    private List<JSONObject> match(Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject job : jobs) if (test.test(job)) found.add(job);
        return found;
    }

    private JSONObject job(String jobId) {
        for (JSONObject job : jobs) if (job.optString("job_id").equals(jobId)) return job;
        throw new StubServer.Fault(400, "No such job");
    }

    /** An absent or empty criterion matches every job; a name matches when equal. */
    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private static boolean contains(String text, String part) {
        return part != null && !part.isEmpty() && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** An area name is a job's city or its district. */
    private static boolean inArea(String area, JSONObject job) {
        return matches(area, job.optString("job_area")) || area.equals(job.optString("work_area"));
    }

    /** key_type 1 looks in the job title, 2 in the company name, 3 (or none) in the whole posting. */
    private static boolean hasKeyword(String keyType, String keyword, JSONObject job) {
        if (keyword == null || keyword.isEmpty()) return true;
        if ("1".equals(keyType)) return contains(job.optString("job_name"), keyword);
        if ("2".equals(keyType)) return contains(job.optString("company_name"), keyword);
        return contains(job.optString("job_name") + " " + job.optString("company_name") + " " + job.optString("job_keywords")
                + " " + job.optString("job_desc"), keyword);
    }

    /** A job_issuedate name the catalogue knows limits the posting date; any other ("Any time") does not. */
    private static boolean postedWithin(String issueDate, JSONObject job) {
        for (String[] date : ISSUE_DATES) {
            if (date[0].equals(issueDate)) {
                return job.optLong("job_flush_date") > System.currentTimeMillis() - Long.parseLong(date[1]) * DAY;
            }
        }
        return true;
    }

    /** A subscription's criteria, by name: function, city, industry, company type, experience, salary, degree. */
    private static boolean matches(JSONObject subscribe, JSONObject job) {
        JSONObject company = job.optJSONObject("job_company");
        return matches(subscribe.optString("func_type"), job.optString("func_type")) && inArea(subscribe.optString("city"), job)
                && matches(subscribe.optString("company_industry"), company.optString("company_industry"))
                && matches(subscribe.optString("company_nature"), company.optString("company_nature"))
                && matches(subscribe.optString("work_year"), job.optString("work_year"))
                && matches(subscribe.optString("salary_range"), job.optString("salray_range"))
                && matches(subscribe.optString("degree"), job.optString("degree_from"));
    }

    private static JSONObject mine(StubServer s, String table, String userId, String jobId) {
        for (JSONObject row : s.findAll(table, "user_id", userId)) if (jobId.equals(row.optString("job_id"))) return row;
        return null;
    }

    private static JSONObject binding(StubServer s, String userId, String source) {
        for (JSONObject row : s.findAll("third_bindings", "user_id", userId)) if (source.equals(row.optString("source"))) return row;
        return null;
    }

    private JSONArray thirdResumes(String loginName, String source) throws org.json.JSONException {
        JSONArray accounts = thirdSites.getJSONArray(source);
        JSONArray resumes = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (!account.getString("login_name").equals(loginName)) continue;
            JSONArray kept = account.getJSONArray("resumes");
            for (int j = 0; j < kept.length(); j++) resumes.put(resumeRow(kept.getJSONObject(j), source));
        }
        return resumes;
    }

    private static JSONObject resumeRow(JSONObject resume, String server) throws org.json.JSONException {
        return new JSONObject().put("resume_id", resume.getString("resume_id")).put("resume_name", resume.optString("resume_name"))
                .put("resume_type", resume.optString("resume_type", "text")).put("resume_server", server)
                .put("is_open", resume.optString("is_open", "Y")).put("version_number", resume.optString("version_number"))
                .put("create_time", resume.optString("create_time")).put("update_time", resume.optString("update_time"));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows, String date) {
        rows.sort((a, b) -> Long.compare(b.optLong(date), a.optLong(date)));
        return rows;
    }

    private static JSONObject copy(JSONObject row) throws org.json.JSONException {
        return new JSONObject(row.toString());
    }
}

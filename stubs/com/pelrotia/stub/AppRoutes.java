package com.pelrotia.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stub server's apps-tab paths: talent assessments (the list, the exam pages the WebView opens,
 * reports, paying for one), career paths, the entrepreneurship estimate, courses for an ability,
 * and the share templates. Assessments, templates and starting pay come from stubs/apps.json.
 */
class AppRoutes {
    /** A career's steps: title pattern, age, and pay as a multiple of the starting pay. */
    private static final String[][] CAREER = {{"Junior %s", "23", "1"}, {"%s", "27", "1.5"}, {"Senior %s", "32", "2.2"},
            {"Lead %s", "38", "3"}, {"Head of %s", "45", "4"}};
    private static final String[] COURSES = {"Basics of %s", "%s in practice", "%s for experts"};

    void register(StubServer s) throws IOException {
        JSONObject data;
        JSONArray assessments;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "apps.json")), StandardCharsets.UTF_8));
            assessments = data.getJSONArray("assessments");
        } catch (org.json.JSONException e) {
            throw new IOException("stubs/apps.json: " + e.getMessage(), e);
        }
        s.on("personal_application/person_evaluation_list", r -> {
            String userId = r.need("user_id");
            JSONArray list = new JSONArray();
            for (int i = 0; i < assessments.length(); i++) {
                JSONObject a = assessments.getJSONObject(i);
                JSONObject report = null;
                for (JSONObject row : s.findAll("reports", "user_id", userId)) {
                    if (row.getString("evaluation_id").equals(a.getString("id"))) report = row;
                }
                list.put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name")).put("price", a.getString("price"))
                        .put("introduction", a.getString("introduction")).put("img_url", "")
                        .put("url", "http://" + r.host + "/Exam/Start?evaluation_id=" + a.getString("id") + "&customerid=" + userId)
                        .put("status", report == null ? "N" : "Y")
                        .put("report_url", report == null ? "" : "/personal_application/evaluation_report?id=" + report.getString("id")));
            }
            return list;
        });
        s.on("Exam/Start", r -> {
            JSONObject a = assessment(assessments, r.need("evaluation_id"));
            JSONObject exam = new JSONObject().put("id", s.newId()).put("evaluation_id", a.getString("id")).put("user_id", r.need("customerid"));
            s.insert("exams", exam);
            StringBuilder page = new StringBuilder("<html><body><h1>" + a.getString("name") + "</h1><form action=\"/Exam/Finish\">"
                    + "<input type=\"hidden\" name=\"userExamId\" value=\"" + exam.getString("id") + "\"/>");
            JSONArray questions = a.getJSONArray("questions");
            for (int q = 0; q < questions.length(); q++) {
                page.append("<p>").append(questions.getString(q)).append("</p>");
                for (int v = 1; v <= 5; v++) page.append("<input type=\"radio\" name=\"q").append(q).append("\" value=\"").append(v).append("\"/>").append(v);
            }
            return html(page.append("<input type=\"submit\" value=\"Finish\"/></form></body></html>"));
        });
        s.on("Exam/Finish", r -> {
            JSONObject exam = s.find("exams", "id", r.need("userExamId"));
            if (exam == null) throw new StubServer.Fault(404, "No such exam");
            int count = assessment(assessments, exam.getString("evaluation_id")).getJSONArray("questions").length(), sum = 0;
            for (int q = 0; q < count; q++) sum += Math.max(1, Math.min(5, StubServer.parse(r.need("q" + q), 1)));
            exam.put("score", Math.round((sum - count) * 100f / (4 * count)));
            String show = "http://" + r.host + "/Exam/report/show?customerid=" + exam.getString("user_id") + "&userExamId=" + exam.getString("id");
            return html(new StringBuilder("<html><body><a href=\"" + show + "\">See your result</a><script>location.href='" + show
                    + "';</script></body></html>"));
        });
        s.on("personal_application/person_evaluation_create_report", r -> {
            JSONObject exam = s.find("exams", "id", r.need("params"));
            if (exam == null || !exam.getString("user_id").equals(r.need("user_id"))
                    || !exam.getString("evaluation_id").equals(r.need("evaluation_id")) || !exam.has("score")) {
                throw new StubServer.Fault(400, "This exam is not finished");
            }
            if (Float.parseFloat(assessment(assessments, exam.getString("evaluation_id")).getString("price")) > 0
                    && !paid(s, exam.getString("user_id"), exam.getString("evaluation_id"))) {
                throw new StubServer.Fault(402, "Please pay for this report first");
            }
            JSONObject report = new JSONObject().put("id", s.newId()).put("user_id", exam.getString("user_id"))
                    .put("evaluation_id", exam.getString("evaluation_id")).put("score", exam.getInt("score")).put("time", System.currentTimeMillis());
            s.insert("reports", report);
            return new JSONObject().put("reportUrl", "/personal_application/evaluation_report?id=" + report.getString("id"));
        });
        s.on("personal_application/evaluation_report", r -> {
            JSONObject report = s.find("reports", "id", r.need("id"));
            if (report == null) throw new StubServer.Fault(404, "No such report");
            JSONObject a = assessment(assessments, report.getString("evaluation_id"));
            return html(new StringBuilder("<html><body><h1>" + a.getString("name") + "</h1><p>Score: " + report.getInt("score")
                    + " of 100</p><p>" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(report.getLong("time"))) + "</p></body></html>"));
        });
        s.on("personal_application/person_evaluation_payinfo", r -> {
            JSONObject a = assessment(assessments, r.need("evaluation_id"));
            if (Float.parseFloat(a.getString("price")) <= 0) throw new StubServer.Fault(400, "This assessment is free");
            JSONObject order = WalletRoutes.order(s, r.need("user_id"), "evaluation", "Talent assessment", a.getString("name"),
                    a.getString("price"), a.getString("id"), a.getString("name"));
            return new JSONObject().put("order_id", order.getString("order_info_id")).put("order_name", a.getString("name"))
                    .put("amount", order.getString("amount")).put("order_type", "evaluation");
        });
        s.on("property/templates", r -> {
            JSONObject user = s.find("users", "uid", r.need("user_id"));
            String template = data.getJSONObject("templates").optString(r.need("template_flag"), null);
            if (user == null || template == null) throw new StubServer.Fault(400, "No such template");
            return String.format(template, user.getString("mobile"));
        });
        s.on("personal_application/person_career", r -> {
            String industry = r.need("industry_category"), profession = r.need("functions_category");
            int pay = data.getJSONObject("career_pay").optInt(industry, data.getInt("career_pay_default"));
            StringBuilder tags = new StringBuilder();
            for (String[] step : CAREER) {
                if (tags.length() > 0) tags.append('#');
                tags.append(String.format(step[0], profession)).append(',').append(step[1]).append(',')
                        .append(Math.round(pay * Float.parseFloat(step[2])));
            }
            return new JSONArray().put(new JSONObject().put("developmentTag", tags.toString()));
        });
        // The success rate: 20%, more for an age of 28 to 45, a degree, earlier starts, an MBA ("Yes", the app's word) or a degree abroad.
        s.on("personal_application/business_analyze", r -> {
            int rate = 20;
            int age = StubServer.parse(r.need("age"), 0);
            if (age >= 28 && age <= 45) rate += 10;
            String education = r.need("business_education");
            if (education.matches("Master|Doctor")) rate += 10;
            else if (education.equals("Bachelor")) rate += 5;
            String count = r.need("business_count");
            rate += 5 * Math.min(3, StubServer.parse(count.replaceAll("\\D", ""), 1) - 1);
            if ("Yes".equals(r.need("mba"))) rate += 10;
            if ("Yes".equals(r.need("hwxl"))) rate += 5;
            for (String key : new String[]{"native_place", "business_school", "business_major", "gender"}) r.need(key);
            return rate;
        });
        s.on("personal_application/person_ability_train_content", r -> {
            String ability = r.need("ability");
            JSONArray content = new JSONArray();
            synchronized (s.table("courses")) {
                if (s.find("courses", "ability", ability) == null) {
                    for (String title : COURSES) {
                        String id = s.newId();
                        s.insert("courses", new JSONObject().put("id", id).put("ability", ability).put("title", String.format(title, ability))
                                .put("href", "http://" + r.host + "/course/show?id=" + id).put("img", ""));
                    }
                }
            }
            for (JSONObject course : s.findAll("courses", "ability", ability)) content.put(course);
            return new JSONObject().put("introduction", "Courses that build " + ability + ", from the basics on.").put("content", content);
        });
        s.on("personal_application/person_ability_course_content", r -> {
            JSONObject course = s.find("courses", "href", r.need("course_url"));
            if (course == null) throw new StubServer.Fault(404, "No such course");
            JSONArray items = new JSONArray();
            for (int i = 1; i <= 3; i++) {
                items.put(new JSONObject().put("title", "Lesson " + i + ": " + course.getString("title")).put("length", (10 * i + 5) + " min")
                        .put("href", "http://" + r.host + "/course/lesson?id=" + course.getString("id") + "&n=" + i));
            }
            return new JSONObject().put("introduction", course.getString("title") + " in three lessons.").put("courseLs", items);
        });
        s.on("personal_application/person_ability", r -> {
            JSONObject abilities = data.getJSONObject("abilities").optJSONObject(r.need("capacity"));
            if (abilities == null) throw new StubServer.Fault(404, "No abilities are known for this position");
            return abilities;
        });
        // An ability's detail: what it is, and the position's other abilities.
        s.on("personal_application/person_ability_detail", r -> {
            JSONObject abilities = data.getJSONObject("abilities").optJSONObject(r.need("position"));
            String ability = r.need("ability");
            if (abilities == null || !abilities.has(ability)) throw new StubServer.Fault(404, "No such ability for this position");
            JSONArray relative = new JSONArray();
            for (java.util.Iterator<String> it = abilities.keys(); it.hasNext(); ) {
                String next = it.next();
                if (!next.equals(ability)) relative.put(next);
            }
            return new JSONObject().put("introduction", abilities.getString(ability)).put("relativeAbilities", relative);
        });
        // Salary worth: a score per answer from the tables, years of work raise it, job changes lower it; the
        // salary index is their mean, and the monthly pay grows with it and with the years.
        s.on("personal_application/person_valuation", r -> {
            JSONObject v = data.getJSONObject("valuation");
            int fallback = v.getInt("default");
            for (String key : new String[]{"marriage_status", "professional", "age", "company_name"}) r.need(key);
            int years = StubServer.parse(r.need("work_year"), 0), hops = StubServer.parse(r.need("jobhop"), 0);
            String position = r.need("position");
            int title = fallback;
            for (java.util.Iterator<String> it = v.getJSONObject("title").keys(); it.hasNext(); ) {
                String word = it.next();
                if (position.toLowerCase(java.util.Locale.ROOT).contains(word)) title = Math.max(title, v.getJSONObject("title").getInt(word));
            }
            JSONObject report = new JSONObject().put("displayAddressScore", v.getJSONObject("area").optInt(r.need("area"), fallback))
                    .put("displaySchoolScore", v.getJSONObject("school").optInt(r.need("school"), fallback))
                    .put("displayDegreeScore", v.getJSONObject("education").optInt(r.need("education"), fallback))
                    .put("displayCompanyScore", (v.getJSONObject("company_property").optInt(r.need("company_property"), fallback)
                            + v.getJSONObject("company_scale").optInt(r.need("company_scale"), fallback)) / 2)
                    .put("displayGenderScore", v.getJSONObject("sex").optInt(r.need("sex"), fallback))
                    .put("displayJobTitleScore", title).put("displayYear", Math.min(100, 40 + 6 * years))
                    .put("displayJobHopScore", Math.max(20, 100 - 15 * hops));
            float sum = 0;
            for (java.util.Iterator<String> it = report.keys(); it.hasNext(); ) sum += report.getInt(it.next());
            float index = sum / 8;
            return report.put("displaySalaryIndex", index).put("displayEstimatedSalary",
                    Math.round(v.getInt("monthly_pay_at_70") * index / 70 * (1 + 0.05f * Math.min(years, 20)) / 100) * 100);
        });
        // A yearly pay range: the function's pay times the area's, industry's and company type's factors, spread low to high.
        s.on("personal_application/salary_report", r -> {
            r.need("user_id");
            JSONObject table = data.getJSONObject("salary");
            String function = r.need("functions_id"), area = r.need("area_id"), industry = r.need("industry_id"), company = r.need("company_id");
            if (!table.getJSONObject("function").has(function) || !table.getJSONObject("area").has(area)
                    || !table.getJSONObject("industry").has(industry) || !table.getJSONObject("company").has(company)) {
                throw new StubServer.Fault(404, "No salary data for this choice");
            }
            double pay = table.getJSONObject("function").getInt(function) * table.getJSONObject("area").getDouble(area)
                    * table.getJSONObject("industry").getDouble(industry) * table.getJSONObject("company").getDouble(company);
            return "¥" + Math.round(pay * table.getDouble("low")) + "-¥" + Math.round(pay * table.getDouble("high"));
        });
        s.on("course/lesson", r -> {
            JSONObject course = s.find("courses", "id", r.need("id"));
            if (course == null) throw new StubServer.Fault(404, "No such course");
            return html(new StringBuilder("<html><body><h1>Lesson " + r.need("n") + "</h1><p>" + course.getString("title") + "</p></body></html>"));
        });
    }

    private static JSONObject assessment(JSONArray assessments, String id) throws Exception {
        for (int i = 0; i < assessments.length(); i++) {
            if (assessments.getJSONObject(i).getString("id").equals(id)) return assessments.getJSONObject(i);
        }
        throw new StubServer.Fault(404, "No such assessment");
    }

    private static StubServer.Raw html(StringBuilder page) {
        return new StubServer.Raw("text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Whether the user holds a paid order for the assessment. */
    private static boolean paid(StubServer s, String userId, String evaluationId) throws Exception {
        for (JSONObject order : s.findAll("orders", "user_id", userId)) {
            if ("evaluation".equals(order.optString("order_type")) && "paid".equals(order.optString("status"))
                    && evaluationId.equals(order.getJSONArray("details").getJSONObject(0).optString("resourse_id"))) {
                return true;
            }
        }
        return false;
    }
}

package com.pelrotia.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The stub server's wallet paths: the account and its pay password, orders and paying them (from
 * the balance here, by Alipay or WeChat through Billing), and the subscription form's paths. A
 * user's first subscription is free; each later one costs SUBSCRIBE_PRICE for 30 days, and a
 * pending order activates it once paid.
 */
class WalletRoutes {
    static final String SUBSCRIBE_PRICE = "10.00";
    private static final long DAY = 24L * 3600 * 1000;
    private static final String[] PAYMETHODS = {"", "Balance", "Alipay", "WeChat Pay"};

    void register(StubServer s) {
        s.on("accounts/personal", r -> {
            JSONObject account = account(s, r.need("user_id"));
            return new JSONObject().put("is_first_enter", account.optString("pay_password").isEmpty())
                    .put("balance", account.getString("balance"));
        });
        s.on("personal_code/check_validatecode", r -> {
            String mobile = r.need("username");
            JSONObject issued = null;
            for (JSONObject row : s.findAll("codes", "mobile", mobile)) issued = row;
            if (issued == null || !issued.getString("code").equals(r.get("validate_code"))) {
                throw new StubServer.Fault(400, "The verification code is wrong");
            }
            issued.put("checked", true);
            return "";
        });
        s.on("accounts/set_paypassword", r -> {
            JSONObject account = account(s, r.need("user_id"));
            // A password is set the first time, or again once the phone's code was checked.
            if (!account.optString("pay_password").isEmpty() && !useCheckedCode(s, r.get("user_id"))) {
                throw new StubServer.Fault(400, "The pay password is set already");
            }
            account.put("pay_password", r.need("pay_password"));
            return "";
        });
        s.on("accounts/update_paypassword", r -> {
            JSONObject account = account(s, r.need("user_id"));
            if (!account.optString("pay_password").equals(r.get("old_pay_password"))) {
                throw new StubServer.Fault(400, "The current pay password is wrong");
            }
            account.put("pay_password", r.need("pay_password"));
            return "";
        });
        s.on("orders/create", r -> {
            String userId = r.need("user_id");
            String amount = money(r.need("amount")).toPlainString();
            String type = r.need("order_type");
            JSONObject order = order(s, userId, type, "recharge".equals(type) ? "Recharge" : type, r.get("descriptions"), amount,
                    r.get("resource_ids"), r.get("order_name"));
            return orderInfo(order);
        });
        s.on("orders/detail", r -> {
            JSONObject order = userOrder(s, r.need("user_id"), r.need("order_info_id"));
            return new JSONObject(order.toString()).put("payment_status", order.getString("status"));
        });
        s.on("orders/personal_managements", r -> {
            List<JSONObject> orders = s.findAll("orders", "user_id", r.need("user_id"));
            Collections.reverse(orders);
            int start = StubServer.parse(r.get("s"), 0), n = StubServer.parse(r.get("n"), 12);
            JSONArray list = new JSONArray();
            for (int i = start; i < orders.size() && i < start + n; i++) list.put(orders.get(i));
            return new JSONObject().put("nextid", String.valueOf(start + list.length())).put("manager_list", list);
        });
        s.on("orders/pay", r -> {
            String userId = r.need("user_id");
            JSONObject order = userOrder(s, userId, r.need("order_info_id"));
            if (!"pending".equals(order.getString("status"))) throw new StubServer.Fault(400, "The order is not pending");
            String paymethod = r.need("paymethod");
            boolean paid;
            if ("1".equals(paymethod)) {
                JSONObject account = account(s, userId);
                if ("recharge".equals(order.getString("order_type"))) throw new StubServer.Fault(400, "A recharge can't be paid from the balance");
                if (account.optString("pay_password").isEmpty() || !account.getString("pay_password").equals(r.get("pay_password"))) {
                    throw new StubServer.Fault(400, "The pay password is wrong");
                }
                BigDecimal balance = money(account.getString("balance")).subtract(money(order.getString("amount")));
                if (balance.signum() < 0) throw new StubServer.Fault(400, "The balance is too small");
                account.put("balance", balance.toPlainString());
                paid = true;
            } else {
                paid = Billing.charge(order, paymethod);
            }
            if (paid) {
                order.put("status", "paid").put("payment_status_name", "Paid").put("paymethod", PAYMETHODS[Integer.parseInt(paymethod)])
                        .put("payment_time", format(System.currentTimeMillis())).put("payer", userId);
                if ("recharge".equals(order.getString("order_type"))) {
                    JSONObject account = account(s, userId);
                    account.put("balance", money(account.getString("balance")).add(money(order.getString("amount"))).toPlainString());
                }
                JSONObject subscribe = s.find("subscribes", "order_id", order.getString("order_info_id"));
                if (subscribe != null) {
                    long now = System.currentTimeMillis();
                    subscribe.put("status", "valid").put("start_date", now).put("end_date", now + 30 * DAY);
                }
            }
            return new JSONObject().put("order_info_id", order.getString("order_info_id")).put("payment_status", order.getString("status"));
        });
        s.on("personal_job/subscribe_job", r -> {
            String userId = r.need("user_id");
            boolean free = s.findAll("subscribes", "user_id", userId).isEmpty();
            JSONObject subscribe = new JSONObject().put("subscribe_id", s.newId()).put("user_id", userId).put("name", "")
                    .put("push_job", "Y").put("free", free).put("status", free ? "valid" : "pending").put("subscribe_extend", "")
                    .put("price", free ? "0" : SUBSCRIBE_PRICE).put("start_date", System.currentTimeMillis())
                    .put("end_date", System.currentTimeMillis() + 30 * DAY);
            criteria(subscribe, r);
            if (subscribe.getString("name").isEmpty()) subscribe.put("name", subscribe.getString("func_type"));
            s.insert("subscribes", subscribe);
            return new JSONObject().put("subscribe_id", subscribe.getString("subscribe_id")).put("subscribe_price", subscribe.getString("price"));
        });
        s.on("personal_job/edit_subscribe_job", r -> {
            JSONObject subscribe = s.find("subscribes", "subscribe_id", r.need("subscribe_id"));
            if (subscribe == null || !subscribe.getString("user_id").equals(r.get("user_id"))) throw new StubServer.Fault(400, "No such subscription");
            criteria(subscribe, r);
            subscribe.put("push_job", "Y".equals(r.get("push_job")) ? "Y" : "N");
            return "";
        });
        s.on("personal_job/subscribe_job_payinfo", r -> {
            String userId = r.need("user_id");
            JSONObject subscribe = s.find("subscribes", "subscribe_id", r.need("subscribe_id"));
            if (subscribe == null || !subscribe.getString("user_id").equals(userId)) throw new StubServer.Fault(400, "No such subscription");
            if (subscribe.getBoolean("free")) throw new StubServer.Fault(400, "This subscription is free");
            String name = "Job subscription: " + subscribe.getString("name");
            JSONObject order = order(s, userId, "subscribe", "Job subscription", name, SUBSCRIBE_PRICE,
                    subscribe.getString("subscribe_id"), name);
            subscribe.put("order_id", order.getString("order_info_id"));
            return orderInfo(order);
        });
    }

    /** The user's account, opened with an empty balance and no pay password on first use. */
    static JSONObject account(StubServer s, String userId) throws Exception {
        synchronized (s.table("accounts")) {
            JSONObject account = s.find("accounts", "user_id", userId);
            if (account == null) {
                account = new JSONObject().put("user_id", userId).put("balance", "0.00").put("pay_password", "");
                s.insert("accounts", account);
            }
            return account;
        }
    }

    /** Takes the checked code of the user's mobile, if there is one. */
    private static boolean useCheckedCode(StubServer s, String userId) throws Exception {
        JSONObject user = s.find("users", "uid", userId);
        if (user == null) return false;
        for (JSONObject code : s.findAll("codes", "mobile", user.getString("mobile"))) {
            if (code.optBoolean("checked")) {
                code.put("checked", false);
                return true;
            }
        }
        return false;
    }

    static JSONObject order(StubServer s, String userId, String type, String typeName, String description, String amount,
                                    String resourceId, String snapshot) throws Exception {
        String id = s.newId();
        long now = System.currentTimeMillis();
        JSONObject detail = new JSONObject().put("resourse_id", resourceId).put("name", typeName).put("price", amount)
                .put("resource_snapshot", snapshot);
        JSONObject order = new JSONObject().put("order_info_id", id).put("user_id", userId).put("order_type", type)
                .put("order_type_name", typeName).put("order_description", description).put("amount", amount).put("price", amount)
                .put("status", "pending").put("payment_status_name", "Unpaid").put("paymethod", "")
                .put("order_number", "NO" + now + id).put("create_time", String.valueOf(now)).put("creator_time", format(now))
                .put("details", new JSONArray().put(detail));
        s.insert("orders", order);
        return order;
    }

    private static JSONObject orderInfo(JSONObject order) throws Exception {
        return new JSONObject().put("order_id", order.getString("order_info_id")).put("amount", order.getString("amount"))
                .put("order_type", order.getString("order_type")).put("details", order.getJSONArray("details"));
    }

    private static JSONObject userOrder(StubServer s, String userId, String orderId) {
        JSONObject order = s.find("orders", "order_info_id", orderId);
        if (order == null || !userId.equals(order.optString("user_id"))) throw new StubServer.Fault(400, "No such order");
        return order;
    }

    /** The form's criteria: name/code pairs; job_num is a number (99: all, sent as code job_send5). */
    private static void criteria(JSONObject subscribe, StubServer.Request r) throws Exception {
        subscribe.put("func_type", r.need("func_type")).put("func_type_code", r.get("func_type_code"));
        for (String key : new String[]{"city", "company_industry", "company_nature", "work_year", "salary_range", "degree"}) {
            subscribe.put(key, r.params.getOrDefault(key, "")).put(key + "_code", r.params.getOrDefault(key + "_code", ""));
        }
        String jobNum = r.get("job_num");
        subscribe.put("job_num", jobNum == null || "job_send5".equals(r.get("job_num_code")) ? 99 : StubServer.parse(jobNum, 99))
                .put("job_num_code", r.params.getOrDefault("job_num_code", "job_send5"));
        if (r.get("name") != null && !r.get("name").isEmpty()) subscribe.put("name", r.get("name"));
    }

    private static BigDecimal money(String value) {
        try {
            return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            throw new StubServer.Fault(400, "Not an amount: " + value);
        }
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}

/*
 * Drives the wallet screens under Robolectric against the stub server. The tests cover setting the
 * first pay password, recharging, paying a pending order from the balance, and changing the pay
 * password. login writes a user row and the preferences, and account adds an account with a known
 * hashed pay password. Each test follows the intents the screens start by building the next screen
 * from them. Results are checked on the server's rows, which the tests also edit directly. login,
 * type, text and started are public so the subscription tests can reuse them.
 */
package com.pelrotia.recruit.ui.module.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.utils.MD5;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The wallet, paying orders and the pay password, through the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final StubServer server = Server.start();

    /** Logs a new user in as the login screen does (ids, mobile, service host); returns the uid. */
    public static String login(StubServer server, String mobile) throws Exception {
        // The users row and the preferences share the new id. commit writes the preferences
        // synchronously, so they are in place before the caller builds a screen.
        String uid = server.newId();
        server.insert("users", new JSONObject().put("uid", uid).put("mobile", mobile));
        PrfUtils.getSharePreferences(RuntimeEnvironment.getApplication()).edit().putString("uid", uid)
                .putString("username", mobile).putString("service_host", "http://service.example/").commit();
        return uid;
    }

    /**
     * Casts to EditText, so unlike the résumé tests' helper it fails on a plain TextView.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the screen to start one for a result and hands it over. */
    public static ShadowActivity.IntentForResult started(Activity activity) {
        // Waits until a screen has been started for a result, then takes it. peek leaves the entry
        // in place and get consumes it, so each call returns the next screen.
        Server.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * The balance is stored as given. The pay password hash is the same value the wallet itself
     * stores for that password, as the first test asserts.
     */
    private JSONObject account(String uid, String balance) throws Exception {
        JSONObject account = new JSONObject().put("user_id", uid).put("balance", balance).put("pay_password", MD5.getMD5("123456"));
        server.insert("accounts", account);
        return account;
    }

    /**
     * With no account, the wallet first asks for a new pay password and shows the balance once it
     * is set. A balance of 25.5 written on the server is then shown with two decimals, as 25.50.
     */
    @Test
    public void walletAsksPayPasswordFirstThenShowsBalance() throws Exception {
        String uid = login(server, "13700000001");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        Server.await(() -> wallet.findViewById(R.id.et_new_password) != null);
        type(wallet, R.id.et_new_password, "123456");
        type(wallet, R.id.et_confirm_password, "123456");
        wallet.findViewById(R.id.btn_ok).performClick();
        Server.await(() -> wallet.findViewById(R.id.balance) != null && text(wallet, R.id.balance).length() > 0);
        assertEquals("0.00", text(wallet, R.id.balance));
        // The server stores the MD5 of the chosen password, the same value account seeds.
        assertEquals(MD5.getMD5("123456"), server.find("accounts", "user_id", uid).getString("pay_password"));

        server.find("accounts", "user_id", uid).put("balance", "25.5");
        MyWalletActivity again = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        Server.await(() -> again.findViewById(R.id.balance) != null && text(again, R.id.balance).length() > 0);
        assertEquals("25.50", text(again, R.id.balance));
    }

    /**
     * An amount of 12.5 creates an order of 12.50 whose description names that amount, and
     * PayActivity is started for a result with request code 200. Both pay methods come back
     * unpaid, and the order stays pending.
     */
    @Test
    public void rechargeCreatesOrderThatAlipayAndWeChatLeaveUnpaid() throws Exception {
        String uid = login(server, "13700000002");
        AccountRechargeActivity recharge = Robolectric.buildActivity(AccountRechargeActivity.class,
                new Intent().putExtra("balance", "0.00")).setup().get();
        type(recharge, R.id.recharge_money, "12.5");
        recharge.findViewById(R.id.recharge_btn).performClick();
        ShadowActivity.IntentForResult toPay = started(recharge);
        assertEquals(200, toPay.requestCode);
        assertEquals(PayActivity.class.getName(), recharge.getPackageManager().resolveActivity(toPay.intent, 0).activityInfo.name);
        JSONObject order = server.find("orders", "user_id", uid);
        assertEquals("12.50", order.getString("amount"));
        assertEquals("Account recharge 12.50 yuan", order.getString("order_description"));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay.intent).setup().get();
        // Each method is picked and paid, and its result screen, built from a copy of the result
        // intent, must show the failure text. Handing the result back leaves the pay screen open.
        for (int method : new int[]{R.id.pay_ali, R.id.pay_wx}) {
            pay.findViewById(method).performClick();
            pay.findViewById(R.id.pay_btn).performClick();
            Intent result = started(pay).intent;
            assertFalse(result.getBooleanExtra("payresult", true));
            PaymentResultActivity shown = Robolectric.buildActivity(PaymentResultActivity.class, new Intent(result)).setup().get();
            // Waits until the result screen has filled in the order amount before its result text
            // is read.
            Server.await(() -> text(shown, R.id.order_amount).length() > 0);
            assertEquals(recharge.getString(R.string.payment_failure), text(shown, R.id.result_text));
            shadowOf(pay).receiveResult(result, 11, null);
            assertFalse(pay.isFinishing());
        }
        assertEquals("pending", order.getString("status"));
    }

    /** A bare "." as the amount is refused with the amount prompt: the screen stays and no order is made. */
    @Test
    public void rechargeOfABareDotIsRefused() throws Exception {
        String uid = login(server, "13700000005");
        AccountRechargeActivity recharge = Robolectric.buildActivity(AccountRechargeActivity.class,
                new Intent().putExtra("balance", "0.00")).setup().get();
        type(recharge, R.id.recharge_money, ".");
        recharge.findViewById(R.id.recharge_btn).performClick();
        assertEquals(recharge.getString(R.string.recharge_ed), ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());
        // peek checks that nothing was started without consuming an entry.
        assertNull(shadowOf(recharge).peekNextStartedActivityForResult());
        assertNull(server.find("orders", "user_id", uid));
    }

    /**
     * With 15.00 in the account, the 10.00 pending order is paid from the balance, which leaves
     * 5.00. After the status is reset to pending, a second payment with only 5.00 left is refused
     * with a toast, and the order and balance stay as they were.
     */
    @Test
    public void payPendingOrderFromBalanceTooSmallBalanceRefused() throws Exception {
        String uid = login(server, "13700000003");
        JSONObject account = account(uid, "15.00");
        JSONObject order = new JSONObject().put("order_info_id", server.newId()).put("user_id", uid).put("order_type", "subscribe")
                .put("amount", "10.00").put("status", "pending").put("create_time", "1700000000000");
        server.insert("orders", order);
        WalletDetailsListActivity list = Robolectric.buildActivity(WalletDetailsListActivity.class).setup().get();
        // The rows live in the refreshable view inside the pull-to-refresh list.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_list)).getRefreshableView();
        Server.await(() -> rows.getCount() == 1);
        rows.performItemClick(null, 0, 0);
        // The order row opens its details for a result with request code 101, and the details
        // screen is built from that intent.
        ShadowActivity.IntentForResult open = started(list);
        assertEquals(101, open.requestCode);
        WalletDetailsActivity details = Robolectric.buildActivity(WalletDetailsActivity.class, open.intent).setup().get();
        details.findViewById(R.id.pay_btn).performClick();
        ShadowActivity.IntentForResult toPay = started(details);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(toPay.intent)).setup().get();
        type(pay, R.id.pay_password, "123456");
        pay.findViewById(R.id.pay_btn).performClick();
        Intent result = started(pay).intent;
        // A correct pay password makes PayActivity start its result screen with payresult true.
        // Handing that result back finishes PayActivity, unlike the unpaid case in the recharge
        // test.
        assertTrue(result.getBooleanExtra("payresult", false));
        shadowOf(pay).receiveResult(result, 11, null);
        assertTrue(pay.isFinishing());
        // The details screen gets PayActivity's own result and must then show the paid status,
        // with the balance as the pay type.
        shadowOf(details).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(details.getString(R.string.result_paid), text(details, R.id.order_status));
        assertEquals(details.getString(R.string.balance_pay_tv), text(details, R.id.pay_type));
        assertEquals("paid", order.getString("status"));
        assertEquals("5.00", account.getString("balance"));

        order.put("status", "pending");
        // Clearing the toasts makes the wait below stop only at a toast raised by this attempt.
        ShadowToast.reset();
        // Built from the same intent as the first payment, so it pays the same order.
        PayActivity again = Robolectric.buildActivity(PayActivity.class, toPay.intent).setup().get();
        type(again, R.id.pay_password, "123456");
        again.findViewById(R.id.pay_btn).performClick();
        Server.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The balance is too small", ShadowToast.getTextOfLatestToast());
        assertEquals("pending", order.getString("status"));
        assertEquals("5.00", account.getString("balance"));
    }

    /**
     * A wrong old password is refused with a toast and the stored hash is left unchanged. Retyping
     * only the old password then saves the new one and closes the form.
     */
    @Test
    public void changePayPasswordWrongOldOneRefused() throws Exception {
        String uid = login(server, "13700000004");
        JSONObject account = account(uid, "0.00");
        PaymentManagementActivity management = Robolectric.buildActivity(PaymentManagementActivity.class).setup().get();
        management.findViewById(R.id.revise_payment_password).performClick();
        // The started screen's class is checked by resolving the intent through the package
        // manager.
        Intent intent = shadowOf(management).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), management.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // The form is made again, as after a rotation, and still closes once saved.
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, intent).setup().recreate().get();
        type(screen, R.id.et_old_password, "000000");
        type(screen, R.id.et_new_password, "654321");
        type(screen, R.id.et_confirm_password, "654321");
        screen.findViewById(R.id.btn_ok).performClick();
        // Waits for the refusal toast before checking that the stored hash is untouched.
        Server.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The current pay password is wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5.getMD5("123456"), account.getString("pay_password"));
        // The new and confirm fields still hold the new password typed before, so only the old
        // password is retyped.
        type(screen, R.id.et_old_password, "123456");
        screen.findViewById(R.id.btn_ok).performClick();
        Server.await(screen::isFinishing);
        assertEquals(MD5.getMD5("654321"), account.getString("pay_password"));
    }
}

/*
 * Signs in, creates two subscriptions through the form and checks the list screen. A row opens its
 * jobs, an expired priced row leads to payment for its order, and the menu deletes. The priced
 * one's end_date is changed directly on the stored record, and the list is then expected to mark
 * it overdue. Dialogs are waited for with asks and answered with pressDialog.
 */
package com.pelrotia.recruit.ui.module.subscribe;

import static com.pelrotia.recruit.ui.module.job.JobsTest.answer;
import static com.pelrotia.recruit.ui.module.job.JobsTest.list;
import static com.pelrotia.recruit.ui.module.job.JobsTest.rows;
import static com.pelrotia.recruit.ui.module.job.JobsTest.started;
import static com.pelrotia.recruit.ui.module.job.JobsTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.ui.module.job.SearchResultActivity;
import com.pelrotia.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The subscription list: a subscription's jobs, deleting one, renewing an expired priced one. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeListTest {
    private final StubServer server = Server.start();

    /**
     * True while the latest dialog is showing and has a negative button, which is how confirm
     * dialogs are recognised here.
     */
    private static boolean asks() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg) != null;
    }

    /**
     * Waits first, since a dialog cannot be pressed before it shows; button is btn_pos or btn_neg.
     */
    private static void pressDialog(int button) {
        Server.await(SubscribeListTest::asks);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Returns the first of the user's subscriptions whose func_type equals function, or null.
     * optString gives an empty string for a missing func_type, so such rows are skipped instead of
     * throwing.
     */
    private JSONObject mine(String uid, String function) {
        for (JSONObject subscribe : server.findAll("subscribes", "user_id", uid)) if (function.equals(subscribe.optString("func_type"))) return subscribe;
        return null;
    }

    @Test
    public void openDeleteAndRenew() throws Exception {
        Server.signIn("13600001706", "secret1");
        String uid = PrfUtils.getUserId(RuntimeEnvironment.getApplication());
        for (String function : new String[]{"Software engineer", "Sales manager"}) {
            CreateSubscribeActivity form = Robolectric.buildActivity(CreateSubscribeActivity.class).setup().get();
            form.findViewById(R.id.select_functional_categories).performClick();
            answer(form, function);
            form.findViewById(R.id.btn_add_subscribe).performClick();
            // Each subscription must reach the server before the next one is created.
            Server.await(() -> mine(uid, function) != null);
        }
        pressDialog(R.id.btn_neg); // the second one is priced: not paid now
        JSONObject priced = mine(uid, "Sales manager");
        // The test edits the stored record directly, and the second row is then expected to show
        // its overdue mark.
        priced.put("end_date", 1L);

        SubscribeListActivity subscriptions = Robolectric.buildActivity(SubscribeListActivity.class).setup().get();
        ListView list = list(subscriptions);
        Server.await(() -> rows(list) == 2);
        // The first row's number must read 3, the same count of jobs that the subscription's
        // result screen loads.
        assertEquals("3", text(list.getAdapter().getView(0, null, list), R.id.number));
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.be_overdue).getVisibility());

        // List positions count the header views, so the first data row is at
        // getHeaderViewsCount().
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        SearchResultActivity jobs = Robolectric.buildActivity(SearchResultActivity.class, started(subscriptions, SearchResultActivity.class.getName())).setup().get();
        assertEquals("Software engineer", ((android.widget.TextView) jobs.findViewById(android.R.id.title)).getText().toString());
        Server.await(() -> rows(list(jobs)) == 3);

        // Clicking the expired priced row and confirming starts the pay action with that
        // subscription's order id.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        pressDialog(R.id.btn_pos);
        Intent pay = started(subscriptions, ActivityUtils.ACTION_PAY);
        assertEquals(priced.getString("order_id"), pay.getStringExtra("order_id"));

        // Deleting through the menu and confirming must leave one row and one stored subscription,
        // and that subscription must be the priced one.
        subscriptions.onMenuItemClick(0, null, 1);
        pressDialog(R.id.btn_pos);
        Server.await(() -> rows(list) == 1 && server.findAll("subscribes", "user_id", uid).size() == 1);
        assertEquals("Sales manager", server.find("subscribes", "user_id", uid).getString("func_type"));
    }
}

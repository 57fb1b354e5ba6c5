/*
 * Drives CreateSubscribeActivity under Robolectric. A new form picks a function and adds a
 * subscription. The stored row is then reopened for editing with type 1. A second subscription for
 * the same user leads through a confirm dialog to payment. Checks read the stub server's
 * subscribes and orders tables. The edit checks read the object found before the edit, so they
 * expect it to be the stored record itself.
 */
package com.pelrotia.recruit.ui.module.subscribe;

import static com.pelrotia.recruit.ui.module.wallet.WalletTest.login;
import static com.pelrotia.recruit.ui.module.wallet.WalletTest.started;
import static com.pelrotia.recruit.ui.module.wallet.WalletTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The subscription form: create, edit (name through EditNameActivity), and paying for a priced one. */
@RunWith(RobolectricTestRunner.class)
public class CreateSubscribeTest {
    private final StubServer server = Server.start();

    /** Opens a picker of the form and answers it as the picker would. */
    private static void pick(CreateSubscribeActivity form, int row, String name, String id) {
        // The row must start its picker for a result; the answer carries the name and id extras
        // the form reads back.
        form.findViewById(row).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("name", name).putExtra("id", id));
    }

    /**
     * Picks a function with the fixed code 0107 and presses add without waiting; callers wait on
     * the server or on the dialog themselves.
     */
    private CreateSubscribeActivity create(String function) {
        CreateSubscribeActivity form = Robolectric.buildActivity(CreateSubscribeActivity.class).setup().get();
        pick(form, R.id.select_functional_categories, function, "0107");
        form.findViewById(R.id.btn_add_subscribe).performClick();
        return form;
    }

    @Test
    public void freeSubscriptionCreatedAndEditedPricedOneLeadsToPayment() throws Exception {
        String uid = login(server, "13700000011");
        create("Software engineer");
        Server.await(() -> server.find("subscribes", "user_id", uid) != null);
        JSONObject subscribe = server.find("subscribes", "user_id", uid);
        assertEquals("0107", subscribe.getString("func_type_code"));
        assertEquals(99, subscribe.getInt("job_num"));

        // Type 1, with the stored JSON and its name, opens the form on an existing subscription.
        CreateSubscribeActivity editor = Robolectric.buildActivity(CreateSubscribeActivity.class, new Intent().putExtra("type", 1)
                .putExtra("json", subscribe.toString()).putExtra("title", subscribe.getString("name"))).setup().get();
        editor.findViewById(R.id.edit_subscribe_name).performClick();
        // The name row must start EditNameActivity for a result. That screen is built from a copy
        // of the intent, and its result code and intent are handed back as the editor's answer.
        ShadowActivity.IntentForResult toName = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditNameActivity.class.getName(), toName.intent.getComponent().getClassName());
        EditNameActivity names = Robolectric.buildActivity(EditNameActivity.class, new Intent(toName.intent)).setup().get();
        type(names, R.id.et_name, "Java jobs");
        names.findViewById(R.id.tv_right).performClick();
        assertTrue(names.isFinishing());
        shadowOf(editor).receiveResult(toName.intent, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
        pick(editor, R.id.select_city, "Shanghai", "020");
        ((CheckBox) editor.findViewById(R.id.message_push_btn)).setChecked(false);
        // Saving the edit finishes the editor with RESULT_OK and stores the new name and city
        // code. The push flag is stored as N once the push box is cleared.
        editor.findViewById(R.id.tv_right).performClick();
        Server.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Java jobs", subscribe.getString("name"));
        assertEquals("020", subscribe.getString("city_code"));
        assertEquals("N", subscribe.getString("push_job"));

        // The second subscription brings up a dialog with a confirm button. Pressing it starts
        // payment for a result with request code 200, a pending order and an amount of 10.00.
        CreateSubscribeActivity priced = create("Tester");
        Server.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_pos) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        ShadowActivity.IntentForResult toPay = started(priced);
        assertEquals(200, toPay.requestCode);
        JSONObject order = server.find("orders", "order_info_id", toPay.intent.getStringExtra("order_id"));
        assertEquals("pending", order.getString("status"));
        assertEquals("10.00", toPay.intent.getStringExtra("amount"));
    }
}

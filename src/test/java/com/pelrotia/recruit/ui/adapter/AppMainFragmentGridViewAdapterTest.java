/*
 * Checks that the apps-tab adapter builds its tiles from the app_property JSON that sign-in stored
 * in preferences. It compares the list of tile types, then turns one flag off in the stored JSON
 * and calls flushWorkMain, which must drop that tile.
 */
package com.pelrotia.recruit.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The apps tab's tiles come from the app_property flags the login stored; the résumé tile is always there. */
@RunWith(RobolectricTestRunner.class)
public class AppMainFragmentGridViewAdapterTest {

    /**
     * Lists each tile's type in adapter order.
     */
    private static List<Integer> types(AppMainFragmentGridViewAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) types.add(adapter.getItem(i).type);
        return types;
    }

    @Test
    public void tilesFollowTheLoginsFlagsAndOneOffIsHidden() throws Exception {
        Server.signIn("13500190005", "secret05");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppMainFragmentGridViewAdapter adapter = new AppMainFragmentGridViewAdapter(main);
        // A fresh account shows all eight types, 0 to 7, in order.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7), types(adapter));
        TextView title = (TextView) adapter.getView(3, null, null).findViewById(R.id.work_item_txt);
        // Position 3 is type 3, the salary inquiry tile, whose title is the query_pay string.
        assertEquals(main.getString(R.string.query_pay), title.getText().toString());

        // Changing salary_inquiry to "0" and saving the JSON again makes flushWorkMain drop type
        // 3, leaving 0, 1, 2, 4, 5, 6, 7.
        JSONObject flags = new JSONObject(PrfUtils.getPrfparams(main, "app_property")).put("salary_inquiry", "0");
        PrfUtils.savePrfparams(main, "app_property", flags.toString());
        adapter.flushWorkMain();
        assertEquals(Arrays.asList(0, 1, 2, 4, 5, 6, 7), types(adapter));
    }
}

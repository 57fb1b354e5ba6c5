/*
 * Hosts FilterFragment in PanelHost and follows one selection. The first row item starts marked,
 * and tapping a group's button expands its style list after a short delay. Tapping a filter there
 * sends its number to the host and moves the mark off the first item.
 */
package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The filter panel: "no filter", then the filters in groups that open on a tap. */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {

    @Test
    public void appliesAFilter() {
        // A new edit: no filter chosen yet.
        FilterFragment.selectedType = 0;
        // selectedType is static, so it is not reset when a new fragment is made; the assignment
        // above sets it explicitly.
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        FilterFragment panel = new FilterFragment();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        LinearLayout row = (LinearLayout) panel.getView().findViewById(R.id.ll_container_layout_id);
        View none = row.getChildAt(0), group = row.getChildAt(1);
        assertEquals(View.VISIBLE, none.findViewById(R.id.iv_item_selected).getVisibility());

        group.findViewById(R.id.iv_music_network).performClick();
        // The group expands on a delayed post; advancing the main looper by 200 ms runs it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, group.findViewById(R.id.hlv_show_styel_listview).getVisibility());

        // The group's first filter, number 5.
        View warm = ((LinearLayout) group.findViewById(R.id.ll_container_layout_id)).getChildAt(0);
        warm.findViewById(R.id.iv_item_thubmnail).performClick();
        // filterType starts at -1, so 5 shows setFilterType was called with this filter's number.
        assertEquals(5, host.filterType);
        assertEquals(View.VISIBLE, warm.findViewById(R.id.iv_item_selected).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.iv_item_selected).getVisibility());
    }
}

/*
 * Builds a pull-to-refresh swipe-menu list over a three-item ArrayAdapter, with two menu items per
 * row and listeners that record the click and the refresh. The drag helper feeds real touch
 * sequences through the outer view. A left swipe on row 1 must expose its Delete item, and
 * clicking it must remove "b" and close the menu. A downward pull from the top must then fire the
 * pull-down callback.
 */
package com.pelrotia.common.view.swipemenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelrotia.recruit.view.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A pull-to-refresh swipe-menu list as the collection and subscription screens set it up: a row
 * swiped left shows its menu, a menu item acts on that row, and a pull from the top refreshes.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuTest {
    /**
     * ArrayAdapter works on the list it is given, so adapter.remove changes this list, and the
     * test reads it back to check the deletion.
     */
    private final List<String> rows = new ArrayList<String>(Arrays.asList("a", "b", "c"));
    /**
     * Holds {position, index} from the last menu click; it stays null until a click arrives.
     */
    private int[] clicked;
    private boolean refreshed;

    /**
     * A DOWN event, then five MOVE events at fifths of the distance 10 ms apart, then UP at 60 ms.
     * For 300→100 the moves fall at x = 260, 220, 180, 140 and 100.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void swipeRowShowsMenuAndActsOnIt() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshSwipeMenuListView pull = new PullToRefreshSwipeMenuListView(activity);
        activity.setContentView(pull);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows);
        // BOTH allows pulls at either end; only the pull-down callback records anything.
        pull.setMode(PullToRefreshBase.Mode.BOTH);
        pull.setAdapter(adapter);
        pull.getRefreshableView().setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets Edit at index 0 and Delete at index 1, 90 pixels each, so 180
                // pixels of menu in all.
                for (String title : new String[]{"Edit", "Delete"}) {
                    SwipeMenuItem item = new SwipeMenuItem(activity);
                    item.setWidth(90);
                    item.setTitle(title);
                    menu.addMenuItem(item);
                }
            }
        });
        pull.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked = new int[]{position, index};
                // Index 1 is Delete, which removes the row's item through the adapter so the list
                // redraws without it.
                if (index == 1) adapter.remove(rows.get(position));
                return false;
            }
        });
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                refreshed = true;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            }
        });
        // Advances the main looper by 100 ms so that layout and posted work run before any rows
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View row = pull.getRefreshableView().getChildAt(1);
        View delete = findText(row, "Delete");
        // Before the swipe, the menu sits outside the visible area.
        assertFalse(delete.getGlobalVisibleRect(new Rect()));
        float y = row.getTop() + row.getHeight() / 2f;
        // A 200-pixel leftward drag through the middle of the row, which is more than the
        // 180-pixel menu width.
        drag(pull, 300, y, 100, y);
        assertTrue(delete.getGlobalVisibleRect(new Rect()));

        delete.performClick();
        // Position 1 and index 1: the second row and its Delete item.
        assertArrayEquals(new int[]{1, 1}, clicked);
        assertEquals(Arrays.asList("a", "c"), rows);
        assertFalse(delete.getGlobalVisibleRect(new Rect()));

        // A vertical drag from near the top (y = 5) down to y = 400 is the pull that starts a
        // refresh.
        drag(pull, 100, 5, 100, 400);
        assertTrue(refreshed);
        // Ends the refresh so the view leaves the refreshing state.
        pull.onRefreshComplete();
        assertFalse(pull.isRefreshing());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null when no view in the subtree matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Base activity that gives subclasses small helpers for setting text, images and visibility by
 * view id, and that reports page analytics. onResume and onPause report the page start and end
 * under `title`. Several protected helpers only forward to setText, setVisible or setVisibility.
 */
package com.rd.xpkuisdk;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.ianalysis.PageAnalytics;

import java.util.HashMap;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Page name reported to analytics. Subclasses assign it in onCreate, so it is set before
     * onResume reports it.
     */
    protected String title = "baseActivity";
    private HashMap<String, Object> cache = new HashMap<String, Object>();

    /**
     * Default click handler does nothing. Subclasses override it and branch on the view id.
     */
    public void clickView(final View v) {
    }

    protected void setText(final int id, final String str) {
        // The id must name a TextView in the current layout, because the result is cast and used
        // without a null check.
        TextView v = (TextView) findViewById(id);
        v.setText(str);
    }

    public void setVisible(final int id, final boolean visible) {
        // Hidden views use GONE, so they take no layout space, and no animation is applied.
        setVisibility(id, visible ? View.VISIBLE : View.GONE, 0);
    }

    protected void setImage(final int id, final int resId) {
        ImageView v = (ImageView) findViewById(id);
        v.setImageResource(resId);
    }

    protected void setVisibility(final int id, final int visibility,
            final int animResId) {
        final View view = findViewById(id);
        // Ids that are not in the layout are ignored.
        if (null != view) {
            // Any running animation is cancelled before the new state is applied.
            view.clearAnimation();
            if (animResId > 0) {
                // The animation is attached only when the visibility actually changes, so
                // repeating the same state does not replay it. An animResId of 0 means no
                // animation.
                if (view.getVisibility() != visibility)
                    view.setAnimation(AnimationUtils.loadAnimation(this,
                            animResId));
            }
            view.setVisibility(visibility);
        }
    }

    protected void setViewText(final int id, final String str) {
        setText(id, str);
    }

    protected void setViewVisible(final int id, final boolean visible) {
        setVisible(id, visible);
    }

    protected void setViewVisibility(final int id, final boolean visible) {
        setVisible(id, visible);
    }

    protected void setViewVisibility(final int id, final int visibility, final int animResId) {
        setVisibility(id, visibility, animResId);
    }

    protected void animateViewVisibility(final int id, final int visibility, final int animResId) {
        setVisibility(id, visibility, animResId);
    }

    protected void recordEvent(String label, String value) {
        trackEvent(label, value);
    }

    protected void onResume() {
        super.onResume();
        // Start and end are both keyed by the same title, so title should not change between
        // resume and pause.
        PageAnalytics.pageStart(this, title);
    }

    protected void onPause() {
        super.onPause();
        PageAnalytics.pageEnd(this, title);
    }

    protected void trackEvent(String label, String value) {
        PageAnalytics.trackEvent(this, label, value);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

}

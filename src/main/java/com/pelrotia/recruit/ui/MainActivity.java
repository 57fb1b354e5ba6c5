/*
 * Builds a three-tab host over a ViewPager. The fragments and their titles go into two parallel
 * lists in the same order, and one RadioButton per fragment is added to the RadioGroup with id
 * index + 1. Checking a button moves the pager to page id - 1, and onCreate checks id 1 so the
 * jobs page shows first. The exit receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls stay paired over the activity's life.
 */
package com.pelrotia.recruit.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.fragment.AppFragment;
import com.pelrotia.recruit.ui.fragment.JobFragment;
import com.pelrotia.recruit.ui.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab host: jobs, apps and me. A tab's fragment loads when the tab is first shown. The job
 * screens the me tab opens for request code 100 answer RESULT_OK to go to the jobs tab, and
 * RECEIVER_EXIT (sent at logout) closes the host.
 */
public class MainActivity extends BaseActivity {
    /**
     * Index i of this list and of mTitles describe the same tab; both must be added to together.
     */
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    private final List<String> mTitles = new ArrayList<String>();
    private ViewPager mPager;
    private RadioGroup mTabs;

    private final BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPager = (ViewPager) findViewById(R.id.view_pager);
        mTabs = (RadioGroup) findViewById(R.id.main_tabs);
        mFragments.add(new JobFragment());
        mTitles.add(getString(R.string.tab_jobs));
        mFragments.add(new AppFragment());
        mTitles.add(getString(R.string.tab_apps));
        mFragments.add(new MyFragment());
        mTitles.add(getString(R.string.tab_me));
        for (int i = 0; i < mFragments.size(); i++) {
            RadioButton tab = new RadioButton(this);
            // Ids start at 1 so that the listener's checkedId - 1 gives the page index: the apps
            // tab has id 2 and shows page 1.
            tab.setId(i + 1);
            tab.setText(mTitles.get(i));
            // Width 0 with weight 1 gives each of the three tabs an equal share of the row.
            mTabs.addView(tab, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter returns the instances built in onCreate, one fixed fragment per
                // page.
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The false argument jumps to the page without a scroll animation.
                mPager.setCurrentItem(checkedId - 1, false);
            }
        });
        // Checking id 1 fires the listener above, which shows page 0; the guard skips it when no
        // tab was added.
        if (!mFragments.isEmpty()) mTabs.check(1);
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside this app.
        registerReceiver(mExitReceiver, new IntentFilter("RECEIVER_EXIT"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK switches tabs; other results and cancels leave the
        // current tab as it is.
        if (requestCode == 100 && resultCode == RESULT_OK && !mFragments.isEmpty()) {
            mTabs.check(1);
        }
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mExitReceiver);
        super.onDestroy();
    }
}

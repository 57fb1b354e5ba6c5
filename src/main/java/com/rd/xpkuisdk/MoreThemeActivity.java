/*
 * Shows the web theme page and listens for the "关闭返回" broadcast, which closes the screen when its
 * "是否关闭" flag is true. The result is set to OK up front, so the caller sees OK however the screen
 * finishes. Back presses go through the page's canClose(true) check first.
 */
package com.rd.xpkuisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.rd.xpkuisdk.fragment.WebThemeFragment;

/**
 * More themes: the web page of themes to download (WebThemeFragment). Going back while a theme
 * downloads asks first; the theme list reloads on return.
 */
public class MoreThemeActivity extends BaseActivity {
    private WebThemeFragment webTheme = new WebThemeFragment();

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the flag defaults to false and leaves the screen open.
            if (intent.getBooleanExtra("是否关闭", false)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xpk_more_page);
        setText(R.id.more_title, getString(R.string.download_theme));
        getSupportFragmentManager().beginTransaction().replace(R.id.more_content, webTheme).commit();
        registerReceiver(closeReceiver, new IntentFilter("关闭返回"));
        // Set before any finish, so every exit reports RESULT_OK to the caller.
        setResult(RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        // When canClose(true) returns false, the back press is swallowed and the screen stays.
        if (webTheme.canClose(true)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}

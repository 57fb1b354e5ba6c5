/*
 * Hosts two music pages that swap in the content area as the tab group changes, starting on the
 * web tab when the "type" extra is 1. The pages talk back through broadcasts. "标题栏" sets the title
 * from the "内容" string. "item_add" and "webmusicinfo" carry an AudioMusicInfo under "内容", which is
 * returned to the caller before this activity finishes. The receiver is registered in onCreate and
 * unregistered in onDestroy, and the web page gets first handling of back presses.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.xpkuisdk.fragment.MyMusicFragment;
import com.rd.xpkuisdk.fragment.WebMusicFragment;
import com.rd.xpkuisdk.model.AudioMusicInfo;

/**
 * More music: the music on the device (MyMusicFragment) and on the web (WebMusicFragment). The
 * song added from either page comes back to the caller as "musicinfo.....".
 */
public class MoreMusicActivity extends BaseActivity {
    private MyMusicFragment myMusic = new MyMusicFragment();
    private WebMusicFragment webMusic = new WebMusicFragment();
    private TextView titleView;

    /**
     * Any action other than "标题栏" that reaches it is taken as a chosen song.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("标题栏".equals(intent.getAction())) {
                titleView.setText(intent.getStringExtra("内容"));
            } else {
                AudioMusicInfo info = intent.getParcelableExtra("内容");
                MoreMusicActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("musicinfo.....", info));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xpk_more_music);
        titleView = (TextView) findViewById(R.id.more_title);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.more_music_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // replace keeps a single page attached in the content area.
                show(checkedId == R.id.rb_web_music ? webMusic : myMusic);
            }
        });
        // Checking a tab fires the listener set just above, which shows the first page, so the
        // listener must be set before this call.
        tabs.check(getIntent().getIntExtra("type", 0) == 1 ? R.id.rb_web_music : R.id.rb_my_music);
        IntentFilter filter = new IntentFilter("item_add");
        filter.addAction("webmusicinfo");
        filter.addAction("标题栏");
        registerReceiver(receiver, filter);
    }

    private void show(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.more_content, page).commit();
    }

    @Override
    public void onBackPressed() {
        // While the web page is attached it handles back first, and the activity closes only when
        // handleBackPressed returns true.
        if (!webMusic.isAdded() || webMusic.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}

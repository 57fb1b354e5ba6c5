/*
 * Settings screen whose rows open the password change, about and feedback screens or begin logout.
 * Logout first shows a confirmation dialog, and only its positive button acts. It broadcasts
 * RECEIVER_EXIT, clears stored user info, zeroes the launcher badge, clears application state and
 * opens LoginActivity.
 */
package com.pelrotia.recruit.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.PersonalApplication;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.AboutVanCloudActivity;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.FeedBackActivity;
import com.pelrotia.recruit.utils.Utils;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_setting));
        findViewById(R.id.update_pwd).setOnClickListener(this);
        findViewById(R.id.ablout).setOnClickListener(this);
        findViewById(R.id.feedback_item).setOnClickListener(this);
        findViewById(R.id.btn_logout_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The password and about screens receive style set to personal as an extra; the feedback
        // screen gets no extra.
        if (id == R.id.update_pwd) {
            Intent intent = new Intent(SettingActivity.this, UpdatePwdActivity.class);
            intent.putExtra("style", "personal");
            startActivity(intent);

        } else if (id == R.id.ablout) {
            Intent intent = new Intent(SettingActivity.this, AboutVanCloudActivity.class);
            intent.putExtra("style", "personal");
            startActivity(intent);

        } else if (id == R.id.feedback_item) {
            Intent intent = new Intent(SettingActivity.this, FeedBackActivity.class);
            startActivity(intent);

        } else if (id == R.id.btn_logout_out) {
            // Nothing is cleared until the positive button is pressed; the negative button's
            // listener adds no action of its own.
            new AlertDialog(SettingActivity.this).builder()
                    .setTitle(getString(R.string.personal_setting_msg))
                    .setMsg(getString(R.string.personal_setting_why))
                    .setPositiveButton(getString(R.string.personal_key_work_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The intent carries only the action string, so any receiver
                                    // registered for RECEIVER_EXIT can receive it.
                                    Intent reveiverIntent = new Intent("RECEIVER_EXIT");
                                    sendBroadcast(reveiverIntent);
                                    Utils.clearUserInfo(SettingActivity.this);
                                    // A count of 0 resets the app's launcher icon badge.
                                    ShortcutBadger.with(SettingActivity.this)
                                            .count(0);
                                    Intent intent = new Intent(SettingActivity.this,
                                            LoginActivity.class);
                                    PersonalApplication applicationProxy = (PersonalApplication) getApplication();
                                    applicationProxy.clear();
                                    // LoginActivity is started for a result with request code 11,
                                    // and this activity is not finished here.
                                    SettingActivity.this
                                            .startActivityForResult(intent, 11);

                                }
                            })
                    .setNegativeButton(getString(android.R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();

        } else {
            // Ids not matched above go to BaseActivity's onClick.
            super.onClick(v);
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_setting;
    }

}

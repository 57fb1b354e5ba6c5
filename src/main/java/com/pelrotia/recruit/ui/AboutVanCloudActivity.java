/*
 * Fills the about screen: the title bar gets the about string, and the version line is built from
 * the app name and the installed package's versionName through the version_name format.
 */
package com.pelrotia.recruit.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.pelrotia.recruit.R;

/** About the app: its name and version. */
public class AboutVanCloudActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.about));
        String version;
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version is empty and the line still shows the app
            // name.
            version = "";
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_name, getString(R.string.app_name), version));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_about;
    }
}

/*
 * Checks that the licence checks refuse here. RdAuth.init with a key and a secret leaves RdAuth
 * uninited, with its editor and live checks off. AppUtils.checkLicense returns with no licence
 * path but throws IllegalStateException for a file of arbitrary text.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.rd.auth.RdAuth;
import com.rd.xpkuisdk.helper.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {
    @Test
    public void licenceServerRefusesTheKey() {
        RdAuth.init(RuntimeEnvironment.getApplication(), "appkey", "appsecret");
        assertFalse(RdAuth.inited());
        assertFalse(RdAuth.enableEditorBase());
        assertFalse(RdAuth.enableLiveBase());
    }

    @Test
    public void licenceFileIsRefusedAndNoFileLeavesTheKeyCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With a null path the call returns without an exception.
        AppUtils.checkLicense(context, null);
        File licence = new File(context.getCacheDir(), "licence.lic");
        FileWriter w = new FileWriter(licence);
        w.write("anything");
        w.close();
        // The file's text is not a licence, so the call must throw; reaching fail means the file
        // was accepted.
        try {
            AppUtils.checkLicense(context, licence.getPath());
            fail("a licence file passed");
        } catch (IllegalStateException expected) {
        }
    }
}

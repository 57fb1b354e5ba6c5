/*
 * Runs under Robolectric and checks three things: JSON bean mapping, how server replies are
 * screened before use, and the cache's answers for missing or empty values. Toasts and started
 * activities are inspected through Robolectric shadows.
 */
package com.pelrotia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.api.AppProperty;
import com.pelrotia.recruit.api.JobDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the network layer and the caches rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void beansTakeFieldsByNameAndKeepTheirJson() throws Exception {
        // The date is sent as a string and must still fill a long field.
        JSONObject json = new JSONObject("{\"job_flush_date\":\"1500000000000\",\"job_company\":{\"company_name\":\"Acme\"},\"video_show\":\"1\"}");
        JobDetails job = JsonDataFactory.getData(JobDetails.class, json);
        assertEquals(1500000000000L, job.job_flush_date);
        // Besides the mapped fields, the bean keeps its source JSON, nested objects included.
        assertEquals("Acme", job.getJson().getJSONObject("job_company").getString("company_name"));
        // The same JSON can fill a different bean class, which takes only its own fields.
        assertEquals("1", JsonDataFactory.getData(AppProperty.class, json).video_show);
    }

    @Test
    public void replyIsUsableOnlyAsJsonWithCode200() throws Exception {
        assertTrue(ActivityUtils.prehandleNetworkData(app, null, 1, null, new RootData(new JSONObject("{\"code\":200,\"data\":\"\"}")), true));
        // A reply with no JSON is rejected and shows the network error toast.
        assertFalse(ActivityUtils.prehandleNetworkData(app, null, 1, null, new RootData(null), true));
        assertEquals(app.getString(com.pelrotia.common.R.string.network_error), ShadowToast.getTextOfLatestToast());
        // With the last argument false, a rejected reply shows no toast, so the count stays at the
        // one from before.
        assertFalse(ActivityUtils.prehandleNetworkData(app, null, 1, null, new RootData(new JSONObject("{\"code\":400,\"msg\":\"no\"}")), false));
        assertEquals(1, ShadowToast.shownToastCount());
        // Code 401 is rejected and starts the logout screen.
        assertFalse(ActivityUtils.prehandleNetworkData(app, null, 1, null, new RootData(new JSONObject("{\"code\":401,\"msg\":\"elsewhere\"}")), true));
        android.content.Intent offline = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pelrotia.recruit.ui.LogoutActivity", app.getPackageManager().resolveActivity(offline, 0).activityInfo.name);
    }

    @Test
    public void cacheAnswersNullForNoObject() {
        ACache cache = ACache.get(app);
        assertNull(cache.getAsJSONObject("personalInfo_base"));
        cache.put("personalInfo_base", "");
        // A stored empty string still reads back as no object.
        assertNull(cache.getAsJSONObject("personalInfo_base"));
        cache.put("resume_name", "Mine");
        assertEquals("Mine", cache.getAsString("resume_name"));
    }
}

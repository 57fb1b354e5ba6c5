package com.pelrotia.recruit.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.recruit.Server;
import com.pelrotia.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Liking and unliking a video of the video show, as a card's like button does. */
@RunWith(RobolectricTestRunner.class)
public class DigUtilsTest {

    @Test
    public void likesAVideoThenTakesTheLikeBack() throws Exception {
        StubServer server = Server.start();
        Application app = RuntimeEnvironment.getApplication();
        Server.signIn("1350018" + (System.nanoTime() % 10000 + 20000), "secret");
        String videoId = server.newId();
        List<Boolean> cancels = new ArrayList<>();

        DigUtils.toDig(app, videoId, false, cancels::add);
        Server.await(() -> cancels.size() == 1);
        assertEquals(1, server.findAll("video_digs", "resume_video_id", videoId).size());
        DigUtils.toDig(app, videoId, false, cancels::add);
        Server.await(() -> "Already liked".equals(ShadowToast.getTextOfLatestToast()));
        DigUtils.toDig(app, videoId, true, cancels::add);
        Server.await(() -> cancels.size() == 2);

        assertEquals(false, cancels.get(0));
        assertEquals(true, cancels.get(1));
        assertEquals(0, server.findAll("video_digs", "resume_video_id", videoId).size());
    }
}

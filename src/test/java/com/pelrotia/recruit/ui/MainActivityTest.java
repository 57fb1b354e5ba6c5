/*
 * Checks MainActivity's tab host after a sign-in. Each test signs in a new account, checks one
 * tab, and clicks its tiles or rows one by one. After each click, started() waits for the next
 * app-wide started screen and pops it, and the test compares its class with the expected one. The
 * me-tab test ends by feeding back a result from the collection screen, which must switch the host
 * to the jobs tab.
 */
package com.pelrotia.recruit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.pelrotia.common.api.Item;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.ui.app.CareerDevelopmentActivity;
import com.pelrotia.recruit.ui.app.ExpertiseActivity;
import com.pelrotia.recruit.ui.app.RecommendFriendsActivity;
import com.pelrotia.recruit.ui.app.TalentEvaluationActivity;
import com.pelrotia.recruit.ui.module.EntrepreneurshipAnalysisActivity;
import com.pelrotia.recruit.ui.module.MyInfoActivity;
import com.pelrotia.recruit.ui.module.VideoShowActivity;
import com.pelrotia.recruit.ui.module.job.CollectionJobsActivity;
import com.pelrotia.recruit.ui.module.job.MySendjobsActivity;
import com.pelrotia.recruit.ui.module.resume.ResumeMainActivity;
import com.pelrotia.recruit.ui.module.subscribe.SubscribeListActivity;
import com.pelrotia.recruit.ui.module.talentassess.TalentAssessActivity;
import com.pelrotia.recruit.ui.module.wallet.MyWalletActivity;
import com.pelrotia.recruit.ui.salary.SalaryInquiryActivity;
import com.pelrotia.recruit.ui.user.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The tab host after login: the apps tab's tiles and the me tab's rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Waits for any started screen in the application's queue, then removes and returns its class
     * name. Each call uses up exactly one start, so every click must be matched by one call.
     */
    private static String started() {
        Server.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static MainActivity open(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);
        // The host must have three tab buttons; the given tab value is then checked as a button
        // id.
        assertEquals(3, tabs.getChildCount());
        tabs.check(tab);
        // Lets the tab switch and its fragment work run before the caller looks up views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void appsTilesOpenTheirTools() {
        // Each test uses its own mobile number, so sign-in registers a new account each time.
        Server.signIn("13500200001", "secret01");
        GridView grid = (GridView) open(2).findViewById(R.id.grid_view);
        // Indexed by each tile's Item.type, not by its grid position, so a hidden tile does not
        // shift the expected screen.
        Class<?>[] tools = {TalentAssessActivity.class, TalentEvaluationActivity.class, ExpertiseActivity.class,
                SalaryInquiryActivity.class, CareerDevelopmentActivity.class, EntrepreneurshipAnalysisActivity.class,
                VideoShowActivity.class, ResumeMainActivity.class};
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // No view is passed; position and id are both i.
            grid.performItemClick(null, i, i);
            assertEquals(tools[((Item) grid.getAdapter().getItem(i)).type].getName(), started());
        }
    }

    @Test
    public void meRowsOpenTheirScreensAndLookingAtJobsSwitchesToTheJobsTab() {
        Server.signIn("13500200002", "secret02");
        MainActivity main = open(3);
        // Parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.btn_user, R.id.my_post, R.id.my_resume, R.id.collection_position, R.id.mannage_of_subscribe,
                R.id.my_wallet, R.id.invite, R.id.my_setting};
        Class<?>[] screens = {MyInfoActivity.class, MySendjobsActivity.class, ResumeMainActivity.class, CollectionJobsActivity.class,
                SubscribeListActivity.class, MyWalletActivity.class, RecommendFriendsActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
        // The collection screen's result is delivered as RESULT_OK with no data, and the host is
        // then expected to check the button whose id is 1.
        shadowOf(main).receiveResult(new Intent(main, CollectionJobsActivity.class), Activity.RESULT_OK, null);
        assertEquals(1, ((RadioGroup) main.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
    }
}

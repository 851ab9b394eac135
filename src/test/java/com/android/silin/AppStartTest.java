/*
 * Robolectric tests of what the app shows on start: the first-run guide and its go button, the
 * main screen's three tabs with their selection colors and community prompt, and the red dot that
 * an unread-bill flag puts on the message tab. Each test prepares state with
 * AppTestSupport.freshStart before building MainActivity.
 */
package com.android.silin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.WelcomeActivity;
import com.android.silin.beans.Community;
import com.android.silin.beans.TO_User;
import com.android.silin.beans.UserRole;
import com.android.silin.silin_user_identity.CommunityActivity;
import com.android.silin.utils.PreferenceUtil;
import com.silinkeji.dongya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Robolectric's TabHost keeps the tab indicators in their specs, not in the TabWidget. */
    private static View tabView(String tag) {
        // Looks up a tab's indicator view through the TabHost shadow by its tag, which is the
        // tab's shown name.
        return shadowOf(shadowOf(MainActivity.mFragmentTabHost).getSpecByTag(tag)).getIndicatorAsView();
    }

    @Test
    public void firstRunShowsGuideWhoseGoButtonLeadsToMainScreen() throws Exception {
        // With true, MainActivity sends the user to WelcomeActivity first.
        AppTestSupport.freshStart(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
        ViewPager pager = welcome.findViewById(R.id.wel_viewPager);
        View go = welcome.findViewById(R.id.img_go);
        // The go button shows only on the third guide page (index 2), not on the second.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, go.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(true, welcome.isFinishing());
        // Going through the guide selects home page 1 on the main screen.
        assertEquals(1, MainActivity.homePage);
    }

    @Test
    public void mainScreenShowsThreeTabsAndAsksForACommunity() throws Exception {
        AppTestSupport.freshStart(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.printScreen(main);

        // With nobody logged in, the main screen shows a toast and asks for a community with
        // picker type 4.
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(4, picker.getIntExtra("type", -1));

        String[] names = {"首页", "消息", "我的"};
        int selected = main.getResources().getColor(R.color.tab_selected);
        int normal = main.getResources().getColor(R.color.tab_normal);
        // Only the first tab starts in the selected color; the other two use the normal color.
        for (int i = 0; i < 3; i++) {
            TextView tab = tabView(names[i]).findViewById(R.id.tv_tab);
            assertEquals(names[i], tab.getText().toString());
            assertEquals(i == 0 ? selected : normal, tab.getCurrentTextColor());
        }
        // Switching to tab 2 moves the selected color from the home tab to the "my" tab.
        MainActivity.mFragmentTabHost.setCurrentTab(2);
        TextView home = tabView("首页").findViewById(R.id.tv_tab);
        TextView my = tabView("我的").findViewById(R.id.tv_tab);
        assertEquals(normal, home.getCurrentTextColor());
        assertEquals(selected, my.getCurrentTextColor());

        // AppContext.onCreate registered with the push service.
        assertNotNull(PreferenceUtil.get().getString("ailiyunDeviceId", null));
    }

    @Test
    public void unreadBillFlagShowsRedDotOnMessageTab() throws Exception {
        AppTestSupport.freshStart(false);
        TO_User user = new TO_User();
        user.user = new TO_User.User();
        user.user.userGuid = "u1";
        Constant.setUser(user);
        Community community = new Community();
        community.setCommunityGuid("c1");
        Constant.setCommunity(community);
        UserRole role = new UserRole();
        role.setHouseGuid("h1");
        Constant.setRole(role);
        // The flag key combines user, community and house ids; with u1, c1 and h1 it is
        // "unReadMessageBillingV2_u1_c_c1_h_h1", so all three must be set above for the dot to
        // match.
        PreferenceUtil.get().setBoolean("unReadMessageBillingV2_u1_c_c1_h_h1", true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = tabView("消息").findViewById(R.id.tv_new_msg);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Finishes the main screen so it does not outlive the test.
        main.finish();
    }
}

package com.android.silin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.WebViewActivity;
import com.android.silin.beans.Community;
import com.android.silin.silin_utils.ReadStausHelp;
import com.silinkeji.dongya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeAndHelpersTest {

    @Test
    public void homePageShowsTheCommunitysAdvertsAndOneOpensItsPage() throws Exception {
        StubBackend.ensureStarted();
        AppTestSupport.freshStart(false);
        Community community = new Community();
        community.setCommunityGuid("comm-dongyuan");
        community.setCommunityName("东苑小区");
        Constant.setCommunity(community);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout adverts = main.findViewById(R.id.home_adverts);
        AppTestSupport.await(() -> adverts.getChildCount() == 2);
        assertEquals(2, adverts.getChildCount());
        assertEquals("社区便民服务", adverts.getChildAt(0).getContentDescription());

        adverts.getChildAt(1).performClick();
        Intent page = AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, WebViewActivity.class);
        assertNotNull(page);
        assertEquals("广告", page.getStringExtra("pageFrom"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(StubBackend.BASE + "/announcement?annguid=ann-dy-1", shadowOf((WebView) ((LinearLayout) web.findViewById(R.id.lin_viewContanerId)).getChildAt(0)).getLastLoadedUrl());
        main.finish();
    }

    @Test
    public void readStatusIsKeptPerTableAcrossHelpers() {
        Context context = RuntimeEnvironment.getApplication();
        ReadStausHelp notices = new ReadStausHelp("notice", context);
        notices.setReaded("7");
        notices.setReadedStatus("8", 0);
        notices.flushData();

        ReadStausHelp again = new ReadStausHelp("notice", context);
        assertTrue(again.getIsReaded(7));
        assertFalse(again.getIsReaded(8));
        assertEquals(-1, again.getReadedStatus("9"));
        assertFalse(new ReadStausHelp("bill", context).getIsReaded(7));
    }

    @Test
    public void noDataViewShowsItsTextOnlineAndTheNoNetworkPictureOffline() {
        Context context = RuntimeEnvironment.getApplication();
        View online = NoDataViewUtils.get().showNoDataView(context, "暂无数据");
        assertEquals("暂无数据", ((TextView) online.findViewById(R.id.tv_noDataInfo)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        View offline = NoDataViewUtils.get().showNoDataView(context, "暂无数据");
        assertEquals(View.GONE, offline.findViewById(R.id.tv_noDataInfo).getVisibility());
        assertEquals(R.drawable.no_net, shadowOf(((ImageView) offline.findViewById(R.id.img_noData)).getDrawable()).getCreatedFromResId());
    }
}

/*
 * Robolectric tests of the home page's adverts and of helpers shared across screens. One test
 * loads a community's adverts from the backend and opens one in the web screen. Another runs a
 * local HTTP server that answers 502 with no body or an HTML page, and checks that GET, POST, PUT
 * and image upload all reach onError with the same message. The last two check that read flags
 * persist per table name, and that the no-data view swaps its text for a picture when there is no
 * active network.
 */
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
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.silin_utils.ReadStausHelp;
import com.silinkeji.dongya.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeAndHelpersTest {

    @Test
    public void homePageShowsTheCommunitysAdvertsAndOneOpensItsPage() throws Exception {
        // freshStart clears the stored community, so this one is set after it and before the main
        // screen is built, which then loads this community's adverts.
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

        // The second advert opens the web screen marked as coming from an advert, its WebView, the
        // container's first child, loading the announcement by its id.
        adverts.getChildAt(1).performClick();
        Intent page = AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, WebViewActivity.class);
        assertNotNull(page);
        assertEquals("广告", page.getStringExtra("pageFrom"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(StubBackend.BASE + "/announcement?annguid=ann-dy-1", shadowOf((WebView) ((LinearLayout) web.findViewById(R.id.lin_viewContanerId)).getChildAt(0)).getLastLoadedUrl());
        main.finish();
    }

    /** A gateway before the backend answers 502 with an empty body or a page: each method's caller still gets onError. */
    @Test
    public void aFailureWithAnEmptyOrNonJsonBodyStillReachesTheCallersOnError() throws Exception {
        // Port 0 lets the system choose a free port; the actual one is read back into base.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", x -> {
            // A length of -1 sends the 502 with no body, the /empty case; any other path gets an
            // HTML page of the stated length.
            byte[] page = x.getRequestURI().getPath().equals("/empty") ? new byte[0] : "<html>502 Bad Gateway</html>".getBytes();
            x.sendResponseHeaders(502, page.length == 0 ? -1 : page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        gateway.start();
        try {
            String base = "http://127.0.0.1:" + gateway.getAddress().getPort();
            List<String> errors = new ArrayList<>();
            CommonHttpRequest.RequestCallBack callBack = new CommonHttpRequest.RequestCallBack() {
                public void onSuccess(String result) {
                }

                public void onFinished() {
                }

                public void onError(HttpErrorResult error) {
                    errors.add(error.getMessage());
                }

                public void onCancelled(String e) {
                }
            };
            // Four requests, one per method, each with its own path; the errors list grows once
            // per onError.
            CommonHttpRequest.get().requestDataGet(base + "/empty", false, callBack);
            CommonHttpRequest.get().requestDataPost(base + "/page", "{}", false, callBack);
            CommonHttpRequest.get().requestDataPut(base + "/empty", "{}", false, callBack);
            File photo = File.createTempFile("avatar", ".jpg");
            CommonHttpRequest.get().requestUploadImage(base + "/page", "avatar", photo, new CommonHttpRequest.UpLoadImgCallback() {
                public void onSuccess(String result) {
                }

                public void onError(HttpErrorResult error) {
                    errors.add(error.getMessage());
                }
            });
            // All four must arrive, and each carries the same message however the body looked.
            AppTestSupport.await(() -> errors.size() == 4);
            assertEquals(Collections.nCopies(4, "网络错误，请稍后再试"), errors);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            gateway.stop(0);
        }
    }

    @Test
    public void readStatusIsKeptPerTableAcrossHelpers() {
        Context context = RuntimeEnvironment.getApplication();
        ReadStausHelp notices = new ReadStausHelp("notice", context);
        // Item 7 is marked read and 8 is given status 0; flushData stores them so a new helper on
        // the same table reads them back.
        notices.setReaded("7");
        notices.setReadedStatus("8", 0);
        notices.flushData();

        ReadStausHelp again = new ReadStausHelp("notice", context);
        assertTrue(again.getIsReaded(7));
        assertFalse(again.getIsReaded(8));
        // An id never set reports -1, and another table name sees none of these marks.
        assertEquals(-1, again.getReadedStatus("9"));
        assertFalse(new ReadStausHelp("bill", context).getIsReaded(7));
    }

    @Test
    public void noDataViewShowsItsTextOnlineAndTheNoNetworkPictureOffline() {
        Context context = RuntimeEnvironment.getApplication();
        View online = NoDataViewUtils.get().showNoDataView(context, "暂无数据");
        assertEquals("暂无数据", ((TextView) online.findViewById(R.id.tv_noDataInfo)).getText().toString());

        // With no active network the same call hides the text and shows the no_net picture.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        View offline = NoDataViewUtils.get().showNoDataView(context, "暂无数据");
        assertEquals(View.GONE, offline.findViewById(R.id.tv_noDataInfo).getVisibility());
        assertEquals(R.drawable.no_net, shadowOf(((ImageView) offline.findViewById(R.id.img_noData)).getDrawable()).getCreatedFromResId());
    }
}

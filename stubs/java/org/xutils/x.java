// Stand-in for xUtils3's entry class (org.xutils.x), written from this app's callers: it keeps the
// Application and hands out the HTTP, image and view-injection helpers below.
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;
import org.xutils.image.ImageManager;
import org.xutils.view.ViewInjector;

public final class x {

    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();
    private static final ViewInjector VIEW = new ViewInjector();

    private x() {
    }

    public static Application app() {
        return Ext.app;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static class Ext {
        private static Application app;

        private Ext() {
        }

        /** Keeps the running Application; each start of the app replaces the one kept before. */
        public static void init(Application application) {
            app = application;
        }
    }
}

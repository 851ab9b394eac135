// Stand-in for xUtils3's image manager (x.image()), written from this app's callers: loads a
// picture from http(s)://, file://, a plain path or assets:// off the main thread and sets it on
// the ImageView on the main thread. A picture that cannot be had leaves the view as it is (or
// shows the options' failure drawable).
package org.xutils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import org.xutils.http.HttpManager;
import org.xutils.x;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager {

    private static final int MAX_SIDE = 1280;
    private static final ImageOptions PLAIN = new ImageOptions.Builder().build();

    private final ExecutorService workers = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "xutils-image");
        t.setDaemon(true);
        return t;
    });
    /** The last url bound to each view, so a late picture does not replace a newer one. */
    private final Map<ImageView, String> bound = new WeakHashMap<>();

    public void bind(ImageView view, String url) {
        bind(view, url, PLAIN);
    }

    public void bind(final ImageView view, final String url, ImageOptions options) {
        final ImageOptions opts = options == null ? PLAIN : options;
        final Context context = x.app() != null ? x.app() : view.getContext();
        bound.put(view, url);
        if (opts.loadingDrawableId != 0) {
            view.setImageResource(opts.loadingDrawableId);
        }
        // Each bind reads and decodes the picture again on one of the three worker threads: this
        // stub keeps no memory or disk cache, unlike xUtils3, which caches loaded pictures and can
        // serve a repeated url without fetching it again.
        workers.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(context, url);
                if (bitmap != null && opts.circular) {
                    bitmap = circle(bitmap);
                }
            } catch (Exception e) {
                Log.e("ImageManager", "cannot load " + url + ": " + e);
            }
            final Bitmap picture = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (url == null ? bound.get(view) != null : !url.equals(bound.get(view))) {
                    return;
                }
                if (picture != null) {
                    view.setImageBitmap(picture);
                } else if (opts.failureDrawableId != 0) {
                    view.setImageResource(opts.failureDrawableId);
                }
            });
        });
    }

    private static Bitmap decode(Context context, String url) throws IOException {
        if (url == null || url.isEmpty()) {
            return null;
        }
        InputStream in;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            in = new URL(url).openStream();
        } else if (url.startsWith("assets://")) {
            in = context.getAssets().open(url.substring("assets://".length()));
        } else if (url.startsWith("file://")) {
            in = new FileInputStream(url.substring("file://".length()));
        } else if (url.startsWith("/")) {
            in = new FileInputStream(url);
        } else {
            return null;
        }
        byte[] data = HttpManager.readAll(in);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static Bitmap circle(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix shift = new android.graphics.Matrix();
        shift.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}

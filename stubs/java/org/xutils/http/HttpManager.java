// Stand-in for xUtils3's HTTP manager (x.http()), written from this app's callers: performs the
// request with HttpURLConnection on a worker thread and calls back on the main looper.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });


    /**
     * A 2xx reply goes to onSuccess with its body; any other reply to onError with an
     * HttpException; a failed connection to onError with its IOException. If onSuccess throws,
     * onError(ex, true) follows. onFinished always comes last.
     */
    public void request(final HttpMethod method, final RequestParams params, final Callback.CommonCallback<String> callback) {
        // xUtils3's request returns a Cancelable and converts results to the callback's type,
        // whereas this stub returns nothing, never calls onCancelled and yields only text.
        WORKERS.execute(() -> {
            String body = null;
            Throwable error = null;
            try {
                body = perform(method, params);
            } catch (Throwable e) {
                error = e;
            }
            final String result = body;
            final Throwable failure = error;
            new Handler(Looper.getMainLooper()).post(() -> deliver(callback, result, failure));
        });
    }

    private static void deliver(Callback.CommonCallback<String> callback, String result, Throwable failure) {
        try {
            if (failure == null) {
                try {
                    callback.onSuccess(result);
                } catch (Throwable e) {
                    callback.onError(e, true);
                }
            } else {
                callback.onError(failure, false);
            }
        } catch (Throwable e) {
            Log.e("HttpManager", "callback failed", e);
        } finally {
            callback.onFinished();
        }
    }

    private static String perform(HttpMethod method, RequestParams params) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(params.url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method.name());
        for (String[] h : params.headers) {
            conn.addRequestProperty(h[0], h[1]);
        }
        if (method != HttpMethod.GET) {
            writeBody(conn, params);
        }
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        String text = in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
        String message = conn.getResponseMessage();
        conn.disconnect();
        if (code < 200 || code >= 300) {
            throw new HttpException(code, message, text);
        }
        return text;
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException, JSONException {
        byte[] body;
        String type;
        if (params.multipart) {
            String boundary = UUID.randomUUID().toString();
            body = multipart(params, boundary);
            type = "multipart/form-data; boundary=" + boundary;
        } else if (params.bodyContent != null) {
            body = params.bodyContent.getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=utf-8";
        } else if (!params.bodyParams.isEmpty()) {
            // Plain body parameters go out as a JSON object here, whereas xUtils3 sends them
            // form-urlencoded unless the params are set as JSON content.
            JSONObject json = new JSONObject();
            for (Object[] p : params.bodyParams) {
                json.put((String) p[0], p[1]);
            }
            body = json.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=utf-8";
        } else {
            return;
        }
        if (params.multipart || conn.getRequestProperty("Content-Type") == null) {
            conn.setRequestProperty("Content-Type", type);
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
    }

    private static byte[] multipart(RequestParams params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : params.bodyParams) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p[1] instanceof File) {
                File file = (File) p[1];
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(mime == null ? "application/octet-stream" : mime).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file)) {
                    out.write(readAll(in));
                }
            } else {
                head.append("\r\n\r\n").append(p[1]);
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}

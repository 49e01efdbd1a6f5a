/*
 * Runs each HTTP request on a new thread with HttpURLConnection, encoding the params as a UTF-8
 * form, and posts the status and body back to the main looper, where the listener hears them. The
 * int method picks GET, POST, PUT or DELETE from METHODS by index.
 */
package com.calvatro.fbsdk.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests off the main thread; the listener hears the answer on the main thread.
 */
public class BFNetwork {

    /** Request methods, numbered as Volley numbers them. */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private static final BFNetwork instance = new BFNetwork();

    public static class DefaultCore {
        public static String KEY = "";
    }

    public static BFNetwork getInstance() {
        return instance;
    }

    /**
     * GET sends the params in the query string; the other methods send them as a form body.
     */
    public void request(final String url, final int method, final HashMap<String, String> params,
                        final RequestResultListener listener) {
        // Bound to the main looper whatever thread calls request, so the listener runs on the main
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                // Stays -1, with a null body, if the request fails before a response code is read.
                int code = -1;
                try {
                    String form = encode(params);
                    // method must be 0 to 3. With 0 (GET) the form goes into the URL: {q=a b}
                    // gives url?q=a+b, and an empty form leaves the url unchanged.
                    boolean get = method == 0;
                    HttpURLConnection connection = (HttpURLConnection) new URL(get && !form.isEmpty() ? url + "?" + form : url).openConnection();
                    connection.setRequestMethod(METHODS[method]);
                    if (!get) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // The body stream is closed before getResponseCode, which ends the upload.
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(form.getBytes("UTF-8"));
                        }
                    }
                    code = connection.getResponseCode();
                    // Codes of 400 and up are read from the error stream, which may be null, and
                    // that gives a null body.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? null : read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e("BFNetwork", "request " + url + " failed: " + e);
                }
                final String result = body;
                final int status = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After an IOException the listener gets a null body, with -1 or with the
                        // code read before the failure.
                        listener.onRequestFinish(result, status);
                    }
                });
            }
        }).start();
    }

    private static String encode(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        // The order follows HashMap iteration and so is unspecified; URLEncoder turns spaces into
        // +.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until end of stream, then decodes the whole buffer as UTF-8, so
        // multi-byte characters split across chunks come out whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

// Stand-in for the HatcHttp client library (com.rainingclouds.hatchttp): real HTTP over HttpURLConnection.
package com.rainingclouds.hatchttp;

import android.os.Handler;
import android.os.Looper;

import com.rainingclouds.hatchttp.exception.NoConnectionError;
import com.rainingclouds.hatchttp.exception.TimeoutError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HatcHttpRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "hatchttp");
        t.setDaemon(true);
        return t;
    });

    private final String mMethod;
    private final String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final StringBuilder mQuery = new StringBuilder();
    private String mContent;

    private HatcHttpRequest(String method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public static HatcHttpRequest GET(String url) {
        return new HatcHttpRequest("GET", url);
    }

    public static HatcHttpRequest POST(String url) {
        return new HatcHttpRequest("POST", url);
    }

    public static HatcHttpRequest PUT(String url) {
        return new HatcHttpRequest("PUT", url);
    }

    public HatcHttpRequest addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public HatcHttpRequest addParam(String name, String value) {
        try {
            mQuery.append(mQuery.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    public HatcHttpRequest setContent(String content) {
        mContent = content;
        return this;
    }

    public void execute(final HatcHttpRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final int[] code = new int[1];
                final String body = send(code);
                main.post(() -> listener.onComplete(code[0], body));
            } catch (final Throwable t) {
                main.post(() -> listener.onException(t));
            }
        });
    }

    public void execute(final HatcHttpJSONListener listener) {
        execute(new HatcHttpRequestListener() {
            @Override
            public void onComplete(int statusCode, String content) {
                JSONObject json;
                try {
                    json = new JSONObject(content);
                } catch (Exception e) {
                    listener.onException(e);
                    return;
                }
                listener.onComplete(statusCode, json);
            }

            @Override
            public void onException(Throwable throwable) {
                listener.onException(throwable);
            }
        });
    }

    private String send(int[] code) throws Throwable {
        String url = mQuery.length() == 0 ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + mQuery;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(mMethod);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mContent != null) {
                if (!mHeaders.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mContent.getBytes("UTF-8"));
                }
            }
            code[0] = connection.getResponseCode();
            InputStream in = code[0] >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return bytes.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e);
        } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
            throw new NoConnectionError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

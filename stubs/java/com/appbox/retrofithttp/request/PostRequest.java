// Stand-in for the maker's HTTP library (com.appbox.retrofithttp): a form-encoded POST over HttpURLConnection.
package com.appbox.retrofithttp.request;

import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PostRequest {

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void execute(final SimpleCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                ApiException error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(targetUrl()).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(formBody().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int code = conn.getResponseCode();
                    InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
                    String text = in == null ? "" : read(in);
                    conn.disconnect();
                    if (code / 100 == 2) {
                        body = text;
                    } else {
                        error = new ApiException("HTTP " + code + " " + text, code);
                    }
                } catch (IOException e) {
                    error = new ApiException(e.toString(), -1);
                }
                final String result = body;
                final ApiException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }

    // The system property appbox.server replaces the scheme, host and port of the URL.
    private String targetUrl() throws IOException {
        String server = System.getProperty("appbox.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + new URL(url).getFile();
    }

    private String formBody() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8));
            sb.append('=');
            sb.append(URLEncoder.encode(entry.getValue() == null ? "null" : entry.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}

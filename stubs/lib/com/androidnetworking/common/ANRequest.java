// Replacement for com.androidnetworking (see AndroidNetworking): a GET request, built in place.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ANRequest {

    private final String url;
    private String userAgent;

    public ANRequest(String url) {
        this.url = url;
    }

    /**
     * This stub ignores the tag and the priority, while the library keeps the tag for cancelling
     * requests and uses the priority to order its queue.
     */
    public ANRequest setTag(Object tag) {
        return this;
    }

    public ANRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest build() {
        return this;
    }

    /**
     * Sends the GET off the main thread. A 2xx answer's body goes to onResponse, anything else
     * (no connection, another status) to onError, both on the main thread.
     */
    public void getAsString(StringRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                main.post(() -> listener.onResponse(body));
            } catch (IOException | RuntimeException e) {
                main.post(() -> listener.onError(new ANError(e.toString(), e)));
            }
        }).start();
    }
}

// Replacement for the HTTP client com.androidnetworking, which no registry here serves: only the
// members that the app calls, doing the real work on the JDK's HttpURLConnection.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest get(String url) {
        return new ANRequest(url);
    }
}

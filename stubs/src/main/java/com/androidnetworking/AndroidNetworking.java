// Stand-in for Fast Android Networking's AndroidNetworking: entry point making request builders.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(url, dirPath, fileName);
    }

    /**
     * Cancels every request with this tag that has not delivered yet; it delivers nothing.
     */
    public static void cancel(Object tag) {
        ANRequest.cancelByTag(tag);
    }
}

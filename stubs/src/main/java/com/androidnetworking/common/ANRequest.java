// Stand-in for Fast Android Networking's ANRequest: one HTTP request run with HttpURLConnection on a
// background pool, its result delivered on the main thread unless cancelled first.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ANRequest {

    /**
     * Connect and read timeouts are fixed here for every request, while the library lets an app
     * change them by supplying its own OkHttp client.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");
    private static final Set<ANRequest> PENDING = ConcurrentHashMap.newKeySet();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    /**
     * This stub always runs three worker threads, whereas the library sizes its pool from the
     * number of processors on the device.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, "ANRequest");
                thread.setDaemon(true);
                return thread;
            });

    private final String method;
    private final String url;
    private final Object tag;
    private final Priority priority;
    private final Map<String, String> headers;
    private final JSONObject jsonBody;
    private final String dirPath;
    private final String fileName;
    private final long sequence = SEQUENCE.incrementAndGet();
    private DownloadProgressListener progressListener;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    private ANRequest(Builder builder) {
        method = builder.method;
        url = buildUrl(builder.url, builder.pathParameters);
        tag = builder.tag;
        priority = builder.priority;
        headers = builder.headers;
        jsonBody = builder.jsonBody;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
    }

    public static void cancelByTag(Object tag) {
        for (ANRequest request : PENDING) {
            if (tag != null && tag.equals(request.tag)) {
                request.cancelled = true;
                PENDING.remove(request);
                HttpURLConnection c = request.connection;
                if (c != null) {
                    c.disconnect();
                }
            }
        }
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        submit(() -> {
            String body = readText();
            try {
                JSONObject json = new JSONObject(body);
                finish(() -> listener.onResponse(json));
            } catch (JSONException e) {
                throw new ANError("parseError", 0, body, e);
            }
        }, listener::onError);
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        submit(() -> {
            String body = readText();
            try {
                JSONArray json = new JSONArray(body);
                finish(() -> listener.onResponse(json));
            } catch (JSONException e) {
                throw new ANError("parseError", 0, body, e);
            }
        }, listener::onError);
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /**
     * Saves the body under dirPath/fileName; a failed or non-2xx download leaves no file there.
     */
    public void startDownload(DownloadListener listener) {
        submit(() -> {
            File dir = new File(dirPath);
            File part = new File(dir, fileName + ".part");
            try {
                dir.mkdirs();
                HttpURLConnection c = open();
                long total = c.getContentLengthLong();
                try (InputStream in = body(c); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        progress(done, total);
                    }
                }
                if (!part.renameTo(new File(dir, fileName))) {
                    throw new IOException("Cannot save " + fileName + " in " + dirPath);
                }
            } catch (IOException | ANError e) {
                part.delete();
                throw e;
            }
            finish(listener::onDownloadComplete);
        }, listener::onError);
    }

    // Fills {name} with the URL-encoded parameter; the rest of the URL is sent as written.
    static String buildUrl(String template, Map<String, String> params) {
        Matcher names = PLACEHOLDER.matcher(template);
        StringBuffer filled = new StringBuffer();
        while (names.find()) {
            String value = params.get(names.group(1));
            names.appendReplacement(filled, Matcher.quoteReplacement(value == null ? names.group() : encode(value)));
        }
        names.appendTail(filled);
        return filled.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Work {
        void run() throws IOException, ANError;
    }

    private void submit(Work work, Consumer<ANError> onError) {
        PENDING.add(this);
        EXECUTOR.execute(new Task(() -> {
            if (cancelled) {
                return;
            }
            try {
                work.run();
            } catch (IOException e) {
                finish(() -> onError.accept(new ANError("connectionError", 0, null, e)));
            } catch (ANError e) {
                finish(() -> onError.accept(e));
            }
        }));
    }

    private void finish(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(() -> {
            PENDING.remove(this);
            if (!cancelled) {
                delivery.run();
            }
        });
    }

    private void progress(long done, long total) {
        DownloadProgressListener listener = progressListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!cancelled) {
                    listener.onProgress(done, total);
                }
            });
        }
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        c.setRequestMethod(method);
        if (jsonBody != null) {
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            c.setRequestProperty(header.getKey(), header.getValue());
        }
        if ("POST".equals(method)) {
            byte[] data = jsonBody == null ? new byte[0] : jsonBody.toString().getBytes(StandardCharsets.UTF_8);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
        }
        return c;
    }

    // The response body of a 2xx answer; any other code fails with that code and the error body.
    private static InputStream body(HttpURLConnection c) throws IOException, ANError {
        int code = c.getResponseCode();
        if (code < 200 || code > 299) {
            InputStream error = c.getErrorStream();
            throw new ANError("responseFromServerError", code, error == null ? "" : read(error), null);
        }
        return c.getInputStream();
    }

    private String readText() throws IOException, ANError {
        return read(body(open()));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    // Higher priority first, then the order of sending.
    private final class Task implements Runnable, Comparable<Task> {

        private final Runnable body;

        Task(Runnable body) {
            this.body = body;
        }

        @Override
        public void run() {
            body.run();
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.owner().priority.compareTo(owner().priority);
            return byPriority != 0 ? byPriority : Long.compare(owner().sequence, other.owner().sequence);
        }

        private ANRequest owner() {
            return ANRequest.this;
        }
    }

    public static class Builder {

        private final String method;
        private final String url;
        private final Map<String, String> pathParameters = new HashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Object tag;
        private Priority priority = Priority.MEDIUM;
        private JSONObject jsonBody;
        private String dirPath;
        private String fileName;

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder(String url, String dirPath, String fileName) {
            this("GET", url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return this;
        }

        public Builder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addJSONObjectBody(JSONObject jsonObject) {
            jsonBody = jsonObject;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}

package com.valvonix.cppcc;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AppServer;

/** Starts the server stand-in once, points OkGo's requests at it, and waits for its answers. */
public final class TestServer {

    private static AppServer server;

    private TestServer() {
    }

    public static void start() throws IOException {
        // One server per JVM; later calls only set the property again.
        if (server == null)
            server = new AppServer(0);
        System.setProperty("okgo.server", "http://127.0.0.1:" + server.getPort());
    }

    /** Posts a form straight to the server, as the app's requests do, and gives the answer's text. */
    public static String post(String call, Map<String, String> form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        form.forEach(body::add);
        Request request = new Request.Builder().post(body.build())
                .url(System.getProperty("okgo.server") + "/cppcc/?s=/portal/rongCloud/" + call).build();
        // Synchronous; the answer's text is returned even for an error status.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Runs the main looper until done holds, or about five seconds have passed. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 sleeps of 25 ms give the five seconds; the 50 ms idle advances the looper's clock so
        // delayed posts run. It never fails, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, MILLISECONDS);
        }
    }
}

/*
 * Each test gets a fresh server on a free port. The app's "server" preference is pointed at it
 * before any screen starts, and the server is stopped after the test. post seeds data with a POST,
 * and idleUntil runs the main looper until a condition holds so that replies from network threads
 * arrive.
 */
package com.jalbeza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * Starts the stand-in server on a free port and points the app's "server" setting at it.
 */
public abstract class WithServer {

    final Context context = RuntimeEnvironment.getApplication();
    HttpServer server;
    String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 asks the system for any free port; getAddress then gives the port chosen.
        server = Server.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        MainActivity.savePreference(context, url, "server");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    void post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        // setDoOutput makes the connection send a POST; getResponseCode sends it and waits, and
        // any status but 200 fails the test.
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }

    /** Lets the main looper run, as on the phone, until done or ten seconds have passed. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 rounds of 10 ms, about ten seconds, and returns without failing on
        // timeout, so the caller's assertions report it.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static String row(ListView list, int position) {
        // Returns the row string as the adapter holds it, the text that the loader's row method
        // built.
        return list.getAdapter().getItem(position).toString();
    }
}

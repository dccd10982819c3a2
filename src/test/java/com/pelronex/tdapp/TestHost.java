package com.pelronex.tdapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelronex.tdapp.stubs.MatchDataServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part in a Robolectric run: serves the endpoint from a folder, runs the
 * services the app starts (Robolectric only records them) and idles the main looper while the
 * app's requests are in flight.
 */
public class TestHost {

    /** Serves root on the port of the app's endpoint string. */
    public static MatchDataServer serve(File root) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        MatchDataServer server = new MatchDataServer(root, Uri.parse(app.getString(R.string.endpoint)).getPort());
        server.start();
        return server;
    }

    /** Writes a data file under root, e.g. put(root, "match/1/core.json", "{...}"). */
    public static void put(File root, String path, String content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs started services and idles the main looper until done is true; false on timeout. */
    public static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the host for a fixed time, for requests whose outcome shows nowhere else. */
    public static void runFor(long millis) {
        final long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the services the app started; they are all IntentServices. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

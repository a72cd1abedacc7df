package com.fenvarix.lewsbarbershop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** The host's part in tests: the stand-in backend on this machine, and time for the main looper. */
class Host {
    private static BackendServer server;

    /** Starts the backend once, before Globals reads its address. */
    static BackendServer server() throws IOException {
        if (server == null) {
            server = new BackendServer(0, 0, "");
            System.setProperty("lews.server", server.url());
        }
        return server;
    }

    /** Stops the backend, runs the steps, and starts it again on the same address. */
    static void offline(Steps steps) throws Exception {
        server().stop();
        try {
            steps.run();
        } finally {
            server = new BackendServer(java.net.URI.create(server.url()).getPort(), 0, "");
        }
    }

    interface Steps {
        void run() throws Exception;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts that a view and its children show, joined with |. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The view under root that shows just this text. */
    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        return found.get(0);
    }
}

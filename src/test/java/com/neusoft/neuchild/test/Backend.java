package com.neusoft.neuchild.test;

import android.os.Looper;
import android.os.SystemClock;

import java.net.BindException;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once for the test run, and waits for the app's answers.
 */
public class Backend {

    private static BackendServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            try {
                server = new BackendServer().start();
            } catch (BindException alreadyRunning) {
                // Started by a test class of another sandbox in this run.
                server = new BackendServer();
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most the given seconds. A condition
     * that throws (a view not filled yet) counts as not holding.
     */
    public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        RuntimeException last = null;
        while (true) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out", last);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            SystemClock.sleep(20);
        }
    }
}

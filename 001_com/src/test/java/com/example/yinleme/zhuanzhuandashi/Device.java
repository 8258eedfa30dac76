package com.example.yinleme.zhuanzhuandashi;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The phone's side of the host: a mounted shared storage, as a device has, and the network's server. */
public final class Device {
    private Device() {
    }

    public static File prepare() {
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return storage;
    }

    /** Starts the server stand-in on a free port and points the app's server setting at it. */
    public static void startServer() throws IOException {
        StubServer.start(0);
        System.setProperty("api.base.url", StubServer.baseUrl());
    }

    public static void stopServer() {
        StubServer.stop();
        System.clearProperty("api.base.url");
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 20 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * The system's side of the app's downloads (FileDownloader): its service, hosted when the app binds it,
     * runs in a process of its own on a device, so its snapshots' receiver is not the app's, and a new app
     * process is bound to no earlier service; Android's HTTP stack sends a URL's non-ASCII characters
     * percent-encoded (the JVM's does not).
     */
    public static void hostDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        FileDownloader.setupOnApplicationOnCreate(app)
                .connectionCreator(url -> new FileDownloadUrlConnection(HttpUrl.get(url).toString())).commit();
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        Object guard = ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler");
        ReflectionHelpers.setField(guard, "service", null);
        ReflectionHelpers.<List<?>>getField(guard, "bindContexts").clear();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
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

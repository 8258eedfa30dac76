/*
 * Exercises the video-compress tool opened from the home screen: FindVideoActivity scans storage
 * for videos, groups them by day and by source folder, limits the selection, and passes one chosen
 * file to PdfCompressActivity, which writes a compressed copy into App.APP_DOWN_PATH. Files go
 * under the root returned by Device.prepare, written as plain bytes by video when only the scan
 * matters and produced by ffmpeg in realVideo or thinVideo when the compressor must read them, so
 * ffmpeg and ffprobe must be on the path. setUp grants all-files access through app ops so the
 * scan starts at once, and openFromHome waits for the list's adapter before returning. laidOut
 * gives the day list a fixed size so header, grid and cell reach each group by child index.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Find videos: the home tool's scan, day and source groups, the selection gates, the compressor. */
@RunWith(RobolectricTestRunner.class)
public class FindVideoTest {
    /**
     * Milliseconds in a day; subtracting 2 * DAY puts a file into a second date group.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private File root;
    /**
     * Read once per test instance, so all file times and expected date headers derive from the
     * same instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        root = Device.prepare();
        Device.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Allowed up front so the scan needs no permission dialog; the first test sets it to
        // errored to reach that dialog.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private File video(String path, long modified) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 2048 zero bytes, not a decodable video, so these files serve only checks that stop
            // before compression.
            out.write(new byte[2048]);
        }
        // The modification time decides which day group the file joins.
        f.setLastModified(modified);
        return f;
    }

    /** A real one-second 64x48 H.264 video made with ffmpeg. */
    private File realVideo(String path, long modified) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        // The lavfi testsrc input renders a 64x48 pattern at 10 frames per second for one second
        // in yuv420p, overwriting any existing file; inheritIO sends ffmpeg's errors to the test
        // output.
        java.lang.Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10",
                "-t", "1", "-pix_fmt", "yuv420p", "-y", f.getAbsolutePath()).inheritIO().start();
        // A non-zero exit fails the test before the file is used.
        assertEquals(0, p.waitFor());
        f.setLastModified(modified);
        return f;
    }

    /** A 20-second video encoded so thinly that its half-size copy would pass 70% of its size. */
    static File thinVideo(File f) throws Exception {
        f.getParentFile().mkdirs();
        // Twenty seconds of 320x240 pattern held to a 20 kbit/s video bitrate; unlike realVideo,
        // the file keeps the modification time of its creation.
        java.lang.Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "20", "-pix_fmt", "yuv420p", "-b:v", "20k", "-y", f.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return f;
    }

    /** A video's duration in seconds, as ffprobe reads it. */
    static double duration(File f) throws Exception {
        java.lang.Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", f.getAbsolutePath()).start();
        // With csv=p=0 ffprobe prints the bare number, for example 20.000000, which is trimmed and
        // parsed.
        return Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
    }

    /** Taps the home tool and opens the screen it starts, once its scan is shown. */
    private FindVideoActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fragment_home_videocompress).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FindVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The home tool's own intent is passed on, so the screen sees the extras the home screen
        // set.
        FindVideoActivity activity = Robolectric.buildActivity(FindVideoActivity.class, intent).setup().get();
        Device.waitFor(() -> activity.getAdapter() != null);
        return activity;
    }

    private static String text(FindVideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The day list, laid out tall enough to hold every group. */
    private static RecyclerView laidOut(FindVideoActivity a) {
        RecyclerView list = a.findViewById(R.id.activity_find_video_rv);
        // 480 by 4000 pixels lets every day group attach as a child, so getChildAt(group) equals
        // the adapter position while nothing is scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String header(FindVideoActivity a, int group) {
        return ((TextView) laidOut(a).getChildAt(group).findViewById(R.id.item_video_title_text)).getText().toString();
    }

    private static RecyclerView grid(FindVideoActivity a, int group) {
        return laidOut(a).getChildAt(group).findViewById(R.id.item_video_title_rv);
    }

    private static View cell(FindVideoActivity a, int group, int index) {
        return grid(a, group).getChildAt(index);
    }

    @Test
    public void withoutAllFilesAccessTheDialogSaysWhyAndTheGrantInSettingsStartsTheScan() throws Exception {
        video("DCIM/Camera/clip.mp4", now);
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // With access errored the screen asks instead of scanning, and the dialog must carry a
        // non-empty explanation.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fragment_home_videocompress).performClick();
        FindVideoActivity a = Robolectric.buildActivity(FindVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(((TextView) ask.findViewById(R.id.dialog_permissoon_content)).getText().toString().isEmpty());

        ask.findViewById(R.id.dialog_permissoon_ok).performClick();
        // Confirming starts the all-files settings screen for a result, read from the shadow's
        // for-result queue.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // Access is granted before the result arrives, so the result handling finds the permission
        // and scans; the single clip gives (1) and the dialog closes.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        Device.waitFor(() -> "(1)".equals(text(a, R.id.activity_find_video_number)));
        assertFalse(ask.isShowing());
    }

    @Test
    public void scansGroupsByDayAndSourceAndOpensTheCompressor() throws Exception {
        File camera = realVideo("DCIM/Camera/camera.mp4", now);
        video("tencent/MicroMsg/Download/wechat.mp4", now - 1000);
        video("tencent/QQfile_recv/qq.MOV", now - 2 * DAY);
        video("WeiXinWork/work.avi", now - 2 * DAY - 1000);
        video("Movies/film.mkv", now - 2 * DAY - 2000);
        // Five videos in five folders plus readme.txt, which is left out, so totals read 5;
        // Movies/film.mkv matches no source tab and counts only under 全部.
        video("Movies/readme.txt", now);

        FindVideoActivity a = openFromHome();
        assertEquals("视频压缩", text(a, R.id.activity_find_video_title));
        assertEquals("(5)", text(a, R.id.activity_find_video_number));
        assertEquals("全部(5)", text(a, R.id.activity_find_video_all));
        assertEquals("微信(1)", text(a, R.id.activity_find_video_weixin));
        assertEquals("QQ(1)", text(a, R.id.activity_find_video_qq));
        assertEquals("企微(1)", text(a, R.id.activity_find_video_qiwei));
        assertEquals("相册(1)", text(a, R.id.activity_find_video_xiangce));

        // Two groups: today holds camera.mp4 and wechat.mp4, two days back holds qq.MOV, work.avi
        // and film.mkv.
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
        assertEquals(2, laidOut(a).getAdapter().getItemCount());
        assertEquals(day.format(new Date(now)), header(a, 0));
        assertEquals(day.format(new Date(now - 2 * DAY)), header(a, 1));
        assertEquals(2, grid(a, 0).getAdapter().getItemCount());
        assertEquals(3, grid(a, 1).getAdapter().getItemCount());

        // the QQ tab keeps only the QQ download
        a.findViewById(R.id.activity_find_video_qq).performClick();
        assertEquals(1, laidOut(a).getAdapter().getItemCount());
        assertEquals(day.format(new Date(now - 2 * DAY)), header(a, 0));
        assertEquals(1, grid(a, 0).getAdapter().getItemCount());
        // The type label is the lower-cased extension, mov for qq.MOV.
        assertEquals("mov", ((TextView) cell(a, 0, 0).findViewById(R.id.item_find_video_list_type)).getText());
        a.findViewById(R.id.activity_find_video_all).performClick();

        // cell(0, 0) under the all tab is camera.mp4, the newest; with one file selected, merge
        // opens PdfCompressActivity in videocompress mode with the file as a Gson-encoded
        // FileInForBean and closes this screen.
        cell(a, 0, 0).performClick();
        assertEquals("（已选：1份）", text(a, R.id.activity_find_video_all_number));
        a.findViewById(R.id.activity_find_video_all_merge).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PdfCompressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("videocompress", next.getStringExtra("type"));
        FileInForBean chosen = new Gson().fromJson(next.getStringExtra("data"), FileInForBean.class);
        assertEquals(camera.getAbsolutePath(), chosen.getPath());
        assertTrue(a.isFinishing());

        PdfCompressActivity compress = Robolectric.buildActivity(PdfCompressActivity.class, next).setup().get();
        assertEquals("camera.mp4", ((TextView) compress.findViewById(R.id.activity_pdf_compress_name)).getText().toString());
        assertEquals(View.VISIBLE, compress.findViewById(R.id.activity_pdf_compress_video_hint).getVisibility());
        assertEquals(View.GONE, compress.findViewById(R.id.activity_pdf_compress_pdfselect).getVisibility());
        // compress: half the resolution, into the app's download folder
        compress.findViewById(R.id.activity_pdf_compress_ok).performClick();
        // The success screen is started only later, so the test waits on a peek, leaving the
        // intent for getNextStartedActivity.
        Device.waitFor(() -> shadowOf(compress).peekNextStartedActivity() != null);
        Intent success = shadowOf(compress).getNextStartedActivity();
        assertEquals(ConvertSuccessActivity.class.getName(), success.getComponent().getClassName());
        File output = new File(success.getStringExtra("path"));
        // The output keeps the source file's name inside App.APP_DOWN_PATH.
        assertEquals(new File(App.APP_DOWN_PATH, "camera.mp4"), output);
        java.lang.Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", output.getAbsolutePath()).start();
        // The first video stream's size: 32,24 is half of 64 by 48 in each dimension.
        assertEquals("32,24", new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void aThinlyEncodedVideoIsCompressedWhole() throws Exception {
        thinVideo(new File(root, "DCIM/Camera/film.mp4"));
        FindVideoActivity a = openFromHome();
        cell(a, 0, 0).performClick();
        a.findViewById(R.id.activity_find_video_all_merge).performClick();
        PdfCompressActivity compress = Robolectric.buildActivity(PdfCompressActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        compress.findViewById(R.id.activity_pdf_compress_ok).performClick();
        Device.waitFor(() -> shadowOf(compress).peekNextStartedActivity() != null);
        File output = new File(shadowOf(compress).getNextStartedActivity().getStringExtra("path"));
        // The output must keep the full 20 seconds, within 0.2 s.
        assertEquals(20.0, duration(output), 0.2);
    }

    @Test
    public void selectionStopsAtTheLimitAndSeveralNeedVip() throws Exception {
        // Six clips one second apart fall on one day, so they fill group 0 newest first.
        for (int i = 0; i < 6; i++) video("DCIM/Camera/v" + i + ".mp4", now - i * 1000);
        FindVideoActivity a = openFromHome();
        // The sixth tap is refused with a toast and the count stays at 5.
        for (int i = 0; i < 6; i++) cell(a, 0, i).performClick();
        assertEquals("最多可以选择5份文件!", ShadowToast.getTextOfLatestToast());
        assertEquals("（已选：5份）", text(a, R.id.activity_find_video_all_number));

        // several files are a batch: a non-member gets the VIP offer, and no screen opens
        a.findViewById(R.id.activity_find_video_all_merge).performClick();
        // The VIP dialog is identified by its open button, and no activity may start.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_hint_open));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Tapping a selected cell again deselects it, lowering the count to 4.
        cell(a, 0, 0).performClick();
        assertEquals("（已选：4份）", text(a, R.id.activity_find_video_all_number));
    }
}

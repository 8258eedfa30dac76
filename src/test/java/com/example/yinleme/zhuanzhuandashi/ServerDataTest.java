/*
 * Runs MainActivity against a StubServer and checks how server answers fill the home icon lists
 * and banners, the static App fields for config, packages and user, the stored token, and the
 * update dialog. setUp resets account state, prepares the device and starts the server; tearDown
 * destroys the activity if one was built, stops the server and resets again, so no test sees
 * another's token or App values. Tests start the activity through start(), which keeps its
 * controller in main. They wait for asynchronous results with Device.waitFor,
 * Accounts.waitWithClock or Accounts.settle.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;

import java.io.File;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import unnamed.Preferences;

/** Home data, config, package list, user refresh and the update check against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {
    /**
     * Null until start() runs, so tearDown skips tests that never built the activity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        Accounts.freshProcess();
        Device.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit creates a new instance for each test, so main here always belongs to the current
        // test.
        if (main != null) main.pause().stop().destroy();
        Device.stopServer();
        Accounts.freshProcess();
    }

    private MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully
        // resumed when it is returned.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** A row of a home icon list as its adapter binds it. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound instead of reading the list's children, so this
        // works before the RecyclerView has laid out any rows; the returned view is not attached
        // to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static int count(RecyclerView list) {
        // -1 separates "no adapter yet" from an adapter with zero items, so a wait on a count only
        // passes once the adapter is set.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void homeShowsServerIconListsAndBannersAndBannerTapsRoute() {
        Accounts.updateCheckedToday();
        MainActivity activity = start();
        RecyclerView recommend = activity.findViewById(R.id.fragment_home_tuijian_rv);
        RecyclerView pdfToOther = activity.findViewById(R.id.fragment_home_pdftoother_rv);
        RecyclerView toPdf = activity.findViewById(R.id.fragment_home_othertopdf_rv);
        RecyclerView files = activity.findViewById(R.id.fragment_home_filemanage_rv);
        Device.waitFor(() -> count(recommend) == 4 && count(pdfToOther) == 3 && count(toPdf) == 3 && count(files) == 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_home_main).getVisibility());
        assertEquals("PDF转Excel", Accounts.text(row(pdfToOther, 0), R.id.item_pdfmajia_text));
        assertEquals("Word合并", Accounts.text(row(files, 1), R.id.item_pdfmajia_text));
        View pdfToWord = row(recommend, 0);
        assertEquals("PDF转Word", Accounts.text(pdfToWord, R.id.item_pdfmajia_text));
        // Clicking a detached but bound row still runs its listener, which must start
        // FileListActivity with the row's label as the "title" extra.
        pdfToWord.performClick();
        Intent tool = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals("PDF转Word", tool.getStringExtra("title"));

        View banner = activity.findViewById(R.id.fragment_home_banner);
        // The banner's first child is taken as its ViewPager; the cast fails if that child is
        // anything else.
        ViewPager pages = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        // Two pages are expected: page 0 routes to OpenVipActivity, and page 1 is a web banner.
        Device.waitFor(() -> banner.getVisibility() == View.VISIBLE && pages.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_home_adbanner).getVisibility());
        pages.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenVipActivity.class.getName(), next.getComponent().getClassName());
        // a web banner asks a guest to log in first
        pages.getChildAt(1).performClick();
        Accounts.oneKeyPage();
        // The null shows that, for a guest, the web banner started nothing from the main activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startLoadsConfigAndPackagesAndRefreshesTheStoredUser() {
        // The token from serverUser is made VIP on StubServer and stored before start(), so the
        // app begins with a login the server reports as VIP.
        String token = Accounts.serverUser("13800000001");
        StubServer.setVip(token, true);
        Accounts.storeToken(token);
        Accounts.updateCheckedToday();
        MainActivity activity = start();
        // isVip and minPrice are strings, with "1" meaning VIP, so they are compared as strings
        // and not as numbers.
        Device.waitFor(() -> "1".equals(App.isVip) && "19.90".equals(App.minPrice) && App.maxFileSize == 200);
        assertEquals("周会员", App.minPackageName);
        assertEquals(200, App.fileMaxSize);
        assertEquals(3, App.otherFreePage);

        activity.findViewById(R.id.main_my).performClick();
        // The condition is always true, so this call only lets pending work run before the Me
        // tab's labels are read.
        Device.waitFor(() -> true);
        assertTrue(Accounts.text(activity.getWindow().getDecorView(), R.id.fragment_my_name).startsWith("用户"));
        // Only the prefix and the suffix are fixed, because the expiry date between them depends
        // on the day.
        assertTrue(Accounts.text(activity.getWindow().getDecorView(), R.id.fragment_my_vip).startsWith("年会员 "));
        assertTrue(Accounts.text(activity.getWindow().getDecorView(), R.id.fragment_my_vip).endsWith("到期"));
    }

    @Test
    public void aStaleStoredTokenIsDroppedAtStart() {
        Accounts.storeToken("expired-token");
        Accounts.updateCheckedToday();
        MainActivity activity = start();
        // The stored token must be cleared both in memory and in Preferences before the Me tab
        // falls back to its login label.
        Device.waitFor(() -> App.getInstance().getToken().isEmpty());
        assertEquals("", Preferences.getInstance().getString("token"));
        activity.findViewById(R.id.main_my).performClick();
        Device.waitFor(() -> true);
        assertEquals("点击登录", Accounts.text(activity.getWindow().getDecorView(), R.id.fragment_my_name));
    }

    @Test
    public void newerVersionShowsUpdateDialogThatDownloadsVerifiesAndInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.hostDownloads();
        // Allowing install requests lets the app go straight to the installer intent once the
        // download is done.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = start();
        // updateDialog stays null until the app decides to show an update, hence the null check
        // before isShowing.
        Device.waitFor(() -> activity.updateDialog != null && activity.updateDialog.isShowing());
        View dialog = activity.updateDialog.getWindow().getDecorView();
        // This label has "V" directly before the version name with no space, unlike the About
        // page.
        assertEquals("V1.0.4", Accounts.text(dialog, R.id.dialog_updata_version));
        assertTrue(Accounts.text(dialog, R.id.dialog_updata_content).contains("修复已知问题"));

        dialog.findViewById(R.id.dialog_updata_ok).performClick();
        // The ok button's label changes once the download is done, so its text is the signal to
        // stop waiting.
        Accounts.waitWithClock(() -> "开始安装".contentEquals(((TextView) dialog.findViewById(R.id.dialog_updata_ok)).getText()));
        // apkDownloadDir is joined to the file name by concatenation, so it must end with a
        // separator.
        File apk = new File(App.apkDownloadDir + "zzds5.apk");
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionOrAlreadyCheckedTodayShowsNoUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With versionCode raised to 5 on the shadow's package info, the check finds nothing
        // newer, but it still runs and stores checkData.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
        MainActivity activity = start();
        Accounts.settle();
        assertFalse(Preferences.getInstance().getString("checkData").isEmpty());
        assertTrue(activity.updateDialog == null);

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 4;
        // After versionCode is lowered to 4, pause and resume trigger the check again; the dialog
        // must still stay absent because today's checkData is already stored.
        main.pause().resume();
        Accounts.settle();
        assertTrue(activity.updateDialog == null);
    }

    @Test
    public void serverDownEndsInTheFallbacksWithoutLosingTheLogin() {
        Accounts.storeToken("some-token");
        StubServer.stop(); // the app's server setting still points at it
        MainActivity activity = start();
        RecyclerView recommend = activity.findViewById(R.id.fragment_home_tuijian_rv);
        Accounts.settle();
        // Every request fails here, yet the loading dialog must close, the activity must stay, the
        // token must survive, and the lists and banner must stay empty.
        assertFalse(activity.loadingDialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("some-token", App.getInstance().getToken());
        assertTrue(activity.updateDialog == null);
        assertTrue(recommend.getAdapter() == null);
        assertEquals(0, ((ViewPager) ((ViewGroup) activity.findViewById(R.id.fragment_home_banner)).getChildAt(0)).getChildCount());
    }

    @Test
    public void aConfigLostToTheNetworkIsAskedForAgainTenSecondsLater() throws Exception {
        // The port is read before stopping so the server can come back on the address the app
        // already uses.
        int port = URI.create(StubServer.baseUrl()).getPort();
        StubServer.stop();
        start();
        Accounts.settle();
        // 100 is the file-size limit the app keeps while no config has arrived; the server's
        // config raises it to 200.
        assertEquals(100, App.maxFileSize);

        StubServer.start(port);
        // Ten seconds of main-looper time fire the delayed retry, and that request then completes
        // asynchronously, hence the wait that follows.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Device.waitFor(() -> App.maxFileSize == 200 && App.otherFreePage == 3);
    }
}

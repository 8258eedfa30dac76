/*
 * Drives the Files tab of MainActivity and the batch operate screen under Robolectric, checking
 * what the list shows after searches, type and read filters, sorts, list/grid switching, rename,
 * delete and share. Each test writes its own results into App.APP_DOWN_PATH through result, whose
 * sizes and modification times decide the expected orders, then opens the tab with filesTab, which
 * waits until the adapter holds the expected row count. Clicks go through tap, pick and search,
 * which idle the main looper afterwards so assertions see updated views; names and row read the
 * laid-out rows back. setUp clears FileProvider's root cache and tearDown resets App.isVip, both
 * static state that would otherwise carry into the next test.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FilesOperateActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesItemAdapter;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The Files tab (search, filters, sort, modes, rename, delete, share) and batch operate. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {
    /**
     * Set by filesTab; names, row and search read from it, so each test must call filesTab before
     * them.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        // FileProvider keeps resolved roots in this static map keyed by authority; without
        // clearing it, share URIs here would be built from roots cached in an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots cached from an earlier test's storage
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Share tests switch to member status with "1"; because App.isVip is static, restoring "0"
        // keeps later tests starting as non-members.
        App.isVip = "0";
    }

    /** A result in the app's output folder, with its size and modification time. */
    private static File result(String name, int size, long time) throws Exception {
        File file = new File(App.APP_DOWN_PATH, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zero bytes of the given length, so size sorts compare exactly these numbers, for
            // example 300, 200 and 100 in the sort test.
            out.write(new byte[size]);
        }
        // Set after the write so the write does not overwrite it; distinct values such as
        // 1_000_000 ms fix the newest-first order.
        file.setLastModified(time);
        return file;
    }

    /**
     * Opens the Files tab and returns its list once the adapter reports rows items; rows must
     * equal the number of entries the test created, or the condition given to Device.waitFor stays
     * false.
     */
    private RecyclerView filesTab(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(R.id.main_files));
        RecyclerView rv = main.findViewById(R.id.fragment_files_rv1);
        Device.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    /**
     * Each tap moves the shadow clock a second ahead, so consecutive taps are a second apart in
     * the time the app reads, then idles the looper so posted work has run before the caller
     * asserts.
     */
    private static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<View> rowViews(RecyclerView rv) {
        // A 1080 by 20000 pixel layout is tall enough to bind every row the tests create;
        // findViewHolderForAdapterPosition returns null for an unbound position, which would throw
        // on the next line.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** The names the list shows (nothing while the empty panel is up). */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // While the empty panel replaces the refresh layout, rows still attached to the list are
        // ignored and the result is empty.
        if (main.findViewById(R.id.fragment_files_refreshLayout).getVisibility() != View.VISIBLE) return names;
        RecyclerView rv = main.findViewById(R.id.fragment_files_rv1);
        // Grid mode uses FilesItemAdapter, whose rows carry a different name view id than the list
        // adapter's.
        int nameId = rv.getAdapter() instanceof FilesItemAdapter ? R.id.item_files_list2_name : R.id.item_files_list1_name;
        for (View row : rowViews(rv)) names.add(((TextView) row.findViewById(nameId)).getText().toString());
        return names;
    }

    /**
     * Only list-mode name views are read, so this throws an AssertionError in grid mode or when no
     * row shows the name.
     */
    private View row(String name) {
        for (View row : rowViews(main.findViewById(R.id.fragment_files_rv1))) {
            if (((TextView) row.findViewById(R.id.item_files_list1_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * An empty keyword reruns the filtering with nothing excluded.
     */
    private void search(String keyword) {
        ((EditText) main.findViewById(R.id.fragment_files_edit)).setText(keyword);
        tap(main.findViewById(R.id.fragment_files_seek));
    }

    /** Opens a popup by its anchor and taps the row with that label. */
    private void pick(int anchor, String label) {
        tap(main.findViewById(anchor));
        // The latest popup the application shadow recorded, so the anchor tap must be what opened
        // it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        for (View row : rowViews(popup.getContentView().findViewById(R.id.view_paixu_rv))) {
            if (((TextView) row.findViewById(R.id.item_files_type_list_text)).getText().toString().equals(label)) {
                tap(row);
                // Choosing a row closes the popup, so the next pick always starts from a freshly
                // opened one.
                assertFalse(popup.isShowing());
                return;
            }
        }
        throw new AssertionError("no popup row " + label);
    }

    /**
     * Takes the next started activity off the shadow's queue, so each intent is seen once; null
     * when nothing was started.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFiltersByNameAndAnEmptySearchShowsAll() throws Exception {
        result("report.pdf", 10, 1_000_000L);
        result("Report-final.docx", 10, 2_000_000L);
        // Times of 1, 2 and 3 million ms make photo.png the newest and report.pdf the oldest,
        // fixing the orders below.
        result("photo.png", 10, 3_000_000L);
        filesTab(3);
        assertEquals("存储路径：手机存储/zhuanzhuandashi/down/", ((TextView) main.findViewById(R.id.fragment_files_path)).getText().toString());

        // Matching ignores case: REPORT finds both report files, newest first, and drops
        // photo.png.
        search("REPORT");
        assertEquals(Arrays.asList("Report-final.docx", "report.pdf"), names());
        search("no-such-file");
        assertTrue(names().isEmpty());
        // With no match the empty panel shows its not-found hint.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_files_nofile_layout).getVisibility());
        assertEquals("没有找到相关文件，快去转换吧~", ((TextView) main.findViewById(R.id.fragment_files_hint_text)).getText().toString());
        search("");
        assertEquals(Arrays.asList("photo.png", "Report-final.docx", "report.pdf"), names());
    }

    @Test
    public void eachTypeFilterKeepsItsFiles() throws Exception {
        String[] files = {"a.pdf", "b.docx", "c.pptx", "d.xlsx", "e.txt", "f.dwg", "g.png", "h.epub"};
        // The file at index i gets time (i + 1) million ms, so h.epub is newest and a.pdf oldest.
        for (int i = 0; i < files.length; i++) result(files[i], 10, (i + 1) * 1_000_000L);
        filesTab(files.length);

        String[][] filters = {{"仅PDF", "a.pdf"}, {"仅Word", "b.docx"}, {"仅PPT", "c.pptx"}, {"仅Excel", "d.xlsx"},
            {"仅TXT", "e.txt"}, {"仅CAD", "f.dwg"}, {"仅图片", "g.png"}};
        for (String[] filter : filters) {
            pick(R.id.fragment_files_type, filter[0]);
            // Each single-type filter leaves exactly its one file and its label replaces the
            // button text.
            assertEquals(filter[0], Arrays.asList(filter[1]), names());
            assertEquals(filter[0], ((TextView) main.findViewById(R.id.fragment_files_type)).getText().toString());
        }
        pick(R.id.fragment_files_type, "仅电子书");
        // The e-book filter keeps epub, txt, docx and pdf, newest first: h (8 million), e (5
        // million), b (2 million), a (1 million).
        assertEquals(Arrays.asList("h.epub", "e.txt", "b.docx", "a.pdf"), names());
        pick(R.id.fragment_files_type, "所有文档");
        assertEquals(files.length, names().size());
    }

    @Test
    public void sortsByTimeSizeAndNameBothWays() throws Exception {
        result("b-middle.pdf", 300, 2_000_000L);
        result("a-oldest.pdf", 100, 1_000_000L);
        // Values give each sort its own order: by size b (300), c (200), a (100); by time c, b, a;
        // by name descending c, b, a.
        result("c-newest.pdf", 200, 3_000_000L);
        filesTab(3);
        assertEquals(Arrays.asList("c-newest.pdf", "b-middle.pdf", "a-oldest.pdf"), names()); // newest first

        // Plain labels sort descending and those marked 升序 ascending; each pick replaces the
        // previous sort.
        pick(R.id.fragment_files_paixu, "按大小排序");
        assertEquals(Arrays.asList("b-middle.pdf", "c-newest.pdf", "a-oldest.pdf"), names());
        pick(R.id.fragment_files_paixu, "按大小(升序)");
        assertEquals(Arrays.asList("a-oldest.pdf", "c-newest.pdf", "b-middle.pdf"), names());
        pick(R.id.fragment_files_paixu, "按时间排序");
        assertEquals(Arrays.asList("c-newest.pdf", "b-middle.pdf", "a-oldest.pdf"), names());
        pick(R.id.fragment_files_paixu, "按时间(升序)");
        assertEquals(Arrays.asList("a-oldest.pdf", "b-middle.pdf", "c-newest.pdf"), names());
        pick(R.id.fragment_files_paixu, "按名称排序");
        assertEquals(Arrays.asList("c-newest.pdf", "b-middle.pdf", "a-oldest.pdf"), names());
        pick(R.id.fragment_files_paixu, "按名称(升序)");
        assertEquals(Arrays.asList("a-oldest.pdf", "b-middle.pdf", "c-newest.pdf"), names());
    }

    @Test
    public void readAndUnreadFilter() throws Exception {
        result("done.pdf", 10, 1_000_000L);
        result("done2.docx", 10, 2_000_000L);
        RecyclerView rv = filesTab(2);

        pick(R.id.fragment_files_status, "未读");
        // The filter result is awaited through panel visibility; neither fresh file counts as
        // unread.
        Device.waitFor(() -> main.findViewById(R.id.fragment_files_nofile_layout).getVisibility() == View.VISIBLE);
        assertTrue(names().isEmpty());
        assertEquals("未读", ((TextView) main.findViewById(R.id.fragment_files_status)).getText().toString());
        pick(R.id.fragment_files_status, "已读");
        Device.waitFor(() -> main.findViewById(R.id.fragment_files_refreshLayout).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("done2.docx", "done.pdf"), names());
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void switchesBetweenListAndGrid() throws Exception {
        result("one.pdf", 10, 1_000_000L);
        result("two.pdf", 10, 2_000_000L);
        RecyclerView rv = filesTab(2);
        assertTrue(rv.getAdapter() instanceof FilesListAdapter);
        assertTrue("the search button and the switch show before any tap", ((ImageView) main.findViewById(R.id.fragment_files_seek)).getDrawable() != null
                && ((ImageView) main.findViewById(R.id.fragment_files_moshi)).getDrawable() != null);

        // The first switch tap swaps in FilesItemAdapter on a three-column grid and keeps the
        // newest-first order.
        tap(main.findViewById(R.id.fragment_files_moshi_layout));
        assertTrue(rv.getAdapter() instanceof FilesItemAdapter);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("two.pdf", "one.pdf"), names());
        // Index 1 is one.pdf, the older file; a grid cell tap opens it in TbsWebviewActivity with
        // its path in the path extra.
        tap(rowViews(rv).get(1));
        Intent open = started();
        assertEquals(TbsWebviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(App.APP_DOWN_PATH, "one.pdf").getAbsolutePath(), new File(open.getStringExtra("path")).getAbsolutePath());

        // A second tap returns to the list adapter with a non-grid layout manager.
        tap(main.findViewById(R.id.fragment_files_moshi_layout));
        assertTrue(rv.getAdapter() instanceof FilesListAdapter);
        assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("two.pdf", "one.pdf"), names());
    }

    @Test
    public void renamesAFileKeepingItsExtension() throws Exception {
        File old = result("draft.v1.pdf", 10, 1_000_000L);
        result("taken.pdf", 10, 2_000_000L);
        filesTab(2);

        // The dialog is prefilled with the text before the first dot, so draft.v1.pdf offers
        // draft, and .pdf is added back on save.
        tap(row("draft.v1.pdf").findViewById(R.id.item_files_list1_gaiming));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.dialog_rename_edit);
        assertEquals("draft", edit.getText().toString());

        // A name that would give an existing file is refused with a toast while the dialog stays
        // open and the original stays on disk, so the same field is reused.
        edit.setText("taken");
        tap(dialog.findViewById(R.id.dialog_rename_ok));
        assertEquals("该文件名已存在!", ShadowToast.getTextOfLatestToast());
        assertTrue(old.exists());

        edit.setText("final");
        tap(dialog.findViewById(R.id.dialog_rename_ok));
        assertFalse(dialog.isShowing());
        assertFalse(old.exists());
        assertTrue(new File(App.APP_DOWN_PATH, "final.pdf").exists());
        // final.pdf is listed below taken.pdf, the newer file.
        assertEquals(Arrays.asList("taken.pdf", "final.pdf"), names());
    }

    @Test
    public void deletesAfterConfirmationAndKeepsTheFileWhenCancelled() throws Exception {
        File keep = result("keep.pdf", 10, 1_000_000L);
        File gone = result("gone.pdf", 10, 2_000_000L);
        filesTab(2);

        tap(row("gone.pdf").findViewById(R.id.item_files_list1_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.dialog_caozuo2_hint_content).startsWith("确认删除该文件？"));
        // Cancelling closes the dialog and leaves both the file and its row.
        tap(dialog.findViewById(R.id.dialog_caozuo2_hint_cancel));
        assertFalse(dialog.isShowing());
        assertTrue(gone.exists());
        assertEquals(Arrays.asList("gone.pdf", "keep.pdf"), names());

        tap(row("gone.pdf").findViewById(R.id.item_files_list1_delete));
        // Confirming removes only gone.pdf, from disk and from the list.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo2_hint_ok));
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(Arrays.asList("keep.pdf"), names());
        search(""); // the deleted row does not come back with the next filtering
        assertEquals(Arrays.asList("keep.pdf"), names());
    }

    @Test
    public void shareNeedsVip() throws Exception {
        File pdf = result("share-me.pdf", 10, 1_000_000L);
        filesTab(1);

        ImageView badge = row("share-me.pdf").findViewById(R.id.item_files_list1_fenxiang_vip);
        assertTrue(badge.isShown() && badge.getDrawable() != null);
        assertTrue("the name column beside the share cell has room", row("share-me.pdf").findViewById(R.id.item_files_list1_name).getWidth() > 0);
        // A non-member's share tap opens OpenVipActivity with handleType set to 文件库.
        tap(row("share-me.pdf").findViewById(R.id.item_files_list1_fenxiang));
        Intent vip = started();
        assertEquals(OpenVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("文件库", vip.getStringExtra("handleType"));

        App.isVip = "1"; // a paid member
        // A member's tap starts a chooser wrapping ACTION_SEND with a stream URI ending in the
        // file name and type application/pdf; the file stays on disk.
        tap(row("share-me.pdf").findViewById(R.id.item_files_list1_fenxiang));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.toString().endsWith("/share-me.pdf"));
        assertEquals("application/pdf", send.getType());
        assertTrue(pdf.exists());
    }

    @Test
    public void aMemberSharingAnEmptyImageFolderGetsNoChooser() throws Exception {
        // A folder under App.APP_FOLDER_PATH shows as one list row even while empty.
        new File(App.APP_FOLDER_PATH, "pics").mkdirs();
        filesTab(1);
        App.isVip = "1";
        tap(row("pics").findViewById(R.id.item_files_list1_fenxiang));
        assertEquals(null, started());
    }

    @Test
    public void batchOperateDeletesAndSharesTheCheckedFiles() throws Exception {
        File a = result("a.pdf", 10, 1_000_000L);
        File b = result("b.docx", 10, 2_000_000L);
        File c = result("c.txt", 10, 3_000_000L);
        filesTab(3);

        // The operate button starts FilesOperateActivity with type 1; the screen is then built
        // from that same intent.
        tap(main.findViewById(R.id.fragment_files_caozuo_layout));
        Intent intent = started();
        assertEquals(FilesOperateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));
        FilesOperateActivity operate = Robolectric.buildActivity(FilesOperateActivity.class, intent).setup().get();
        RecyclerView rv = operate.findViewById(R.id.activity_files_operate_rv);

        tap(operate.findViewById(R.id.activity_files_operate_delete));
        assertEquals("请先选择要删除的文件!", ShadowToast.getTextOfLatestToast());
        // Tapping a row's layout checks it; all rows but b.docx are checked, so two files are
        // selected.
        for (View row : rowViews(rv)) {
            String name = ((TextView) row.findViewById(R.id.item_files_list1_name)).getText().toString();
            if (!name.equals("b.docx")) tap(row.findViewById(R.id.item_files_list1_layout));
        }

        // Batch share has the same gate: a non-member gets OpenVipActivity, a member gets
        // ACTION_SEND_MULTIPLE with one stream per checked file, 2 here.
        tap(operate.findViewById(R.id.activity_files_operate_fenxiang));
        assertEquals(OpenVipActivity.class.getName(), started().getComponent().getClassName());
        App.isVip = "1";
        tap(operate.findViewById(R.id.activity_files_operate_fenxiang));
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Confirming removes a.pdf and c.txt, keeps b.docx, shows a success toast and finishes the
        // screen.
        tap(operate.findViewById(R.id.activity_files_operate_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.dialog_caozuo2_hint_content).startsWith("确认删除选中文件？"));
        tap(dialog.findViewById(R.id.dialog_caozuo2_hint_ok));
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        assertFalse(c.exists());
        assertTrue(b.exists());
        assertTrue(operate.isFinishing());
    }
}

/*
 * Drives the app's file-picking flow end to end under Robolectric. Each test writes real PDFs or
 * zero-filled files into the shadow shared storage, under folders named after the WeChat, QQ and
 * DingTalk download paths. It then clicks a home-screen tool button to capture the intent it
 * sends, opens FileListActivity with that intent and waits for the scan's loading dialog to close.
 * Helpers lay out the RecyclerView at a fixed size so every row has a view, find rows by their
 * name text, and tap with the shadow clock moved one second ahead. Assertions read tab counts, row
 * names, toasts, dialogs and the extras of the next started activity. setUp clears
 * FileFormatUtil's click timestamp, and tearDown restores the App statics that tests change.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AllFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfMergeActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PiLiangActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileFormatUtil;

/** Picking files for a tool (FileListActivity, FileListAdapter, AllFileActivity, InToFileActivity). */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    /**
     * Folder prefixes relative to the storage root; the tests expect files under them to be
     * counted under the WeChat, QQ and DingTalk tabs respectively.
     */
    private static final String WX = "tencent/MicroMsg/Download/", QQ = "tencent/QQfile_recv/", DD = "DingTalk/";
    /**
     * Root of the mounted shadow storage, set in every setUp; pdf() and plain() resolve their
     * paths against it.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        // Mounts storage before any activity runs, so the list's scan finds the files the test
        // writes.
        storage = Device.prepare();
        // The field is read with a null receiver, so it must be static; it is set to 0 so the
        // first tap of a test is not measured against a time left behind by an earlier test.
        Field lastClick = FileFormatUtil.class.getDeclaredField("lastClickTime"); // the clock restarts with each test
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void tearDown() {
        // Puts back the defaults ("0", 0, 100) that some tests override, so one test's member
        // status, batch flag or size limit cannot reach the next test.
        App.isVip = "0";
        App.batchProcess = 0;
        App.fileMaxSize = 100;
    }

    /**
     * Writes a PDF of the given number of blank pages at a path relative to storage and creates
     * missing parent folders; a non-null password encrypts it, and null leaves it open.
     */
    private File pdf(String path, int pages, String password) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) doc.addPage(new PDPage());
            if (password != null) {
                // The user password is the one the app's password dialog must accept; the owner
                // password is built from it but is a different string.
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-" + password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(file);
        }
        return file;
    }

    /**
     * Writes the given number of zero bytes; 0 yields an empty file, as used for qq-empty.pdf,
     * which the list is expected to leave out.
     */
    private File plain(String path, int bytes) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** The intent a home-screen tool button sends. */
    private static Intent homeTool(int buttonId) {
        // setup() creates, starts and resumes MainActivity, and idling the looper lets its posted
        // work finish before the button is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(buttonId).performClick();
        // The intent is taken from the application's started-activity queue rather than launched,
        // so each test can check its extras first.
        return started(FileListActivity.class);
    }

    /**
     * Pops started intents until one targets cls and returns null once the queue is empty; every
     * intent skipped on the way is consumed, so an assertNull(started(...)) also clears earlier
     * launches.
     */
    private static Intent started(Class<? extends Activity> cls) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
        return intent;
    }

    /**
     * Builds the activity with the given intent, runs it to resumed and idles the main looper so
     * its first posted work has run.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the list and waits until the scan has reported (message 3 dismisses the loading dialog). */
    private static FileListActivity openList(Intent intent) {
        // setup() starts the scan; waitFor then idles the main looper for up to 20 s until the
        // latest dialog is absent or hidden.
        ActivityController<FileListActivity> controller = Robolectric.buildActivity(FileListActivity.class, intent).setup();
        Device.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
        return controller.get();
    }

    private static List<View> rowViews(RecyclerView rv) {
        // Exact 1080 by 20000 px specs make the RecyclerView bind and lay out every item, so
        // findViewHolderForAdapterPosition finds a holder for each position; rows past 20000 px
        // would get none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // A missing adapter gives an empty list instead of a failure.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static List<String> names(Activity a, int rvId, int nameId) {
        List<String> names = new ArrayList<>();
        for (View row : rowViews(a.findViewById(rvId))) names.add(((TextView) row.findViewById(nameId)).getText().toString());
        return names;
    }

    private static List<String> rows(FileListActivity a) {
        // When the list's container is not visible (the no-file state), the result is empty and
        // the RecyclerView is not read.
        if (a.findViewById(R.id.activity_file_list_rv_layout).getVisibility() != View.VISIBLE) return new ArrayList<>();
        return names(a, R.id.activity_file_list_rv, R.id.item_files_list3_name);
    }

    /**
     * Returns the first row whose name text equals the given name exactly; no match fails the test
     * with an AssertionError.
     */
    private static View row(Activity a, int rvId, int nameId, String name) {
        for (View row : rowViews(a.findViewById(rvId))) {
            if (((TextView) row.findViewById(nameId)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static View row(FileListActivity a, String name) {
        return row(a, R.id.activity_file_list_rv, R.id.item_files_list3_name, name);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** A tap a second after the last one (some buttons ignore taps closer than 900 ms). */
    private static void tap(View v) {
        // Moving the shadow clock 1 s ahead before each click keeps consecutive taps outside the
        // 900 ms window, and idling afterwards lets the toasts, dialogs and launches that the
        // click posts appear before the assertions.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<FileInForBean> beans(String json) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // FileInForBean objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<List<FileInForBean>>() {}.getType());
    }

    @Test
    public void homeToolListsItsFilesUnderSourceTabs() throws Exception {
        // Seven files, five of them expected in the list: the .docx does not qualify for
        // PDF-to-Word, and the zero-byte qq-empty.pdf is left out.
        pdf(WX + "wx-a.pdf", 1, null);
        pdf(WX + "wx-b.pdf", 1, null);
        plain(WX + "wx-c.docx", 10);
        pdf(QQ + "qq-a.pdf", 1, null);
        plain(QQ + "qq-empty.pdf", 0);
        pdf(DD + "dd-a.pdf", 1, null);
        // APP_DOWN_PATH is absolute; cutting the storage path and its separator makes it relative
        // for pdf(), which holds only while the app's output folder lies under storage.
        pdf(App.APP_DOWN_PATH.substring(storage.getAbsolutePath().length() + 1) + "app-a.pdf", 1, null); // a result of this app

        Intent intent = homeTool(R.id.fragment_home_pdftoword);
        assertEquals("pdftoword", intent.getStringExtra("type"));
        assertEquals("PDF转Word", intent.getStringExtra("title"));
        FileListActivity list = openList(intent);

        assertEquals("PDF转Word", text(list, R.id.activity_file_list_title));
        // The "all" count of 5 includes the app's own output, which no source tab counts: WeChat
        // has 2, QQ has 1 and DingTalk has 1.
        assertEquals("全部(5)", text(list, R.id.activity_file_list_all));
        assertEquals("微信(2)", text(list, R.id.activity_file_list_weixin));
        assertEquals("QQ(1)", text(list, R.id.activity_file_list_qq));
        assertEquals("钉钉(1)", text(list, R.id.activity_file_list_dd));
        // With all sources shown, rows are expected in ascending name order.
        assertEquals(Arrays.asList("app-a.pdf", "dd-a.pdf", "qq-a.pdf", "wx-a.pdf", "wx-b.pdf"), rows(list));
        assertEquals("来自：本App", text(row(list, "app-a.pdf"), R.id.item_files_list3_laizi));
        assertEquals("来自：钉钉", text(row(list, "dd-a.pdf"), R.id.item_files_list3_laizi));

        // Each source tab narrows the rows to its folder, and the all tab brings back all five.
        tap(list.findViewById(R.id.activity_file_list_weixin));
        assertEquals(Arrays.asList("wx-a.pdf", "wx-b.pdf"), rows(list));
        tap(list.findViewById(R.id.activity_file_list_qq));
        assertEquals(Arrays.asList("qq-a.pdf"), rows(list));
        tap(list.findViewById(R.id.activity_file_list_dd));
        assertEquals(Arrays.asList("dd-a.pdf"), rows(list));
        tap(list.findViewById(R.id.activity_file_list_all));
        assertEquals(5, rows(list).size());
    }

    @Test
    public void searchFiltersByNameAndAnEmptySearchShowsAll() throws Exception {
        pdf(WX + "contract.pdf", 1, null);
        pdf(QQ + "Invoice-2024.pdf", 1, null);
        pdf(DD + "invoice-old.pdf", 1, null);
        FileListActivity list = openList(homeTool(R.id.fragment_home_pdftoword));
        EditText search = list.findViewById(R.id.activity_file_list_edit);

        // Matching ignores case: "INVOICE" finds both invoice files, and the tab counts follow the
        // filter, so "all" shows 2 and WeChat shows 0.
        search.setText("INVOICE");
        assertEquals(Arrays.asList("Invoice-2024.pdf", "invoice-old.pdf"), rows(list));
        assertEquals("全部(2)", text(list, R.id.activity_file_list_all));
        assertEquals("微信(0)", text(list, R.id.activity_file_list_weixin));

        // With no match the no-file view shows, and rows() returns empty because the list
        // container is hidden.
        search.setText("nothing-like-this");
        assertEquals(View.VISIBLE, list.findViewById(R.id.activity_file_list_nofile).getVisibility());
        assertTrue(rows(list).isEmpty());

        // An empty search restores all three rows; "Invoice-2024.pdf" sorts before "contract.pdf"
        // because the expected order puts uppercase before lowercase.
        search.setText("");
        assertEquals(Arrays.asList("Invoice-2024.pdf", "contract.pdf", "invoice-old.pdf"), rows(list));
        assertEquals("全部(3)", text(list, R.id.activity_file_list_all));
    }

    @Test
    public void pickingOneFileOpensItsToolAndAOnePagePdfIsRefusedForSplit() throws Exception {
        // For the split tool a one-page PDF is refused with a toast and no launch, while a
        // three-page PDF is handed on.
        pdf(WX + "one-page.pdf", 1, null);
        File three = pdf(WX + "three-pages.pdf", 3, null);
        FileListActivity list = openList(homeTool(R.id.fragment_home_pdfchaifen));

        tap(row(list, "one-page.pdf"));
        assertEquals("文档页数少于2页,不能进行拆分！", ShadowToast.getTextOfLatestToast());
        assertNull(started(PdfSplitActivity.class));

        tap(row(list, "three-pages.pdf"));
        Intent split = started(PdfSplitActivity.class);
        // The "data" extra is the JSON of a FileInForBean carrying the path and page count; an
        // unprotected file sends an empty password, and the list finishes after the hand-off.
        FileInForBean bean = new Gson().fromJson(split.getStringExtra("data"), FileInForBean.class);
        assertEquals(three.getAbsolutePath(), bean.getPath());
        assertEquals(3, bean.getNumber());
        assertEquals("", split.getStringExtra("password"));
        assertEquals("PDF拆分", split.getStringExtra("title"));
        assertEquals("pdfsplit", split.getStringExtra("type"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void severalFilesGoToTheBatchScreenWithTheDialogsOptions() throws Exception {
        // Batch mode lets several rows be ticked at once; tearDown resets it to 0.
        App.batchProcess = 1; // a package with batch conversion
        File a = pdf(WX + "a.pdf", 2, null);
        File b = pdf(QQ + "b.pdf", 2, null);
        pdf(DD + "c.pdf", 2, null);
        FileListActivity list = openList(homeTool(R.id.fragment_home_pdftoimage));

        // a.pdf is ticked through its pressed checkbox and b.pdf by tapping the whole row; the
        // counter expects both to count, giving 2.
        CheckBox boxA = row(list, "a.pdf").findViewById(R.id.item_files_list3_check);
        assertEquals(View.VISIBLE, boxA.getVisibility());
        boxA.setPressed(true);
        tap(boxA);
        tap(row(list, "b.pdf"));
        assertEquals("（已选：2份）", text(list, R.id.activity_file_list_all_number));

        // Confirming the selection opens an options dialog titled with the tool's name, not a
        // launch.
        tap(list.findViewById(R.id.activity_file_list_all_merge));
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("PDF转图片", text(options, R.id.dialog_selct_style_title));
        tap(rowViews(options.findViewById(R.id.dialog_selct_style_rv)).get(1)); // 转换奇数页
        // These taps pick two more options and then confirm; the expected extras are page_type
        // "odd", data_quality "50" and merge_all "2".
        tap(options.findViewById(R.id.dialog_selct_style_zhongzhiliang));
        tap(options.findViewById(R.id.dialog_selct_style_zongxiang));
        tap(options.findViewById(R.id.dialog_selct_style_zhuanhuan));

        Intent batch = started(PiLiangActivity.class);
        // The files arrive as a JSON list with a.pdf before b.pdf, matching the order in which
        // they were ticked and listed.
        List<FileInForBean> files = beans(batch.getStringExtra("data"));
        assertEquals(2, files.size());
        assertEquals(a.getAbsolutePath(), files.get(0).getPath());
        assertEquals(b.getAbsolutePath(), files.get(1).getPath());
        assertEquals("odd", batch.getStringExtra("page_type"));
        assertEquals("50", batch.getStringExtra("data_quality"));
        assertEquals("2", batch.getStringExtra("merge_all"));
        assertEquals("pdftoimage", batch.getStringExtra("type"));
        assertTrue(list.isFinishing());
    }

    /** Ticks the two files, confirms, lets choose() work the options dialog and returns what reaches the batch screen. */
    private Intent batch(int homeButton, String a, String b, Consumer<Dialog> choose) {
        FileListActivity list = openList(homeTool(homeButton));
        tap(row(list, a));
        tap(row(list, b));
        tap(list.findViewById(R.id.activity_file_list_all_merge));
        choose.accept(ShadowDialog.getLatestDialog());
        Intent intent = started(PiLiangActivity.class);
        assertEquals(2, beans(intent.getStringExtra("data")).size());
        return intent;
    }

    @Test
    public void eachOptionsDialogHandsItsChoiceToTheBatchScreen() throws Exception {
        App.batchProcess = 1;
        pdf(WX + "p1.pdf", 1, null);
        pdf(WX + "p2.pdf", 1, null);
        plain(QQ + "d1.dwg", 20);
        plain(QQ + "d2.dwg", 20);

        // Setting the seekbar to 40 updates the number label to "40", and the batch screen
        // receives sizeCompress "40".
        Intent compress = batch(R.id.fragment_home_pdfcompress, "p1.pdf", "p2.pdf", d -> {
            ((SeekBar) d.findViewById(R.id.dialog_selct_style_seekbar)).setProgress(40);
            assertEquals("40", text(d, R.id.dialog_selct_style_number));
            tap(d.findViewById(R.id.dialog_selct_style_zhuanhuan));
        });
        assertEquals("40", compress.getStringExtra("sizeCompress"));

        // Ticking the OCR option before confirming sets the boolean ocrCheck extra.
        Intent ocr = batch(R.id.fragment_home_pdftoword, "p1.pdf", "p2.pdf", d -> {
            tap(d.findViewById(R.id.dialog_selct_ocr));
            tap(d.findViewById(R.id.dialog_selct_ocr_zhuanhuan));
        });
        assertTrue(ocr.getBooleanExtra("ocrCheck", false));

        // The .dwg files qualify for the CAD tools; choosing the DXF label gives data_format
        // "dxf", and the "AutoCAD 9" label is expected to send data_version "11".
        Intent version = batch(R.id.fragment_home_cadbanben, "d1.dwg", "d2.dwg", d -> {
            tap(option(d, R.id.activity_cadtoimage_geshi_rv, "DXF"));
            tap(option(d, R.id.activity_cadtoimage_secai_rv, "AutoCAD 9"));
            tap(d.findViewById(R.id.dialog_selct_pdftocad_style_zhuanhuan));
        });
        assertEquals("dxf", version.getStringExtra("data_format"));
        assertEquals("11", version.getStringExtra("data_version"));

        // Picking the custom-colour option shows the colour field; a value without a leading '#'
        // is refused with a toast and no launch, and "#336699" is then accepted. The assertNull
        // drains the queue, so the helper's started() sees only the second confirm.
        Intent toPdf = batch(R.id.fragment_home_cadtopdf, "d1.dwg", "d2.dwg", d -> {
            tap(option(d, R.id.dialog_selct_pdftocad_style2_secai_rv, "黑白"));
            tap(option(d, R.id.dialog_selct_pdftocad_style2_bg_rv, "自定义颜色"));
            EditText colour = d.findViewById(R.id.dialog_selct_pdftocad_style2_bg_edit);
            assertEquals(View.VISIBLE, colour.getVisibility());
            colour.setText("336699");
            tap(d.findViewById(R.id.dialog_selct_pdftocad_style2_zhuanhuan));
            assertEquals("请输入正确的背景颜色色值", ShadowToast.getTextOfLatestToast());
            assertNull(started(PiLiangActivity.class));
            colour.setText("#336699");
            tap(d.findViewById(R.id.dialog_selct_pdftocad_style2_zhuanhuan));
        });
        // The format and quality values here are left at what the dialog starts with, since the
        // test never changes them.
        assertEquals("0", toPdf.getStringExtra("color_type"));
        assertEquals("#336699", toPdf.getStringExtra("color_value"));
        assertEquals("1152*864", toPdf.getStringExtra("data_format_CADtoPDF"));
        assertEquals("100", toPdf.getStringExtra("zhiliang"));
    }

    /**
     * Finds an option row in a dialog's list by its label text, using the same full layout pass as
     * rowViews.
     */
    private static View option(Dialog d, int rvId, String label) {
        for (View row : rowViews(d.findViewById(rvId))) {
            if (((TextView) row.findViewById(R.id.item_guge_list_text)).getText().toString().equals(label)) return row;
        }
        throw new AssertionError("no option " + label);
    }

    @Test
    public void selectionGates() throws Exception {
        // Six one-page PDFs, one more than the five-file limit tested at the end.
        for (int i = 1; i <= 6; i++) pdf(WX + "f" + i + ".pdf", 1, null);
        File big = new File(storage, QQ + "huge.pdf");
        big.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // setLength gives 101 × 1024 × 1024 = 105,906,176 bytes, just past the 100M limit,
            // without writing any data.
            raf.setLength(101L * 1024 * 1024);
        }
        FileListActivity list = openList(homeTool(R.id.fragment_home_pdftoword));

        // too large: the 100M hint, nothing ticked
        tap(row(list, "huge.pdf"));
        // An oversized file gets the 100M hint dialog and is not ticked, so the counter stays at
        // 0.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_piliang_hint_text).contains("您的文件大小已超过100M"));
        assertEquals("（已选：0份）", text(list, R.id.activity_file_list_all_number));

        // a user without batch conversion: the second file gets the upgrade dialog, whose button opens the VIP page
        tap(row(list, "f1.pdf"));
        tap(row(list, "f2.pdf"));
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(text(gate, R.id.dialog_piliang_hint_text).contains("批量转换"));
        assertFalse(((CheckBox) row(list, "f2.pdf").findViewById(R.id.item_files_list3_check)).isChecked());
        assertEquals("（已选：1份）", text(list, R.id.activity_file_list_all_number));
        tap(gate.findViewById(R.id.dialog_piliang_hint_open));
        assertEquals("pdftoword", started(OpenVipActivity.class).getStringExtra("handleType"));

        // a member whose package takes files up to 1M and converts in batches: the member's size limit ...
        App.isVip = "1";
        App.fileMaxSize = 1;
        App.batchProcess = 1;
        File twoMb = plain(DD + "two-mb.pdf", 2 * 1024 * 1024);
        list = openList(homeTool(R.id.fragment_home_pdftoword));
        tap(row(list, "two-mb.pdf"));
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_size_hint_text).contains("您的文件大小已超过1M"));
        assertEquals("（已选：0份）", text(list, R.id.activity_file_list_all_number));

        // ... and at most columnCount (5) files
        for (int i = 1; i <= 5; i++) tap(row(list, "f" + i + ".pdf"));
        assertEquals("（已选：5份）", text(list, R.id.activity_file_list_all_number));
        tap(row(list, "f6.pdf"));
        assertEquals("最多可以选择5份文件!", ShadowToast.getTextOfLatestToast());
        assertEquals("（已选：5份）", text(list, R.id.activity_file_list_all_number));
    }

    @Test
    public void theMergeToolTakesThePickedPdfWithItsPassword() throws Exception {
        // The merge tool's intent carries isMerge; an unprotected pick goes straight to
        // PdfMergeActivity with its path and an empty pwd, and the list finishes.
        File open = pdf(WX + "first.pdf", 2, null);
        File locked = pdf(QQ + "second.pdf", 2, "pw");
        Intent intent = homeTool(R.id.fragment_home_pdfhebing);
        assertTrue(intent.getBooleanExtra("isMerge", false));
        FileListActivity list = openList(intent);

        tap(row(list, "first.pdf"));
        Intent merge = started(PdfMergeActivity.class);
        assertEquals(open.getAbsolutePath(), merge.getStringExtra("path"));
        assertEquals("", merge.getStringExtra("pwd"));
        assertTrue(list.isFinishing());

        // The list is reopened with the same home intent, since the first one finished after its
        // hand-off.
        list = openList(intent);
        // The protected file brings up the password dialog, and the accepted password reaches the
        // merge screen as pwd.
        tap(row(list, "second.pdf"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_pwd_edit_edit)).setText("pw");
        tap(dialog.findViewById(R.id.dialog_pwd_edit_ok));
        merge = started(PdfMergeActivity.class);
        assertEquals(locked.getAbsolutePath(), merge.getStringExtra("path"));
        assertEquals("pw", merge.getStringExtra("pwd"));
    }

    @Test
    public void aProtectedPdfAsksForItsPasswordAndRefusesAWrongOne() throws Exception {
        // A protected three-page PDF: the expected page count of 3 can only be read with the right
        // password.
        File locked = pdf(WX + "locked.pdf", 3, "s3cret");
        FileListActivity list = openList(homeTool(R.id.fragment_home_pdfchaifen));

        tap(row(list, "locked.pdf"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText pwd = dialog.findViewById(R.id.dialog_pwd_edit_edit);
        View hint = dialog.findViewById(R.id.dialog_pwd_edit_hint);

        // Confirming an empty field shows a toast; a wrong password shows the hint, keeps the
        // dialog open and starts nothing.
        tap(dialog.findViewById(R.id.dialog_pwd_edit_ok));
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());

        pwd.setText("wrong");
        tap(dialog.findViewById(R.id.dialog_pwd_edit_ok));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNull(started(PdfSplitActivity.class));
        assertTrue(dialog.isShowing());

        // The right password starts the split screen with that password and the file's page count.
        pwd.setText("s3cret");
        tap(dialog.findViewById(R.id.dialog_pwd_edit_ok));
        Intent split = started(PdfSplitActivity.class);
        assertEquals("s3cret", split.getStringExtra("password"));
        FileInForBean bean = new Gson().fromJson(split.getStringExtra("data"), FileInForBean.class);
        assertEquals(locked.getAbsolutePath(), bean.getPath());
        assertEquals(3, bean.getNumber());
    }

    @Test
    public void allFilesBrowsesFoldersAndHandsAFileToItsTool() throws Exception {
        // A nested folder holds a PDF and a .txt; only report.pdf is expected to be listed in it
        // for the split tool.
        File report = pdf("Documents/work/report.pdf", 2, null);
        plain("Documents/work/notes.txt", 5);
        pdf("top.pdf", 2, null);
        FileListActivity list = openList(homeTool(R.id.fragment_home_pdfchaifen));

        // The all-files button starts AllFileActivity for a result, with request code 10023, and
        // passes the tool type on.
        tap(list.findViewById(R.id.activity_file_list_allfile));
        ShadowActivity.IntentForResult forResult = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(10023, forResult.requestCode);
        Intent intent = forResult.intent;
        assertEquals(AllFileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pdfsplit", intent.getStringExtra("type"));
        AllFileActivity all = open(AllFileActivity.class, intent);
        int rv = R.id.activity_all_file_rv, name = R.id.item_all_files_list_name;
        // Browsing starts at the storage root; containsAll lets other root entries pass without
        // failing the check.
        assertEquals(storage.getAbsolutePath(), text(all, R.id.activity_all_file_path));
        assertTrue(names(all, rv, name).containsAll(Arrays.asList("Documents", "top.pdf")));

        // Tapping a folder moves into it and updates the path label.
        tap(row(all, rv, name, "Documents"));
        assertEquals(Arrays.asList("work"), names(all, rv, name));
        tap(row(all, rv, name, "work"));
        assertEquals(new File(storage, "Documents/work").getAbsolutePath(), text(all, R.id.activity_all_file_path));
        assertEquals(Arrays.asList("report.pdf"), names(all, rv, name));

        // Back moves up one folder rather than closing the screen.
        tap(all.findViewById(R.id.activity_all_file_back));
        assertEquals(new File(storage, "Documents").getAbsolutePath(), text(all, R.id.activity_all_file_path));
        assertEquals(Arrays.asList("work"), names(all, rv, name));
        tap(row(all, rv, name, "work"));
        // Picking a file from the browser starts the tool itself with the file's path, and the
        // browser finishes.
        tap(row(all, rv, name, "report.pdf"));
        Intent split = started(PdfSplitActivity.class);
        assertEquals(report.getAbsolutePath(), new Gson().fromJson(split.getStringExtra("data"), FileInForBean.class).getPath());
        assertTrue(all.isFinishing());
    }

    @Test
    public void importGuideExplainsWeChatAndOpensIt() {
        FileListActivity list = openList(homeTool(R.id.fragment_home_pdftoword));
        // Opened from the list's import button, with no type extra, the guide hides its start
        // button.
        tap(list.findViewById(R.id.activity_file_list_daoru));
        InToFileActivity plainGuide = open(InToFileActivity.class, started(InToFileActivity.class));
        assertEquals(View.GONE, plainGuide.findViewById(R.id.activity_in_to_file_start).getVisibility());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The home screen's WeChat import entry sends type "weixin", and the guide then shows its
        // title, first image and start button.
        main.findViewById(R.id.fragment_home_page_other1_cadwx).performClick();
        Intent intent = started(InToFileActivity.class);
        assertEquals("weixin", intent.getStringExtra("type"));
        InToFileActivity guide = open(InToFileActivity.class, intent);
        assertEquals("从微信导入文档 ", text(guide, R.id.activity_in_to_file_title));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.activity_in_to_file_image1).getVisibility());

        // With no WeChat activity known to the package manager, start gives the not-installed
        // toast.
        tap(guide.findViewById(R.id.activity_in_to_file_start));
        assertEquals("您还没有安装微信!", ShadowToast.getTextOfLatestToast());

        // Registers an activity in WeChat's package with a MAIN/LAUNCHER filter; start is then
        // expected to launch exactly that component.
        ComponentName wechatUi = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(wechatUi);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(wechatUi, launcher);
        tap(guide.findViewById(R.id.activity_in_to_file_start));
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(wechatUi, wechat.getComponent());
    }
}

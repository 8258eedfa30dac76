/*
 * Runs the multi-file tools through the app's own screens under Robolectric: PDF merge,
 * Word/PPT/Excel merge, ZIP packing and images to PDF. Each test moves one screen at a time: it
 * starts a screen with start(), taps views, takes the started intent with next(), and starts the
 * following screen from it. It ends at ConvertSuccessActivity, whose path extra names the output.
 * freshDevice clears statics the app keeps in the JVM, prepares storage, grants storage
 * permissions and starts the server and download hosting. Inputs are built with PDFBox, POI and
 * ImageIO, and outputs are read back with the same libraries. waitFor advances the main looper's
 * clock on each poll.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.MergeFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfMergeActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ZipFileActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FileFormatUtil;
import unnamed.Preferences;

/** PDF merge, Word/PPT/Excel merge, images to PDF, through the app's screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MultiFileTest {
    /**
     * Folder returned by freshDevice, where the tests put their input files for the file lists to
     * find.
     */
    private File downloads;

    @Before
    public void setUp() throws Exception {
        downloads = freshDevice();
    }

    @After
    public void tearDown() {
        // This pairs with Device.startServer in freshDevice and also runs when a test fails.
        Device.stopServer();
    }

    /**
     * One app process per test (the JVM keeps statics the app sets up once a run), storage, the server and
     * the download service; returns the WeChat download folder, one the file lists scan.
     */
    static File freshDevice() throws Exception {
        // When EventBus's defaultInstance is null, the next getDefault builds a new bus, so
        // subscribers registered in an earlier test do not receive this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Nulling the instance field drops the Preferences object kept from an earlier test in the
        // same JVM.
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        // lastClickTime is set to -60000 so each test starts from the same value.
        ReflectionHelpers.setStaticField(FileFormatUtil.class, "lastClickTime", -60000L);
        // isVip holds a String, and batchProcess and convertedCount go back to 0 before each test.
        App.isVip = "0";
        App.batchProcess = 0;
        App.convertedCount = 0;
        File storage = Device.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Granting these up front means the storage permission checks pass when the file screens
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.startServer();
        Device.hostDownloads();
        File downloads = new File(storage, "tencent/MicroMsg/Download");
        // mkdirs also creates the intermediate folders under storage.
        downloads.mkdirs();
        return downloads;
    }

    /** Device.waitFor with the main looper's clock running along (delayed posts: downloader callbacks, postDelayed). */
    static void waitFor(BooleanSupplier condition) {
        Device.waitFor(() -> {
            // Each poll moves the main looper 20 ms forward and runs what falls due. A task posted
            // with a 500 ms delay therefore runs after about 25 polls.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The screen the intent names, shown with its window focused as on a device. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A screen that opened the wrong activity fails here, before the wrong type is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // windowFocusChanged(true) runs after setup, when the activity is already resumed.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    /** The intent of the next screen the activity opened. */
    static Intent next(Activity activity) {
        // The intent is removed from the queue, so two calls return successive screens.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a screen was opened", intent);
        return intent;
    }

    /** The row of a RecyclerView whose subtree shows the text (after the next frames are laid out). */
    static View row(RecyclerView rv, String text) {
        // Idling first lets pending layout run. Only attached children are searched, so the text
        // has to be on a row already on screen.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < rv.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return rv.getChildAt(i);
        }
        // The error names the missing text instead of returning null.
        throw new AssertionError("no row shows " + text);
    }

    /** FileListActivity once its scan has listed the files. */
    static FileListActivity fileList(Intent intent, int files) {
        FileListActivity list = start(FileListActivity.class, intent);
        RecyclerView rv = list.findViewById(R.id.activity_file_list_rv);
        // The count is a minimum, so other files in the scanned folders do not make the wait fail.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= files);
        return list;
    }

    /** A tap on the list's row of that file (scrolled into view). */
    static void tapRow(FileListActivity list, String name) {
        RecyclerView rv = list.findViewById(R.id.activity_file_list_rv);
        int at = 0;
        while (!name.equals(list.getDisplayList().get(at).getName())) at++;
        rv.scrollToPosition(at);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // scroll and idle above bring the row in.
        rv.findViewHolderForAdapterPosition(at).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Files as the app's lists hand them on: JSON of FileInForBean rows. */
    static String beans(File... files) {
        List<FileInForBean> beans = new ArrayList<>();
        for (File f : files) {
            FileInForBean b = new FileInForBean();
            b.setPath(f.getAbsolutePath());
            b.setName(f.getName());
            // Size and time come from the file as it is on disk, so the file must exist before
            // beans() is called.
            b.setSize(f.length());
            b.setTime(f.lastModified());
            beans.add(b);
        }
        // Gson writes the list as a JSON array with one object per file, in argument order.
        return new Gson().toJson(beans);
    }

    /** The intent MainActivity's image tool sends once pictures are picked. */
    static Intent pickedImages(String title, File... images) {
        // The JSON goes under data and the title under title, the extras ImageToPdfActivity is
        // started with here.
        return new Intent(RuntimeEnvironment.getApplication(), ImageToPdfActivity.class)
                .putExtra("data", beans(images)).putExtra("title", title);
    }

    static File pdf(File file, String password, String... pages) throws Exception {
        try (PDDocument d = new PDDocument()) {
            for (String text : pages) {
                // Each text gets its own page at PDFBox's default page size, written once in 24 pt
                // Helvetica at (72, 700).
                PDPage page = new PDPage();
                d.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    cs.newLineAtOffset(72, 700);
                    cs.showText(text);
                    cs.endText();
                }
            }
            if (password != null) {
                // The user password opens the file, and the owner password is that text plus
                // -owner; a default AccessPermission allows every action. A null password leaves
                // the file unencrypted.
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password + "-owner", password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                d.protect(policy);
            }
            d.save(file);
        }
        return file;
    }

    static List<String> pageTexts(File file) throws Exception {
        List<String> texts = new ArrayList<>();
        try (PDDocument d = Loader.loadPDF(file)) {
            PDFTextStripper s = new PDFTextStripper();
            // Page numbers in PDFTextStripper start at 1. Setting the start and end to the same
            // page extracts one page at a time, and trim removes the line break, so each entry is
            // the text pdf() wrote on that page.
            for (int i = 1; i <= d.getNumberOfPages(); i++) {
                s.setStartPage(i);
                s.setEndPage(i);
                texts.add(s.getText(d).trim());
            }
        }
        return texts;
    }

    /** A one-paragraph .docx, one-slide .pptx or one-cell .xlsx showing the text. */
    static File office(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the format, and any name other than .pptx or .xlsx becomes a
            // .docx.
            if (file.getName().endsWith(".pptx")) {
                try (XMLSlideShow ppt = new XMLSlideShow()) {
                    ppt.createSlide().createTextBox().setText(text);
                    ppt.write(out);
                }
            } else if (file.getName().endsWith(".xlsx")) {
                try (XSSFWorkbook xls = new XSSFWorkbook()) {
                    // The text also names the sheet, and Excel sheet names are limited to 31
                    // characters; "excelmerge one" has 14.
                    xls.createSheet(text).createRow(0).createCell(0).setCellValue(text);
                    xls.write(out);
                }
            } else {
                try (XWPFDocument doc = new XWPFDocument()) {
                    doc.createParagraph().createRun().setText(text);
                    doc.write(out);
                }
            }
        }
        return file;
    }

    /** The text of an Office file (POI's extractors). */
    static String text(File file) throws Exception {
        // ExtractorFactory picks the extractor from the file's content, so one call serves .docx,
        // .pptx and .xlsx.
        try (POITextExtractor x = ExtractorFactory.createExtractor(file)) {
            return x.getText();
        }
    }

    static File png(File file, int width, int height, Color color) throws Exception {
        // The fill covers the whole image, so every pixel is opaque and of one colour.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(img, "png", file);
        return file;
    }

    /** A long press on the tile, then the system's drag: started, dropped on the target's centre, ended. */
    static void dragTile(Activity activity, View tile, View target) {
        // The long press starts the tile's own handling, and the drag events are then sent by hand
        // to the decor view. They carry the tile as local state, as startDragAndDrop would.
        tile.performLongClick();
        View root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        // getLocationInWindow gives window coordinates, and adding half the target's width and
        // height aims the drop at its centre.
        target.getLocationInWindow(at);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(tile)
                    .setX(at[0] + target.getWidth() / 2f).setY(at[1] + target.getHeight() / 2f).build());
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A finger held on the item until the long press, moved to the target's leading edge, lifted (ItemTouchHelper's drag). */
    static void pressAndMove(RecyclerView rv, View item, View target) {
        float x0 = item.getX() + item.getWidth() / 2f, y0 = item.getY() + item.getHeight() / 2f;
        // getX and getY are relative to the RecyclerView, which matches the coordinates of events
        // sent to it. The end point sits 2 px inside the target's leading edge, at half its
        // height.
        float x1 = target.getX() + 2, y1 = target.getY() + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Holding the finger still for 1000 ms of looper time passes the long-press timeout, which
        // starts ItemTouchHelper's drag.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Twenty moves, each 1/20 of the way, with 20 ms idled between them; step 10 is halfway.
        for (int i = 1; i <= 20; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // The extra second lets the drop settle and the adapter take the new order before the next
        // step.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pdfMergeJoinsThePickedFilesInTheDraggedOrderAndOpensTheResult() throws Exception {
        pdf(new File(downloads, "alpha.pdf"), null, "Alpha one", "Alpha two");
        // beta.pdf is encrypted with user password secret, so picking it should ask for that
        // password.
        pdf(new File(downloads, "beta.pdf"), "secret", "Beta one");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The home screen's fragment_home_pdfhebing button opens the file list for the first PDF.
        main.findViewById(R.id.fragment_home_pdfhebing).performClick();

        FileListActivity list = fileList(next(main), 2);
        tapRow(list, "alpha.pdf");
        PdfMergeActivity merge = start(PdfMergeActivity.class, next(list));
        RecyclerView grid = merge.findViewById(R.id.activity_pdf_merge_rv);

        // the add tile picks one more file; the protected one asks for its password
        row(grid, "添加文件").performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric records a startActivityForResult in the for-result queue and in the started
        // queue. Draining the second one keeps next(merge) at the end from returning this picker
        // intent.
        Intent pick = shadowOf(merge).getNextStartedActivityForResult().intent;
        shadowOf(merge).getNextStartedActivity();
        FileListActivity picker = fileList(pick, 2);
        tapRow(picker, "beta.pdf");
        // The latest dialog is the password prompt opened by tapping the protected file.
        View pwd = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) pwd.findViewById(R.id.dialog_pwd_edit_edit)).setText("secret");
        pwd.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        // With the right password the picker finishes and sets its result.
        assertTrue(picker.isFinishing());
        // The two activities were built separately, so the picker's result code and intent are
        // handed to the merge screen by hand.
        shadowOf(merge).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Dropping beta's tile on alpha's puts beta first, so the expected page order is Beta one,
        // Alpha one, Alpha two.
        dragTile(merge, row(grid, "beta.pdf").findViewById(R.id.item_pdf_merge_list_layout),
                row(grid, "alpha.pdf").findViewById(R.id.item_pdf_merge_list_layout));
        ((EditText) merge.findViewById(R.id.activity_pdf_merge_name)).setText("joined");
        merge.findViewById(R.id.activity_pdf_merge_start_zhuanhuan).performClick();
        waitFor(() -> shadowOf(merge).peekNextStartedActivity() != null);

        Intent done = next(merge);
        assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("PDF合并", done.getStringExtra("title"));
        File out = new File(done.getStringExtra("path"));
        // The output is named from the typed name and written to App.APP_DOWN_PATH.
        assertEquals(new File(App.APP_DOWN_PATH, "joined.pdf"), out);
        assertEquals(List.of("Beta one", "Alpha one", "Alpha two"), pageTexts(out));
    }

    @Test
    public void pdfMergeRefusesOneFileAnEmptyNameAndANameAlreadyUsed() throws Exception {
        File alpha = pdf(new File(downloads, "alpha.pdf"), null, "Alpha");
        File beta = pdf(new File(downloads, "beta.pdf"), null, "Beta");
        // An earlier result named report.pdf makes the name report collide later in the test.
        pdf(new File(App.APP_DOWN_PATH, "report.pdf"), null, "Earlier result");
        // as FileListActivity opens it for the first file
        PdfMergeActivity merge = start(PdfMergeActivity.class, new Intent(RuntimeEnvironment.getApplication(), PdfMergeActivity.class)
                .putExtra("type", "pdfmerge").putExtra("title", "PDF合并").putExtra("path", alpha.getPath()).putExtra("pwd", ""));
        View startButton = merge.findViewById(R.id.activity_pdf_merge_start_zhuanhuan);
        EditText name = merge.findViewById(R.id.activity_pdf_merge_name);

        startButton.performClick();
        // A single file is refused before any other check.
        assertEquals("请添加至少两个文件!", ShadowToast.getTextOfLatestToast());

        row(merge.findViewById(R.id.activity_pdf_merge_rv), "添加文件").performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(merge).getNextStartedActivityForResult().intent;
        // The picked file is supplied as a ready result without going through a file list.
        shadowOf(merge).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", beta.getPath()).putExtra("pwd", ""));
        ShadowLooper.idleMainLooper();

        name.setText("");
        startButton.performClick();
        // With two files but an empty name, the name check fires.
        assertEquals("请填写文件名!", ShadowToast.getTextOfLatestToast());
        name.setText("report");
        startButton.performClick();
        assertEquals("自定义文件名已存在请修改!", ShadowToast.getTextOfLatestToast());
        // nothing is sent: the progress dialog of a merge never shows
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The check passes when there is no dialog at all or when the latest one is not showing.
        assertFalse(dialog != null && dialog.isShowing());
    }

    @Test
    public void wordPptAndExcelMergeJoinTheTickedFilesInTheirFormat() throws Exception {
        // Each row gives the title, the type extra and the extension. All three tools run in one
        // test on the same device state, so the files from earlier rounds stay in downloads.
        for (String[] tool : new String[][]{{"Word合并", "wordmerge", "docx"}, {"PPT合并", "pptmerge", "pptx"}, {"Excel合并", "excelmerge", "xlsx"}}) {
            office(new File(downloads, "one." + tool[2]), tool[1] + " one");
            office(new File(downloads, "two." + tool[2]), tool[1] + " two");
            // as the home screen's merge tools open the file list
            FileListActivity list = fileList(new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class)
                    .putExtra("type", tool[1]).putExtra("title", tool[0]).putExtra("isFileMerge", true).putExtra("isFrish", true), 2);
            tapRow(list, "one." + tool[2]);
            tapRow(list, "two." + tool[2]);
            list.findViewById(R.id.activity_file_list_all_merge).performClick();
            Intent toMerge = next(list);
            // The order of the two names in the path extra is taken as the order the merge should
            // follow. For example, "…/one.docx,…/two.docx" gives true.
            boolean oneFirst = toMerge.getStringExtra("path").indexOf("one.") < toMerge.getStringExtra("path").indexOf("two.");
            MergeFileActivity merge = start(MergeFileActivity.class, toMerge);
            merge.findViewById(R.id.activity_merge_file_start_zhuanhuan).performClick();
            waitFor(() -> shadowOf(merge).peekNextStartedActivity() != null);

            Intent done = next(merge);
            assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
            File out = new File(done.getStringExtra("path"));
            // The output name has to start with the tool's title and an underscore and end with
            // the tool's extension.
            assertTrue(out.getName(), out.getName().startsWith(tool[0] + "_") && out.getName().endsWith("." + tool[2]));
            String text = text(out);
            int one = text.indexOf(tool[1] + " one"), two = text.indexOf(tool[1] + " two");
            // The < binds tighter than ==, so this reads (one < two) == oneFirst. The text order
            // must match the path order, and both texts must be present.
            assertTrue(text, one >= 0 && two >= 0 && one < two == oneFirst);
        }
    }

    @Test
    public void zipFromTheHomeListPacksTheTickedFiles() throws Exception {
        office(new File(downloads, "notes.docx"), "notes");
        pdf(new File(downloads, "scan.pdf"), null, "scan");
        Accounts.updateCheckedToday();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recommend = main.findViewById(R.id.fragment_home_tuijian_rv);
        // The home recommendation list is expected to hold exactly 4 entries before the ZIP entry
        // is tapped.
        waitFor(() -> recommend.getAdapter() != null && recommend.getAdapter().getItemCount() == 4);
        row(recommend, "ZIP压缩").performClick();

        Intent toList = next(main);
        assertEquals("filepack", toList.getStringExtra("type"));
        FileListActivity list = fileList(toList, 2);
        tapRow(list, "notes.docx");
        tapRow(list, "scan.pdf");
        list.findViewById(R.id.activity_file_list_all_merge).performClick();
        ZipFileActivity zip = start(ZipFileActivity.class, next(list));
        // next(zip) follows without any wait, so this test expects the success screen to be
        // started within the click.
        zip.findViewById(R.id.activity_zip_file_ok).performClick();

        Intent done = next(zip);
        assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
        try (ZipFile packed = new ZipFile(done.getStringExtra("path"))) {
            // The archive holds exactly the two ticked files, each stored under its bare file
            // name.
            assertEquals(2, packed.size());
            assertNotNull(packed.getEntry("notes.docx"));
            assertNotNull(packed.getEntry("scan.pdf"));
        }
    }

    @Test
    public void imagesToPdfGivesOnePagePerImageInTheOrderShown() throws Exception {
        // Widths of 100, 200 and 300 px make each page identifiable by its width.
        File red = png(new File(downloads, "red.png"), 100, 60, Color.RED);
        File green = png(new File(downloads, "green.png"), 200, 60, Color.GREEN);
        File blue = png(new File(downloads, "blue.png"), 300, 60, Color.BLUE);
        ImageToPdfActivity screen = start(ImageToPdfActivity.class, pickedImages("图片转PDF", red, green, blue));
        RecyclerView grid = screen.findViewById(R.id.activity_image_to_pdf_rv);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        pressAndMove(grid, grid.getChildAt(2), grid.getChildAt(0));        // blue first: blue, red, green
        // After the move the order is blue, red, green, so child 2 is green and its delete button
        // removes it.
        grid.getChildAt(2).findViewById(R.id.item_image_to_pdf_list_del).performClick(); // green out
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent done = next(screen);
        assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("图片转PDF", done.getStringExtra("title"));
        try (PDDocument d = Loader.loadPDF(new File(done.getStringExtra("path")))) {
            assertEquals(2, d.getNumberOfPages());
            // Widths are checked at 0.75 point per pixel: blue's 300 px gives 225, and red's 100
            // px gives 75. This confirms blue first, then red, and green gone.
            assertEquals(225f, d.getPage(0).getMediaBox().getWidth(), 0.5f);
            assertEquals(75f, d.getPage(1).getMediaBox().getWidth(), 0.5f);
        }
    }

    @Test
    public void imagesToPdfShowsTheConversionAndUploadFailures() throws Exception {
        File broken = new File(downloads, "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Text bytes under a .jpg name are a file no image decoder can read.
            out.write("not a picture".getBytes());
        }
        File fine = png(new File(downloads, "fine.png"), 50, 50, Color.GRAY);
        ImageToPdfActivity screen = start(ImageToPdfActivity.class, pickedImages("图片转PDF", broken, fine));
        View startButton = screen.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan);

        startButton.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // With the unreadable image among the picks, the conversion reports failure.
        assertEquals("转换失败!", ShadowToast.getTextOfLatestToast());

        // a picked file gone from the device before the next try
        assertTrue(fine.delete());
        // Resetting clears the earlier toast, so the wait below only ends on a new one.
        ShadowToast.reset();
        startButton.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("文件上传失败!", ShadowToast.getTextOfLatestToast());
        // Neither failure opens a screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}

/*
 * Takes one file at a time through a tool screen, the convert manager and the local server to
 * ConvertSuccessActivity, and then checks the result file. setUp resets the process's singletons,
 * starts the server, and binds FileDownloader's service inside this JVM so that downloads work.
 * tearDown releases the convert manager, unbinds that service, stops the server and resets again.
 * The helpers build inputs under the storage root, produce the intent each route sends (tool,
 * picked, pickedImage), open the screen, and tap start through convert, which waits with the main
 * looper's clock running until the result screen is started. The result is then read back with
 * PDFBox, POI, ImageIO or zip streams. Further tests cover the result screen's open, share, rename
 * and save actions and their member gates, and two failure paths.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageGeShiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSignActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.UnZipListActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.luck.picture.lib.entity.LocalMedia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.FileFormatUtil;
import unnamed.SocketConvertManager;
import unnamed.ToolRegistry;

/** One file through a tool screen, the convert manager and the server stand-in, to the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * The storage root from Device.prepare. Inputs go under Download/ and Pictures/, and the save
     * test reads DCIM/.
     */
    private File storage;
    private Application app;

    @Before
    public void setUp() throws Exception {
        storage = Device.prepare();
        Accounts.freshProcess();
        Device.startServer();
        app = RuntimeEnvironment.getApplication();
        // the system hosts FileDownloader's service for the app
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        // its ":filedownloader" process shares this JVM: the service must not take over the app side's message flow
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    @After
    public void tearDown() throws Exception {
        // the process ends: no conversion outlives its test, and FileDownloader lets go of this test's service
        SocketConvertManager.getInstance().release();
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        Device.stopServer();
        // The reset runs again so that what a test changed, such as App.isVip = "1", does not
        // carry over into the next test.
        Accounts.freshProcess();
    }

    // ---- inputs ----

    /** A PDF in the download folder with one line of text per page, optionally locked with a user password. */
    private File pdf(String name, String password, String... pages) throws Exception {
        File file = new File(storage, "Download/" + name);
        // The folder is created first because MultiFileTest.pdf writes straight to the given path.
        file.getParentFile().mkdirs();
        return MultiFileTest.pdf(file, password, pages);
    }

    /** Random pixels (nothing for an encoder to save), left half fully transparent where asked. */
    private static BufferedImage noise(int w, int h, boolean transparentLeft) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // A fixed seed of 7, so two calls with the same size give the same pixels.
        Random random = new Random(7);
        for (int x = 0; x < w; x++) {
            // For a width of 200, columns 0–99 get 0 (alpha 0) when asked. Every other pixel has
            // its alpha forced to 0xff by the OR with 0xff000000 and gets random RGB.
            for (int y = 0; y < h; y++) img.setRGB(x, y, transparentLeft && x < w / 2 ? 0 : 0xff000000 | random.nextInt());
        }
        return img;
    }

    private File image(String name, BufferedImage img, String format) throws Exception {
        File file = new File(storage, "Pictures/" + name);
        file.getParentFile().mkdirs();
        BufferedImage out = img;
        // Formats other than PNG get an RGB copy of the ARGB image. Drawing onto its zero-filled
        // background makes transparent pixels black.
        if (!format.equals("png")) {
            out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            out.getGraphics().drawImage(img, 0, 0, null);
        }
        // ImageIO.write returns false when no writer fits the format and image type, so a file
        // that was never written fails here.
        assertTrue(ImageIO.write(out, format, file));
        return file;
    }

    // ---- the app's own routes ----

    /** The screen a tool opens for one picked file (ToolRegistry.openToolActivity, as the reader's tool menu calls it). */
    private Intent tool(String title, String password, File file) {
        // A plain Activity is the caller; the screen that openToolActivity starts is read back
        // from its shadow.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ToolRegistry.getInstance().openToolActivity(reader, title, password, file.getAbsolutePath());
        return shadowOf(reader).getNextStartedActivity();
    }

    /** The intent FileListActivity sends for a picked file (its "pdfsign" and "pdfcompress" routes). */
    private static Intent picked(Class<? extends Activity> screen, File file, String title, String type) {
        FileInForBean bean = new FileInForBean();
        bean.setPath(file.getAbsolutePath());
        bean.setName(file.getName());
        bean.setSize(file.length());
        bean.setTime(file.lastModified());
        // The bean travels as a JSON string under "data", with an empty password.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", new Gson().toJson(bean))
                .putExtra("password", "").putExtra("title", title).putExtra("type", type);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checks the route's target first, so a route to the wrong screen fails here rather than
        // inside buildActivity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work that start-up posted to the main looper before the test touches the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the screen's start button and waits (server polls every 5 s) for the result screen it opens. */
    private static Intent convert(Activity a, int okId) {
        return convert(a, a.findViewById(okId));
    }

    private static Intent convert(Activity a, View button) {
        button.performClick();
        // waitWithClock moves the main looper on 50 ms per check, so polls the app posts with a
        // delay (every 5 s) get to run.
        Accounts.waitWithClock(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConvertSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The tool screen must also be finishing once it has handed over to the result screen.
        assertTrue(a.isFinishing());
        return next;
    }

    private static File output(Intent success, String name) {
        File out = new File(success.getStringExtra("path"));
        // The result path must be exactly App.APP_DOWN_PATH plus the given name, for example
        // slides.zip for slides.pdf.
        assertEquals(new File(App.APP_DOWN_PATH, name), out);
        return out;
    }

    private static String progress(PdfToWordActivity a) {
        // The progress text lives in the loading dialog's window, not in the activity's layout.
        return ((TextView) a.loadingDialog.getWindow().findViewById(R.id.loading_jindu)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int rvId, int position) {
        RecyclerView rv = a.findViewById(rvId);
        // Measures exactly 1080×4000 px and lays the list out, so the adapter binds rows without a
        // window. Calling this again after a click binds the rows again.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Strips each page alone (pages are 1-based and inclusive) and trims it, so a three-page
     * document gives three strings in page order.
     */
    private static List<String> pageTexts(PDDocument doc) throws Exception {
        List<String> texts = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper();
        for (int i = 1; i <= doc.getNumberOfPages(); i++) {
            stripper.setStartPage(i);
            stripper.setEndPage(i);
            texts.add(stripper.getText(doc).trim());
        }
        return texts;
    }

    private static Map<String, byte[]> unzip(File zip) throws Exception {
        // LinkedHashMap keeps the zip's entry order, which the tests compare as an ordered list.
        // readAllBytes reads only the current entry.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), in.readAllBytes());
        }
        return entries;
    }

    // ---- PdfToWordActivity ----

    @Test
    public void pdfToWordSendsThePasswordAndTheDocxHoldsThePdfsText() throws Exception {
        // The PDF is locked with the user password "s3cret". Its two pages end up in the docx in
        // page order.
        File locked = pdf("report.pdf", "s3cret", "Quarterly report 2024", "Revenue grew by 12 percent");
        File earlier = new File(App.APP_DOWN_PATH, "report.docx"); // an earlier result of the same name stays
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), "earlier".getBytes());
        // The same password goes to the tool screen, which must pass it on for the server to open
        // the file.
        Intent intent = tool("PDF转Word", "s3cret", locked);
        assertEquals("pdftoword", intent.getStringExtra("type"));
        PdfToWordActivity a = open(PdfToWordActivity.class, intent);
        assertEquals("PDF转Word", text(a, R.id.activity_pdftoword_title));
        assertEquals("report.pdf", text(a, R.id.activity_pdftoword_name));

        Intent success = convert(a, R.id.activity_pdftoword_ok);
        assertEquals("PDF转Word", success.getStringExtra("title"));
        assertEquals("pdftoword", success.getStringExtra("type"));
        File out = new File(success.getStringExtra("path"));
        assertEquals(new File(App.APP_DOWN_PATH), out.getParentFile());
        // The new result does not take the name report.docx, which already exists and keeps its
        // "earlier" content (checked on the next line); it gets a report_<digits>_<digits>.docx
        // name instead.
        assertTrue(out.getName(), out.getName().matches("report_\\d+_\\d+\\.docx"));
        assertEquals("earlier", new String(Files.readAllBytes(earlier.toPath())));
        try (XWPFWordExtractor word = new XWPFWordExtractor(new XWPFDocument(new FileInputStream(out)))) {
            String text = word.getText();
            assertTrue(text, text.contains("Quarterly report 2024"));
            // The second page's text must come after the first page's text.
            assertTrue(text, text.indexOf("Revenue grew by 12 percent") > text.indexOf("Quarterly report 2024"));
        }
    }

    @Test
    public void pdfToCadSendsTheChosenFormatAndNeedsThePageFilter() throws Exception {
        PdfToWordActivity a = open(PdfToWordActivity.class, tool("PDF转CAD", "", pdf("plan.pdf", null, "A", "B", "C")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_pdftoword_cad_layout).getVisibility());
        row(a, R.id.activity_pdftoword_geshi_rv, 1).performClick(); // DXF
        row(a, R.id.activity_pdftoword_yema_rv, 3).performClick(); // 转换指定页
        row(a, R.id.activity_pdftoword_yema_rv, 3); // laid out again: the page box shows
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_pdftoword_yemaedit).getVisibility());
        a.findViewById(R.id.activity_pdftoword_ok).performClick();
        // With "转换指定页" chosen and the page box empty, tapping start only shows this toast and
        // starts nothing.
        assertEquals("请填写页码过滤条件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.activity_pdftoword_yemaedit)).setText("2-3");
        Intent success = convert(a, R.id.activity_pdftoword_ok);
        assertEquals("pdftocad", success.getStringExtra("type"));
        String dxf = new String(Files.readAllBytes(output(success, "plan.dxf").toPath()));
        // The DXF output starts with "0\nSECTION" and carries the server's note naming the source
        // file.
        assertTrue(dxf, dxf.startsWith("0\nSECTION") && dxf.contains("pdf2cad of plan.pdf"));
    }

    @Test
    public void xpsToPdfIsSentToItsServerPathAndGivesAPdf() throws Exception {
        File xps = new File(storage, "Download/form.xps");
        xps.getParentFile().mkdirs();
        // The content does not matter; the check is the route for the "xpstopdf" type and the PDF
        // that comes back.
        Files.write(xps.toPath(), "xps".getBytes());
        Intent success = convert(open(PdfToWordActivity.class, picked(PdfToWordActivity.class, xps, "XPS转PDF", "xpstopdf")), R.id.activity_pdftoword_ok);
        try (PDDocument pdf = Loader.loadPDF(new File(success.getStringExtra("path")))) {
            assertTrue(pageTexts(pdf).get(0).contains("xps2pdf of form.xps"));
        }
    }

    @Test
    public void unzipExtractsOnTheDeviceAndListsTheFolder() throws Exception {
        File zip = new File(storage, "Download/notes.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("todo.txt"));
            out.write("buy milk".getBytes());
        }
        PdfToWordActivity a = open(PdfToWordActivity.class, tool("解压文件", "", zip));
        a.findViewById(R.id.activity_pdftoword_ok).performClick();
        // Unzipping happens on the device with no server step: a toast, then UnZipListActivity
        // opens on App.unzipPath plus the zip's base name, and the entry is written there.
        assertEquals("解压成功!", ShadowToast.getTextOfLatestToast());
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(UnZipListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(App.unzipPath + "notes", list.getStringExtra("path"));
        assertEquals("buy milk", new String(Files.readAllBytes(new File(App.unzipPath + "notes/todo.txt").toPath())));
    }

    // ---- PdfToImageActivity, PdfSplitActivity ----

    @Test
    public void pdfToImageRendersTheOddPagesOneImageEach() throws Exception {
        PdfToImageActivity a = open(PdfToImageActivity.class, tool("PDF转图片", "", pdf("slides.pdf", null, "one", "two", "three")));
        // With the odd-pages option, a three-page PDF gives pages 1 and 3 only, named slides_1.png
        // and slides_3.png.
        a.findViewById(R.id.activity_pdf_to_image_yema_odd).performClick();
        Intent success = convert(a, R.id.activity_pdf_to_image_ok);
        assertEquals("pdftoimage", success.getStringExtra("type"));
        Map<String, byte[]> images = unzip(output(success, "slides.zip"));
        assertEquals(List.of("slides_1.png", "slides_3.png"), new ArrayList<>(images.keySet()));
        for (byte[] png : images.values()) {
            BufferedImage page = ImageIO.read(new ByteArrayInputStream(png));
            // A PDPage defaults to US Letter (8.5×11 in), so an upright page has a height/width
            // ratio of about 1.294; a page turned sideways would give about 0.77.
            assertEquals(11f / 8.5f, (float) page.getHeight() / page.getWidth(), 0.01f); // a letter page, upright
        }
    }

    @Test
    public void pdfSplitByTypedRangesGivesOnePdfPerRange() throws Exception {
        PdfSplitActivity a = open(PdfSplitActivity.class, tool("PDF拆分", "", pdf("book.pdf", null, "Chapter 1", "Chapter 2", "Chapter 3")));
        // Chooses ranges typed by hand; with the box still empty, tapping start only shows a
        // toast.
        a.findViewById(R.id.activity_pdf_split_fanwei).performClick();
        a.findViewById(R.id.activity_pdf_split_ok).performClick();
        assertEquals("请填写拆分页码", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.activity_pdf_split_yemaedit)).setText("1-2,3");
        Intent success = convert(a, R.id.activity_pdf_split_ok);
        Map<String, byte[]> parts = unzip(output(success, "book.zip"));
        assertEquals(List.of("book_1-2.pdf", "book_3.pdf"), new ArrayList<>(parts.keySet()));
        try (PDDocument first = Loader.loadPDF(parts.get("book_1-2.pdf")); PDDocument second = Loader.loadPDF(parts.get("book_3.pdf"))) {
            assertEquals(List.of("Chapter 1", "Chapter 2"), pageTexts(first));
            assertEquals(List.of("Chapter 3"), pageTexts(second));
        }
    }

    // ---- PdfCompressActivity ----

    @Test
    public void pdfCompressOnTheServerShrinksItsImages() throws Exception {
        File input = new File(storage, "Download/scan.pdf");
        input.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                // One 600×600 noise image stored losslessly and drawn 500×500 pt, so the file is
                // large and almost all of its size is the image.
                cs.drawImage(LosslessFactory.createFromImage(doc, noise(600, 600, false)), 50, 150, 500, 500);
            }
            doc.save(input);
        }
        PdfCompressActivity a = open(PdfCompressActivity.class, picked(PdfCompressActivity.class, input, "PDF压缩", "pdfcompress"));
        ((SeekBar) a.findViewById(R.id.activity_pdf_compress_seekbar)).setProgress(30);
        // The label follows the seek bar, showing 30 for progress 30.
        assertEquals("30%", text(a, R.id.activity_pdf_compress_number));
        Intent success = convert(a, R.id.activity_pdf_compress_ok);
        File out = output(success, "scan.pdf");
        // The output must be less than half the input's size while keeping its one page and an
        // image on it.
        assertTrue(out.length() + " of " + input.length(), out.length() < input.length() / 2);
        try (PDDocument doc = Loader.loadPDF(out)) {
            assertEquals(1, doc.getNumberOfPages());
            assertTrue(doc.getPage(0).getResources().getXObjectNames().iterator().hasNext()); // the picture is kept
        }
    }

    @Test
    public void imageCompressOnTheDeviceWritesASmallerJpegAndTurnsPngTransparencyWhite() throws Exception {
        File jpg = image("photo.jpg", noise(640, 480, false), "jpg");
        Intent success = convert(open(PdfCompressActivity.class, pickedImage(jpg)), R.id.activity_pdf_compress_ok);
        assertEquals("imagecompress", success.getStringExtra("type"));
        File out = output(success, "photo.jpg");
        // A JPEG input stays a JPEG of the same size in pixels and becomes smaller in bytes.
        assertTrue(out.length() + " of " + jpg.length(), out.length() < jpg.length());
        BufferedImage result = ImageIO.read(out);
        assertEquals(640, result.getWidth());
        assertEquals(480, result.getHeight());

        // a PNG is asked about first: it becomes a JPEG
        File png = image("logo.png", noise(200, 100, true), "png");
        PdfCompressActivity a = open(PdfCompressActivity.class, pickedImage(png));
        a.findViewById(R.id.activity_pdf_compress_ok).performClick();
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("png压缩后将会变成jpg格式，是否需要压缩？", ((TextView) ask.findViewById(R.id.dialog_caozuo_hint_text)).getText().toString());
        // The start button only opened the question dialog; the conversion starts from the
        // dialog's OK button.
        success = convert(a, ask.findViewById(R.id.dialog_caozuo_hint_ok));
        out = output(success, "logo.jpg");
        assertTrue(out.length() < png.length());
        result = ImageIO.read(out);
        // (50,50) is in the left half (50 < 200/2), which was fully transparent, and must come out
        // near white.
        assertTrue((result.getRGB(50, 50) & 0xffffff) > 0xf0f0f0); // transparent became white
    }

    /** What MainActivity starts for a picture picked for compressing (its request 199). */
    private Intent pickedImage(File file) {
        // handleSelectedMedia with request 199 starts the compress screen for the picked file; its
        // intent is read from MainActivity's shadow.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<LocalMedia> pick = new ArrayList<>();
        pick.add(new LocalMedia(file.getAbsolutePath(), file.getAbsolutePath()));
        main.handleSelectedMedia(199, pick);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("图片压缩", intent.getStringExtra("title"));
        return intent;
    }

    // ---- ImageGeShiActivity ----

    @Test
    public void tifToPngKeepsEveryPixel() throws Exception {
        BufferedImage picture = noise(120, 80, false);
        File tif = image("scan.tif", picture, "tif");
        ImageGeShiActivity a = open(ImageGeShiActivity.class, tool("TIF转图片", "", tif));
        // The TIF icon is expected to be hidden on this screen when a TIF is opened.
        assertEquals(View.GONE, a.findViewById(R.id.activity_image_geshi_tif_icon).getVisibility());
        a.findViewById(R.id.activity_image_geshi_tif_png).performClick();
        Intent success = convert(a, R.id.activity_image_geshi_ok);
        BufferedImage result = ImageIO.read(output(success, "scan.png"));
        BufferedImage source = ImageIO.read(tif);
        // Compares all 120×80 pixels as ARGB ints, with a scan size of 120 for one row. The noise
        // is opaque, so the RGB copy written as TIF still matches exactly.
        assertArrayEquals(source.getRGB(0, 0, 120, 80, null, 0, 120), result.getRGB(0, 0, 120, 80, null, 0, 120));
    }

    // ---- PdfSignActivity ----

    @Test
    public void textWatermarkIsWrittenOnEveryPage() throws Exception {
        File contract = pdf("contract.pdf", null, "Clause one", "Clause two");
        PdfSignActivity a = open(PdfSignActivity.class, picked(PdfSignActivity.class, contract, "PDF添加水印", "pdfsign"));
        a.findViewById(R.id.activity_pdf_sign_ok).performClick();
        // Tapping start without watermark text only shows a toast.
        assertEquals("请先输入水印文字!", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.activity_pdf_sign_edit_text)).setText("内部资料");
        a.findViewById(R.id.activity_pdf_sign_show_more).performClick();
        Intent success = convert(a, R.id.activity_pdf_sign_ok);
        assertEquals("pdfsign", success.getStringExtra("type"));
        try (PDDocument doc = Loader.loadPDF(output(success, "contract.pdf"))) {
            List<String> pages = pageTexts(doc);
            assertEquals(2, pages.size());
            for (int i = 0; i < 2; i++) {
                String page = pages.get(i).replaceAll("\\s", ""); // the rotated tiles come out a character a line
                // Each page must still start with its own clause text and contain the watermark
                // text.
                assertTrue(page, page.startsWith("Clause" + (i == 0 ? "one" : "two")) && page.contains("内部资料"));
            }
        }
    }

    // ---- ConvertSuccessActivity ----

    @Test
    public void resultScreenOpensSharesRenamesAndSavesWithItsVipGates() throws Exception {
        File result = new File(App.APP_DOWN_PATH, "minutes.pdf");
        result.getParentFile().mkdirs();
        Files.copy(pdf("minutes.pdf", null, "Minutes").toPath(), result.toPath());
        // the extras the convert manager sends
        Intent intent = new Intent(app, ConvertSuccessActivity.class).putExtra("path", result.getPath()).putExtra("title", "PDF压缩")
                .putExtra("down", StubServer.baseUrl() + "files/k1/minutes.pdf").putExtra("filekey", "k1").putExtra("type", "pdfcompress");
        ActivityController<ConvertSuccessActivity> screen = Robolectric.buildActivity(ConvertSuccessActivity.class, intent).setup();
        ConvertSuccessActivity a = screen.get();
        assertEquals("minutes.pdf", text(a, R.id.activity_convert_success_name));
        // A PDF result offers "预览文件" on the preview button; the preview opens TbsWebviewActivity
        // on the result's path.
        assertEquals("预览文件", text(a, R.id.activity_convert_success_yulan_text));

        a.findViewById(R.id.activity_convert_success_yulan).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(TbsWebviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(result.getPath(), preview.getStringExtra("path"));

        // not a member: share and save open the VIP page
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_convert_success_fenxiang_vip).getVisibility());
        // For a non-member, share and save both open OpenVipActivity, which gets the result's type
        // as handleType.
        for (int id : new int[]{R.id.activity_convert_success_fenxiang, R.id.activity_convert_success_file}) {
            a.findViewById(id).performClick();
            Intent vip = shadowOf(a).getNextStartedActivity();
            assertEquals(OpenVipActivity.class.getName(), vip.getComponent().getClassName());
            assertEquals("pdfcompress", vip.getStringExtra("handleType"));
        }

        a.findViewById(R.id.activity_convert_success_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.dialog_rename_edit);
        // The rename dialog offers the name without its extension, and the new name keeps ".pdf".
        assertEquals("minutes", name.getText().toString());
        name.setText("board-minutes");
        rename.findViewById(R.id.dialog_rename_ok).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        File renamed = new File(App.APP_DOWN_PATH, "board-minutes.pdf");
        // Renaming moves the file: the new name exists and the old one is gone.
        assertTrue(renamed.exists() && !result.exists());
        assertEquals("board-minutes.pd...", text(a, R.id.activity_convert_success_name)); // cut at 16

        // back from the VIP page as a member: shares the renamed file and saves it to the phone
        App.isVip = "1";
        // Pausing and resuming makes the screen read membership again, which hides the VIP badge.
        screen.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.activity_convert_success_fenxiang_vip).getVisibility());
        a.findViewById(R.id.activity_convert_success_fenxiang).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The started intent is a chooser; the ACTION_SEND it wraps carries the PDF type and a
        // stream Uri ending in the new name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().endsWith("board-minutes.pdf"));

        a.findViewById(R.id.activity_convert_success_file).performClick();
        assertEquals("文件已保存在: 内部存储/DCIM/board-minutes.pdf 目录下", ShadowToast.getTextOfLatestToast());
        // The copy saved under DCIM must be byte for byte the renamed file.
        assertArrayEquals(Files.readAllBytes(renamed.toPath()), Files.readAllBytes(new File(storage, "DCIM/board-minutes.pdf").toPath()));
    }

    @Test
    public void renamingOffersTheWholeNameBeforeItsExtension() throws Exception {
        File result = new File(App.APP_DOWN_PATH, "q3.final.pdf");
        result.getParentFile().mkdirs();
        Files.copy(pdf("q3.final.pdf", null, "Q3").toPath(), result.toPath());
        Intent intent = new Intent(app, ConvertSuccessActivity.class).putExtra("path", result.getPath()).putExtra("title", "PDF压缩")
                .putExtra("down", "").putExtra("filekey", "k3").putExtra("type", "pdfcompress");
        ConvertSuccessActivity a = open(ConvertSuccessActivity.class, intent);
        a.findViewById(R.id.activity_convert_success_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // Only the last extension is cut from "q3.final.pdf", so the dialog offers "q3.final".
        assertEquals("q3.final", ((EditText) rename.findViewById(R.id.dialog_rename_edit)).getText().toString());
        rename.findViewById(R.id.dialog_rename_ok).performClick();
        // Confirming the unchanged name leaves the file where it was.
        assertTrue(result.exists());
    }

    @Test
    public void anImageResultIsSavedToTheAlbumByMembersOnly() throws Exception {
        File result = image("flower.png", noise(40, 30, false), "png");
        Intent intent = new Intent(app, ConvertSuccessActivity.class).putExtra("path", result.getPath()).putExtra("title", "TIF转图片")
                .putExtra("down", "").putExtra("filekey", "k2").putExtra("type", "imagegeshi");
        ConvertSuccessActivity a = open(ConvertSuccessActivity.class, intent);
        // An image result turns the preview button into "保存至相册" and hides the save-to-file button.
        assertEquals("保存至相册", text(a, R.id.activity_convert_success_yulan_text));
        assertEquals(View.GONE, a.findViewById(R.id.activity_convert_success_file).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_convert_success_yulan_vip).getVisibility());
        a.findViewById(R.id.activity_convert_success_yulan).performClick();
        assertEquals(OpenVipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(FileFormatUtil.getSaveImagePath(), "flower.png").exists());

        // No resume is needed here: the second tap sees App.isVip = "1" at tap time, saves the
        // image to the album and closes the screen.
        App.isVip = "1";
        a.findViewById(R.id.activity_convert_success_yulan).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(result.toPath()), Files.readAllBytes(new File(FileFormatUtil.getSaveImagePath(), "flower.png").toPath()));
        assertTrue(a.isFinishing());
    }

    // ---- failures ----

    @Test
    public void aFailedConversionShowsTheFailureTextAndNoRetry() throws Exception {
        File broken = new File(storage, "Download/broken.pdf");
        broken.getParentFile().mkdirs();
        // A PDF header followed by junk, so the conversion fails.
        Files.write(broken.toPath(), "%PDF-1.7\nnot really a pdf".getBytes());
        PdfToWordActivity a = open(PdfToWordActivity.class, tool("PDF转Word", "", broken));
        a.findViewById(R.id.activity_pdftoword_ok).performClick();
        View hint = a.findViewById(R.id.activity_pdftoword_hint);
        Accounts.waitWithClock(() -> hint.getVisibility() == View.VISIBLE);
        // A failed conversion shows the hint and a toast, keeps the re-download button hidden,
        // closes the loading dialog, and stays on this screen.
        assertEquals("转换失败!如有疑问请联系客服", text(a, R.id.activity_pdftoword_hint));
        assertEquals("转换失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.activity_pdftoword_redown).getVisibility());
        assertFalse(a.loadingDialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aFailedDownloadOffersRedownWhichFetchesTheResult() throws Exception {
        PdfToWordActivity a = open(PdfToWordActivity.class, tool("PDF转TXT", "", pdf("memo.pdf", null, "Lunch at noon")));
        a.findViewById(R.id.activity_pdftoword_ok).performClick();
        // the network drops once the download address has come back, before the file is fetched:
        // the main thread runs task by task up to the request for the address, then holds until its answer is in
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop runs at most 20 s. Running one task at a time stops it exactly when the
        // progress reads "正在下载..."; when the looper is idle, the short sleep lets background
        // threads post.
        long end = System.currentTimeMillis() + 20000;
        while (!"正在下载...".equals(progress(a)) && System.currentTimeMillis() < end) {
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
        assertEquals("正在下载...", progress(a));
        // Waits up to 5 s for the next task to be posted, then 200 ms more, before the server goes
        // down.
        end = System.currentTimeMillis() + 5000;
        while (main.isIdle() && System.currentTimeMillis() < end) Thread.sleep(5);
        Thread.sleep(200);
        // The port is kept so the server can come back on the same address the app already uses.
        int port = Uri.parse(StubServer.baseUrl()).getPort();
        StubServer.stop();
        View hint = a.findViewById(R.id.activity_pdftoword_hint);
        Accounts.waitWithClock(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("下载失败!如有疑问请联系客服", text(a, R.id.activity_pdftoword_hint));
        View redown = a.findViewById(R.id.activity_pdftoword_redown);
        assertEquals(View.VISIBLE, redown.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());

        StubServer.start(port);
        // Re-download fetches the result from the restarted server and opens the result screen;
        // the failure hint is hidden again.
        Intent success = convert(a, R.id.activity_pdftoword_redown);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals("Lunch at noon", new String(Files.readAllBytes(output(success, "memo.txt").toPath())).trim());
    }
}

/*
 * Drives PiLiangActivity's batch conversions end to end under Robolectric with native graphics,
 * plus the CAD to image screen. Each test writes its input files into the download folder that
 * MultiFileTest.freshDevice returns. It then reaches the batch screen either through the app's own
 * screens (MainActivity, FileListActivity, ImageToPdfActivity) or by starting it with the extras
 * those screens send. It waits until the batch reports all done and checks the summary line, each
 * row's status text, and the names and contents of the output files. The helpers imported from
 * MultiFileTest build the inputs and follow each started intent to the next screen.
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.beans;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.fileList;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.next;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.office;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.pageTexts;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.pdf;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.pickedImages;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.row;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.start;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.tapRow;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.text;
import static com.example.yinleme.zhuanzhuandashi.MultiFileTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PiLiangActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import unnamed.ApiClient;

/** PiLiangActivity's batches (server and on the device) and CAD to image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchTest {
    /**
     * The folder set up for the current test; tests write their inputs here, and the file-list
     * steps expect to find exactly the files written here (two for PDF to Word, one for CAD).
     */
    private File downloads;

    @Before
    public void setUp() throws Exception {
        // Set before every test, so files left by an earlier test are not in this test's folder.
        downloads = MultiFileTest.freshDevice();
    }

    @After
    public void tearDown() {
        // @After also runs when a test fails, so the local server is stopped in every case.
        Device.stopServer();
    }

    /** A signed-in member whose package has batch conversion (the stand-in's member). */
    static void member() {
        // Signs in the way the app does: sendSmsCode makes the server record a code,
        // getLastSmsCode reads that code back, and loginByPhone trades it for a token.
        // blockingFirst makes each call finish before the next one starts.
        ApiClient.getApi().sendSmsCode("13800000000", "register").blockingFirst();
        String token = ApiClient.getApi().loginByPhone("13800000000", StubServer.getLastSmsCode(), "", "")
                .blockingFirst().getData().getUserInfo().getToken();
        // Marks the token as a member on the server side only; the app learns it through its own
        // requests.
        StubServer.setVip(token, true);
        // Call member() before starting any screen, as the tests do, so that the screens see a
        // signed-in user from the start.
        App.getInstance().setToken(token);
    }

    /**
     * Reads one text field of a batch row. The RecyclerView binds only the rows it lays out, so
     * the method scrolls to the row and runs the looper 100 ms before asking for the row's holder.
     * findViewHolderForAdapterPosition gives null for a row that is not bound, and the next line
     * would then throw.
     */
    static String rowText(PiLiangActivity batch, int row, int id) {
        RecyclerView rv = batch.findViewById(R.id.activity_piliang_rv);
        // Runs pending adapter updates first, so the scroll works on the current item count.
        ShadowLooper.idleMainLooper();
        rv.scrollToPosition(row);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View item = rv.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * The batch's count line, for example "转换成功1份 转换失败1份" for one success and one failure.
     */
    static String summary(PiLiangActivity batch) {
        return ((TextView) batch.findViewById(R.id.activity_piliang_number)).getText().toString();
    }

    @Test
    public void pdfToWordBatchConvertsEachFileInItsRow() throws Exception {
        pdf(new File(downloads, "report.pdf"), null, "Quarterly report");
        pdf(new File(downloads, "notes.pdf"), null, "Meeting notes");
        member();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The home tile starts FileListActivity; next(main) takes that intent, and fileList
        // expects the list to show two rows.
        main.findViewById(R.id.fragment_home_pdftoword).performClick();
        FileListActivity list = fileList(next(main), 2);
        waitFor(() -> App.batchProcess == 1);
        tapRow(list, "report.pdf");
        tapRow(list, "notes.pdf");
        // With files ticked, the merge button opens the OCR choice dialog. Its convert button,
        // with OCR left unticked, starts the batch.
        list.findViewById(R.id.activity_file_list_all_merge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_selct_ocr_zhuanhuan).performClick();

        PiLiangActivity batch = start(PiLiangActivity.class, next(list));
        waitFor(batch::getAllDone);
        assertEquals("转换成功2份 转换失败0份", summary(batch));
        // Row order is not assumed, so the expected text is picked by each row's file name.
        // Example: report.pdf must give report.docx containing "Quarterly report".
        for (int i = 0; i < 2; i++) {
            FileInForBean row = batch.getFileList().get(i);
            assertEquals("转换成功", rowText(batch, i, R.id.item_piliang_list_status1));
            File out = new File(row.getNewFilePath());
            assertEquals(row.getName().replace(".pdf", ".docx"), out.getName());
            assertTrue(text(out).contains(row.getName().startsWith("report") ? "Quarterly report" : "Meeting notes"));
        }
    }

    @Test
    public void pdfToWordWithOcrTickedGoesThroughTheOcrServiceAndGivesAZippedDocx() throws Exception {
        File scan = pdf(new File(downloads, "scan.pdf"), null, "Invoice 2024");
        // as the OCR dialog of FileListActivity sends it with OCR ticked
        PiLiangActivity batch = start(PiLiangActivity.class, new Intent(RuntimeEnvironment.getApplication(), PiLiangActivity.class)
                .putExtra("title", "PDF转Word").putExtra("type", "pdftoword").putExtra("data", beans(scan)).putExtra("ocrCheck", true));
        waitFor(batch::getAllDone);

        assertEquals("转换成功1份 转换失败0份", summary(batch));
        // With OCR the output is a zip named after the input (scan.pdf gives scan.zip) holding
        // scan.docx, not a bare docx.
        File zip = new File(batch.getFileList().get(0).getNewFilePath());
        assertEquals("scan.zip", zip.getName());
        try (ZipFile z = new ZipFile(zip)) {
            // The entry is copied to a temporary file because text(...) reads a File.
            File docx = File.createTempFile("ocr", ".docx");
            Files.copy(z.getInputStream(z.getEntry("scan.docx")), docx.toPath(), StandardCopyOption.REPLACE_EXISTING);
            assertTrue(text(docx).contains("Invoice 2024"));
        }
    }

    @Test
    public void aFailingFileShowsItsFailureInItsRowAndTheBatchGoesOn() throws Exception {
        // Plain bytes under a .docx name, so the conversion of this file fails while good.docx
        // converts.
        File broken = new File(downloads, "broken.docx");
        Files.write(broken.toPath(), "not a document".getBytes());
        File good = office(new File(downloads, "good.docx"), "Good document");
        // as FileListActivity sends a member's two ticked files
        PiLiangActivity batch = start(PiLiangActivity.class, new Intent(RuntimeEnvironment.getApplication(), PiLiangActivity.class)
                .putExtra("title", "Word转PDF").putExtra("type", "wordtopdf").putExtra("data", beans(broken, good)));
        waitFor(batch::getAllDone);

        assertEquals("转换成功1份 转换失败1份", summary(batch));
        // Rows keep the input order: the failure text is in row 0's second status field and the
        // success text is in row 1's first.
        assertEquals("转换遇到点问题，请重新转换...", rowText(batch, 0, R.id.item_piliang_list_status2));
        assertEquals("转换成功", rowText(batch, 1, R.id.item_piliang_list_status1));
        // The converted PDF holds exactly one page with the document's text.
        assertEquals(List.of("Good document"), pageTexts(new File(batch.getFileList().get(1).getNewFilePath())));
    }

    @Test
    public void aDamagedPdfFailsInItsRowAndTheBatchGoesOn() throws Exception {
        File damaged = new File(downloads, "damaged.pdf");
        Files.write(damaged.toPath(), "not a document".getBytes());
        File good = pdf(new File(downloads, "good.pdf"), null, "Good document");
        PiLiangActivity batch = start(PiLiangActivity.class, new Intent(RuntimeEnvironment.getApplication(), PiLiangActivity.class)
                .putExtra("title", "PDF转Word").putExtra("type", "pdftoword").putExtra("data", beans(damaged, good)));
        waitFor(batch::getAllDone);

        assertEquals("转换成功1份 转换失败1份", summary(batch));
        assertEquals("转换遇到点问题，请重新转换...", rowText(batch, 0, R.id.item_piliang_list_status2));
        assertEquals("转换成功", rowText(batch, 1, R.id.item_piliang_list_status1));
    }

    /**
     * Random pixels leave a PNG encoder almost nothing to save, so a JPEG of the same picture
     * comes out smaller.
     */
    @Test
    public void imageCompressBatchWritesSmallerJpegsOnTheDevice() throws Exception {
        File a = noise(new File(downloads, "a.png"), 300, 200);
        File b = noise(new File(downloads, "b.png"), 200, 300);
        // pickedImages builds the picker result for the "图片压缩" tool; the start button then opens
        // the batch screen.
        ImageToPdfActivity picked = start(ImageToPdfActivity.class, pickedImages("图片压缩", a, b));
        picked.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        PiLiangActivity batch = start(PiLiangActivity.class, next(picked));
        waitFor(batch::getAllDone);

        assertEquals("转换成功2份 转换失败0份", summary(batch));
        File[] in = {a, b};
        for (int i = 0; i < 2; i++) {
            File out = new File(batch.getFileList().get(i).getNewFilePath());
            // Each output keeps its base name with a .jpg extension (a.png gives a.jpg), really
            // holds JPEG data, and keeps the source's width and height.
            assertEquals(in[i].getName().replace(".png", ".jpg"), out.getName());
            assertEquals("jpeg", format(out));
            BufferedImage img = ImageIO.read(out), src = ImageIO.read(in[i]);
            assertEquals(src.getWidth(), img.getWidth());
            assertEquals(src.getHeight(), img.getHeight());
            // The output must be at most 70% of the input. For example, a 100,000-byte PNG must
            // give 70,000 bytes or fewer.
            assertTrue(out.length() + " of " + in[i].length(), out.length() <= in[i].length() * 0.7);
            assertTrue(rowText(batch, i, R.id.item_piliang_list_size2).startsWith("转换后："));
        }
    }

    @Test
    public void videoCompressBatchKeepsEachVideoWhole() throws Exception {
        // member() comes first here: this batch is run as a signed-in member.
        member();
        File a = FindVideoTest.thinVideo(new File(downloads, "a.mp4"));
        File b = FindVideoTest.thinVideo(new File(downloads, "b.mp4"));
        // the extras FindVideoActivity sends for a selection of videos
        PiLiangActivity batch = start(PiLiangActivity.class, new Intent(RuntimeEnvironment.getApplication(), PiLiangActivity.class)
                .putExtra("title", "视频压缩").putExtra("data", beans(a, b)).putExtra("type", "videocompress"));
        waitFor(batch::getAllDone);

        assertEquals("转换成功2份 转换失败0份", summary(batch));
        for (int i = 0; i < 2; i++) {
            // Each output must still last 20 s, give or take 0.2 s, so the compression did not cut
            // the videos short.
            assertEquals(20.0, FindVideoTest.duration(new File(batch.getFileList().get(i).getNewFilePath())), 0.2);
        }
    }

    @Test
    public void imageFormatBatchConvertsOnTheDeviceWithTransparencyOnWhite() throws Exception {
        File logo = new File(downloads, "logo.png");
        // TYPE_INT_ARGB starts with every pixel at 0, which is fully transparent. Only (20,15) is
        // set, to opaque red.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(20, 15, 0xFFFF0000);
        ImageIO.write(img, "png", logo);
        File photo = noise(new File(downloads, "photo.png"), 50, 50);
        ImageToPdfActivity picked = start(ImageToPdfActivity.class, pickedImages("图片格式转换", logo, photo));
        // Picks JPG as the target format before starting.
        picked.findViewById(R.id.activity_image_to_pdf_tif_jpg).performClick();
        picked.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        PiLiangActivity batch = start(PiLiangActivity.class, next(picked));
        waitFor(batch::getAllDone);

        assertEquals("转换成功2份 转换失败0份", summary(batch));
        File logoJpg = new File(batch.getFileList().get(0).getNewFilePath());
        File photoJpg = new File(batch.getFileList().get(1).getNewFilePath());
        assertEquals(List.of("logo.jpg", "photo.jpg"), List.of(logoJpg.getName(), photoJpg.getName()));
        assertEquals("jpeg", format(logoJpg));
        assertEquals("jpeg", format(photoJpg));
        BufferedImage out = ImageIO.read(logoJpg);
        assertEquals(40, out.getWidth());
        int corner = out.getRGB(0, 0);
        // Pixel (0,0) was transparent. Each of blue (bits 0–7), green (8–15) and red (16–23) must
        // be above 240, which means near white. A transparent pixel whose alpha was simply dropped
        // would read black and fail this check.
        assertTrue(Integer.toHexString(corner), (corner & 0xFF) > 240 && (corner >> 8 & 0xFF) > 240 && (corner >> 16 & 0xFF) > 240);
    }

    @Test
    public void cadToImageGivesTheRenamedPagesReEncodedInAZip() throws Exception {
        // A small file with a .dwg name; the file list for this tool expects one row.
        Files.write(new File(downloads, "plan.dwg").toPath(), "AC1032 drawing".getBytes());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fragment_home_cadtoimage).performClick();
        FileListActivity list = fileList(next(main), 1);
        tapRow(list, "plan.dwg");
        list.findViewById(R.id.activity_file_list_all_merge).performClick();
        CadToImageActivity cad = start(CadToImageActivity.class, next(list));
        // Picks the "黑白" colour row and the "中质量" quality row before tapping OK.
        row(cad.findViewById(R.id.activity_cadtoimage_secai_rv), "黑白").performClick();
        row(cad.findViewById(R.id.activity_cadtoimage_zhiliang_rv), "中质量").performClick();
        cad.findViewById(R.id.activity_cadtoimage_ok).performClick();
        // Waits until the CAD screen starts its next activity, which the next line checks is the
        // result screen.
        waitFor(() -> shadowOf(cad).peekNextStartedActivity() != null);

        Intent done = next(cad);
        assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
        File zip = new File(done.getStringExtra("path"));
        assertEquals("plan.zip", zip.getName());
        try (ZipFile z = new ZipFile(zip)) {
            List<String> names = z.stream().map(ZipEntry::getName).collect(Collectors.toList());
            // The zip holds one page whose name joins the input's base name with the page's name:
            // plan_plan.jpg.
            assertEquals(List.of("plan_plan.jpg"), names);
            // re-encoded at the chosen quality: smaller than the page the server sent
            ZipEntry page = z.getEntry("plan_plan.jpg");
            assertEquals(800, ImageIO.read(z.getInputStream(page)).getWidth());
            // The page from the server stays in cad.getInputDir() as plan.jpg. The zipped page,
            // encoded again at the chosen quality, must be smaller.
            assertTrue(page.getSize() < new File(cad.getInputDir(), "plan.jpg").length());
        }
    }

    /**
     * Writes a w×h PNG of random RGB pixels. nextInt(0x1000000) covers every 24-bit colour.
     */
    static File noise(File file, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // The seed comes from the size (300×200 gives 300*31+200 = 9500), so the same size always
        // gives the same pixels.
        Random r = new Random(w * 31 + h);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, r.nextInt(0x1000000));
            }
        }
        ImageIO.write(img, "png", file);
        return file;
    }

    static String format(File file) throws Exception {
        // The format comes from the file's bytes through the first matching ImageIO reader, not
        // from its extension. next() throws if no reader knows the data.
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            return ImageIO.getImageReaders(in).next().getFormatName().toLowerCase();
        }
    }
}

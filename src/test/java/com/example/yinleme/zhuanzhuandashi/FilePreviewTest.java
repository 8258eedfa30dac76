/*
 * Drives the app under Robolectric to check which screen each kind of file opens and what that
 * screen shows. Each test writes real files into the app's folders, opens them through the UI with
 * the tap and row helpers, and reads the Intent each tap starts with started(). It then builds the
 * target activity from that Intent with open() and checks its views. Robolectric queues every
 * started activity, so each started() call consumes one Intent and tests must read them in launch
 * order. setUp and tearDown reset static state shared across tests: FileProvider's root cache and
 * App.isVip.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageFolderYulanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLan2Activity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.UnZipListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.WebViewActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Opening results from the Files tab (documents, images, folders, archives, videos, pages) and the share-in preview. */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewTest {
    /**
     * Set by openFromFilesTab and read again in wordAndTxtGoToTheReaderWithTheirTools, which taps
     * a second row in the same Files tab list without rebuilding MainActivity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Device.prepare runs before the cache is cleared, so any storage it sets up is what
        // FileProvider resolves its roots against afterwards.
        Device.prepare();
        // sCache is a static field, so get(null) reads it without an instance. If the library
        // renames the field, getDeclaredField throws NoSuchFieldException and every test fails in
        // setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots cached from an earlier test's storage
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Puts the static VIP flag back to "0" after every test, so a value set in one test does
        // not carry into the next one run in the same process.
        App.isVip = "0";
    }

    private static File pdf(File file, int pages) throws Exception {
        // Builds a PDF of blank pages with PDFBox. The page count is what the reader's page list
        // is later compared against, for example 3 pages gives 3 adapter items. try-with-resources
        // closes the document even if save throws.
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) doc.addPage(new PDPage());
            doc.save(file);
        }
        return file;
    }

    private static File write(File file, String content) throws Exception {
        // Creates missing parent folders first, such as scan1 under App.APP_FOLDER_PATH, so the
        // stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the text as UTF-8, so the file size equals the byte count: "png bytes" is 9
            // bytes and shows as "9B".
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    private static void tap(View v) {
        // Moves the shadow clock one second forward before each click, so any time-based check
        // between clicks sees time passing between consecutive taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        // Runs the work the click posted to the main looper, such as starting an activity or
        // showing a dialog, so the caller can assert on it right away.
        ShadowLooper.idleMainLooper();
    }

    private static List<View> rowViews(RecyclerView rv) {
        // Measures and lays the list out at 1080 by 20000 pixels so every row gets a bound view
        // holder. findViewHolderForAdapterPosition returns null for a position that was not laid
        // out, which would throw a NullPointerException in the loop below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // A null adapter or an empty one yields an empty list rather than an error.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static View row(RecyclerView rv, int nameId, String name) {
        for (View row : rowViews(rv)) {
            // The first row whose name matches is returned, so with duplicate names later rows are
            // never reached. nameId must refer to a TextView, or the cast throws.
            if (((TextView) row.findViewById(nameId)).getText().toString().equals(name)) return row;
        }
        // Fails the test with the missing name instead of returning null to the caller.
        throw new AssertionError("no row " + name);
    }

    private static List<String> names(RecyclerView rv, int nameId) {
        List<String> names = new ArrayList<>();
        // Keeps the adapter's order, so callers compare order directly or sort the result first.
        for (View row : rowViews(rv)) names.add(((TextView) row.findViewById(nameId)).getText().toString());
        return names;
    }

    /** Taps the row of a result in the Files tab and returns the screen it starts. */
    private Intent openFromFilesTab(String name, int rows) {
        // Keeps the activity in the main field for later taps on the same list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(R.id.main_files));
        RecyclerView rv = main.findViewById(R.id.fragment_files_rv1);
        // Waits until the list holds exactly the expected number of rows. This gives the files tab
        // time to finish loading before a row is searched, and it also checks that no extra files
        // appear.
        Device.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        // Clicks the row's item_files_list1_layout child, not the row itself, because that child
        // is the view that receives the click.
        tap(row(rv, R.id.item_files_list1_name, name).findViewById(R.id.item_files_list1_layout));
        return started();
    }

    private static Intent started() {
        // Takes the oldest queued Intent and removes it from the queue. It returns null once the
        // queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checks the target before building it, so a tap that opens the wrong screen fails here
        // with both class names. A null intent throws a NullPointerException instead.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The reader's convert button: the tool list for this file. */
    private static RecyclerView toolList(TbsWebviewActivity reader) {
        View convert = reader.findViewById(R.id.activity_tbs_webview_zhuanhuan);
        // The convert button must be visible before it is tapped; a hidden button fails here
        // rather than in the dialog lookup.
        assertEquals(View.VISIBLE, convert.getVisibility());
        tap(convert);
        // The tool list lives in the most recently shown dialog, so this depends on the tap
        // opening no other dialog after it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.dialog_zhuanhuan_tab_rv);
    }

    private static FileInForBean data(Intent intent) {
        // Tool screens receive the file as JSON in the "data" extra, unlike the reader, which gets
        // a plain "path" extra.
        return new Gson().fromJson(intent.getStringExtra("data"), FileInForBean.class);
    }

    @Test
    public void aPdfOpensInThePdfViewWithItsToolsAndATapOpensThatTool() throws Exception {
        // Three pages, so the page list below must show exactly 3 items.
        File manual = pdf(new File(App.APP_DOWN_PATH, "manual.pdf"), 3);
        Intent intent = openFromFilesTab("manual.pdf", 1);
        assertEquals(manual.getAbsolutePath(), new File(intent.getStringExtra("path")).getAbsolutePath());
        // "文件库" is the title the Files tab puts in the extra for the reader.
        assertEquals("文件库", intent.getStringExtra("title"));
        TbsWebviewActivity reader = open(TbsWebviewActivity.class, intent);

        RecyclerView pages = reader.findViewById(R.id.activity_tbs_webview_pdfView);
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals(3, pages.getAdapter().getItemCount());
        RecyclerView tools = toolList(reader);
        assertEquals(Arrays.asList("PDF转Word", "PDF转Excel", "PDF转PPT", "PDF转Html", "PDF转图片", "PDF转TXT", "PDF拆分", "PDF压缩",
            "PDF解密", "PDF图片获取", "PDF旋转", "PDF转CAD"), names(tools, R.id.item_zhuanhuan_tab_text));

        tap(row(tools, R.id.item_zhuanhuan_tab_text, "PDF拆分"));
        Intent split = started();
        assertEquals(PdfSplitActivity.class.getName(), split.getComponent().getClassName());
        assertEquals(manual.getAbsolutePath(), new File(data(split).getPath()).getAbsolutePath());
        assertEquals("PDF拆分", split.getStringExtra("title"));
        // Opening a tool finishes the reader, so going back does not return to it.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void wordAndTxtGoToTheReaderWithTheirTools() throws Exception {
        // The content is not a real docx; the reader still has to offer Word tools for it based on
        // the file name.
        File docx = write(new File(App.APP_DOWN_PATH, "letter.docx"), "not a real document");
        write(new File(App.APP_DOWN_PATH, "notes.txt"), "hello reader");
        // Two files exist, so openFromFilesTab waits for two rows before tapping notes.txt.
        TbsWebviewActivity reader = open(TbsWebviewActivity.class, openFromFilesTab("notes.txt", 2));
        FrameLayout container = reader.findViewById(R.id.activity_tbs_webview_addview);
        // Text is shown by adding views to the container, so the test waits for a first child
        // before reading the text.
        Device.waitFor(() -> container.getChildCount() > 0);
        assertTrue(textsOf(container).contains("hello reader"));
        assertEquals(Arrays.asList("TXT转PDF"), names(toolList(reader), R.id.item_zhuanhuan_tab_text));

        RecyclerView files = main.findViewById(R.id.fragment_files_rv1);
        // Reuses the main activity from the first open; its list still holds both files.
        tap(row(files, R.id.item_files_list1_name, "letter.docx").findViewById(R.id.item_files_list1_layout));
        TbsWebviewActivity word = open(TbsWebviewActivity.class, started());
        assertEquals("不支持预览该文档", ShadowToast.getTextOfLatestToast()); // the reader stand-in shows plain text only
        RecyclerView tools = toolList(word);
        assertEquals(Arrays.asList("Word转PDF", "Word转图片", "Word压缩"), names(tools, R.id.item_zhuanhuan_tab_text));
        tap(row(tools, R.id.item_zhuanhuan_tab_text, "Word转PDF"));
        Intent tool = started();
        assertEquals(PdfToWordActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(docx.getAbsolutePath(), new File(data(tool).getPath()).getAbsolutePath());
        assertEquals("Word转PDF", tool.getStringExtra("title"));
    }

    private static String textsOf(View v) {
        // A TextView returns its own text. Other groups concatenate their children's text depth
        // first, and any other view adds "".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(textsOf(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void anImageOpensInTheImagePreview() throws Exception {
        // The image is the 9-byte text, so the size label must read "9B" and the format label
        // comes from the extension.
        File png = write(new File(App.APP_DOWN_PATH, "photo.png"), "png bytes");
        ImageYuLan2Activity preview = open(ImageYuLan2Activity.class, openFromFilesTab("photo.png", 1));
        assertEquals("photo.png", ((TextView) preview.findViewById(R.id.activity_image_yulan2_title)).getText().toString());
        assertEquals("png", ((TextView) preview.findViewById(R.id.activity_image_yulan2_geshi)).getText().toString());
        assertEquals("9B", ((TextView) preview.findViewById(R.id.activity_image_yulan2_size)).getText().toString());
        // A single image opens with one item in the preview list.
        assertEquals(1, ((RecyclerView) preview.findViewById(R.id.activity_image_yulan2_rv)).getAdapter().getItemCount());
        assertTrue(png.exists());
    }

    @Test
    public void anImageFolderListsItsImagesAndOpensEach() throws Exception {
        File folder = new File(App.APP_FOLDER_PATH, "scan1");
        File p1 = write(new File(folder, "p1.png"), "one");
        File p2 = write(new File(folder, "p2.png"), "two");
        Intent intent = openFromFilesTab("scan1", 1);
        assertEquals("预览图片", intent.getStringExtra("title"));
        ImageFolderYulanActivity gallery = open(ImageFolderYulanActivity.class, intent);
        assertEquals("scan1", ((TextView) gallery.findViewById(R.id.activity_folderlist_title)).getText().toString());
        RecyclerView rv = gallery.findViewById(R.id.activity_folderlist_rv);
        // Position labels are two digits with a leading zero, so two images show "01" and "02".
        assertEquals(Arrays.asList("01", "02"), names(rv, R.id.item_folder_files_list_pos));

        // Taps the second row, index 1, which must pass pos 1 along with the whole folder list.
        tap(rowViews(rv).get(1));
        Intent image = started();
        assertEquals(ImageYuLan2Activity.class.getName(), image.getComponent().getClassName());
        List<FolderFileBean> list = new Gson().fromJson(image.getStringExtra("data"), new TypeToken<List<FolderFileBean>>() {}.getType());
        assertEquals(1, image.getIntExtra("pos", -1));
        assertEquals(2, list.size());
        // The order of files in the list is not asserted, so the check only requires that entry 1
        // is one of the two images.
        assertTrue(Arrays.asList(p1.getAbsolutePath(), p2.getAbsolutePath()).contains(list.get(1).getPath()));
    }

    @Test
    public void aZipIsUnzippedThenListedAndEachFileOpens() throws Exception {
        File zip = new File(App.APP_DOWN_PATH, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("page.html"));
            out.write("<html><title>t</title><body>hi</body></html>".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("doc.pdf"));
            // The PDF is first saved to a temporary file, then its bytes are copied into the
            // archive entry, because PDFBox saves to a File here.
            File tmp = pdf(File.createTempFile("doc", ".pdf"), 2);
            out.write(java.nio.file.Files.readAllBytes(tmp.toPath()));
            out.putNextEntry(new ZipEntry("pic.png"));
            out.write("png".getBytes("UTF-8"));
        }
        Intent intent = openFromFilesTab("pack.zip", 1);
        assertEquals("解压成功!", ShadowToast.getTextOfLatestToast());
        // The archive is extracted next to it into a folder named after it without the extension,
        // so pack.zip becomes pack.
        File dir = new File(App.APP_DOWN_PATH, "pack");
        assertTrue(new File(dir, "page.html").isFile());
        assertEquals(dir.getAbsolutePath(), new File(intent.getStringExtra("path")).getAbsolutePath());
        CadListActivity list = open(CadListActivity.class, intent);
        RecyclerView rv = list.findViewById(R.id.activity_cad_list_rv);
        // The list shows the extracted files sorted by name, not in the order they were zipped.
        assertEquals(Arrays.asList("doc.pdf", "page.html", "pic.png"), names(rv, R.id.item_files_list1_name));

        tap(row(rv, R.id.item_files_list1_name, "page.html").findViewById(R.id.item_files_list1_layout));
        WebViewActivity page = open(WebViewActivity.class, started());
        WebView web = page.findViewById(R.id.activity_web_view_webview);
        assertEquals("file://" + new File(dir, "page.html").getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getAllowFileAccess());

        tap(row(rv, R.id.item_files_list1_name, "doc.pdf").findViewById(R.id.item_files_list1_layout));
        TbsWebviewActivity reader = open(TbsWebviewActivity.class, started());
        // The two-page PDF inside the archive opens in the reader with 2 pages.
        assertEquals(2, ((RecyclerView) reader.findViewById(R.id.activity_tbs_webview_pdfView)).getAdapter().getItemCount());

        tap(row(rv, R.id.item_files_list1_name, "pic.png").findViewById(R.id.item_files_list1_layout));
        Intent image = started();
        assertEquals(ImageYuLan2Activity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("data").contains("pic.png"));
    }

    @Test
    public void theUnzipToolUnzipsAndItsListOpensTheFiles() throws Exception {
        // Grants storage read access up front, so the file list can scan external storage without
        // a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The archive sits in a download folder under external storage, where the unzip tool's
        // list is expected to find it.
        File zip = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download/pics.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html><body>hi</body></html>".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("read me".getBytes("UTF-8"));
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        tap(home.findViewById(R.id.fragment_home_gnZIPjieya));
        Intent toList = started();
        while (!toList.getComponent().getClassName().equals(FileListActivity.class.getName())) toList = started();
        FileListActivity list = open(FileListActivity.class, toList);
        RecyclerView rv = list.findViewById(R.id.activity_file_list_rv);
        Device.waitFor(() -> rv.getAdapter() != null);
        // The unzip hint is shown on the file list when it is opened for the unzip tool.
        assertEquals(View.VISIBLE, list.findViewById(R.id.activity_file_list_unzip_hint).getVisibility());

        tap(row(rv, R.id.item_files_list3_name, "pics.zip"));
        PdfToWordActivity tool = open(PdfToWordActivity.class, started());
        // The tool screen gets the exact absolute archive path inside its JSON data.
        assertEquals(zip.getAbsolutePath(), data(tool.getIntent()).getPath());
        tap(tool.findViewById(R.id.activity_pdftoword_ok));
        assertEquals("解压成功!", ShadowToast.getTextOfLatestToast());
        UnZipListActivity unzipped = open(UnZipListActivity.class, started());
        RecyclerView files = unzipped.findViewById(R.id.activity_un_zip_list_rv);
        // Sorted because the order of extracted files is not fixed here; sorted changes the list
        // in place and returns it.
        assertEquals(Arrays.asList("index.html", "readme.txt"), sorted(names(files, R.id.item_files_list1_name)));
        tap(row(files, R.id.item_files_list1_name, "index.html").findViewById(R.id.item_files_list1_layout));
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Here HTML opens through a "url" extra built from App.unzipPath plus the archive name
        // without its extension.
        assertEquals("file://" + new File(App.unzipPath, "pics/index.html").getAbsolutePath(), page.getStringExtra("url"));

        // back on the unzip tool's list: the badge counts the unzipped folders and opens them
        FileListActivity again = open(FileListActivity.class, toList);
        assertEquals("1", ((TextView) again.findViewById(R.id.activity_file_list_yizhuannumber)).getText().toString());
        tap(again.findViewById(R.id.activity_file_list_yizhuan));
        UnZipListActivity done = open(UnZipListActivity.class, started());
        RecyclerView folders = done.findViewById(R.id.activity_un_zip_list_rv);
        assertEquals(Arrays.asList("pics"), names(folders, R.id.item_files_list1_name));
        // Tapping a folder row replaces the rows of the same RecyclerView with that folder's
        // files, which is why folders is read again.
        tap(row(folders, R.id.item_files_list1_name, "pics").findViewById(R.id.item_files_list1_layout));
        assertEquals(Arrays.asList("index.html", "readme.txt"), sorted(names(folders, R.id.item_files_list1_name)));
        tap(row(folders, R.id.item_files_list1_name, "readme.txt").findViewById(R.id.item_files_list1_layout));
        Intent reader = started();
        assertEquals(TbsWebviewActivity.class.getName(), reader.getComponent().getClassName());
        // Text files from the extracted folder go to the reader with a plain absolute "path"
        // extra.
        assertEquals(new File(App.unzipPath, "pics/readme.txt").getAbsolutePath(), reader.getStringExtra("path"));
    }

    private static List<String> sorted(List<String> names) {
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void aVideoPlaysPausesAndShowsItsTime() throws Exception {
        File clip = write(new File(App.APP_DOWN_PATH, "clip.mp4"), "video");
        // Registers fake media info for the clip's path: 65000 ms long with no preparation delay,
        // so the player's duration is known without decoding the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        VideoYuLanActivity video = open(VideoYuLanActivity.class, openFromFilesTab("clip.mp4", 1));
        TextView now = video.findViewById(R.id.activity_video_yu_lan_nowtime);
        View play = video.findViewById(R.id.activity_video_yu_lan_play), pause = video.findViewById(R.id.activity_video_yu_lan_btn_pause);

        assertEquals("clip.mp4", ((TextView) video.findViewById(R.id.activity_video_yu_lan_title)).getText().toString());
        // 65000 ms is 65 s, which is 1 minute 5 seconds and shows as "01:05"; the progress bar max
        // uses the raw milliseconds.
        assertEquals("01:05", ((TextView) video.findViewById(R.id.activity_video_yu_lan_alltime)).getText().toString());
        assertEquals(65_000, ((ProgressBar) video.findViewById(R.id.activity_video_yu_lan_progressbar)).getMax());
        // Playback starts on its own, so the pause button is visible before any tap.
        assertEquals(View.VISIBLE, pause.getVisibility());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(12));
        // After 12 seconds of shadow clock the current time reads "00:12" once the UI update has
        // run.
        Device.waitFor(() -> now.getText().toString().equals("00:12"));
        pause.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        // While paused, 30 more seconds must not move the shown time past "00:12".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        ShadowLooper.idleMainLooper();
        assertEquals("00:12", now.getText().toString());

        play.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Resuming adds 3 seconds to the stored 12, so the label reaches "00:15".
        Device.waitFor(() -> now.getText().toString().equals("00:15"));
    }

    @Test
    public void aDocumentOpenedFromAnotherAppIsCopiedAndShownInThePreview() throws Exception {
        File shared = pdf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "from-chat.pdf"), 2);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "application/pdf");
        // Checks through the package manager that a PDF view Intent resolves to OpenFileActivity,
        // so the manifest filter is tested as well as the copying.
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(OpenFileActivity.class.getName(), entry.activityInfo.name);
        Robolectric.buildActivity(OpenFileActivity.class, view).setup();
        Intent in = started();
        // The shared file is copied into App.APP_DOWN_PATH under its own name, and the next screen
        // receives that copy's path.
        assertEquals(new File(App.APP_DOWN_PATH, "from-chat.pdf").getPath(), in.getStringExtra("path"));
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(new File(in.getStringExtra("path")).toPath()));
        open(MainActivity.class, in);
        ShadowLooper.idleMainLooper();
        Intent intent = started();
        while (intent != null && !intent.getComponent().getClassName().equals(TbsWebviewActivity.class.getName())) intent = started();
        assertEquals("预览", intent.getStringExtra("title"));
        // "isFenXiang" marks the reader as opened from a file shared by another app.
        assertEquals("isFenXiang", intent.getStringExtra("handleType"));
        TbsWebviewActivity reader = open(TbsWebviewActivity.class, intent);
        assertEquals(2, ((RecyclerView) reader.findViewById(R.id.activity_tbs_webview_pdfView)).getAdapter().getItemCount());
        // The shared PDF gets the same 12 tools as a PDF opened from the Files tab.
        assertEquals(12, toolList(reader).getAdapter().getItemCount());
    }
}

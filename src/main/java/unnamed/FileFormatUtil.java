/*
 * Gathers static helpers used throughout the app: path and name formatting, folder creation and
 * deletion, zip extraction, media-store queries and scans, bitmap decoding and recolouring, pinyin
 * conversion, device, package and permission helpers, and small view tweaks. Most helpers stand
 * alone, but some chain: getNewPath builds on getAvailableFileName, getVideoFile on
 * FileSearchUtil, and getBitmapFromPath's mutable flag lets replaceBitmapColor2 edit in place. The
 * only shared state is the click time read by isFastClick and a lazily built transliterator. Many
 * helpers reach the application through App.getInstance(), so the App must exist before they run.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.icu.text.Transliterator;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ZipUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.bean.PathBean;
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** File names and sizes, folders, zip, media scan, bitmaps, device info, permissions and small view helpers. */
public final class FileFormatUtil {
    /**
     * Shared by every isFastClick caller, whatever interval they pass; it is 0 until the first
     * accepted click.
     */
    private static long lastClickTime;
    /**
     * Built on first use by getPingYin and reused after that.
     */
    private static Transliterator pinyin;

    private FileFormatUtil() {
    }

    /** The extension without the dot, "" when there is none. */
    public static String getFileType(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder: "a.b/c" gives "", while "a/c.pdf" gives
        // "pdf".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    /** The last segment of a path or URL. */
    public static String getFileName(String url) {
        if (url == null) return "";
        // Without a slash lastIndexOf is -1, so the whole string comes back.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** name itself when dir has no such file, else "base(1).ext", "base(2).ext" ... */
    public static String getAvailableFileName(String name, String dir) {
        if (!new File(dir, name).exists()) return name;
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        // Example: with "a.pdf" and "a(1).pdf" present the loop stops at 2 and returns "a(2).pdf";
        // a name with no dot, such as "notes", becomes "notes(1)".
        int i = 1;
        while (new File(dir, base + "(" + i + ")" + ext).exists()) i++;
        return base + "(" + i + ")" + ext;
    }

    public static String getNewPath(String dir, String name) {
        // dir is joined with no separator, so it must end with "/", as getSaveImagePath's result
        // does.
        return dir + getAvailableFileName(name, dir);
    }

    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Sizes below 1024 show as whole bytes; larger units get two decimals, e.g. 1536 gives
        // "1.50KB". The decimal separator follows the default locale.
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024d) + "KB";
        // 1024*1024*1024 still fits in an int, so this bound does not overflow.
        if (size < 1024 * 1024 * 1024) return df.format(size / 1048576d) + "MB";
        return df.format(size / 1073741824d) + "GB";
    }

    /** Milliseconds as mm:ss, or HH:mm:ss from one hour on. */
    public static String formatDuration(long millis) {
        // Sub-second parts are truncated: 3725000 gives "01:02:05" and 125000 gives "02:05".
        long s = millis / 1000;
        return s >= 3600 ? String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static String getCurrentTimeString() {
        // Year down to second with no separators between the parts.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    /** A string of length random digits. */
    public static String getRandomCode(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        // Each digit is drawn independently, so leading zeros can occur; a zero or negative length
        // gives "".
        for (int i = 0; i < length; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** The album folder files are saved to (ends with "/"). */
    public static String getSaveImagePath() {
        return StorageUtils.getSDCardPathByEnvironment() + "/DCIM/";
    }

    public static String getImageCachePath() {
        return App.imageCacheDir;
    }

    public static void createDir(String path) {
        // Makes any missing parents too; an existing folder is left untouched.
        new File(path).mkdirs();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) return;
        // listFiles is null for a plain file, so files skip the loop; children go first because a
        // folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteDir(child);
        }
        file.delete();
    }

    public static void deleteDir(String path) {
        if (path != null) deleteDir(new File(path));
    }

    /** Deletes everything in the folder, and the folder itself when deleteSelf is set. */
    public static void deleteFolder(String path, boolean deleteSelf) {
        if (path == null) return;
        File dir = new File(path);
        if (deleteSelf) {
            // Deleting the folder recursively already clears its contents.
            deleteDir(dir);
            return;
        }
        // A missing folder gives null here, and nothing happens.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) deleteDir(child);
        }
    }

    /** Extracts zipFile into destDir, reading entry names as GBK (archives made on Windows). */
    public static void unzipFile(File zipFile, String destDir) throws IOException {
        // Entry names decode as GBK; try-with-resources closes the archive even when an entry
        // fails.
        try (ZipFile zip = new ZipFile(zipFile, Charset.forName("GBK"))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                String destRoot = new File(destDir).getCanonicalPath() + File.separator;
                // The trailing separator on both sides keeps "/dest2" from passing as inside
                // "/dest" while the root itself still passes. An entry such as "../x" resolves
                // outside and aborts the call, and files already written stay in place.
                if (!(out.getCanonicalPath() + File.separator).startsWith(destRoot)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because archives may list files without separate
                // folder entries.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                }
            }
        }
    }

    /** Extracts zipFile into destDir with UTF-8 entry names. */
    public static void unzipFileLegacy(File zipFile, String destDir) throws IOException {
        ZipUtils.unzipFile(zipFile, new File(destDir));
    }

    public static Bitmap getBitmapFromPath(String path, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable lets replaceBitmapColor2 edit the result in place instead of copying;
        // decodeFile returns null for unreadable or non-image files.
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Replaces every pixel of oldColor with newColor. */
    public static Bitmap replaceBitmapColor2(Bitmap bitmap, int oldColor, int newColor) {
        // A mutable input is changed and returned itself; an immutable one is first copied to
        // ARGB_8888, and the original stays as it was.
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Colours compare as whole ARGB ints, alpha included, so only exact matches change.
            if (pixels[i] == oldColor) pixels[i] = newColor;
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    public static void notifyMediaScan(Context context, String path) {
        // Null MIME types let the scanner infer the type from the extension, and no completion
        // callback is passed.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Media-scans the files in the download folder (the scan runs in the background). */
    public static void refresh() {
        // Only the folder's direct children are listed, not files in subfolders; a missing folder
        // gives null and ends the call.
        File[] files = new File(App.APP_DOWN_PATH).listFiles();
        if (files == null) return;
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getAbsolutePath();
        MediaScannerConnection.scanFile(App.getInstance(), paths, null, null);
    }

    /** Paths of the media store's files that end with one of the suffixes. */
    public static List<String> getFilePaths(Context context, String... suffixes) {
        List<String> paths = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String suffix : suffixes) {
            if (suffix.isEmpty()) continue;
            where.append(where.length() == 0 ? "" : " OR ").append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
            // Suffix "pdf" or ".pdf" both bind "%.pdf", matching paths that end in it.
            args.add("%" + (suffix.startsWith(".") ? suffix : "." + suffix));
        }
        // With no usable suffix the query is skipped and the empty list is returned.
        if (args.isEmpty()) return paths;
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA}, where.toString(), args.toArray(new String[0]), null)) {
            // query can return null; try-with-resources accepts a null resource, and the null
            // check ends the loop.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Media-store rows can outlive their files, so only paths that still exist are
                // kept.
                if (path != null && new File(path).exists()) paths.add(path);
            }
        }
        return paths;
    }

    /** The video files on external storage (ToolRegistry.videoSuffixes). */
    public static List<VideoFileBean> getVideoFile() {
        List<VideoFileBean> videos = new ArrayList<>();
        // Walks all of external storage on the calling thread and makes one bean per matching
        // file, with its path, name, modification time and size.
        for (File file : FileSearchUtil.searchFiles(Environment.getExternalStorageDirectory(), ToolRegistry.videoSuffixes)) {
            VideoFileBean bean = new VideoFileBean();
            bean.setPath(file.getAbsolutePath());
            bean.setFileName(file.getName());
            bean.setModfiedTime(file.lastModified());
            bean.setSize(file.length());
            videos.add(bean);
        }
        return videos;
    }

    /** One breadcrumb per folder of path, the storage root shown as "手机存储". */
    public static List<PathBean> getPathList(String path) {
        String root = StorageUtils.getSDCardPathByEnvironment();
        // Example: with root "/storage/emulated/0", "/storage/emulated/0/Download/a" becomes
        // "手机存储/Download/a" and yields three crumbs; a path outside the root is kept as it is.
        String shown = path.startsWith(root) ? "手机存储" + path.substring(root.length()) : path;
        List<PathBean> list = new ArrayList<>();
        for (String part : shown.split("/")) {
            // Leading, trailing and doubled slashes give empty parts, which add no crumb.
            if (part.isEmpty()) continue;
            PathBean bean = new PathBean();
            bean.setTitle(part);
            list.add(bean);
        }
        return list;
    }

    /** Pinyin of the Chinese characters in text (lower case, no tones); other characters stay. */
    public static String getPingYin(String text) {
        // Han-Latin gives toned pinyin, Latin-ASCII strips the tone marks, and Any-Lower
        // lower-cases the result.
        if (pinyin == null) pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Lower");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                // Each Han character is transliterated alone and trimmed, so syllables join
                // without spaces: "文件a" gives "wenjiana".
                sb.append(pinyin.transliterate(String.valueOf(c)).trim());
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** A value of the manifest's application meta-data, "" when absent. */
    public static String getConfigValue(String key) {
        try {
            ApplicationInfo info = App.getInstance().getPackageManager()
                    .getApplicationInfo(App.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; numeric or boolean values turn
            // into their string form, e.g. 5 gives "5".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True when called again within intervalMillis of the last accepted click. */
    public static boolean isFastClick(int intervalMillis) {
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the check.
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks keep the old time: with 500 ms, taps at 0, 300 and 600 give false, true,
        // false.
        if (now - lastClickTime < intervalMillis) return true;
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such resource, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(App.getInstance());
    }

    public static boolean hasNavigationBar(Activity activity) {
        int id = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // Reads the platform's configuration flag; a missing resource id means false.
        return id > 0 && activity.getResources().getBoolean(id);
    }

    /** Light status-bar icons need API 23; older systems use a translucent status bar. */
    public static boolean useTranslucentStatus() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window works, since only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Keeps characters that a file name can't hold out of the field. */
    public static void setNameFilter(EditText editText) {
        // setFilters replaces any filters already on the field, such as a length limit.
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Drops the nine characters listed in the string, e.g. typing "a/b" inserts "ab".
                if ("\\/:*?\"<>|".indexOf(c) < 0) sb.append(c);
            }
            // Returning null accepts the input unchanged; otherwise the filtered text replaces it.
            return sb.length() == end - start ? null : sb;
        }});
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Results come back to onRequestPermissionsResult under App.storageRequestCode.
        requestPermissions(activity, permissions, App.storageRequestCode);
    }

    public static void requestStoragePermission(Activity activity) {
        requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /** Opens the app's page in the system settings. */
    public static void openPermissionSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static boolean canInstallUnknownApps() {
        // Before Android 8 there is no per-app install permission, so the answer is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || App.getInstance().getPackageManager().canRequestPackageInstalls();
    }

    public static void openInstallPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + App.getInstance().getPackageName()));
        // The activity is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // or startActivity throws.
        App.getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Brand, model, system version, API level and screen size. */
    public static String[] getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Order: brand, model, release, API level, then width x height in pixels, e.g.
        // "1080x2340".
        return new String[]{Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT),
                dm.widthPixels + "x" + dm.heightPixels};
    }

    public static String getChannelName() {
        return App.getInstance().getChannel();
    }

    /** A new device id, the same form App makes on first start. */
    public static String createImei() {
        // Removing the hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isWechatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isWechatInstalled() {
        return isWechatInstalled(App.getInstance());
    }

    public static boolean isWechatPaySupported() {
        return App.getInstance().getWxApi().getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which becomes
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Puts drawable on one side of textView: 1 top, 2 right, 3 bottom, anything else left. */
    public static void setTextDrawable(TextView textView, Drawable drawable, int position) {
        if (textView == null) return;
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size; without this it would draw at zero size.
        if (drawable != null) drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The other three sides are cleared; position 0 or 4 both mean left, and a null drawable
        // clears every side.
        textView.setCompoundDrawables(position < 1 || position > 3 ? drawable : null, position == 1 ? drawable : null,
                position == 2 ? drawable : null, position == 3 ? drawable : null);
    }

    public static void setRadioDrawables(RadioButton button, Drawable left, Drawable right) {
        // Bounds are set for the same reason as in setTextDrawable; top and bottom are cleared.
        if (left != null) left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        if (right != null) right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        button.setCompoundDrawables(left, null, right, null);
    }
}

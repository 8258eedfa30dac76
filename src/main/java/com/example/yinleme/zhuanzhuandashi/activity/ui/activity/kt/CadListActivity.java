/*
 * Lists the plain files directly inside a folder passed as the path extra and lets the user open,
 * share or save them. onCreate reads the extras, collects the non-directory entries into fileList,
 * and sorts them by the pinyin of the first two name characters. It then hands fileList to a
 * BaseQuickAdapter whose convert binds each row with its click, long-click and share handlers.
 * Opening a row dispatches by file type to an image, video, web or document viewer. Saving and
 * sharing the whole folder use a zip named after the folder in App.APP_DOWN_PATH, and each share
 * or save first checks App.isVip against "1", sending other users to OpenVipActivity.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.cadzhuanhuan.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean;
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider;
import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.AppLogger;
import unnamed.BasePresenter;
import unnamed.DensityUtils;
import unnamed.FileFormatUtil;
import unnamed.FileOperationUtils;
import unnamed.ImageLoaderUtils;
import unnamed.StorageUtils;
import unnamed.ToastUtils;
import unnamed.ToolRegistry;

@SuppressWarnings("unchecked")
public final class CadListActivity extends BaseActivity<BasePresenter> {
    /**
     * Folder being listed, taken from the path extra; the save button also builds its argument
     * from it.
     */
    public String path;
    /**
     * Every entry listFiles returned, directories included.
     */
    public List files;
    /**
     * Only the plain files of the folder. This same list backs the adapter, so sorting it before
     * setAdapter decides the row order.
     */
    public List fileList;
    /**
     * Folder name plus ".zip"; shareFile and saveToDcim read that archive from App.APP_DOWN_PATH.
     */
    public String zipName;
    /**
     * The handleType extra, passed on to the viewer, preview and VIP screens.
     */
    public String handleType;
    public Map viewCache;
    /**
     * Descending order: compares p2's key with p1's, where each key is FileFormatUtil.getPingYin
     * of the first two name characters. With keys "A" for p1 and "B" for p2 it returns
     * "B".compareTo("A") > 0, so p2 sorts first. A name shorter than two characters makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public static final int compareNamePinyinDesc(File p1, File p2) {
        String obj = p2.getName();
        int startIndex = 0;
        
        String substring = obj.substring(startIndex, 2);
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        String pinyin = FileFormatUtil.getPingYin(substring);
        String it = p1.getName();
        Intrinsics.checkNotNullExpressionValue(it, "u1.name");
        String substring2 = it.substring(startIndex, 2);
        Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        String pinyin1 = FileFormatUtil.getPingYin(substring2);
        Intrinsics.checkNotNullExpressionValue(pinyin1, "getPingYin(u1.name.substring(0,2))");
        return ((Comparable)((CharSequence)pinyin)).compareTo(((CharSequence)pinyin1));
    }

    /**
     * Ascending form of the comparator above. Only the first two characters count, so names that
     * agree there compare equal and keep their listFiles order under the stable sort.
     */
    public static final int compareNamePinyin(File p1, File p2) {
        String obj = p1.getName();
        int startIndex = 0;
        
        String substring = obj.substring(startIndex, 2);
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        String pinyin = FileFormatUtil.getPingYin(substring);
        String it = p2.getName();
        Intrinsics.checkNotNullExpressionValue(it, "u2.name");
        String substring2 = it.substring(startIndex, 2);
        Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        String pinyin1 = FileFormatUtil.getPingYin(substring2);
        Intrinsics.checkNotNullExpressionValue(pinyin1, "getPingYin(u2.name.substring(0,2))");
        return ((Comparable)((CharSequence)pinyin)).compareTo(((CharSequence)pinyin1));
    }

    public static final void onBackClicked(CadListActivity this$, View v) {
        Intrinsics.checkNotNullParameter(this$, "this$0");
        this$.finish();
    }

    

    /**
     * The share button shares the folder's zip, not a single row.
     */
    public static final void onShareClicked(CadListActivity this$, View v) {
        Intrinsics.checkNotNullParameter(this$, "this$0");
        this$.shareFile();
    }


    public static final void onSaveClicked(CadListActivity this$, View v) {
        Intrinsics.checkNotNullParameter(this$, "this$0");
        this$.saveToDcim((this$.path + ".zip"));
    }


    /**
     * Shares one row's file through a chooser. Users who are not VIP are sent to OpenVipActivity
     * instead.
     */
    public static final void onItemShareClicked(CadListActivity this$, File file, View v) {
        Intrinsics.checkNotNullParameter(this$, "this$0");
        try {
            if (Intrinsics.areEqual(App.isVip, "1")) {
                String pkg = this$.getPackageManager().getPackageInfo(this$.getPackageName(), 0).packageName;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(((Context)this$), (pkg + ".fileprovider"), new File(file != null ? file.getAbsolutePath() : null));
                    Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(this@CadLi\u2026\",File(p1?.absolutePath))");
                } else {
                    uri = Uri.fromFile(new File(file != null ? file.getAbsolutePath() : null));
                    Intrinsics.checkNotNullExpressionValue(uri, "fromFile(File(p1?.absolutePath))");
                }
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.setType(ToolRegistry.getInstance().getMimeType(file != null ? file.getName() : null));
                this$.startActivity(Intent.createChooser(shareIntent, ("分享" + (file != null ? file.getName() : null) + "到")));
            } else {
                this$.startActivity(new Intent(((Context)this$), OpenVipActivity.class));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    /**
     * Opens a tapped row by type, testing image, video, html and cad in that order; the first hit
     * wins. Image types go to previewFile, unless ToolRegistry flags them as tiff-like, which only
     * shows a toast. The video and cad tests are substring checks on the upper-cased suffix list,
     * so any type contained in an entry matches. The html test asks whether the type contains
     * "HTML". Any other file opens TbsWebviewActivity with the same extras as the cad branch, an
     * empty password included.
     */
    public static final void onItemClicked(File file, CadListActivity this$, View v) {
        Intrinsics.checkNotNullParameter(this$, "this$0");
        // The image check is an exact match against the entries of the upper-cased list string.
        if (hasSuffixIn(ToolRegistry.imageSuffixes, FileFormatUtil.getFileType(file != null ? file.getName() : null))) {
            if (ToolRegistry.getInstance().isTiffLikeFormat(file != null ? file.getName() : null)) {
                ToastUtils.show("该文件不支持预览!");
                return;
            }
            this$.previewFile(file != null ? file.getAbsolutePath() : null);
        } else if (StringsKt.contains(ToolRegistry.videoSuffixes.toUpperCase(), FileFormatUtil.getFileType(file != null ? file.getName() : null).toUpperCase(), false)) {
            Intent intent = new Intent(((Context)this$), VideoYuLanActivity.class);
            intent.putExtra("path", file != null ? file.getAbsolutePath() : null);
            this$.startActivity(intent);
        } else if (StringsKt.contains(FileFormatUtil.getFileType(file != null ? file.getAbsolutePath() : null).toUpperCase(), "html".toUpperCase(), false)) {
            Intent intent = new Intent(((Context)this$), WebViewActivity.class);
            intent.putExtra("url", ("file://" + (file != null ? file.getAbsolutePath() : null)));
            intent.putExtra("type", "padtohtml");
            this$.startActivity(intent);
        } else if (StringsKt.contains(ToolRegistry.cadSuffixes.toUpperCase(), FileFormatUtil.getFileType(file != null ? file.getAbsolutePath() : null).toUpperCase(), false)) {
            Intent intent = new Intent(((Context)this$), TbsWebviewActivity.class);
            intent.putExtra("path", file != null ? file.getAbsolutePath() : null);
            intent.putExtra("title", this$.getTitle());
            intent.putExtra("password", "");
            intent.putExtra("handleType", this$.getHandleType());
            this$.startActivity(intent);
        } else {
            Intent intent = new Intent(((Context)this$), TbsWebviewActivity.class);
            intent.putExtra("path", file != null ? file.getAbsolutePath() : null);
            intent.putExtra("title", this$.getTitle());
            intent.putExtra("password", "");
            intent.putExtra("handleType", this$.getHandleType());
            this$.startActivity(intent);
        }
    }


    public static final boolean onItemLongClicked(File file, View v) {
        if (StringsKt.contains(FileFormatUtil.getFileType(file != null ? file.getAbsolutePath() : null).toUpperCase(), "html".toUpperCase(), false)) {
            AppLogger.log(("p1?.absolutePath:" + (file != null ? file.getAbsolutePath() : null)));
            FileFormatUtil.copyToClipboard(("file://" + (file != null ? file.getAbsolutePath() : null)));
        }
        return true;
    }


    /**
     * Every field starts non-null and empty, so handlers and sortFiles see valid values before
     * onCreate fills them.
     */
    public CadListActivity() {
        super();
        
        this.path = "";
        this.files = ((List)(new ArrayList()));
        this.fileList = ((List)(new ArrayList()));
        this.zipName = "";
        this.handleType = "";
        this.viewCache = ((Map)(new LinkedHashMap()));
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    public final String getHandleType() {
        return this.handleType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cad_list);
        
        Object params = this.findCachedView(R.id.layout_status_height).getLayoutParams();
        ((ViewGroup.LayoutParams)params).height = FileFormatUtil.getStatusBarHeight((Context)this);
        
        CadListActivity activity = this;
        ((ImageView)this.findCachedView(R.id.activity_cad_list_back)).setOnClickListener(v -> onBackClicked(activity, v));
        
        
        // String.valueOf turns a missing extra into the text "null", so path and handleType are
        // never null. A missing path becomes a relative path named null and is left to the exists
        // check below.
        this.path = String.valueOf(this.getIntent().getStringExtra("path"));
        this.handleType = String.valueOf(this.getIntent().getStringExtra("handleType"));
        
        // The zip name comes from the folder name. Share and save use it to find the archive under
        // App.APP_DOWN_PATH.
        this.zipName = (FileFormatUtil.getFileName(this.path) + ".zip");
        
        String p0 = this.path;
        File rootFile = new File(p0);
        if (rootFile.exists() && rootFile.isDirectory()) {
            // listFiles returns null on an I/O error even for an existing directory, and the check
            // then throws NullPointerException out of onCreate.
            Object obj = rootFile.listFiles();
            Intrinsics.checkNotNullExpressionValue(obj, "rootFile!!.listFiles()");
            this.files = ArraysKt.toList(((Object[])obj));
            Iterable v = this.files;
            // index only feeds the overflow guard. Entries are filtered by isDirectory, so
            // subfolders never reach fileList.
            int index = 0;
            for (Object item : v) {
                int i = index;
                index = index + 1;
                if (i < 0) 
                    CollectionsKt.throwIndexOverflow();
                File it = ((File)item);
                if (!it.isDirectory()) {
                    this.fileList.add(it);
                } 
            } 
        } else {
            ToastUtils.show("文件不存在!");
        } 
        
        
        // Mode 1 sorts ascending. A comparator exception, such as one from a one-character name,
        // is swallowed here, and the rows show without a completed sort.
        try {
            this.sortFiles(this.fileList, 1);
        } catch (Exception exception) {
            
        } 
        
        
        ((LinearLayout)this.findCachedView(R.id.activity_cad_list_fenxiang)).setOnClickListener(v -> onShareClicked(activity, v));
        
        ((LinearLayout)this.findCachedView(R.id.activity_cad_list_save)).setOnClickListener(v -> onSaveClicked(activity, v));
        
        ((RecyclerView)this.findCachedView(R.id.activity_cad_list_rv)).setLayoutManager(((RecyclerView.LayoutManager)new LinearLayoutManager((Context)this)));
        ((RecyclerView)this.findCachedView(R.id.activity_cad_list_rv)).addItemDecoration(((RecyclerView.ItemDecoration)new MyRecyclerViewDivider(((Context)this), 0, DensityUtils.dp2px(1.0F), ContextCompat.getColor(((Context)this).getApplicationContext(), R.color.theme_bg))));
        ((RecyclerView)this.findCachedView(R.id.activity_cad_list_rv)).setAdapter(((RecyclerView.Adapter)new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_files_list1, this.fileList) {
            // Binds a row each time a holder is shown. The listeners are set again on every call
            // because holders are recycled, so a tap always reaches the file now shown in that
            // row.
            @Override
            public void convert(BaseViewHolder holder, File item) {
                if (holder != null) {
                    holder.setText(R.id.item_files_list1_name, item != null ? item.getName() : null);
                }
                // The pattern gives minute precision in 24-hour time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Long modified = item != null ? item.lastModified() : null;
                String time = TimeUtils.millis2String(modified, format);
                ImageView icon = holder != null ? (ImageView)holder.getView(R.id.item_files_list1_image) : null;
                ImageView shareVip = holder != null ? (ImageView)holder.getView(R.id.item_files_list1_fenxiang_vip) : null;
                View shareButton = holder != null ? (RelativeLayout)holder.getView(R.id.item_files_list1_fenxiang) : null;
                if (holder != null) {
                    holder.setText(R.id.item_files_list1_time, time);
                }
                SwipeMenuLayout swipeLayout = holder != null ? (SwipeMenuLayout)holder.getView(R.id.item_files_list1_swipemenu) : null;
                // Swiping is turned off for every row.
                swipeLayout.setSwipeEnable(false);
                if (holder != null) {
                    holder.setText(R.id.item_files_list1_size, FileFormatUtil.formatFileSize(item.length()));
                }
                // Image files use their own content as the icon; other types get the icon
                // ToolRegistry returns for their suffix.
                if (hasSuffixIn(ToolRegistry.imageSuffixes, FileFormatUtil.getFileType(item != null ? item.getName() : null))) {
                    ImageLoaderUtils.loadImage(item != null ? item.getAbsolutePath() : null, icon, R.drawable.jpg);
                } else {
                    ImageLoaderUtils.loadImage(ToolRegistry.getInstance().getToolIcon(CadListActivity.this, FileFormatUtil.getFileType(item != null ? item.getName() : null), 1), icon, R.drawable.jpg);
                }
                // 8 and 0 are View.GONE and View.VISIBLE: the share badge is hidden for VIP users
                // and shown otherwise.
                if (Intrinsics.areEqual(App.isVip, "1")) {
                    shareVip.setVisibility(8);
                } else {
                    shareVip.setVisibility(0);
                }
                if (shareButton != null) {
                    shareButton.setOnClickListener(v -> onItemShareClicked(CadListActivity.this, item, v));
                }
                if (holder != null) {
                    View itemLayout = (LinearLayout)holder.getView(R.id.item_files_list1_layout);
                    if (itemLayout != null) {
                        itemLayout.setOnClickListener(v -> onItemClicked(item, CadListActivity.this, v));
                    }
                }
                if (holder != null) {
                    View itemLayout = (LinearLayout)holder.getView(R.id.item_files_list1_layout);
                    if (itemLayout != null) {
                        itemLayout.setOnLongClickListener(v -> onItemLongClicked(item, v));
                    }
                }
            }
        }));
        ((TextView)this.findCachedView(R.id.activity_cad_list_hint)).setText(("文件夹路径:" + StringsKt.replace(this.path, StorageUtils.getSDCardPathByEnvironment(), "手机存储", false)));
    }

    /**
     * App.isVip is read again on each resume, so the save and share badges follow any change made
     * while another screen was on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        if (Intrinsics.areEqual(App.isVip, "1")) {
            ((ImageView)this.findCachedView(R.id.activity_cad_list_save_vip)).setVisibility(8);
            ((ImageView)this.findCachedView(R.id.activity_cad_list_fenxiang_vip)).setVisibility(8);
        } else {
            ((ImageView)this.findCachedView(R.id.activity_cad_list_save_vip)).setVisibility(0);
            ((ImageView)this.findCachedView(R.id.activity_cad_list_fenxiang_vip)).setVisibility(0);
        } 
    }

    /**
     * Same memo as in AboutActivity: a lookup that returns null is not cached and is repeated on
     * the next call.
     */
    public View findCachedView(int i) {
        Map cache = this.viewCache;
        View view = ((View)cache.get(i));
        if (view == null) {
            Object object = this.findViewById(i);
            if (object == null) 
                return null;
            else {
                cache.put(i, object);
                return ((View)object);
            } 
        } 
        return view;
    }

    /**
     * Sorts oldList in place and returns the same list. imodel 0 selects descending order and any
     * other value ascending; with keys "A" and "B", mode 0 puts "B" first and mode 1 puts "A"
     * first.
     */
    public final List sortFiles(List oldList, int imodel) {
        Intrinsics.checkNotNullParameter(oldList, "oldList");
        if (imodel == 0) {
            CollectionsKt.sortWith(((List)oldList), (Comparator<File>)(p1, p2) -> CadListActivity.compareNamePinyinDesc(p1, p2));
        } else {
            CollectionsKt.sortWith(((List)oldList), (Comparator<File>)(p1, p2) -> CadListActivity.compareNamePinyin(p1, p2));
        } 
        return oldList;
    }

    /**
     * Shares the archive App.APP_DOWN_PATH + zipName, not the folder. getPackageInfo throws a checked
     * exception, which sneakyThrow rethrows unchanged.
     */
    public final void shareFile() {
        try {
            if (Intrinsics.areEqual(App.isVip, "1")) {

                // For example, a zipName of "plans.zip" shares App.APP_DOWN_PATH + "plans.zip",
                // and the MIME type is also looked up from zipName.
                String newPaht = (App.APP_DOWN_PATH + this.zipName);
                AppLogger.log(("pathpath:" + newPaht));
                Intent shareIntent = new Intent("android.intent.action.SEND");
                
                
                
                String pkg = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
                Uri uri;
                // Content URI from API 24 on, for the same reason as in onItemShareClicked.
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(((Context)this), (pkg + ".fileprovider"), new File(newPaht));
                    Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(this!!,pac\u2026provider\", File(newPaht))");
                } else {
                    uri = Uri.fromFile(new File(newPaht));
                    Intrinsics.checkNotNullExpressionValue(uri, "fromFile(File(newPaht))");
                } 
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.setType(ToolRegistry.getInstance().getMimeType(this.zipName));
                this.startActivity(Intent.createChooser(shareIntent, ("分享" + this.zipName + "到")));
            } else {
                // Non-VIP users go to OpenVipActivity, carrying handleType.
                Intent intent = new Intent(((Context)this), OpenVipActivity.class);
                intent.putExtra("handleType", this.handleType);
                this.startActivity(intent);
            } 
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * For VIP users, copies App.APP_DOWN_PATH + zipName into DCIM under the external storage root,
     * then has it media-scanned so gallery apps see it. If a file of that name already exists, it
     * is kept and only the toast shows, so a later zip from a folder with the same name does not
     * replace it.
     */
    public final void saveToDcim(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        if (Intrinsics.areEqual(App.isVip, "1")) {
            String newPaht = (StorageUtils.getSDCardPathByEnvironment() + "/DCIM/" + this.zipName);
            if (new File(newPaht).exists()) {
                ToastUtils.show(
                        ("文件已保存在: 内部存储/DCIM/" + this.zipName + " 目录下"));
            } else {
                AppLogger.log(("newPaht===" + newPaht));
                FileOperationUtils.copyFile((App.APP_DOWN_PATH + this.zipName), newPaht);
                FileFormatUtil.notifyMediaScan(((Context)this), newPaht);
                ToastUtils.show(
                        ("文件已保存在: 内部存储/DCIM/" + this.zipName + " 目录下"));
            } 
        } else {
            this.startActivity(new Intent(((Context)this), OpenVipActivity.class));
        } 
    }

    /**
     * Wraps the single path in a one-item FolderFileBean list serialized with Gson, so the image
     * viewer opens at pos 0 of that list.
     */
    public final void previewFile(String path) {
        FolderFileBean f = new FolderFileBean();
        f.setPath(path);
        List arr = new ArrayList();
        arr.add(f);
        Intent i = new Intent(((Context)this), ImageYuLan2Activity.class);
        i.putExtra("data", new Gson().toJson(arr));
        i.putExtra("pos", 0);
        i.putExtra("handleType", this.handleType);
        this.startActivity(i);
    }

    // true when the non-empty type equals one entry of the list, ignoring case and punctuation
    private static boolean hasSuffixIn(String list, String type) {
        // Example: the type ".jpg" becomes "JPG" and the list "jpg,png" splits into [JPG, PNG], so
        // it matches; "JP" matches no entry.
        String t = type.toUpperCase().replaceAll("[^A-Z0-9]", "");
        return !t.isEmpty() && Arrays.asList(list.toUpperCase().split("[^A-Z0-9]+")).contains(t);
    }

    // rethrows checked exceptions unchanged, without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at each call site and the cast to it is erased, so nothing is checked at
        // runtime and the original throwable passes through. The RuntimeException return type only
        // lets callers write throw before the call.
        throw (T) thrown;
    }
}

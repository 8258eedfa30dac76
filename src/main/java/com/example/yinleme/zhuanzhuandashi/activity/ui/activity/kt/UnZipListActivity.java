/*
 * Shows the contents of a folder whose path arrives in the launching intent. A horizontal
 * breadcrumb strip is backed by pathList and a file list by fileList, and the user can browse
 * subfolders, open files by extension, pick and delete entries in edit mode, and share or save the
 * whole result. onCreate reads the extras, fills fileList from the folder, and builds both
 * adapters over the same lists that later handlers clear, refill or replace; those handlers and
 * the static click methods rely on onCreate having run first. editMode is shared state:
 * onEditClick flips it, the file adapter's convert reads it to choose checkbox or share button,
 * and row taps ignore navigation while it is set. Saving and both kinds of sharing go ahead only
 * when App.isVip equals "1"; otherwise they open OpenVipActivity carrying handleType, and onResume
 * refreshes the VIP badges to match.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.example.yinleme.zhuanzhuandashi.bean.FileSelectBean;
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean;
import com.example.yinleme.zhuanzhuandashi.bean.PathBean;
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider;
import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppLogger;
import unnamed.BasePresenter;
import unnamed.DensityUtils;
import unnamed.FileFormatUtil;
import unnamed.FileOperationUtils;
import unnamed.ImageLoaderUtils;
import unnamed.StorageUtils;
import unnamed.ToastUtils;
import unnamed.ToolRegistry;

/**
 * Uses a plain BasePresenter from createPresenter; the anonymous adapters inside onCreate reach
 * the activity's state through the getters and setters below rather than the fields directly.
 */
public final class UnZipListActivity extends BaseActivity<BasePresenter> {
    /**
     * Breadcrumb adapter, created in onCreate over pathList; onFolderClick later hands it a new
     * list with setNewData right after setPathList, so the adapter and pathList keep pointing at
     * the same list.
     */
    public BaseQuickAdapter<PathBean, BaseViewHolder> pathAdapter;
    /**
     * Row adapter built over fileList itself, so any change to fileList followed by
     * notifyDataSetChanged redraws the rows; it is null until onCreate assigns it, which is why
     * callers test it first.
     */
    public BaseQuickAdapter<FileSelectBean, BaseViewHolder> fileAdapter;
    /**
     * Folder currently listed; set from path in onCreate and replaced by each folder tap in
     * onFolderClick before that folder's children are read.
     */
    public File rootFile;
    /**
     * True while the edit bar is open: rows show checkboxes, hide the share button, and ignore
     * taps that would open a file or enter a folder.
     */
    public boolean editMode;
    /**
     * Cache used by findCachedView, keyed by view id; only ids that were actually found get an
     * entry.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Path extra from the intent: the root of the listing, the source that saveToDcim copies, and
     * the value fileName is derived from.
     */
    public String path = "";
    public List<Object> itemList = new ArrayList<>();
    /**
     * One bean per direct child of rootFile; each bean's check flag is the edit-mode selection
     * that onDeleteClick acts on.
     */
    public List<FileSelectBean> fileList = new ArrayList<>();
    /**
     * Breadcrumb segments for the folder shown, produced by FileFormatUtil.getPathList from its
     * absolute path.
     */
    public List<PathBean> pathList = new ArrayList<>();
    /**
     * Absolute path of the folder shown; starts as path and follows each folder tap.
     */
    public String currentDir = "";
    /**
     * Derived from path in onCreate; names the DCIM destination folder and the .zip file that
     * shareFile sends.
     */
    public String fileName = "";
    /**
     * Passed through unchanged to OpenVipActivity, the image preview and TbsWebviewActivity.
     */
    public String handleType = "";

    /**
     * The static click targets take the activity explicitly; onCreate wires them through lambdas
     * that pass this. The back button simply closes the screen.
     */
    public static final void onBackClick(UnZipListActivity activity, View view) {
        activity.finish();
    }

    /**
     * Saves the folder named by path under DCIM, subject to the VIP check inside saveToDcim.
     */
    public static final void onSaveClick(UnZipListActivity activity, View view) {
        activity.saveToDcim(activity.path);
    }

    /**
     * Shares the zip belonging to this folder; the VIP check and file lookup happen in shareFile.
     */
    public static final void onShareClick(UnZipListActivity activity, View view) {
        activity.shareFile();
    }

    /**
     * Toggles edit mode by reading the button's current label rather than editMode, so the label
     * and the flag must always change together. Entering shows the delete bar and two separator
     * lines (0 is View.VISIBLE); leaving hides them (8 is View.GONE).
     */
    public static final void onEditClick(UnZipListActivity activity, View view) {
        TextView editView = (TextView) activity.findCachedView(R.id.activity_un_zip_list_edit);
        if ("编辑".equals(editView.getText().toString())) {
            ((TextView) activity.findCachedView(R.id.activity_un_zip_list_edit)).setText("取消");
            ((LinearLayout) activity.findCachedView(R.id.activity_un_zip_list_delete_layout)).setVisibility(0);
            activity.findCachedView(R.id.activity_un_zip_list_delete_line).setVisibility(0);
            activity.findCachedView(R.id.activity_un_zip_list_rv_line).setVisibility(0);
            activity.editMode = true;
            // A full refresh is needed because convert decides per row whether the checkbox or the
            // share button appears.
            RecyclerView.Adapter<?> adapter = activity.fileAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            ((LinearLayout) activity.findCachedView(R.id.activity_un_zip_list_delete_layout)).setVisibility(8);
            activity.findCachedView(R.id.activity_un_zip_list_delete_line).setVisibility(8);
            activity.findCachedView(R.id.activity_un_zip_list_rv_line).setVisibility(8);
            ((TextView) activity.findCachedView(R.id.activity_un_zip_list_edit)).setText("编辑");
            activity.editMode = false;
            // Leaving edit mode unchecks every bean before the refresh, so the next edit session
            // starts with nothing selected and rebound checkboxes show no stale ticks.
            List<FileSelectBean> list = activity.fileList;
            if (list != null && list.size() > 0) {
                for (FileSelectBean bean : activity.fileList) {
                    bean.setIscheck(false);
                }
            }
            RecyclerView.Adapter<?> adapter = activity.fileAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Deletes each checked entry from disk, or shows the no-selection toast when the list is empty
     * or nothing is checked.
     */
    public static final void onDeleteClick(UnZipListActivity activity, View view) {
        List<FileSelectBean> list = activity.fileList;
        if (list != null && list.size() > 0) {
            // First pass only detects whether anything is checked, so the toast can be shown
            // without touching any file.
            boolean anyChecked = false;
            for (FileSelectBean bean : activity.fileList) {
                if (bean.isIscheck()) {
                    anyChecked = true;
                }
            }
            if (anyChecked) {
                // An explicit Iterator is used because entries are dropped while walking fileList;
                // removing inside a for-each loop would throw ConcurrentModificationException.
                Iterator<FileSelectBean> iterator = activity.fileList.iterator();
                while (iterator.hasNext()) {
                    FileSelectBean bean = iterator.next();
                    if (bean.isIscheck()) {
                        FileFormatUtil.deleteDir(bean.getFile());
                        // A row is removed only if its file is really gone after deleteDir, so an
                        // entry that could not be deleted stays listed and stays checked. With
                        // three checked entries of which one fails, two rows vanish and one
                        // remains selected.
                        if (!bean.getFile().exists()) {
                            iterator.remove();
                        }
                    }
                }
                RecyclerView.Adapter<?> adapter = activity.fileAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Deleting the last entry switches the screen to the empty-folder layout.
                activity.updateEmptyView();
            } else {
                ToastUtils.show("没有选择文件!");
            }
        } else {
            ToastUtils.show("没有选择文件!");
        }
    }

    /**
     * Looks a view up with findViewById once and serves later calls from viewCache. A missing view
     * is not cached, so every later call searches again and returns null.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Shares a zip named after fileName inside App.APP_DOWN_PATH, not the listed folder itself;
     * with fileName "photos" the shared file is App.APP_DOWN_PATH + "photos.zip".
     */
    public final void shareFile() {
        try {
            // Only VIP users may share; others are sent to the purchase page
            if ("1".equals(App.isVip)) {
                String newPath = App.APP_DOWN_PATH + fileName + ".zip";
                AppLogger.log("pathpath:" + newPath);
                Intent intent = new Intent("android.intent.action.SEND");
                // getPackageInfo declares the checked NameNotFoundException, which the catch below
                // rethrows unchecked through sneakyThrow.
                String packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
                Uri uriForFile;
                if (Build.VERSION.SDK_INT >= 24) {
                    uriForFile = FileProvider.getUriForFile(this, packageName + ".fileprovider", new File(newPath));
                } else {
                    uriForFile = Uri.fromFile(new File(newPath));
                }
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                // The MIME type is looked up from the .zip name, and createChooser shows a titled
                // dialog where the user picks the receiving app.
                intent.setType(ToolRegistry.getInstance().getMimeType(fileName + ".zip"));
                startActivity(Intent.createChooser(intent, "分享" + fileName + ".zip到"));
            } else {
                Intent intent = new Intent(this, OpenVipActivity.class);
                intent.putExtra("handleType", handleType);
                startActivity(intent);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * These accessors serve the anonymous adapters in onCreate, which read activity state through
     * them.
     */
    public final String getHandleType() {
        return handleType;
    }

    public final BaseQuickAdapter<PathBean, BaseViewHolder> getPathAdapter() {
        return pathAdapter;
    }

    public final BaseQuickAdapter<FileSelectBean, BaseViewHolder> getFileAdapter() {
        return fileAdapter;
    }

    public final List<FileSelectBean> getFileList() {
        return fileList;
    }

    public final List<PathBean> getPathList() {
        return pathList;
    }

    public final File getRootFile() {
        return rootFile;
    }

    public final boolean isEditMode() {
        return editMode;
    }

    /**
     * Shows the list when fileList has entries and the empty-folder layout otherwise; call it
     * after anything changes fileList's size.
     */
    public final void updateEmptyView() {
        if (fileList.size() > 0) {
            ((RecyclerView) findCachedView(R.id.activity_un_zip_list_rv)).setVisibility(0);
            ((LinearLayout) findCachedView(R.id.activity_un_zip_list_nofile)).setVisibility(8);
        } else {
            ((RecyclerView) findCachedView(R.id.activity_un_zip_list_rv)).setVisibility(8);
            ((LinearLayout) findCachedView(R.id.activity_un_zip_list_nofile)).setVisibility(0);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    /**
     * Copies path into a folder named fileName under DCIM on the external storage root, then asks
     * the media scanner to index it. If that destination already exists the copy is skipped but
     * the same saved toast appears, so a repeated save never overwrites the first copy.
     */
    public final void saveToDcim(String path) {
        if ("1".equals(App.isVip)) {
            String newPath = StorageUtils.getSDCardPathByEnvironment() + "/DCIM/" + fileName;
            if (new File(newPath).exists()) {
                ToastUtils.showLong("文件已保存在: 内部存储/DCIM/" + fileName + " 目录下");
                return;
            }
            AppLogger.log("newPaht===" + newPath);
            FileOperationUtils.copyFile(path, newPath);
            FileFormatUtil.notifyMediaScan(this, newPath);
            ToastUtils.showLong("文件已保存在: 内部存储/DCIM/" + fileName + " 目录下");
        } else {
            Intent intent = new Intent(this, OpenVipActivity.class);
            intent.putExtra("handleType", handleType);
            startActivity(intent);
        }
    }

    /**
     * onFolderClick calls these setters when it moves into a subfolder; setPathList has to come
     * before the breadcrumb adapter's setNewData, which reads getPathList.
     */
    public final void setPathList(List<PathBean> list) {
        pathList = list;
    }

    public final void setRootFile(File file) {
        rootFile = file;
    }

    public final void setCurrentDir(String dir) {
        currentDir = dir;
    }

    /**
     * Opens ImageYuLan2Activity for a single image: the path is wrapped in a one-element
     * FolderFileBean list serialized with Gson, and pos 0 selects that only element.
     */
    public final void previewImage(String imagePath) {
        FolderFileBean bean = new FolderFileBean();
        bean.setPath(imagePath);
        List<FolderFileBean> list = new ArrayList<>();
        list.add(bean);
        Intent intent = new Intent(this, ImageYuLan2Activity.class);
        intent.putExtra("data", new Gson().toJson(list));
        intent.putExtra("pos", 0);
        intent.putExtra("handleType", handleType);
        startActivity(intent);
    }

    /**
     * Back closes the screen directly instead of walking up the folders that were entered.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_zip_list);
        // Sizes the spacer view at the top to the real status bar height so content starts below
        // it.
        findCachedView(R.id.layout_status_height).getLayoutParams().height = FileFormatUtil.getStatusBarHeight(this);
        // String.valueOf turns a missing extra into the text "null", so path and handleType are
        // never null references.
        path = String.valueOf(getIntent().getStringExtra("path"));
        handleType = String.valueOf(getIntent().getStringExtra("handleType"));
        ((ImageView) findCachedView(R.id.activity_un_zip_list_back)).setOnClickListener(view -> onBackClick(this, view));
        path = String.valueOf(getIntent().getStringExtra("path"));
        // fileName, currentDir, pathList and rootFile are all derived from path here, and must be
        // set before the adapters below are built over pathList and fileList.
        fileName = FileFormatUtil.getFileName(path);
        currentDir = path;
        pathList = FileFormatUtil.getPathList(currentDir);
        rootFile = new File(path);
        if (rootFile.exists()) {
            if (rootFile.isDirectory()) {
                // Only direct children are listed; subfolders are read later, when tapped. The
                // order is whatever listFiles returns, with no sorting applied.
                File[] files = rootFile.listFiles();
                for (File next : files) {
                    FileSelectBean bean = new FileSelectBean();
                    bean.setFile(next);
                    bean.setIscheck(false);
                    fileList.add(bean);
                }
                // updateEmptyView runs only in the directory case; when path is missing or names a
                // file, only the toast appears and the layout keeps its inflated visibility.
                updateEmptyView();
            } else {
                ToastUtils.show("文件不存在!");
            }
        } else {
            ToastUtils.show("文件不存在!");
        }
        ((LinearLayout) findCachedView(R.id.activity_un_zip_list_save)).setOnClickListener(view -> onSaveClick(this, view));
        ((LinearLayout) findCachedView(R.id.activity_un_zip_list_fenxiang)).setOnClickListener(view -> onShareClick(this, view));
        LinearLayoutManager fileLayoutManager = new LinearLayoutManager(this);
        // Orientation 0 is horizontal, used for the breadcrumb strip; the file list uses the
        // default vertical manager.
        LinearLayoutManager pathLayoutManager = new LinearLayoutManager(this, 0, false);
        ((RecyclerView) findCachedView(R.id.activity_un_zip_list_path)).setLayoutManager(pathLayoutManager);
        ((RecyclerView) findCachedView(R.id.activity_un_zip_list_path)).addItemDecoration(
                new MyRecyclerViewDivider(
                        this,
                        1,
                        DensityUtils.dp2px(8.0F),
                        ContextCompat.getColor(this, R.color.white)
                )
        );
        // Breadcrumb adapter sharing pathList with the activity; its rows are redrawn when
        // onFolderClick replaces the data with setNewData.
        this.pathAdapter = new BaseQuickAdapter<PathBean, BaseViewHolder>(R.layout.item_path_list, pathList) {
            private void onPathClick(UnZipListActivity activity, View view) {
                if (activity.isEditMode()) {
                    return;
                }
            }

            @Override
            protected void convert(BaseViewHolder holder, PathBean bean) {
                ImageView arrows = holder != null ? (ImageView) holder.getView(R.id.item_path_list_arrows) : null;
                TextView title = holder != null ? (TextView) holder.getView(R.id.item_path_list_title) : null;
                if (title != null) {
                    title.setText(bean != null ? bean.getTitle() : null);
                }
                // The last path segment is the current folder
                boolean isLast = holder != null
                        && holder.getLayoutPosition() == UnZipListActivity.this.getPathList().size() - 1;
                // With segments for root, a and b, positions 0 and 1 show an arrow and the link
                // color, while position 2, the current folder, hides its arrow and uses the other
                // text color.
                if (isLast) {
                    if (arrows != null) {
                        arrows.setVisibility(8);
                    }
                    if (title != null) {
                        title.setTextColor(Color.parseColor("#202020"));
                    }
                } else {
                    if (arrows != null) {
                        arrows.setVisibility(0);
                    }
                    if (title != null) {
                        title.setTextColor(Color.parseColor("#3D77F8"));
                    }
                }
                if (holder != null) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.setOnClickListener(view -> onPathClick(UnZipListActivity.this, view));
                    }
                }
            }
        };
        ((RecyclerView) findCachedView(R.id.activity_un_zip_list_path)).setAdapter(this.pathAdapter);
        ((RecyclerView) findCachedView(R.id.activity_un_zip_list_rv)).setLayoutManager(fileLayoutManager);
        Context applicationContext = getApplicationContext();
        ((RecyclerView) findCachedView(R.id.activity_un_zip_list_rv)).addItemDecoration(
                new MyRecyclerViewDivider(
                        this,
                        0,
                        DensityUtils.dp2px(1.0F),
                        ContextCompat.getColor(applicationContext, R.color.theme_bg)
                )
        );
        // Row adapter over fileList; each bind fills name, time, size and icon, and installs fresh
        // listeners that capture that row's bean.
        this.fileAdapter = new BaseQuickAdapter<FileSelectBean, BaseViewHolder>(R.layout.item_files_list1, fileList) {
            // Shares one file when App.isVip is "1" and otherwise opens OpenVipActivity with
            // handleType. It follows the same API 24 FileProvider rule as shareFile.
            private void onFileClick(UnZipListActivity activity, FileSelectBean bean, View view) {
                if ("1".equals(App.isVip)) {
                    String packageName;
                    try {
                        // The PackageManager lookup declares a checked exception, so it is
                        // rethrown unchecked the same way as in shareFile.
                        packageName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
                    } catch (Throwable thrown) {
                        throw sneakyThrow(thrown);
                    }
                    Intent intent = new Intent("android.intent.action.SEND");
                    Uri uriForFile;
                    // new File(getAbsolutePath()) gives FileProvider a File built from the bean's
                    // absolute path, which the provider's path mapping works with.
                    if (Build.VERSION.SDK_INT >= 24) {
                        File file = bean != null ? bean.getFile() : null;
                        uriForFile = FileProvider.getUriForFile(activity, packageName + ".fileprovider",
                                new File(file.getAbsolutePath()));
                    } else {
                        File file = bean != null ? bean.getFile() : null;
                        uriForFile = Uri.fromFile(new File(file.getAbsolutePath()));
                    }
                    intent.putExtra("android.intent.extra.STREAM", uriForFile);
                    File typeFile = bean != null ? bean.getFile() : null;
                    // Both the MIME type and the chooser title are derived from the file's name.
                    intent.setType(ToolRegistry.getInstance().getMimeType(typeFile.getName()));
                    File file = bean != null ? bean.getFile() : null;
                    activity.startActivity(Intent.createChooser(intent, "分享" + file.getName() + "到"));
                } else {
                    Intent intent = new Intent(activity, OpenVipActivity.class);
                    intent.putExtra("handleType", activity.getHandleType());
                    activity.startActivity(intent);
                }
            }

            // Records the selection only for presses by the user. convert calls setChecked before
            // replacing the listener, so on a recycled row the old listener still points at the
            // previous bean; the isPressed test stops that programmatic change from rewriting
            // another row's selection.
            private void onCheckChanged(FileSelectBean bean, CompoundButton button, boolean checked) {
                if (button.isPressed() && bean != null) {
                    bean.setIscheck(checked);
                }
            }

            // Row tap handler. In edit mode taps do nothing, so the checkbox is the only way to
            // select; otherwise a folder is entered, and any other file is opened by extension,
            // tested in the order image, video, HTML, CAD, with everything else falling through to
            // TbsWebviewActivity.
            private void onFolderClick(UnZipListActivity activity, FileSelectBean bean, View view) {
                if (activity.isEditMode()) {
                    return;
                }
                File file = bean != null ? bean.getFile() : null;
                // Entering a folder reuses the same fileList object: it is cleared, refilled with
                // the folder's children and handed back with setNewData, so fileAdapter and the
                // activity keep sharing one list. Breadcrumbs are then rebuilt from the new
                // folder's absolute path, and the empty view is refreshed for a subfolder that has
                // no children.
                if (file.isDirectory()) {
                    activity.setRootFile(bean != null ? bean.getFile() : null);
                    File dir = bean != null ? bean.getFile() : null;
                    activity.setCurrentDir(dir.getAbsolutePath());
                    activity.getFileList().clear();
                    File[] files = activity.getRootFile().listFiles();
                    for (File next : files) {
                        FileSelectBean child = new FileSelectBean();
                        child.setFile(next);
                        child.setIscheck(false);
                        activity.getFileList().add(child);
                    }
                    BaseQuickAdapter<FileSelectBean, BaseViewHolder> fileAdapter = activity.getFileAdapter();
                    if (fileAdapter != null) {
                        fileAdapter.setNewData(activity.getFileList());
                    }
                    File dir2 = bean != null ? bean.getFile() : null;
                    List<PathBean> pathList = FileFormatUtil.getPathList(dir2.getAbsolutePath());
                    activity.setPathList(pathList);
                    BaseQuickAdapter<PathBean, BaseViewHolder> pathAdapter = activity.getPathAdapter();
                    if (pathAdapter != null) {
                        pathAdapter.setNewData(activity.getPathList());
                    }
                    activity.updateEmptyView();
                    return;
                }
                // Suffix lists are uppercased along with the file type so the test ignores case,
                // and it is a substring test on the whole list text: type "JPG" matches if the
                // list contains "jpg" anywhere.
                String imageSuffixes = ToolRegistry.imageSuffixes.toUpperCase();
                File imageFile = bean != null ? bean.getFile() : null;
                String imageType = FileFormatUtil.getFileType(imageFile.getName()).toUpperCase();
                if (imageSuffixes.contains(imageType)) {
                    File previewFile = bean != null ? bean.getFile() : null;
                    activity.previewImage(previewFile.getAbsolutePath());
                    return;
                }
                String videoSuffixes = ToolRegistry.videoSuffixes.toUpperCase();
                File videoFile = bean != null ? bean.getFile() : null;
                String videoType = FileFormatUtil.getFileType(videoFile.getName()).toUpperCase();
                if (videoSuffixes.contains(videoType)) {
                    Intent intent = new Intent(activity, VideoYuLanActivity.class);
                    File pathFile = bean != null ? bean.getFile() : null;
                    intent.putExtra("path", pathFile.getAbsolutePath());
                    activity.startActivity(intent);
                    return;
                }
                File htmlFile = bean != null ? bean.getFile() : null;
                String htmlType = FileFormatUtil.getFileType(htmlFile.getAbsolutePath()).toUpperCase();
                if (htmlType.contains("html".toUpperCase())) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    File urlFile = bean != null ? bean.getFile() : null;
                    intent.putExtra("url", "file://" + urlFile.getAbsolutePath());
                    intent.putExtra("type", "padtohtml");
                    activity.startActivity(intent);
                    return;
                }
                // CAD types and the fallback below start TbsWebviewActivity with identical extras,
                // so the CAD branch changes nothing except which suffix test matched.
                String cadSuffixes = ToolRegistry.cadSuffixes.toUpperCase();
                File cadFile = bean != null ? bean.getFile() : null;
                String cadType = FileFormatUtil.getFileType(cadFile.getAbsolutePath()).toUpperCase();
                if (cadSuffixes.contains(cadType)) {
                    Intent intent = new Intent(activity, TbsWebviewActivity.class);
                    File pathFile = bean != null ? bean.getFile() : null;
                    intent.putExtra("path", pathFile.getAbsolutePath());
                    intent.putExtra("title", activity.getTitle());
                    intent.putExtra("password", "");
                    intent.putExtra("handleType", activity.getHandleType());
                    activity.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(activity, TbsWebviewActivity.class);
                File pathFile = bean != null ? bean.getFile() : null;
                intent.putExtra("path", pathFile.getAbsolutePath());
                intent.putExtra("title", activity.getTitle());
                intent.putExtra("password", "");
                intent.putExtra("handleType", activity.getHandleType());
                activity.startActivity(intent);
            }

            private boolean onFileLongClick(FileSelectBean bean, UnZipListActivity activity, View view) {
                File file = bean != null ? bean.getFile() : null;
                if (!file.isDirectory()) {
                    activity.isEditMode();
                }
                File typeFile = bean != null ? bean.getFile() : null;
                String fileType = FileFormatUtil.getFileType(typeFile.getAbsolutePath()).toUpperCase();
                if (fileType.contains("html".toUpperCase())) {
                    File urlFile = bean != null ? bean.getFile() : null;
                    FileFormatUtil.copyToClipboard("file://" + urlFile.getAbsolutePath());
                }
                return true;
            }

            @Override
            protected void convert(BaseViewHolder holder, FileSelectBean bean) {
                if (holder != null) {
                    File nameFile = bean != null ? bean.getFile() : null;
                    String name = nameFile != null ? nameFile.getName() : null;
                    holder.setText(R.id.item_files_list1_name, name);
                }
                // lastModified milliseconds are rendered with the pattern yyyy-MM-dd HH:mm in the
                // device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                File timeFile = bean != null ? bean.getFile() : null;
                String time = TimeUtils.millis2String(timeFile.lastModified(), format);
                CheckBox checkBox = holder != null ? (CheckBox) holder.getView(R.id.item_files_list1_check) : null;
                RelativeLayout shareLayout = holder != null
                        ? (RelativeLayout) holder.getView(R.id.item_files_list1_fenxiang) : null;
                ImageView vipIcon = holder != null ? (ImageView) holder.getView(R.id.item_files_list1_fenxiang_vip) : null;
                ImageView imageView = holder != null ? (ImageView) holder.getView(R.id.item_files_list1_image) : null;
                if (holder != null) {
                    holder.setText(R.id.item_files_list1_time, time);
                }
                SwipeMenuLayout swipeMenuLayout = holder != null
                        ? (SwipeMenuLayout) holder.getView(R.id.item_files_list1_swipemenu) : null;
                // Swiping is switched off on every row, so the swipe menu cannot be dragged open.
                swipeMenuLayout.setSwipeEnable(false);
                if (holder != null) {
                    File sizeFile = bean != null ? bean.getFile() : null;
                    holder.setText(R.id.item_files_list1_size, FileFormatUtil.formatFileSize(sizeFile.length()));
                }
                TextView numberView = holder != null ? (TextView) holder.getView(R.id.item_files_list1_number) : null;
                // The checkbox state is copied from the bean on each bind, which matters because
                // row views are recycled between files.
                if (checkBox != null) {
                    Boolean checked = bean != null ? bean.isIscheck() : null;
                    checkBox.setChecked(checked);
                }
                File file = bean != null ? bean.getFile() : null;
                // Folders hide the share button and show the number of direct children followed by
                // the item suffix, so a folder with 12 entries shows 12 before the suffix.
                if (file.isDirectory()) {
                    shareLayout.setVisibility(8);
                    if (numberView != null) {
                        numberView.setVisibility(0);
                    }
                    File dir = bean != null ? bean.getFile() : null;
                    File[] files = dir != null ? dir.listFiles() : null;
                    if (numberView != null) {
                        numberView.setText((files != null ? Integer.valueOf(files.length) : null) + "项");
                    }
                    if (holder != null) {
                        ImageView folderImage = (ImageView) holder.getView(R.id.item_files_list1_image);
                        if (folderImage != null) {
                            folderImage.setImageDrawable(
                                    ContextCompat.getDrawable(UnZipListActivity.this, R.drawable.wenjianjia));
                        }
                    }
                } else {
                    // Here the type comes from the name extracted from the absolute path; image
                    // files get a thumbnail loaded from the file itself, and other files an icon
                    // chosen by ToolRegistry from their type.
                    String imageSuffixes = ToolRegistry.imageSuffixes.toUpperCase();
                    File typeFile = bean != null ? bean.getFile() : null;
                    String fileType = FileFormatUtil.getFileType(
                            FileFormatUtil.getFileName(typeFile.getAbsolutePath())).toUpperCase();
                    if (imageSuffixes.contains(fileType)) {
                        // vipIcon is shown whenever App.isVip is not "1". onResume rebinds the rows
                        // when App.isVip is "1", so the icon hides after the value changes.
                        if ("1".equals(App.isVip)) {
                            vipIcon.setVisibility(8);
                        } else {
                            vipIcon.setVisibility(0);
                        }
                        shareLayout.setVisibility(0);
                        if (numberView != null) {
                            numberView.setVisibility(8);
                        }
                        File imageFile = bean != null ? bean.getFile() : null;
                        if (imageFile == null) {
                            throw new NullPointerException();
                        }
                        ImageLoaderUtils.loadImage(imageFile, imageView, R.drawable.jpg);
                    } else {
                        if ("1".equals(App.isVip)) {
                            vipIcon.setVisibility(8);
                        } else {
                            vipIcon.setVisibility(0);
                        }
                        shareLayout.setVisibility(0);
                        if (numberView != null) {
                            numberView.setVisibility(8);
                        }
                        if (holder != null) {
                            ImageView iconView = (ImageView) holder.getView(R.id.item_files_list1_image);
                            if (iconView != null) {
                                ToolRegistry toolRegistry = ToolRegistry.getInstance();
                                File iconFile = bean != null ? bean.getFile() : null;
                                iconView.setImageDrawable(toolRegistry.getToolIcon(
                                        UnZipListActivity.this,
                                        FileFormatUtil.getFileType(iconFile.getName()),
                                        1));
                            }
                        }
                    }
                }
                // This check runs last so it overrides the share visibility chosen above: in edit
                // mode every row shows its checkbox and hides its share button.
                if (UnZipListActivity.this.isEditMode()) {
                    if (checkBox != null) {
                        checkBox.setVisibility(0);
                    }
                    shareLayout.setVisibility(8);
                } else if (checkBox != null) {
                    checkBox.setVisibility(8);
                }
                // Listeners are set again on each bind so they capture this row's bean rather than
                // the one the recycled view showed before.
                shareLayout.setOnClickListener(view -> onFileClick(UnZipListActivity.this, bean, view));
                if (checkBox != null) {
                    checkBox.setOnCheckedChangeListener((button, checked) -> onCheckChanged(bean, button, checked));
                }
                if (holder != null) {
                    LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_files_list1_layout);
                    if (itemLayout != null) {
                        // Tap and long press are attached to the same row layout; because the
                        // long-press handler returns true, a long press does not also count as a
                        // tap.
                        itemLayout.setOnClickListener(view -> onFolderClick(UnZipListActivity.this, bean, view));
                    }
                }
                if (holder != null) {
                    LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_files_list1_layout);
                    if (itemLayout != null) {
                        itemLayout.setOnLongClickListener(view -> onFileLongClick(bean, UnZipListActivity.this, view));
                    }
                }
            }
        };
        ((RecyclerView) findCachedView(R.id.activity_un_zip_list_rv)).setAdapter(this.fileAdapter);
        ((TextView) findCachedView(R.id.activity_un_zip_list_edit)).setOnClickListener(view -> onEditClick(this, view));
        ((TextView) findCachedView(R.id.activity_un_zip_list_delete)).setOnClickListener(view -> onDeleteClick(this, view));
    }

    /**
     * The save and share badges in the top bar are hidden when App.isVip is "1" and shown
     * otherwise, checked again each time the screen returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        // convert reads App.isVip for each row's vipIcon. Rows are rebound only in this branch, to
        // pick up a value changed while another screen was in front.
        if ("1".equals(App.isVip)) {
            RecyclerView.Adapter<?> adapter = this.fileAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            ((ImageView) findCachedView(R.id.activity_un_zip_list_save_vip)).setVisibility(8);
            ((ImageView) findCachedView(R.id.activity_un_zip_list_fenxiang_vip)).setVisibility(8);
        } else {
            ((ImageView) findCachedView(R.id.activity_un_zip_list_save_vip)).setVisibility(0);
            ((ImageView) findCachedView(R.id.activity_un_zip_list_fenxiang_vip)).setVisibility(0);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler asks for no throws
        // clause while the original exception object is thrown as it is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

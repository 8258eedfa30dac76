/*
 * Lets the user browse device storage, starting at the path from
 * StorageUtils.getSDCardPathByEnvironment, and pick one file for the tool named by the "type"
 * extra. The list holds directories plus the files whose names match that tool's suffixes. Opening
 * a directory, the back button and the back icon all follow the same steps: list the directory,
 * filter with filterFiles, sort with sortFiles, update currentPath, currentFile and the path
 * label, then hand filteredList to the shared adapter. A clicked file is first checked against
 * size limits, then routed by the merge flags and fileType to a target screen. PDFs are opened
 * with an empty password first, so a locked file raises the password dialog, whose confirm button
 * retries with the typed password before launching the same kind of screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.cadzhuanhuan.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.itextpdf.text.pdf.PdfReader;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import unnamed.AllFilePresenter;
import unnamed.DensityUtils;
import unnamed.FileFormatUtil;
import unnamed.FileOperationUtils;
import unnamed.ImageLoaderUtils;
import unnamed.StorageUtils;
import unnamed.ToastUtils;
import unnamed.ToolRegistry;

public final class AllFileActivity extends BaseActivity<AllFilePresenter> {
   /**
    * Created once in showPwdDialog and reused on later calls. It is dismissed by its cancel button
    * and after a successful confirm in onPwdDialogConfirm.
    */
   public AlertDialog pwdDialog;
   /**
    * Created once in showNoPwdHint and reused on later calls. Only its own cancel button dismisses
    * it.
    */
   public AlertDialog noPwdDialog;
   /**
    * True while the password field shows plain text. showPwdDialog resets it to false each time it
    * builds the dialog content, and onTogglePasswordVisible flips it after each tap.
    */
   public boolean pwdVisible;
   /**
    * Eye icon bitmap decoded by setPasswordToggle. onPwdDialogDismiss recycles it and sets it to
    * null when the password dialog closes.
    */
   public Bitmap bitmap;
   /**
    * Wraps bitmap so it can be set on the eye ImageView; its drawable callback is cleared when the
    * dialog is dismissed.
    */
   public BitmapDrawable bitmapDrawable;
   /**
    * Built in onCreate and bound to the RecyclerView there; both back handlers check it for null
    * before pushing new data.
    */
   public BaseQuickAdapter<File, BaseViewHolder> adapter;
   /**
    * Directory whose children are shown. Back handling compares its absolute path with the storage
    * root to decide between finishing and going up one level.
    */
   public File currentFile;
   /**
    * From the "isFileMerge" extra: the clicked path is sent on as a one-element JSON list, with no
    * password check.
    */
   public boolean isFileMerge;
   /**
    * From the "isFrish" extra: on the merge routes, true starts a new merge screen and false
    * returns the choice to the caller with setResult.
    */
   public boolean isFrish;
   /**
    * From the "isMerge" extra: selects the PDF merge route, which checks the password before
    * passing the path on.
    */
   public boolean isMerge;
   /**
    * A MessageHandler; onDestroy removes anything still queued on it.
    */
   public final Handler handler;
   /**
    * Children of currentFile in listFiles order, before any filtering.
    */
   public List<File> fileList;
   /**
    * The list the adapter shows: directories plus matching files, sorted in ascending pinyin
    * order.
    */
   public List<File> filteredList;
   /**
    * Absolute path of the shown directory, mirrored into the activity_all_file_path TextView.
    */
   public String currentPath;
   /**
    * Value of the "type" extra. It picks the suffix list in filterFiles and the target screen on
    * click. String.valueOf turns a missing extra into the text "null".
    */
   public String fileType;
   /**
    * Value of the "title" extra. It is passed on to every target screen, and some titles are
    * exempt from the file size limits.
    */
   public String pageTitle;
   /**
    * Backing map for findViewCached, from view id to the View found for it.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap();

   /**
    * Fields start as empty lists and strings, so the getters and filterFiles have non-null values
    * before onCreate fills them.
    */
   public AllFileActivity() {
      super();
      this.handler = (Handler)(new MessageHandler());
      this.fileList = (List<File>)(new ArrayList());
      this.filteredList = (List<File>)(new ArrayList());
      this.currentPath = "";
      this.fileType = "";
      this.pageTitle = "";
   }

   /**
    * Static entry used by the adapter's click handler. It delegates to verifyPdf, so it throws
    * whenever the file cannot be opened with pwd.
    */
   public static final void verifyPassword(AllFileActivity activity, String path, String pwd) throws IOException {
      activity.verifyPdf(path, pwd);
   }

   @Override
   public AllFilePresenter createPresenter() {
      return new AllFilePresenter();
   }

   /**
    * These getters and setters let the anonymous adapter created in onCreate read and replace the
    * listing state.
    */
   public final List<File> getFileList() {
      return this.fileList;
   }

   public final List<File> getFilteredList() {
      return this.filteredList;
   }

   public final BaseQuickAdapter<File, BaseViewHolder> getAdapter() {
      return this.adapter;
   }

   public final File getCurrentFile() {
      return this.currentFile;
   }

   public final String getCurrentPath() {
      return this.currentPath;
   }

   public final String getPageTitle() {
      return this.pageTitle;
   }

   public final String getFileType() {
      return this.fileType;
   }

   // Keeps directories and the files whose names contain one of the suffixes allowed for the current type.
   public final List<File> filterFiles(List<File> list) {
      Intrinsics.checkNotNullParameter(list, "list");
      List<File> result = (List<File>)(new ArrayList());
      Iterator<File> iterator = list.iterator();
      // The index only feeds the overflow guard below; elements are taken in iterator order, so
      // the result keeps the input order and an empty input gives an empty list.
      int index = 0;

      while(iterator.hasNext()) {
         File file = iterator.next();
         int nextIndex = index + 1;
         if (index < 0) {
            CollectionsKt.throwIndexOverflow();
         }

         // Directories are kept whatever the type, so the user can always move into subfolders.
         if (!file.isDirectory()) {
            // The suffix string is looked up again for every file and split on "/"; for example a
            // value "A/B" yields the tokens "A" and "B".
            String endName = ToolRegistry.getInstance().getSuffixByName(this.fileType);
            Intrinsics.checkNotNullExpressionValue(endName, "getInstance().getEndName(type)");
            Iterator<String> suffixIterator = StringsKt.split((CharSequence)endName, new String[]{"/"}, false, 0).iterator();
            int suffixIndex = 0;

            while(suffixIterator.hasNext()) {
               String suffix = suffixIterator.next();
               int nextSuffixIndex = suffixIndex + 1;
               if (suffixIndex < 0) {
                  CollectionsKt.throwIndexOverflow();
               }

               String name = file.getName();
               Intrinsics.checkNotNullExpressionValue(name, "file.name");
               // Only the name is upper-cased and the test is a case-sensitive substring test.
               // With a token "PDF", the names "a.pdf" and "pdf_notes.txt" both match, while a
               // lower-case token could only match characters that toUpperCase leaves as they are.
               String upperName = name.toUpperCase();
               Intrinsics.checkNotNullExpressionValue(upperName, "this as java.lang.String).toUpperCase()");
               if (StringsKt.contains((CharSequence)upperName, (CharSequence)suffix, false)) {
                  result.add(file);
                  // Stops at the first matching token, so a file that matches several tokens is
                  // added once.
                  break;
               }

               suffixIndex = nextSuffixIndex;
            }
         } else {
            result.add(file);
         }

         index = nextIndex;
      }

      return result;
   }

   public final boolean isFileMerge() {
      return this.isFileMerge;
   }

   public final boolean isFrish() {
      return this.isFrish;
   }

   public final boolean isMerge() {
      return this.isMerge;
   }

   public final void setFileList(List<File> list) {
      Intrinsics.checkNotNullParameter(list, "<set-?>");
      this.fileList = list;
   }

   public final void setFilteredList(List<File> list) {
      Intrinsics.checkNotNullParameter(list, "<set-?>");
      this.filteredList = list;
   }

   public final void setCurrentFile(File file) {
      this.currentFile = file;
   }

   public final void setCurrentPath(String path) {
      Intrinsics.checkNotNullParameter(path, "<set-?>");
      this.currentPath = path;
   }

   /**
    * Called on the pdfdecode route when the chosen PDF opens with an empty password.
    */
   public final void showNoPwdHint() {
      if (this.noPwdDialog == null) {
         this.noPwdDialog = (new AlertDialog.Builder(this)).create();
      }

      Dialog dialog = this.noPwdDialog;
      if (dialog != null) {
         // The dialog is shown before its window content is replaced; an AlertDialog installs its
         // own layout when first shown, which would overwrite earlier content.
         dialog.show();
      }

      dialog = this.noPwdDialog;
      if (dialog != null) {
         dialog.setCanceledOnTouchOutside(true);
      }

      dialog = this.noPwdDialog;
      if (dialog != null) {
         dialog.setCancelable(true);
      }

      dialog = this.noPwdDialog;
      Window window;
      if (dialog != null) {
         window = dialog.getWindow();
      } else {
         window = null;
      }

      // Throws if the dialog or its window is missing, rather than failing later at
      // setContentView.
      Intrinsics.checkNotNull(window);
      window.setContentView(R.layout.dialog_no_pwd_hint);
      window.setBackgroundDrawableResource(R.color.transparency);
      window.clearFlags(131080);
      ((TextView)window.findViewById(R.id.dialog_no_pwd_hint_cancel)).setOnClickListener(view -> onNoPwdHintCancel(this, view));
   }

   /**
    * Builds the password prompt for bean. Its confirm button passes the typed text to
    * onPwdDialogConfirm, which retries opening the file and routes on success.
    */
   public final void showPwdDialog(FileInForBean bean) {
      Intrinsics.checkNotNullParameter(bean, "bean");
      if (this.pwdDialog == null) {
         this.pwdDialog = (new AlertDialog.Builder(this)).create();
      }

      Dialog dialog = this.pwdDialog;
      if (dialog != null) {
         // Shown before setContentView, for the same reason as in showNoPwdHint.
         dialog.show();
      }

      dialog = this.pwdDialog;
      if (dialog != null) {
         dialog.setCanceledOnTouchOutside(true);
      }

      dialog = this.pwdDialog;
      if (dialog != null) {
         dialog.setCancelable(true);
      }

      dialog = this.pwdDialog;
      Window window;
      if (dialog != null) {
         window = dialog.getWindow();
      } else {
         window = null;
      }

      Intrinsics.checkNotNull(window);
      window.setContentView(R.layout.dialog_pwd_edit);
      // Reset here so that the first tap on the eye icon switches the field to plain text.
      this.pwdVisible = false;
      window.setBackgroundDrawableResource(R.color.transparency);
      window.clearFlags(131080);
      EditText passwordEdit = (EditText)window.findViewById(R.id.dialog_pwd_edit_edit);
      ImageView eyeImage = (ImageView)window.findViewById(R.id.dialog_pwd_edit_image);
      TextView okButton = (TextView)window.findViewById(R.id.dialog_pwd_edit_ok);
      TextView hintText = (TextView)window.findViewById(R.id.dialog_pwd_edit_hint);
      TextView cancelButton = (TextView)window.findViewById(R.id.dialog_pwd_edit_cancel);
      // The click handlers capture views found in this dialog's window, not in the activity
      // layout, which is why they are looked up with window.findViewById.
      eyeImage.setOnClickListener(view -> onTogglePasswordVisible(this, passwordEdit, eyeImage, view));
      cancelButton.setOnClickListener(view -> onPwdDialogCancel(this, view));
      dialog = this.pwdDialog;
      if (dialog != null) {
         // Releases the eye bitmap whenever the dialog closes, whether by cancel, outside touch or
         // confirm.
         dialog.setOnDismissListener(dialogInterface -> onPwdDialogDismiss(this, eyeImage, dialogInterface));
      }

      // bean is captured so that a successful retry can route the same file to its target screen.
      okButton.setOnClickListener(view -> onPwdDialogConfirm(passwordEdit, this, bean, hintText, view));
   }

   @Override
   public void onBackPressed() {
      File current = this.currentFile;
      String parentPath = null;
      // Compares absolute path strings; a null currentFile gives null, which does not equal the
      // root path, so the else branch runs.
      if (Intrinsics.areEqual(current != null ? current.getAbsolutePath() : null, StorageUtils.getSDCardPathByEnvironment())) {
         this.finish();
      } else {
         current = this.currentFile;
         if (current != null) {
            File parentFile = current.getParentFile();
            if (parentFile != null) {
               parentPath = parentFile.getAbsolutePath();
            }
         }

         // If currentFile is null or has no parent, parentPath stays null and this check throws.
         Intrinsics.checkNotNull(parentPath);
         this.currentPath = parentPath;
         ((TextView)this.findViewCached(R.id.activity_all_file_path)).setText((CharSequence)this.currentPath);
         File parentDir = new File(this.currentPath);
         this.currentFile = parentDir;
         Intrinsics.checkNotNull(parentDir);
         // listFiles returns null for a directory that cannot be read, and the following check
         // then throws.
         File[] files = parentDir.listFiles();
         Intrinsics.checkNotNullExpressionValue(files, "rootFile!!.listFiles()");
         // ArraysKt.asList wraps the array, while filterFiles copies the matching entries into a
         // new ArrayList, so sorting never touches the array.
         this.fileList = ArraysKt.asList(files);
         this.filteredList = this.filterFiles(this.fileList);
         this.filteredList = this.sortFiles(this.filterFiles(this.fileList), 1);
         // When the parent has entries, the list is made visible (0 is VISIBLE) and the empty-text
         // view hidden (8 is GONE).
         if (this.filteredList.size() > 0) {
            ((RecyclerView)this.findViewCached(R.id.activity_all_file_rv)).setVisibility(0);
            ((LinearLayout)this.findViewCached(R.id.activity_all_file_text)).setVisibility(8);
         }

         BaseQuickAdapter<File, BaseViewHolder> listAdapter;
         // The adapter is null until onCreate builds it.
         if (this.adapter != null) {
            listAdapter = this.adapter;
            if (listAdapter != null) {
               listAdapter.setNewData(this.filteredList);
            }
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_all_file);
      // Sizes the spacer view to the status bar height reported by FileFormatUtil.
      this.findViewCached(R.id.layout_status_height).getLayoutParams().height = FileFormatUtil.getStatusBarHeight(this);
      // Missing extras become the text "null" rather than null, so the later string comparisons
      // never see a null value.
      this.fileType = String.valueOf(this.getIntent().getStringExtra("type"));
      this.pageTitle = String.valueOf(this.getIntent().getStringExtra("title"));
      // The three flags default to false when the caller omits them.
      this.isMerge = this.getIntent().getBooleanExtra("isMerge", false);
      this.isFrish = this.getIntent().getBooleanExtra("isFrish", false);
      this.isFileMerge = this.getIntent().getBooleanExtra("isFileMerge", false);
      ((TextView)this.findViewCached(R.id.activity_all_file_path)).setSelected(true);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      ((RecyclerView)this.findViewCached(R.id.activity_all_file_rv)).setLayoutManager(layoutManager);
      RecyclerView recyclerView = (RecyclerView)this.findViewCached(R.id.activity_all_file_rv);
      // The divider is 1dp high and drawn in the theme_bg color.
      int dividerHeight = DensityUtils.dp2px(1.0F);
      int color = ContextCompat.getColor(this, R.color.theme_bg);
      recyclerView.addItemDecoration(new MyRecyclerViewDivider(this, 0, dividerHeight, color));
      ((ImageView)this.findViewCached(R.id.activity_all_file_back)).setOnClickListener(view -> onBackClick(this, view));
      // The storage root is both the starting directory and the point at which back handling
      // finishes the activity.
      String sdCardPath = StorageUtils.getSDCardPathByEnvironment();
      Intrinsics.checkNotNullExpressionValue(sdCardPath, "getSDCardPathByEnvironment()");
      this.currentPath = sdCardPath;
      ((TextView)this.findViewCached(R.id.activity_all_file_path)).setText((CharSequence)this.currentPath);
      File rootFile = new File(this.currentPath);
      this.currentFile = rootFile;
      Intrinsics.checkNotNull(rootFile);
      // Throws here if the root cannot be listed, because listFiles returns null.
      File[] files = rootFile.listFiles();
      Intrinsics.checkNotNullExpressionValue(files, "rootFile!!.listFiles()");
      this.fileList = ArraysKt.asList(files);
      this.filteredList = this.filterFiles(this.fileList);
      // sortFiles sorts the list in place and returns it, so filteredList ends up sorted even
      // though the return value is not used.
      this.sortFiles(this.filteredList, 1);
      if (this.filteredList.size() > 0) {
         ((RecyclerView)this.findViewCached(R.id.activity_all_file_rv)).setVisibility(0);
         ((LinearLayout)this.findViewCached(R.id.activity_all_file_text)).setVisibility(8);
      }

      // The adapter starts with the current filteredList instance; later directory changes replace
      // its contents through setNewData.
      this.adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_all_files_list, this.filteredList) {
         // Opens a directory in place, or hands the chosen file to the screen for the current type.
         public final void onItemClick(File file, AllFileActivity activity, View view) {
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Boolean isDirectory;
            if (file != null) {
               isDirectory = file.isDirectory();
            } else {
               isDirectory = null;
            }

            // Throws for a null file before any branch runs, so both branches below can rely on
            // file being non-null.
            Intrinsics.checkNotNull(isDirectory);
            if (isDirectory.booleanValue()) {
               String path = file != null ? file.getAbsolutePath() : null;
               Intrinsics.checkNotNull(path);
               // Moves into the directory: state, path label and listing are updated in the same
               // order as in the back handlers.
               activity.setCurrentPath(path);
               activity.setCurrentFile(file);
               ((TextView)activity.findViewCached(R.id.activity_all_file_path)).setText((CharSequence)activity.getCurrentPath());
               File directory = activity.getCurrentFile();
               Intrinsics.checkNotNull(directory);
               File[] childFiles = directory.listFiles();
               Intrinsics.checkNotNullExpressionValue(childFiles, "rootFile!!.listFiles()");
               activity.setFileList(ArraysKt.asList(childFiles));
               activity.setFilteredList(activity.sortFiles(activity.filterFiles(activity.getFileList()), 1));
               // Only a non-empty directory refreshes the adapter; an empty one hides the list and
               // shows the empty-text view instead.
               if (activity.getFilteredList().size() > 0) {
                  BaseQuickAdapter<File, BaseViewHolder> listAdapter = activity.getAdapter();
                  if (listAdapter != null) {
                     listAdapter.setNewData(activity.getFilteredList());
                  }
               } else {
                  ((RecyclerView)activity.findViewCached(R.id.activity_all_file_rv)).setVisibility(8);
                  ((LinearLayout)activity.findViewCached(R.id.activity_all_file_text)).setVisibility(0);
               }
            } else {
               // Collects path, name, last-modified time and size into a bean; most target screens
               // receive it as Gson JSON in the "data" extra.
               FileInForBean bean = new FileInForBean();
               bean.setPath(file != null ? file.getAbsolutePath() : null);
               bean.setName(file != null ? file.getName() : null);
               Long lastModified;
               if (file != null) {
                  lastModified = file.lastModified();
               } else {
                  lastModified = null;
               }

               Intrinsics.checkNotNull(lastModified);
               bean.setTime(lastModified);
               bean.setSize(FileOperationUtils.getFileSize(file.getAbsolutePath()));
               bean.setOrigin("");
               // 104857600 is 100 × 1024 × 1024 bytes. A larger file is refused unless pageTitle
               // is one of the five titles compared here, which skip every size check.
               if (FileOperationUtils.getFileSize(bean.getPath()) > 104857600L && !Intrinsics.areEqual(activity.getPageTitle(), "文档阅读") && !Intrinsics.areEqual(activity.getPageTitle(), "ZIP压缩包") && !Intrinsics.areEqual(activity.getPageTitle(), "解压文件") && !Intrinsics.areEqual(activity.getPageTitle(), "图片压缩") && !Intrinsics.areEqual(activity.getPageTitle(), "视频压缩")) {
                  activity.showBatchHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null);
               } else if (!Intrinsics.areEqual(App.isVip, "1") && FileOperationUtils.getFileSize(bean.getPath()) > 104857600L && !Intrinsics.areEqual(activity.getPageTitle(), "文档阅读") && !Intrinsics.areEqual(activity.getPageTitle(), "ZIP压缩包") && !Intrinsics.areEqual(activity.getPageTitle(), "解压文件") && !Intrinsics.areEqual(activity.getPageTitle(), "图片压缩") && !Intrinsics.areEqual(activity.getPageTitle(), "视频压缩")) {
                  activity.showBatchHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null);
               } else if (Intrinsics.areEqual(App.isVip, "1") && FileOperationUtils.getFileSize(bean.getPath()) > App.fileMaxSize * 1024 * 1024 && !Intrinsics.areEqual(activity.getPageTitle(), "文档阅读") && !Intrinsics.areEqual(activity.getPageTitle(), "ZIP压缩包") && !Intrinsics.areEqual(activity.getPageTitle(), "解压文件") && !Intrinsics.areEqual(activity.getPageTitle(), "图片压缩") && !Intrinsics.areEqual(activity.getPageTitle(), "视频压缩")) {
                  activity.showFileSizeDialog(FileOperationUtils.getFileSize(bean.getPath()));
               } else if (activity.isFileMerge()) {
                  // The single path is serialized as a JSON array such as ["/dir/a.pdf"], and
                  // "pwd" is sent empty because no password check runs on this route.
                  List<String> pathList = new ArrayList<>();
                  String absolutePath = file.getAbsolutePath();
                  Intrinsics.checkNotNullExpressionValue(absolutePath, "p1.absolutePath");
                  pathList.add(absolutePath);
                  String pathJson = (new Gson()).toJson(pathList);
                  Intent intent;
                  // isFrish chooses between starting MergeFileActivity and returning the path to
                  // the caller with result code -1 (RESULT_OK); the picker finishes in both cases.
                  if (activity.isFrish()) {
                     intent = new Intent(activity, MergeFileActivity.class);
                     intent.putExtra("type", activity.getFileType());
                     intent.putExtra("title", activity.getPageTitle());
                     intent.putExtra("path", pathJson);
                     intent.putExtra("pwd", "");
                     activity.startActivity(intent);
                  } else {
                     intent = new Intent();
                     intent.putExtra("path", pathJson);
                     intent.putExtra("pwd", "");
                     activity.setResult(-1, intent);
                  }

                  activity.finish();
               } else if (activity.isMerge()) {
                  try {
                     // Opening with an empty password succeeds only for unlocked PDFs; a locked
                     // one throws, and the catch below handles it.
                     AllFileActivity.verifyPassword(activity, bean.getPath(), "");
                     Intent intent;
                     if (activity.isFrish()) {
                        intent = new Intent(activity, PdfMergeActivity.class);
                        intent.putExtra("type", activity.getFileType());
                        intent.putExtra("title", activity.getPageTitle());
                        intent.putExtra("path", bean.getPath());
                        intent.putExtra("pwd", "");
                        activity.startActivity(intent);
                     } else {
                        intent = new Intent();
                        intent.putExtra("path", bean.getPath());
                        intent.putExtra("pwd", "");
                        activity.setResult(-1, intent);
                     }

                     activity.finish();
                  } catch (Exception e) {
                     // Only an exception whose message contains lower-case "password" opens the
                     // prompt; any other failure leaves the screen as it is.
                     if (StringsKt.contains((CharSequence)String.valueOf(e.getMessage()), (CharSequence)"password", false)) {
                        activity.showPwdDialog(bean);
                     }
                  }
               } else {
                  Intent intent;
                  // For "fileread", only files whose detected type contains "PDF" are checked for
                  // a password; other types open in TbsWebviewActivity directly.
                  if (Intrinsics.areEqual(activity.getFileType(), "fileread")) {
                     String typeName = FileFormatUtil.getFileType(bean.getPath());
                     Intrinsics.checkNotNullExpressionValue(typeName, "getFileType(bean?.path)");
                     String upperType = typeName.toUpperCase();
                     Intrinsics.checkNotNullExpressionValue(upperType, "this as java.lang.String).toUpperCase()");
                     if (StringsKt.contains((CharSequence)upperType, (CharSequence)"PDF", false)) {
                        try {
                           AllFileActivity.verifyPassword(activity, bean.getPath(), "");
                           intent = new Intent(activity, TbsWebviewActivity.class);
                           intent.putExtra("path", bean.getPath());
                           intent.putExtra("password", "");
                           intent.putExtra("title", activity.getPageTitle());
                           intent.putExtra("handleType", activity.getFileType());
                           activity.startActivity(intent);
                           activity.finish();
                        } catch (Exception e) {
                           if (StringsKt.contains((CharSequence)String.valueOf(e.getMessage()), (CharSequence)"password", false)) {
                              activity.showPwdDialog(bean);
                           }
                        }
                     } else {
                        intent = new Intent(activity, TbsWebviewActivity.class);
                        intent.putExtra("path", bean.getPath());
                        intent.putExtra("password", "");
                        intent.putExtra("title", activity.getPageTitle());
                        intent.putExtra("handleType", activity.getFileType());
                        activity.startActivity(intent);
                        activity.finish();
                     }
                  } else if (!Intrinsics.areEqual(activity.getFileType(), "pdftoimage") && !Intrinsics.areEqual(activity.getFileType(), "pdfgetimage") && !Intrinsics.areEqual(activity.getFileType(), "pdfrotate")) {
                     // Word, PPT and Excel to image go to PdfToImageActivity without a password
                     // check.
                     if (!Intrinsics.areEqual(activity.getFileType(), "wordtoimage") && !Intrinsics.areEqual(activity.getFileType(), "ppttoimage") && !Intrinsics.areEqual(activity.getFileType(), "exceltoimage")) {
                        // pdfcompress checks the password first; the three other compress types
                        // reach PdfCompressActivity without a check.
                        if (Intrinsics.areEqual(activity.getFileType(), "pdfcompress")) {
                           try {
                              AllFileActivity.verifyPassword(activity, file.getPath(), "");
                              intent = new Intent(activity, PdfCompressActivity.class);
                              intent.putExtra("data", (new Gson()).toJson(bean));
                              intent.putExtra("password", "");
                              intent.putExtra("type", activity.getFileType());
                              intent.putExtra("title", activity.getPageTitle());
                              activity.startActivity(intent);
                              activity.finish();
                           } catch (Exception e) {
                              if (StringsKt.contains((CharSequence)String.valueOf(e.getMessage()), (CharSequence)"password", false)) {
                                 activity.showPwdDialog(bean);
                              }
                           }
                        } else if (!Intrinsics.areEqual(activity.getFileType(), "videocompress") && !Intrinsics.areEqual(activity.getFileType(), "wordcompress") && !Intrinsics.areEqual(activity.getFileType(), "pptcompress")) {
                           if (Intrinsics.areEqual(activity.getFileType(), "pdfsplit")) {
                              try {
                                 AllFileActivity.verifyPassword(activity, file.getPath(), "");
                                 intent = new Intent(activity, PdfSplitActivity.class);
                                 intent.putExtra("data", (new Gson()).toJson(bean));
                                 intent.putExtra("password", "");
                                 intent.putExtra("type", activity.getFileType());
                                 intent.putExtra("title", activity.getPageTitle());
                                 activity.startActivity(intent);
                                 activity.finish();
                              } catch (Exception e) {
                                 if (StringsKt.contains((CharSequence)String.valueOf(e.getMessage()), (CharSequence)"password", false)) {
                                    activity.showPwdDialog(bean);
                                 }
                              }
                           } else if (Intrinsics.areEqual(activity.getFileType(), "pdfsign")) {
                              // Unlike the other routes, pdfsign dismisses the loading dialog on
                              // both the success and the failure path.
                              try {
                                 AllFileActivity.verifyPassword(activity, file.getPath(), "");
                                 intent = new Intent(activity, PdfSignActivity.class);
                                 intent.putExtra("data", (new Gson()).toJson(bean));
                                 intent.putExtra("password", "");
                                 intent.putExtra("title", activity.getPageTitle());
                                 intent.putExtra("type", activity.getFileType());
                                 activity.startActivity(intent);
                                 activity.dismissLoadingDialog();
                                 activity.finish();
                              } catch (Exception e) {
                                 activity.dismissLoadingDialog();
                                 if (StringsKt.contains((CharSequence)String.valueOf(e.getMessage()), (CharSequence)"password", false)) {
                                    activity.showPwdDialog(bean);
                                 }
                              }
                           } else if (Intrinsics.areEqual(activity.getFileType(), "pdfdecode")) {
                              // A PDF that opens with an empty password leads to the no-password
                              // hint; one that fails with a "password" message leads to the
                              // password prompt.
                              try {
                                 AllFileActivity.verifyPassword(activity, file.getPath(), "");
                                 activity.showNoPwdHint();
                              } catch (Exception e) {
                                 if (StringsKt.contains((CharSequence)String.valueOf(e.getMessage()), (CharSequence)"password", false)) {
                                    activity.showPwdDialog(bean);
                                 }
                              }
                           } else if (!Intrinsics.areEqual(activity.getFileType(), "cadtoimage") && !Intrinsics.areEqual(activity.getFileType(), "cadversion")) {
                              if (Intrinsics.areEqual(activity.getFileType(), "filepack")) {
                                 // filepack passes the bean and title to ZipFileActivity, with no
                                 // password extra.
                                 intent = new Intent(activity, ZipFileActivity.class);
                                 intent.putExtra("data", (new Gson()).toJson(bean));
                                 intent.putExtra("title", activity.getPageTitle());
                                 intent.putExtra("type", activity.getFileType());
                                 activity.startActivity(intent);
                                 activity.finish();
                              } else if (Intrinsics.areEqual(activity.getFileType(), "heic2img")) {
                                 // The four image conversion types share ImageGeShiActivity and
                                 // pass no "type" extra, only the bean, an empty password and the
                                 // title.
                                 intent = new Intent(activity, ImageGeShiActivity.class);
                                 intent.putExtra("data", (new Gson()).toJson(bean));
                                 intent.putExtra("password", "");
                                 intent.putExtra("title", activity.getPageTitle());
                                 activity.startActivity(intent);
                                 activity.dismissLoadingDialog();
                                 activity.finish();
                              } else if (Intrinsics.areEqual(activity.getFileType(), "ofd2img")) {
                                 intent = new Intent(activity, ImageGeShiActivity.class);
                                 intent.putExtra("data", (new Gson()).toJson(bean));
                                 intent.putExtra("password", "");
                                 intent.putExtra("title", activity.getPageTitle());
                                 activity.startActivity(intent);
                                 activity.dismissLoadingDialog();
                                 activity.finish();
                              } else if (Intrinsics.areEqual(activity.getFileType(), "raf2img")) {
                                 intent = new Intent(activity, ImageGeShiActivity.class);
                                 intent.putExtra("data", (new Gson()).toJson(bean));
                                 intent.putExtra("password", "");
                                 intent.putExtra("title", activity.getPageTitle());
                                 activity.startActivity(intent);
                                 activity.dismissLoadingDialog();
                                 activity.finish();
                              } else if (Intrinsics.areEqual(activity.getFileType(), "imagegeshi")) {
                                 intent = new Intent(activity, ImageGeShiActivity.class);
                                 intent.putExtra("data", (new Gson()).toJson(bean));
                                 intent.putExtra("password", "");
                                 intent.putExtra("title", activity.getPageTitle());
                                 activity.startActivity(intent);
                                 activity.dismissLoadingDialog();
                                 activity.finish();
                              } else {
                                 // Default route: files whose detected type contains "PDF" are
                                 // checked for a password before PdfToWordActivity starts.
                                 String typeName = FileFormatUtil.getFileType(file.getPath());
                                 Intrinsics.checkNotNullExpressionValue(typeName, "getFileType(p1?.path)");
                                 String upperType = typeName.toUpperCase();
                                 Intrinsics.checkNotNullExpressionValue(upperType, "this as java.lang.String).toUpperCase()");
                                 if (StringsKt.contains((CharSequence)upperType, (CharSequence)"PDF", false)) {
                                    try {
                                       AllFileActivity.verifyPassword(activity, bean.getPath(), "");
                                       intent = new Intent(activity, PdfToWordActivity.class);
                                       intent.putExtra("data", (new Gson()).toJson(bean));
                                       intent.putExtra("password", "");
                                       intent.putExtra("title", activity.getPageTitle());
                                       intent.putExtra("type", activity.getFileType());
                                       activity.startActivity(intent);
                                       activity.finish();
                                    } catch (Exception e) {
                                       if (StringsKt.contains((CharSequence)String.valueOf(e.getMessage()), (CharSequence)"password", false)) {
                                          activity.showPwdDialog(bean);
                                       }
                                    }
                                 } else if (Intrinsics.areEqual(activity.getPageTitle(), "解压文件") && ToolRegistry.getInstance().isCompressedSuffix(FileFormatUtil.getFileType(bean.getPath()))) {
                                    ToastUtils.show("该文件不支持解压!");
                                 } else {
                                    // Every other file goes to PdfToWordActivity with an empty
                                    // password.
                                    intent = new Intent(activity, PdfToWordActivity.class);
                                    intent.putExtra("data", (new Gson()).toJson(bean));
                                    intent.putExtra("password", "");
                                    intent.putExtra("title", activity.getPageTitle());
                                    intent.putExtra("type", activity.getFileType());
                                    activity.startActivity(intent);
                                    activity.finish();
                                 }
                              }
                           } else {
                              intent = new Intent(activity, CadToImageActivity.class);
                              intent.putExtra("data", (new Gson()).toJson(bean));
                              intent.putExtra("password", "");
                              intent.putExtra("type", activity.getFileType());
                              intent.putExtra("title", activity.getPageTitle());
                              activity.startActivity(intent);
                              activity.finish();
                           }
                        } else {
                           intent = new Intent(activity, PdfCompressActivity.class);
                           intent.putExtra("data", (new Gson()).toJson(bean));
                           intent.putExtra("password", "");
                           intent.putExtra("type", activity.getFileType());
                           intent.putExtra("title", activity.getPageTitle());
                           activity.startActivity(intent);
                           activity.finish();
                        }
                     } else {
                        intent = new Intent(activity, PdfToImageActivity.class);
                        intent.putExtra("data", (new Gson()).toJson(bean));
                        intent.putExtra("password", "");
                        intent.putExtra("type", activity.getFileType());
                        intent.putExtra("title", activity.getPageTitle());
                        activity.startActivity(intent);
                        activity.finish();
                     }
                  } else {
                     try {
                        AllFileActivity.verifyPassword(activity, file.getPath(), "");
                        intent = new Intent(activity, PdfToImageActivity.class);
                        intent.putExtra("data", (new Gson()).toJson(bean));
                        intent.putExtra("password", "");
                        intent.putExtra("title", activity.getPageTitle());
                        intent.putExtra("type", activity.getFileType());
                        activity.startActivity(intent);
                        activity.finish();
                     } catch (Exception e) {
                        if (StringsKt.contains((CharSequence)String.valueOf(e.getMessage()), (CharSequence)"password", false)) {
                           activity.showPwdDialog(bean);
                        }
                     }
                  }
               }
            }

         }

         @Override
         public void convert(BaseViewHolder holder, File item) {
            if (holder != null) {
               // The holder and the item are both null-guarded here, but the directory check below
               // throws for a null item.
               holder.setText(R.id.item_all_files_list_name, item != null ? item.getName() : null);
            }

            ImageView imageView = holder != null ? (ImageView)holder.getView(R.id.item_all_files_list_image) : null;
            Boolean isDirectory;
            if (item != null) {
               isDirectory = item.isDirectory();
            } else {
               isDirectory = null;
            }

            Intrinsics.checkNotNull(isDirectory);
            Object image;
            // Directories show the folder drawable; files show the icon ToolRegistry returns for
            // their detected type.
            if (isDirectory.booleanValue()) {
               image = ContextCompat.getDrawable(AllFileActivity.this, R.drawable.wenjianjia);
            } else {
               image = ToolRegistry.getInstance().getToolIcon(AllFileActivity.this, FileFormatUtil.getFileType(item != null ? item.getName() : null), 1);
            }

            ImageLoaderUtils.loadImage(image, imageView, R.drawable.weizhi);
            if (holder != null) {
               View itemView = holder.itemView;
               if (itemView != null) {
                  AllFileActivity activity = AllFileActivity.this;
                  // The click listener is rebound on each bind, so a recycled row always opens the
                  // item it currently shows.
                  itemView.setOnClickListener(view -> this.onItemClick(item, activity, view));
               }
            }
         }
      };
      ((RecyclerView)this.findViewCached(R.id.activity_all_file_rv)).setAdapter(this.adapter);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // A null token removes every queued callback and message, so none of them run after the
      // activity is destroyed.
      this.handler.removeCallbacksAndMessages((Object)null);
   }

   // Opens the PDF with the given password; throws if it cannot be opened.
   public final void verifyPdf(String path, String pwd) throws IOException {
      boolean readerFlag = PdfReader.unethicalreading;
      byte[] passwordBytes;
      if (pwd != null) {
         // The password is encoded with UTF-8, and a null pwd is passed on
         // as null bytes. Callers treat an exception whose message contains "password" as a locked
         // file.
         passwordBytes = pwd.getBytes(Charsets.UTF_8);
         Intrinsics.checkNotNullExpressionValue(passwordBytes, "this as java.lang.String).getBytes(charset)");
      } else {
         passwordBytes = null;
      }

      // The reader is not kept; only whether the constructor throws matters to the callers.
      new PdfReader(path, passwordBytes);
   }

   /**
    * Looks a view up once and then serves it from viewCache. A null result is not cached, so a
    * later call searches again.
    */
   public View findViewCached(int resId) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(resId);
      if (view == null) {
         view = this.findViewById(resId);
         if (view != null) {
            cache.put(resId, view);
         }
      }

      return view;
   }

   /**
    * Decodes the icon into the bitmap fields used by onTogglePasswordVisible and applies the
    * transformation method to the password field.
    */
   public final void setPasswordToggle(int resId, TransformationMethod method, EditText editText) {
      this.bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
      this.bitmapDrawable = new BitmapDrawable(this.getResources(), this.bitmap);
      editText.setTransformationMethod(method);
   }

   /**
    * A type of 0 sorts in descending order and any other value in ascending order. The list is
    * sorted in place and returned, so it must be mutable.
    */
   public final List<File> sortFiles(List<File> oldList, int type) {
      Intrinsics.checkNotNullParameter(oldList, "oldList");
      if (type == 0) {
         CollectionsKt.sortWith(oldList, (Comparator<File>)(first, second) -> compareByPinyinDesc(first, second));
      } else {
         CollectionsKt.sortWith(oldList, (Comparator<File>)(first, second) -> compareByPinyin(first, second));
      }

      return oldList;
   }

   /**
    * Toolbar back icon handler; it follows the same steps as onBackPressed, but filters and sorts
    * the parent listing only once.
    */
   public static final void onBackClick(AllFileActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      File current = activity.currentFile;
      String parentPath = null;
      if (Intrinsics.areEqual(current != null ? current.getAbsolutePath() : null, StorageUtils.getSDCardPathByEnvironment())) {
         activity.finish();
      } else {
         current = activity.currentFile;
         if (current != null) {
            File parentFile = current.getParentFile();
            if (parentFile != null) {
               parentPath = parentFile.getAbsolutePath();
            }
         }

         Intrinsics.checkNotNull(parentPath);
         activity.currentPath = parentPath;
         ((TextView)activity.findViewCached(R.id.activity_all_file_path)).setText((CharSequence)activity.currentPath);
         File parentDir = new File(activity.currentPath);
         activity.currentFile = parentDir;
         Intrinsics.checkNotNull(parentDir);
         File[] files = parentDir.listFiles();
         Intrinsics.checkNotNullExpressionValue(files, "rootFile!!.listFiles()");
         activity.fileList = ArraysKt.asList(files);
         activity.filteredList = activity.sortFiles(activity.filterFiles(activity.fileList), 1);
         if (activity.filteredList.size() > 0) {
            ((RecyclerView)activity.findViewCached(R.id.activity_all_file_rv)).setVisibility(0);
            ((LinearLayout)activity.findViewCached(R.id.activity_all_file_text)).setVisibility(8);
         }

         BaseQuickAdapter<File, BaseViewHolder> listAdapter;
         if (activity.adapter != null) {
            listAdapter = activity.adapter;
            if (listAdapter != null) {
               listAdapter.setNewData(activity.filteredList);
            }
         }
      }

   }

   public static final void onNoPwdHintCancel(AllFileActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      // Dismisses the dialog if it exists; the instance is kept for reuse by the next
      // showNoPwdHint.
      Dialog dialog = activity.noPwdDialog;
      if (dialog != null) {
         dialog.dismiss();
      }

   }

   /**
    * When the field is hidden, it switches to plain text with the open_eye icon; otherwise it
    * switches back to masked text with the close_eye icon.
    */
   public static final void onTogglePasswordVisible(AllFileActivity activity, EditText passwordEdit, ImageView eyeImage, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      if (!activity.pwdVisible) {
         HideReturnsTransformationMethod showMethod = HideReturnsTransformationMethod.getInstance();
         Intrinsics.checkNotNullExpressionValue(showMethod, "getInstance()");
         Intrinsics.checkNotNullExpressionValue(passwordEdit, "dialog_pwd_edit_edit");
         activity.setPasswordToggle(R.drawable.open_eye, (TransformationMethod)showMethod, passwordEdit);
      } else {
         PasswordTransformationMethod hideMethod = PasswordTransformationMethod.getInstance();
         Intrinsics.checkNotNullExpressionValue(hideMethod, "getInstance()");
         Intrinsics.checkNotNullExpressionValue(passwordEdit, "dialog_pwd_edit_edit");
         activity.setPasswordToggle(R.drawable.close_eye, (TransformationMethod)hideMethod, passwordEdit);
      }

      // Puts the cursor back at the end of the text after the transformation method changes.
      passwordEdit.setSelection(passwordEdit.getText().length());
      eyeImage.setImageDrawable((Drawable)activity.bitmapDrawable);
      // Flipped last, so the branch above acts on the state the field had before this tap.
      activity.pwdVisible = !activity.pwdVisible;
   }

   public static final void onPwdDialogCancel(AllFileActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      // Only dismisses the dialog; the dismiss listener then frees the eye bitmap.
      Dialog dialog = activity.pwdDialog;
      if (dialog != null) {
         dialog.dismiss();
      }

   }

   // Frees the eye icon bitmap when the password dialog closes.
   public static final void onPwdDialogDismiss(AllFileActivity activity, ImageView eyeImage, DialogInterface dialogInterface) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      if (activity.bitmap != null) {
         Bitmap currentBitmap = activity.bitmap;
         Boolean recycled;
         if (currentBitmap != null) {
            recycled = currentBitmap.isRecycled();
         } else {
            recycled = null;
         }

         Intrinsics.checkNotNull(recycled);
         // Recycles only a bitmap that has not been recycled yet. The drawable callback is cleared
         // first, and the ImageView is emptied so it no longer draws the recycled bitmap.
         if (!recycled) {
            Drawable drawable = (Drawable)activity.bitmapDrawable;
            if (drawable != null) {
               drawable.setCallback((Drawable.Callback) null);
            }

            currentBitmap = activity.bitmap;
            if (currentBitmap != null) {
               currentBitmap.recycle();
            }

            activity.bitmap = null;
            eyeImage.setImageDrawable((Drawable)null);
         }
      }

   }

   /**
    * An empty field shows a toast. Otherwise the file is opened with the typed password; on
    * success the same routes as the click handler run, with that password in the extras, then the
    * activity finishes and the dialog closes.
    */
   public static final void onPwdDialogConfirm(EditText passwordEdit, AllFileActivity activity, FileInForBean bean, TextView hintText, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullParameter(bean, "$bean");
      boolean isEmpty;
      // Only a length of zero counts as empty, so a password made of spaces is still tried.
      if (passwordEdit.getText().toString().length() == 0) {
         isEmpty = true;
      } else {
         isEmpty = false;
      }

      if (isEmpty) {
         ToastUtils.show("请输入密码!");
      } else {
         try {
            activity.verifyPdf(bean.getPath(), passwordEdit.getText().toString());
            // The merge route repeats the click handler's isFrish choice, but passes the typed
            // password as "pwd".
            if (activity.isMerge) {
               Intent intent;
               if (activity.isFrish) {
                  intent = new Intent(activity, PdfMergeActivity.class);
                  intent.putExtra("type", activity.fileType);
                  intent.putExtra("title", activity.pageTitle);
                  intent.putExtra("path", bean.getPath());
                  intent.putExtra("pwd", passwordEdit.getText().toString());
                  activity.startActivity(intent);
               } else {
                  intent = new Intent();
                  intent.putExtra("path", bean.getPath());
                  intent.putExtra("pwd", passwordEdit.getText().toString());
                  activity.setResult(-1, intent);
               }
            } else {
               Intent intent;
               if (Intrinsics.areEqual(activity.fileType, "fileread")) {
                  intent = new Intent(activity, TbsWebviewActivity.class);
                  intent.putExtra("path", bean.getPath());
                  intent.putExtra("password", passwordEdit.getText().toString());
                  intent.putExtra("title", activity.pageTitle);
                  intent.putExtra("handleType", activity.fileType);
                  activity.startActivity(intent);
               } else if (Intrinsics.areEqual(activity.fileType, "pdftoimage") || Intrinsics.areEqual(activity.fileType, "pdfgetimage") || Intrinsics.areEqual(activity.fileType, "pdfrotate")) {
                  intent = new Intent(activity, PdfToImageActivity.class);
                  intent.putExtra("data", (new Gson()).toJson(bean));
                  intent.putExtra("type", activity.fileType);
                  intent.putExtra("password", passwordEdit.getText().toString());
                  intent.putExtra("title", activity.pageTitle);
                  activity.startActivity(intent);
               } else if (Intrinsics.areEqual(activity.fileType, "pdfcompress")) {
                  intent = new Intent(activity, PdfCompressActivity.class);
                  intent.putExtra("data", (new Gson()).toJson(bean));
                  intent.putExtra("password", passwordEdit.getText().toString());
                  intent.putExtra("type", activity.fileType);
                  intent.putExtra("title", activity.pageTitle);
                  activity.startActivity(intent);
               } else if (Intrinsics.areEqual(activity.fileType, "pdfsplit")) {
                  intent = new Intent(activity, PdfSplitActivity.class);
                  intent.putExtra("data", (new Gson()).toJson(bean));
                  intent.putExtra("password", passwordEdit.getText().toString());
                  intent.putExtra("type", activity.fileType);
                  intent.putExtra("title", activity.pageTitle);
                  activity.startActivity(intent);
               } else if (Intrinsics.areEqual(activity.fileType, "pdfsign")) {
                  intent = new Intent(activity, PdfSignActivity.class);
                  intent.putExtra("data", (new Gson()).toJson(bean));
                  intent.putExtra("password", passwordEdit.getText().toString());
                  intent.putExtra("title", activity.pageTitle);
                  intent.putExtra("type", activity.fileType);
                  activity.startActivity(intent);
               } else {
                  intent = new Intent(activity, PdfToWordActivity.class);
                  intent.putExtra("data", (new Gson()).toJson(bean));
                  intent.putExtra("password", passwordEdit.getText().toString());
                  intent.putExtra("type", activity.fileType);
                  intent.putExtra("title", activity.pageTitle);
                  activity.startActivity(intent);
               }
            }

            // The activity is finished before the dialog is dismissed; both happen only after the
            // target screen has been started or the result set.
            activity.finish();
            Dialog dialog = activity.pwdDialog;
            if (dialog != null) {
               dialog.dismiss();
            }
         } catch (Exception e) {
            // A wrong password reveals the hint text and keeps the dialog open; failures without
            // "password" in the message change nothing.
            boolean containsPassword = StringsKt.contains((CharSequence)String.valueOf(e.getMessage()), (CharSequence)"password", false);
            if (containsPassword) {
               hintText.setVisibility(0);
            }
         }
      }

   }

   // Compares the pinyin of the first character of the names, in descending order.
   public static final int compareByPinyinDesc(File first, File second) {
      String secondName = second.getName();
      Intrinsics.checkNotNullExpressionValue(secondName, "u2.name");
      // Only the first character is compared, so names with the same initial compare equal and
      // keep their order in the stable sort. substring(0, 1) would throw on an empty name.
      String secondInitial = secondName.substring(0, 1);
      Intrinsics.checkNotNullExpressionValue(secondInitial, "this as java.lang.String…ing(startIndex, endIndex)");
      String secondPinyin = FileFormatUtil.getPingYin(secondInitial);
      String firstName = first.getName();
      Intrinsics.checkNotNullExpressionValue(firstName, "u1.name");
      String firstInitial = firstName.substring(0, 1);
      Intrinsics.checkNotNullExpressionValue(firstInitial, "this as java.lang.String…ing(startIndex, endIndex)");
      String firstPinyin = FileFormatUtil.getPingYin(firstInitial);
      Intrinsics.checkNotNullExpressionValue(firstPinyin, "getPingYin(u1.name.substring(0,1))");
      // The operands are reversed compared with compareByPinyin: if the first name maps to "a" and
      // the second to "b", the result is positive, so the "b" name sorts first.
      return secondPinyin.compareTo(firstPinyin);
   }

   // Compares the pinyin of the first character of the names, in ascending order.
   public static final int compareByPinyin(File first, File second) {
      String firstName = first.getName();
      Intrinsics.checkNotNullExpressionValue(firstName, "u1.name");
      String firstInitial = firstName.substring(0, 1);
      Intrinsics.checkNotNullExpressionValue(firstInitial, "this as java.lang.String…ing(startIndex, endIndex)");
      String firstPinyin = FileFormatUtil.getPingYin(firstInitial);
      String secondName = second.getName();
      Intrinsics.checkNotNullExpressionValue(secondName, "u2.name");
      String secondInitial = secondName.substring(0, 1);
      Intrinsics.checkNotNullExpressionValue(secondInitial, "this as java.lang.String…ing(startIndex, endIndex)");
      String secondPinyin = FileFormatUtil.getPingYin(secondInitial);
      Intrinsics.checkNotNullExpressionValue(secondPinyin, "getPingYin(u2.name.substring(0,1))");
      // Ascending order: if the first name maps to "a" and the second to "b", compareTo is
      // negative, so the first file comes first.
      return firstPinyin.compareTo(secondPinyin);
   }
}

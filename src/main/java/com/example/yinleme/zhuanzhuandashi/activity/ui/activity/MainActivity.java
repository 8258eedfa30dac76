package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.AppUtils;
import com.example.yinleme.cadzhuanhuan.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.BindPhoneActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageCropActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSizeActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.AllIconFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.ReNewTimeBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean;
import com.example.yinleme.zhuanzhuandashi.bean.WechatBackInForBean;
import com.example.yinleme.zhuanzhuandashi.utils.Files;
import com.example.yinleme.zhuanzhuandashi.widget.AutoPollRecyclerView;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiClient;
import unnamed.AppLogger;
import unnamed.AppStateUtils;
import unnamed.ClickableTextSpan;
import unnamed.DeviceIdUtils;
import unnamed.DownloadTask;
import unnamed.DensityUtils;
import unnamed.FileFormatUtil;
import unnamed.FileListEvent;
import unnamed.FileOperationUtils;
import unnamed.MainPresenter;
import unnamed.PayResult;
import unnamed.PayResultEvent;
import unnamed.PermissionTipManager;
import unnamed.PictureImageEngine;
import com.blankj.utilcode.util.TimeUtils;
import unnamed.ToastUtils;
import unnamed.ToolRegistry;
import unnamed.VipStateEvent;

/**
 * Main tab container. It also holds the shared state for the update, renewal and payment flows, so
 * the dialogs, the network callbacks and the EventBus handler all read and write the public fields
 * below. The preferences wrapper, app, storagePermissions, mediaPermissions, showPermissionDialog
 * and the loading-dialog helpers are used here but not declared here, so they come from
 * BaseActivity.
 */
public class MainActivity extends BaseActivity<MainPresenter> {
    public RadioGroup radioGroup;
    /**
     * Package whose prices and expiry text showSubscribeDialog shows. It must be set before
     * loadRenewTime's success path reaches that dialog, because the dialog reads it without a null
     * check.
     */
    public PackageListBean.Data selectedPackage;
    /**
     * Maps tab index 0 to 3 (home, all tools, files, mine) to the fragment instances that
     * initFragments creates. selectTabFromActivity looks tabs up here by Integer key.
     */
    public HashMap fragmentMap;
    /**
     * Id of the last checked radio button. The listener writes both layout variants' ids in turn,
     * so the second assignment is the value that remains.
     */
    public int checkedId;
    public AlertDialog updateDialog;
    public AlertDialog caozuoDialog;
    public View statusHeight;
    public View readView;
    public RadioButton filesRadio;
    public RadioButton allRadio;
    public RadioButton homeRadio;
    public RadioButton myRadio;
    public AutoPollRecyclerView autoPollView;
    public List packageList;
    public String selectedPackageId;
    public int packageMode;
    public RecyclerView packageRecycler;
    public TextView titleView1;
    public TextView titleView2;
    public TextView priceText;
    public TextView limitText;
    public RadioButton optionRadioA;
    public RadioButton optionRadioB;
    public TextView orderStatusText;
    /**
     * Index of the fragment now shown. The radio listener compares against it so that re-checking
     * the current tab does not run another fragment transaction.
     */
    public int currentTab = 0;
    /**
     * Starts as a bare Fragment, so the first switchFragment call has something to pass to hide()
     * without a null check. After that it tracks the visible tab fragment.
     */
    public Fragment currentFragment = new Fragment();
    /**
     * Time of the last back press in milliseconds. onBackPressed finishes only when a second press
     * comes within 2000 ms of it.
     */
    public long lastBackPressTime = 0L;
    public boolean isReady = false;
    public Bitmap bannerBitmap = null;
    public BitmapDrawable bannerDrawable = null;
    /**
     * Starts true, so checkUpdate and UpdateClickListener assume storage access until a permission
     * result says otherwise. It is rewritten only inside onRequestPermissionsResult.
     */
    public boolean hasStoragePermission = true;
    public int retryCount = 0;
    public DownloadTask downloadTask = null;
    /**
     * Guards UpdateClickListener against starting a second download while one is running. The
     * completed and error callbacks reset it.
     */
    public boolean isDownloading = false;
    public int retryLimit = 3;
    /**
     * Tool title saved before a permission request, so that the permission callbacks and
     * onActivityResult can reopen the picker for the same tool. The value 更新 instead marks a
     * pending APK download.
     */
    public String pendingTitle = "";
    /**
     * OK button of the current update dialog. onRequestPermissionsResult clicks it
     * programmatically to resume the download once storage permission is granted.
     */
    public TextView updateButton = null;
    /**
     * Package-purchase dialog. payHandler and mainEvent dismiss it after a successful payment or a
     * VIP login.
     */
    public AlertDialog packageDialog = null;
    public String monthlyPrice = "";
    public String yearlyPrice = "";
    /**
     * Expiry label of the chosen package. The login branch of mainEvent checks it for 3天 to choose
     * the package-list flag 3 instead of 1.
     */
    public String expireText = "";
    public boolean isAutoRenew = true;
    /**
     * Payment channel sent to buyPackage. payRenew launches WeChat only when it equals wechat; any
     * other value goes to the Alipay path.
     */
    public String payType = "alipay";
    public AlertDialog renewDialog = null;
    public AlertDialog subscribeDialog = null;
    public int[] bannerImages = {R.drawable.activity_open_vip_banner1,
            R.drawable.activity_open_vip_banner2,
            R.drawable.activity_open_vip_banner3};
    /**
     * Set by the permission callbacks. When true at the end of onRequestPermissionsResult, the
     * permission tip overlay is dismissed; it stays up only when a repeat denial opens the
     * settings dialog.
     */
    public boolean permissionFlag = true;
    // 处理支付宝支付结果
    public Handler payHandler = new Handler() {
        // Handler created during activity construction on the main thread, so handleMessage runs
        // on the UI thread even though startAlipay posts to it from a worker thread.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // message.obj is the Map returned by PayTask.payV2 in startAlipay. PayResult wraps it,
            // and only the status string 9000 is treated as success; any other status shows the
            // memo text as a toast.
            PayResult payResult = new PayResult((Map) message.obj);
            payResult.getResult();
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                ToastUtils.show("支付成功");
                // On success the VIP flag is set locally at once, before the server refresh, and
                // three events go out. The updata event comes back into mainEvent here, which
                // re-fetches user info and reports analytics; the other two notify other
                // subscribers.
                App.isVip = "1";
                EventBus.getDefault().post(new PayResultEvent("updata", App.payMoney.toString(), "alibaba", App.goodsId, App.vipName, App.goodsNum));
                EventBus.getDefault().post(new PayResultEvent("pay"));
                EventBus.getDefault().post(new VipStateEvent("pay", App.vipName));
                // Stops the auto-scrolling banner, then clears the selection so that a later login
                // event does not try to buy the same package again.
                if (autoPollView != null) {
                    autoPollView.stop();
                }
                selectedPackageId = "";
                packageDialog.dismiss();
            } else {
                ToastUtils.show(payResult.getMemo());
            }
        }
    };

    /**
     * Fallback factories for the onErrorReturn operators below. Each turns a network failure into
     * an empty bean, so the stream ends normally instead of reaching a subscribe() call that has
     * no error consumer.
     */
    public static BuyPackBean fallbackBuyPack(Throwable throwable) {
        return new BuyPackBean();
    }

    public static PackageListBean emptyPackageList(Throwable throwable) {
        return new PackageListBean();
    }

    public static PackageListBean fallbackPackageList(Throwable throwable) {
        return new PackageListBean();
    }

    public static ReNewTimeBean fallbackReNewTime(Throwable throwable) {
        return new ReNewTimeBean();
    }

    public static UpDataBean fallbackUpData(Throwable throwable) {
        return new UpDataBean();
    }

    public static ConfigBean emptyConfig(Throwable throwable) {
        return new ConfigBean();
    }

    /**
     * Maps an error whose text contains 401 to a bean with code 401. Because fetchUserInfo places
     * onErrorReturn before doOnNext, an unauthorized HTTP failure reaches the token-clearing
     * branch there like a normal response.
     */
    public static MyBean fallbackMyBean(Throwable throwable) {
        MyBean bean = new MyBean();
        if (throwable.toString().contains("401")) {
            bean.setCode(401);
        }
        return bean;
    }

    /**
     * Shows the fragment for a tab index and records it as current. It is called from the radio
     * listener, so it runs after the radio state has already changed.
     */
    public final void selectTabFromActivity(int tab) {
        switchFragment((Fragment) fragmentMap.get(tab));
        currentTab = tab;
    }

    /**
     * Only checks the matching radio button; the OnCheckedChangeListener set in onCreate does the
     * fragment switch. Values outside 0 to 3 do nothing.
     */
    public void switchTab(int tab) {
        switch (tab) {
            case 0:
                homeRadio.setChecked(true);
                break;
            case 1:
                allRadio.setChecked(true);
                break;
            case 2:
                filesRadio.setChecked(true);
                break;
            case 3:
                myRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    // 切换Fragment
    public final void switchFragment(Fragment targetFragment) {
        // Hides the current fragment and either adds or shows the target in a single transaction,
        // so the tab fragments are kept alive and their state is preserved between switches.
        // commitAllowingStateLoss lets the switch run even after onSaveInstanceState.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // 若Fragment未添加，则添加并隐藏当前Fragment
        if (!targetFragment.isAdded()) {
            transaction.hide(currentFragment)
                    .add(R.id.fragment_content, targetFragment)
                    .commitAllowingStateLoss();
        } else {
            // 若已添加，则隐藏当前并显示目标（避免重复添加）
            transaction.hide(currentFragment)
                    .show(targetFragment)
                    .commitAllowingStateLoss();
        }

        // Updated right after commit so the next switch hides this fragment. Commits are
        // asynchronous, but hide and show are queued in order on the same manager.
        currentFragment = targetFragment;
    }

    /**
     * Confirmation dialog for cancelling an update. The dialog passed in is dismissed only on OK,
     * and the same AlertDialog instance is reused on later calls.
     */
    public final void showCaozuoHint(String s, AlertDialog dialog) {
        if (caozuoDialog == null) {
            caozuoDialog = new AlertDialog.Builder(this).create();
        }
        caozuoDialog.show();
        caozuoDialog.setCanceledOnTouchOutside(true);
        caozuoDialog.setCancelable(true);
        Window window = caozuoDialog.getWindow();
        // setContentView is called on each show, so the layout is inflated again and the text and
        // listeners below are bound to fresh views each time.
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these two flags makes the dialog window focusable and lets it take input focus,
        // which an AlertDialog with a custom content view would otherwise not get.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView textView = (TextView) window.findViewById(R.id.dialog_caozuo_hint_text);
        TextView okTextView = (TextView) window.findViewById(R.id.dialog_caozuo_hint_ok);
        TextView cancelTextView = (TextView) window.findViewById(R.id.dialog_caozuo_hint_cancel);
        textView.setText(s);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caozuoDialog.dismiss();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK clears all FileDownloader task data before closing the passed dialog, so a
                // half-finished update download is not resumed from stored progress next time.
                caozuoDialog.dismiss();
                // 清除下载任务，然后关闭传入的弹窗
                FileDownloader.getImpl().clearAllTaskData();
                dialog.dismiss();
            }
        });

    }

    /**
     * Permission gate in front of the image picker. Android 13 and later check READ_MEDIA_IMAGES
     * with request code 60002; older versions check READ_EXTERNAL_STORAGE with 10024. When
     * permission is already held it goes straight to openImagePicker with the same type.
     */
    public void checkStoragePermission(String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (result1 == PackageManager.PERMISSION_GRANTED) {
                openImagePicker(type);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // The isRefusePermission preference makes only the first request use the system
                // prompt. Once it is stored as true, any later missing permission opens
                // showPermissionDialog instead, because the system prompt may no longer appear
                // after a denial.
                boolean isRefusePermission = preferences.getBoolean("isRefusePermission", false);
                if (isRefusePermission) {
                    showPermissionDialog();
                } else {
                    preferences.putBoolean("isRefusePermission", true);
                    // 第一次请求权限，直接弹出系统权限申请框
                    FileFormatUtil.requestPermissions(this, mediaPermissions, 60002);
                }
            } else {
                showPermissionDialog();
            }

        } else {
            // 检查READ_EXTERNAL_STORAGE权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Pre-Android-13 path; it mirrors the branch above with the legacy storage
                // permission and request code 10024.
                openImagePicker(type);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                boolean isRefusePermission = preferences.getBoolean("isRefusePermission", false);
                if (isRefusePermission) {
                    showPermissionDialog();
                } else {
                    preferences.putBoolean("isRefusePermission", true);
                    // 第一次请求权限，直接弹出系统权限申请框
                    FileFormatUtil.requestPermissions(this, storagePermissions, 10024);
                }

            } else {
                showPermissionDialog();
            }
        }
    }

    // 已有存储权限：与权限回调一样先建好应用目录
    public void onStorageGranted() {
        // Creates the app's working directory if it is absent. mkdirs also creates missing
        // parents, and its result is not checked.
        File dir = new File(App.appDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Records the tool title in pendingTitle before the permission check, so the permission
     * callbacks can call openImagePicker with it later. Both version branches run the same check.
     */
    public void openImageTool(String type) {
        pendingTitle = type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            checkStoragePermission(type);
        } else {
            checkStoragePermission(type);
        }
    }

    /**
     * 打开图片选择器
     */
    public void openImagePicker(String type) {
        // Chooses the request code that handleSelectedMedia and onActivityResult switch on: 188
        // for the five conversion and PDF titles, 203 for crop, 204 for size, and 199 for every
        // other title. For example, JPG转PNG is not in the 188 list, so it gets 199.
        int INTENT_REQUEST;
        if ("图片格式转换".equals(type) || "图片压缩".equals(type) || "GIF转图片".equals(type) || "WEBP转图片".equals(type) || "图片转PDF".equals(type)) {
            INTENT_REQUEST = 188;
        } else if ("图片裁剪".equals(type)) {
            INTENT_REQUEST = 203;
        } else if ("图片尺寸".equals(type)) {
            INTENT_REQUEST = 204;
        } else {
            INTENT_REQUEST = 199;
        }
        // The camera tile is hidden for GIF and WEBP conversion, since a camera shot cannot
        // produce those formats; isGif and isWebp below likewise let those formats appear only for
        // their own tool.
        boolean displayCamera = !"GIF转图片".equals(type) && !"WEBP转图片".equals(type);
        // Titles outside the batch-capable set (crop, size and the 199 group except JPG转PNG) get
        // single selection. The two later branches decide between single and multiple selection
        // for the batch-capable titles.
        if (!"图片格式转换".equals(type) && !"JPG转PNG".equals(type) && !"图片压缩".equals(type)
                && !"GIF转图片".equals(type) && !"WEBP转图片".equals(type) && !"图片转PDF".equals(type)) {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage()) // 仅打开图片，不支持视频/音频
                    .isPreviewImage(false)
                    .setImageEngine(PictureImageEngine.getInstance())
                    .isDisplayCamera(displayCamera)
                    .isGif("GIF转图片".equals(type))
                    .isWebp("WEBP转图片".equals(type))
                    .isFastSlidingSelect(true) // 滑动选择
                    .setSelectionMode(SelectModeConfig.SINGLE) // 单选模式
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // 处理选中的图片结果
                            handleSelectedMedia(INTENT_REQUEST, result);
                        }

                        @Override
                        public void onCancel() {
                            // 用户取消选择
                        }
                    });
        } else if ("1".equals(App.isVip) && App.batchProcess == 0 && !"图片转PDF".equals(type)) {
            // A VIP whose package has batchProcess 0 is limited to single selection, except for
            // 图片转PDF, which falls through to the multi-select branch.
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage()) // 仅打开图片，不支持视频/音频
                    .isPreviewImage(false)
                    .setImageEngine(PictureImageEngine.getInstance())
                    .isDisplayCamera(displayCamera)
                    .isGif("GIF转图片".equals(type))
                    .isWebp("WEBP转图片".equals(type))
                    .isFastSlidingSelect(true) // 滑动选择
                    .setSelectionMode(SelectModeConfig.SINGLE) // 单选模式
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // 处理选中的图片结果
                            handleSelectedMedia(INTENT_REQUEST, result);
                        }

                        @Override
                        public void onCancel() {
                            // 用户取消选择
                        }
                    });
        } else {
            // Multi-select branch, capped at 50 images. It is used for non-VIP users, VIPs with
            // batch processing, and 图片转PDF in every case.
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage()) // 仅打开图片，不支持视频/音频
                    .isPreviewImage(false)
                    .isDisplayCamera(displayCamera)
                    .isGif("GIF转图片".equals(type))
                    .isWebp("WEBP转图片".equals(type))
                    .setSelectionMode(SelectModeConfig.MULTIPLE) // 多选模式
                    .setMaxSelectNum(50) // 最大选择数量
                    .isFastSlidingSelect(true) // 滑动选择
                    .setImageEngine(PictureImageEngine.getInstance())
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // 处理选中的图片结果
                            handleSelectedMedia(INTENT_REQUEST, result);
                        }

                        @Override
                        public void onCancel() {
                            // 用户取消选择
                        }
                    });
        }
    }

    /**
     * Shows the non-cancelable update dialog. type install only changes the button label; the
     * click listener decides between install and download by whether the APK file at fileName
     * exists.
     */
    public void showUpdateDialog(String type, UpDataBean bean, String fileName) {
        if (updateDialog == null) {
            updateDialog = new AlertDialog.Builder(this).create();
        }
        updateDialog.show();
        updateDialog.setCanceledOnTouchOutside(false); // 点击屏幕外不可取消显示
        updateDialog.setCancelable(false); // 点击物理返回键不可取消显示

        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.dialog_updata);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //此处可以获取dialog布局中的控件进行操作
        TextView okTextView = (TextView) window.findViewById(R.id.dialog_updata_ok);
        ImageView cancelTextView = (ImageView) window.findViewById(R.id.dialog_updata_cancel);
        LinearLayout linearLayout = window.findViewById(R.id.dialog_updata_progressbar_layout);
        ProgressBar progressBar = window.findViewById(R.id.dialog_updata_progressbar);   //进度条
        TextView progress_txt = window.findViewById(R.id.dialog_updata_progressbar_txt);   //进度文字
        TextView version = (TextView) window.findViewById(R.id.dialog_updata_version); // 版本号
        TextView content = (TextView) window.findViewById(R.id.dialog_updata_content); // 更新内容
        if ("install".equals(type)) {
            okTextView.setText("开始安装");
        }
        // Stored so that onRequestPermissionsResult can call performClick on it once storage
        // permission arrives for a pending update.
        updateButton = okTextView;
        version.setText("V" + bean.getData().getVersion_name());
        // The update notes are server HTML rendered through Html.fromHtml, so markup such as line
        // breaks shows as formatted text.
        content.setText(Html.fromHtml(bean.getData().getContent()));
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through a confirmation that also clears FileDownloader task data,
                // instead of dismissing the update dialog directly.
                showCaozuoHint("是否确定取消更新?", updateDialog);
            }
        });
        // The listener captures the file name, the bean and the progress views of this inflation;
        // it is re-created on each show because the views are re-inflated.
        okTextView.setOnClickListener(new UpdateClickListener(okTextView, fileName, bean, linearLayout, progressBar, progress_txt));
    }


    /**
     * Bottom-sheet renewal notice. Its OK button starts loadRenewTime, which leads to
     * showSubscribeDialog and then to payment.
     */
    public final void showRenewDialog() {
        if (renewDialog == null) {
            renewDialog = new AlertDialog.Builder(this).create();
        }
        renewDialog.show();
        renewDialog.setCanceledOnTouchOutside(true);
        renewDialog.setCancelable(true);

        Window window = renewDialog.getWindow();
        window.setContentView(R.layout.dialog_xufei);
        //此处可以设置dialog显示的位置
        window.setGravity(Gravity.BOTTOM);
        // Zero decor padding together with MATCH_PARENT width below makes the sheet span the whole
        // screen width at the bottom; dimAmount 0.2 only lightly darkens what lies behind it.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.2f;//透明度
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        wl.horizontalMargin = 0.0f; // 左右边距
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //此处可以获取dialog布局中的控件进行操作
        TextView okTextView = (TextView) window.findViewById(R.id.dialog_xuefei_ok);
        TextView xufeiTextView = (TextView) window.findViewById(R.id.dialog_xufei_xufei);
        ImageView closeImageView = (ImageView) window.findViewById(R.id.dialog_xuefei_close);
        xufeiTextView.setTextColor(Color.parseColor("#1D2129"));
        // Each agreement title becomes a clickable span that opens LookTextActivity with a title
        // extra; LookTextActivity uses that extra to pick the text to show.
        SpannableString ss1 = new SpannableString("《自动续费服务协议》");
        SpannableString ss2 = new SpannableString("《会员协议》");
        ClickableTextSpan clickableSpan1 = new ClickableTextSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.putExtra("title", "续费协议");
                intent.setClass(MainActivity.this, LookTextActivity.class);
                startActivity(intent);
            }
        };
        ClickableTextSpan clickableSpan2 = new ClickableTextSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.putExtra("title", "会员协议");
                intent.setClass(MainActivity.this, LookTextActivity.class);
                startActivity(intent);
            }
        };
        // The span covers the whole string, from 0 to its length, so a tap anywhere on either
        // title opens its agreement. Without the LinkMovementMethod set below, the spans would not
        // receive clicks.
        ss1.setSpan(clickableSpan1, 0, "《自动续费服务协议》".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss2.setSpan(clickableSpan2, 0, "《会员协议》".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        xufeiTextView.append(ss1);
        xufeiTextView.append("和");
        xufeiTextView.append(ss2);

        // 使协议文字可以点击
        xufeiTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Requests the renewal time ranges for selectedPackageId, then closes the sheet; the
        // result arrives later in loadRenewTime's consumer.
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRenewTime();
                renewDialog.dismiss();
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renewDialog.dismiss();
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles picker results that arrive through the activity-result path. The request codes
        // and the per-tool handling match handleSelectedMedia, so the two switch statements must
        // be changed together.
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries a selection. A non-OK result is still checked for request 30003,
        // the return from a settings screen.
        if (resultCode == RESULT_OK) {
            List<LocalMedia> result;
            switch (requestCode) {
                case 188:
                    result = PictureSelector.obtainSelectorList(data);
                    // Only the first file's type is checked against ToolRegistry.imageSuffixes in
                    // upper case. If it matches, the whole selection is rejected with a toast.
                    if (FileFormatUtil.getFileType(result.get(0).getPath()).contains(ToolRegistry.imageSuffixes.toUpperCase())) {
                        ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片");
                        break;
                    }
                    // Each selected image becomes a FileInForBean with path, name, size and
                    // modification time. The list goes as one Gson JSON extra, and the title comes
                    // from pendingTitle so that ImageToPdfActivity knows which tool is running.
                    List<FileInForBean> fileInForBeans = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        String path = result.get(i).getRealPath();
                        File file = new File(path);
                        FileInForBean fileInForBean = new FileInForBean();
                        fileInForBean.setPath(path);
                        fileInForBean.setName(file.getName());
                        fileInForBean.setSize(FileOperationUtils.getFileSize(file.getAbsolutePath()));
                        fileInForBean.setTime(file.lastModified());
                        fileInForBeans.add(fileInForBean);
                    }
                    Intent intent1 = new Intent(this, ImageToPdfActivity.class);
                    intent1.putExtra("data", new Gson().toJson(fileInForBeans));
                    intent1.putExtra("title", pendingTitle);
                    startActivity(intent1);
                    break;
                case 199:
                    result = PictureSelector.obtainSelectorList(data);
                    // The compression path rejects TIF, HEIC and ICO by a substring match on the
                    // upper-cased type, plus the suffix list. It then uses only the first image
                    // and sends it to PdfCompressActivity with type imagecompress and an empty
                    // password.
                    if (FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())
                            || FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("heic".toUpperCase())
                            || FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("ico".toUpperCase())
                            || FileFormatUtil.getFileType(result.get(0).getPath()).contains(ToolRegistry.imageSuffixes.toUpperCase())) {
                        ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片");
                        break;
                    }
                    // getRealPath is used for the file itself, while the type checks above use
                    // getPath.
                    String path2 = result.get(0).getRealPath();
                    File file2 = new File(path2);
                    FileInForBean fileInForBean2 = new FileInForBean();
                    fileInForBean2.setPath(path2);
                    fileInForBean2.setName(file2.getName());
                    fileInForBean2.setSize(FileOperationUtils.getFileSize(file2.getAbsolutePath()));
                    fileInForBean2.setTime(file2.lastModified());
                    Intent intent2 = new Intent(this, PdfCompressActivity.class);
                    intent2.putExtra("data", new Gson().toJson(fileInForBean2));
                    intent2.putExtra("password", "");
                    intent2.putExtra("title", "图片压缩");
                    intent2.putExtra("type", "imagecompress");
                    startActivity(intent2);
                    break;
                case 203:
                    result = PictureSelector.obtainSelectorList(data);
                    // Crop and size reject only TIF and then pass the first image to their own
                    // activity; the extras differ only in title and type.
                    if (FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())) {
                        ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片");
                        break;
                    }
                    String cropPath = result.get(0).getRealPath();
                    File file3 = new File(cropPath);
                    FileInForBean fileInForBean3 = new FileInForBean();
                    fileInForBean3.setPath(cropPath);
                    fileInForBean3.setName(file3.getName());
                    fileInForBean3.setSize(FileOperationUtils.getFileSize(file3.getAbsolutePath()));
                    fileInForBean3.setTime(file3.lastModified());
                    Intent intent3 = new Intent(this, ImageCropActivity.class);
                    intent3.putExtra("data", new Gson().toJson(fileInForBean3));
                    intent3.putExtra("password", "");
                    intent3.putExtra("title", "图片裁剪");
                    intent3.putExtra("type", "imagecrop");
                    startActivity(intent3);
                    break;
                case 204:
                    result = PictureSelector.obtainSelectorList(data);
                    if (FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())) {
                        ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片");
                        break;
                    }
                    String sizePath = result.get(0).getRealPath();
                    File file4 = new File(sizePath);
                    FileInForBean fileInForBean4 = new FileInForBean();
                    fileInForBean4.setPath(sizePath);
                    fileInForBean4.setName(file4.getName());
                    fileInForBean4.setSize(FileOperationUtils.getFileSize(file4.getAbsolutePath()));
                    fileInForBean4.setTime(file4.lastModified());
                    Intent intent4 = new Intent(this, ImageSizeActivity.class);
                    intent4.putExtra("data", new Gson().toJson(fileInForBean4));
                    intent4.putExtra("password", "");
                    intent4.putExtra("title", "图片尺寸");
                    intent4.putExtra("type", "imagesize");
                    startActivity(intent4);
                    break;
                default:
                    break;
            }
        } else if (requestCode == 30003 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 从设置页返回后继续
            File dir = new File(App.appDirPath);
            // On Android 11 and later, returning from request 30003 recreates the app directory,
            // then repeats the permission check for the tool saved in pendingTitle.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            checkStoragePermission(pendingTitle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Three request codes are handled: App.storageRequestCode resumes a pending update
        // download, 10024 handles legacy storage for the picker, and 60002 handles media images on
        // Android 13 and later.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 检查权限请求结果
        if (requestCode == App.storageRequestCode) {
            // 检查权限是否已授予
            hasStoragePermission = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // Checks WRITE_EXTERNAL_STORAGE, not the read permission. If it is granted and the
            // pending action is 更新, the stored update button is clicked again to start the
            // download. The early return skips the tip-dismiss step at the end.
            if (hasStoragePermission && "更新".equals(pendingTitle)) {
                // 权限已授予，可以执行下载操作
                if (updateButton != null) {
                    // 模拟点击事件继续下载
                    updateButton.performClick();
                }
                return;
            }
        } else if (requestCode == 10024) {
            // The grant is checked through PackageManager instead of grantResults, so the current
            // state is used even if the results array is empty.
            if (getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true;
            } else {
                hasStoragePermission = false;
            }
            // Granted: create the app directory, then reopen the picker for the tool that started
            // the request.
            if (hasStoragePermission) {
                File file = new File(App.appDirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                permissionFlag = true;
                openImagePicker(pendingTitle);

            } else if (preferences.getBoolean("isCheckPermissions", false)) {
                // A second denial, once isCheckPermissions is set, opens the settings dialog and
                // keeps the tip overlay up by clearing permissionFlag.
                permissionFlag = false;
                showPermissionDialog();
            } else {
                // The first denial only records isCheckPermissions; no dialog is shown, so a later
                // attempt goes to the settings dialog.
                permissionFlag = true;
                preferences.putBoolean("isCheckPermissions", true);
            }
        } else if (requestCode == 60002) {
            // Android 13+ result. The app directory is created before the grant check, so it
            // exists even when media access is denied.
            boolean granted = getPackageManager().checkPermission(Manifest.permission.READ_MEDIA_IMAGES, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            File file = new File(App.appDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (granted) {
                openImagePicker(pendingTitle);
                permissionFlag = true;
            } else if (preferences.getBoolean("isCheckPermissions", false)) {
                permissionFlag = false;
                showPermissionDialog();
            } else {
                permissionFlag = true;
                preferences.putBoolean("isCheckPermissions", true);
            }
        }
        // Dismisses the permission explanation overlay unless a branch above cleared
        // permissionFlag to keep it with the settings dialog.
        if (permissionFlag) {
            PermissionTipManager.getInstance().dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Double-press-to-exit. For example, a press at 10000 ms after one at 8500 ms is 1500 ms
        // apart, which is under 2000, so the activity finishes; a gap of 2000 ms or more only
        // shows the toast and restarts the window.
        long secondTime = System.currentTimeMillis();
        if (secondTime - lastBackPressTime >= 2000) {
            ToastUtils.show("再按一次退出软件!");
            lastBackPressTime = secondTime;
        } else {
            finish();//退出
        }
    }

    /**
     * Writes the download percentage into the given view; it is called from FileDownloader's
     * progress callback.
     */
    public final void setProgressText(TextView textView, int downloadedBytes, int totalBytes) {
        // 计算已下载的百分比
        if (downloadedBytes == 0 && totalBytes == 0) {
            // The guard exits only when both values are 0. A total of 0 with some bytes downloaded
            // still reaches the division.
            return;
        }
        // Float division, then truncation. For example, 512 of 2048 bytes gives 0.25 × 100 = 25,
        // shown as 25%; 1023 of 2048 gives 49.95, truncated to 49%.
        int percentage = (int) ((float) downloadedBytes / (float) totalBytes * 100);
        // 格式化为百分比 "xx%"
        textView.setText(percentage + "%");
    }

    /**
     * Picker callback path. It receives the selection straight from PictureSelector's
     * OnResultCallbackListener and routes it by the request code that openImagePicker chose. Each
     * case reads index 0, so it expects a non-empty list.
     */
    public final void handleSelectedMedia(int requestCode, ArrayList<LocalMedia> result) {
        switch (requestCode) {
            case 188:
                // Same suffix rejection as onActivityResult: only the first file is tested, and a
                // match rejects the whole batch.
                if (FileFormatUtil.getFileType(result.get(0).getPath()).contains(ToolRegistry.imageSuffixes.toUpperCase())) {
                    ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片");
                    break;
                }
                List<FileInForBean> fileInForBeans = new ArrayList<>();
                // Logs the raw selection as JSON before conversion, which helps when comparing
                // picker paths with the real paths used below.
                AppLogger.log("listlist:" + new Gson().toJson(result));
                for (int i = 0; i < result.size(); i++) {
                    String path = result.get(i).getRealPath();
                    File file = new File(path);
                    FileInForBean fileInForBean = new FileInForBean();
                    fileInForBean.setPath(path);
                    fileInForBean.setName(file.getName());
                    fileInForBean.setSize(FileOperationUtils.getFileSize(file.getAbsolutePath()));
                    fileInForBean.setTime(file.lastModified());
                    fileInForBeans.add(fileInForBean);
                }
                Intent intent1 = new Intent(this, ImageToPdfActivity.class);
                intent1.putExtra("data", new Gson().toJson(fileInForBeans));
                intent1.putExtra("title", pendingTitle);
                startActivity(intent1);
                break;
            case 199:
                // Compression accepts one image; a rejected format stops here with a toast and no
                // activity is started.
                if (FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())
                        || FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("heic".toUpperCase())
                        || FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("ico".toUpperCase())
                        || FileFormatUtil.getFileType(result.get(0).getPath()).contains(ToolRegistry.imageSuffixes.toUpperCase())) {
                    ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片");
                    break;
                }
                String path2 = result.get(0).getRealPath();
                File file2 = new File(path2);
                FileInForBean fileInForBean2 = new FileInForBean();
                fileInForBean2.setPath(path2);
                fileInForBean2.setName(file2.getName());
                fileInForBean2.setSize(FileOperationUtils.getFileSize(file2.getAbsolutePath()));
                fileInForBean2.setTime(file2.lastModified());
                Intent intent2 = new Intent(this, PdfCompressActivity.class);
                intent2.putExtra("data", new Gson().toJson(fileInForBean2));
                intent2.putExtra("password", "");
                intent2.putExtra("title", "图片压缩");
                intent2.putExtra("type", "imagecompress");
                startActivity(intent2);
                break;
            case 203:
                // Crop and size go to separate activities but use the same bean fields, so any
                // change to FileInForBean construction has to be made in all four cases and in
                // onActivityResult.
                if (FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())) {
                    ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片");
                    break;
                }
                String cropPath = result.get(0).getRealPath();
                File file3 = new File(cropPath);
                FileInForBean fileInForBean3 = new FileInForBean();
                fileInForBean3.setPath(cropPath);
                fileInForBean3.setName(file3.getName());
                fileInForBean3.setSize(FileOperationUtils.getFileSize(file3.getAbsolutePath()));
                fileInForBean3.setTime(file3.lastModified());
                Intent intent3 = new Intent(this, ImageCropActivity.class);
                intent3.putExtra("data", new Gson().toJson(fileInForBean3));
                intent3.putExtra("password", "");
                intent3.putExtra("title", "图片裁剪");
                intent3.putExtra("type", "imagecrop");
                startActivity(intent3);
                break;
            case 204:
                if (FileFormatUtil.getFileType(result.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())) {
                    ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片");
                    break;
                }
                String sizePath = result.get(0).getRealPath();
                File file4 = new File(sizePath);
                FileInForBean fileInForBean4 = new FileInForBean();
                fileInForBean4.setPath(sizePath);
                fileInForBean4.setName(file4.getName());
                fileInForBean4.setSize(FileOperationUtils.getFileSize(file4.getAbsolutePath()));
                fileInForBean4.setTime(file4.lastModified());
                Intent intent4 = new Intent(this, ImageSizeActivity.class);
                intent4.putExtra("data", new Gson().toJson(fileInForBean4));
                intent4.putExtra("password", "");
                intent4.putExtra("title", "图片尺寸");
                intent4.putExtra("type", "imagesize");
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    /**
     * Installs only after the file passes an MD5 check against the server value. A missing file
     * does nothing; a mismatch deletes the file so that the next check downloads it again.
     */
    public final void installApk(File apkFile, String onlineMd5, AlertDialog dialog) {
        if (apkFile.exists()) {
            // Files.verify hashes the whole APK with MD5 and compares the result with onlineMd5
            // from the update response.
            if (Files.verify(apkFile, onlineMd5, Files.VerifierType.md5)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android 8, installing requires the per-app unknown-sources permission.
                    // Without it the user is sent to that settings page and installation stops;
                    // the file is kept, so pressing the button again after granting installs it.
                    boolean b = FileFormatUtil.canInstallUnknownApps();
                    if (!b) {
                        ToastUtils.show("请打开允许安装未知来源应用权限!");
                        FileFormatUtil.openInstallPermissionSettings();
                        return;
                    }
                }
                AppUtils.installApp(apkFile);
            } else {
                // On a mismatch the dialog is closed before the file is deleted, so the user
                // cannot press install on the rejected file again.
                ToastUtils.show("APK文件MD5校验失败!");
                dialog.dismiss();
                apkFile.delete();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, tabs and fragments, then starts the background requests. The radio
        // listener is registered before switchTab and setChecked are called further down, so those
        // calls also switch fragments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Full-screen channels, and the alt-layout channel on a debug test account, use the radio
        // group with ids ending in 1. The other layout sizes the status-bar spacer and uses the
        // plain ids. The listener accepts both id sets.
        if ((AppStateUtils.isFullScreenChannel(this) && AppStateUtils.isFullScreenEnabled()) || (AppStateUtils.isAltLayoutChannel() && AppStateUtils.isTestAccount() && AppStateUtils.isDebugMode())) {
            radioGroup = findViewById(R.id.main_radiogroup1);
            radioGroup.setVisibility(View.VISIBLE);
            filesRadio = findViewById(R.id.main_files1);
            allRadio = findViewById(R.id.main_all1);
            homeRadio = findViewById(R.id.main_shouye1);
            myRadio = findViewById(R.id.main_my1);
            readView = findViewById(R.id.main_read_view);
        } else {
            // setting lp.height changes the LayoutParams object in place without calling
            // setLayoutParams; the new height applies at the next layout pass, which is still to
            // come during onCreate.
            statusHeight = this.findViewById(R.id.layout_status_height);
            ViewGroup.LayoutParams lp = statusHeight.getLayoutParams();
            lp.height = FileFormatUtil.getStatusBarHeight(this);
            radioGroup = findViewById(R.id.main_radiogroup);
            radioGroup.setVisibility(View.VISIBLE);
            filesRadio = findViewById(R.id.main_files);
            allRadio = findViewById(R.id.main_all);
            homeRadio = findViewById(R.id.main_shouye);
            myRadio = findViewById(R.id.main_my);
            readView = findViewById(R.id.main_read_view);
        }

        // 找到状态栏统一高度div,给其赋值
        statusHeight = this.findViewById(R.id.layout_status_height);
        // The spacer is sized again for every layout variant, so full-screen channels also reserve
        // status-bar height until the My tab sets it to 0.
        ViewGroup.LayoutParams lp = statusHeight.getLayoutParams();
        lp.height = FileFormatUtil.getStatusBarHeight(this);
        // Positions the unread dot over the fourth tab with integer division. For example, a
        // 1080-px screen gives 1080/4×3 = 810 minus 1080/16 = 67, a left margin of 743 px.
        int screenWidth = DensityUtils.getScreenWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) readView.getLayoutParams();
        layoutParams.setMargins(screenWidth / 4 * 3 - screenWidth / 16, 5, 0, 0);

        fragmentMap = new HashMap<>();
        // Channels that put all tools first start on tab 1 instead of 0; initFragments uses the
        // same check to pick the first fragment it shows.
        if (AppStateUtils.isAllToolsFirst(this)) {
            checkedId = R.id.main_all;
            currentTab = 1;
        } else {
            checkedId = R.id.main_shouye;
        }
        // initFragments must run after fragmentMap is created above and before any tab switch,
        // because selectTabFromActivity reads the map.
        initFragments();
        // A launch with isFenXiang opens the shared file in TbsWebviewActivity for preview,
        // passing along the path and password extras, while this activity stays underneath.
        if (getIntent().getBooleanExtra("isFenXiang", false)) {
            Intent intent2 = new Intent(this, TbsWebviewActivity.class);
            intent2.putExtra("path", getIntent().getStringExtra("path"));
            intent2.putExtra("password", getIntent().getStringExtra("password"));
            intent2.putExtra("title", "预览");
            intent2.putExtra("handleType", "isFenXiang");
            startActivity(intent2);
        }

        // Restores the unread dot from preferences; visiting the Files tab later clears both the
        // dot and the stored flag.
        if (preferences.getBoolean("isShowRead", false)) {
            readView.setVisibility(View.VISIBLE);
        }
        AppLogger.log("获取到了：" + App.getInstance().getLaunchInfo());
        // Each case handles both layout variants' ids for the same tab and switches fragments only
        // when the tab changes, since currentTab is compared first.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.main_all:
                    case R.id.main_all1:
                        // 这里一定要判断状态栏,要不然有影响的
                        if (AppStateUtils.isFullScreenChannel(MainActivity.this) && AppStateUtils.isFullScreenEnabled()) {
                            // In full-screen channels the spacer height toggles per tab:
                            // status-bar height for home, tools and files, and 0 for My, whose
                            // fragment draws under the status bar.
                            ViewGroup.LayoutParams lp = statusHeight.getLayoutParams();
                            lp.height = FileFormatUtil.getStatusBarHeight(MainActivity.this);
                        }
                        checkedId = R.id.main_all;
                        checkedId = R.id.main_all1;
                        // A repeated check of the current tab does nothing, so programmatic checks
                        // such as allRadio.setChecked at startup do not add a second transaction.
                        if (currentTab != 1) {
                            selectTabFromActivity(1);
                        }
                        break;
                    case R.id.main_files:
                    case R.id.main_files1:
                        if (AppStateUtils.isFullScreenChannel(MainActivity.this) && AppStateUtils.isFullScreenEnabled()) {
                            ViewGroup.LayoutParams lp = statusHeight.getLayoutParams();
                            lp.height = FileFormatUtil.getStatusBarHeight(MainActivity.this);
                        }
                        checkedId = R.id.main_files;
                        checkedId = R.id.main_files1;
                        if (currentTab != 2) {
                            selectTabFromActivity(2);
                        }
                        // Opening Files counts as reading; it hides the dot and stores isShowRead
                        // false so the dot stays hidden after a restart.
                        readView.setVisibility(View.GONE);
                        preferences.putBoolean("isShowRead", false);
                        break;
                    case R.id.main_my:
                    case R.id.main_my1:
                        if (AppStateUtils.isFullScreenChannel(MainActivity.this) && AppStateUtils.isFullScreenEnabled()) {
                            ViewGroup.LayoutParams lp = statusHeight.getLayoutParams();
                            // Only the My tab collapses the spacer to 0, and only in the
                            // full-screen channel.
                            lp.height = 0;
                        }
                        checkedId = R.id.main_my1;
                        checkedId = R.id.main_my;
                        if (currentTab != 3) {
                            selectTabFromActivity(3);
                        }
                        break;
                    case R.id.main_shouye:
                    case R.id.main_shouye1:
                        if (AppStateUtils.isFullScreenChannel(MainActivity.this) && AppStateUtils.isFullScreenEnabled()) {
                            ViewGroup.LayoutParams lp = statusHeight.getLayoutParams();
                            lp.height = FileFormatUtil.getStatusBarHeight(MainActivity.this);
                        }
                        checkedId = R.id.main_shouye;
                        checkedId = R.id.main_shouye1;
                        if (currentTab != 0) {
                            selectTabFromActivity(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // storagePermissions is the array that checkStoragePermission and UpdateClickListener
        // request; both version branches assign the same read-and-write pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            storagePermissions = permissions;

        } else {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            storagePermissions = permissions;

        }
        // Copies a saved token into app before the user-info request, since fetchUserInfo reads
        // app.getToken(). An empty token skips the request, so no login state is fetched.
        if (!TextUtils.isEmpty(preferences.getString("token"))) {
            app.setToken(preferences.getString("token"));
        }
        // Login status 1 marks the startup fetch; only with it does a 401 response clear the
        // stored token.
        if (!TextUtils.isEmpty(app.getToken())) {
            fetchUserInfo("1");
        }
        // An isFlies launch opens the Files tab through the radio button, which runs the listener
        // and switches the fragment.
        if (getIntent().getBooleanExtra("isFlies", false)) {
            switchTab(2);
        }

        // The device info strings are only logged, one line each.
        String[] devices = FileFormatUtil.getDeviceInfo(this);
        for (int i = 0; i < devices.length; i++) {
            AppLogger.log("设备==" + devices[i]);
        }
        // Config and package data load in parallel with user info. Each request retries itself
        // every 10 seconds after a failure, and each writes its results into static App fields.
        loadConfig();
        fetchPackageList();
        MobclickAgent.onEvent(this, "main_page");
        // Tab visibility rules: when all tools come first, the home tab is hidden and tools is
        // checked. Several channel and debug conditions hide the tools tab instead, and the later
        // checks can hide it even if an earlier branch did not.
        if (AppStateUtils.isAllToolsFirst(this)) {
            homeRadio.setVisibility(View.GONE);
            allRadio.setChecked(true);
        } else if (AppStateUtils.isLimitedChannel() && AppStateUtils.isDebugMode() && !AppStateUtils.isAllToolsEnabled()) {
            allRadio.setVisibility(View.GONE);
        } else if (AppStateUtils.isAllToolsHidden(this)) {
            allRadio.setVisibility(View.GONE);
        }
        // This check and the next run on their own after the chain above, so either can hide the
        // tools tab regardless of which branch was taken.
        if (AppStateUtils.isAllToolsDisabled(this)) {
            allRadio.setVisibility(View.GONE);
        }
        if (AppStateUtils.isAltLayoutChannel() && AppStateUtils.isTestAccount() && AppStateUtils.isDebugMode()) {
            allRadio.setVisibility(View.GONE);
        }
        // If read permission already exists at startup, the app directory is created here instead
        // of waiting for a permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onStorageGranted();
        }

        AppLogger.log("App.tbsDownPath==" + App.tbsDownPath);
        // Clears the cache folder at startup and again in onDestroy, so temporary files from an
        // earlier session do not build up; false is passed through to deleteFolder.
        FileFormatUtil.deleteFolder(App.cacheDir, false);
        if (AppStateUtils.isBuglyEnabled()) {
            CrashReport.setDeviceId(this, DeviceIdUtils.getDeviceId(App.getInstance()));
        }
        if (AppStateUtils.isEventReportEnabled()) {
            // The launch event is reported 2 seconds after onCreate on the main thread, and only
            // when event reporting is enabled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppStateUtils.reportEvent(AppStateUtils.launchEvent);
                }
            }, 2000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache folder on teardown, matching the cleanup in onCreate.
        FileFormatUtil.deleteFolder(App.cacheDir, false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reused-instance path for isFlies: it checks the Files radio, which switches the tab
        // through the listener, and also clears the unread state directly.
        if (intent.getBooleanExtra("isFlies", false)) {
            filesRadio.setChecked(true);
            readView.setVisibility(View.GONE);
            preferences.putBoolean("isShowRead", false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEvent(PayResultEvent event) {
        // updata is posted by payHandler, and possibly from other places, after a successful
        // payment. The work is staggered: bind-phone prompt at 400 ms, analytics at 500 ms,
        // user-info refresh at 1000 ms.
        if ("updata".equals(event.getType())) {
            // Refreshes user info with status 2, so a 401 reply here does not clear the token.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchUserInfo("2");
                }
            }, 1000);
            // The infor value joins nickname, pay type, amount and current millis with
            // underscores, for example name_alibaba_19.9_<millis>.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> payMap = new HashMap<>();
                    payMap.put("paytype", event.getPayType());
                    payMap.put("money", event.getMoney());
                    payMap.put("infor", App.nickname + "_" + event.getPayType() + "_" + event.getMoney() + "_" + System.currentTimeMillis());
                    MobclickAgent.onEvent(MainActivity.this, "pay_vip", payMap);
                }
            }, 500);
            // Channels whose name contains either of these two markers also get the
            // __finish_payment event; the order id there is just the current time in milliseconds.
            if (app.getChannel().contains("头条") || app.getChannel().contains("百度信息流")) {
                Map<String, String> map = new HashMap<>();
                map.put("userid", app.getAccount());
                map.put("orderid", "" + System.currentTimeMillis());
                map.put("item", event.getItem());
                map.put("amount", event.getMoney());
                MobclickAgent.onEvent(this, "__finish_payment", map);
            }
            // After paying, a user with no bound mobile number is sent to BindPhoneActivity, but
            // only when the bindPhoneHint flag allows it.
            if (TextUtils.isEmpty(App.mobile) && App.bindPhoneHint) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, BindPhoneActivity.class));
                    }
                }, 400);
            }
            if (AppStateUtils.isEventReportEnabled()) {
                AppStateUtils.reportEvent(AppStateUtils.payEvent);
            }
        } else if ("read".equals(event.getType())) {
            readView.setVisibility(View.VISIBLE);
        } else if ("unread".equals(event.getType())) {
            readView.setVisibility(View.GONE);
        } else if ("chehui".equals(event.getType())) {
            // 清空登录与会员信息后退出
            app.setToken("");
            // chehui resets the login and VIP state in memory and in preferences to non-member
            // defaults, for example fileMaxSize 100 and the other quota fields 0, and then closes
            // this screen.
            app.setAccount("0");
            preferences.putString("token", "");
            preferences.putString("userid", "");
            preferences.putString("isVip", "");
            preferences.putBoolean("isXieYi", false);
            App.isVip = "0";
            App.vipType = "0";
            App.vipTimes = "0";
            App.freeTimes = "0";
            App.nickname = "";
            App.avatar = "";
            App.vipExpireTime = "";
            App.vipExpireText = "您尚不是会员";
            App.mobile = "";
            // A fresh list replaces the recent-files list instead of clearing it, so any holder of
            // the old list keeps its contents.
            App.recentList = new ArrayList<>();
            App.fileMaxSize = 100;
            App.fileLimitNum = 0;
            App.haveWatermark = 0;
            App.tableMerge = 0;
            App.batchProcess = 0;
            // Finishing after the reset means the next launch runs onCreate again with the cleared
            // token.
            finish();
        } else if ("login".equals(event.getType())) {
            // A login event while a package is selected resumes the purchase. Package mode 1
            // refreshes the package list and, unless the package is the 3天 trial, opens the
            // renewal sheet; other modes refresh the list and pay at once.
            if (packageDialog != null && !selectedPackageId.isEmpty()) {
                if (selectedPackageId.isEmpty()) {
                    ToastUtils.show("请先选择购买的套餐!");
                } else if (packageMode == 1) {
                    // The 3天 package reloads the list with flag 3 and does not open the renewal
                    // sheet.
                    if (expireText.contains("3天")) {
                        fetchPackageForDialog(packageRecycler, titleView1, titleView2, "3");
                    } else {
                        fetchPackageForDialog(packageRecycler, titleView1, titleView2, "1");
                        showRenewDialog();
                    }
                } else {
                    // Non-mode-1 purchases skip the renewal sheet and call payRenew directly with
                    // the current selectedPackageId and payType.
                    fetchPackageForDialog(packageRecycler, titleView1, titleView2, "1");
                    payRenew();
                }
            } else if (App.isVip.equals("1")) {
                // With no pending package, a login that already reports VIP clears the selection
                // and closes the purchase dialog.
                selectedPackageId = "";
                if (packageDialog != null) {
                    packageDialog.dismiss();
                }
            }
        }
    }

    /**
     * Flag 2 marks a manual check that reports every outcome by toast; any other value, such as
     * the daily 1 from onResume, stays silent unless an update exists or permission is missing.
     */
    public void checkUpdate(String flag) {
        String channel = app.getChannel();
        showLoadingDialog();
        // onErrorReturn comes before doOnNext, so a network failure arrives in doOnNext as an
        // empty UpDataBean, which dismisses the loading dialog there; the doOnError consumer below
        // is reached only by errors raised later in the chain.
        ApiClient.getApi().getUpdateInfo(channel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).onErrorReturn(e -> fallbackUpData(e))
                .doOnNext(new Consumer<UpDataBean>() {
                    @Override
                    public void accept(UpDataBean bean) {
                        dismissLoadingDialog();
                        if (bean != null) {
                            if (bean.getCode() == 1) {
                                if (bean.getData() != null) {
                                    // An update is offered only when the server version code is
                                    // above the installed one; an equal or lower code counts as up
                                    // to date.
                                    if (bean.getData().getVersion_code() > AppUtils.getAppVersionCode()) {
                                        // The cache file name holds the version code; for example,
                                        // version 120 becomes apkDownloadDir + zzds120.apk, so an
                                        // older downloaded APK is never mistaken for the new one.
                                        String fileName = App.apkDownloadDir + "zzds" + bean.getData().getVersion_code() + ".apk";
                                        File apkFile = new File(fileName);
                                        // A cached APK that passes the MD5 check skips the
                                        // download and opens the dialog in install mode; a file
                                        // that fails is deleted first.
                                        if (apkFile.exists() && Files.verify(apkFile, bean.getData().getMd5(), Files.VerifierType.md5)) {
                                            showUpdateDialog("install", bean, fileName);
                                        } else {
                                            // 删除文件后重新下载
                                            if (apkFile.exists()) {
                                                apkFile.delete();
                                            }
                                            // The download dialog opens only when there is a URL
                                            // and storage permission. Otherwise nothing opens, and
                                            // a missing permission gets a toast.
                                            if (!TextUtils.isEmpty(bean.getData().getDownloadurl())) {
                                                if (hasStoragePermission) {
                                                    // 有权限则显示更新下载dialog
                                                    showUpdateDialog("down", bean, fileName);
                                                    return;
                                                }
                                            }
                                            if (!hasStoragePermission) {
                                                // 无权限，给出提示
                                                ToastUtils.show("请开启存储权限!");
                                            }


                                        }
                                    } else {
                                        // These branches reach the user only for a manual check;
                                        // the automatic check ends silently when nothing is newer.
                                        if (flag.equals("2")) {
                                            ToastUtils.show("当前已经是最新版本!");
                                        }
                                    }
                                } else {
                                    if (flag.equals("2")) {
                                        ToastUtils.show("当前已经是最新版本!");
                                    }
                                }
                            } else {
                                if (flag.equals("2")) {
                                    ToastUtils.show(bean.getMsg());
                                }
                            }
                        }

                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Clears the loading dialog on stream errors; only a manual check shows
                        // the service-error toast.
                        dismissLoadingDialog();
                        if (flag.equals("2")) {
                            ToastUtils.show("服务异常!");
                        }
                    }
                }).subscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The date string yyyy-MM-dd is compared with the stored checkData, so the check runs on
        // the first resume of each day; for example, resuming twice on the same day runs it once.
        String dataFormat = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())); // 判断日期
        if (!dataFormat.equals(preferences.getString("checkData"))) {
            // The date is stored only when update hints are enabled (default true); if they are
            // off, the comparison fails again on every resume, but the check stays skipped.
            if (preferences.getBoolean("isUpDataHint", true)) {
                preferences.putString("checkData", dataFormat);
                checkUpdate("1");
            }
        }
    }

    // 加载配置
    public final void loadConfig() {
        // Loads app-wide limits into static App fields. doOnError comes before onErrorReturn here,
        // so a failure schedules a retry 10 seconds later and then ends the stream quietly with an
        // empty ConfigBean that doOnNext never sees.
        ApiClient.getApi().getConfig("app")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ConfigBean>() {
                    @Override
                    public void accept(ConfigBean bean5) {
                        if (bean5 != null) {
                            if (bean5.getCode() == 1) {
                                if (bean5.getData() != null) {
                                    if (bean5.getData().getUpload_limit_vip() != null) {
                                        // The VIP upload limit comes from the server value when it
                                        // is present; otherwise App.maxFileSize keeps its current
                                        // value.
                                        App.maxFileSize = bean5.getData().getUpload_limit_vip().getValue();
                                    }
                                    // The free-tier size limits are set to 0 in both channel
                                    // types. Only a debug test account raises them to 500, and in
                                    // the limited channel also raises the page limits to 100.
                                    if (AppStateUtils.isLimitedChannel()) {
                                        App.freeSizeLimit = 0;
                                        App.freeConvertSizeLimit = 0;
                                        if (AppStateUtils.isTestAccount() && AppStateUtils.isDebugMode()) {
                                            App.freeSizeLimit = 500;
                                            App.freeConvertSizeLimit = 500;
                                            App.freePageCount = 100;
                                            App.freeConvertPageLimit = 100;
                                        }
                                    } else {
                                        App.freeSizeLimit = 0;
                                        App.freeConvertSizeLimit = 0;
                                        if (AppStateUtils.isTestAccount() && AppStateUtils.isDebugMode()) {
                                            App.freeSizeLimit = 500;
                                            App.freeConvertSizeLimit = 500;
                                        }
                                    }
                                    // otherFreePage changes only when the server sends
                                    // other_free_page; otherwise the current value stays.
                                    if (bean5.getData().getOther_free_page() != null) {
                                        App.otherFreePage = bean5.getData().getOther_free_page().getValue();
                                    }

                                }
                            }
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Retries keep running every 10 seconds for as long as the request fails,
                        // each by calling loadConfig again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadConfig();
                            }
                        }, 10000);

                    }
                }).onErrorReturn(e -> emptyConfig(e)).subscribe();

    }

    /**
     * Reloads packages for an open purchase dialog. PackageListConsumer replaces packageList and
     * refreshes the given RecyclerView's adapter, and the flag is stored in the consumer.
     */
    public final void fetchPackageForDialog(RecyclerView recyclerView, TextView titleView1, TextView titleView2, String flag) {
        // The channel argument is empty for the main package name and equals the running package
        // name for any other build, so the server can tell repackaged builds apart; payRenew and
        // fetchPackageList use the same rule.
        String channel = "com.example.yinleme.zhuanzhuandashi".equals(AppUtils.getAppPackageName()) ? "" : AppUtils.getAppPackageName();
        ApiClient.getApi().getPackageList(app.getToken(),
                        app.getChannel(),
                        channel,
                        "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new PackageListConsumer(flag, titleView1, titleView2, recyclerView)).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure this retries through fetchPackageList, the startup loader,
                        // after 10 seconds, so the dialog list itself is not reloaded by the
                        // retry.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchPackageList();
                            }
                        }, 10000);
                    }
                }).onErrorReturn(e -> fallbackPackageList(e)).subscribe();

    }

    // 获取续费时间
    public final void loadRenewTime() {
        // Fetches the trial and renewal dates for selectedPackageId; a code 1 reply opens
        // showSubscribeDialog with them.
        ApiClient.getApi().getRenewTime(selectedPackageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).onErrorReturn(e -> fallbackReNewTime(e))
                .doOnNext(new Consumer<ReNewTimeBean>() {
                    @Override
                    public void accept(ReNewTimeBean bean) {
                        // Dismisses the loading dialog even though showRenewDialog's OK path does
                        // not show one, so that call has no effect there.
                        dismissLoadingDialog();
                        if (bean != null) {
                            if (bean.getCode() == 1) {
                                // getData is expected to hold at least two date strings, because
                                // showSubscribeDialog reads indexes 0 and 1.
                                showSubscribeDialog(bean.getData());
                            } else {
                                ToastUtils.show("获取数据失败");
                            }
                        } else {
                            ToastUtils.show(bean.getMsg());
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoadingDialog();
                        ToastUtils.show("服务异常!");
                    }
                }).subscribe();
    }

    /**
     * Removes any of the four tab fragments that the system restored after recreation, then
     * creates new ones; without this, the old restored fragments would stay visible under the new
     * ones.
     */
    public final void initFragments() {
        // 重建时移除系统恢复的旧Fragment，避免重叠
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Iterates over the manager's own list while queuing removals; the removals apply only at
        // commit, so the loop is not changing the list it walks.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof HomePageFragment || f instanceof AllIconFragment || f instanceof FilesFragment || f instanceof MyFragment) {
                transaction.remove(f);
            }
        }
        // commitNow runs the removal synchronously, so the old fragments are gone before
        // switchFragment adds the new instances in a later transaction.
        transaction.commitNowAllowingStateLoss();
        // Keys 0 to 3 must match the tab indexes used by switchTab, selectTabFromActivity and the
        // radio listener.
        fragmentMap.put(0, new HomePageFragment());
        fragmentMap.put(1, new AllIconFragment());
        fragmentMap.put(2, new FilesFragment());
        fragmentMap.put(3, new MyFragment());

        // 显示默认Tab
        if (AppStateUtils.isAllToolsFirst(this)) {
            switchFragment((Fragment) fragmentMap.get(1));
        } else {
            switchFragment((Fragment) fragmentMap.get(0));
        }
    }

    // 获取用户信息
    private void fetchUserInfo(String loginStatus) {
        // Copies the server profile into static App fields and preferences. Errors are mapped by
        // fallbackMyBean before doOnNext, so an HTTP 401 reaches the code 401 branch, while other
        // failures give a bean with whatever code a fresh MyBean holds.
        ApiClient.getApi().getUserInfo(app.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).onErrorReturn(e -> fallbackMyBean(e))
                .doOnNext(new Consumer<MyBean>() {
                    @Override
                    public void accept(MyBean bean) {
                        dismissLoadingDialog();
                        if (bean != null) {
                            AppLogger.log("getInFor==" + bean.getCode() + "/" + bean.getMsg());
                            // Only code 1 updates the state. Non-VIP users get the base fields but
                            // keep their previous package quotas and expiry text.
                            if (bean.getCode() == 1) {
                                App.isVip = bean.getData().getIsvip();
                                App.vipType = bean.getData().getVip_type();
                                App.vipTimes = bean.getData().getVip_times();
                                App.freeTimes = bean.getData().getFree_times();
                                App.getInstance().setAccount(bean.getData().getUser_id());
                                App.nickname = bean.getData().getNickname();
                                App.avatar = bean.getData().getAvatar();
                                App.mobile = bean.getData().getMobile();
                                App.haveSingledayPackage = bean.getData().getHave_singleday_package();
                                // 1是会员，0不是会员
                                preferences.putString("isVip", App.isVip);
                                // VIP state 1 fills the package name, with 按次购买 when no package
                                // object is present, and the package quotas. The quota strings are
                                // parsed with Integer.parseInt, so they must be whole numbers.
                                if ("1".equals(App.isVip)) {
                                    if (bean.getData().getVip() != null) {
                                        App.vipName = bean.getData().getVip().getName();
                                    } else {
                                        App.vipName = "按次购买";
                                    }
                                    if (bean.getData().getVip() != null) {
                                        App.vipPackageName = bean.getData().getVip().getName();
                                    }
                                    if (bean.getData().getVip() != null) {
                                        if (bean.getData().getVip().getPackage_auth() != null) {
                                            App.fileMaxSize = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_maxsize());
                                            App.fileLimitNum = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_limit_num());
                                            App.haveWatermark = Integer.parseInt(bean.getData().getVip().getPackage_auth().getHave_watermark());
                                            App.tableMerge = Integer.parseInt(bean.getData().getVip().getPackage_auth().getTable_merge());
                                            App.batchProcess = Integer.parseInt(bean.getData().getVip().getPackage_auth().getBatch_process());
                                        }
                                    }
                                    // vipType 1 is a time-limited membership: exptime is in
                                    // seconds and is multiplied by 1000 for TimeUtils, then
                                    // formatted as yyyy-MM-dd followed by 到期.
                                    if (bean.getData().getVip() != null && "1".equals(App.vipType)) {
                                        String source = bean.getData().getVip().getExptime();
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                        String endTime = TimeUtils.millis2String(Long.valueOf(bean.getData().getVip().getExptime()) * 1000L, format) + "到期";
                                        App.vipExpireTime = source;
                                        App.vipExpireText = endTime;
                                        if ("13".equals(bean.getData().getVip().getPackage_id()) && TextUtils.isEmpty(App.mobile)) {
                                            "1".equals(loginStatus);
                                        }
                                    } else {//次数
                                        // Other VIP types are count-based; the text embeds an HTML
                                        // font tag with the remaining count, for example 剩余5次, for
                                        // a view that renders HTML.
                                        App.vipExpireText = "会员：" + "<font color=\"#FB4F4B\">剩余" + App.vipTimes + "次</font>";
                                    }
                                }
                                // 更新文件列表
                                EventBus.getDefault().post(new FileListEvent());
                                // Both events go out after any code 1 reply, VIP or not, so the
                                // file list and the VIP views refresh after each profile load.
                                EventBus.getDefault().post(new VipStateEvent("updata", App.vipName));
                            } else if (bean.getCode() == 401 && "1".equals(loginStatus)) {
                                // token过期
                                app.setToken("");
                                // Only the startup fetch (status 1) clears the token on 401, both
                                // in app and in preferences, so the next launch starts logged out.
                                preferences.putString("token", "");
                            }
                        }

                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoadingDialog();
                    }
                }).subscribe();

    }


    // 更新弹窗确认按钮：已下载则安装，否则下载安装包
    class UpdateClickListener implements View.OnClickListener {
        /**
         * Captures one inflation of the update dialog: the OK button, the target APK path, the
         * update bean, and the progress row, bar and text that the download callbacks update.
         */
        private TextView okTextView;
        private String str;
        private UpDataBean bean4;
        private LinearLayout linearLayout1;
        private ProgressBar progressBar1;
        private TextView progress_txt1;

        UpdateClickListener(TextView okTextView, String str, UpDataBean bean4, LinearLayout linearLayout1, ProgressBar progressBar1, TextView progress_txt1) {
            this.okTextView = okTextView;
            this.str = str;
            this.bean4 = bean4;
            this.linearLayout1 = linearLayout1;
            this.progressBar1 = progressBar1;
            this.progress_txt1 = progress_txt1;
        }

        @Override
        public void onClick(View v) {
            // An existing file goes straight to installApk, which checks the MD5 and deletes the
            // file on a mismatch, so the next click downloads it again.
            File apkFile = new File(str);
            if (apkFile.exists()) {
                installApk(apkFile, bean4.getData().getMd5(), updateDialog);
                return;
            }
            // Without permission, the click stores 更新 and requests storage.
            // onRequestPermissionsResult then clicks this button again, so the download starts
            // from the same listener.
            if (!hasStoragePermission) {
                // 没有权限，记录当前操作并申请权限，授权后继续下载
                pendingTitle = "更新";
                FileFormatUtil.requestPermissions(MainActivity.this, storagePermissions, App.storageRequestCode);
                return;
            }
            // The flag drops repeated clicks while a download runs; the button is also disabled
            // below for the same reason.
            if (isDownloading) {
                return;
            }
            isDownloading = true;
            linearLayout1.setVisibility(View.VISIBLE);
            okTextView.setEnabled(false);
            // Downloads straight to the versioned APK path; the listener callbacks are delivered
            // on the main thread, where they update the views.
            FileDownloader.getImpl().create(bean4.getData().getDownloadurl()).setPath(str)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // The bar's maximum is set to the byte total on each callback, so the
                            // bar tracks bytes directly and the text view shows the rounded-down
                            // percent.
                            progressBar1.setMax(totalBytes);
                            progressBar1.setProgress(soFarBytes);
                            setProgressText(progress_txt1, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // On completion the flag and the button are reset before installing,
                            // so a failed install or MD5 check still leaves the button usable.
                            isDownloading = false;
                            okTextView.setEnabled(true);
                            okTextView.setText("开始安装");
                            // apkFile is the same File created at the start of onClick, now
                            // pointing at the finished download.
                            installApk(apkFile, bean4.getData().getMd5(), updateDialog);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // A failed download re-enables the button for another try;
                            // FileDownloader may still hold data for the partial task.
                            isDownloading = false;
                            okTextView.setEnabled(true);
                            ToastUtils.show("下载失败!");
                        }
                    }).start();
        }
    }

    // 套餐列表返回后刷新弹窗中的列表
    class PackageListConsumer implements Consumer<PackageListBean> {
        /**
         * Consumer for fetchPackageForDialog; it writes into the activity's packageList and
         * refreshes the dialog's adapter.
         */
        private String flag;
        private TextView titleView1;
        private TextView titleView2;
        private RecyclerView recyclerView;

        PackageListConsumer(String flag, TextView titleView1, TextView titleView2, RecyclerView recyclerView) {
            this.flag = flag;
            this.titleView1 = titleView1;
            this.titleView2 = titleView2;
            this.recyclerView = recyclerView;
        }

        @Override
        public void accept(PackageListBean bean) {
            // Only a code 1 reply with a non-empty list replaces packageList, so an empty or
            // failed reply leaves the old list on screen.
            if (bean != null && bean.getCode() == 1 && bean.getData() != null && bean.getData().size() > 0) {
                packageList = bean.getData();
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Creates an order for selectedPackageId with payType and the channel data, then hands the
     * returned order data to WeChat or Alipay. doOnError shows the service-error toast before
     * onErrorReturn ends the stream with an empty bean.
     */
    public final void payRenew() {
        String channel = "com.example.yinleme.zhuanzhuandashi".equals(AppUtils.getAppPackageName()) ? "" : AppUtils.getAppPackageName();
        // The fixed arguments 1 and startpage are sent as given with every order from this screen,
        // along with the device brand and token.
        ApiClient.getApi().buyPackage(selectedPackageId, "1", payType, App.getInstance().getChannel(), channel, FileFormatUtil.getDeviceBrand(), App.getInstance().getToken(), "startpage")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<BuyPackBean>() {
                    @Override
                    public void accept(BuyPackBean bean1) {
                        dismissLoadingDialog();
                        if (bean1 != null) {
                            if (bean1.getCode() == 1) {
                                if (bean1.getData() != null) {
                                    // WeChat needs the app installed and a version that supports
                                    // payment; the order data is re-parsed with Gson from its
                                    // toString form into the request fields.
                                    if (payType.equals("wechat")) {
                                        // 微信支付，安装了微信才调起支付
                                        if (FileFormatUtil.isWechatInstalled()) {
                                            if (FileFormatUtil.isWechatPaySupported()) {
                                                // toString of the data must give valid JSON for this
                                                // parse to work, since bean1.getData() is converted
                                                // back through its string form.
                                                WechatBackInForBean bean = new Gson().fromJson(bean1.getData().toString(), WechatBackInForBean.class);
                                                IWXAPI api = app.getWxApi();
                                                PayReq request = new PayReq();
                                                request.appId = bean.getAppid();
                                                request.partnerId = bean.getPartnerid();
                                                request.prepayId = bean.getPrepayid();
                                                request.packageValue = bean.getmPackage();
                                                request.nonceStr = bean.getNoncestr();
                                                request.timeStamp = bean.getTimestamp();
                                                request.sign = bean.getSign();
                                                api.sendReq(request);
                                            } else {
                                                ToastUtils.show("当前微信版本不支持支付功能,请升级!");
                                            }
                                        } else {
                                            ToastUtils.show("该设备没有安装微信!");
                                        }
                                    } else {
                                        // 支付宝支付
                                        startAlipay(bean1.getData().toString());
                                    }
                                }
                            } else {
                                // A non-1 code only shows a toast; the loading dialog was already
                                // dismissed above.
                                ToastUtils.show("获取支付信息失败!");
                            }
                        } else {
                            ToastUtils.show(bean1.getMsg());
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Dismisses the loading dialog that showSubscribeDialog's OK button opened
                        // before calling payRenew.
                        dismissLoadingDialog();
                        ToastUtils.show("服务异常!");
                    }
                }).onErrorReturn(e -> fallbackBuyPack(e)).subscribe();
    }

    // 在子线程中调起支付宝支付，结果交给payHandler处理
    public final void startAlipay(String orderInfo) {
        // PayTask.payV2 blocks until the payment UI returns, so it runs on a new thread; the
        // result Map goes back to the main thread through payHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The second argument true asks the SDK to show its loading UI while it calls out
                // to the payment app.
                Map<String, String> result = new PayTask(MainActivity.this).payV2(orderInfo, true);
                Message msg = new Message();
                // what is set to 1, but payHandler reads only obj, so every message sent to it is
                // treated as a payment result.
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * Confirmation sheet before payment. It shows today's date and the two dates from
     * loadRenewTime, plus the price text from selectedPackage.
     */
    public final void showSubscribeDialog(List<String> timeRanges) {
        if (subscribeDialog == null) {
            subscribeDialog = new AlertDialog.Builder(this).create();
        }
        subscribeDialog.show();
        subscribeDialog.setCanceledOnTouchOutside(true);
        subscribeDialog.setCancelable(true);

        Window window = subscribeDialog.getWindow();
        window.setContentView(R.layout.dialog_dingyue);
        //此处可以设置dialog显示的位置
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.2f;//透明度
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        wl.horizontalMargin = 0.0f; // 左右边距
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //此处可以获取dialog布局中的控件进行操作
        TextView okTextView = (TextView) window.findViewById(R.id.dialog_dingyue_ok);
        ImageView closeView = (ImageView) window.findViewById(R.id.dialog_dingyue_close);
        TextView nowTime = (TextView) window.findViewById(R.id.dialog_dingyue_time1);
        TextView trialTime = (TextView) window.findViewById(R.id.dialog_dingyue_time2);
        TextView renewTime = (TextView) window.findViewById(R.id.dialog_dingyue_time3);
        TextView renewPrice = (TextView) window.findViewById(R.id.dialog_dingyue_price3);
        TextView price = (TextView) window.findViewById(R.id.dialog_dingyue_price1);
        // The start date is formatted on the device with yyyy-MM-dd, while the two following dates
        // are server strings shown as given.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        String formattedDate = sdf.format(date);
        nowTime.setText(formattedDate);
        // Index 0 is shown as the trial end and index 1 as the renewal date; a list with fewer
        // than two entries cannot fill the sheet.
        trialTime.setText(timeRanges.get(0));
        renewTime.setText(timeRanges.get(1));
        // The 3天 trial shows the server memo and a fixed 1元 label. Other packages build both lines
        // from money and expiry text; for example, 19.9 with 月 gives 续费价格为19.9元/月.
        if (selectedPackage.getExptime_text().contains("3天")) {
            renewPrice.setText(selectedPackage.getMemo());
            price.setText("1元畅享3天会员");
        } else {
            renewPrice.setText("续费价格为" + selectedPackage.getMoney() + "元/" + selectedPackage.getExptime_text());
            price.setText(selectedPackage.getName() + ":" + selectedPackage.getMoney() + "元/" + selectedPackage.getExptime_text());
        }
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog opens before the order request; payRenew's consumers close it
                // on success or error.
                showLoadingDialog();
                payRenew();
                subscribeDialog.dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭事件
                subscribeDialog.dismiss();
            }
        });
    }

    /**
     * Loads packages at startup and on retries. It fills the App fields for the first three
     * entries in server order, then sorts by price to fill the minimum and maximum fields.
     */
    private void fetchPackageList() {
        String channel = "com.example.yinleme.zhuanzhuandashi".equals(AppUtils.getAppPackageName()) ? "" : AppUtils.getAppPackageName();
        ApiClient.getApi().getPackageList(app.getToken(),
                        app.getChannel(),
                        channel,
                        "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<PackageListBean>() {
                    @Override
                    public void accept(PackageListBean packageListBean) {
                        if (packageListBean != null) {
                            if (packageListBean.getCode() == 1) {
                                if (packageListBean.getData() != null && packageListBean.getData().size() > 0) {
                                    List<PackageListBean.Data> list = packageListBean.getData();
                                    AppLogger.log("listlist:" + new Gson().toJson(list));
                                    // Per-slot fields are copied only when package info is not
                                    // hidden for this context. The minimum and maximum fields
                                    // below are set in either case.
                                    if (!AppStateUtils.isPackageInfoHidden(MainActivity.this)) {
                                        for (int i = 0; i < list.size(); i++) {
                                            // Index 0 fills the first slot and index 1 the second.
                                            // Every index from 2 up writes the third slot, so with
                                            // five packages the third slot ends up holding the
                                            // fifth.
                                            if (i == 0) {
                                                App.firstPackagePrice = list.get(i).getMoney();
                                                // A limit of 0 means unlimited; any other value
                                                // becomes a daily count, for example 5 becomes 5份/日.
                                                if ("0".equals(list.get(i).getFile_limit_num())) {
                                                    App.firstPackageLimit = "无限制";
                                                } else {
                                                    App.firstPackageLimit = list.get(i).getFile_limit_num() + "份/日";
                                                }
                                                App.firstPackageExpireText = list.get(i).getExptime_text();
                                                App.firstPackageMaxSize = list.get(i).getFile_maxsize();
                                                App.firstPackageName = list.get(i).getName();
                                            } else if (i == 1) {
                                                App.secondPackagePrice = list.get(i).getMoney();
                                                if ("0".equals(list.get(i).getFile_limit_num())) {
                                                    App.secondPackageLimit = "无限制";
                                                } else {
                                                    App.secondPackageLimit = list.get(i).getFile_limit_num() + "份/日";
                                                }
                                                App.secondPackageMaxSize = list.get(i).getFile_maxsize();
                                                App.secondPackageExpireText = list.get(i).getExptime_text();
                                                App.secondPackageName = list.get(i).getName();
                                                // Only the second package's max size is also parsed
                                                // into vipFileMaxSize, so it must be an integer
                                                // string.
                                                App.vipFileMaxSize = Integer.valueOf(list.get(i).getFile_maxsize());

                                            } else {
                                                // Third-slot fields are overwritten on each pass for
                                                // indexes 2 and up, so the last entry in server
                                                // order wins.
                                                App.thirdPackagePrice = list.get(i).getMoney();
                                                if ("0".equals(list.get(i).getFile_limit_num())) {
                                                    App.thirdPackageLimit = "无限制";
                                                } else {
                                                    App.thirdPackageLimit = list.get(i).getFile_limit_num() + "份/日";
                                                }
                                                App.thirdPackageMaxSize = list.get(i).getFile_maxsize();
                                                App.thirdPackageExpireText = list.get(i).getExptime_text();
                                                App.thirdPackageName = list.get(i).getName();
                                            }
                                        }
                                    }
                                    // 价格从低到高排序
                                    Collections.sort(list, new Comparator<PackageListBean.Data>() {
                                        @Override
                                        public int compare(PackageListBean.Data o1, PackageListBean.Data o2) {
                                            // Sorts ascending by the price parsed as a double,
                                            // with the difference cast to int; for example, 29.9
                                            // against 9.9 gives 20, so 9.9 comes first.
                                            return (int) (Double.parseDouble(o1.getMoney()) - Double.parseDouble(o2.getMoney()));
                                        }
                                    });
                                    // After sorting, the last entry is treated as the largest
                                    // package and the first as the cheapest, whose price, name,
                                    // size and limit fill the min fields.
                                    App.maxPackageName = list.get(list.size() - 1).getName();
                                    App.maxPackageMaxSize = list.get(list.size() - 1).getFile_maxsize();
                                    App.minPrice = list.get(0).getMoney();
                                    App.minPackageName = list.get(0).getName();
                                    App.minPackageMaxSize = list.get(0).getFile_maxsize();
                                    // The cheapest package's limit uses the same 0-means-unlimited
                                    // rule as the per-slot fields.
                                    if ("0".equals(list.get(0).getFile_limit_num())) {
                                        App.minPackageLimit = "无限制";
                                    } else {
                                        App.minPackageLimit = list.get(0).getFile_limit_num() + "份/日";
                                    }
                                    AppLogger.log("minPrice:" + App.minPrice);

                                }
                            }
                        }

                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failure schedules another fetchPackageList in 10 seconds. This
                        // continues while failures go on, and onErrorReturn then ends each failed
                        // stream quietly.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchPackageList();
                            }
                        }, 10000);

                    }
                }).onErrorReturn(e -> emptyPackageList(e)).subscribe();

    }

}

/*
 * Gives every screen of the app a common base: status-bar styling and cache cleanup at creation, a
 * set of reusable prompt dialogs, and three ways to sign in. Membership, size and permission
 * prompts send a login tap to the one-key page when AppStateUtils enables it, and otherwise to the
 * phone dialog. The phone dialog sends SMS codes and submits the code on its own, and a WeChat
 * grant comes back as a WxAuthEvent handled by wxLogin. Each server login stores the token and
 * user id in App and Preferences, then fetches user info, and loadPackageList fills package fields
 * in App that showVipDialog displays. Requests run on the io scheduler, results are handled on the
 * main thread, and the static fallback methods turn request errors into empty beans.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yinleme.cadzhuanhuan.R;
import com.example.yihe.zhuanzhuandashi.BuildConfig;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.DialogActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import com.blankj.utilcode.util.AppUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AgreementCallback;
import unnamed.ActivityTracker;
import unnamed.BaseEvent;
import unnamed.BasePresenter;
import com.blankj.utilcode.util.TimeUtils;
import unnamed.FileListEvent;
import unnamed.FileFormatUtil;
import unnamed.ClickableTextSpan;
import unnamed.LoginStateEvent;
import unnamed.MainEvent;
import unnamed.ApiClient;
import unnamed.AppLogger;
import unnamed.StatisticsManager;
import unnamed.PermissionTipManager;
import unnamed.PhoneCodeManager;
import unnamed.Preferences;
import unnamed.ToastUtils;
import unnamed.UserInfoEvent;
import unnamed.VipStateEvent;
import unnamed.WxAuthEvent;
import unnamed.AppStateUtils;
import unnamed.DensityUtils;

/**
 * Base for the app's activities. It registers each instance with EventBus, owns one reusable
 * instance per dialog kind, and runs the one-key, SMS and WeChat logins. Every login ends in
 * loginByToken, which fills App fields and posts the login events.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity {

    /**
     * Set from createPresenter in onCreate and detached in onDestroy. It may be null, and nothing
     * else in this class uses it.
     */
    public BasePresenter presenter;
    /**
     * Filled in onCreate, right after EventBus registration. Every dialog and login method reads
     * the token, channel or WeChat API through it, so none of them may run before onCreate.
     */
    public App app;
    /**
     * Each dialog is created on first use and then reused, so a later show replaces the content of
     * the earlier one. sizeHintDialog is shared by showSizeUpgradeDialog and
     * showConvertLimitDialog. batchHintDialog and batchConvertDialog inflate the same layout but
     * are separate instances.
     */
    public android.app.AlertDialog vipDialog, sizeHintDialog, agreeDialog, loadingDialog, loginDialog, batchConvertDialog,
            permissionDialog, vipHintDialog, batchHintDialog, storagePermissionDialog, fileSizeDialog;
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Static, so the helper is shared by every activity. It is null whenever no one-key page is
     * open.
     */
    public static PhoneNumberAuthHelper authHelper;
    /**
     * Keys this class reads or writes include "token", "userid", "isLogin", "isconvertsuccess",
     * "isVip" and "isRefusePermission". The login paths depend on "isLogin" and "isconvertsuccess"
     * surviving between launches.
     */
    public Preferences preferences = Preferences.getInstance();
    /**
     * Seconds left before an SMS code can be resent.
     */
    public int countdown = 0;
    public Disposable pendingDisposable = null;
    public boolean isFirst = false;
    public boolean oneKeyLoginGuard = false;

    /**
     * 存储权限
     */
    public String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * 相机和存储权限
     */
    public String[] cameraStoragePermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    /**
     * 相机权限
     */
    public String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
    };

    /**
     * 相机和媒体权限
     */
    public String[] cameraMediaPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
    };

    /**
     * 媒体权限
     */
    public String[] mediaPermissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
    };

    /**
     * The order matters: super first, then EventBus registration, then the App reference, tracker
     * entry and presenter, and only then status-bar setup and cache cleanup. A subclass overriding
     * this must call super before using app or the dialogs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy. Registering the same instance
        // twice makes EventBus throw, so subclasses must not register again.
        EventBus.getDefault().register(this);
        // Assigned before createPresenter runs, so a subclass's presenter factory can already use
        // app.
        app = App.getInstance();
        // Paired with the remove call in onDestroy. A subclass that skips super.onDestroy leaves
        // its instance in the tracker.
        ActivityTracker.getInstance().add(this);
        presenter = createPresenter(); // 在 onCreate 中初始化 presenter
        // setupStatusBar looks at the first child of android.R.id.content. When a subclass calls
        // setContentView after super.onCreate, that child does not exist yet, and the null checks
        // inside skip the fitsSystemWindows step.
        setupStatusBar();
        // 有文件访问权限时清理缓存目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            // The same four directories are deleted in both branches. Only the permission test
            // differs: all-files access on API 30 and later, otherwise a granted
            // READ_EXTERNAL_STORAGE. On API 30+ without all-files access, the else-if check still
            // applies. Any exception is swallowed so onCreate continues, but a throw from one
            // deleteDir skips the directories after it.
            try {
                FileFormatUtil.deleteDir(App.cacheDir); //删除这个缓存目录的所有资源文件和文件夹
                FileFormatUtil.deleteDir(App.tempDir);
                FileFormatUtil.deleteDir(App.imageCacheDir);
                FileFormatUtil.deleteDir(App.fileCacheDir);
            } catch (Exception e) {

            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Reached when all-files access is not held, including on API 30 and later. A granted
            // read permission alone is enough to run the same deletions.
            try {
                FileFormatUtil.deleteDir(App.cacheDir); //删除这个缓存目录的所有资源文件和文件夹
                FileFormatUtil.deleteDir(App.tempDir);
                FileFormatUtil.deleteDir(App.imageCacheDir);
                FileFormatUtil.deleteDir(App.fileCacheDir);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The presenter may be null, because createPresenter may return null, hence the check. The
     * activity is removed from the ActivityTracker.
     */
    @Override
    public void onDestroy() {
        // Teardown runs after the framework call. Unregistering here matches the registration in
        // onCreate, and without it EventBus would keep posting to a destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The resend countdown is an interval that keeps ticking until disposed. Without this it
        // would keep updating the login dialog's resend view after the activity is gone.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        if (presenter != null) {
            presenter.detach();
        }
        ActivityTracker.getInstance().remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    // 由子类创建 presenter
    public abstract BasePresenter createPresenter();

    public void refreshView() {
    }

    // 设置透明状态栏
    public final void setupStatusBar() {
        // Final and called once from onCreate. In translucent mode each call appends another
        // overlay view, so calling it again stacks overlays.
        Window window = getWindow();

        // Despite the name, this holds the system UI visibility flag mask passed to
        // setSystemUiVisibility, not a size.
        int height;
        // The same transparent color is used for the status bar in one mode and for the overlay
        // view in the other.
        int color = getResources().getColor(R.color.transparency);
        // Two modes: without translucent status, light status-bar icons and a fullscreen layout
        // are used, plus immersive hidden navigation when a navigation bar exists. With
        // translucent status, an overlay view is added instead.
        if (!FileFormatUtil.useTranslucentStatus()) {
            // Translucent status is cleared here because setStatusBarColor only takes effect when
            // FLAG_TRANSLUCENT_STATUS is off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on, as the
            // framework requires.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (FileFormatUtil.hasNavigationBar(this)) {
                height = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;//顶部状态栏起的作用，黑字 还是 白字
            } else {
                height = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            // LIGHT_STATUS_BAR asks for dark status-bar icons, and LAYOUT_FULLSCREEN lets content
            // draw under the status bar. The hide-navigation flags are only added when a
            // navigation bar exists.
            window.getDecorView().setSystemUiVisibility(height);
            // The listener is only installed when a navigation bar exists. Without one, the system
            // may change visibility and nothing resets it.
            if (FileFormatUtil.hasNavigationBar(this)) {
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        // Whenever the system changes UI visibility, this writes the same fixed
                        // flag value back, overriding whatever the system changed.
                        window.getDecorView().setSystemUiVisibility(0x00003C02);
                    }
                });
            }
            // Required for the setStatusBarColor call on the next line to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            // 获取内容视图的根布局
            ViewGroup rootView = findViewById(android.R.id.content);
            // This child only exists once a layout has been set. With no layout yet, content
            // cannot reach under the status bar, and the fitsSystemWindows step is skipped.
            View childView = rootView.getChildAt(0); // 获取根布局的第一个子视图
            if (childView != null) {
                // 设置子视图适应系统窗口（例如状态栏）
                childView.setFitsSystemWindows(true);
            }
        } else {
            // In translucent mode a plain View of status-bar height is appended to the content
            // frame. Being added last, it sits at the top and draws over the first child, using
            // the same transparent color.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = findViewById(android.R.id.content);
            // Same first-child lookup as the other mode. The overlay added below is not this
            // child, because it is appended after the lookup.
            View rootChildView = contentView.getChildAt(0);
            if (rootChildView != null) {
                // 设置系统窗口填充，实现内容布局与状态栏融合效果
                rootChildView.setFitsSystemWindows(true);
            }
            // Created on every call to this method in translucent mode and never removed here.
            View statusBarView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    FileFormatUtil.getStatusBarHeight());
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(color);
            contentView.addView(statusBarView);
        }


    }


    /**
     * 按屏幕密度换算尺寸
     */
    public int scaleDimension(int designPixels) {
        // Converts a dp value to pixels through DensityUtils, for example to size views created in
        // code.
        return DensityUtils.dp2px(designPixels);
    }


    /**
     * Empty here. A subclass overrides it to receive BaseEvent posts on the main thread. Together
     * with wxLogin, it means every subclass already has subscriber methods when register runs in
     * onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void baseEvent(BaseEvent baseEvent) {

    }


    /**
     * 初始化一键登录
     */
    public void initOneKeyLogin() {
        // 获取登录token
        authHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            // Runs for each token callback, not just the final one, so the code is checked before
            // the token is used.
            @Override
            public void onTokenSuccess(String s) {
                // A payload that cannot be parsed is only printed. Neither a login nor the
                // fallback dialog follows in that case.
                try {
                    // Only "600000" leads to a server login. Any other code, including "600001",
                    // reaches the log line in the else branch.
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        // 唤起授权页成功
                    }
                    // On success the token is sent for server login, and the privacy flag is
                    // cleared so the next page starts unchecked.
                    if ("600000".equals(tokenRet.getCode())) {
                        String token = tokenRet.getToken();
                        // 获取token成功
                        loginByOneKeyToken(tokenRet.getToken());
                        // Cleared only after loginByOneKeyToken has started, because its request
                        // is asynchronous.
                        setPrivacyChecked(false);
                    } else {
                        // The message and code are concatenated without a separator, so "失败" with
                        // code "600011" logs as "失败：失败600011".
                        AppLogger.log("失败：" + tokenRet.getMsg() + tokenRet.getCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failure always clears the privacy flag and the loading dialog. Any code other than
            // "700000", or a payload that cannot be parsed, falls back to the phone and WeChat
            // login dialog.
            @Override
            public void onTokenFailed(String s) {
                setPrivacyChecked(false);
                dismissLoadingDialog();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if (!"700000".equals(tokenRet.getCode())) {
                        AppLogger.log("失败：" + tokenRet);
                        BaseActivity.this.showLoginDialog();
                    }
                } catch (Exception e) {
                    BaseActivity.this.showLoginDialog();
                    e.printStackTrace();
                }
            }
        });
        // 初始化SDK鉴权
        authHelper.setAuthSDKInfo(App.oneKeyAuthSecret);
        // The login token request times out after 50000 ms, that is 50 s.
        if (!authHelper.checkEnvAvailable()) {
            // 50000 ms is 50 s. Either way, the token request is made before the custom layout and
            // UI config below are registered.
            authHelper.getLoginToken(this, 50000);
        } else {
            authHelper.getLoginToken(this, 50000);
        }
        // Earlier registrations are removed before the custom layout is added, so repeated calls
        // on the shared helper do not stack a second layout.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        // Only API level 26 gets SCREEN_ORIENTATION_BEHIND. Every other level locks the
        // authorisation page to sensor portrait.
        int screenOrientation = Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // 添加自定义授权页面
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder().setLayout(R.layout.one_key_login, new AbstractPnsViewDelegate() {
            // Runs each time the custom layout is inflated onto the authorisation page. It wires
            // the exit, switch and WeChat buttons, then sets the title text.
            @Override
            public void onViewCreated(View view) {
                // Closes only the one-key page and shows nothing else, leaving the user on the
                // current screen.
                findViewById(R.id.one_key_login_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After quitting, the static field is set to null. loginByToken checks for
                        // null before touching the helper again.
                        authHelper.quitLoginPage();
                        authHelper.hideLoginLoading();
                        // 释放SDK资源
                        authHelper = null;
                    }
                });
                // Switching to another login method closes the one-key page and opens the SMS and
                // WeChat dialog.
                findViewById(R.id.one_key_login_select).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the exit button, hideLoginLoading is not called here before the
                        // helper is dropped and the phone dialog opens.
                        authHelper.quitLoginPage();
                        // 释放SDK资源
                        authHelper = null;
                        BaseActivity.this.showLoginDialog();
                    }
                });

                // The WeChat button on the one-key page depends on privacyChecked, which the click
                // listener registered further down keeps in step with the page's checkbox.
                findViewById(R.id.dialog_login_wx).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the page's agreement box is not ticked, DialogActivity is opened with
                        // qudao "wx" instead of WeChat.
                        if (!isPrivacyChecked()) {
                            // DialogActivity gets the channel "wx" as the "qudao" extra. The
                            // one-key page stays open behind it.
                            Intent intent = new Intent(BaseActivity.this, DialogActivity.class);
                            intent.putExtra("qudao", "wx");
                            BaseActivity.this.startActivity(intent);
                        } else {
                            // The install check comes before quitting, so the one-key page stays
                            // open when WeChat is absent.
                            if (!app.getWxApi().isWXAppInstalled()) {
                                // Toast only. The privacy flag stays set and the helper is kept,
                                // so the user can retry.
                                ToastUtils.show("您还未安装微信客户端!");
                                return;
                            }
                            // Cleared before quitting, so the next one-key page starts unchecked,
                            // matching setPrivacyState(false) in the UI config.
                            setPrivacyChecked(false);

                            authHelper.quitLoginPage();
                            authHelper.hideLoginLoading();
                            // 释放SDK资源
                            authHelper = null;
                            // 发送授权请求给微信
                            final SendAuth.Req req = new SendAuth.Req();
                            // "snsapi_userinfo" requests access to the WeChat profile, not just
                            // the identifier.
                            req.scope = "snsapi_userinfo";
                            // The same scope and state strings are sent from all three WeChat
                            // request sites in this class. Keep them in step.
                            req.state = "ufile_wx_login";
                            // The reply is handled elsewhere. wxLogin below reacts to a
                            // WxAuthEvent carrying the resulting code.
                            app.getWxApi().sendReq(req); // 拉起微信授权页面
                        }

                    }
                });
                // Unlike the buttons above, the title view is looked up from the inflated view
                // passed in.
                TextView name = ((TextView) view.findViewById(R.id.one_key_login_name));
                // Built from the title_name string resource, so it follows the app name configured
                // in resources.
                name.setText("登录" + getString(R.string.title_name) + "，体验更多功能");
            }
        }).build());

        // 界面配置设置
        int[] cornerRadii = {16, 16, 16, 16};
        //设置包名
        String packageName = AppUtils.getAppPackageName();
        // The same package name is passed to setPackageName in the UI config below.
        AppLogger.log("setPackageName:" + packageName);
        // The checkbox and privacy alert images are given as drawable names in strings, not R ids.
        // Renaming those drawables is therefore not caught at compile time. setPrivacyState(false)
        // starts the box unchecked, which matches privacyChecked being reset after each attempt.
        AuthUIConfig.Builder buidler = new AuthUIConfig.Builder().
                setLightColor(true).
                        setBottomNavColor(Color.TRANSPARENT).
                        // 设置登录按钮的文字
                setLogBtnText("本机号码一键登录").
                        //设置登录按钮的文字的大小
                        setLogBtnTextSizeDp(14).
                        // 设置手机号码字体大小
                        setNumberSizeDp(22).
                        // 设置手机号码字体颜色
                        setNumberColor(Color.parseColor("#3D3D3D")).
                        //设置手机号码Y偏移量
                        setNumFieldOffsetY(35)
                        // 设置slogan的颜色
                        .setSloganTextColor(Color.parseColor("#86909C"))
                        //设置slogan字体大小
                        .setSloganTextSizeDp(12)
                        //slogan Y偏移
                        .setSloganOffsetY(70)
                        //登录按钮左右边距
                        .setLogBtnMarginLeftAndRight(15)
                        //登录按钮高度
                        .setLogBtnHeight(46)
                        //登录按钮Y偏移
                        .setLogBtnOffsetY(84)
                        //设置协议字体颜色
                        .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#333333"))
                        // 设置协议字体的大小
                        .setPrivacyTextSize(11)
                        // 设置更改隐私协议框的标识
                        .setAppPrivacyOne("《隐私政策》", "title")
                        //设置更改用户服务协议框的标识
                        .setAppPrivacyTwo("《会员协议》", "title")
                        //设置协议清单的跳转事件
                        .setProtocolAction("com.aliqin.mytel.protocolWeb")
                        //设置包名
                        .setPackageName(packageName)
                        // 设置协议checkbox样式
                        .setUncheckedImgPath("yuan_noselect_12")
                        .setCheckedImgPath("yuan_select_12")
                        .setCheckBoxHeight(12)
                        .setCheckBoxWidth(12)
                        .setCheckBoxMarginTop(1)
                        .setPrivacyOffsetY_B(10)
                        .setProtocolGravity(Gravity.CENTER_VERTICAL)
                        .setNavHidden(true)
                        .setLogoHidden(true)
                        .setSloganHidden(true)
                        .setSwitchAccHidden(true)
                        .setPrivacyState(false)
                        .setCheckboxHidden(false)
                        .setLightColor(false)
                        .setLogBtnToastHidden(true)
                        .setPrivacyAlertAlignment(30)
                        .setPrivacyAlertIsNeedShow(true)
                        .setPrivacyAlertIsNeedAutoLogin(true)
                        .setPrivacyAlertMaskIsNeedShow(true)
                        .setPrivacyAlertMaskAlpha(0.3f)
                        .setPrivacyAlertBackgroundColor(Color.parseColor("#FFFFFF"))
                        .setPrivacyAlertCornerRadiusArray(cornerRadii)
                        .setPrivacyAlertWidth(282)
                        .setPrivacyAlertHeight(196)
                        .setPrivacyAlertTitleOffsetY(20)
                        .setPrivacyAlertTitleTextSize(16)
                        .setPrivacyAlertTitleColor(Color.parseColor("#1D2129"))
                        .setPrivacyAlertContentColor(Color.parseColor("#333333"))
                        .setPrivacyAlertContentBaseColor(Color.parseColor("#999999"))
                        .setPrivacyAlertContentHorizontalMargin(20)
                        .setPrivacyAlertContentVerticalMargin(20)
                        .setPrivacyAlertBtnBackgroundImgPath("btn_3c76f8_bg_5")
                        .setPrivacyAlertBtnTextColor(Color.parseColor("#ffffff"))
                        .setPrivacyAlertContentTextSize(13)
                        .setPrivacyAlertBtnTextSize(13)
                        .setPrivacyAlertBtnHeigth(40)
                        .setPrivacyAlertCloseImagPath("close_image_hei")
                        .setWebViewStatusBarColor(Color.TRANSPARENT)
                        .setStatusBarColor(Color.parseColor("#00000000"))
                        .setVendorPrivacyPrefix("《")
                        .setVendorPrivacySuffix("》")
                        .setAuthPageActIn("in_activity", "out_activity")
                        .setAuthPageActOut("in_activity", "out_activity");
        // Height 284 and bottom placement are added to the shared builder only here, together with
        // the orientation chosen above.
        authHelper.setAuthUIConfig(
                /// 设置登录按钮的背景图片
                buidler.setLogBtnBackgroundPath("btn_3c76f8_bg_5")
                        // 设置登录窗口的高度
                        .setDialogHeight(284)
                        // 登录窗口显示在底部
                        .setDialogBottom(true).setScreenOrientation(screenOrientation).create());
        //设置授权页点击事件回调
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            // Receives the page's control events as a code string plus a detail string, and
            // updates privacyChecked from them.
            @Override
            public void onClick(String s, Context context, String montage) {
                // Logs every event, including codes not handled below.
                AppLogger.log("点击事件：" + s + "---" + montage);
                // For "700003", montage is matched by substring, so any "true" inside it counts as
                // checked. "700002" only clears the flag.
                if (s.compareTo("700003") == 0) {
                    // 协议勾选状态变化
                    if (montage.contains("true")) {
                        setPrivacyChecked(true);
                    } else {
                        setPrivacyChecked(false);
                    }

                } else if (s.compareTo("700002") == 0) {
                    setPrivacyChecked(false);
                }
            }
        });
    }


    /**
     * 更新加载对话框文本
     */
    public void updateLoadingText(String text) {
        // Only updates a dialog that is currently shown. The dismiss listener resets this text to
        // "正在处理…", so it must be set again after each show. Any lookup failure is ignored.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                // The view is looked up on every call, because each show re-inflates the layout.
                TextView loadingText = loadingDialog.getWindow().findViewById(R.id.dialog_loading_text);
                loadingText.setText(text);
            }
        } catch (Exception e) {
            // 忽略异常
        }
    }

    /**
     * 在加载对话框中显示进度文字
     */
    public void showLoadingProgress(String text) {
        // Unlike updateLoadingText, there is no try here. A layout without loading_jindu would
        // throw from setText.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            TextView loadingJindu = loadingDialog.getWindow().findViewById(R.id.loading_jindu);
            loadingJindu.setText(text);
            // It is never set back to GONE here. The next show re-inflates the layout, so the
            // progress view starts from the layout default again.
            if (loadingJindu.getVisibility() == View.GONE) {
                loadingJindu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示加载对话框
     */
    public void showLoadingDialog() {
        // Created once per activity and reused. The instance outlives each dismiss.
        if (loadingDialog == null) {
            loadingDialog = new android.app.AlertDialog.Builder(this).create();
        }
        // A dialog is not shown for a finishing activity, because the window would be invalid. The
        // lazily created instance is kept either way.
        if (!isFinishing()) {
            // show comes before setContentView, because an AlertDialog installs its own content
            // when first shown. Setting the content afterwards replaces it with the custom layout.
            loadingDialog.show();
            // Neither back nor an outside tap closes it, so dismissLoadingDialog is the only way
            // to remove it. Every error path in the login methods calls it.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);

            Window window = loadingDialog.getWindow();
            // Re-inflated on every show, so the text and progress views start from the layout each
            // time.
            window.setContentView(R.layout.dialog_loading_app);
            window.setBackgroundDrawableResource(R.color.transparency);
            // Clearing these flags lets the dialog window take focus and input, as in the other
            // dialogs.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The id comes from the picture library's R class, so dialog_loading_app must contain
            // a view with that id, or Glide gets a null target.
            ImageView gifImageView = window.findViewById(com.luck.picture.lib.R.id.loading);
            // Kept for the dismiss listener, which restores the default text on this instance of
            // the view.
            TextView loadingText = window.findViewById(R.id.dialog_loading_text);

            // Each style loads its GIF with memory caching skipped, and uses the same drawable as
            // the placeholder so something shows before decoding.
            if (AppStateUtils.isLoad66Style()) {
                // load66 style. Only the decoded-image memory cache is skipped, so every show
                // decodes the GIF again.
                RequestOptions options = new RequestOptions();
                options = options.skipMemoryCache(true).placeholder(R.drawable.load66);
                Glide.with(this)
                        .load(R.drawable.load66) // GIF图片资源ID
                        .apply(options) // 应用图片选项
                        .into(gifImageView); // Glide会自动处理GIF动画

            } else if (AppStateUtils.isEmptyLoadStyle()) {
                // Empty-load style. Same options as the other branches, but with the load_empty
                // drawable.
                RequestOptions options = new RequestOptions();
                options = options.skipMemoryCache(true).placeholder(R.drawable.load_empty);
                Glide.with(this)
                        .load(R.drawable.load_empty) // GIF图片资源ID
                        .apply(options) // 应用图片选项
                        .into(gifImageView); // Glide会自动处理GIF动画

            } else {
                // Default style, used when neither AppStateUtils check matches.
                RequestOptions options = new RequestOptions();
                options = options.skipMemoryCache(true).placeholder(R.drawable.loadaa);
                Glide.with(this)
                        .load(R.drawable.loadaa) // GIF图片资源ID
                        .apply(options) // 应用图片选项
                        .into(gifImageView); // Glide会自动处理GIF动画

            }
            // The listener is replaced on every show. On dismiss it releases the GIF from the view
            // and puts the default text back, so the next show starts clean.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Four calls together clear the bitmap, background, drawable and resource id,
                    // releasing the GIF whichever way Glide set it.
                    gifImageView.setImageBitmap(null);
                    gifImageView.setBackground(null);
                    gifImageView.setImageDrawable(null);
                    gifImageView.setImageResource(0);
                    // Restores the default loading text for the next show.
                    loadingText.setText("正在处理…");
                }
            });


        }

    }


    /**
     * 隐藏对话框
     **/
    public void dismissLoadingDialog() {

        // Catches the exception dismiss can throw when the dialog's window is no longer attached,
        // for example after the activity has gone, so callers on error paths need no guard.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        } catch (Exception e) {
        }

    }

    /**
     * 批量处理提示对话框
     *
     * @param text
     * @param openListener
     * @param oneListener
     */
    public void showBatchHintDialog(String text, View.OnClickListener openListener,
                                    View.OnClickListener oneListener) {
        // Shared by every caller of this method. Listeners and views are rebound on each show.
        if (batchHintDialog == null) {
            batchHintDialog = new android.app.AlertDialog.Builder(this).create();
        }
        // Shown before the window content is set, as in showLoadingDialog.
        batchHintDialog.show();
        batchHintDialog.setCanceledOnTouchOutside(false);
        batchHintDialog.setCancelable(false);
        Window window = batchHintDialog.getWindow(); // 得到对话框
        window.setContentView(R.layout.dialog_piliang_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        // 清除不能获取焦点的Flag,以使软键盘自动弹出
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // All six views come from the freshly inflated layout.
        TextView buttonT = window.findViewById(R.id.dialog_piliang_hint_open);
        TextView textT = window.findViewById(R.id.dialog_piliang_hint_text);
        ImageView closeT = window.findViewById(R.id.dialog_piliang_hint_cancel);
        TextView oneT = window.findViewById(R.id.dialog_piliang_hint_one);
        View jianjuT = window.findViewById(R.id.dialog_piliang_hint_jianju);
        LinearLayout loginLayout = window.findViewById(R.id.dialog_piliang_hint_login_text);


        // Default label. Only texts containing "会员" change it.
        buttonT.setText("确定");
        // setContentView re-inflates dialog_piliang_hint on every call, so every view starts at
        // its layout default. That is why the branches below only switch views to VISIBLE and
        // never back to GONE.
        if (TextUtils.isEmpty(text)) {
            // An empty or null text shows the fixed PDF decryption explanation in a smaller 12 dp
            // font, with the spacer visible.
            jianjuT.setVisibility(View.VISIBLE);
            textT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            textT.setText(Html.fromHtml("PDF加密文档需要输入文档密码后才能解密。<br />" + "解密后可永久去除原PDF文件中的各种限制，<br />" + "如PDF无法打印、无法复制等都可以解决。"));
        } else {
            // The text is parsed as HTML, so callers can pass tags such as <br /> or <font>.
            textT.setText(Html.fromHtml(text));
            if (text.contains("会员")) {
                // The login row is only revealed for users without a token.
                if (TextUtils.isEmpty(app.getToken())) {
                    loginLayout.setVisibility(View.VISIBLE);
                }
                // "非会员" also contains "会员", so both kinds of text enter the outer branch. This
                // inner check only decides whether the one-page button or the spacer is shown.
                if (text.contains("非会员")) {
                    oneT.setVisibility(View.VISIBLE);
                } else {
                    jianjuT.setVisibility(View.VISIBLE);
                }
                // For any membership text, the main button reads "立即开通" instead of "确定".
                buttonT.setText("立即开通");

            } else {
                jianjuT.setVisibility(View.VISIBLE);
            }

            // Set whenever text is non-empty, but only visible in the "非会员" case.
            oneT.setText("免费转换一页");
        }
        // 取消的点击事件
        closeT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses. Neither listener is called.
                batchHintDialog.dismiss();
            }
        });

        // 登录的点击事件
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-key login is used when enabled, otherwise the phone and WeChat dialog. The
                // same routing repeats in the other dialogs.
                if (AppStateUtils.isOneKeyLoginEnabled()) {
                    // Login starts before the dialog is dismissed. The hint is not shown again
                    // after a successful login.
                    initOneKeyLogin();
                } else {
                    BaseActivity.this.showLoginDialog();
                }
                // Dismissed after the login flow is started, so the dialog closes whichever login
                // path was taken.
                batchHintDialog.dismiss();
            }
        });

        // 继续的点击事件
        buttonT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击事件方法实现
                if (openListener != null) {
                    // Callers may pass null, and the button then only closes the dialog.
                    openListener.onClick(v);
                }
                // 点击后将对话框关闭
                batchHintDialog.dismiss();
            }
        });

        // 继续的点击事件
        oneT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击事件方法实现
                if (oneListener != null) {
                    // Only reachable when the "非会员" branch made this view visible. A null listener
                    // just closes the dialog.
                    oneListener.onClick(v);
                }
                // 点击后将对话框关闭
                batchHintDialog.dismiss();
            }
        });
    }


    /**
     * 显示VIP提示对话框
     */
    public void showVipHintDialog(String handleType) {
        // Bottom sheet that sends the user to OpenVipActivity. handleType is forwarded unchanged
        // and may be null.
        if (vipHintDialog == null) {
            vipHintDialog = new android.app.AlertDialog.Builder(this).create();
        }
        vipHintDialog.show();
        vipHintDialog.setCanceledOnTouchOutside(false);
        vipHintDialog.setCancelable(false);
        Window window = vipHintDialog.getWindow(); // 得到对话框
        // Gravity, zero decor padding and MATCH_PARENT width together make a full-width sheet at
        // the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_huiyuan_hint);
        // 边框距离四周为0
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // The attributes are edited and then written back with setAttributes. Changing the
        // returned object alone does not update the window.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 0;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparency);
        // 清除不能获取焦点的Flag,以使软键盘自动弹出
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Only two views are bound. Everything else in the layout keeps its default content.
        TextView openT = window.findViewById(R.id.dialog_huiyuan_open);
        ImageView closeT = window.findViewById(R.id.dialog_huiyuan_hint_close);

        // 取消的点击事件
        closeT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipHintDialog.dismiss();
            }
        });
        openT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // handleType is passed as an extra so OpenVipActivity can tell which feature led
                // to the prompt.
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                intent.putExtra("handleType", handleType);
                BaseActivity.this.startActivity(intent);
                // Dismissed after startActivity, so the sheet is already gone when the user
                // returns.
                vipHintDialog.dismiss();
            }
        });
    }

    /**
     * 显示升级提示对话框
     */
    public void showSizeUpgradeDialog() {
        // Shares sizeHintDialog with showConvertLimitDialog. Whichever ran last decides the
        // current content and listeners.
        if (sizeHintDialog == null) {
            sizeHintDialog = new android.app.AlertDialog.Builder(this).create();
        }
        sizeHintDialog.show();
        sizeHintDialog.setCanceledOnTouchOutside(false);
        sizeHintDialog.setCancelable(false);
        Window window = sizeHintDialog.getWindow(); // 得到对话框
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        // 清除不能获取焦点的Flag,以使软键盘自动弹出
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView buttonT = window.findViewById(R.id.dialog_size_hint_open);
        TextView textT = window.findViewById(R.id.dialog_size_hint_text);
        ImageView closeT = window.findViewById(R.id.dialog_size_hint_cancel);
        buttonT.setText("立即升级");
        // With vipPackageName "季度会员" and fileLimitNum 3, the text reads "季度会员每天可免费转换3份文档", then
        // the upgrade line. Both branches build this same string.
        if (App.vipPackageName.contains("季")) {
            textT.setText(Html.fromHtml(App.vipPackageName + "每天可免费转换" + App.fileLimitNum + "份文档<br />" + "如需转换更多文档，请升级到高级会员"));
        } else {
            textT.setText(Html.fromHtml(App.vipPackageName + "每天可免费转换" + App.fileLimitNum + "份文档<br />" + "如需转换更多文档，请升级到高级会员"));
        }
        // 取消的点击事件
        closeT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDialog.dismiss();
            }
        });

        // 继续的点击事件
        buttonT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 点击后将对话框关闭
                sizeHintDialog.dismiss();
                // Unlike the other upgrade buttons, no handleType extra is added.
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                BaseActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 显示转换次数提示对话框
     */
    public void showConvertLimitDialog(int num, String handleType) {
        // Same dialog instance and layout as showSizeUpgradeDialog, but only the text and the
        // extra differ.
        if (sizeHintDialog == null) {
            sizeHintDialog = new android.app.AlertDialog.Builder(this).create();
        }
        sizeHintDialog.show();
        sizeHintDialog.setCanceledOnTouchOutside(false);
        sizeHintDialog.setCancelable(false);
        Window window = sizeHintDialog.getWindow(); // 得到对话框
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        // 清除不能获取焦点的Flag,以使软键盘自动弹出
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView buttonT = window.findViewById(R.id.dialog_size_hint_open);
        TextView textT = window.findViewById(R.id.dialog_size_hint_text);
        ImageView closeT = window.findViewById(R.id.dialog_size_hint_cancel);
        buttonT.setText("立即升级");

        // num is shown as given, so num 2 gives "今日剩余转换次数：2次". No range check is made, and a
        // negative count is printed as is.
        textT.setText(Html.fromHtml("今日剩余转换次数：" + num + "次<br />" + "如需转换更多文档，请升级到高级会员"));

        // 取消的点击事件
        closeT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDialog.dismiss();
            }
        });

        // 继续的点击事件
        buttonT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 点击后将对话框关闭
                sizeHintDialog.dismiss();
                // The dialog is closed before the activity starts. handleType is forwarded and may
                // be null.
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                intent.putExtra("handleType", handleType);
                BaseActivity.this.startActivity(intent);

            }
        });
    }

    /**
     * 存储权限对话框
     */
    public void showPermissionDialog() {
        // The only dialog here that both back and an outside tap can close. The dismiss listener
        // below covers those exits.
        if (permissionDialog == null) {
            permissionDialog = new android.app.AlertDialog.Builder(this).create();
        }
        permissionDialog.show();
        // Because it is cancellable, closing it without a button is possible. That is why
        // PermissionTipManager is also dismissed in the dismiss listener.
        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.setCancelable(true);
        Window window = permissionDialog.getWindow(); // 得到对话框
        window.setContentView(R.layout.dialog_permission);
        window.setGravity(Gravity.CENTER);
        // 边框距离四周为0
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // 亮度
        params.dimAmount = 0.2f;
        //宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 0;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparency);
        // 清除不能获取焦点的Flag,以使软键盘自动弹出
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // okT opens system settings, and noT and closeT only close the dialog.
        TextView okT = window.findViewById(R.id.dialog_permission_ok);

        TextView noT = window.findViewById(R.id.dialog_permission_refuse);

        ImageView closeT = window.findViewById(R.id.dialog_permission_close);
        TextView textT = window.findViewById(R.id.dialog_permission_content);

        // Set every time the dialog is shown, before the user has chosen anything.
        preferences.putBoolean("isRefusePermission", true);
        // Names storage and camera, and uses the app name from title_name so the settings path
        // matches what the user sees.
        textT.setText("使用该功能需要先开启存储权限以及相机权限请到系统设置-" + getString(R.string.title_name) + "-权限，打开存储和相机权限");
        // 取消的点击事件

        noT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the dialog and the PermissionTipManager tip are closed, so the tip never
                // outlives the dialog.
                permissionDialog.dismiss();
                PermissionTipManager.getInstance().dismiss();
            }
        });

        // 去设置的点击事件
        okT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS. The
                // result returns with request code 10036.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // Request code 10036 tells the settings return apart from the all-files request
                // 30003 in showStoragePermissionDialog.
                BaseActivity.this.startActivityForResult(intent, 10036);
                // 点击后将对话框关闭
                permissionDialog.dismiss();
                PermissionTipManager.getInstance().dismiss();
            }
        });
        // 关闭的点击事件
        closeT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 点击后将对话框关闭
                permissionDialog.dismiss();
                PermissionTipManager.getInstance().dismiss();
            }
        });

        // Runs for every exit, including back and outside taps. Calling dismiss on a dialog that
        // is already dismissed does nothing, so the repeat is harmless. The listener's real job is
        // closing the tip.
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                permissionDialog.dismiss();
                PermissionTipManager.getInstance().dismiss();
            }
        });

    }

    /**
     * 存储权限对话框
     */
    public void showStoragePermissionDialog() {
        // Bottom sheet explaining file access. setCancelable is not called, so back still closes
        // it, but an outside tap does not.
        if (storagePermissionDialog == null) {
            storagePermissionDialog = new android.app.AlertDialog.Builder(this).create();
        }
        storagePermissionDialog.show();
        storagePermissionDialog.setCanceledOnTouchOutside(false);
        Window window = storagePermissionDialog.getWindow(); // 得到对话框
        // The layout and ids are spelled "permissoon", unlike dialog_permission used above. The
        // two are different layouts.
        window.setContentView(R.layout.dialog_permissoon);
        window.setGravity(Gravity.BOTTOM);
        // 边框距离四周为0
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width and margin only take effect once written back through setAttributes.
        params.horizontalMargin = 0; //消除边框
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparency);
        // 清除不能获取焦点的Flag,以使软键盘自动弹出
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView okT = window.findViewById(R.id.dialog_permissoon_ok);

        TextView noT = window.findViewById(R.id.dialog_permissoon_cancel);

        ImageView imageT = window.findViewById(R.id.dialog_permissoon_image);
        TextView titleT = window.findViewById(R.id.dialog_permissoon_title);
        TextView textT = window.findViewById(R.id.dialog_permissoon_content);


        // Like showPermissionDialog, it records the flag on every show regardless of the user's
        // choice.
        preferences.putBoolean("isRefusePermission", true);
        // The icon is a drawable id taken from BuildConfig.ABOUT, so it depends on the build's
        // configuration.
        imageT.setImageDrawable(ContextCompat.getDrawable(this, BuildConfig.ABOUT));
        titleT.setText(getString(R.string.title_name));
        textT.setText("为了快速查看和保存文档、照片，请允许" + getString(R.string.title_name) + "访问设备上的文件。");
        // 取消的点击事件

        noT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storagePermissionDialog.dismiss();

            }
        });

        // 去授权的点击事件
        okT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Below API 30, or when all-files access is already granted, nothing is
                    // launched and the tap only closes the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            // That settings action expects a "package:<name>" URI.
                            intent.setData(Uri.parse(String.format("package:%s",
                                    getPackageName())));
                            // Request code 30003 identifies this settings screen when its result
                            // returns.
                            startActivityForResult(intent, 30003);
                        }
                    }
                } catch (Exception e) {
                    // A missing handler for the intent is only logged, and the dialog still
                    // closes.
                    AppLogger.log("requestPermission Exception: " + e.getMessage());
                }

                // 点击后将对话框关闭
                storagePermissionDialog.dismiss();
            }
        });

    }


    /**
     * 显示批量转换和VIP开通的对话框
     *
     * @param text
     * @param listend
     * @param handleType
     */
    public void showBatchConvertDialog(String text, View.OnClickListener listend, String handleType) {
        // Layout shared with showBatchHintDialog, but a separate instance with its own rules. The
        // text is used as a feature name inside fixed sentences.
        if (batchConvertDialog == null) {
            batchConvertDialog = new android.app.AlertDialog.Builder(this).create();
        }
        batchConvertDialog.show();
        batchConvertDialog.setCanceledOnTouchOutside(false);
        batchConvertDialog.setCancelable(false);
        Window window = batchConvertDialog.getWindow(); // 得到对话框
        window.setContentView(R.layout.dialog_piliang_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        // 清除不能获取焦点的Flag,以使软键盘自动弹出
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView buttonT = window.findViewById(R.id.dialog_piliang_hint_open);
        TextView textT = window.findViewById(R.id.dialog_piliang_hint_text);
        ImageView closeT = window.findViewById(R.id.dialog_piliang_hint_cancel);
        LinearLayout loginT = window.findViewById(R.id.dialog_piliang_hint_login_text);
        TextView oneT = window.findViewById(R.id.dialog_piliang_hint_one);

        // The login row is shown only without a token.
        if (TextUtils.isEmpty(app.getToken())) {
            loginT.setVisibility(View.VISIBLE);
        }
        // Only the exact text "批量转换" reveals the secondary button. Any other feature name leaves
        // it at the layout default.
        if ("批量转换".equals(text)) {
            oneT.setVisibility(View.VISIBLE);
        }
        // App.isVip must not be null here. A member ("1") is asked to upgrade, anyone else to open
        // a membership.
        if (App.isVip.equals("1")) {
            // With text "批量转换", this shows "年度及以上会员可使用批量转换" and "如需批量转换请升级会员".
            textT.setText(Html.fromHtml("年度及以上会员可使用" + text + "<br />" + "如需" + text + "请升级会员"));
            // Existing members are sent to upgrade, with the same OpenVipActivity target as new
            // members.
            buttonT.setText("立即升级");

        } else {
            textT.setText(Html.fromHtml("年度及以上会员可使用" + text + "<br />" + "如需" + text + "请开通会员"));
            buttonT.setText("立即开通");

        }
        closeT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchConvertDialog.dismiss();
            }
        });
        // 继续的点击事件
        buttonT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 点击后将对话框关闭
                batchConvertDialog.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                intent.putExtra("handleType", handleType);
                BaseActivity.this.startActivity(intent);
            }
        });

        oneT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Routing depends on the button's current text: text containing "登录" starts login,
                // and anything else runs listend.
                if (oneT.getText().toString().contains("登录")) {

                    if (AppStateUtils.isOneKeyLoginEnabled()) {
                        initOneKeyLogin();
                    } else {
                        BaseActivity.this.showLoginDialog();
                    }
                } else {
                    // When the label lacks "登录", listend is called without a null check, so
                    // callers must pass a listener whenever this button can show.
                    listend.onClick(v);
                }
                batchConvertDialog.dismiss();
            }
        });
        loginT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Here the dialog closes before login starts, the reverse of the order in
                // showBatchHintDialog.
                batchConvertDialog.dismiss();
                if (AppStateUtils.isOneKeyLoginEnabled()) {
                    initOneKeyLogin();
                } else {
                    BaseActivity.this.showLoginDialog();
                }
            }
        });
    }


    /**
     * 文件大小提示对话框
     *
     * @param fileSize
     */
    public void showFileSizeDialog(long fileSize) {
        // Reuses the dialog_size_hint layout in its own dialog instance. Only the text and button
        // label differ from the upgrade prompts.
        if (fileSizeDialog == null) {
            fileSizeDialog = new android.app.AlertDialog.Builder(this).create();
        }
        fileSizeDialog.show();
        fileSizeDialog.setCanceledOnTouchOutside(false);
        fileSizeDialog.setCancelable(false);
        Window window = fileSizeDialog.getWindow(); // 得到对话框
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView openT = window.findViewById(R.id.dialog_size_hint_open);
        TextView textT = window.findViewById(R.id.dialog_size_hint_text);
        ImageView closeT = window.findViewById(R.id.dialog_size_hint_cancel);
        // App.fileMaxSize is in megabytes and is turned into bytes here. With fileMaxSize 10, the
        // limit is 10485760 bytes, so a 20 MB file gets the upgrade text and a 150 MB file the
        // pick-another-file text. At or under the member limit, neither branch runs and the
        // layout's text stays.
        if (fileSize > App.fileMaxSize * 1024 * 1024 && fileSize <= 100 * 1024 * 1024) {
            textT.setText(Html.fromHtml("您的文件大小已超过" + App.fileMaxSize + "M<br />" + "需要升级会员才能继续转换"));
        } else if (fileSize > 100 * 1024 * 1024) {
            textT.setText(Html.fromHtml("您的文件大小已超过100M<br />" + "请选择其它文件"));
        }
        // Both buttons only close the dialog. Nothing here starts an upgrade.
        openT.setText("确定");
        closeT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileSizeDialog.dismiss();
            }
        });
        openT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fileSizeDialog.dismiss();

            }
        });
    }

    /**
     * 显示VIP对话框
     *
     * @param handleType
     */
    public void showVipDialog(String handleType) {
        // In these two loading styles the sheet is skipped. Statistics are recorded and
        // OpenVipActivity opens directly.
        if (AppStateUtils.isLoad66Style() || AppStateUtils.isEmptyLoadStyle()) {
            StatisticsManager.getInstance().recordVipEntry(this, handleType);

            Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
            intent.putExtra("handleType", handleType);
            BaseActivity.this.startActivity(intent);
        } else {
            // Full comparison sheet built from App statics. fileMaxSize comes from loginByToken
            // and vipFileMaxSize from loadPackageList, so the values shown depend on which of them
            // has finished.
            if (vipDialog == null) {
                vipDialog = new android.app.AlertDialog.Builder(this).create();
            }
            vipDialog.show();
            // An outside tap closes the sheet, and setCancelable is not called, so back closes it
            // too.
            vipDialog.setCanceledOnTouchOutside(true);
            Window window = vipDialog.getWindow(); // 得到对话框
            window.setContentView(R.layout.dialog_vip_hint);
            window.setGravity(Gravity.BOTTOM);
            // 边框距离四周为0
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setWindowAnimations(R.style.dialogWindowAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            params.horizontalMargin = 0;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(R.color.transparency);

            // 清除不能获取焦点的Flag,以使软键盘自动弹出
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            ImageView colseTV = window.findViewById(R.id.dialog_vip_hint_exit);
            TextView textTV = window.findViewById(R.id.dialog_vip_hint_login);
            TextView openT = window.findViewById(R.id.dialog_vip_hint_open);
            TextView adT = window.findViewById(R.id.dialog_vip_hint_ad);
            TextView loginlT = window.findViewById(R.id.dialog_vip_hint_text);
            TextView fuzhiT = window.findViewById(R.id.dialog_vip_hint_year_size);
            TextView qianmingT = window.findViewById(R.id.dialog_vip_hint_week_size);
            TextView banbenT = window.findViewById(R.id.dialog_vip_hint_week_number);
            TextView paiduiT = window.findViewById(R.id.dialog_vip_hint_file_size);
            TextView versionT = window.findViewById(R.id.dialog_vip_hint_title);
            TextView hutongT = window.findViewById(R.id.dialog_vip_hint_hutong);
            TextView hutongHintT = window.findViewById(R.id.dialog_vip_hint_hutong_hint);

            TextView shuiyinT = window.findViewById(R.id.dialog_vip_hint_year_shuiyin);
            TextView piliangT = window.findViewById(R.id.dialog_vip_hint_year_piliang);
            TextView hebingT = window.findViewById(R.id.dialog_vip_hint_year_hebing);

            // Package names and limits are written as text each show. If the App fields are still
            // null, "null" is shown.
            TextView cjTitle = window.findViewById(R.id.dialog_vip_hint_cj_title);
            cjTitle.setText(App.cjPackageName);
            TextView zhichiTitle = window.findViewById(R.id.dialog_vip_hint_week_name);
            // With yearMaxSize 200, this reads "文件大小≤200M".
            fuzhiT.setText("文件大小≤" + App.yearMaxSize + "M");
            zhichiTitle.setText(App.weekPackageName);
            qianmingT.setText("≤" + App.weekMaxSize + "M");
            banbenT.setText(App.weekFileLimit);
            paiduiT.setText("≤" + App.fileMaxSize + "M");
            versionT.setText(getResources().getString(R.string.title_name) + " 专业·安全·可靠");

            // A channel containing "other" hides both hutong rows.
            if (app.getChannel().contains("other")) {
                // Any channel containing the substring "other" hides both rows, not only an exact
                // match.
                hutongT.setVisibility(View.GONE);
                hutongHintT.setVisibility(View.GONE);
            }
            // The simple list hides watermark, merge and queue rows, and the batch list hides
            // watermark and merge. Both show the batch row, and if both apply the hidden rows
            // combine.
            if (AppStateUtils.isSimpleVipList(this)) {
                shuiyinT.setVisibility(View.GONE);
                hebingT.setVisibility(View.GONE);
                paiduiT.setVisibility(View.GONE);
                piliangT.setVisibility(View.VISIBLE);
            }
            if (AppStateUtils.isBatchVipList(this)) {
                shuiyinT.setVisibility(View.GONE);
                hebingT.setVisibility(View.GONE);
                piliangT.setVisibility(View.VISIBLE);
            }

            // With single-time limits, the hint text is chosen here. Otherwise loginlT keeps its
            // layout text.
            if (AppStateUtils.isSingleTimeLimit()) {
                // The page-limit text applies only to the three PDF conversions. Any other
                // handleType gets vip_hint_text1.
                if (AppStateUtils.isPageLimitEnabled(this)) {
                    // handleType must be non-null here. With freePageCount 3, the three PDF
                    // conversions show "非会员免费转换3页文件".
                    if (handleType.equals("pdftoppt") || handleType.equals("pdftoword") || handleType.equals("pdftoexcel")) {
                        loginlT.setText(Html.fromHtml("非会员免费转换" + App.freePageCount + "页文件<br />" + "如需继续转换，请先开通会员哦~"));
                    } else {
                        loginlT.setText(getResources().getString(R.string.vip_hint_text1));
                    }
                } else {
                    loginlT.setText(getResources().getString(R.string.vip_hint_text1));
                }

            }
            // With an ad mode of "normal" and single-time limits, neither call runs and the
            // layout's visibility stays.
            if ("normal".equals(AppStateUtils.adMode) || "normal".equals(AppStateUtils.backupAdMode)) {
                // The ad row is revealed only when one ad mode is "normal" and single-time limits
                // are off.
                if (!AppStateUtils.isSingleTimeLimit()) {
                    adT.setVisibility(View.VISIBLE);
                }
            } else {
                // Any ad mode other than "normal" in both fields hides the row.
                adT.setVisibility(View.GONE);
            }
            TextView zhuanhuancishu = window.findViewById(R.id.dialog_vip_hint_zhuanhuancishu);
            TextView wenjiandaxiao = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiao);
            TextView wenjiandaxiaovip = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiaovip);
            TextView imagehebingcishu = window.findViewById(R.id.dialog_vip_hint_imagehebingcishu);
            TextView pdfhebingcishu = window.findViewById(R.id.dialog_vip_hint_pdfhebingcishu);

            // Single-time limits override the three count labels with "≤1次".
            if (AppStateUtils.isSingleTimeLimit()) {
                // Single-time limits replace the three count labels with "≤1次". Otherwise they
                // keep their layout text.
                zhuanhuancishu.setText("≤1次");
                imagehebingcishu.setText("≤1次");
                pdfhebingcishu.setText("≤1次");
            }
            // With freeSizeLimit 10 and vipFileMaxSize 500, these read "≤10M" and "≤500M".
            wenjiandaxiao.setText("≤" + App.freeSizeLimit + "M");
            wenjiandaxiaovip.setText("≤" + App.vipFileMaxSize + "M");
            LinearLayout loginText = window.findViewById(R.id.dialog_vip_hint_login_text);
            // 判断是否登录
            LinearLayout loginLayout = window.findViewById(R.id.dialog_vip_hint_login_layout);
            // The login prompt follows the token at show time. It is not refreshed if login
            // finishes while the sheet is open.
            if (TextUtils.isEmpty(app.getToken())) {
                loginText.setVisibility(View.VISIBLE);
            } else {
                loginText.setVisibility(View.GONE);
            }
            // With minPrice "9.9", this shows "开通会员，低至9.9元" with the price in red.
            Spanned sp1 = Html.fromHtml("开通会员，低至<font color=\"#FF0000\">" + App.minPrice + "元</font>");
            // The price is wrapped in a red font tag, so App.minPrice is shown exactly as stored.
            openT.setText(sp1);
            openT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With the text set above, which contains "会员", a tap records the entry and
                    // opens OpenVipActivity with handleType.
                    if (openT.getText().toString().contains("会员")) {

                        // Recorded for the same handleType as in the direct path at the top of
                        // this method.
                        StatisticsManager.getInstance().recordVipEntry(BaseActivity.this, handleType);

                        Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                        intent.putExtra("handleType", handleType);
                        BaseActivity.this.startActivity(intent);

                    } else {
                        if (AppStateUtils.isOneKeyLoginEnabled()) {
                            initOneKeyLogin();
                        } else {
                            BaseActivity.this.showLoginDialog();
                        }

                    }
                    // The sheet closes in both branches.
                    vipDialog.dismiss();

                }
            });


            // Only reacts for users without a token. For logged-in users, taps do nothing and the
            // dialog stays.
            loginLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(app.getToken())) {
                        if (AppStateUtils.isOneKeyLoginEnabled()) {
                            initOneKeyLogin();
                        } else {
                            BaseActivity.this.showLoginDialog();
                        }
                        vipDialog.dismiss();
                    }
                }
            });

            // 取消的点击事件
            colseTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the sheet. The empty dismiss listener below adds nothing.
                    vipDialog.dismiss();
                }
            });
            // 登录的点击事件
            textTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts login regardless of the token, unlike loginLayout, which checks it
                    // first.
                    if (AppStateUtils.isOneKeyLoginEnabled()) {
                        initOneKeyLogin();
                    } else {
                        BaseActivity.this.showLoginDialog();
                    }
                    vipDialog.dismiss();
                }
            });
            // 广告的点击事件
            adT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet stays open after this tap.
                    checkNormalVersion();
                }
            });


            // Replaces any listener left from an earlier show with one that does nothing.
            vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }

            });
        }
    }

    /**
     * 显示协议提示对话框
     *
     * @param leibie
     * @param callback
     */
    public void showAgreementDialog(String leibie, AgreementCallback callback) {
        // leibie must not be null, because equals is called on it. The callback receives false on
        // refusal and true on consent.
        if (agreeDialog == null) {
            agreeDialog = new android.app.AlertDialog.Builder(this).create();
        }
        agreeDialog.show();
        agreeDialog.setCanceledOnTouchOutside(false);
        // setCancelable is not called, so back closes the dialog without calling the callback.
        Window window = agreeDialog.getWindow(); // 得到对话框
        window.setContentView(R.layout.dialog_login_agree);
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2f; // 亮度
        // WRAP_CONTENT keeps it a centred card, unlike the full-width bottom sheets.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        params.horizontalMargin = 0;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparency);
        // 清除不能获取焦点的Flag,以使软键盘自动弹出
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView okT = window.findViewById(R.id.dialog_login_agree);

        TextView noT = window.findViewById(R.id.dialog_login_agree_no);

        TextView textT = window.findViewById(R.id.dialog_login_agree_text);
        TextView TitleT = window.findViewById(R.id.dialog_login_agree_title);
        LinearLayout linearLayout = window.findViewById(R.id.dialog_login_agree_layout);

        // Only "phone" changes the button to "同意并获取". "wx" and other values keep the layout's
        // label.
        if (leibie.equals("phone")) {
            okT.setText("同意并获取");
        }
        // 创建一个 SpannableString 并设置文本
        SpannableString spannableString1 = new SpannableString("《会员协议》");
        // Each agreement title is its own spannable, so the two links open different pages.
        SpannableString spannableString2 = new SpannableString("《隐私政策》");
        // 设置点击事件
        ClickableTextSpan clickableSpan1 = new ClickableTextSpan() {
            @Override
            public void onClick(View view) {
                // 在这里处理点击事件
                Intent intent = new Intent();

                // LookTextActivity gets the title "会员协议" as the "title" extra, which decides which
                // text it shows.
                intent.putExtra("title", "会员协议");

                intent.setClass(BaseActivity.this, LookTextActivity.class);
                BaseActivity.this.startActivity(intent);
            }
        };
        // 设置点击事件
        ClickableTextSpan clickableSpan2 = new ClickableTextSpan() {
            @Override
            public void onClick(View view) {
                // 在这里处理点击事件
                Intent intent = new Intent();

                intent.putExtra("title", "隐私政策");

                intent.setClass(BaseActivity.this, LookTextActivity.class);
                BaseActivity.this.startActivity(intent);
            }
        };

        // 应用超链接样式
        spannableString1.setSpan(clickableSpan1, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The spans cover indices 0 to 6, which is the full length of each six-character title
        // including the book-title marks.
        spannableString2.setSpan(clickableSpan2, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 将 TextView 设置为可以响应点击事件
        textT.append("在您登录之前，请您阅读完整版的");
        // append adds to the text view's existing content. Because each show re-inflates the
        // layout, the text starts from the layout default rather than growing across shows.
        textT.append(spannableString1);
        textT.append("和");
        textT.append(spannableString2);
        textT.append("，并同意服务协议中的所有条款。");
        // Taps on the spans are dispatched only through a link movement method. Without this line
        // the two agreement links do nothing.
        textT.setMovementMethod(LinkMovementMethod.getInstance());

        noT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                agreeDialog.dismiss();
                // The dialog closes first, then the callback is told about the refusal.
                callback.onResult(false);
            }
        });

        // 同意的点击事件
        okT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On consent the callback runs before the dismiss, so it can already act, for
                // example by ticking the login checkbox.
                callback.onResult(true);
                // 点击后将对话框关闭
                agreeDialog.dismiss();
            }
        });
    }


    /**
     * 显示登录对话框
     */
    public void showLoginDialog() {
        // Full-screen dialog for SMS and WeChat login. All listeners are rebound on each show.
        if (loginDialog == null) {
            loginDialog = new android.app.AlertDialog.Builder(this).create();
        }
        // Shown before its window content is replaced, as in the other dialogs.
        loginDialog.show();
        loginDialog.setCanceledOnTouchOutside(false);
        Window window = loginDialog.getWindow(); // 得到对话框
        // Back still closes the dialog, because only the outside tap is disabled.
        window.setContentView(R.layout.dialog_other_login);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT in both directions makes the dialog window cover the whole screen.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparency);
        // 清除不能获取焦点的Flag,以使软键盘自动弹出
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Lets the dialog window draw behind the system bars, matching setupStatusBar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // STATE_VISIBLE opens the keyboard when the dialog appears, and ADJUST_RESIZE shrinks the
        // window so the fields stay above it.
        loginDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 设置软键盘自动弹出
        LinearLayout loginLayout = window.findViewById(R.id.dialog_other_login_layout);

        LinearLayout dialoglogin = window.findViewById(R.id.dialog_login_other_phone_login_layout);
        ImageView closeT = window.findViewById(R.id.dialog_login_other_phone_login_close);
        TextView name = window.findViewById(R.id.dialog_login_other_phone_login_name);

        TextView sendCodeT = window.findViewById(R.id.dialog_login_get_code);
        LinearLayout wxLayout = window.findViewById(R.id.dialog_login_other_phone_login_wx);

        ImageView deleteT = window.findViewById(R.id.dialog_login_other_phone_delete);
        EditText phoneNumberEt = window.findViewById(R.id.dialog_login_other_phone_editText);
        LinearLayout yanzhengLayout = window.findViewById(R.id.dialog_login_get_code_layout);
        TextView repeatT = window.findViewById(R.id.dialog_login_get_code_repeat);
        TextView etEditText = window.findViewById(R.id.dialog_login_other_phone_code_editText);
        TextView xieyi = window.findViewById(R.id.dialog_other_login_xieyi);
        TextView yinsi = window.findViewById(R.id.dialog_other_login_yinsi);
        CheckBox box = window.findViewById(R.id.activity_login_CheckBox);
        // Uses the same title pattern as the one-key page, so both login screens name the app
        // alike.
        name.setText("登录" + getString(R.string.title_name) + "，体验更多功能");
        // Only changes the send-code button's background. The click handler makes its own checks.
        phoneNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field and any length other than 11 both give the grey background.
                if (s.toString().isEmpty()) {
                    sendCodeT.setBackgroundResource(R.drawable.btn_d9deea_bg_6);
                } else {
                    // The send-code button only turns blue at exactly 11 characters. Any other
                    // length, including an empty field, keeps the grey background.
                    if (s.length() == 11) {
                        sendCodeT.setBackgroundResource(R.drawable.btn_3c76f8_bg_5);
                    } else {
                        sendCodeT.setBackgroundResource(R.drawable.btn_d9deea_bg_6);
                    }
                }
            }
        });
        // Watches the SMS code field. Its only side effect besides styling is the automatic login
        // below.
        etEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    // Clearing the code field greys the resend button, which the countdown
                    // otherwise controls.
                    repeatT.setBackgroundResource(R.drawable.btn_d9deea_bg_6);
                } else {
                    // No submit button exists: the moment the code field holds six characters, the
                    // loading dialog opens and a login is sent with the current phone text.
                    // Editing back to six characters sends the request again.
                    if (s.length() == 6) {
                        // The loading dialog is dismissed by the login chain on every outcome, and
                        // on success loginByToken dismisses it as well.
                        BaseActivity.this.showLoadingDialog();
                        // Reads the phone field at this moment, so editing the number after
                        // sending the code logs in with the new text.
                        loginByPhoneCode(phoneNumberEt.getText().toString(), etEditText.getText().toString());
                    }
                }
            }
        });
        // Closes the dialog and hides the keyboard tied to the code field.
        closeT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginDialog.dismiss();
                // Needed because the soft input mode above opens the keyboard, and dismissing the
                // dialog alone may leave it up.
                FileFormatUtil.hideSoftInput(etEditText);
            }
        });

        // Replaced by the listener set further down. Only the last setOnClickListener call takes
        // effect.
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The count is seeded from PhoneCodeManager, which is shared, so a reopened login dialog
        // continues from the seconds already remaining instead of 60.
        countdown = PhoneCodeManager.getInstance().getRemainingSeconds();
        // Opens the membership agreement with the same extra as the span in showAgreementDialog.
        xieyi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.putExtra("title", "会员协议");

                intent.setClass(BaseActivity.this, LookTextActivity.class);
                BaseActivity.this.startActivity(intent);
            }
        });
        yinsi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.putExtra("title", "隐私政策");

                intent.setClass(BaseActivity.this, LookTextActivity.class);
                BaseActivity.this.startActivity(intent);
            }
        });

        // This is the listener that takes effect for the WeChat row.
        wxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // WeChat login requires the agreement checkbox. If it is unchecked, the agreement
                // dialog is shown first. Agreeing ticks the box and continues with the same
                // request, and refusing does nothing.
                if (!box.isChecked()) {
                    // Passes "wx", so the agreement button keeps its layout label.
                    BaseActivity.this.showAgreementDialog("wx", new AgreementCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                // The box is ticked before the install check, so it stays ticked
                                // even if WeChat is missing.
                                box.setChecked(true);
                                if (!app.getWxApi().isWXAppInstalled()) {
                                    ToastUtils.show("您还未安装微信客户端!");
                                    return;
                                }
                                // 发送授权请求给微信
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "ufile_wx_login";
                                app.getWxApi().sendReq(req); // 拉起微信授权页面
                                // The login dialog closes only after the request is sent. If
                                // WeChat is missing, it stays open.
                                loginDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // With the box already ticked, the same install check and request run without
                    // the agreement dialog.
                    if (!app.getWxApi().isWXAppInstalled()) {
                        ToastUtils.show("您还未安装微信客户端!");
                        return;
                    }
                    // 发送授权请求给微信
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "ufile_wx_login";
                    app.getWxApi().sendReq(req); // 拉起微信授权页面
                    loginDialog.dismiss();
                }

            }
        });

        // Clearing the number fires the phone watcher, which greys the send-code button.
        deleteT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNumberEt.setText("");
            }
        });

        // One listener instance is built per show, with the views it needs: the phone field,
        // checkbox, both layouts, code field and resend view.
        sendCodeT.setOnClickListener(new CodeSendClickListener(this, phoneNumberEt, box, loginLayout, yanzhengLayout, etEditText, repeatT));

        // Taps do nothing while the countdown text has its "(Ns)" suffix. Because of that, a
        // second interval cannot start until the previous one has disposed itself at zero.
        repeatT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resend only reacts when the text is exactly "重新发送". While counting down the text
                // carries a "(Ns)" suffix, so taps are ignored until the countdown reaches zero.
                if (repeatT.getText().toString().equals("重新发送")) {
                    // Greyed at once, before the request result arrives, so a repeat tap cannot
                    // look active.
                    repeatT.setTextColor(Color.parseColor("#C9CDD4"));
                    repeatT.setBackgroundResource(R.drawable.btn_d9deea_bg_6);
                    // Uses the phone field's current text. requestSmsCode shows the server's
                    // message or an error toast.
                    requestSmsCode(phoneNumberEt.getText().toString());
                    // The counter is decremented before it is shown. The first tick after one
                    // second therefore shows "重新发送(59s)", and the 60th tick restores "重新发送",
                    // enables the blue background and disposes the subscription.
                    countdown = 60;
                    // The text stays white for the whole countdown, and only the background
                    // changes at the end.
                    repeatT.setTextColor(Color.parseColor("#FFFFFF"));

                    repeatT.setText("重新发送(60s)");
                    //启动定时器
                    PhoneCodeManager.getInstance().startCountdown();


                    // Ticks on the main thread, so the view updates below are made on the UI
                    // thread. The handle is kept in the field so onDestroy can stop it.
                    BaseActivity.this.countdownDisposable = Observable.interval(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // The shared countdown field is changed directly. showLoginDialog also
                            // seeds it from PhoneCodeManager.
                            countdown--;
                            if (countdown > 0) {
                                repeatT.setBackgroundResource(R.drawable.btn_d9deea_bg_6);
                                repeatT.setTextColor(Color.parseColor("#FFFFFF"));
                                repeatT.setText("重新发送(" + countdown + "s)");
                            } else {
                                repeatT.setBackgroundResource(R.drawable.btn_3c76f8_bg_5);
                                repeatT.setTextColor(Color.parseColor("#FFFFFF"));
                                repeatT.setText("重新发送");
                                // The interval disposes itself from inside its own callback, so no
                                // further ticks arrive.
                                countdownDisposable.dispose();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Holds the current resend timer. It is replaced on each resend and disposed either at zero or
     * in onDestroy.
     */
    public Disposable countdownDisposable = null;
    /**
     * Mirrors the one-key page's checkbox through the click callback. It is reset to false after
     * every token result, after a WeChat launch, and on "700002".
     */
    public boolean privacyChecked = false;

    /**
     * Read by the WeChat button on the one-key page to decide between DialogActivity and launching
     * WeChat.
     */
    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    /**
     * Set from the one-key page's click callback and cleared after token results and WeChat
     * launches.
     */
    public void setPrivacyChecked(boolean flag) {
        this.privacyChecked = flag;
    }

    /**
     * 微信授权登录
     */
    public Activity wxAuthActivity;

    /**
     * Stores the calling activity and, only when WeChat is installed, finishes it before sending
     * the request. If WeChat is missing, the caller stays open.
     */
    public void sendWechatAuth(Activity callingActivity) {
        this.wxAuthActivity = callingActivity;
        // 检查微信是否安装
        if (!app.getWxApi().isWXAppInstalled()) {
            ToastUtils.show("您还未安装微信客户端!");
            return;
        }
        // The caller finishes before the request is sent, so it is already closing when WeChat
        // comes to the front.
        callingActivity.finish();
        // 发送微信授权请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ufile_wx_login";
        app.getWxApi().sendReq(req);
    }


    /**
     * 收到微信登录成功事件
     *
     * @param event 微信授权登录事件，包含登录凭证code
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLogin(WxAuthEvent event) {
        // A repeated code is ignored, so two posts of the same event start only one login.
        // App.wxLoginCode must be non-null, because equals is called on it.
        if (!App.wxLoginCode.equals(event.getCode())) {
            App.wxLoginCode = event.getCode();
            // The loading dialog shown here is dismissed by loginByWechat on failure and by
            // loginByToken on success.
            showLoadingDialog();
            loginByWechat(event.getCode());
        }

    }


    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // peekDecorView does not create a decor view, so this check has no side effect. Without a
        // window token, the keyboard is left alone.
        if (getWindow().peekDecorView() != null && getWindow().peekDecorView().getWindowToken() != null) {
            try {
                // If no view has focus, getCurrentFocus returns null and the exception is
                // swallowed, so the call does nothing.
                InputMethodManager sManager = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
                sManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }


    /**
     * 检查普通版本（比较结果未被使用）
     */
    public final void checkNormalVersion() {
        if (AppStateUtils.randomAdSource) {
            int pick = new Random().nextInt(2);
            if (pick == 0) {
                "normal".equals(AppStateUtils.backupAdMode);
            } else {
                "normal".equals(AppStateUtils.adMode);
            }
        } else {
            "normal".equals(AppStateUtils.adMode);
        }
    }

    /**
     * 请求短信验证码
     */
    void requestSmsCode(String phone) {
        // Requests a code of type "register" for the given number. The phone string is sent
        // unchecked.
        Observable<BaseSocketBean> observable = ApiClient.getApi().sendSmsCode(phone, "register");
        // onErrorReturn sits before doOnNext, so a failed request arrives in doOnNext as an empty
        // BaseSocketBean, whose message is shown as a toast.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(BaseActivity::fallbackSocketBean).doOnNext(bean -> {
            dismissLoadingDialog();
            if (bean != null) {
                ToastUtils.show(bean.getMsg());
            } else {
                ToastUtils.show("服务异常!");
            }
        }).doOnError(throwable -> {
            dismissLoadingDialog();
            ToastUtils.show("服务异常!");
        }).subscribe();
    }

    // Fallback方法
    public static BaseSocketBean fallbackSocketBean(Throwable throwable) {
        // Method-reference target for onErrorReturn. The empty bean stands in for a failed SMS
        // request.
        return new BaseSocketBean();
    }

    /**
     * 使用令牌登录
     */
    public final void loginByToken(String token) {
        // Fetches user info for the token and, on code 1, copies it into App statics before
        // posting the login events. A request error reaches doOnNext as the bean from
        // fallbackMyBean.
        ApiClient.getApi().getUserInfo(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(BaseActivity::fallbackMyBean).doOnNext(bean -> {

            // The one-key page is closed on any response, including failures. The null check
            // covers the phone and WeChat paths, where no page is open.
            if (authHelper != null) {
                authHelper.quitLoginPage();
                authHelper.hideLoginLoading();
                // 释放SDK资源
                authHelper = null;
            }
            if (loadingDialog != null) {
                dismissLoadingDialog();
            }
            if (bean != null) {
                // Code 1 is the only success. 401 clears the stored token, and any other code
                // shows the server message.
                if (bean.getCode() == 1) {

                    // A pending sync from AppStateUtils is run once a user is known.
                    if (AppStateUtils.isSyncPending()) {
                        AppStateUtils.sync(AppStateUtils.syncKey);
                    }
                    // These fields are overwritten on every successful call. Fields set only
                    // inside the VIP branch keep their old values for non-members.
                    App.isVip = bean.getData().getIsvip();
                    App.vipType = bean.getData().getVip_type();
                    App.vipTimes = bean.getData().getVip_times();
                    App.freeTimes = bean.getData().getFree_times();
                    App.nickname = bean.getData().getNickname();
                    App.avatar = bean.getData().getAvatar();
                    App.mobile = bean.getData().getMobile();
                    App.haveSingledayPackage = bean.getData().getHave_singleday_package();

                    // isVip is persisted so it survives a restart. The other fields are kept in
                    // memory only.
                    preferences.putString("isVip", App.isVip);
                    if ("1".equals(App.isVip)) {
                        if (bean.getData().getVip() != null) {
                            App.vipName = bean.getData().getVip().getName();
                        } else {
                            // A VIP flag without a vip object is labelled "按次购买".
                            App.vipName = "按次购买";
                        }

                        if (bean.getData().getVip() != null) {
                            // Without a vip object, vipPackageName keeps its previous value, while
                            // vipName becomes "按次购买".
                            App.vipPackageName = bean.getData().getVip().getName();
                        }
                        if (bean.getData().getVip() != null && bean.getData().getVip().getPackage_auth() != null) {
                            // These package fields must be numeric strings, because parseInt
                            // throws on anything else.
                            App.fileMaxSize = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_maxsize());

                            // All five limits are parsed together. A non-numeric value throws
                            // inside doOnNext, so the fields parsed before it stay updated and the
                            // rest do not.
                            App.fileLimitNum = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_limit_num());
                            App.haveWatermark = Integer.parseInt(bean.getData().getVip().getPackage_auth().getHave_watermark());

                            App.tableMerge = Integer.parseInt(bean.getData().getVip().getPackage_auth().getTable_merge());

                            App.batchProcess = Integer.parseInt(bean.getData().getVip().getPackage_auth().getBatch_process());
                        }
                        if (bean.getData().getVip() != null && "1".equals(App.vipType)) {
                            String expire = bean.getData().getVip().getExptime();
                            // The expiry is formatted as a date only, so a timestamp in seconds
                            // such as 1700000000 gives a yyyy-MM-dd string followed by "到期".
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // Exptime is in seconds and is multiplied by 1000 for milliseconds, so
                            // 86400 becomes 86400000.
                            String time = TimeUtils.millis2String(Long.valueOf(bean.getData().getVip().getExptime()) * 1000, dateFormat) + "到期";
                            // The raw seconds string is kept alongside the formatted text.
                            App.vipExpireTime = expire;
                            App.vipExpireText = time;
                        } else {
                            // Without a timed VIP, the remaining count is shown instead; vipTimes
                            // 5 gives "剩余5次" in red.
                            App.vipExpireText = "会员：<font color=\"#FB4F4B\">剩余" + App.vipTimes + "次</font>";
                        }
                    }


                    // The phone dialog is closed only on success. On failure it stays open for
                    // another attempt.
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    // These events are posted only after the App fields and preferences above are
                    // written, so subscribers that read App state see the new login. Keep this
                    // order if fields are added.
                    EventBus.getDefault().post(new MainEvent());
                    EventBus.getDefault().post(new FileListEvent());
                    EventBus.getDefault().post(new UserInfoEvent("login", App.vipName));
                    EventBus.getDefault().post(new LoginStateEvent("login"));
                    EventBus.getDefault().post(new VipStateEvent("login"));
                    // Shown after the events are posted.
                    ToastUtils.show("登录成功!");
                } else if (bean.getCode() == 401) {
                    // Only the token is cleared, in both App and preferences. User id and VIP
                    // fields are left as they were.
                    app.setToken("");
                    preferences.putString("token", "");
                    ToastUtils.show("请重新登录!");

                } else {
                    // Any code other than 1 or 401 just shows the server's message.
                    ToastUtils.show(bean.getMsg());
                }
            } else {
                // Reached only for a null bean, because errors are replaced by fallbackMyBean
                // before doOnNext.
                ToastUtils.show("服务异常!");
            }
        }).doOnError(throwable -> {
            dismissLoadingDialog();
            ToastUtils.show("服务异常!");
        }).subscribe();

    }

    // Fallback方法
    public static MyBean fallbackMyBean(Throwable throwable) {
        // Turns any error whose text contains "401" into a bean with code 401, so loginByToken
        // clears the token. For example, an HTTP 401 exception whose message carries that status
        // takes this path. Other errors yield an empty bean.
        MyBean socketBean = new MyBean();

        String error = throwable.toString();
        if (error.contains("401")) {
            socketBean.setCode(401);
            return socketBean;
        }
        return socketBean;
    }

    /**
     * 加载套餐列表
     */
    public final void loadPackageList() {
        // The channel parameter is empty when AppUtils.getAppPackageName() returns this exact package name, and otherwise
        // carries that value. The phone and WeChat logins apply the same rule.
        String channel = "com.example.yinleme.zhuanzhuandashi".equals(AppUtils.getAppPackageName()) ? "" : AppUtils.getAppPackageName();


        // Sends the token, the app channel, the package-derived channel and "1". Unlike the login
        // calls, doOnError comes before onErrorReturn, so network errors do trigger the retry
        // below.
        ApiClient.getApi().getPackageList(app.getToken(), app.getChannel(), channel, "1").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(bean -> {
            if (bean != null) {
                if (bean.getCode() == 1) {
                    // An empty or missing list leaves every package field as it was.
                    if (bean.getData() != null && bean.getData().size() > 0) {
                        List<PackageListBean.Data> data = bean.getData();
                        // Entries are mapped by position: index 0 fills the first package fields,
                        // and index 1 fills the second and also sets App.vipFileMaxSize. Every
                        // index from 2 on writes the same third package fields, so with five
                        // entries the last one wins.
                        if (!AppStateUtils.isPackageInfoHidden(BaseActivity.this)) {
                            // Skipped entirely when AppStateUtils hides package info, so the App
                            // package fields keep earlier values.
                            for (int i = 0; i < data.size(); i++) {
                                if (i == 0) {
                                    App.firstPackageExptime = data.get(i).getExptime_text();
                                    App.firstPackageMaxSize = data.get(i).getFile_maxsize();
                                    App.firstPackageName = data.get(i).getName();
                                } else if (i == 1) {
                                    App.secondPackageMaxSize = data.get(i).getFile_maxsize();
                                    App.secondPackageExptime = data.get(i).getExptime_text();
                                    App.secondPackageName = data.get(i).getName();
                                    // Integer.valueOf throws on a non-numeric size. The exception
                                    // thrown in doOnNext becomes an error, so doOnError schedules
                                    // a retry.
                                    App.vipFileMaxSize = Integer.valueOf(data.get(i).getFile_maxsize());
                                } else {
                                    App.thirdPackagePrice = data.get(i).getMoney();
                                    // A limit of "0" means no daily limit. Any other value is
                                    // shown per day, so "5" becomes "5份/日".
                                    if ("0".equals(data.get(i).getFile_limit_num())) {
                                        // A limit of "0" becomes "无限制".
                                        App.thirdPackageLimit = "无限制";
                                    } else {
                                        App.thirdPackageLimit = data.get(i).getFile_limit_num() + "份/日";
                                    }
                                    App.thirdPackageMaxSize = data.get(i).getFile_maxsize();
                                    App.thirdPackageExptime = data.get(i).getExptime_text();
                                    App.thirdPackageName = data.get(i).getName();
                                }
                            }
                        }
                    }
                }
            }
        }).doOnError(throwable -> {
            // 失败后10秒重试
            new Handler().postDelayed(new Runnable() {
                // Created on the main thread, because doOnError runs after observeOn, so the retry
                // runs there too. There is no retry limit, and each failure schedules another call
                // 10 s later.
                @Override
                public void run() {
                    loadPackageList();
                }
            }, 10000);

        }).onErrorReturn(BaseActivity::fallbackPackageList).subscribe();
    }

    // Fallback方法
    public static PackageListBean fallbackPackageList(Throwable throwable) {
        // Lets the chain finish without an error after doOnError has scheduled the retry.
        return new PackageListBean();
    }

    /**
     * 使用手机验证码登录
     */
    public final void loginByPhoneCode(String phone, String code) {
        // For the one package name named here, the extra channel is empty. Any other package sends
        // its name.
        String channel = "com.example.yinleme.zhuanzhuandashi".equals(AppUtils.getAppPackageName()) ? "" : AppUtils.getAppPackageName();


        // Any error becomes an empty LoginBean through fallbackLoginBean before doOnNext.
        ApiClient.getApi().loginByPhone(phone, code, app.getChannel(), channel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(BaseActivity::fallbackLoginBean).doOnNext(bean -> {
            if (bean != null) {
                if (bean.getCode() == 1) {
                    // A success code without user info is treated as a login error, and the
                    // loading dialog is closed.
                    if (bean.getData() != null && bean.getData().getUserInfo() != null) {
                        // The token and user id are stored in App and preferences before
                        // loginByToken runs, so other code reading App already sees the new user.
                        App.getInstance().setToken(bean.getData().getUserInfo().getToken());
                        App.getInstance().setAccount(bean.getData().getUserInfo().getUser_id());
                        preferences.putString("token", bean.getData().getUserInfo().getToken());
                        preferences.putString("userid", bean.getData().getUserInfo().getUser_id());
                        // The isLogin flag makes "login_register" fire only on the first
                        // successful login on this install.
                        if (!preferences.getBoolean("isLogin", false)) {
                            preferences.putBoolean("isLogin", true);
                            MobclickAgent.onEvent(BaseActivity.this, "login_register");
                        }
                        // Two specific channels also get a "__register" event carrying the user
                        // id.
                        if (app.getChannel().contains("头条") || app.getChannel().contains("百度信息流")) {
                            Map<String, String> map = new HashMap<>();
                            map.put("userid", bean.getData().getUserInfo().getUser_id());
                            MobclickAgent.onEvent(BaseActivity.this, "__register", map);
                        }
                        // The pending conversion status is uploaded, and the flag is then cleared
                        // whether or not the upload succeeds.
                        if (preferences.getBoolean("isconvertsuccess", false)) {
                            // Runs after setAccount above, so the upload uses the new user id.
                            uploadConvertStatus();
                            preferences.putBoolean("isconvertsuccess", false);
                        }
                        // Both requests are started without waiting. Package fields and user info
                        // may arrive in either order.
                        loginByToken(bean.getData().getUserInfo().getToken());

                        loadPackageList();

                    } else {
                        dismissLoadingDialog();
                        ToastUtils.show("登录异常!");
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtils.show(bean.getMsg());
                }
            } else {
                dismissLoadingDialog();
                ToastUtils.show("服务异常!");
            }
        }).doOnError(throwable -> {
            dismissLoadingDialog();
            ToastUtils.show("服务异常!");
        }).subscribe();
    }

    // Fallback方法
    public static LoginBean fallbackLoginBean(Throwable throwable) {
        // Method-reference target for onErrorReturn in loginByPhoneCode. A failed request is
        // replaced by this empty bean.
        return new LoginBean();
    }

    /**
     * 使用一键登录令牌登录
     */
    public final void loginByOneKeyToken(String token) {//获取到一键登录的token，服务器进行账号登录注册

        // Unlike the other logins, the package name is always sent here, even for the package the
        // others blank out.
        String channel = AppUtils.getAppPackageName();

        // Arguments are the token, package name, an empty string and the app channel. Errors
        // become an empty LoginBean through fallbackLoginBeanByCode.
        ApiClient.getApi().loginByOneKey(token, channel, "", app.getChannel()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(BaseActivity::fallbackLoginBeanByCode).doOnNext(bean -> {
            // Logs the whole bean, including its token fields when they are printed.
            AppLogger.log("loginBean:" + bean);
            if (bean != null) {
                if (bean.getCode() == 1) {
                    if (bean.getData() != null && bean.getData().getUserInfo() != null) {
                        App.getInstance().setToken(bean.getData().getUserInfo().getToken());
                        App.getInstance().setAccount(bean.getData().getUserInfo().getUser_id());
                        preferences.putString("token", bean.getData().getUserInfo().getToken());
                        preferences.putString("userid", bean.getData().getUserInfo().getUser_id());
                        // Same first-login event as the phone path. The channel-specific register
                        // event and loadPackageList are not called in this path.
                        if (!preferences.getBoolean("isLogin", false)) {
                            preferences.putBoolean("isLogin", true);
                            MobclickAgent.onEvent(BaseActivity.this, "login_register");
                        }
                        if (preferences.getBoolean("isconvertsuccess", false)) {
                            uploadConvertStatus();
                            preferences.putBoolean("isconvertsuccess", false);
                        }
                        // The one-key page is closed inside loginByToken once the user-info
                        // response arrives.
                        loginByToken(bean.getData().getUserInfo().getToken());
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.show("登录异常!");
                    }
                } else {
                    dismissLoadingDialog();
                    // The code is appended to the message, so message "失败" with code 0 shows
                    // "失败0".
                    ToastUtils.show(bean.getMsg() + bean.getCode());
                }
            } else {
                dismissLoadingDialog();
                ToastUtils.show("服务异常!");
            }
        }).doOnError(throwable -> {
            dismissLoadingDialog();
            ToastUtils.show("服务异常!");
        }).subscribe();
    }

    // Fallback方法
    public static LoginBean fallbackLoginBeanByCode(Throwable throwable) {
        return new LoginBean();
    }

    /**
     * 使用微信授权码登录
     */
    public final void loginByWechat(String code) {
        // Same channel rule as the phone login. The code comes from the WeChat grant through
        // wxLogin.
        String channel = "com.example.yinleme.zhuanzhuandashi".equals(AppUtils.getAppPackageName()) ? "" : AppUtils.getAppPackageName();

        ApiClient.getApi().loginByThird(code, "wechat", app.getChannel(), channel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(BaseActivity::fallbackLoginBeanByToken).doOnNext(bean -> {
            // Reads the bean before any null check. The fallback always supplies one when the
            // request fails.
            AppLogger.log("loginBean1==" + bean.getMsg());
            AppLogger.log("loginBean2==" + bean.getCode());

            // Any code other than 1 shows the server message. An empty fallback bean lands here
            // too.
            if (bean.getCode() == 1) {
                if (bean.getData() != null && bean.getData().getUserInfo() != null) {
                    App.getInstance().setToken(bean.getData().getUserInfo().getToken());
                    App.getInstance().setAccount(bean.getData().getUserInfo().getUser_id());
                    preferences.putString("token", bean.getData().getUserInfo().getToken());
                    preferences.putString("userid", bean.getData().getUserInfo().getUser_id());
                    if (!preferences.getBoolean("isLogin", false)) {
                        preferences.putBoolean("isLogin", true);
                        MobclickAgent.onEvent(BaseActivity.this, "login_register");
                    }
                    if (app.getChannel().contains("头条") || app.getChannel().contains("百度信息流")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("userid", bean.getData().getUserInfo().getUser_id());
                        MobclickAgent.onEvent(BaseActivity.this, "__register", map);
                    }
                    if (preferences.getBoolean("isconvertsuccess", false)) {
                        uploadConvertStatus();
                        preferences.putBoolean("isconvertsuccess", false);
                    }

                    // Same follow-up as the phone login: user info and package list are requested
                    // in parallel.
                    loginByToken(bean.getData().getUserInfo().getToken());
                    loadPackageList();
                } else {
                    dismissLoadingDialog();
                    ToastUtils.show("登录异常!");
                }
            } else {
                dismissLoadingDialog();
                ToastUtils.show(bean.getMsg());
            }
        }).doOnError(throwable -> {
            dismissLoadingDialog();
            ToastUtils.show("服务异常!");
        }).subscribe();
    }

    // Fallback方法
    public static LoginBean fallbackLoginBeanByToken(Throwable throwable) {
        // Method-reference target for onErrorReturn in loginByWechat, returning an empty bean.
        return new LoginBean();
    }

    /**
     * 上传转换状态
     */
    public final void uploadConvertStatus() {
        // Uploads for the current account id. Both handlers are empty, so neither the result nor
        // an error changes anything. Callers clear "isconvertsuccess" right after calling,
        // whatever the outcome.
        ApiClient.getApi().uploadConvertStatus(app.getAccount()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(BaseActivity::fallbackSocketBeanUpload).doOnNext(bean -> {
        }).doOnError(throwable -> {
        }).subscribe();
    }

    // Fallback方法
    public static BaseSocketBean fallbackSocketBeanUpload(Throwable throwable) {
        // Empty bean for the upload's onErrorReturn. It is ignored by the empty doOnNext.
        return new BaseSocketBean();
    }

}

/*
 * Runs a customer-service screen offering a phone call, a QQ chat and a WeChat QR code, with
 * labels and numbers picked by channel checks from AppStateUtils. Phone and online taps both go
 * through one reusable confirm dialog. The "QQ" text marks the chat path; any other text is
 * dialled through PhoneCallHelper. For non-CAD builds the chat path loads a web page in an
 * off-screen WebView and waits for an mqqwpa link, which it hands to the system. A ten-second
 * timeout abandons that wait, and onDestroy tears down the WebView. The QR dialog can save its
 * image on long press.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ImageUtils;
import com.example.yinleme.cadzhuanhuan.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.AppLogger;
import unnamed.AppStateUtils;
import unnamed.BasePresenter;
import unnamed.FileFormatUtil;
import unnamed.PhoneCallHelper;
import unnamed.ToastUtils;

public final class CustomerServiceActivity extends BaseActivity<BasePresenter> {
    /**
     * Created on the first showConfirmDialog call and reused afterwards; its content and listeners
     * are rebuilt on every show.
     */
    public AlertDialog confirmDialog;
    /**
     * Set by onPhoneClick just before showConfirmDialog and read only for the prompt text. The
     * number actually dialled is the text argument captured by the OK listener.
     */
    public String phoneNumber = "";
    /**
     * Created lazily like confirmDialog and reused across shows.
     */
    public AlertDialog weixinDialog;
    public Map viewCache = new LinkedHashMap();
    /**
     * The off-screen WebView for the current QQ redirect attempt; at most one exists at a time.
     * The timeout runnable compares against it to tell whether its own attempt is still current.
     */
    private WebView qqWebView;

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        findCachedView(R.id.layout_status_height).getLayoutParams().height = FileFormatUtil.getStatusBarHeight(this);
        ((ImageView) findCachedView(R.id.activity_customer_service_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackClick(CustomerServiceActivity.this, view);
            }
        });
        // Logs the app title string resolved from resources.
        AppLogger.log("context.getResources().getString(R.string.title_name):" + getResources().getString(R.string.title_name));
        ((TextView) findCachedView(R.id.activity_customer_service_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onPhoneClick(CustomerServiceActivity.this, view);
            }
        });
        ((TextView) findCachedView(R.id.activity_customer_service_online)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onOnlineClick(CustomerServiceActivity.this, view);
            }
        });
        ((TextView) findCachedView(R.id.activity_customer_service_weixin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onWeixinClick(CustomerServiceActivity.this, view);
            }
        });
        // The alt-phone check runs first, so it wins if more than one channel flag is true.
        // Phone-only channels hide the online and WeChat entries (8 is View.GONE) and relabel the
        // phone entry. Every other channel keeps the layout's texts.
        if (AppStateUtils.isAltPhoneChannel()) {
            ((TextView) findCachedView(R.id.activity_customer_service_phone)).setText("13800000004");
        } else if (AppStateUtils.isPhoneOnlyChannel() || AppStateUtils.isOtherPhoneOnlyChannel()) {
            ((TextView) findCachedView(R.id.activity_customer_service_online)).setText("QQ客服");
            ((TextView) findCachedView(R.id.activity_customer_service_online)).setVisibility(8);
            ((TextView) findCachedView(R.id.activity_customer_service_weixin)).setVisibility(8);
            ((TextView) findCachedView(R.id.activity_customer_service_phone)).setText("13800000003");
        }
    }

    public static final void onBackClick(CustomerServiceActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }

    /**
     * Here the phone-only channels are checked before the alt channel. Each branch stores the
     * number for the prompt and passes the same number as the text to dial. For example, the
     * default channel prompts with 01000000002, and OK dials 01000000002.
     */
    public static final void onPhoneClick(CustomerServiceActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (AppStateUtils.isPhoneOnlyChannel() || AppStateUtils.isOtherPhoneOnlyChannel()) {
            activity.phoneNumber = "13800000003";
            activity.showConfirmDialog("13800000003");
        } else if (AppStateUtils.isAltPhoneChannel()) {
            activity.phoneNumber = "13800000004";
            activity.showConfirmDialog("13800000004");
        } else {
            activity.phoneNumber = "01000000002";
            activity.showConfirmDialog("01000000002");
        }
    }

    public static final void onOnlineClick(CustomerServiceActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // "QQ" is the exact value showConfirmDialog and onConfirmOkClick compare against to choose
        // the chat path instead of dialling.
        activity.showConfirmDialog("QQ");
    }

    public static final void onWeixinClick(CustomerServiceActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.showWeixinDialog();
    }

    public final void jumpToQQ() {
        // Without QQ installed, only a toast is shown and no intent is attempted.
        if (!FileFormatUtil.isQqInstalled(this)) {
            ToastUtils.show("您还没有安装QQ!");
            return;
        }
        try {
            // Phone-only channels open a fixed chat link directly. Non-CAD builds go through the
            // WebView redirect below, and CAD builds use their own direct link in the else branch.
            if (AppStateUtils.isPhoneOnlyChannel() || AppStateUtils.isOtherPhoneOnlyChannel()) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000002")));
                return;
            }
            if (!AppStateUtils.isCadApp()) {
                // This loading dialog is dismissed only in shouldOverrideUrlLoading, once an
                // mqqwpa link arrives, or in the timeout below, when in ten seconds no
                // mqqwpa link arrives.
                showLoadingDialog();
                updateLoadingText("正在跳转...");
                // Load the web chat page off-screen and hand the resulting mqqwpa link to QQ
                if (this.qqWebView != null) {
                    this.qqWebView.destroy();
                }
                WebView webView = new WebView(this);
                this.qqWebView = webView;
                // The WebView is never added to a layout; it is only used to follow the page's
                // navigation until an mqqwpa link appears.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setUseWideViewPort(false);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
                        return super.shouldOverrideKeyEvent(webView, keyEvent);
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                        // Returning null lets the WebView fetch every resource itself.
                        return null;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // A null url makes checkNotNull throw here.
                        Intrinsics.checkNotNull(url);
                        // The match is case-sensitive, so only a lowercase "mqqwpa" prefix leaves
                        // the WebView.
                        if (StringsKt.startsWith(url, "mqqwpa", false)) {
                            AppLogger.log("url===" + url);
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            intent.setAction("android.intent.action.VIEW");
                            CustomerServiceActivity.this.startActivity(intent);
                            CustomerServiceActivity.this.dismissLoadingDialog();
                        } else if (webView != null) {
                            webView.loadUrl(url);
                        }
                        // Always returns true, so the WebView never navigates on its own: mqqwpa
                        // links go to the system, and every other url is reloaded into the same
                        // view by hand.
                        return true;
                    }
                });
                webView.loadUrl("https://wpa1.qq.com/WPA_ID_PLACEHOLDER?_type=wpa&qidian=true");
                // Posted on the main looper for 10000 ms. It acts only if this WebView is still
                // the current one and the loading dialog is still showing. For example, if the
                // user taps twice within ten seconds, the first runnable finds a newer WebView in
                // the field and does nothing.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (qqWebView == webView && loadingDialog != null && loadingDialog.isShowing()) {
                            webView.destroy();
                            qqWebView = null;
                            dismissLoadingDialog();
                            ToastUtils.show("跳转失败,请稍后重试!");
                        }
                    }
                }, 10000);
            } else {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000001")));
            }
        } catch (Exception e) {
            // Any exception thrown here, including a failed startActivity because no app handles
            // the link, ends with the same toast as the not-installed check.
            e.printStackTrace();
            ToastUtils.show("您还没有安装QQ!");
        }
    }

    /**
     * The dialog is shown before its window content is set. AlertDialog installs its own layout
     * when first shown, and that would replace content set any earlier.
     */
    public final void showWeixinDialog() {
        if (this.weixinDialog == null) {
            this.weixinDialog = new AlertDialog.Builder(this).create();
        }
        AlertDialog alertDialog = this.weixinDialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
        AlertDialog alertDialog2 = this.weixinDialog;
        if (alertDialog2 != null) {
            alertDialog2.setCanceledOnTouchOutside(true);
        }
        AlertDialog alertDialog3 = this.weixinDialog;
        if (alertDialog3 != null) {
            alertDialog3.setCancelable(true);
        }
        AlertDialog alertDialog4 = this.weixinDialog;
        Window window = alertDialog4 != null ? alertDialog4.getWindow() : null;
        // Throws if the dialog has no window; the window is then given the custom layout on every
        // show.
        Intrinsics.checkNotNull(window);
        window.setContentView(R.layout.dialog_weixin);
        window.setBackgroundDrawableResource(R.color.transparency);
        // FLAG_ALT_FOCUSABLE_IM | FLAG_NOT_FOCUSABLE
        window.clearFlags(131080);
        View cancelView = (ImageView) window.findViewById(R.id.dialog_weixin_cancel);
        ImageView codeImage = (ImageView) window.findViewById(R.id.dialog_weixin_image);
        TextView textView = (TextView) window.findViewById(R.id.dialog_weixin_code);
        // Only the CAD build swaps in its own QR image and WeChat id; other builds keep what the
        // layout defines.
        if (AppStateUtils.isCadApp()) {
            codeImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cadqcode));
            textView.setText("微信号：example_wx");
        }
        // Listeners are attached on each show because setContentView rebuilt the views they belong
        // to.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onWeixinCancelClick(CustomerServiceActivity.this, view);
            }
        });
        codeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                return onWeixinImageLongClick(CustomerServiceActivity.this, view);
            }
        });
    }

    public static final void onWeixinCancelClick(CustomerServiceActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Dialog dialog = activity.weixinDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Saves the QR code image to the device on long press
    public static final boolean onWeixinImageLongClick(CustomerServiceActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The file name is fixed, so each long press overwrites the previous file. The image saved
        // is the one the dialog shows.
        String path = FileFormatUtil.getSaveImagePath() + "zzdscode.jpg";
        // Try-with-resources closes the stream. An IOException from opening, saving or closing is
        // printed and execution continues to the lines below.
        try (InputStream stream = activity.getResources().openRawResource(AppStateUtils.isCadApp() ? R.drawable.cadqcode : R.drawable.erweima)) {
            ImageUtils.save(new BitmapDrawable(activity.getResources(), stream).getBitmap(), path, Bitmap.CompressFormat.JPEG, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileFormatUtil.notifyMediaScan(activity, new File(path).getAbsolutePath());
        ToastUtils.show("保存成功!");
        Dialog dialog = activity.weixinDialog;
        if (dialog == null) {
            // Returning true consumes the long press, so no click is delivered to the image
            // afterwards.
            return true;
        }
        dialog.dismiss();
        return true;
    }

    /**
     * The text is either "QQ" or a phone number. The dialog is built lazily and reused, and its
     * window content is set after show() for the same reason as in showWeixinDialog.
     */
    public final void showConfirmDialog(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        if (this.confirmDialog == null) {
            this.confirmDialog = new AlertDialog.Builder(this).create();
        }
        AlertDialog alertDialog = this.confirmDialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
        AlertDialog alertDialog2 = this.confirmDialog;
        if (alertDialog2 != null) {
            alertDialog2.setCanceledOnTouchOutside(true);
        }
        AlertDialog alertDialog3 = this.confirmDialog;
        if (alertDialog3 != null) {
            alertDialog3.setCancelable(true);
        }
        AlertDialog alertDialog4 = this.confirmDialog;
        Window window = alertDialog4 != null ? alertDialog4.getWindow() : null;
        Intrinsics.checkNotNull(window);
        window.setContentView(R.layout.dialog_sure);
        window.setBackgroundDrawableResource(R.color.transparency);
        // FLAG_ALT_FOCUSABLE_IM | FLAG_NOT_FOCUSABLE
        window.clearFlags(131080);
        View cancelView = (TextView) window.findViewById(R.id.dialog_sure_cancle);
        View okView = (TextView) window.findViewById(R.id.dialog_sure_ok);
        TextView textView = (TextView) window.findViewById(R.id.dialog_sure_text);
        // The phone prompt is built from the phoneNumber field, not from text. Callers other than
        // the QQ path must therefore set phoneNumber first, as onPhoneClick does.
        if (Intrinsics.areEqual(text, "QQ")) {
            textView.setText("是否同意跳转到" + text);
        } else {
            textView.setText("是否拨打" + this.phoneNumber);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onConfirmCancelClick(CustomerServiceActivity.this, view);
            }
        });
        // The listener captures this call's text, and each show replaces the previous listener, so
        // OK always acts on the latest text.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onConfirmOkClick(text, CustomerServiceActivity.this, view);
            }
        });
    }

    public static final void onConfirmCancelClick(CustomerServiceActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Dialog dialog = activity.confirmDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static final void onConfirmOkClick(String text, CustomerServiceActivity activity, View view) {
        Intrinsics.checkNotNullParameter(text, "$text");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // "QQ" routes to jumpToQQ; any other text is passed unchanged to PhoneCallHelper as the
        // number to call.
        if (Intrinsics.areEqual(text, "QQ")) {
            activity.jumpToQQ();
        } else {
            PhoneCallHelper.getInstance().call(text);
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the WebView stops any pending load. Nulling the field makes a still-pending
        // timeout runnable fail its identity check and do nothing.
        if (this.qqWebView != null) {
            this.qqWebView.destroy();
            this.qqWebView = null;
        }
        super.onDestroy();
    }

    // Looks up a view by id once and caches it
    public View findCachedView(int i) {
        Map map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(i));
        // Misses are not cached, so a null result is looked up again on the next call.
        if (view == null) {
            View foundView = findViewById(i);
            if (foundView != null) {
                map.put(Integer.valueOf(i), foundView);
                view = foundView;
            } else {
                view = null;
            }
        }
        return view;
    }
}

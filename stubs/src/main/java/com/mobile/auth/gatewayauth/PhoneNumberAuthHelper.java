// Stand-in for Aliyun one-key login's PhoneNumberAuthHelper (carrier sign-in not available here): a sign-in dialog over the caller's activity whose button answers a random token.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;
    private TokenResultListener tokenListener;
    private AuthUIControlClickListener uiClickListener;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    private Dialog page;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.tokenListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
        // the stand-in has no carrier service to authenticate against
    }

    /**
     * Always true in this stub, whereas the SDK first checks whether the device and its mobile
     * network can sign in.
     */
    public boolean checkEnvAvailable() {
        return true;
    }

    /** Shows the page once the caller has finished configuring it (the SDK opens it asynchronously too). */
    public void getLoginToken(Context context, int timeout) {
        // The timeout is ignored in this stub, so the request never fails for lack of time as it
        // can in the SDK.
        new Handler(Looper.getMainLooper()).post(() -> showPage((Activity) context));
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    public void removeAuthRegisterViewConfig() {
        // the stand-in takes no view configs, so there is none to remove
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void quitLoginPage() {
        if (page != null) page.dismiss();
        page = null;
    }

    public void hideLoginLoading() {
        // the stand-in page shows no loading state
    }

    private void showPage(final Activity activity) {
        quitLoginPage();
        float dp = activity.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        View custom = null;
        if (xmlConfig != null) {
            custom = LayoutInflater.from(activity).inflate(xmlConfig.layoutId, root, false);
            root.addView(custom);
            xmlConfig.delegate.setRootView(custom);
        }
        final CheckBox privacy = new CheckBox(activity);
        privacy.setText("同意" + uiConfig.privacyOneName + uiConfig.privacyTwoName);
        privacy.setChecked(uiConfig.privacyState);
        privacy.setVisibility(uiConfig.checkboxHidden ? View.GONE : View.VISIBLE);
        privacy.setOnCheckedChangeListener((box, checked) -> click("700003", activity, checked));
        FrameLayout.LayoutParams privacyParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        privacyParams.bottomMargin = Math.round(uiConfig.privacyOffsetYB * dp);
        root.addView(privacy, privacyParams);
        Button login = new Button(activity);
        login.setText(uiConfig.logBtnText);
        login.setOnClickListener(v -> {
            click("700002", activity, privacy.isChecked());
            // an unticked box is ticked, as agreeing in the SDK's privacy alert would
            privacy.setChecked(true);
            // The token is a random UUID in this stub, unlike the SDK, whose token comes from the
            // carrier.
            tokenListener.onTokenSuccess(ret("600000", UUID.randomUUID().toString(), "获取token成功"));
        });
        FrameLayout.LayoutParams loginParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(uiConfig.logBtnHeight * dp), Gravity.TOP);
        loginParams.topMargin = Math.round(uiConfig.logBtnOffsetY * dp);
        loginParams.leftMargin = loginParams.rightMargin = Math.round(uiConfig.logBtnMarginLeftAndRight * dp);
        root.addView(login, loginParams);

        page = new Dialog(activity);
        page.requestWindowFeature(Window.FEATURE_NO_TITLE);
        page.setContentView(root);
        page.setOnCancelListener(d -> {
            page = null;
            tokenListener.onTokenFailed(ret("700000", "", "用户取消登录"));
        });
        page.show();
        Window window = page.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                uiConfig.dialogHeight > 0 ? Math.round(uiConfig.dialogHeight * dp) : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (uiConfig.dialogBottom) window.setGravity(Gravity.BOTTOM);
        if (custom != null) xmlConfig.delegate.onViewCreated(custom);
        tokenListener.onTokenSuccess(ret("600001", "", "唤起授权页成功"));
    }

    private void click(String code, Context context, boolean checked) {
        if (uiClickListener != null) uiClickListener.onClick(code, context, "{\"isChecked\":" + checked + "}");
    }

    private static String ret(String code, String token, String msg) {
        return "{\"code\":\"" + code + "\",\"token\":\"" + token + "\",\"msg\":\"" + msg + "\"}";
    }
}

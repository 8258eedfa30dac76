package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import unnamed.ApiClient;
import unnamed.PhoneCodeManager;
import unnamed.Preferences;

/** Account set-up for the account, VIP and server tests (a process's state, fresh for each test). */
final class Accounts {
    private Accounts() {
    }

    /**
     * One process per test (before and after it): the singletons that a real start creates afresh and
     * that outlive a test in Robolectric's class loader (prefs, event bus, SMS wait, account state).
     */
    static void freshProcess() throws Exception {
        set(Preferences.class, null, "instance", null);
        set(EventBus.class, null, "defaultInstance", null);
        set(PhoneNumberAuthHelper.class, null, "instance", null); // with the one-key page it showed
        set(PhoneCodeManager.class, PhoneCodeManager.getInstance(), "endAt", 0L);
        App.isVip = "0";
        App.vipName = "";
        App.nickname = "";
        App.mobile = "";
        App.wxLoginCode = "";
        App.fileMaxSize = App.maxFileSize = 100;
        App.otherFreePage = 0;
        App.minPrice = "";
        App.minPackageName = App.secondPackageExptime = null;
    }

    /** The once-a-day update check has run today already. */
    static void updateCheckedToday() {
        Preferences.getInstance().putString("checkData", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /** A user the server stand-in knows, signed in by SMS through the app's API; returns the token. */
    static String serverUser(String phone) {
        ApiClient.getApi().sendSmsCode(phone, "register").blockingFirst();
        LoginBean bean = ApiClient.getApi().loginByPhone(phone, StubServer.getLastSmsCode(), "", "").blockingFirst();
        return bean.getData().getUserInfo().getToken();
    }

    /** The token a former login left in the app's preferences. */
    static void storeToken(String token) {
        Preferences.getInstance().putString("token", token);
    }

    /** Like Device.waitFor, with the device's clock running (work that the app posts with a delay). */
    static void waitWithClock(BooleanSupplier condition) {
        Device.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** For a check that something does not happen: 1.5 s pass with the main looper running (the local server answers in ms). */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        Device.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The intent WeChat sends back to the app's wxapi entry activity with its answer (the SDK's own message channel). */
    static Intent weChatAnswer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /** The one-key login page (the sign-in stand-in's dialog) once it shows. */
    static Dialog oneKeyPage() {
        waitWithClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.one_key_login_name) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.getWindow().findViewById(id).performClick();
        Device.waitFor(() -> true);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}

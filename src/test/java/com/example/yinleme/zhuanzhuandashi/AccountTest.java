/*
 * Drives the account flows through real activities and dialogs under Robolectric, against
 * StubServer. Each test launches screens with start, which keeps every controller so tearDown can
 * unwind them. It then clicks views and waits with Device.waitFor for a token, a toast or a label,
 * because server replies arrive asynchronously. SMS codes are read back with
 * StubServer.getLastSmsCode, and WeChat's answers are fed in by starting WXEntryActivity or
 * WXPayEntryActivity with an intent from Accounts.weChatAnswer. main is set by myTab, and its
 * loginDialog, agreeDialog and loadingDialog fields are how the tests reach the dialogs.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.BindPhoneActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.DialogActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LogOutActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LogOutSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.wxapi.WXEntryActivity;
import com.example.yinleme.zhuanzhuandashi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.ApiClient;
import unnamed.Preferences;

/** One-key, SMS and WeChat login, bind phone, cancelling the account, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Every controller started, in order, so none outlives its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        // Process state is reset before and after each test so a stored token or preference cannot
        // leak into the next one.
        Accounts.freshProcess();
        Device.startServer();
        Accounts.updateCheckedToday();
    }

    @After
    public void tearDown() throws Exception {
        // Each screen goes through pause, stop and destroy before the server stops.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        Device.stopServer();
        Accounts.freshProcess();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        Device.waitFor(() -> true);
        return c.get();
    }

    /** The app started on its "my" tab (tab 3). */
    private MainActivity myTab() {
        main = start(MainActivity.class, null);
        // Switches MainActivity to the my tab, whose views the helpers below read.
        main.findViewById(R.id.main_my).performClick();
        Device.waitFor(() -> true);
        return main;
    }

    /** Login from the my tab: the one-key page. */
    private Dialog loginPage() {
        // While logged out, tapping the user area opens the one-key page.
        myTab().findViewById(R.id.fragment_my_user_layout).performClick();
        return Accounts.oneKeyPage();
    }

    /** The one-key page's other way: the SMS and WeChat dialog. */
    private Dialog otherLogin() {
        Dialog page = loginPage();
        page.findViewById(R.id.one_key_login_select).performClick();
        // Choosing the other way closes the one-key page and leaves the SMS and WeChat dialog in
        // main.loginDialog.
        assertFalse(page.isShowing());
        return main.loginDialog;
    }

    private String my(int id) {
        return Accounts.text(main.getWindow().getDecorView(), id);
    }

    private void loggedIn() {
        // Waits for both the token and the success toast, then checks that the token is stored
        // under "token" and that the my tab shows a new user without VIP and with the
        // cancel-account entry.
        Device.waitFor(() -> !App.getInstance().getToken().isEmpty() && "登录成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(App.getInstance().getToken(), Preferences.getInstance().getString("token"));
        assertTrue(my(R.id.fragment_my_name).startsWith("用户"));
        assertEquals("未开通会员", my(R.id.fragment_my_vip));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_my_zhuxiao).getVisibility());
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        // Pops the intent, so each call checks the next launch; the returned intent can be passed
        // to start to open that screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void smsLoginFromTheMyTabAgreesFirstThenLogsInWithTheSentCode() {
        Dialog login = otherLogin();
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.dialog_login_other_phone_editText)).setText("13800000002");
        // With the agreement box unticked, asking for a code shows the agreement dialog instead of
        // sending.
        Accounts.click(login, R.id.dialog_login_get_code);

        // the agreement comes first, with its links
        Dialog agree = main.agreeDialog;
        assertTrue(agree.isShowing());
        TextView text = agree.findViewById(R.id.dialog_login_agree_text);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The spans come in order: member agreement first, privacy policy second.
        links[0].onClick(text);
        assertEquals("会员协议", nextStarted(main, LookTextActivity.class).getStringExtra("title"));
        links[1].onClick(text);
        assertEquals("隐私政策", nextStarted(main, LookTextActivity.class).getStringExtra("title"));
        assertEquals("同意并获取", Accounts.text(agree.getWindow().getDecorView(), R.id.dialog_login_agree));
        // Agreeing ticks the box and sends the code, which starts the resend countdown.
        Accounts.click(agree, R.id.dialog_login_agree);

        Device.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((CheckBox) login.findViewById(R.id.activity_login_CheckBox)).isChecked());
        assertTrue(((TextView) login.findViewById(R.id.dialog_login_get_code_repeat)).getText().toString().startsWith("重新发送("));
        ((EditText) login.findViewById(R.id.dialog_login_other_phone_code_editText)).setText(StubServer.getLastSmsCode());
        loggedIn();
        assertFalse(login.isShowing());
        // the package list is loaded again for the account
        Device.waitFor(() -> "年".equals(App.secondPackageExptime));
    }

    @Test
    public void wrongPhoneNumberOrCodeGetsTheCodesMessage() {
        Dialog login = otherLogin();
        EditText phone = login.findViewById(R.id.dialog_login_other_phone_editText);
        // Seven digits are rejected before any request, and no agreement dialog is made.
        phone.setText("1380000");
        Accounts.click(login, R.id.dialog_login_get_code);
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        assertNull(main.agreeDialog);

        phone.setText("13800000003");
        ((CheckBox) login.findViewById(R.id.activity_login_CheckBox)).setChecked(true);
        // With the box already ticked, the code is sent without the agreement dialog.
        Accounts.click(login, R.id.dialog_login_get_code);
        assertNull(main.agreeDialog);
        Device.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String sent = StubServer.getLastSmsCode();
        // Changes only the first digit so the code is surely wrong: "123456" becomes "223456", and
        // "987654" becomes "187654".
        String wrong = (sent.charAt(0) == '1' ? "2" : "1") + sent.substring(1);
        ((EditText) login.findViewById(R.id.dialog_login_other_phone_code_editText)).setText(wrong);
        // Typing the wrong code triggers the check; afterwards the dialog stays open, no token is
        // kept and the loading dialog is closed.
        Device.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", App.getInstance().getToken());
        assertTrue(login.isShowing());
        assertFalse(main.loadingDialog.isShowing());
        assertEquals("点击登录", my(R.id.fragment_my_name));
    }

    @Test
    public void oneKeyLoginThroughTheSignInStandIn() {
        Dialog page = loginPage();
        assertEquals("登录转转大师，体验更多功能", Accounts.text(page.getWindow().getDecorView(), R.id.one_key_login_name));
        // WeChat from the page with its agreement box unticked asks for the agreement first
        page.findViewById(R.id.dialog_login_wx).performClick();
        // Only the launch is checked; DialogActivity itself is not started here.
        assertEquals("wx", nextStarted(main, DialogActivity.class).getStringExtra("qudao"));

        // The one-key button is found by its label rather than by an id.
        button(page.getWindow().getDecorView(), "本机号码一键登录").performClick();
        loggedIn();
        assertFalse(page.isShowing());
    }

    private static Button button(View root, String label) {
        // Depth-first search of the view tree for a Button whose text equals label; returns null
        // when none matches.
        if (root instanceof Button && label.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void weChatLoginRunsToTheSdkAndCompletesWithTheCodeWeChatSendsBack() {
        Dialog login = otherLogin();
        Accounts.click(login, R.id.dialog_login_other_phone_login_wx);
        // Agreeing hands the request to the WeChat SDK, which stops because no client is
        // installed.
        Accounts.click(main.agreeDialog, R.id.dialog_login_agree);
        // WeChat is not installed here: the request ends at the SDK
        assertEquals("您还未安装微信客户端!", ShadowToast.getTextOfLatestToast());
        // The same end is reached from DialogActivity opened for the wx channel.
        DialogActivity agreement = start(DialogActivity.class, new Intent().putExtra("qudao", "wx"));
        agreement.findViewById(R.id.dialog_login_agree).performClick();
        assertEquals("您还未安装微信客户端!", ShadowToast.getTextOfLatestToast());

        // A SendAuth answer with a code and the app's state string, delivered to WXEntryActivity
        // the way WeChat would return it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-code-1";
        resp.state = "ufile_wx_login";
        WXEntryActivity entry = start(WXEntryActivity.class, Accounts.weChatAnswer(resp));
        // WXEntryActivity finishes at once, and the login completes after it has gone.
        assertTrue(entry.isFinishing());
        loggedIn();
    }

    @Test
    public void aPaymentWithoutAPhoneOpensBindPhoneWhichSendsACodeAndBindsTheNumber() {
        // Logs in through the API directly, blocking for the reply, and stores the returned token
        // without any login screen.
        Accounts.storeToken(ApiClient.getApi().loginByThird("wx-auth-code-2", "wechat", "", "").blockingFirst().getData().getUserInfo().getToken());
        myTab();
        // Waits until the nickname has loaded from the server before paying.
        Device.waitFor(() -> !App.nickname.isEmpty());
        PayResp paid = new PayResp();
        // errCode 0 is a successful payment in the WeChat SDK.
        paid.errCode = 0;
        start(WXPayEntryActivity.class, Accounts.weChatAnswer(paid));
        // Waits, via Accounts.waitWithClock, until main has queued a launch, which is then checked
        // to be BindPhoneActivity.
        Accounts.waitWithClock(() -> shadowOf(main).peekNextStartedActivity() != null);
        BindPhoneActivity bind = start(BindPhoneActivity.class, nextStarted(main, BindPhoneActivity.class));
        ((EditText) bind.findViewById(R.id.activity_bind_phone_phone)).setText("13900000005");
        bind.findViewById(R.id.activity_bind_phone_getcode).performClick();
        // The countdown label shows right after the tap, before the server answers.
        assertEquals("60秒后获取", Accounts.text(bind.getWindow().getDecorView(), R.id.activity_bind_phone_getcode));
        Device.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.activity_bind_phone_code)).setText(StubServer.getLastSmsCode());
        bind.findViewById(R.id.activity_bind_phone_ok).performClick();
        Device.waitFor(() -> "绑定成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isFinishing());
        // The bound number goes back to the caller in the result intent and into App.mobile.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900000005", shadowOf(bind).getResultIntent().getStringExtra("phone"));
        assertEquals("13900000005", App.mobile);
    }

    private void storedVip() {
        // A server-side user with VIP set and logged in by stored token; the wait ends when the my
        // tab shows the annual VIP label.
        String token = Accounts.serverUser("13800000006");
        StubServer.setVip(token, true);
        Accounts.storeToken(token);
        myTab();
        Device.waitFor(() -> my(R.id.fragment_my_vip).startsWith("年会员"));
    }

    private void backToAGuest() {
        // Both exits finish MainActivity, clear the token in memory and in preferences, and reset
        // the VIP flag to "0".
        Device.waitFor(() -> main.isFinishing());
        assertEquals("", App.getInstance().getToken());
        assertEquals("", Preferences.getInstance().getString("token"));
        assertEquals("0", App.isVip);
    }

    @Test
    public void cancellingTheAccountNeedsBothConfirmationsThenReturnsToAGuest() {
        storedVip();
        main.findViewById(R.id.fragment_my_zhuxiao).performClick();
        LogOutActivity logOut = start(LogOutActivity.class, nextStarted(main, LogOutActivity.class));
        logOut.findViewById(R.id.activity_logout_ok).performClick();
        // The first tap, with neither box ticked, is refused with a toast.
        assertEquals("请先确认上述条件是否满足", ShadowToast.getTextOfLatestToast());
        ((CheckBox) logOut.findViewById(R.id.activity_logout_ck1)).setChecked(true);
        ((CheckBox) logOut.findViewById(R.id.activity_logout_ck2)).setChecked(true);
        logOut.findViewById(R.id.activity_logout_ok).performClick();
        // The success screen is launched from the logout screen, and the guest state is checked
        // after it starts.
        start(LogOutSuccessActivity.class, nextStarted(logOut, LogOutSuccessActivity.class));
        backToAGuest();
    }

    @Test
    public void withdrawingThePrivacyConsentReturnsToAGuest() {
        storedVip();
        main.findViewById(R.id.fragment_my_chehui).performClick();
        CheHuiActivity cheHui = start(CheHuiActivity.class, nextStarted(main, CheHuiActivity.class));
        // Confirming closes the screen and logs out with no further step.
        cheHui.findViewById(R.id.activity_chehui_ok).performClick();
        assertTrue(cheHui.isFinishing());
        backToAGuest();
    }
}

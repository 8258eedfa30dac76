/*
 * Exercises OpenVipActivity and the home tab's watermark gate against StubServer: loading and
 * picking packages, creating unpaid orders, a guest's purchase that resumes after SMS login, and
 * the gate before and after the server makes the user VIP. Every activity is built through
 * start(), which records its controller so tearDown can destroy each one before the server stops.
 * The Choreographer is paused, so anything that needs a frame is awaited with
 * Accounts.waitWithClock. Orders are read back from StubServer.orders() to check what the app
 * sent.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.wxapi.WXPayEntryActivity;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The VIP purchase screen, an unpaid purchase, a guest's purchase after login, and a VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {
    /**
     * Holds the controllers of every activity a test starts, in start order, so tearDown can take
     * each one through pause, stop and destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        Accounts.freshProcess();
        Device.startServer();
        Accounts.updateCheckedToday();
        // the purchase screen's buy button pulses without end: frames come only as the clock runs
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        Device.stopServer();
        Accounts.freshProcess();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        // The condition is always true, but the call still runs the clock, so the new screen gets
        // its first frame and queued work before it is returned.
        Accounts.waitWithClock(() -> true);
        return c.get();
    }

    /** "开通会员" on the my tab; returns the purchase screen once its package list shows. */
    private OpenVipActivity openVipFromMyTab() {
        main = start(MainActivity.class, null);
        main.findViewById(R.id.main_my).performClick();
        Accounts.waitWithClock(() -> true);
        main.findViewById(R.id.fragment_my_open_vip).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The Me tab passes 我的 as handleType, while the home gate passes homepage.
        assertEquals("我的", intent.getStringExtra("handleType"));
        OpenVipActivity vip = start(OpenVipActivity.class, intent);
        RecyclerView rows = vip.findViewById(R.id.activity_open_vip_rv);
        // The screen counts as ready once three rows are laid out.
        Accounts.waitWithClock(() -> rows.getChildCount() == 3);
        return vip;
    }

    private static String text(Activity activity, int id) {
        return Accounts.text(activity.getWindow().getDecorView(), id);
    }

    private static int selectMark(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only works on visible positions.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_buy_pack_list2_select).getVisibility();
    }

    /**
     * Counts orders first, then waits for exactly one new order plus the expected toast and
     * returns it by index; this relies on orders() keeping creation order.
     */
    private static StubServer.Order buy(OpenVipActivity vip, int payType, String toast) {
        int before = StubServer.orders().size();
        vip.findViewById(payType).performClick();
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        Accounts.waitWithClock(() -> StubServer.orders().size() == before + 1 && toast.equals(ShadowToast.getTextOfLatestToast()));
        return StubServer.orders().get(before);
    }

    @Test
    public void packageListLoadsWithTheRecommendedSelectedAndAnotherCanBePicked() {
        OpenVipActivity vip = openVipFromMyTab();
        RecyclerView rows = vip.findViewById(R.id.activity_open_vip_rv);
        assertEquals("周会员", Accounts.text(rows.getChildAt(0), R.id.item_buy_pack_list2_title));
        assertEquals("永久会员", Accounts.text(rows.getChildAt(2), R.id.item_buy_pack_list2_title));
        // Position 1 is preselected, and the totals follow it: 98.00, the year-member title and
        // the ≤200M size.
        assertEquals(View.VISIBLE, selectMark(rows, 1));
        assertEquals(View.GONE, selectMark(rows, 0));
        assertEquals("98.00", text(vip, R.id.activity_open_vip_buy_allmoney));
        assertTrue(text(vip, R.id.activity_open_vip_buy_alltime).startsWith("购买至"));
        assertEquals("年会员", text(vip, R.id.activity_open_vip_yeartitle));
        assertEquals("≤200M", text(vip, R.id.activity_open_vip_year_size));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Accounts.waitWithClock(() -> selectMark(rows, 0) == View.VISIBLE);
        assertEquals(View.GONE, selectMark(rows, 1));
        assertEquals("19.90", text(vip, R.id.activity_open_vip_buy_allmoney));
        // Tapping row 0 moves the mark and changes the total to 19.90 and the pack id to "1",
        // which is kept as a string.
        assertEquals("1", vip.getPackId());
        // The WeChat option is checked by default; clicking alipay switches getPayType.
        assertTrue(((RadioButton) vip.findViewById(R.id.activity_open_vip_weixin)).isChecked());
        vip.findViewById(R.id.activity_open_vip_alipay).performClick();
        assertEquals("alipay", vip.getPayType());
    }

    @Test
    public void buyingCreatesAnUnpaidOrderAndThePayStandInsAnswerUnpaid() {
        // A token the server already knows lets buy() go straight to ordering, with no login step.
        Accounts.storeToken(Accounts.serverUser("13800000010"));
        OpenVipActivity vip = openVipFromMyTab();
        // The default package 2 is bought with alipay, and the test expects the user-cancelled
        // toast with the order left unpaid.
        StubServer.Order order = buy(vip, R.id.activity_open_vip_alipay, "用户取消");
        assertEquals("2", order.packageId);
        assertEquals("alipay", order.payType);
        assertEquals("unpaid", order.status);
        // An unpaid order leaves the page open and App.isVip at "0".
        assertFalse(vip.isFinishing());
        assertEquals("0", App.isVip);
        // WeChat pay hands the order to the real SDK, which finds no WeChat here
        assertEquals("wechat", buy(vip, R.id.activity_open_vip_weixin, "该设备没有安装微信!").payType);
    }

    @Test
    public void aGuestTappingBuyIsAskedToLogInAndThePurchaseResumesAfterLogin() {
        OpenVipActivity vip = openVipFromMyTab();
        int before = StubServer.orders().size();
        vip.findViewById(R.id.activity_open_vip_alipay).performClick();
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        // A guest's buy opens the one-key login page, and tapping its select row brings up the
        // purchase screen's own loginDialog.
        Accounts.oneKeyPage().findViewById(R.id.one_key_login_select).performClick();
        Dialog login = vip.loginDialog;
        assertTrue(login.isShowing());
        // No order exists yet while the guest is not logged in.
        assertEquals(before, StubServer.orders().size());

        ((EditText) login.findViewById(R.id.dialog_login_other_phone_editText)).setText("13800000011");
        ((CheckBox) login.findViewById(R.id.activity_login_CheckBox)).setChecked(true);
        Accounts.click(login, R.id.dialog_login_get_code);
        Accounts.waitWithClock(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.dialog_login_other_phone_code_editText)).setText(StubServer.getLastSmsCode());
        // After the code is entered nothing else is pressed, so login finishing on its own must
        // place the held-back purchase.
        Accounts.waitWithClock(() -> StubServer.orders().size() == before + 1 && "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Order order = StubServer.orders().get(before);
        // The new order must belong to the account that just logged in.
        assertEquals(App.getInstance().getAccount(), order.userId);
        assertEquals("alipay", order.payType);
    }

    @Test
    public void aGuestAtTheWatermarkGateGetsNoFreePageButALoginRowThatOpensLogin() {
        main = start(MainActivity.class, null);
        main.findViewById(R.id.fragment_home_pdfsign).performClick();
        Dialog gate = main.batchConvertDialog;
        // For a guest the free-page row is hidden, and the gate offers a login row instead.
        assertEquals(View.GONE, gate.findViewById(R.id.dialog_piliang_hint_one).getVisibility());
        View login = gate.findViewById(R.id.dialog_piliang_hint_login_text);
        Accounts.waitWithClock(() -> true); // a frame: the dialog's window lays it out
        View screen = main.getWindow().getDecorView();
        assertTrue("the gate wraps its rows", gate.getWindow().getDecorView().getHeight() < screen.getHeight());
        // isShown alone would pass for a zero-height row, so the laid-out height is checked as
        // well.
        assertTrue(login.isShown() && login.getHeight() > 0);
        Accounts.click(gate, R.id.dialog_piliang_hint_login_text);
        // Tapping the login row must close the gate before the login page opens.
        assertFalse(gate.isShowing());
        Accounts.oneKeyPage();
    }

    @Test
    public void theWatermarkGateStaysClosedForANonVipAndOpensForAUserTheServerMadeVip() {
        String token = Accounts.serverUser("13800000012");
        Accounts.storeToken(token);
        main = start(MainActivity.class, null);
        // A non-empty nickname shows the stored user has been fetched, so the gate sees a
        // logged-in user who is not VIP.
        Accounts.waitWithClock(() -> !App.nickname.isEmpty());
        main.findViewById(R.id.fragment_home_pdfsign).performClick();
        Dialog gate = main.batchConvertDialog;
        assertTrue(gate.isShowing());
        assertTrue(Accounts.text(gate.getWindow().getDecorView(), R.id.dialog_piliang_hint_text).contains("请开通会员"));
        Accounts.click(gate, R.id.dialog_piliang_hint_open);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenVipActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("homepage", open.getStringExtra("handleType"));

        // the server makes the account VIP, and WeChat reports the payment: the app refreshes the user
        StubServer.setVip(token, true);
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // Builds WXPayEntryActivity from the intent weChatAnswer makes with errCode 0, which the
        // app treats as a paid result; it then refreshes the user and picks up the VIP flag set on
        // the server.
        start(WXPayEntryActivity.class, Accounts.weChatAnswer(paid));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Accounts.waitWithClock(() -> "1".equals(App.isVip));
        main.findViewById(R.id.fragment_home_pdfsign).performClick();
        Intent tool = shadowOf(main).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), tool.getComponent().getClassName());
        // For a VIP the same button skips the gate and opens FileListActivity with type pdfsign.
        assertEquals("pdfsign", tool.getStringExtra("type"));
    }
}

/*
 * Drives MainActivity's Me tab into its About and customer-service pages under Robolectric and
 * checks what those pages show and start. Robolectric only records started activities, so
 * fromMyTab returns the intent the tapped entry started, and each test builds the target activity
 * from that intent by hand. Dialogs are reached through the activity's own fields (confirmDialog,
 * weixinDialog, loadingDialog), and toasts through ShadowToast. Device.prepare runs before every
 * test.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yihe.zhuanzhuandashi.BuildConfig;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileFormatUtil;

/** The Me tab's pages: About (version, logo, agreements) and customer service. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    @Before
    public void setUp() {
        Device.prepare();
    }

    /** Opens the Me tab and taps the entry; returns the intent it starts. */
    private static Intent fromMyTab(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my).performClick();
        // Idles the main looper so any work the tab switch posted runs before the entry view is
        // looked up.
        ShadowLooper.idleMainLooper();
        main.findViewById(entry).performClick();
        // getNextStartedActivity removes the oldest recorded intent, so each call consumes one; it
        // returns null if the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(android.app.Activity a, int id) {
        // The cast requires the id to name a TextView or a subclass, and a missing id fails with a
        // NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionAndLogoAndOpensTheAgreements() {
        Intent intent = fromMyTab(R.id.fragment_my_about);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // Passing the recorded intent to buildActivity keeps any extras the Me tab put on it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The label must be exactly "V " followed by the build's version name, including the
        // space.
        assertEquals("V " + BuildConfig.VERSION_NAME, text(about, R.id.activity_about_version));
        ImageView logo = about.findViewById(R.id.activity_about_logo);
        // getCreatedFromResId reports the resource the drawable was inflated from, so the logo is
        // checked by resource id and not by pixels.
        assertEquals(BuildConfig.ABOUT.intValue(), shadowOf(logo.getDrawable()).getCreatedFromResId());

        // links and titles are parallel arrays: the i-th link must open a LookTextActivity titled
        // titles[i].
        int[] links = {R.id.activity_about_xieyi, R.id.activity_about_zhengce};
        String[] titles = {"会员协议", "隐私政策"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent next = shadowOf(about).getNextStartedActivity();
            assertEquals(LookTextActivity.class.getName(), next.getComponent().getClassName());
            LookTextActivity page = Robolectric.buildActivity(LookTextActivity.class, next).setup().get();
            assertEquals(titles[i], text(page, R.id.activity_look_text_title));
            // The body must also begin with that title and a newline, which checks that the right
            // text was loaded and not only the header.
            assertTrue(text(page, R.id.activity_look_text_content).startsWith(titles[i] + "\n"));
        }
    }

    @Test
    public void customerServiceDialsSavesTheQrCodeAndNeedsQq() throws Exception {
        Intent intent = fromMyTab(R.id.fragment_my_kefu);
        assertEquals(CustomerServiceActivity.class.getName(), intent.getComponent().getClassName());
        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
        assertEquals("01000000002", text(service, R.id.activity_customer_service_phone));
        assertEquals(View.VISIBLE, service.findViewById(R.id.activity_customer_service_online).getVisibility());
        assertEquals(View.VISIBLE, service.findViewById(R.id.activity_customer_service_weixin).getVisibility());

        // the hotline: a confirmation, then the dialer with the number
        service.findViewById(R.id.activity_customer_service_phone).performClick();
        // The test reads the dialog straight from the activity's confirmDialog field, so the click
        // must have set it by this point.
        AlertDialog confirm = service.confirmDialog;
        assertEquals("是否拨打01000000002", ((TextView) confirm.findViewById(R.id.dialog_sure_text)).getText().toString());
        confirm.findViewById(R.id.dialog_sure_ok).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The dial intent is recorded on the Application and not on the activity, so it is taken
        // from the Application's shadow.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01000000002", dial.getDataString());

        // online service goes through QQ, which is not installed here
        service.findViewById(R.id.activity_customer_service_online).performClick();
        // confirmDialog is read again after the online button's click, because that button shows
        // its own confirmation.
        service.confirmDialog.findViewById(R.id.dialog_sure_ok).performClick();
        assertEquals("您还没有安装QQ!", ShadowToast.getTextOfLatestToast());
        // The null shows that confirming started nothing, and also that the dial intent had
        // already been consumed.
        assertNull(shadowOf(app).getNextStartedActivity());

        // WeChat: a long press on the QR code saves it to the album
        service.findViewById(R.id.activity_customer_service_weixin).performClick();
        assertTrue(service.weixinDialog.isShowing());
        // A long press triggers the save, not a plain click; on success the dialog must also close
        // itself.
        service.weixinDialog.findViewById(R.id.dialog_weixin_image).performLongClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(service.weixinDialog.isShowing());
        // The path is a plain string concatenation, so getSaveImagePath must already end with a
        // separator.
        BufferedImage saved = ImageIO.read(new File(FileFormatUtil.getSaveImagePath() + "zzdscode.jpg"));
        BufferedImage qr = ImageIO.read(app.getResources().openRawResource(R.drawable.erweima));
        // Only the dimensions are compared, so a re-encoded copy whose pixels differ still passes.
        assertEquals(qr.getWidth(), saved.getWidth());
        assertEquals(qr.getHeight(), saved.getHeight());
    }

    @Test
    public void onlineServiceStopsWaitingWhenTheChatPageGivesNoQqLink() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a PackageInfo under this name in the shadow PackageManager makes the package
        // count as installed, so confirming waits for a link instead of showing the not-installed
        // toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class,
                fromMyTab(R.id.fragment_my_kefu)).setup().get();
        service.findViewById(R.id.activity_customer_service_online).performClick();
        service.confirmDialog.findViewById(R.id.dialog_sure_ok).performClick();
        assertTrue(service.loadingDialog.isShowing());

        // the chat page is not reached here, so no mqqwpa link comes
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The ten-second idle runs every main-looper task due in that time, so the app's give-up
        // timer must fire within ten seconds for the dialog to be gone.
        assertFalse(service.loadingDialog.isShowing());
        assertEquals("跳转失败,请稍后重试!", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the image crop and image resize screens under Robolectric and checks the PNG each one
 * writes. setUp writes an 800x600 solid blue PNG into the storage that Device.prepare returns, and
 * it starts the server. picked() has MainActivity handle that file as a pick under a request code
 * and returns the intent it starts; each test builds the screen from that intent. The tests then
 * type or drag, tap save, and read the result back with ImageIO through saved(). The guest-limit
 * test raises a stored counter before the screen opens and sets it back to 0 in a finally block.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageCropActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSizeActivity;
import com.example.yinleme.zhuanzhuandashi.utils.imageucrop.CropImageView;
import com.luck.picture.lib.entity.LocalMedia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileFormatUtil;
import unnamed.Preferences;

/** Image crop and image size: picked from the image tools as MainActivity hands the pick on. */
@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {
    /**
     * The blue 800x600 PNG written in setUp; its absolute path is handed to MainActivity as both
     * paths of the LocalMedia.
     */
    private File picture;

    @Before
    public void setUp() throws Exception {
        File root = Device.prepare();
        Device.startServer();
        picture = new File(root, "Pictures/photo.png");
        // The folder has to exist before the stream opens, because FileOutputStream throws
        // FileNotFoundException when the parent directory is missing.
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // A single colour means any pixel of a cropped or scaled output can be checked against
        // Color.BLUE.
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so the server started in setUp is always
        // stopped.
        Device.stopServer();
    }

    /** The screen MainActivity starts for a picked image under the tool's request code. */
    private Intent picked(int requestCode) {
        // setup() takes the activity through create, start and resume, and handleSelectedMedia is
        // then called directly with the pick.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<LocalMedia> pick = new ArrayList<>();
        pick.add(new LocalMedia(picture.getAbsolutePath(), picture.getAbsolutePath()));
        main.handleSelectedMedia(requestCode, pick);
        // getNextStartedActivity removes the intent from the shadow's queue and returns null when
        // nothing was started; callers then fail on getComponent().
        return shadowOf(main).getNextStartedActivity();
    }

    /** The PNG saved in the album folder; null while none is there. */
    private static BufferedImage saved() throws Exception {
        // listFiles returns null when the folder does not exist, and only names ending in .png
        // pass the filter. With more than one PNG there, the one returned is whichever listFiles
        // puts first, so each test expects at most one saved file.
        File[] files = new File(FileFormatUtil.getSaveImagePath()).listFiles((d, n) -> n.endsWith(".png"));
        return files == null || files.length == 0 ? null : ImageIO.read(files[0]);
    }

    private static void drag(CropImageView view, float x, float y, float toX, float toY) {
        // All four events share t as their down time, and their event times run 0, 50, 100 and 150
        // ms after it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A midpoint move comes before the final move, so the view sees the finger travel and not
        // jump.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void cropByDraggingTheFrameSavesTheCroppedSize() throws Exception {
        Intent intent = picked(203);
        assertEquals(ImageCropActivity.class.getName(), intent.getComponent().getClassName());
        ImageCropActivity a = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        // Running the posted tasks lets the crop view be laid out, so getWidth and getHeight below
        // are its real size.
        ShadowLooper.idleMainLooper();
        CropImageView crop = a.findViewById(R.id.activity_image_crop_image);
        TextView label = a.findViewById(R.id.activity_image_crop_text);
        // the first frame is the largest centred square of the 800x600 image as shown
        float scale = Math.min(crop.getWidth() / 800f, crop.getHeight() / 600f);
        // With the image fitted and centred, scale maps image pixels to view pixels, and left and
        // top are the letterbox offsets; for an 1080x810 view, scale is 1.35 and both offsets are
        // 0.
        float left = (crop.getWidth() - 800 * scale) / 2, top = (crop.getHeight() - 600 * scale) / 2;
        // drag its bottom-right corner a quarter of the image's width left and a sixth of its height up: 4:5
        drag(crop, left + 700 * scale, top + 600 * scale, left + 500 * scale, top + 500 * scale);

        a.findViewById(R.id.activity_image_crop_save).performClick();
        Device.waitFor(a::isFinishing);
        BufferedImage out = saved();
        // the saved image is the size the screen showed for the dragged frame
        assertEquals(label.getText().toString(), "当前宽高：" + out.getWidth() + "x" + out.getHeight());
        // Cross-multiplying checks width:height = 4:5 without integer division; for 400x500, 2000
        // equals 2000.
        assertEquals(out.getWidth() * 5, out.getHeight() * 4);
        // Masking with 0xFFFFFF drops alpha, so only the RGB of the centre pixel is compared.
        assertEquals(Color.BLUE & 0xFFFFFF, out.getRGB(out.getWidth() / 2, out.getHeight() / 2) & 0xFFFFFF);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存至" + FileFormatUtil.getSaveImagePath()));
    }

    @Test
    public void typedCropSizeIsBoundByTheImage() throws Exception {
        ImageCropActivity a = Robolectric.buildActivity(ImageCropActivity.class, picked(203)).setup().get();
        ShadowLooper.idleMainLooper();
        // Before any edit, the label shows 600x600, the largest square that fits an 800x600 image.
        assertEquals("当前宽高：600x600", ((TextView) a.findViewById(R.id.activity_image_crop_text)).getText().toString());
        EditText width = a.findViewById(R.id.activity_image_crop_width);
        EditText height = a.findViewById(R.id.activity_image_crop_height);
        width.setText("801");
        height.setText("100");
        a.findViewById(R.id.activity_image_crop_sure).performClick();
        // A width of 801 is one pixel wider than the image, and the screen refuses it with a
        // toast.
        assertEquals("裁剪宽度不能大于800", ShadowToast.getTextOfLatestToast());
        width.setText("700");
        height.setText("4");
        a.findViewById(R.id.activity_image_crop_sure).performClick();
        // A height of 4 is refused as below the minimum of 5 that the toast names.
        assertEquals("裁剪高度不能小于5", ShadowToast.getTextOfLatestToast());
        height.setText("500");
        a.findViewById(R.id.activity_image_crop_sure).performClick();
        CropImageView crop = a.findViewById(R.id.activity_image_crop_image);
        // Waiting until the cropped bitmap is 700 wide shows the typed size was applied before
        // save is tapped.
        Device.waitFor(() -> crop.getCropImage().getWidth() == 700);
        a.findViewById(R.id.activity_image_crop_save).performClick();
        Device.waitFor(a::isFinishing);
        // Each call to saved() reads the file again.
        assertEquals(700, saved().getWidth());
        assertEquals(500, saved().getHeight());
    }

    @Test
    public void resizeSavesTheTypedSize() throws Exception {
        Intent intent = picked(204);
        assertEquals(ImageSizeActivity.class.getName(), intent.getComponent().getClassName());
        ImageSizeActivity a = Robolectric.buildActivity(ImageSizeActivity.class, intent).setup().get();
        assertEquals("原始宽高：800x600", ((TextView) a.findViewById(R.id.activity_image_size_text)).getText().toString());
        ((EditText) a.findViewById(R.id.activity_image_size_width)).setText("200");
        ((EditText) a.findViewById(R.id.activity_image_size_height)).setText("120");
        a.findViewById(R.id.activity_image_size_save).performClick();
        Device.waitFor(a::isFinishing);
        BufferedImage out = saved();
        // The typed 200x120 is 5:3 and not the original's 4:3 (which would be 200x150), yet the
        // file keeps both values, so the resize does not lock the aspect ratio.
        assertEquals(200, out.getWidth());
        assertEquals(120, out.getHeight());
        // Point (100, 60) is the centre of the 200x120 output.
        assertEquals(Color.BLUE & 0xFFFFFF, out.getRGB(100, 60) & 0xFFFFFF);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存至"));
    }

    @Test
    public void resizeOverTheGuestsFreeUseOffersVip() throws Exception {
        // This stores App.guestFreeTimes under the key as named, before the screen opens; the test
        // expects that count to stop the save.
        Preferences.getInstance().putInt("youkecishu", App.guestFreeTimes);
        try {
            ImageSizeActivity a = Robolectric.buildActivity(ImageSizeActivity.class, picked(204)).setup().get();
            a.findViewById(R.id.activity_image_size_save).performClick();
            // getLatestDialog is null until a dialog has been shown, and the check also needs that
            // dialog to hold dialog_vip_hint_open.
            Device.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_hint_open) != null);
            // No PNG is written and the screen stays open.
            assertNull(saved());
            assertFalse(a.isFinishing());
        } finally {
            // This runs even when an assertion fails, so later tests start with the counter at 0.
            Preferences.getInstance().putInt("youkecishu", 0);
        }
    }
}

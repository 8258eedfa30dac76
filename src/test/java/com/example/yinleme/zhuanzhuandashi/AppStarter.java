package com.example.yinleme.zhuanzhuandashi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host: "starts" the app with Robolectric as its host: boots the manifest's launcher activity
 * (MAIN/LAUNCHER, as a phone's home screen would), lets it lay out on a 360x640dp xhdpi
 * screen, draws its window into a PNG (real Skia drawing in NATIVE graphics mode) and
 * prints the view tree. Not a *Test class, so plain `mvn test` skips it:
 *   mvn test -Dtest=AppStarter                          (PNG in target/screens/)
 *   mvn test -Dtest=AppStarter -Dstart.activity=com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity -Dstart.extras="title=PDF转Word;type=pdftoword"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStarter {

    @Test
    public void start() throws Exception {
        Device.prepare();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        String name = System.getProperty("start.activity", launch.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        System.out.println("Starting " + name + " on SDK " + Build.VERSION.SDK_INT);

        Intent intent = new Intent(launch).setClassName(context, name);
        // extras as key=value;key=value ("true"/"false" become booleans)
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Window " + root.getWidth() + "x" + root.getHeight() + " px");

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        dump(root, "");
    }

    private static void dump(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getName());
        int id = v.getId();
        if (id != View.NO_ID) {
            String idName = "id=" + id; // generated ids (View.generateViewId) have no package byte
            if ((id >>> 24) != 0) {
                try {
                    idName = "id/" + v.getResources().getResourceEntryName(id);
                } catch (RuntimeException ignored) {
                    // not a resource id
                }
            }
            line.append(' ').append(idName);
        }
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
            .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) line.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}

/*
 * Checks MainActivity's bottom tabs, its all-tools grid and its files tab under Robolectric,
 * building a fresh MainActivity after Device.prepare. shown() picks the visible fragment from the
 * app's own package, and tool() scrolls the all-tools list to a group and returns the cell that
 * shows a title. Tests tap views, idle the main looper, and then check either the shown fragment
 * or the intents the activity started through its shadow.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.AllIconFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.luck.picture.lib.basic.PictureSelectorStandInActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Device.prepare();
    }

    private static Fragment shown(MainActivity activity) {
        // The first fragment that is added, not hidden and of a class under com.example wins,
        // which skips fragments from libraries. When none match it returns null, and the
        // instanceof checks then fail.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getClass().getName().startsWith("com.example")) return f;
        }
        return null;
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The click commits a fragment transaction, and idling runs it before the caller checks
        // which fragment is shown.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startsOnHomeAndSwitchesTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof HomePageFragment);
        TextView pdfToWord = activity.findViewById(R.id.fragment_home_pdftoword);
        assertEquals(View.VISIBLE, pdfToWord.getVisibility());

        tap(activity, R.id.main_all);
        assertTrue(shown(activity) instanceof AllIconFragment);
        tap(activity, R.id.main_files);
        assertTrue(shown(activity) instanceof FilesFragment);
        tap(activity, R.id.main_my);
        assertTrue(shown(activity) instanceof MyFragment);
        tap(activity, R.id.main_shouye);
        assertTrue(shown(activity) instanceof HomePageFragment);
    }

    /** The cell of 全部工具 that shows the title, its group scrolled into view. */
    private static View tool(MainActivity activity, int group, String title) {
        RecyclerView groups = activity.findViewById(R.id.fragment_all_icon_rv);
        // Scrolling to the group's position makes the list bind its row, so findViewsWithText can
        // reach the title.
        groups.scrollToPosition(group);
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the title, ignoring case, and only among
        // views that are attached.
        groups.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws when no view shows the title; the title's parent is the cell that
        // gets clicked.
        return (View) found.get(0).getParent();
    }

    @Test
    public void allToolsOpensOfdByItsTypeAndGifInThePhotoPickerOnceMediaAccessIsAllowed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.main_all);
        tool(activity, 8, "OFD转PDF").performClick();
        // getNextStartedActivity removes the OFD intent, so the next call sees only what the GIF
        // tool starts.
        assertEquals("ofd2pdf", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));

        tool(activity, 12, "GIF转图片").performClick();
        // the system asks for photo access, and the user allows it
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The permissions are granted in the shadow application before the result is delivered by
        // hand, so permission checks made while handling it also pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        activity.onRequestPermissionsResult(60002, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once both grants arrive, the picker activity is started.
        assertEquals(PictureSelectorStandInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filesTabListsTheOutputFolder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String name : new String[]{"report.pdf", "notes.docx"}) {
            // The two files are written before the files tab is tapped, so the folder already
            // holds them when the tab lists it.
            try (FileOutputStream out = new FileOutputStream(new File(App.APP_DOWN_PATH, name))) {
                out.write(name.getBytes());
            }
        }
        tap(activity, R.id.main_files);
        RecyclerView list = activity.findViewById(R.id.fragment_files_rv1);
        // The adapter may be set after the tab shows, so the wait covers both a null adapter and a
        // count other than 2.
        Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }
}

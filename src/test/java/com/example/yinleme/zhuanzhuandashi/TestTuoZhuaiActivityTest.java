/*
 * Checks drag-to-delete in TestTuoZhuaiActivity: a row is long-pressed, then drag events are
 * dispatched straight to the delete bar, whose label and a toast report each stage, and the
 * dropped row leaves the adapter. Robolectric runs no window-level drag, so the events are built
 * by reflection and dispatched by hand.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TestTuoZhuaiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The drag list: an item long-pressed and dropped on the delete bar leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class TestTuoZhuaiActivityTest {

    /** A drag event as the window delivers it to a view under the drag (the constructor is hidden). */
    private static DragEvent drag(int action, Object localState) throws Exception {
        // Calls the hidden DragEvent.obtain with x and y at 10 and no clip data, surface or
        // permissions, passing the dragged view as local state as a real drag from that row would;
        // the argument list must match the platform's obtain signature exactly or the reflective
        // call fails.
        return ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, action), ClassParameter.from(float.class, 10f),
                ClassParameter.from(float.class, 10f), ClassParameter.from(float.class, 0f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, localState), ClassParameter.from(ClipDescription.class, null),
                ClassParameter.from(ClipData.class, null), ClassParameter.from(SurfaceControl.class, null),
                ClassParameter.from(Class.forName("com.android.internal.view.IDragAndDropPermissions"), null),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void droppingAnItemOnTheDeleteBarRemovesIt() throws Exception {
        TestTuoZhuaiActivity a = Robolectric.buildActivity(TestTuoZhuaiActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        TextView delete = a.findViewById(R.id.delete);
        // After idling, the layout must have created both rows as children.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        first.performLongClick();

        // Each event changes the bar's text, so the order STARTED, ENTERED, DROP matters: the drop
        // is only expected after the release prompt has shown.
        delete.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, first));
        assertEquals("拖动到此处删除", delete.getText().toString());
        delete.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, first));
        assertEquals("松手即可删除", delete.getText().toString());
        delete.dispatchDragEvent(drag(DragEvent.ACTION_DROP, first));
        assertEquals("删除咯。。。", ShadowToast.getTextOfLatestToast());

        // Idling lets any adapter update posted by the drop handler run before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        ImageView left = list.getChildAt(0).findViewById(R.id.item_imagetopdf_image);
        // The remaining row shows the word drawable, which shows that the first row was removed
        // and not the second.
        assertEquals(R.drawable.word, shadowOf(left.getDrawable()).getCreatedFromResId());
    }
}

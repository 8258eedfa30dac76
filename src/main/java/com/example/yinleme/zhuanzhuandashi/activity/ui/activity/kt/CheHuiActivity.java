/*
 * Shows a confirmation screen whose two texts have a fixed product name swapped for the app title,
 * with a back button and a confirm button. Each button's listener forwards to a static handler
 * that takes the activity explicitly. Views are read through findCachedView, which fills a
 * per-instance id-to-view map on first use.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.cadzhuanhuan.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;

import unnamed.BasePresenter;
import unnamed.FileFormatUtil;
import unnamed.PayResultEvent;

/**
 * Confirmation screen: back only closes it, while confirming posts a "chehui" PayResultEvent on the
 * default EventBus and then closes it.
 */
public final class CheHuiActivity extends BaseActivity<BasePresenter> {
    /**
     * Maps each Integer view id to its View. It is filled lazily by findCachedView and never
     * cleared, so entries live as long as the activity.
     */
    public Map viewCache = new LinkedHashMap();

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_che_hui);
        // Sets the spacer view's height to the status bar height so the content starts below it.
        // This must follow setContentView, because before that the lookup finds nothing and the
        // dereference would throw.
        findCachedView(R.id.layout_status_height).getLayoutParams().height = FileFormatUtil.getStatusBarHeight(this);
        ((ImageView) findCachedView(R.id.activity_chehui_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackClick(CheHuiActivity.this, view);
            }
        });
        ((TextView) findCachedView(R.id.activity_chehui_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onOkClick(CheHuiActivity.this, view);
            }
        });
        // Reads the texts as the layout supplies them. Replace is called with ignoreCase false, so
        // only an exact-case match of the name is swapped, and every occurrence is replaced.
        String text1 = ((TextView) findCachedView(R.id.activity_chehui_text1)).getText().toString();
        String text2 = ((TextView) findCachedView(R.id.activity_chehui_text2)).getText().toString();
        String titleName = getString(R.string.title_name);
        Intrinsics.checkNotNullExpressionValue(titleName, "getString(R.string.title_name)");
        // Replace the default product name in the texts with this app's title
        ((TextView) findCachedView(R.id.activity_chehui_text1)).setText(StringsKt.replace(text1, "CAD转PDF", titleName, false));
        ((TextView) findCachedView(R.id.activity_chehui_text2)).setText(StringsKt.replace(text2, "CAD转PDF", titleName, false));
    }

    public static final void onBackClick(CheHuiActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }

    public static final void onOkClick(CheHuiActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Sends the "chehui" tag with four empty strings and zero. The post comes before finish,
        // so it goes out even though the screen is closing.
        EventBus.getDefault().post(new PayResultEvent("chehui", "", "", "", "", 0));
        activity.finish();
    }

    // Looks up a view by id once and caches it
    public View findCachedView(int i) {
        // A miss is not stored, so a later call with the same id runs findViewById again; the
        // method returns null when the id is not in the layout.
        Map map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(i));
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

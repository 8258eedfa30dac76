/*
 * Runs the account-closing screen: it bolds two titles, links to the closing agreement, and moves
 * on to the success screen only when two check boxes are ticked. The back, agreement and confirm
 * listeners each forward to a static handler that takes the activity. Views are read through
 * findCachedView's lazily filled id-to-view map.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.cadzhuanhuan.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.BasePresenter;
import unnamed.FileFormatUtil;
import unnamed.ToastUtils;

import kotlin.jvm.internal.Intrinsics;

public final class LogOutActivity extends BaseActivity<BasePresenter> {
    /**
     * Lazily maps each view id to its View; it is never cleared during the activity's life.
     */
    public Map viewCache = new LinkedHashMap();

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_out);
        // Sizes the status-bar spacer; this must follow setContentView, or the lookup returns
        // null.
        findCachedView(R.id.layout_status_height).getLayoutParams().height = FileFormatUtil.getStatusBarHeight(this);
        ((ImageView) findCachedView(R.id.activity_logout_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackClick(LogOutActivity.this, view);
            }
        });
        // 32 is Paint.FAKE_BOLD_TEXT_FLAG
        ((TextView) findCachedView(R.id.activity_logout_title2)).getPaint().setFlags(32);
        ((TextView) findCachedView(R.id.activity_logout_title2)).getPaint().setAntiAlias(true);
        ((TextView) findCachedView(R.id.activity_logout_title1)).getPaint().setFlags(32);
        ((TextView) findCachedView(R.id.activity_logout_title1)).getPaint().setAntiAlias(true);
        ((TextView) findCachedView(R.id.activity_logout_xieyi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onAgreementClick(LogOutActivity.this, view);
            }
        });
        ((TextView) findCachedView(R.id.activity_logout_xieyi)).setText("《" + getResources().getString(R.string.title_name) + "账号注销协议》");
        ((TextView) findCachedView(R.id.activity_logout_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onOkClick(LogOutActivity.this, view);
            }
        });
    }

    public static final void onBackClick(LogOutActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }

    public static final void onAgreementClick(LogOutActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // LookTextActivity receives the title "注销协议" as its "title" extra.
        Intent intent = new Intent(activity, LookTextActivity.class);
        intent.putExtra("title", "注销协议");
        activity.startActivity(intent);
    }

    // Both confirmation boxes must be checked before the account can be closed
    public static final void onOkClick(LogOutActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // On success this screen finishes, so back from the success screen does not return here.
        // If either box is unchecked, only a toast appears and the screen stays.
        if (((CheckBox) activity.findCachedView(R.id.activity_logout_ck1)).isChecked() && ((CheckBox) activity.findCachedView(R.id.activity_logout_ck2)).isChecked()) {
            activity.startActivity(new Intent(activity, LogOutSuccessActivity.class));
            activity.finish();
            return;
        }
        ToastUtils.show("请先确认上述条件是否满足");
    }

    // Looks up a view by id once and caches it
    public View findCachedView(int i) {
        Map map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(i));
        // The cache is per instance; an id missing from the layout returns null and is not stored.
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

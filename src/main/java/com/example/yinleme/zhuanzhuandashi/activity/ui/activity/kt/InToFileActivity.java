/*
 * Fills an import-help screen from the "type" extra and opens WeChat or QQ when the start button
 * is pressed. onCreate stores the extra in type, sets titles, texts and images for "weixin" or
 * "qq", and hides the start button for any other value. The app's title name is inserted into the
 * step texts, and the logo comes from BuildConfig. onStartClick reads type again to pick which app
 * to launch. All view access goes through findCachedView.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.cadzhuanhuan.R;
import com.example.yihe.zhuanzhuandashi.BuildConfig;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.AppLogger;
import unnamed.BasePresenter;
import unnamed.FileFormatUtil;
import unnamed.ToastUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Explains how to bring a file in from WeChat or QQ. The "type" extra picks the texts and which
 * app the start button opens.
 */
public final class InToFileActivity extends BaseActivity<BasePresenter> {
    /**
     * Written once in onCreate and read by onStartClick. Any value other than "weixin" takes the
     * QQ path there, but for values other than "qq" the start button is hidden, so it cannot be
     * pressed.
     */
    public String type = "";
    /**
     * Maps layout ids to views found by findCachedView. It is filled on first lookup and kept for
     * the activity's lifetime.
     */
    public Map viewCache = new LinkedHashMap();

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_to_file);
        // The spacer is resized to the status bar height so the content starts below it. This id
        // must be in the layout, because a missing id makes findCachedView return null.
        findCachedView(R.id.layout_status_height).getLayoutParams().height = FileFormatUtil.getStatusBarHeight(this);
        // String.valueOf turns a missing extra into the string "null". So type is never null, and
        // a missing extra falls into the last branch.
        String typeExtra = String.valueOf(getIntent().getStringExtra("type"));
        this.type = typeExtra;
        // Both known types show image1 and hide the other image. Only QQ swaps image1's picture,
        // so WeChat keeps the layout default.
        if (Intrinsics.areEqual(typeExtra, "weixin")) {
            ((TextView) findCachedView(R.id.activity_in_to_file_title)).setText("从微信导入文档 ");
            ((TextView) findCachedView(R.id.activity_in_to_file_text)).setText("如果您想要将微信的文件导入本软件中处理有以下的方法可以操作:");
            ((TextView) findCachedView(R.id.activity_in_to_file_text1)).setText("在微信内找到需要进行操作的文档");
            ((TextView) findCachedView(R.id.activity_in_to_file_start)).setText("跳转到微信打开CAD图纸");
            ((ImageView) findCachedView(R.id.activity_in_to_file_image1)).setVisibility(0);
            ((ImageView) findCachedView(R.id.activity_in_to_file_image)).setVisibility(8);
        } else if (Intrinsics.areEqual(this.type, "qq")) {
            ((TextView) findCachedView(R.id.activity_in_to_file_title)).setText("从QQ导入文档 ");
            ((TextView) findCachedView(R.id.activity_in_to_file_text)).setText("如果您想要将QQ的文件导入本软件中处理有以下的方法可以操作:");
            ((TextView) findCachedView(R.id.activity_in_to_file_text1)).setText("在QQ内找到需要进行操作的文档");
            ((TextView) findCachedView(R.id.activity_in_to_file_start)).setText("跳转到QQ打开CAD图纸");
            ((ImageView) findCachedView(R.id.activity_in_to_file_image1)).setVisibility(0);
            ((ImageView) findCachedView(R.id.activity_in_to_file_image)).setVisibility(8);
            ((ImageView) findCachedView(R.id.activity_in_to_file_image1)).setImageResource(R.drawable.into_image1_qq);
        } else {
            ((TextView) findCachedView(R.id.activity_in_to_file_start)).setVisibility(8);
        }
        ((ImageView) findCachedView(R.id.into_file_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackClick(InToFileActivity.this, view);
            }
        });
        ((TextView) findCachedView(R.id.activity_in_to_file_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onStartClick(InToFileActivity.this, view);
            }
        });
        ((TextView) findCachedView(R.id.into_file_text)).setText("接着选择“" + getResources().getString(R.string.title_name) + "“");
        ((TextView) findCachedView(R.id.into_file_text1)).setText("接着选择“" + getResources().getString(R.string.title_name) + "“");
        ((TextView) findCachedView(R.id.activity_in_to_file_name)).setText(getResources().getString(R.string.title_name));
        // LOGO2 holds a drawable resource id as a Number, so it is narrowed with intValue().
        Number logo = BuildConfig.LOGO2;
        Intrinsics.checkNotNullExpressionValue(logo, "LOGO2");
        ((ImageView) findCachedView(R.id.activity_in_to_file_logo)).setImageResource(logo.intValue());
    }

    public static final void onBackClick(InToFileActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }

    // Opens WeChat or QQ so the user can pick a file there
    public static final void onStartClick(InToFileActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The loading dialog opens before the installed check, so every return below must dismiss
        // it. Each branch does, whether the app is missing or launched.
        activity.showLoadingDialog();
        if (Intrinsics.areEqual(activity.type, "weixin")) {
            if (!FileFormatUtil.isWechatInstalled(activity)) {
                ToastUtils.show("您还没有安装微信!");
                activity.dismissLoadingDialog();
                return;
            }
            activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
            activity.dismissLoadingDialog();
            return;
        }
        // Reached for every type except "weixin", including values that never showed the start
        // button.
        AppLogger.log("进来了jumpToQQ2222");
        if (!FileFormatUtil.isQqInstalled(activity)) {
            ToastUtils.show("您还没有安装QQ!");
            activity.dismissLoadingDialog();
            return;
        }
        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"));
        activity.dismissLoadingDialog();
    }

    // Looks up a view by id once and caches it
    public View findCachedView(int i) {
        Map map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(i));
        // Only views that are found get cached. A missing id is looked up again on each call and
        // keeps returning null.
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

/*
 * Builds the about screen: onCreate inflates the layout, pads the top by the status bar height,
 * and fills in the record number, logo and version. It then binds click handlers that close the
 * screen or open a web page and two text pages. Every view is fetched through findCachedView,
 * which memoizes findViewById results in viewCache. The constructor creates that map, so it exists
 * before onCreate first needs it. The line under the logo is picked by an ordered chain of build
 * and market checks from AppStateUtils, and the first match wins.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.example.yinleme.cadzhuanhuan.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yihe.zhuanzhuandashi.BuildConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import unnamed.AppStateUtils;
import unnamed.BasePresenter;
import unnamed.DensityUtils;
import unnamed.FileFormatUtil;

public final class AboutActivity extends BaseActivity<BasePresenter> {
    /**
     * Maps a view id, autoboxed to Integer, to the View found for it; findCachedView fills it
     * lazily.
     */
    public Map viewCache;
    public static final void onBackClicked(AboutActivity this$, View v) {
        Intrinsics.checkNotNullParameter(this$, "this$0");
        this$.finish();
    }


    /**
     * Opens WebViewActivity on the record-lookup site and also sets the boolean extra isBeiAn to
     * true for that screen.
     */
    public static final void onBeianClicked(AboutActivity this$, View v) {
        Intrinsics.checkNotNullParameter(this$, "this$0");
        Intent intent = new Intent(this$, WebViewActivity.class);
        intent.putExtra("url", "https://beian.miit.gov.cn");
        intent.putExtra("isBeiAn", true);
        this$.startActivity(intent);
    }


    /**
     * The agreement and policy handlers both start LookTextActivity, and the title extra is the
     * only thing that tells the two requests apart.
     */
    public static final void onAgreementClicked(AboutActivity this$, View v) {
        Intrinsics.checkNotNullParameter(this$, "this$0");
        Intent intent = new Intent(this$, LookTextActivity.class);
        intent.putExtra("title", "会员协议");
        this$.startActivity(intent);
    }


    public static final void onPolicyClicked(AboutActivity this$, View v) {
        Intrinsics.checkNotNullParameter(this$, "this$0");
        Intent intent = new Intent(this$, LookTextActivity.class);
        intent.putExtra("title", "隐私政策");
        this$.startActivity(intent);
    }


    public AboutActivity() {
        super();
        
        
        this.viewCache = ((Map)(new LinkedHashMap()));
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_about);
        
        
        // Sets the top spacer to the status bar height by editing its existing LayoutParams in
        // place, before the first layout pass reads them.
        Object params = this.findCachedView(R.id.layout_status_height1).getLayoutParams();
        ((ViewGroup.LayoutParams)params).height = FileFormatUtil.getStatusBarHeight((Context)this);
        
        // Kept in an effectively final local so the lambdas below can hand it to the static
        // handlers.
        AboutActivity activity = this;
        ((ImageView)this.findCachedView(R.id.activity_about_back)).setOnClickListener(v -> onBackClicked(activity, v));
        
        ((TextView)this.findCachedView(R.id.activity_about_beian)).setText(("备案号：" + FileFormatUtil.getConfigValue("BEIANID")));
        ((TextView)this.findCachedView(R.id.activity_about_beian)).setOnClickListener(v -> onBeianClicked(activity, v));
        
        ((ImageView)this.findCachedView(R.id.activity_about_logo)).setImageDrawable(ContextCompat.getDrawable((Context)this, (BuildConfig.ABOUT.intValue())));
        ((TextView)this.findCachedView(R.id.activity_about_version)).setText(("V " + AppUtils.getAppVersionName()));
        
        // On the primary market the top spacer gets 250 dp, converted to pixels by DensityUtils.
        // setLayoutParams is called again so the changed height requests a new layout.
        if (AppStateUtils.isPrimaryMarket((Context)activity)) {
            Object params1 = this.findCachedView(R.id.activity_about_margintop_view).getLayoutParams();
            ((ViewGroup.LayoutParams)params1).height = DensityUtils.dp2px(250.0F);
            this.findCachedView(R.id.activity_about_margintop_view).setLayoutParams(((ViewGroup.LayoutParams)params1));
        } 
        ((TextView)this.findCachedView(R.id.activity_about_xieyi)).setOnClickListener(v -> onAgreementClicked(activity, v));
        
        ((TextView)this.findCachedView(R.id.activity_about_zhengce)).setOnClickListener(v -> onPolicyClicked(activity, v));
        // Only the first matching branch sets the company line; if none match, the text from the
        // layout stays. In the second test && binds tighter than ||, so it reads (first title and
        // default build) or (second title and default build). The fourth test also excludes studio
        // builds, and the last test does not need the default build.
        if ((AppStateUtils.isOfficialBuild() || AppStateUtils.isPartnerBuild())) {
            ((TextView)this.findCachedView(R.id.activity_about_company)).setText("星河示例工作室");
        } else if (Intrinsics.areEqual("转转大师CAD转换器", this.getResources().getString(R.string.title_name)) && AppStateUtils.isDefaultBuild() || Intrinsics.areEqual("图片格式转换手机版", this.getResources().getString(R.string.title_name)) && AppStateUtils.isDefaultBuild()) {
            ((TextView)this.findCachedView(R.id.activity_about_company)).setText("蓝海示例工作室");
        } else if (((AppStateUtils.isPrimaryMarket((Context)activity) || AppStateUtils.isSecondaryMarket((Context)activity)) && AppStateUtils.isDefaultBuild()) && AppStateUtils.isMarketCheckEnabled()) {
            ((TextView)this.findCachedView(R.id.activity_about_company)).setText("张三");
        } else if (AppStateUtils.isPersonalMarket((Context)activity) && AppStateUtils.isDefaultBuild() && AppStateUtils.isMarketCheckEnabled() && !AppStateUtils.isStudioBuild()) {
            ((TextView)this.findCachedView(R.id.activity_about_company)).setText("李四");
        } else if (AppStateUtils.isStudioMarket((Context)activity) || AppStateUtils.isStudioBuild()) {
            ((TextView)this.findCachedView(R.id.activity_about_company)).setText("晨光示例工作室");
        } 
    }

    /**
     * Returns the cached view for id i, or looks it up with findViewById and caches it. A null
     * lookup is not cached, so an id missing from the layout is searched again on every call, and
     * a caller that casts and uses the result gets a NullPointerException.
     */
    public View findCachedView(int i) {
        Map cache = this.viewCache;
        View view = ((View)cache.get(i));
        if (view == null) {
            Object object = this.findViewById(i);
            if (object == null) 
                return null;
            else {
                cache.put(i, object);
                return ((View)object);
            } 
        } 
        return view;
    }
}

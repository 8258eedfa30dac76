/*
 * WeChat delivers its callback intents to this activity, and the app's shared WXAPI dispatches
 * them to onReq or onResp. A successful SendAuth response posts a WxAuthEvent carrying the auth
 * code on the default EventBus. Every request or response, and any intent the API cannot handle,
 * finishes the activity at once, so it never stays on screen.
 */
package com.example.yinleme.zhuanzhuandashi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.yinleme.zhuanzhuandashi.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import unnamed.WxAuthEvent;

/** WeChat returns here after SendAuth: an accepted login hands its code to BaseActivity.wxLogin. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleIntent reports the intent as not handled, no callback will come to close the
        // activity, so it finishes here.
        if (!App.getInstance().getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest callback.
        setIntent(intent);
        if (!App.getInstance().getWxApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or failed logins, and responses of other types, post nothing.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WxAuthEvent(((SendAuth.Resp) resp).code));
        }
        finish();
    }
}

package com.example.yinleme.zhuanzhuandashi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.yinleme.zhuanzhuandashi.App;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import unnamed.PayResultEvent;
import unnamed.ToastUtils;

/**
 * WeChat returns here after a PayReq: a paid order goes on as the "updata" pay event (MainActivity
 * then refreshes the user), like the Alipay handlers do with their result.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!App.getInstance().getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils.show("支付成功");
                EventBus.getDefault().post(new PayResultEvent("updata", App.payMoney.toString(), "wechat", App.goodsId, App.goodsName, App.goodsNum));
            } else {
                ToastUtils.show("支付失败");
            }
        }
        finish();
    }
}

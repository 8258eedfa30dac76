package com.example.yinleme.zhuanzhuandashi.wxapi;

import com.example.yinleme.zhuanzhuandashi.App;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

import unnamed.PayResultEvent;
import unnamed.ToastUtils;

/**
 * WeChat returns here after a PayReq; the intent is handled as in WXEntryActivity. A paid order goes
 * on as the "updata" pay event (MainActivity then refreshes the user), like the Alipay handlers do.
 */
public class WXPayEntryActivity extends WXEntryActivity {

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

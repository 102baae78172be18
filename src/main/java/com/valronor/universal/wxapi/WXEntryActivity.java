/*
 * Receives the WeChat SDK's callbacks through handleIntent and closes at once after each. A
 * successful SendAuth reply has its code posted on EventBus's default bus; any other request or
 * reply just closes the screen.
 */
package com.valronor.universal.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.valronor.universal.ConfigURL;
import com.valronor.universal.model.EventMessageBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调：授权成功时把 SendAuth.Resp 的 code 交给 LoginActivity（EventBus code 2020），然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, ConfigURL.WECHAT_APPID);
        // handleIntent returns false when the intent is not one the SDK can handle; then neither
        // callback runs, so the screen closes here.
        if (!mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Cancelled or denied logins and replies of other kinds post nothing.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new EventMessageBean(2020, ((SendAuth.Resp) baseResp).code));
        }
        finish();
    }
}

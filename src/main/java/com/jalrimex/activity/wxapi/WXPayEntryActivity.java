/*
 * Receives WeChat payment results. onCreate and onNewIntent hand the intent to IWXAPI, which calls
 * onReq or onResp on this handler. onResp turns errCode 0 into what 0 and any other code into -1,
 * delivers the result to three receivers, then closes the activity.
 */
package com.jalrimex.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrimex.activity.R;
import com.jalrimex.activity.webview.PostInterceptJavascriptInterface;
import com.jalrimex.base.MyApplication;
import com.jalrimex.bus.AppEventBus;
import com.jalrimex.messenger.UniMpMessengerService;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    
    private MyApplication mAPP = null;
    private PostInterceptJavascriptInterface.WCPayHandler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wcpay_result);
		
		mAPP = (MyApplication) getApplication();
		// The pay handler is fetched from the application and may be null.
		mHandler = mAPP.getWcPayHandler();
    	
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent parses the WeChat intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent keeps getIntent current when WeChat reuses this activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("xwx_wc_pay_rep", "onPayFinish, openId = " + req.openId);
	}	
	
	@Override
	public void onResp(BaseResp resp) {
		Log.i("xwx_wc_pay_resp", "onPayFinish, errCode = " + resp.errCode);
		
		Message msg=new Message();
		// For example, errCode -2 gives what -1; the raw code still travels in the Bundle below.
		if (resp.errCode == 0){
			msg.what = 0;
			msg.obj = resp.errStr;
		}else{
			msg.what = -1;
			msg.obj = resp.errStr;
		}
		// The legacy web page's handler is set only when that page started the payment.
		if (mHandler != null) mHandler.sendMessage(msg);
		// The web bridge (M_WCPAY, obj a Bundle) and a running mini program get the result too.
		Message event = new Message();
		event.what = msg.what;
		Bundle result = new Bundle();
		result.putInt("errorCode", resp.errCode);
		result.putString("errorStr", resp.errStr);
		event.obj = result;
		AppEventBus.post("M_WCPAY", event);
		// The mini-program messenger gets both the mapped value and the raw code.
		UniMpMessengerService.pushWCPay(msg.what, resp.errCode, resp.errStr);

		// Closes once every receiver has been sent the result.
		finish();
	}	
}

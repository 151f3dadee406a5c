/*
 * Receives WeChat payment results. onCreate and onNewIntent hand the launching intent to the
 * WeChat API, which calls back onReq or onResp. A request just closes the activity; a response is
 * passed to the PayManager callback at most once per prepay id, and then the activity closes.
 */
package com.neusoft.neuchild.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.neuchild.pay.wechat.PayManager;
import com.neusoft.neuchild.utils.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";
	/**
	 * Static, so it outlives each short-lived instance of this activity; it holds the prepay id of
	 * the last payment response passed on.
	 */
	private static String lastPrepayId;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			Logger.w(TAG, "onPayFinish, errCode = " + resp.errCode);
		}
		// 防止重复调用
		if (resp instanceof PayResp) {
			// A repeated response with the same prepay id closes without calling back; a stored
			// null or literal "null" never matches.
			if (lastPrepayId != null && !lastPrepayId.equals("null") && lastPrepayId.equals(((PayResp) resp).prepayId)) {
				finish();
				return;
			}
			lastPrepayId = ((PayResp) resp).prepayId;
		}
		PayManager.PayCallback callback = PayManager.getInstance().getCallback();
		if (callback != null) {
			callback.onPayResult(resp.errCode);
		}

		finish();
	}
}

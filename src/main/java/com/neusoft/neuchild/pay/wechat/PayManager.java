package com.neusoft.neuchild.pay.wechat;

import android.content.Context;

import com.android.volley.Request;
import com.neusoft.neuchild.data.PayOrder;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Pays orders with WeChat Pay: asks the server for the order, hands it to WeChat, and passes
 * WeChat's answer (BaseResp.ErrCode; 0 is paid) to the callback of the payment in progress, which
 * WXPayEntryActivity reaches through {@link #getCallback()}. Whether the goods are then the user's
 * is the server's word, not this answer's.
 */
public class PayManager {

    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Hears how a payment ended.
     */
    public interface PayCallback {
        void onPayResult(int errCode);
    }

    private static PayManager instance;
    private PayCallback callback;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public PayCallback getCallback() {
        return callback;
    }

    /**
     * Orders goods (goodsType "book", "series" or "vip" and its id) for the user and pays the
     * order; extra holds more form values of the order, such as a delivery address, or is null.
     * A failed order reaches the callback as ERR_COMM.
     */
    public void pay(final Context context, int userId, String goodsType, int goodsId, Map<String, String> extra,
                    final PayCallback callback) {
        this.callback = callback;
        Map<String, String> params = ApiUrls.userParams(userId);
        params.put("goods_type", goodsType);
        params.put("goods_id", String.valueOf(goodsId));
        if (extra != null) {
            params.putAll(extra);
        }
        new RequestSender(context, this).sendRequest(Request.Method.POST, ApiUrls2.PAY_ORDER, params, PayOrder.class,
                new ResponseCallback2<PayOrder>(context) {
                    @Override
                    public void onSuccess(PayOrder order) {
                        PayReq req = new PayReq();
                        req.appId = APP_ID;
                        req.prepayId = order.getPrepayId();
                        req.packageValue = "Sign=WXPay";
                        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
                        api.registerApp(APP_ID);
                        if (!api.sendReq(req)) {
                            callback.onPayResult(BaseResp.ErrCode.ERR_COMM);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        callback.onPayResult(BaseResp.ErrCode.ERR_COMM);
                    }
                });
    }
}

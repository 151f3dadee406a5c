package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's PayResp (the SDK is not served on Maven Central): the answer to a
 * PayReq, naming its order.
 */
public class PayResp extends BaseResp {
    public String prepayId;
}

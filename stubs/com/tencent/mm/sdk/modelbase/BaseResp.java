package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp (the SDK is not served on Maven Central): WeChat's answer
 * to a request, errCode 0 meaning done.
 */
public abstract class BaseResp {

    /**
     * Answer codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}

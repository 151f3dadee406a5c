package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq (the SDK is not served on Maven Central): a request sent
 * to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
}

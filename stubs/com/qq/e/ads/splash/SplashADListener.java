package com.qq.e.ads.splash;

/**
 * Stand-in for the GDT ad SDK's splash listener (the ad service is not rebuilt here).
 */
public interface SplashADListener {
    void onADPresent();

    void onADDismissed();

    void onNoAD(int errorCode);

    void onADClicked();

    void onADTick(long millisUntilFinished);
}

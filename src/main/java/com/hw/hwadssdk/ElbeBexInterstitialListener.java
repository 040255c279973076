/*
 * Callbacks a game implements to follow an interstitial's load, failure, showing, click and
 * dismissal, the last with a reward flag.
 */
package com.hw.hwadssdk;

/**
 * 插屏回调，由游戏实现并通过 ElbeBexManager.setInterstitialListener 传入。
 */
public interface ElbeBexInterstitialListener {
    void onInterstitialLoaded();

    void onInterstitialFailed();

    void onInterstitialShown();

    void onInterstitialDismissed(boolean rewarded);

    void onInterstitialClicked();
}

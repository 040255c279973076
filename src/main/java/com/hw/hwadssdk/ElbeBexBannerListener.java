/*
 * Callbacks a game implements to hear whether a banner load succeeded or failed.
 */
package com.hw.hwadssdk;

/**
 * 横幅回调，由游戏实现并通过 ElbeBexManager.setBannerListener 传入。
 */
public interface ElbeBexBannerListener {
    void onBannerLoadSuccess();

    void onBannerLoadFailed();
}

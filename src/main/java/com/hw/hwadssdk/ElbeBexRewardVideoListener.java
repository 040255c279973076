/*
 * Callbacks a game implements to follow a rewarded video from its load through start, completion,
 * click and close.
 */
package com.hw.hwadssdk;

/**
 * 激励视频回调，由游戏实现并通过 ElbeBexManager.setRewardVideoListener 传入。
 */
public interface ElbeBexRewardVideoListener {
    void onRewardedVideoLoadSuccess();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardedVideoClicked();
}

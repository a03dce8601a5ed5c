package com.ksc.ad.sdk.ui;

/**
 * The game's listener for the SDK's video ad; KsyunParams turns the SDK's events into these calls.
 */
public interface VideoEventListener {

    // 请求结果: 是否有广告, 错误码
    void onAdExist(boolean isAdExist, long code);

    // 视频是否缓存成功
    void onVideoCached(boolean isCached);

    // 视频播放开始
    void onVideoStart();

    // 完整播放, true 为看回放
    void onVideoCompletion(boolean isLookBack);

    // 关闭广告视频, 当前进度(毫秒)
    void onVideoClose(int progress);

    // 播放或加载视频异常
    void onVideoError(String errMsg);

    // 落地页关闭
    void onLandingPageClose(boolean b);

    // 开始下载
    void onDownloadStart();

    // 广告请求网络错误
    void onNetRequestError(String errMsg);
}

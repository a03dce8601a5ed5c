package com.veltatra.client.ads.internals.constants;

/**
 * Intent keys for opening the landing page activity and the download service.
 */
public class Config {
    // 落地页参数所在的 bundle
    public static final String INTENT_BUNDLE = "bundle";
    // bundle 中的网页地址
    public static final String INTENT_WEB_URL = "web_url";
    // 广告数据 (AdBeanNormal)
    public static final String INTENT_ADDATA = "addata";
}

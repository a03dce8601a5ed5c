package com.veltatra.client.ads.internals.report.model;

import com.veltatra.client.ads.internals.entity.AdBeanNormal;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;
import com.veltatra.client.ads.internals.utils.LogUtils;

/**
 * Reports the events of a landing page opened for a normal (banner / interstitial) ad.
 */
public class AdReportBuilder {
    // 关闭事件
    private static final int EVENT_CLOSE = 2;

    private final String pageUrl;
    private final AdBeanNormal adBean;

    private AdReportBuilder(Builder builder) {
        this.pageUrl = builder.pageUrl;
        this.adBean = builder.adBean;
    }

    /**
     * Sends the close event of the ad to its tracking URL.
     */
    public void onClose() {
        LogUtils.d("landing page closed: " + pageUrl);
        AdTracker.sendTrack(adBean.getTrackUrl(), adBean.getAdKey(), EVENT_CLOSE, 0);
    }

    public static class Builder {
        private String pageUrl;
        private AdBeanNormal adBean;

        public Builder setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public Builder setAdBean(AdBeanNormal adBean) {
            this.adBean = adBean;
            return this;
        }

        public AdReportBuilder build() {
            return new AdReportBuilder(this);
        }
    }
}

package com.veltatra.client.ads.internals.cloud;

/**
 * Type of the host's collector held in AdConfig.listener.
 */
public interface AppInfoCollector {
}

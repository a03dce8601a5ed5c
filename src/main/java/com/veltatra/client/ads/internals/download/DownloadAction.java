package com.veltatra.client.ads.internals.download;

/**
 * What DownloadController does with an ad's app
 */
public enum DownloadAction {
    Open,
    Install,
    Download
}

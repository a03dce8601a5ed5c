package com.veltatra.client.ads.internals.callback;

public interface StateListener {

    void onPrepare();

    /**
     * Request failed, with the reason of failure
     */
    void onError(String reason);

    void onSuccess();

    void onCancel();
}

// Stand-in for the Xiaomi Mimo ad SDK's banner ad worker.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void loadAndShow(String posId) throws Exception;

    void recycle() throws Exception;
}

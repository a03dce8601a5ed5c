// Stand-in for the Xiaomi Mimo ad SDK's reward video worker: it never has an ad, so load reports
// a failure and show has nothing to show.
package com.miui.zeus.mimo.sdk.ad;

import android.util.Log;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

class NoFillRewardVideoWorker implements IRewardVideoAdWorker {
    private static final String TAG = "MimoStandIn";
    private final String posId;
    private MimoRewardVideoListener listener;

    NoFillRewardVideoWorker(String posId) {
        this.posId = posId;
    }

    @Override
    public void setListener(MimoRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        Log.d(TAG, "reward video load " + posId);
        if (listener != null) {
            listener.onAdFailed("no ad");
        }
    }

    @Override
    public void show() {
        Log.d(TAG, "reward video show " + posId + ": nothing loaded");
    }

    @Override
    public void recycle() {
        listener = null;
    }
}

// Stand-in for the Xiaomi Mimo ad SDK's worker factory: hands out the stand-in workers below.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) throws Exception {
        return new PlaceholderBannerWorker(context, container, listener);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String posId, AdType type) throws Exception {
        return new NoFillRewardVideoWorker(posId);
    }
}

/*
 * Routes numbered host commands to a single interstitial ad created with the proxy, and returns
 * booleans for the two state queries and null for every other command.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import com.veltatra.client.ads.internals.adviews.interstitial.InterstitialAdImpl;
import com.veltatra.client.ads.internals.utils.CommandDispatcher;
import com.veltatra.client.ads.internals.utils.LogUtils;

import java.util.Map;

public class InterstitialProxy extends CommandDispatcher {

    InterstitialAd interstitial = new InterstitialAdImpl();

    // Routes a numbered call coming from the host to the interstitial ad.
    @Override
    public Object dispatch(int funcId, ArgList argList) {
        // These ids differ from the banner proxy: 1 load, 2 destroy, 3 resume, 4 pause, 5 is
        // ready, 6 is loaded, 7 show.
        switch (funcId) {
            case 1:
                Activity activity = (Activity) argList.get(0);
                Map params = (Map) argList.get(1);
                interstitial.load(activity, params);
                break;
            case 2:
                if (interstitial != null)
                    interstitial.destroy();
                break;
            case 4:
                if (interstitial != null)
                    interstitial.pause();
                break;
            case 3:
                if (interstitial != null)
                    interstitial.resume();
                break;
            case 7:
                if (interstitial != null)
                    interstitial.show();
                break;
            case 6:
                // If the ad were null, this case breaks and returns null rather than false.
                if (interstitial != null)
                    return interstitial.isLoaded();
                break;
            case 5:
                // A null ad reports ready as true; both branches return, so this case never falls
                // into the default.
                if (interstitial != null)
                    return interstitial.isReady();
                else
                    return true;
            default:
                // Unknown ids are logged with a fresh stack trace and return null.
                LogUtils.error(String.format("InterstitialMapProxy unknown funcId:%s", funcId),
                        new Throwable());
        }
        return null;
    }
}

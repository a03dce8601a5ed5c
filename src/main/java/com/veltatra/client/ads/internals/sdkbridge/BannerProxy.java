/*
 * Routes numbered host commands to a single banner ad created with the proxy, and returns the
 * banner's view on request and null for every other command.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import com.veltatra.client.ads.internals.adviews.banner.BannerAdImpl;
import com.veltatra.client.ads.internals.utils.CommandDispatcher;
import com.veltatra.client.ads.internals.utils.LogUtils;

import java.util.Map;

public class BannerProxy extends CommandDispatcher {

    BannerAd bannerView = new BannerAdImpl();

    // Routes a numbered call coming from the host to the banner view.
    @Override
    public Object dispatch(int funcId, ArgList argList) {

        // Id mapping: 1 load, 2 destroy, 3 start, 4 resume, 5 pause, 6 get view; any other id is
        // logged as an error.
        switch (funcId) {
            case 1:
                // Load expects the activity first and the parameter map second, and unlike the
                // other cases it calls the banner without a null check.
                Activity activity = (Activity) argList.get(0);
                Map params = (Map) argList.get(1);
                bannerView.load(activity, params);
                break;
            case 3:
                if (bannerView != null)
                    bannerView.start();
                break;
            case 2:
                if (bannerView != null)
                    bannerView.destroy();
                break;
            case 5:
                if (bannerView != null)
                    bannerView.pause();
                break;
            case 4:
                if (bannerView != null)
                    bannerView.resume();
                break;
            case 6:
                // Returns the banner's view when present; otherwise it logs and falls through to
                // return null.
                if (bannerView != null)
                    return bannerView.getView();
                else
                    LogUtils.debug("update D.banner_getview is null");

                break;
            default:
                // Passing a new Throwable puts the current stack trace into the error log.
                LogUtils.error(String.format("unknown funcId:%s", funcId), new Throwable());
                break;
        }
        return null;
    }

}

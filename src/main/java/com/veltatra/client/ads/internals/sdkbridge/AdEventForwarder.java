/*
 * Turns state-listener callbacks into numbered events sent through a MapEventSender built from the
 * callback map: resume, prepare, cancel, success and error become codes 1 to 5, and only the error
 * carries an argument, its message.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import com.veltatra.client.ads.internals.callback.ExtendedStateListener;
import com.veltatra.client.ads.internals.utils.MapEventSender;

import java.util.Map;

public class AdEventForwarder implements ExtendedStateListener {

    private final MapEventSender dispatcher;

    public AdEventForwarder(Map callbackRef) {
        dispatcher = new MapEventSender(callbackRef);
    }

    @Override
    public void onResume() {
        dispatcher.send(1);
    }

    @Override
    public void onPrepare() {
        dispatcher.send(2);
    }

    @Override
    public void onCancel() {
        dispatcher.send(3);
    }

    @Override
    public void onSuccess() {
        dispatcher.send(4);
    }

    @Override
    public void onError(String error) {
        dispatcher.send(5, error);
    }
}

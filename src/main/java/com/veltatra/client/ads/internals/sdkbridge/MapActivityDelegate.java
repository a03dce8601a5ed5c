package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.veltatra.client.ads.internals.utils.MapEventSender;

import java.util.Map;

/**
 * Sends each lifecycle call into the host's map under the ActivityLifecycleProxy ids: 1 create, 2
 * destroy, 3 start, 4 stop, 5 pause, 6 resume, 7 activity result, 8 key down, 9 back pressed.
 */
public class MapActivityDelegate implements ActivityDelegate {

    private final MapEventSender sender;

    public MapActivityDelegate(Map<String, Object> map) {
        sender = new MapEventSender(map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ActivityDelegate delegate) {
        // Only the bundle goes to the host; the host has no use for a delegate.
        sender.send(1, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        sender.send(2);
    }

    @Override
    public void onStart() {
        sender.send(3);
    }

    @Override
    public void onStop() {
        sender.send(4);
    }

    @Override
    public void onPause() {
        sender.send(5);
    }

    @Override
    public void onResume() {
        sender.send(6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sender.send(7, new Object[]{requestCode, resultCode, data});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The host answers through the value its put returns; no answer counts as not handled.
        Object handled = sender.send(8, new Object[]{keyCode, event});
        return handled != null && (Boolean) handled;
    }

    @Override
    public void onBackPressed() {
        sender.send(9);
    }
}

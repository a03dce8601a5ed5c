/*
 * Bridges numbered host commands to activity lifecycle callbacks. The host calls dispatch with a
 * function id and an argument list, and each id selects one lifecycle method. Every typed method
 * forwards unchanged to the delegate fixed at construction, and only onCreate also receives a
 * MapActivityDelegate wrapped around a map the host supplies.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.veltatra.client.ads.internals.utils.CommandDispatcher;

import java.util.Map;

public class ActivityLifecycleProxy extends CommandDispatcher implements ActivityDelegate {

    private final ActivityDelegate delegate;

    public ActivityLifecycleProxy(ActivityDelegate delegate) {
        this.delegate = delegate;
    }

    // Routes a numbered lifecycle call coming from the host to the delegate.
    @Override
    public Object dispatch(int funcId, ArgList argList) {

        // Ids are not in lifecycle order: 1 create, 2 destroy, 3 start, 4 stop, 5 pause, 6 resume,
        // 7 activity result, 8 key down, 9 back pressed.
        switch (funcId) {
            case 1:
                Bundle savedInstanceState = (Bundle) argList.get(0);
                // The second argument must be a map; it is wrapped so the delegate receives an
                // ActivityDelegate view of the host's map.
                Map<String, Object> map = (Map<String, Object>) argList.get(1);
                onCreate(savedInstanceState, new MapActivityDelegate(map));
                break;
            case 3:
                onStart();
                break;
            case 6:
                onResume();
                break;
            case 5:
                onPause();
                break;
            case 4:
                onStop();
                break;
            case 2:
                onDestroy();
                break;
            case 7:
                // Casting to Integer and unboxing into the int parameters means a null request or
                // result code throws NullPointerException.
                delegate.onActivityResult(
                        (Integer) argList.get(0),
                        (Integer) argList.get(1),
                        (Intent) argList.get(2)
                );
                break;
            case 8:
                Boolean result = onKeyDown(
                        (Integer) argList.get(0),
                        (KeyEvent) argList.get(1)
                );
                // This is the only id that returns a value: the key handler's boolean, boxed as a
                // Boolean.
                return result;
            case 9:
                onBackPressed();
                break;
        }
        // Ids outside 1 to 9 match no case and return null without any log.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ActivityDelegate delegate) {
        // The parameter shadows the field, so this.delegate is the target and the parameter is
        // passed along as its argument.
        this.delegate.onCreate(savedInstanceState, delegate);
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onResume() {
        delegate.onResume();
    }

    @Override
    public void onPause() {
        delegate.onPause();

    }

    @Override
    public void onStop() {
        delegate.onStop();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return delegate.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        delegate.onBackPressed();
    }
}

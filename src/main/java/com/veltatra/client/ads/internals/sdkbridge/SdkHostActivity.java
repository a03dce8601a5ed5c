/*
 * The activity that hosts the SDK's screens. It picks a presenter from the intent, wraps it in
 * ActivityLifecycleProxy, and forwards every lifecycle call to it by id. The presenter triggers
 * the Activity super calls through the superCalls map, which is passed in on create. onCreate must
 * run before the other calls, because it creates proxy.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.veltatra.client.ads.internals.utils.CommandDispatcher;
import com.veltatra.client.ads.internals.utils.CommandDispatcher.ArgList;

import java.util.HashMap;

/**
 * The SDK's host activity: runs VideoAdPresenter when the intent names a video ad, else
 * LandingPagePresenter, through ActivityLifecycleProxy by id.
 */
public class SdkHostActivity extends Activity {

    /**
     * Set only in onCreate; every later lifecycle method uses it.
     */
    private CommandDispatcher proxy;

    /**
     * The presenter's delegate calls come back here by id; each put runs the matching super call.
     */
    private final HashMap<String, Object> superCalls = new HashMap<String, Object>() {
        @Override
        public Object put(String key, Object value) {
            Object[] args;
            // Keys are decimal ids; a non-numeric key throws NumberFormatException, and an unknown
            // number does nothing.
            switch (Integer.parseInt(key)) {
                case 1:
                    SdkHostActivity.super.onCreate((Bundle) value);
                    break;
                case 2:
                    SdkHostActivity.super.onDestroy();
                    break;
                case 3:
                    SdkHostActivity.super.onStart();
                    break;
                case 4:
                    SdkHostActivity.super.onStop();
                    break;
                case 5:
                    SdkHostActivity.super.onPause();
                    break;
                case 6:
                    SdkHostActivity.super.onResume();
                    break;
                case 7:
                    args = (Object[]) value;
                    SdkHostActivity.super.onActivityResult((Integer) args[0], (Integer) args[1], (Intent) args[2]);
                    break;
                case 8:
                    args = (Object[]) value;
                    // Key down is the only id that returns a value: super's handled flag goes back
                    // to the caller of put.
                    return SdkHostActivity.super.onKeyDown((Integer) args[0], (KeyEvent) args[1]);
                case 9:
                    SdkHostActivity.super.onBackPressed();
                    break;
            }
            // Every other id returns null, which MapActivityDelegate.onKeyDown reads as not
            // handled.
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityDelegate presenter;
        // The presence of the extra decides; its value is not checked here.
        if (getIntent().hasExtra("videoAdKey")) {
            presenter = new VideoAdPresenter(this);
        } else {
            presenter = new LandingPagePresenter(this);
        }
        proxy = new ActivityLifecycleProxy(presenter);
        // superCalls is passed in with the bundle, so the presenter can call back into the super
        // methods.
        proxy.dispatch(1, new ArgList(savedInstanceState, superCalls));
    }

    @Override
    protected void onDestroy() {
        proxy.dispatch(2, new ArgList());
    }

    @Override
    protected void onStart() {
        proxy.dispatch(3, new ArgList());
    }

    @Override
    protected void onStop() {
        proxy.dispatch(4, new ArgList());
    }

    @Override
    protected void onPause() {
        proxy.dispatch(5, new ArgList());
    }

    @Override
    protected void onResume() {
        proxy.dispatch(6, new ArgList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        proxy.dispatch(7, new ArgList(requestCode, resultCode, data));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unboxing requires the dispatch to return a non-null Boolean.
        return (Boolean) proxy.dispatch(8, new ArgList(keyCode, event));
    }

    @Override
    public void onBackPressed() {
        proxy.dispatch(9, new ArgList());
    }
}

package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The activity lifecycle as the SDK's presenters see it; the second onCreate argument is the
 * delegate the callee reports back to.
 */
public interface ActivityDelegate {

    void onCreate(Bundle savedInstanceState, ActivityDelegate delegate);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onBackPressed();
}

// Stand-in for the Xiaomi Mimo ad SDK's entry point: the SDK counts as ready at once.
package com.miui.zeus.mimo.sdk;

public class MimoSdk {
    public static boolean isSdkReady() {
        return true;
    }
}

// Stand-in for the Facebook SDK's start-up (the real one contacts Facebook's servers, which nothing here may do).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}

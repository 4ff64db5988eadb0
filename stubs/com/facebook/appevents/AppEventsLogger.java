// Stand-in for Facebook's App Events (the real one reports to Facebook's servers, which nothing here may do).
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}

// Stand-in for the Facebook Messenger SDK's share call: hands the content to the Messenger app
// with a plain ACTION_SEND, without the SDK's calls to Facebook's servers.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

public final class MessengerUtils {
    public static final String PACKAGE_NAME = "com.facebook.orca";

    private MessengerUtils() {
    }

    public static void shareToMessenger(Activity activity, int requestCode,
                                        ShareToMessengerParams shareToMessengerParams) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.putExtra(Intent.EXTRA_STREAM, shareToMessengerParams.uri);
        intent.setType(shareToMessengerParams.mimeType);
        activity.startActivityForResult(intent, requestCode);
    }
}

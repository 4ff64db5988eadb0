// Stand-in for the Google Mobile Ads listener (play-services-ads is not served here; ads are not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}

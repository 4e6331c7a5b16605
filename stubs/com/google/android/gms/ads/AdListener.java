// Stand-in for the ad service's listener: the ad service is a host and is not rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}

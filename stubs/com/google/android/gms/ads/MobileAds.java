// Stand-in for the Google Mobile Ads SDK's entry point, written for this project: no served version
// of the SDK resolves here. There is nothing to start, so the listener is told at once.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public interface OnInitializationCompleteListener {
        /**
         * The SDK's callback takes an InitializationStatus argument; this one takes none.
         */
        void onInitializationComplete();
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}

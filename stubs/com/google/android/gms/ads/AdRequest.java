// Stand-in for the Google Mobile Ads SDK's ad request, written for this project: no served version
// of the SDK resolves here.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

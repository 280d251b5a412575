// Stand-in for the Google Mobile Ads SDK's load error, written for this project: no served version
// of the SDK resolves here, and the stand-in never fails to load.
package com.google.android.gms.ads;

public class LoadAdError {
}

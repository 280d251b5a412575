// Stand-in for the Google Mobile Ads SDK's banner view, written for this project: no served
// version of the SDK resolves here. A loaded banner is a plain box with the word Ad; nothing is
// fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }

    /**
     * Unlike the SDK, this does not check that the ad size and unit ID are set.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad");
        setBackgroundColor(Color.LTGRAY);
    }
}

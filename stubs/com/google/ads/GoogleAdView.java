/*
 * Stand-in for the AdSense ad view (an ad service that can't be had here): a plain text box
 * that shows which ad the app asked for, so the screens keep their ad slot.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GoogleAdView extends TextView {
    public GoogleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text where the real view would request an ad.
     */
    public void showAds(AdSenseSpec spec) {
        setText(spec.describe());
    }
}

/*
 * Stand-in for the Flurry analytics agent (an outside service that can't be had here; the
 * served SDK lacks these members). Sessions open and close without being reported anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    /**
     * The key is ignored; the real agent reports with it.
     */
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}

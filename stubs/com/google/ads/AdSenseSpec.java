/*
 * Stand-in for the AdSense for Mobile Apps spec (an ad service that can't be had here): a plain
 * builder that keeps what the app sets, for GoogleAdView to show.
 */
package com.google.ads;

public class AdSenseSpec {
    public enum AdType { TEXT_IMAGE }

    private String companyName;
    private String appName;
    private AdType adType;

    /**
     * The client id, keywords, channel and test flag are dropped; the real spec sends them with ad
     * requests.
     */
    public AdSenseSpec(String clientId) {
    }

    public AdSenseSpec setCompanyName(String companyName) {
        this.companyName = companyName;
        return this;
    }

    public AdSenseSpec setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public AdSenseSpec setKeywords(String keywords) {
        return this;
    }

    public AdSenseSpec setChannel(String channel) {
        return this;
    }

    public AdSenseSpec setAdType(AdType adType) {
        this.adType = adType;
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
        return this;
    }

    String describe() {
        return "Ad (" + adType + ") for " + appName + " by " + companyName;
    }
}

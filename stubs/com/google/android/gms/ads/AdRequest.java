package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK's ad request (ad service, not rebuilt). */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

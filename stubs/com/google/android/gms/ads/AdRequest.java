package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest; only the members the app calls. A request carries
 * nothing: the stand-in AdView shows a placeholder for any request.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

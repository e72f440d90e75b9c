// Stand-in for Google's Mobile Ads SDK (not served by any registry here): only what MainActivity calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

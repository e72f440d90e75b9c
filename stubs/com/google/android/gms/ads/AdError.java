// Stand-in for Google's Mobile Ads SDK (not served by any registry here): only what MainActivity calls.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for Google's Mobile Ads SDK (not served by any registry here): only what MainActivity calls.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}

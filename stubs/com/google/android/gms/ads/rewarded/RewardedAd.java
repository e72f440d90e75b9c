// Stand-in for Google's Mobile Ads SDK (not served by any registry here): only what MainActivity calls.
// Loading always succeeds at once; showing tells the callback that the ad was shown, pays the
// stand-in ad unit's reward to the listener, then tells the callback that the ad was dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** The reward that the stand-in ad unit pays for one watched ad. */
    public static final int REWARD_AMOUNT = 10;

    private FullScreenContentCallback callback = new FullScreenContentCallback() {};

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        callback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem(REWARD_AMOUNT));
        callback.onAdDismissedFullScreenContent();
    }
}

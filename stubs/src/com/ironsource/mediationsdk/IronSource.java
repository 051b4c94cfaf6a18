// Stand-in for the IronSource ad SDK, which can't be had here: the members the app calls, no
// network and no real ads. It records what the app sets; after init a rewarded video is
// available, loadInterstitial makes an interstitial ready, and the show calls call the listener
// back on the main thread; loadBanner puts a plain "Ad" placeholder into the banner layout.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public final class IronSource {
    public enum AD_UNIT { OFFERWALL, INTERSTITIAL, REWARDED_VIDEO, BANNER }

    public static String appKey;
    public static String userId;
    public static Boolean consent;
    public static final Map<String, String> metaData = new HashMap<>();
    public static boolean rewardedVideoAvailable;
    public static boolean interstitialReady;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;

    /**
     * Always returns one fixed ID, while the real SDK returns the device's advertising ID.
     */
    public static String getAdvertiserId(Context context) {
        return "00000000-0000-0000-0000-000000000000";
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    /**
     * Marks a rewarded video available at once, with no network call, while the real SDK
     * initializes asynchronously and reports availability through the listener.
     */
    public static void init(Activity activity, String key, AD_UNIT... units) {
        appKey = key;
        rewardedVideoAvailable = true;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout layout) {
        TextView placeholder = new TextView(layout.getContext());
        placeholder.setText("Ad");
        layout.addView(placeholder);
        layout.bannerListener.onBannerAdLoaded();
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        RewardedVideoListener listener = rewardedVideoListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdRewarded(new Placement());
            listener.onRewardedVideoAdClosed();
        });
    }

    /**
     * Makes the interstitial ready at once and never calls onInterstitialAdReady, which the real
     * SDK calls when its asynchronous load finishes.
     */
    public static void loadInterstitial() {
        interstitialReady = true;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        interstitialReady = false;
        InterstitialListener listener = interstitialListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdClosed();
        });
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}

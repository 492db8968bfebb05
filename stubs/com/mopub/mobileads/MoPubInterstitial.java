/*
 * Stand-in for the MoPub ad SDK's interstitial, which no registry serves, and an ad service is not
 * rebuilt: it serves a blank ad, with no network and no key.
 */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener listener;
    private boolean ready;

    /**
     * Both arguments are ignored here; MoPub requests ads for this ad unit.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Makes the blank ad ready and tells the listener that it loaded. */
    public void load() {
        // Ready at once; MoPub loads over the network and reports later.
        ready = true;
        if (listener != null) {
            listener.onInterstitialLoaded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Tells the listener that a ready ad was shown. */
    public void show() {
        if (ready && listener != null) {
            listener.onInterstitialShown(this);
        }
    }

    /** Drops the ad and the listener; the interstitial is no longer ready. */
    public void destroy() {
        ready = false;
        listener = null;
    }
}

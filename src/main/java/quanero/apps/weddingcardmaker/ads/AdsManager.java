/*
 * Registered as lifecycle callbacks, it tracks the resumed activity through resume and pause, so
 * an interstitial has a screen to show over. The interstitial is loaded at construction when
 * show_ads is true and taken out of its field when shown. It is reloaded only after being
 * dismissed. Each loaded native ad goes to the caller's callback and is also kept as the latest
 * one in NativeAdProvider.
 */
package quanero.apps.weddingcardmaker.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import quanero.apps.weddingcardmaker.R;

/**
 * Loads and shows the app's ads: the banner's size, native ads for the grid's ad cells, and an
 * interstitial loaded ahead, shown before an editor opens. It follows the resumed activity, which
 * an interstitial is shown over.
 */
public class AdsManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Receives a loaded native ad with the grid position that it was asked for.
     */
    public interface NativeAdCallback {
        void onNativeAdLoaded(NativeAd nativeAd, int position);
    }

    private final Application application;
    private final NativeAdProvider nativeAdProvider = new NativeAdProvider();
    private InterstitialAd interstitialAd;
    private Activity resumedActivity;
    /**
     * Counts every showInterstitial call, whether or not an ad was shown; it starts at 0 for each
     * AdsManager.
     */
    private int interstitialCalls;

    public AdsManager(Application application, AdsConfig adsConfig) {
        this.application = application;
        // Built in Application.onCreate, so registration comes before any activity starts and the
        // first resume is seen.
        application.registerActivityLifecycleCallbacks(this);
        // With show_ads false nothing is loaded, so interstitialAd stays null and showInterstitial
        // always runs afterAd at once.
        if (adsConfig.shouldShowAds()) {
            loadInterstitial();
        }
    }

    /**
     * AdSize.BANNER when the screen is at least that wide, else null.
     */
    public AdSize getBannerAdSize() {
        int screenWidth = application.getResources().getDisplayMetrics().widthPixels;
        // BANNER is 320 by 50 dp, so a screen 300 dp wide gets null.
        return screenWidth >= AdSize.BANNER.getWidthInPixels(application) ? AdSize.BANNER : null;
    }

    public void loadNativeAd(int position, String adUnitId, NativeAdCallback callback) {
        // Each call builds its own loader. Only a loaded ad reaches the lambda, so a failed load
        // never calls back.
        AdLoader adLoader = new AdLoader.Builder(application, adUnitId).forNativeAd(nativeAd -> {
            // Stored before the callback runs, so the provider already returns this ad while the
            // caller handles it.
            nativeAdProvider.setNativeAd(nativeAd);
            callback.onNativeAdLoaded(nativeAd, position);
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fills the ad_unified layout from the ad, gives its media area the height, and hands the ad
     * to the view.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, int mediaHeightPx) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        mediaView.getLayoutParams().height = mediaHeightPx;
        adView.setMediaView(mediaView);
        // Called after the headline and media views are registered, so the ad is bound to them.
        adView.setNativeAd(nativeAd);
    }

    public NativeAdProvider getNativeAdProvider() {
        return nativeAdProvider;
    }

    /**
     * On every every-th call, shows the interstitial loaded ahead and runs afterAd once it
     * closes; otherwise, or with none loaded, runs afterAd at once.
     */
    public void showInterstitial(Runnable afterAd, int every) {
        interstitialCalls++;
        // every must be positive, since 0 makes the modulo throw. With every 2, call 1 gives 1 % 2
        // = 1 and runs afterAd now. Call 2 gives 0 and shows the ad if one is loaded and an
        // activity is resumed.
        if (interstitialAd == null || resumedActivity == null || interstitialCalls % every != 0) {
            afterAd.run();
            return;
        }
        InterstitialAd shown = interstitialAd;
        // Cleared before showing, so a call made while this ad is up can't show it again.
        interstitialAd = null;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The next ad is requested before afterAd runs.
                loadInterstitial();
                afterAd.run();
            }
        });
        shown.show(resumedActivity);
    }

    private void loadInterstitial() {
        InterstitialAd.load(application, application.getString(R.string.interstitial_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Only a successful load sets the field; a failed load leaves it null.
                interstitialAd = ad;
            }
        });
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compared first, so a pause reported for another activity doesn't clear the one that is
        // resumed.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    /**
     * Only resume and pause move resumedActivity; the remaining events need nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

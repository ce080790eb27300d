/*
 * Builds the app's single AdsConfig and AdsManager in onCreate and exposes them, and itself,
 * through a static instance.
 */
package quanero.apps.weddingcardmaker.application;

import android.app.Application;

import quanero.apps.weddingcardmaker.ads.AdsConfig;
import quanero.apps.weddingcardmaker.ads.AdsManager;

public class WeddingCardMakerApplication extends Application {

    private static WeddingCardMakerApplication instance;
    private AdsConfig adsConfig;
    private AdsManager adsManager;

    public static WeddingCardMakerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs. AdsConfig is built before AdsManager
        // because AdsManager's constructor reads it.
        instance = this;
        adsConfig = new AdsConfig(this);
        adsManager = new AdsManager(this, adsConfig);
    }

    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}

/*
 * Wraps a Context to read the show_ads flag.
 */
package quanero.apps.weddingcardmaker.ads;

import android.content.Context;

import quanero.apps.weddingcardmaker.R;

/**
 * The ads setting that ships with the app, the boolean resource show_ads.
 */
public class AdsConfig {

    private final Context context;

    public AdsConfig(Context context) {
        this.context = context;
    }

    public boolean shouldShowAds() {
        // Read from resources on every call; nothing is cached.
        return context.getResources().getBoolean(R.bool.show_ads);
    }
}

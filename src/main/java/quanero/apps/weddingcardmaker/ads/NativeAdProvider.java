/*
 * Holds one NativeAd reference that each native load replaces; only classes in the ads package can
 * set it.
 */
package quanero.apps.weddingcardmaker.ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Gives out the last native ad that AdsManager loaded, or null before one has loaded.
 */
public class NativeAdProvider {

    private NativeAd nativeAd;

    void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}

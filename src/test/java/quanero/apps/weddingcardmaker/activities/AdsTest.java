/*
 * Robolectric tests of the grid screen's ad slots: the banner container, the native ad cell at
 * position 12, and the interstitial shown on every nth call through AdsManager. Each test starts
 * the screen with Host and reads views back from it.
 */
package quanero.apps.weddingcardmaker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import quanero.apps.weddingcardmaker.R;
import quanero.apps.weddingcardmaker.ads.AdsManager;
import quanero.apps.weddingcardmaker.application.WeddingCardMakerApplication;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void tearDown() {
        // Glide keeps a static instance, so it is reset between tests, each of which gets a fresh
        // application.
        Glide.tearDown();
    }

    @Test
    public void loadedBannerSlidesIntoItsContainer() {
        ShapeImagesActivityDownloadMain activity = Host.start("key", 1).get();
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        // 50 dp is BANNER's height.
        assertEquals(activity.dpToPx(50, activity), container.getHeight());
    }

    @Test
    @Config(qualifiers = "w300dp")
    public void bannerContainerIsHiddenWhenNoBannerSizeFits() {
        ShapeImagesActivityDownloadMain activity = Host.start("key", 1).get();
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void adCellShowsANativeAd() {
        ShapeImagesActivityDownloadMain activity = Host.start("key", 1).get();
        // Cell 12 is an ad cell; GridTest shows it spanning both columns.
        FrameLayout placeholder = Host.cell(activity, 12).findViewById(R.id.popup_ad_placeholder);
        NativeAdView adView = (NativeAdView) placeholder.getChildAt(0);
        assertEquals("Ad", ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        // A filled ad cell is 320 dp tall.
        assertEquals(activity.dpToPx(320, activity), placeholder.getLayoutParams().height);
    }

    @Test
    public void adCellWithNoAdShrinks() {
        // There is no active network before the screen starts, so the ad cell gets no ad.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShapeImagesActivityDownloadMain offline = Host.start("key", 1).get();
        FrameLayout empty = Host.cell(offline, 12).findViewById(R.id.popup_ad_placeholder);
        assertEquals(0, empty.getChildCount());
        // An empty ad cell shrinks to 100 dp.
        assertEquals(offline.dpToPx(100, offline), empty.getLayoutParams().height);
    }

    @Test
    public void interstitialOnEveryNthCallRunsAfterAdOnceItCloses() {
        // Starts the screen so that an activity is resumed for the ad to show over; the fresh
        // application gives a call counter starting at 0.
        Host.start("key", 2);
        AdsManager adsManager = WeddingCardMakerApplication.getInstance().getAdsManager();
        AtomicInteger afterAd = new AtomicInteger();
        adsManager.showInterstitial(afterAd::incrementAndGet, 2);
        // Call 1: 1 % 2 is not 0, so afterAd runs at once.
        assertEquals(1, afterAd.get());
        adsManager.showInterstitial(afterAd::incrementAndGet, 2);
        // Call 2: 2 % 2 is 0, so the ad is shown and afterAd waits for its dismissal.
        assertEquals(1, afterAd.get());
        shadowOf(Looper.getMainLooper()).idle();
        // afterAd now runs only from the dismissal callback, so idling the main looper must have
        // closed the ad.
        assertEquals(2, afterAd.get());
    }
}

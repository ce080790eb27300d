/*
 * Moves the activity's banner ad view into its ad container once an ad has loaded, then slides it
 * into view. The activity is kept in a field, and its container and banner are read through its
 * static accessors on each call.
 */
package quanero.apps.weddingcardmaker.activities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdListener;

import quanero.apps.weddingcardmaker.R;

class BannerAdListener extends AdListener {

    final ShapeImagesActivityDownloadMain activity;

    BannerAdListener(ShapeImagesActivityDownloadMain activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Emptying the container first takes the banner out of it if an earlier load already added
        // it, so the addView below never meets a view that still has a parent.
        ShapeImagesActivityDownloadMain.getAdViewContainer(activity).removeAllViews();
        Animation slideDownAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.banner_slide_down);
        ShapeImagesActivityDownloadMain.getBannerAdView(activity).setVisibility(View.INVISIBLE);
        ShapeImagesActivityDownloadMain.getAdViewContainer(activity).addView(ShapeImagesActivityDownloadMain.getBannerAdView(activity));
        ShapeImagesActivityDownloadMain.getBannerAdView(activity).setVisibility(View.VISIBLE);
        ShapeImagesActivityDownloadMain.getBannerAdView(activity).startAnimation(slideDownAnim);
    }
}

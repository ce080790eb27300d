/*
 * Shows a two-column grid of templates for one of three layouts, built from bundled templates,
 * downloaded files or remote image URLs, with a native ad cell every 13th position, and opens an
 * editor for the tapped template. onCreate reads the layout and mode flags and copies a bundled
 * audio asset to storage. startLoading then runs prepareMode on an I/O thread to fill items and
 * adIndexes, and setupGrid attaches the adapter after a 1.5 s delay. Tapping a remote cell
 * downloads it and swaps its entry for the local path, while any other cell opens an editor.
 */
package quanero.apps.weddingcardmaker.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import quanero.apps.weddingcardmaker.GridLayoutManager.GridLayoutManagerWrapper;
import quanero.apps.weddingcardmaker.R;
import quanero.apps.weddingcardmaker.SpinView;
import quanero.apps.weddingcardmaker.StorageUtils;
import quanero.apps.weddingcardmaker.ads.NativeAdProvider;
import quanero.apps.weddingcardmaker.application.WeddingCardMakerApplication;
import quanero.apps.weddingcardmaker.MediaScanner;
import quanero.apps.weddingcardmaker.BackgroundTasks;
import quanero.apps.weddingcardmaker.image_down_loading.ProgressHud;
import quanero.apps.weddingcardmaker.NetworkUtils;

public class ShapeImagesActivityDownloadMain extends AppCompatActivity {

    /**
     * layoutType picks the layout (1 to 3). tappedPosition is the tapped cell.
     * For remote cells it is the grid index, ads included. For local cells it is that index minus
     * the ads before it.
     */
    private int layoutType, tappedPosition, selectedPosition, placeholderRes, scrollPosition;
    /**
     * returnToTask is set by onNewIntent on a reorder-to-front intent and read by finish.
     * isRestart comes only from the "restart" extra, and prepareMode clears it after scrolling.
     * resultProcessStarted is only restored and saved back.
     */
    private boolean returnToTask, isRestart, cameFromMain, isInvitationMaker, resultProcessStarted, isVideoCreation;
    /**
     * Order is: bundled entries from bundledTemplates, then local paths or remote URLs, then native
     * ad slots inserted at the indexes in adIndexes. An Integer entry is passed to the editor as
     * "selected_image", and any other entry as a path string.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    /**
     * Holds the startLoading subscription. onDestroy disposes it and sets it to null, and the
     * download callback reads null as the sign that the activity was destroyed while downloading.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Grid positions of ad slots, filled by prepareMode in ascending order. getItemViewType,
     * countAdsBefore and loadNativeAds all read it, and countAdsBefore depends on that order.
     */
    private final ArrayList<Integer> adIndexes = new ArrayList<>();
    /**
     * Every ad handed to onNativeAdLoaded while the activity was alive, kept so onDestroy can
     * release them.
     */
    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Keys are remoteUrls entries and values are the localNames entries at the same index. The
     * download looks up the tapped cell's URL here to find what to fetch.
     */
    private final HashMap<String, String> urlToFileMap = new HashMap<>();
    /**
     * Rebuilt by loadLocalCache: for each template, either its downloaded file path or its remote
     * URL, in template order.
     */
    private final ArrayList<String> localPaths = new ArrayList<>();
    private GridLayoutManagerWrapper layoutManager;
    /**
     * Saved layout manager state from the instance bundle or from the restart extras, applied in
     * setupGrid.
     */
    private Parcelable recyclerState;
    /**
     * downloadDir is the layout folder that downloads are written into. audioSampleFile is the
     * timestamped audio copy made in onCreate and passed to the video editor as "audio_sample".
     */
    private File downloadDir, audioSampleFile;
    private BackgroundTasks.AsyncCallback<String> downloadTask;
    /**
     * Used to create the ProgressHud and for the network check before a download. onDestroy clears
     * it.
     */
    private WeakReference<ShapeImagesActivityDownloadMain> weakActivity;
    private Integer[] bundledTemplates;
    /**
     * localNames and remoteUrls are set together by prepareMode from the arrays for the current
     * layout and must have matching indexes.
     */
    private String[] localNames, remoteUrls;
    /**
     * folderPath is the hidden per-layout folder under the app's base storage folder. Downloads
     * are saved there and loadLocalCache reads from it.
     */
    private String folderPath, nativeAdId;
    private FrameLayout adViewContainer;
    private AdView adView;
    private SpinView progressBar;
    private ProgressHud progressHud;
    private RecyclerView gridView;
    /**
     * adLayoutParams (320 dp tall) sizes a slot holding an ad, and smallLayoutParams (100 dp)
     * sizes an empty slot. itemLayoutParams is one object shared by every image cell, replaced
     * each time an ImageHolder is created.
     */
    private RelativeLayout.LayoutParams adLayoutParams, smallLayoutParams, itemLayoutParams;
    private GridAdapter adapter;
    private NativeAdProvider adProvider;
    /**
     * Starts as the provider's preloaded ad, which prepareMode puts into every ad slot.
     * onBindViewHolder then overwrites it with the ad of the slot it last bound.
     */
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    /**
     * The 24 remote templates for layout 3, shown and downloaded in this order.
     */
    private final String[] squareImageUrls = new String[]{
            "https://templates.example/cards/square/square_7.jpg",
            "https://templates.example/cards/square/square_8.jpg",
            "https://templates.example/cards/square/square_9.jpg",
            "https://templates.example/cards/square/square_10.jpg",
            "https://templates.example/cards/square/square_11.jpg",
            "https://templates.example/cards/square/square_12.jpg",
            "https://templates.example/cards/square/square_13.jpg",
            "https://templates.example/cards/square/square_14.jpg",
            "https://templates.example/cards/square/square_15.jpg",
            "https://templates.example/cards/square/square_16.jpg",
            "https://templates.example/cards/square/square_17.jpg",
            "https://templates.example/cards/square/square_18.jpg",
            "https://templates.example/cards/square/square_19.jpg",
            "https://templates.example/cards/square/square_20.jpg",
            "https://templates.example/cards/square/square_21.jpg",
            "https://templates.example/cards/square/square_22.jpg",
            "https://templates.example/cards/square/square_23.jpg",
            "https://templates.example/cards/square/square_24.jpg",
            "https://templates.example/cards/square/square_25.jpg",
            "https://templates.example/cards/square/square_26.jpg",
            "https://templates.example/cards/square/square_27.jpg",
            "https://templates.example/cards/square/square_28.jpg",
            "https://templates.example/cards/square/square_29.jpg",
            "https://templates.example/cards/square/square_30.jpg",
    };
    /**
     * Paired with squareImageUrls by index. loadLocalCache compares only the text after the last
     * '/' with file names, and the download fetches this entry, so each entry must be a full URL.
     */
    private final String[] squareImageNames = new String[]{
            "https://templates.example/cards/square/square_7.jpg",
            "https://templates.example/cards/square/square_8.jpg",
            "https://templates.example/cards/square/square_9.jpg",
            "https://templates.example/cards/square/square_10.jpg",
            "https://templates.example/cards/square/square_11.jpg",
            "https://templates.example/cards/square/square_12.jpg",
            "https://templates.example/cards/square/square_13.jpg",
            "https://templates.example/cards/square/square_14.jpg",
            "https://templates.example/cards/square/square_15.jpg",
            "https://templates.example/cards/square/square_16.jpg",
            "https://templates.example/cards/square/square_17.jpg",
            "https://templates.example/cards/square/square_18.jpg",
            "https://templates.example/cards/square/square_19.jpg",
            "https://templates.example/cards/square/square_20.jpg",
            "https://templates.example/cards/square/square_21.jpg",
            "https://templates.example/cards/square/square_22.jpg",
            "https://templates.example/cards/square/square_23.jpg",
            "https://templates.example/cards/square/square_24.jpg",
            "https://templates.example/cards/square/square_25.jpg",
            "https://templates.example/cards/square/square_26.jpg",
            "https://templates.example/cards/square/square_27.jpg",
            "https://templates.example/cards/square/square_28.jpg",
            "https://templates.example/cards/square/square_29.jpg",
            "https://templates.example/cards/square/square_30.jpg",
    };

    /**
     * The 24 remote templates for layout 2, shown and downloaded in this order.
     */
    private final String[] portraitImageUrls = new String[]{
            "https://templates.example/cards/portrait/vertical_7.jpg",
            "https://templates.example/cards/portrait/vertical_8.jpg",
            "https://templates.example/cards/portrait/vertical_9.jpg",
            "https://templates.example/cards/portrait/vertical_10.jpg",
            "https://templates.example/cards/portrait/vertical_11.jpg",
            "https://templates.example/cards/portrait/vertical_12.jpg",
            "https://templates.example/cards/portrait/vertical_13.jpg",
            "https://templates.example/cards/portrait/vertical_14.jpg",
            "https://templates.example/cards/portrait/vertical_15.jpg",
            "https://templates.example/cards/portrait/vertical_16.jpg",
            "https://templates.example/cards/portrait/vertical_17.jpg",
            "https://templates.example/cards/portrait/vertical_18.jpg",
            "https://templates.example/cards/portrait/vertical_19.jpg",
            "https://templates.example/cards/portrait/vertical_20.jpg",
            "https://templates.example/cards/portrait/vertical_21.jpg",
            "https://templates.example/cards/portrait/vertical_22.jpg",
            "https://templates.example/cards/portrait/vertical_23.jpg",
            "https://templates.example/cards/portrait/vertical_24.jpg",
            "https://templates.example/cards/portrait/vertical_25.jpg",
            "https://templates.example/cards/portrait/vertical_26.jpg",
            "https://templates.example/cards/portrait/vertical_27.jpg",
            "https://templates.example/cards/portrait/vertical_28.jpg",
            "https://templates.example/cards/portrait/vertical_29.jpg",
            "https://templates.example/cards/portrait/vertical_30.jpg",
    };
    /**
     * Paired with portraitImageUrls by index, and used the same way as squareImageNames.
     */
    private final String[] portraitImageNames = new String[]{
            "https://templates.example/cards/portrait/vertical_7.jpg",
            "https://templates.example/cards/portrait/vertical_8.jpg",
            "https://templates.example/cards/portrait/vertical_9.jpg",
            "https://templates.example/cards/portrait/vertical_10.jpg",
            "https://templates.example/cards/portrait/vertical_11.jpg",
            "https://templates.example/cards/portrait/vertical_12.jpg",
            "https://templates.example/cards/portrait/vertical_13.jpg",
            "https://templates.example/cards/portrait/vertical_14.jpg",
            "https://templates.example/cards/portrait/vertical_15.jpg",
            "https://templates.example/cards/portrait/vertical_16.jpg",
            "https://templates.example/cards/portrait/vertical_17.jpg",
            "https://templates.example/cards/portrait/vertical_18.jpg",
            "https://templates.example/cards/portrait/vertical_19.jpg",
            "https://templates.example/cards/portrait/vertical_20.jpg",
            "https://templates.example/cards/portrait/vertical_21.jpg",
            "https://templates.example/cards/portrait/vertical_22.jpg",
            "https://templates.example/cards/portrait/vertical_23.jpg",
            "https://templates.example/cards/portrait/vertical_24.jpg",
            "https://templates.example/cards/portrait/vertical_25.jpg",
            "https://templates.example/cards/portrait/vertical_26.jpg",
            "https://templates.example/cards/portrait/vertical_27.jpg",
            "https://templates.example/cards/portrait/vertical_28.jpg",
            "https://templates.example/cards/portrait/vertical_29.jpg",
            "https://templates.example/cards/portrait/vertical_30.jpg",
    };

    /**
     * The 24 remote templates for layout 1, shown and downloaded in this order.
     */
    private final String[] horizontalImageUrls = new String[]{
            "https://templates.example/cards/horizontal/horizontal_7.jpg",
            "https://templates.example/cards/horizontal/horizontal_8.jpg",
            "https://templates.example/cards/horizontal/horizontal_9.jpg",
            "https://templates.example/cards/horizontal/horizontal_10.jpg",
            "https://templates.example/cards/horizontal/horizontal_11.jpg",
            "https://templates.example/cards/horizontal/horizontal_12.jpg",
            "https://templates.example/cards/horizontal/horizontal_13.jpg",
            "https://templates.example/cards/horizontal/horizontal_14.jpg",
            "https://templates.example/cards/horizontal/horizontal_15.jpg",
            "https://templates.example/cards/horizontal/horizontal_16.jpg",
            "https://templates.example/cards/horizontal/horizontal_17.jpg",
            "https://templates.example/cards/horizontal/horizontal_18.jpg",
            "https://templates.example/cards/horizontal/horizontal_19.jpg",
            "https://templates.example/cards/horizontal/horizontal_20.jpg",
            "https://templates.example/cards/horizontal/horizontal_21.jpg",
            "https://templates.example/cards/horizontal/horizontal_22.jpg",
            "https://templates.example/cards/horizontal/horizontal_23.jpg",
            "https://templates.example/cards/horizontal/horizontal_24.jpg",
            "https://templates.example/cards/horizontal/horizontal_25.jpg",
            "https://templates.example/cards/horizontal/horizontal_26.jpg",
            "https://templates.example/cards/horizontal/horizontal_27.jpg",
            "https://templates.example/cards/horizontal/horizontal_28.jpg",
            "https://templates.example/cards/horizontal/horizontal_29.jpg",
            "https://templates.example/cards/horizontal/horizontal_30.jpg",
    };

    /**
     * Paired with horizontalImageUrls by index, and used the same way as squareImageNames.
     */
    private final String[] horizontalImageNames = new String[]{
            "https://templates.example/cards/horizontal/horizontal_7.jpg",
            "https://templates.example/cards/horizontal/horizontal_8.jpg",
            "https://templates.example/cards/horizontal/horizontal_9.jpg",
            "https://templates.example/cards/horizontal/horizontal_10.jpg",
            "https://templates.example/cards/horizontal/horizontal_11.jpg",
            "https://templates.example/cards/horizontal/horizontal_12.jpg",
            "https://templates.example/cards/horizontal/horizontal_13.jpg",
            "https://templates.example/cards/horizontal/horizontal_14.jpg",
            "https://templates.example/cards/horizontal/horizontal_15.jpg",
            "https://templates.example/cards/horizontal/horizontal_16.jpg",
            "https://templates.example/cards/horizontal/horizontal_17.jpg",
            "https://templates.example/cards/horizontal/horizontal_18.jpg",
            "https://templates.example/cards/horizontal/horizontal_19.jpg",
            "https://templates.example/cards/horizontal/horizontal_20.jpg",
            "https://templates.example/cards/horizontal/horizontal_21.jpg",
            "https://templates.example/cards/horizontal/horizontal_22.jpg",
            "https://templates.example/cards/horizontal/horizontal_23.jpg",
            "https://templates.example/cards/horizontal/horizontal_24.jpg",
            "https://templates.example/cards/horizontal/horizontal_25.jpg",
            "https://templates.example/cards/horizontal/horizontal_26.jpg",
            "https://templates.example/cards/horizontal/horizontal_27.jpg",
            "https://templates.example/cards/horizontal/horizontal_28.jpg",
            "https://templates.example/cards/horizontal/horizontal_29.jpg",
            "https://templates.example/cards/horizontal/horizontal_30.jpg",
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shape_images);
        overridePendingTransition(R.anim.slide_left_in_pending, R.anim.slide_left_out_pending);
        try {
            // A saved state takes priority over the intent extras. Only the intent branch reads
            // "restart", so a recreated activity never re-scrolls from stale extras.
            if (savedInstanceState != null) {
                // A missing "key" falls back to layout 1.
                layoutType = savedInstanceState.getInt("key", 1);
                cameFromMain = savedInstanceState.getBoolean("main", false);
                isVideoCreation = savedInstanceState.getBoolean("video_creation", false);
                isInvitationMaker = savedInstanceState.getBoolean("invitation_maker", false);
                recyclerState = savedInstanceState.getParcelable("rPosition");
                resultProcessStarted = savedInstanceState.getBoolean("isResultProcessStarted", false);
            } else {
                // With no extras, layoutType stays 0 and none of prepareMode's cases match.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    layoutType = extras.getInt("key", 1);
                    cameFromMain = extras.getBoolean("main", false);
                    isVideoCreation = extras.getBoolean("video_creation", false);
                    isInvitationMaker = extras.getBoolean("invitation_maker", false);
                }
                if (extras != null) {
                    isRestart = extras.getBoolean("restart", false);
                    if (isRestart) {
                        // These extras are written by the download callback when it relaunches the
                        // activity. scrollPosition is the tapped grid index and rPosition is the
                        // grid's saved state.
                        scrollPosition = extras.getInt("scrollPosition", 0);
                        recyclerState = extras.getParcelable("rPosition");
                    }
                }
            }
            TextView title = findViewById(R.id.wedding_background);
            // Each word is wrapped in its own font tag. With the video flag the title is "Wedding
            // Video Maker", otherwise "Wedding Card Maker", and the middle word gets its own
            // color.
            String wedding = colorText("Wedding", "#C51717");
            String topTitle;
            String maker = colorText("Maker", "#008631");
            if (isVideoCreation) {
                String video = colorText("Video", "#f7bf12");
                topTitle = wedding + " " + video + " " + maker;
            } else {
                String card = colorText("Card", "#f7bf12");
                topTitle = wedding + " " + card + " " + maker;
            }
            title.setText(Html.fromHtml(topTitle));

            findViewById(R.id.back).setOnClickListener(this::onBackClicked);
            weakActivity = new WeakReference<>(this);
            progressBar = findViewById(R.id.progress_bar);
            // A non-cancellable spinner with the "downloading" label, shown and dismissed only by
            // downloadInBackground.
            progressHud = ProgressHud.create(weakActivity.get()).setStyle(ProgressHud.ProgressStyle.SPIN_INDETERMINATE).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_color)).setDimAmount(0.5f).setCornerRadius(2.0f).setCancellable(false).setLabel(getResources().getString(R.string.downloading), getResources().getColor(R.color.gray)).setAnimationSpeed(2);

            gridView = findViewById(R.id.grid_view);
            gridView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.learn_layout_animation_fall_down));

            // Returns at once. prepareMode runs on an I/O thread while the rest of onCreate copies
            // the audio asset.
            startLoading();

            AssetManager assetManager = getAssets();
            InputStream inputStream = null;
            try {
                // The whole asset is read into memory in 50-byte chunks and then written out in
                // one call.
                inputStream = assetManager.open("ringtones/wedding_music_1.mp3");
            } catch (IOException e) {
                e.printStackTrace();
            }
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            int chunkSize = 50;
            ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
            int readLength;
            byte[] bufByte = new byte[chunkSize];
            try {
                while ((readLength = bufferedInputStream.read(bufByte, 0, chunkSize)) != -1) {
                    dataBuffer.write(bufByte, 0, readLength);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The base folder that also holds the per-layout folders set in prepareMode. It is
            // created if missing.
            File sdcardPath = new File(StorageUtils.getBasePath(getApplicationContext()), "/WEDDING CARD MAKER");
            if (!sdcardPath.exists()) {
                sdcardPath.mkdirs();
            }
            // The name carries a timestamp to the second, so each onCreate writes a new copy.
            audioSampleFile = new File(sdcardPath, newAudioFileName());
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(audioSampleFile);
                // The stream is closed here and again in finally; closing a FileOutputStream a
                // second time has no effect.
                fileOutputStream.write(dataBuffer.toByteArray());

                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (
                    IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Banner ad
            if (WeddingCardMakerApplication.getInstance().getAdsConfig().shouldShowAds()) {
                adViewContainer = findViewById(R.id.ad_view_container);
                // post defers loadBannerAd to a later pass of the main thread's queue, after
                // onCreate returns, when the container's layout params can be read and replaced.
                adViewContainer.post(this::loadBannerAd);
            }

        } catch (Exception e) {
            // Any exception here is only printed, and the setup steps after it are skipped.
            e.printStackTrace();
        }
    }

    /**
     * The color goes into the tag without quotes, so it must contain no spaces, for example
     * "#C51717".
     */
    private String colorText(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Multiplies dp by densityDpi / 160 and truncates. For example, 2 dp at 420 dpi gives 2 ×
     * 2.625 = 5.25, so 5 px.
     */
    public int dpToPx(float dp, Context context) {
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the index of the first ad slot above index, which is the number of slots at or below
     * it. With slots 12 and 25, index 5 gives 0, index 20 gives 1 and index 30 gives 2.
     */
    private int countAdsBefore(int index) {
        if (adIndexes.size() > 0) {
            for (int i = 0; i < adIndexes.size(); i++) {
                if (index < adIndexes.get(i)) {
                    return i;
                }
            }
        }
        return adIndexes.size();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Only when this activity is not the task root and was last reached through a
            // reorder-to-front intent does it bring its task forward without a user-action flag.
            if (!isTaskRoot() && returnToTask) {
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                Objects.requireNonNull(activityManager).moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops prepareMode's pipeline. Setting the field to null afterwards is what the
            // download callback checks to decide whether to relaunch.
            disposables.dispose();
            disposables = null;


            if (weakActivity != null) {
                weakActivity.clear();
                weakActivity = null;
            }
            if (downloadTask != null) {
                // Asks the pending download to cancel. Its callback may still run and see the null
                // disposables.
                downloadTask.cancel(true);
            }
            // The last loaded ad stays: the provider gives it to the next grid.
            for (NativeAd loadedAd : nativeAds) {
                if (loadedAd != adProvider.getNativeAd()) {
                    loadedAd.destroy();
                }
            }
            adProvider = null;
            if (nativeAdView != null) {
                // Only the ad view from the last bound slot is kept in this field, so only that
                // one is destroyed here.
                nativeAdView.destroy();
                nativeAdView = null;
            }
            nativeAd = null;
            if (adViewContainer != null) {
                // The banner is taken out of its container before it is destroyed.
                adViewContainer.removeAllViews();
            }
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Remembered so that finish brings this task back to the front.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            returnToTask = true;
        }
        try {
            Bundle extras = intent.getExtras();
            // Replays the fall-down animation and the slide transition whenever the instance is
            // reused.
            gridView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.learn_layout_animation_fall_down));
            overridePendingTransition(R.anim.slide_left_in_pending, R.anim.slide_left_out_pending);
            if (extras != null) {
                // Another layout rebuilds the grid, as onCreate does.
                boolean layoutChanged = extras.getInt("key", 1) != layoutType;
                layoutType = extras.getInt("key", 1);
                cameFromMain = extras.getBoolean("main", false);
                isInvitationMaker = extras.getBoolean("invitation_maker", false);
                isVideoCreation = extras.getBoolean("video_creation", false);
                if (layoutChanged) {
                    // Detaching the adapter first keeps the grid from binding cells from items
                    // while prepareMode clears and refills it on the I/O thread.
                    gridView.setAdapter(null);
                    startLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When not opened from the main screen, back opens the editor for the current mode instead
        // of finishing. The video flag picks DetailsActivity with the audio file, the invitation
        // flag picks InvitationVideoMakerActivity, layout 1 the landscape editor and any other
        // layout InvitationEditActivity.
        if (!cameFromMain) {
            Intent intent;
            if (isVideoCreation) {
                intent = new Intent(getApplicationContext(), DetailsActivity.class);
                intent.putExtra("audio_sample", audioSampleFile.getAbsolutePath());
                // Cleared so that later back presses or taps on this instance no longer go to the
                // video screen.
                isVideoCreation = false;
            } else if (isInvitationMaker) {
                intent = new Intent(getApplicationContext(), InvitationVideoMakerActivity.class);
            } else if (layoutType == 1) {
                intent = new Intent(getApplicationContext(), InvitationLandscapeEditActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), InvitationEditActivity.class);
            }
            intent.putExtra("value", layoutType);
            intent.putExtra("fromMain", cameFromMain);
            // selectedPosition is the last cell sent to an editor, or 0 if none was. Integer
            // entries are bundled templates and are sent as an id; every other entry is sent as a
            // path string.
            if (items.get(selectedPosition) instanceof Integer) {
                intent.putExtra("selected_image", (Integer) items.get(selectedPosition));
            } else {
                intent.putExtra("selected_imagePath", items.get(selectedPosition).toString());
            }
            // Reorder-to-front brings an existing editor instance forward instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            overridePendingTransition(R.anim.slide_right_out_pending, R.anim.slide_right_in_pending);
            startActivity(intent);
        } else {
            // Opened from the main screen, back behaves normally, with the slide-right transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_right_out_pending, R.anim.slide_right_in_pending);
            finish();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Stores the extras that onCreate reads back and the last tapped cell.
            // "isActivityResult" is written only once a result process has started.
            outState.putInt("key", layoutType);
            outState.putBoolean("main", cameFromMain);
            outState.putBoolean("video_creation", isVideoCreation);
            outState.putBoolean("invitation_maker", isInvitationMaker);
            // Under "selectedPosition" this writes tappedPosition, the last tapped cell, not the
            // field of that name.
            outState.putInt("selectedPosition", tappedPosition);
            outState.putBoolean("isResultProcessStarted", resultProcessStarted);
            if (resultProcessStarted) {
                outState.putBoolean("isActivityResult", true);
            }
            if (gridView.getLayoutManager() != null) {
                // Saved under "rPosition", which onCreate reads back into recyclerState for
                // setupGrid.
                outState.putParcelable("rPosition", gridView.getLayoutManager().onSaveInstanceState());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single empty-string emission, used only so that startLoading can run prepareMode through a
     * scheduler.
     */
    private static Observable<String> emptyObservable() {
        return Observable.just("");
    }

    private String newAudioFileName() {
        String dateFormat = "yyyy_MMM_dd_HH_mm_ss";
        // Locale.ENGLISH keeps the MMM month abbreviation the same whatever the device language.
        // Names are unique only down to the second.
        String timeStamp = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(new Date());
        // Return audio file name
        return "audio_" + timeStamp + ".mp3";
    }

    private void mapRemoteToLocal() {
        try {
            // Pairs entries by index. If remoteUrls is shorter, the out-of-bounds exception is
            // caught after the earlier pairs are stored. The map is never cleared, so pairs from
            // an earlier layout remain.
            for (int i = 0; i < localNames.length; i++) {
                urlToFileMap.put(remoteUrls[i], localNames[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLocalCache() {
        try {
            localPaths.clear();
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File[] files = folder.listFiles();
            // An empty or unreadable folder (listFiles returns null on error) means nothing is
            // downloaded, so every template is shown by its remote URL.
            if (files == null || files.length <= 0) {
                if (remoteUrls.length > 0) Collections.addAll(localPaths, remoteUrls);
                return;
            }
            if (localNames.length > 0) {
                // Use the downloaded copy when present, otherwise the remote URL
                boolean matchedFile = false;
                for (int i = 0; i < localNames.length; i++) {
                    // Only the part after the last '/' is compared with file names. This matches
                    // how downloads are named.
                    String localName = localNames[i].substring(localNames[i].lastIndexOf("/") + 1);
                    for (File localFile : files) {
                        if (localName.equals(localFile.getName())) {
                            localPaths.add(localFile.getAbsolutePath());
                            matchedFile = true;
                            break;
                        }
                    }
                    // matchedFile is reset after each hit so one match does not mark later names
                    // as found. For example, names A and B with only A on disk give [pathA, urlB].
                    if (!matchedFile) {
                        localPaths.add(remoteUrls[i]);
                    } else {
                        matchedFile = false;
                    }
                }
            } else {
                // Without a name list, every file in the folder not ending in "txt" is shown.
                addLocalFiles(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLocalFiles(File[] files) {
        try {
            // LASTMODIFIED_COMPARATOR sorts oldest first, so the newest file appears last.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            for (File file : files) {
                if (!file.getName().endsWith("txt")) {
                    localPaths.add(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on an I/O thread from startLoading. It picks the data for the layout, rebuilds items,
     * adIndexes and localPaths, and creates a fresh adapter. The argument is not used; the empty
     * return value only feeds map. Exceptions are printed and can leave the lists partly built.
     */
    private String prepareMode(String emptyPayload) {
        try {
            // The ad slot sizes are built once per load and reused by every ad bind.
            adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(320f, getApplicationContext()));
            int adSideMargin = dpToPx(2f, getApplicationContext());
            int adVerticalMargin = dpToPx(20f, getApplicationContext());
            adLayoutParams.setMargins(adSideMargin, adVerticalMargin, adSideMargin, adVerticalMargin);
            smallLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(100f, getApplicationContext()));


            // Each case sets the placeholder drawable, storage folder, name and URL arrays,
            // bundled templates and ad provider. If the provider is null, nativeAd keeps its
            // earlier value.
            switch (layoutType) {

                case 1:

                    placeholderRes = R.drawable.loadinghorizontal;
                    folderPath = StorageUtils.getBasePath(getApplicationContext()) + "/WEDDING CARD MAKER/.horizontal";
                    localNames = horizontalImageNames;
                    remoteUrls = horizontalImageUrls;
                    bundledTemplates = BundledTemplates.horizontal;
                    nativeAdId = getString(R.string.common_native_id);
                    adProvider = WeddingCardMakerApplication.getInstance().getAdsManager().getNativeAdProvider();
                    if (adProvider != null) {
                        nativeAd = adProvider.getNativeAd();
                    }
                    break;


                case 2:
                    placeholderRes = R.drawable.loadingvertical;
                    folderPath = StorageUtils.getBasePath(getApplicationContext()) + "/WEDDING CARD MAKER/.vertical";
                    localNames = portraitImageNames;
                    remoteUrls = portraitImageUrls;
                    bundledTemplates = BundledTemplates.vertical;
                    nativeAdId = getString(R.string.common_native_id);
                    adProvider = WeddingCardMakerApplication.getInstance().getAdsManager().getNativeAdProvider();
                    if (adProvider != null) {
                        nativeAd = adProvider.getNativeAd();
                    }
                    break;


                case 3:
                    folderPath = StorageUtils.getBasePath(getApplicationContext()) + "/WEDDING CARD MAKER/.square";
                    placeholderRes = R.drawable.loadingsquare;
                    localNames = squareImageNames;
                    remoteUrls = squareImageUrls;
                    bundledTemplates = BundledTemplates.square;
                    nativeAdId = getString(R.string.common_native_id);
                    adProvider = WeddingCardMakerApplication.getInstance().getAdsManager().getNativeAdProvider();
                    if (adProvider != null) {
                        nativeAd = adProvider.getNativeAd();
                    }
                    break;
            }
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // All three lists are cleared before refilling, so a layout change from onNewIntent
            // does not mix entries from two layouts.
            items.clear();
            adIndexes.clear();
            localPaths.clear();
            mapRemoteToLocal();
            loadLocalCache();

            if (bundledTemplates != null) {
                // Bundled templates always come first, so their Integer entries take the lowest
                // grid positions.
                items.addAll(Arrays.asList(bundledTemplates));
            }
            if (isRestart) {
                adapter = new GridAdapter("downloaded_latest");
            } else {
                adapter = new GridAdapter("downloaded_previously");
            }
            // Templates follow in localNames order. Slots are inserted afterwards, so every later
            // entry shifts by one.
            items.addAll(localPaths);
            // Every 13th cell holds a native ad
            for (int index = 12; index < items.size(); index += 13) {
                adIndexes.add(index);
                items.add(index, nativeAd);
            }
            if (isRestart) {
                // Scrolls to one cell before the saved tapped index, then clears the flag so a
                // later reload does not scroll again.
                gridView.scrollToPosition(scrollPosition - 1);
                isRestart = false;
            }
            if (NetworkUtils.isConnected(getApplicationContext())) {
                // Ad requests are made only when online; otherwise the slots keep the preloaded ad
                // or null.
                loadNativeAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void loadNativeAds() {
        try {
            for (int i = 0; i < adIndexes.size(); i++) {
                // Each request carries its slot index. onNativeAdLoaded writes the returned ad at
                // the position it receives.
                WeddingCardMakerApplication.getInstance().getAdsManager().loadNativeAd(adIndexes.get(i), nativeAdId, this::onNativeAdLoaded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoading() {

        // prepareMode runs on Schedulers.io() and the observer runs on the main thread. onStart
        // runs at subscription, before prepareMode, to show the spinner, and onComplete hands off
        // to reloadOnUi. The subscription is added to disposables so onDestroy can stop it.
        disposables.add(emptyObservable().map(this::prepareMode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
            @Override
            protected void onStart() {
                super.onStart();
                try {
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(String value) {

            }


            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onComplete() {
                try {
                    reloadOnUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {


            }
        }));
    }

    private void setupGrid() {
        try {
            progressBar.setVisibility(View.GONE);
            gridView.setHasFixedSize(true);
            // Two columns; GridSpanLookup makes ad slots span both.
            layoutManager = new GridLayoutManagerWrapper(getApplicationContext(), 2);
            layoutManager.setSpanSizeLookup(new GridSpanLookup(this));
            // Restoring before the manager is attached means the first layout already uses the
            // saved scroll offset.
            if (recyclerState != null) {
                layoutManager.onRestoreInstanceState(recyclerState);
            }
            gridView.setLayoutManager(layoutManager);
            RecyclerView.ItemAnimator itemAnimator = gridView.getItemAnimator();
            Objects.requireNonNull(itemAnimator);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            gridView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.learn_layout_animation_fall_down));
            // Attaches the adapter that prepareMode built for the current items.
            gridView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleGridSetup() {
        // The 1.5 s delay keeps the spinner up at least that long after loading finishes;
        // setupGrid then hides it.
        new Handler(Looper.getMainLooper()).postDelayed(this::setupGrid, 1500);
    }

    private void reloadOnUi() {
        try {
            // Already on the main thread when called from onComplete, so runOnUiThread runs
            // scheduleGridSetup immediately.
            runOnUiThread(this::scheduleGridSetup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNativeAdLoaded(NativeAd nativeAd, int position) {
        try {
            // An ad that arrives after the activity is gone or while it is being recreated is
            // released at once and never reaches nativeAds.
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            // Kept in nativeAds so onDestroy can release it. The slot entry then refers to the
            // same ad.
            nativeAds.add(nativeAd);
            items.set(position, nativeAds.get(nativeAds.size() - 1));
            // Rebinds only this slot; onBindViewHolder reads the ad back from items.
            adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void triggerDownload() {
        try {
            // Sets downloadDir, which the background task reads when it names the output file.
            downloadDir = new File(folderPath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            // A second connectivity check after the one in onItemClick.
            if (NetworkUtils.isConnected(weakActivity.get())) {
                downloadInBackground();
            } else {
                Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onItemClicked(int position) {
        try {
            Intent intent;
            // Layout 1 opens its editor at once. Layouts 2 and 3 go through showInterstitial,
            // whose callback runs openEditor with the same position.
            if (layoutType == 1) {
                try {
                    // position is the full grid index, ads included, so the items lookup below
                    // gets the tapped entry.
                    selectedPosition = position;
                    if (isVideoCreation) {
                        intent = new Intent(getApplicationContext(), DetailsActivity.class);
                        intent.putExtra("audio_sample", audioSampleFile.getAbsolutePath());
                        isVideoCreation = false;
                    } else {
                        if (isInvitationMaker) {
                            intent = new Intent(getApplicationContext(), InvitationVideoMakerActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(), InvitationLandscapeEditActivity.class);
                        }
                    }
                    intent.putExtra("value", layoutType);
                    intent.putExtra("fromMain", cameFromMain);
                    if (items.get(position) instanceof Integer) {
                        intent.putExtra("selected_image", (Integer) items.get(position));
                    } else {
                        intent.putExtra("selected_imagePath", items.get(position).toString());
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The lambda holds the position, so openEditor gets the index as it was at tap
                // time.
                WeddingCardMakerApplication.getInstance().getAdsManager().showInterstitial(() -> openEditor(position), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the target as onBackPressed does, but unlike the layout 1 path in onItemClicked it
     * leaves the video flag set.
     */
    private void openEditor(int position) {
        try {
            Intent intent;
            selectedPosition = position;
            if (isVideoCreation) {
                intent = new Intent(getApplicationContext(), DetailsActivity.class);
                intent.putExtra("audio_sample", audioSampleFile.getAbsolutePath());
            } else {
                if (isInvitationMaker) {
                    intent = new Intent(getApplicationContext(), InvitationVideoMakerActivity.class);
                } else {
                    if (layoutType == 1) {
                        intent = new Intent(getApplicationContext(), InvitationLandscapeEditActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), InvitationEditActivity.class);
                    }
                }
            }
            intent.putExtra("value", layoutType);
            intent.putExtra("fromMain", cameFromMain);
            if (items.get(position) instanceof Integer) {
                intent.putExtra("selected_image", (Integer) items.get(position));
            } else {
                intent.putExtra("selected_imagePath", items.get(position).toString());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadInBackground() {
        try {
            if (progressHud != null) {
                // The check keeps repeated taps from showing the HUD twice.
                if (!progressHud.isShowing()) {
                    progressHud.show();
                }
            }
            // onPostExecute receives the string returned by doInBackground: "path:position" on
            // success, null on any failure.
            downloadTask = new BackgroundTasks.AsyncCallback<String>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public String doInBackground() {
                    InputStream input = null;
                    FileOutputStream output = null;
                    File localImageFile = null;
                    int position;
                    String resultPayload = null;
                    try {
                        // The tapped index is copied so it can be returned in the result string.
                        position = tappedPosition;
                        // The cell holds the remote URL, which is the key; the paired localNames
                        // entry is what gets fetched. A missing key gives a null spec, the URL
                        // constructor throws, and the result is null.
                        URL url = new URL(urlToFileMap.get(items.get(tappedPosition).toString()));
                        String imagePath = url.getPath();
                        String imageName;
                        if (imagePath != null) {
                            // The substring keeps the leading '/', so a path ending "/a.jpg" gives
                            // "/a.jpg". new File(downloadDir, "/a.jpg") still resolves inside
                            // downloadDir, under the same name loadLocalCache looks for.
                            int end = imagePath.lastIndexOf('/');
                            imageName = imagePath.substring(end);
                        } else {
                            imageName = null;
                        }
                        if (imageName != null) {
                            localImageFile = new File(downloadDir, imageName);
                        }
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        input = connection.getInputStream();
                        if (localImageFile != null) {
                            output = new FileOutputStream(localImageFile);
                        }
                        byte[] data = new byte[4096];
                        int count;
                        // Copies the response in 4 KB blocks until the stream ends.
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        if (output != null) {
                            output.flush();
                            output.close();
                        }

                        if (localImageFile != null) {

                            // Hands the finished file to MediaScanner.
                            new MediaScanner(getApplicationContext(), localImageFile.getAbsolutePath());
                        }
                        if (localImageFile != null) {
                            // For example, "/folder/a.jpg:5". onPostExecute splits on ':', so the
                            // path must contain no colon.
                            resultPayload = localImageFile.getAbsolutePath() + ":" + position;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A partial file would be taken as downloaded by loadLocalCache.
                        if (localImageFile != null) {
                            localImageFile.delete();
                        }
                    } finally {
                        try {
                            if (input != null) {
                                input.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return resultPayload;
                }

                @Override
                public void onPostExecute(String result) {
                    try {
                        if (progressHud != null) {
                            if (progressHud.isShowing()) {
                                progressHud.dismiss();
                            }
                        }
                        // A null disposables means onDestroy has run. The activity then relaunches
                        // from its own intent with the restart flag, tapped index and grid state,
                        // so onCreate scrolls back and loadLocalCache finds the new file.
                        if (disposables == null) {
                            try {
                                Bundle gridState = new Bundle();
                                gridState.putParcelable("rPosition", layoutManager.onSaveInstanceState());
                                Intent intent = getIntent();
                                intent.putExtra("restart", true);
                                intent.putExtra("scrollPosition", tappedPosition);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.putExtras(gridState);
                                finish();
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (result != null) {
                                try {
                                    String[] split = result.split(":");
                                    String localImageFile = split[0];
                                    int position = Integer.parseInt(split[1]);
                                    // The previous selection is cleared and rebound first, so only
                                    // one cell shows the new-card badge.
                                    int oldPosition = adapter.getSelectedPosition();
                                    if (adapter.getSelectedPosition() > RecyclerView.NO_POSITION) {
                                        adapter.setSelectedPosition(RecyclerView.NO_POSITION);
                                        adapter.notifyItemChanged(oldPosition);
                                    }
                                    adapter.setSelectedPosition(position);
                                    // Stored after the notify. The rebind runs in a later layout
                                    // pass and sees the local path, which lacks "https", so the
                                    // badge branch of onBindViewHolder is taken.
                                    items.set(position, localImageFile);
                                } catch (NumberFormatException numberFormatException) {
                                    numberFormatException.printStackTrace();
                                }
                            } else {
                                // Any failure in doInBackground, including a bad URL or a network
                                // error, shows this toast.
                                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            BackgroundTasks.execute(downloadTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View view) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBannerAd() {
        AdSize adSize = WeddingCardMakerApplication.getInstance().getAdsManager().getBannerAdSize();
        // With no banner size the container is hidden and no AdView is created.
        if (adSize == null) {
            adViewContainer.setVisibility(View.GONE);
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adViewContainer.getLayoutParams();
        // The container is set to the banner's pixel height before loading, so the space is
        // reserved while the ad loads.
        params.height = adSize.getHeightInPixels(getApplicationContext());
        adViewContainer.setLayoutParams(params);
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.banner_id));
        adView.setAdSize(adSize);
        // The view is not added to the container here; BannerAdListener adds and animates it once
        // an ad loads.
        adView.setAdListener(new BannerAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * These static accessors let BannerAdListener and GridSpanLookup read private fields of the
     * activity.
     */
    static FrameLayout getAdViewContainer(ShapeImagesActivityDownloadMain activity) {
        return activity.adViewContainer;
    }

    static AdView getBannerAdView(ShapeImagesActivityDownloadMain activity) {
        return activity.adView;
    }

    static GridAdapter getGridAdapter(ShapeImagesActivityDownloadMain activity) {
        return activity.adapter;
    }

    /**
     * Serves items to the grid: positions listed in adIndexes are ad cells (type 1) and all others
     * are image cells (type 0). It tracks one selected position that gets the new-card badge.
     */
    class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * RecyclerView.NO_POSITION means no cell is selected.
         */
        private int selectedPosition = RecyclerView.NO_POSITION;
        /**
         * Holds the image holder bound last and is replaced on every image bind.
         */
        private ImageHolder imageHolder;

        @SuppressLint({"InflateParams", "CheckResult"})
        GridAdapter(String type) {

        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        /**
         * Rebinds the cell at the new position. The caller rebinds the old one.
         */
        public void setSelectedPosition(int position) {
            try {
                this.selectedPosition = position;
                this.notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 1) {
                // Inflated with no parent, so the root's XML layout params are dropped; binding
                // sets the placeholder and card sizes from code.
                View view = getLayoutInflater().inflate(R.layout.grid_ad_view, null, false);
                viewHolder = new AdHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.gridview_image, null, false);
                viewHolder = new ImageHolder(view);
            }
            return viewHolder;
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            // Both the type check and the entry read use the holder's current adapter position,
            // not the position passed in.
            if (getItemViewType(holder.getAdapterPosition()) == 1) {
                try {
                    AdHolder adHolder = (AdHolder) holder;
                    // A fresh ad layout is inflated on every bind. The activity's nativeAdView and
                    // nativeAd fields are overwritten with this slot's view and ad.
                    View adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
                    nativeAdView = adLayout.findViewById(R.id.ad);
                    try {
                        nativeAd = (NativeAd) items.get(holder.getAdapterPosition());
                    } catch (ClassCastException exception) {
                        exception.printStackTrace();
                    }
                    // A slot whose entry is still null shrinks to the 100 dp size until its ad
                    // arrives.
                    if (nativeAd != null) {
                        try {
                            WeddingCardMakerApplication.getInstance().getAdsManager().populateNativeAdView(nativeAd, nativeAdView, dpToPx(180f, getApplicationContext()));
                            adHolder.placeholder.removeAllViews();
                            if (adLayout.getParent() != null) {
                                ((ViewGroup) adLayout.getParent()).removeView(adLayout);
                            }
                            adHolder.placeholder.addView(adLayout);
                            adHolder.placeholder.setLayoutParams(adLayoutParams);
                            adHolder.placeholder.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        adHolder.placeholder.setLayoutParams(smallLayoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    imageHolder = (ImageHolder) holder;
                    // Every image cell shares itemLayoutParams, sized by the last ImageHolder
                    // constructor for the current layout.
                    imageHolder.rootCard.setLayoutParams(itemLayoutParams);
                    // "https" marks a remote entry. Local paths and the digits of Integer entries
                    // lack it, so only remote cells show the download icon.
                    if (items.get(holder.getAdapterPosition()).toString().contains("https")) {

                        Glide.with(getApplicationContext()).load(items.get(holder.getAdapterPosition())).apply(RequestOptions.skipMemoryCacheOf(false).placeholder(placeholderRes)).transition(GenericTransitionOptions.with(R.anim.zoomin_recycle)).into(imageHolder.imageView);
                        imageHolder.downloadIcon.setVisibility(View.VISIBLE);
                        imageHolder.newCard.setVisibility(View.GONE);
                    } else if (position == selectedPosition) {
                        Glide.with(getApplicationContext()).load(items.get(selectedPosition)).apply(RequestOptions.skipMemoryCacheOf(false).placeholder(placeholderRes)).transition(GenericTransitionOptions.with(R.anim.zoomin_recycle)).into(imageHolder.imageView);
                        imageHolder.newCard.setVisibility(View.VISIBLE);
                        imageHolder.downloadIcon.setVisibility(View.GONE);
                    } else {
                        Glide.with(getApplicationContext()).load(items.get(holder.getAdapterPosition())).apply(RequestOptions.skipMemoryCacheOf(false).placeholder(placeholderRes)).transition(GenericTransitionOptions.with(R.anim.zoomin_recycle)).into(imageHolder.imageView);
                        imageHolder.newCard.setVisibility(View.GONE);
                        imageHolder.downloadIcon.setVisibility(View.GONE);
                    }
                    // The listener is set again on each bind, so it always refers to the current
                    // holder.
                    imageHolder.imageView.setOnClickListener(view -> onItemClick(holder, view));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // contains scans the whole list, so each call costs one pass over the ad slots.
            if (adIndexes.contains(position)) {
                return 1;
            }
            return 0;
        }

        private void onItemClick(RecyclerView.ViewHolder holder, View v) {
            int position = holder.getAdapterPosition();
            try {
                // The first tap hides the badge. The cast is safe because the listener is only set
                // on image holders.
                if (((ImageHolder) holder).newCard.getVisibility() == View.VISIBLE) {
                    ((ImageHolder) holder).newCard.setVisibility(View.GONE);
                }
                if (items.get(position).toString().contains("https")) {
                    // For remote cells the raw grid index is stored; the download reads items at
                    // that index and echoes it back.
                    tappedPosition = position;
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        triggerDownload();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // For local cells the ads above are subtracted, so with a slot at 12,
                        // tapping 14 stores 13. The raw position still goes to onItemClicked for
                        // the items lookup.
                        tappedPosition = position - countAdsBefore(position);
                        onItemClicked(position);
                    } catch (ActivityNotFoundException e) {
                        onItemClicked(position);
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView, downloadIcon;
            private final CardView rootCard, newCard;

            ImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_view);
                rootCard = itemView.findViewById(R.id.root_card_view);
                downloadIcon = itemView.findViewById(R.id.download_ic);
                newCard = itemView.findViewById(R.id.new_card_view);
                // Each new holder recomputes the shared cell size from the screen width and
                // layout.
                switch (layoutType) {
                    case 1:
                        try {
                            // Layout 1: half the screen wide, with an 800:480 ratio. A 1080 px
                            // screen gives 540 × 324.
                            int maxSize = getResources().getDisplayMetrics().widthPixels / 2;
                            int h = maxSize * 480 / 800;
                            itemLayoutParams = new RelativeLayout.LayoutParams(maxSize, h);
                            int margin = 0;
                            try {
                                margin = dpToPx(2f, getApplicationContext());
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            // A 2 dp margin on every side, which stays 0 if the conversion throws.
                            itemLayoutParams.setMargins(margin, margin, margin, margin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:

                        try {
                            // Layout 2: width divided by 2.05, with a 480:800 ratio. A 1080 px
                            // screen gives 526 × 876.
                            int maxSize = (int) (getResources().getDisplayMetrics().widthPixels / 2.05f);
                            int h = maxSize * 800 / 480;
                            itemLayoutParams = new RelativeLayout.LayoutParams(maxSize, h);
                            int margin = 0;
                            try {
                                margin = dpToPx(2f, getApplicationContext());
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            itemLayoutParams.setMargins(margin, margin, margin, margin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;


                    case 3:

                        try {
                            // Layout 3: a square with side width / 2.05, so 526 × 526 on a 1080 px
                            // screen.
                            int maxSize = (int) (getResources().getDisplayMetrics().widthPixels / 2.05f);
                            itemLayoutParams = new RelativeLayout.LayoutParams(maxSize, maxSize);
                            int margin = 0;
                            try {
                                margin = dpToPx(2f, getApplicationContext());
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            itemLayoutParams.setMargins(margin, margin, margin, margin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

    }

    /**
     * Holds the frame that receives an inflated ad view, or stays empty at the small slot size.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {
        private final FrameLayout placeholder;

        AdHolder(View view) {
            super(view);
            placeholder = view.findViewById(R.id.popup_ad_placeholder);
        }
    }
}

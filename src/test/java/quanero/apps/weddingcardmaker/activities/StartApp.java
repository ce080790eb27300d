/*
 * Runs as a single Robolectric test driven by system properties, which are read before the
 * activity exists so that they shape its screen, network and launch intent. After Host.start it
 * prints each cell and saves a screenshot. It then performs the optional tap, back and reopen
 * steps in that fixed order against the same activity; the tap and back steps are each followed by
 * openStarted, which builds any screen the activity launched. Screenshots advance the looper clock
 * between frames, so they also move the app's time forward.
 */
package quanero.apps.weddingcardmaker.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import quanero.apps.weddingcardmaker.R;
import templateserver.TemplateServer;

/**
 * The start command (see README): the host's part. It serves stubs/templates through the template
 * server stand-in, starts the grid as the launcher does with the extras given as -D properties
 * (key, main, video_creation, invitation_maker), waits until the grid shows, prints each cell and
 * writes a screenshot under target/. Then -Dtap=N taps cell N, -Dback=true the back control, and
 * -Dreopen=true starts the grid again; -Doffline=true starts with no network and -Dqualifiers sets
 * the screen (a tall one, such as w360dp-h2200dp-xhdpi, shows the ad cells).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // This comes first so that https URLs opened by the activity already go to the local
        // folder; the first serve installs the JVM-wide URL handler.
        TemplateServer.serve(new File("stubs/templates"));
        if (System.getProperty("qualifiers") != null) {
            // Applied before Host.start, so the activity is built with this screen in place of the
            // one set by @Config.
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        if (Boolean.getBoolean("offline")) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        Intent intent = Host.launcher();
        if (System.getProperty("key") != null) {
            intent.putExtra("key", Integer.getInteger("key"));
        }
        // A flag is put only when its property is set, so the app's default holds otherwise; any
        // value other than true, ignoring case, puts false.
        for (String flag : new String[]{"main", "video_creation", "invitation_maker"}) {
            if (System.getProperty(flag) != null) {
                intent.putExtra(flag, Boolean.getBoolean(flag));
            }
        }
        ShapeImagesActivityDownloadMain activity = Host.start(intent).get();
        show(activity, "start");
        if (System.getProperty("tap") != null) {
            System.out.println("tapping cell " + Integer.getInteger("tap"));
            Host.tap(activity, Integer.getInteger("tap"));
            // The latest dialog may already have been dismissed, so only one that is still showing
            // is printed and captured.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog shown:" + texts(dialog.getWindow().getDecorView()));
                screenshot(dialog.getWindow().getDecorView(), "start-dialog");
            }
            // This is the latest toast of the whole run, not necessarily one raised by the tap.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            show(activity, "start-after-tap");
            // Handles at most one started screen per call; any later launches stay queued.
            openStarted(activity);
        }
        if (Boolean.getBoolean("back")) {
            System.out.println("pressing Back");
            activity.findViewById(R.id.back).performClick();
            System.out.println(activity.isFinishing() ? "the grid closed" : "the grid stays open");
            openStarted(activity);
        }
        if (Boolean.getBoolean("reopen")) {
            System.out.println("closing the grid and starting it again");
            // After the first instance is finished, the same intent, extras included, builds a new
            // one.
            activity.finish();
            show(Host.start(intent).get(), "reopened");
        }
    }

    /** Lets 3 s pass, then prints the grid and takes a screenshot. */
    private static void show(ShapeImagesActivityDownloadMain activity, String name) throws Exception {
        // The 3 s are real time; waitFor moves the looper clock on by 100 ms for every pass that
        // fits within them.
        long end = System.currentTimeMillis() + 3000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        print(activity);
        screenshot(activity.getWindow().getDecorView(), name);
    }

    private static void print(ShapeImagesActivityDownloadMain activity) {
        System.out.println("header: " + ((TextView) activity.findViewById(R.id.wedding_background)).getText());
        View container = activity.findViewById(R.id.ad_view_container);
        // Children of the container are counted as banners; hidden covers both INVISIBLE and GONE.
        System.out.println("banner container: " + (container.getVisibility() == View.VISIBLE ? "shown, " + ((ViewGroup) container).getChildCount() + " banner(s)" : "hidden"));
        // Cell 0 stands for every cell's size. Host.cell scrolls to it when it is off screen, so
        // printing can move the grid, and an empty grid makes the wait time out.
        ViewGroup.LayoutParams card = Host.cell(activity, 0).findViewById(R.id.root_card_view).getLayoutParams();
        System.out.println("cell size: " + card.width + " x " + card.height + " px");
        GridLayoutManager layout = (GridLayoutManager) Host.grid(activity).getLayoutManager();
        List<Object> items = Host.items(activity);
        for (int i = 0; i < items.size(); i++) {
            String kind = Host.kind(activity, i);
            // A null item in an ad slot prints as empty. The span comes from the layout's lookup
            // for that position, and bundled items print by resource entry name.
            System.out.println(i + " " + kind + (kind.equals("ad") ? (items.get(i) == null ? " (empty)" : " (native ad)") + " spanning " + layout.getSpanSizeLookup().getSpanSize(i) + " columns"
                    : kind.equals("bundled") ? " " + activity.getResources().getResourceEntryName((Integer) items.get(i)) : " " + items.get(i)));
        }
    }

    private static void openStarted(Activity activity) throws Exception {
        // Takes the next launch from the shadow's queue, so each launch is handled once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            System.out.println("no screen started");
            return;
        }
        System.out.println("started " + started.getComponent().getShortClassName() + " with " + started.getExtras());
        if (started.hasExtra("audio_sample")) { // the host's media player plays what it is told of
            File audio = new File(started.getStringExtra("audio_sample"));
            System.out.println("audio_sample holds " + audio.length() + " bytes");
            // The file is registered as 1000 ms long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        // Built from the started intent, extras included, as the system would start it; when the
        // grid itself is restarted this way, it gets no screenshot.
        Activity opened = Robolectric.buildActivity(screen, started).setup().get();
        if (screen != ShapeImagesActivityDownloadMain.class) {
            screenshot(opened.getWindow().getDecorView(), "editor");
        }
    }

    private static String texts(View view) {
        // Text is gathered depth-first with a space before each piece; a TextView's text ends the
        // search down that branch.
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Draws the screen with the drawing clock set to now, as the host's renderer would. */
    private static Bitmap draw(View root) {
        // mAttachInfo is a hidden View field; stamping it with the shadow clock's uptime makes
        // time-based drawing use the looper's present time.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        // A zero width or height here makes createBitmap throw IllegalArgumentException, which is
        // why screenshot lays out an unsized root first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void screenshot(View root, String name) throws Exception {
        if (root.getWidth() == 0) { // a dialog that shows before its window has been laid out
            // The mode constant passed as a whole spec means unspecified with size 0, so the root
            // measures to the size it wants.
            root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // The final draw comes after 3 s of looper time have passed since the first one.
        for (int frame = 0; frame < 3; frame++) { // the screen's animations run their course
            draw(root);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Bitmap bitmap = draw(root);
        // The target folder must exist or FileOutputStream throws; a repeated name overwrites the
        // earlier picture.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}

/*
 * Drives ShapeImagesActivityDownloadMain under Robolectric: it builds a launcher intent, starts
 * the activity, and offers waitFor, which advances the main looper until a condition holds. Every
 * wait, from start to cell lookup, goes through waitFor, so a step that never settles fails after
 * 20 s of real time. Cell labels come from joining the private items list, read by reflection,
 * with the adapter's view type for the same position.
 */
package quanero.apps.weddingcardmaker.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import quanero.apps.weddingcardmaker.R;

/**
 * What the tests and the start command do as the app's host: start the grid the way the launcher
 * does, let time pass until something holds, and read and tap its cells.
 */
final class Host {

    /**
     * Extras come as alternating name and value. An Integer value is put as an Integer, and
     * anything else is cast to Boolean, so a value of another type throws ClassCastException.
     * Example: launcher("key", 3, "main", true) puts key=3 and main=true.
     */
    static Intent launcher(Object... extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            }
        }
        return intent;
    }

    /** Starts the grid with the extras given as name, value pairs, and waits until it shows. */
    static ActivityController<ShapeImagesActivityDownloadMain> start(Object... extras) {
        return start(launcher(extras));
    }

    static ActivityController<ShapeImagesActivityDownloadMain> start(Intent intent) {
        ActivityController<ShapeImagesActivityDownloadMain> controller =
                Robolectric.buildActivity(ShapeImagesActivityDownloadMain.class, intent).setup();
        // setup() has already run the lifecycle to resumed; the adapter is still polled for, and
        // start returns only once one is set.
        waitFor(() -> grid(controller.get()).getAdapter() != null);
        return controller;
    }

    /** Runs the main thread, its clock moving on, until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // The limit is real time, while each pass moves the looper's clock on by 100 ms, so a wait
        // on delayed posts ends far sooner than the delays it covers.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static RecyclerView grid(ShapeImagesActivityDownloadMain activity) {
        return activity.findViewById(R.id.grid_view);
    }

    @SuppressWarnings("unchecked")
    static List<Object> items(ShapeImagesActivityDownloadMain activity) {
        try {
            // The list is the activity's own private field, not a copy; renaming the field makes
            // every caller fail with AssertionError.
            Field items = ShapeImagesActivityDownloadMain.class.getDeclaredField("items");
            items.setAccessible(true);
            return (List<Object>) items.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What cell i shows: "ad", "bundled", "remote" or "local". */
    static String kind(ShapeImagesActivityDownloadMain activity, int i) {
        Object item = items(activity).get(i);
        // View type 1 marks an ad cell whatever the item is, so it is tested before the item,
        // which may then be null.
        if (ShapeImagesActivityDownloadMain.getGridAdapter(activity).getItemViewType(i) == 1) {
            return "ad";
        }
        // Example: an Integer gives bundled, a string containing https, such as a template URL,
        // gives remote, and any other value gives local.
        return item instanceof Integer ? "bundled" : item.toString().contains("https") ? "remote" : "local";
    }

    /** Scrolls cell i into view and gives its view. */
    static View cell(ShapeImagesActivityDownloadMain activity, int i) {
        RecyclerView grid = grid(activity);
        // A holder exists only for laid-out cells, and the scroll takes effect on a later layout
        // pass, hence the wait that follows.
        if (grid.findViewHolderForAdapterPosition(i) == null) {
            grid.scrollToPosition(i);
        }
        waitFor(() -> grid.findViewHolderForAdapterPosition(i) != null);
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    static void tap(ShapeImagesActivityDownloadMain activity, int i) {
        cell(activity, i).findViewById(R.id.image_view).performClick();
    }
}

/*
 * Robolectric tests of downloading remote templates from the horizontal grid, with TemplateServer
 * serving stubs/templates before each test. A tapped remote cell must download into the
 * .horizontal folder, and leave no file when offline, missing or cut off. The last test closes the
 * screen mid-download and checks that the finished result reopens it at the same scroll position.
 */
package quanero.apps.weddingcardmaker.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import quanero.apps.weddingcardmaker.R;
import quanero.apps.weddingcardmaker.StorageUtils;
import templateserver.TemplateServer;

/**
 * The template server stand-in serves stubs/templates: horizontal_7 and horizontal_8 (grid cells
 * 6 and 7) and no horizontal_9 (cell 8).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Where downloaded horizontal templates are saved, under the app's storage root.
     */
    private final File folder = new File(StorageUtils.getBasePath(RuntimeEnvironment.getApplication()), "WEDDING CARD MAKER/.horizontal");

    @Before
    public void serve() throws Exception {
        TemplateServer.serve(new File("stubs/templates"));
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void tappingARemoteCellDownloadsItAndTheCellTurnsLocal() throws Exception {
        ShapeImagesActivityDownloadMain activity = Host.start("key", 1).get();
        Host.tap(activity, 6);
        // The ProgressHud dialog is up while the download runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Polls because the download finishes asynchronously.
        Host.waitFor(() -> Host.kind(activity, 6).equals("local"));
        File saved = new File(folder, "horizontal_7.jpg");
        // Cell 6 is template 7, after the six bundled ones, and its item becomes the saved file's
        // path.
        assertEquals(saved.getAbsolutePath(), Host.items(activity).get(6));
        assertArrayEquals(Files.readAllBytes(new File("stubs/templates/cards/horizontal/horizontal_7.jpg").toPath()), Files.readAllBytes(saved.toPath()));
        // The saved file was handed to MediaScanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The downloaded cell also becomes the selected one.
        assertEquals(6, ShapeImagesActivityDownloadMain.getGridAdapter(activity).getSelectedPosition());
        Host.waitFor(() -> Host.cell(activity, 6).findViewById(R.id.new_card_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void offlineTapShowsNoInternetAndWritesNothing() {
        ShapeImagesActivityDownloadMain activity = Host.start("key", 1).get();
        // The network is dropped after the screen has started, so only the tap sees it offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Host.tap(activity, 6);
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        // folder.list() is null when the folder doesn't exist, so this also requires the folder to
        // be there.
        assertEquals(0, folder.list().length);
        assertEquals("remote", Host.kind(activity, 6));
    }

    @Test
    public void templateTheServerLacksOrCutsOffStaysRemoteAndWritesNoFile() {
        ShapeImagesActivityDownloadMain activity = Host.start("key", 1).get();
        // Cell 8 is horizontal_9, which the server doesn't have.
        Host.tap(activity, 8);
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Cuts the next transfer off partway, so the second tap's download fails.
        TemplateServer.dropAfter(100);
        Host.tap(activity, 6);
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("remote", Host.kind(activity, 8));
        assertEquals("remote", Host.kind(activity, 6));
        // Neither the missing template nor the cut-off one leaves a file, whole or partial.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void downloadEndingAfterTheScreenClosedReopensItWhereItWas() throws Exception {
        ActivityController<ShapeImagesActivityDownloadMain> controller = Host.start("key", 1);
        ShapeImagesActivityDownloadMain activity = controller.get();
        // Scrolling one and a half cell heights makes the first visible position greater than 0,
        // so keeping the scroll is really checked.
        Host.grid(activity).scrollBy(0, Host.cell(activity, 0).getHeight() * 3 / 2);
        int firstShown = ((LinearLayoutManager) Host.grid(activity).getLayoutManager()).findFirstVisibleItemPosition();
        // Cell 7 is horizontal_8.
        Host.tap(activity, 7);
        long end = System.currentTimeMillis() + 20_000;
        // The file appearing shows the download is nearly done; the loop gives up after 20 s.
        while (!new File(folder, "horizontal_8.jpg").exists() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(500); // the result, on its way to the main thread, waits there while the screen closes
        // The screen is destroyed while the result is still queued; idling the looper then
        // delivers it to the closed screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // Delivered to a closed screen, the result starts it again with restart set and the
        // downloaded cell as the scroll position.
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertTrue(relaunch.getBooleanExtra("restart", false));
        assertEquals(7, relaunch.getIntExtra("scrollPosition", -1));
        ShapeImagesActivityDownloadMain reopened = Host.start(relaunch).get();
        assertEquals("local", Host.kind(reopened, 7));
        assertTrue(firstShown > 0);
        // The reopened grid shows the same first visible cell as before.
        assertEquals(firstShown, ((LinearLayoutManager) Host.grid(reopened).getLayoutManager()).findFirstVisibleItemPosition());
    }
}

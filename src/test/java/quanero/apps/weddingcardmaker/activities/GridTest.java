/*
 * Robolectric tests of the grid's contents and cell shape. The grid lists bundled ids first, then
 * templates 7 to 30 as downloaded paths or remote addresses, with ad cells across both columns.
 * The layout must be kept when the screen is brought back with another key and then recreated.
 */
package quanero.apps.weddingcardmaker.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quanero.apps.weddingcardmaker.R;
import quanero.apps.weddingcardmaker.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void showsBundledThenDownloadedOrRemoteTemplatesWithAdCellsAcrossTwoColumns() throws Exception {
        File folder = new File(StorageUtils.getBasePath(RuntimeEnvironment.getApplication()), "WEDDING CARD MAKER/.vertical");
        folder.mkdirs();
        // One-byte files are enough, since only their paths are compared.
        File eighth = Files.write(new File(folder, "vertical_8.jpg").toPath(), new byte[]{8}).toFile();
        File tenth = Files.write(new File(folder, "vertical_10.jpg").toPath(), new byte[]{10}).toFile();

        ShapeImagesActivityDownloadMain activity = Host.start("key", 2).get();

        List<Object> expected = new ArrayList<>(Arrays.asList(BundledTemplates.vertical));
        // Templates 7 to 30 follow the bundled six; 8 and 10 are local and the rest remote.
        for (int n = 7; n <= 30; n++) {
            expected.add(n == 8 ? eighth.getAbsolutePath() : n == 10 ? tenth.getAbsolutePath()
                    : "https://templates.example/cards/portrait/vertical_" + n + ".jpg");
        }
        List<Object> items = new ArrayList<>(Host.items(activity));
        GridLayoutManager layout = (GridLayoutManager) Host.grid(activity).getLayoutManager();
        for (int i = 0; i < items.size(); i++) {
            // The ad cells at 12 and 25 span both columns; every other cell takes one.
            assertEquals("span of cell " + i, i == 12 || i == 25 ? 2 : 1, layout.getSpanSizeLookup().getSpanSize(i));
        }
        // 25 is removed before 12, so the first removal doesn't shift the second index; 30
        // templates plus 2 ad cells make 32 items.
        items.remove(25);
        items.remove(12);
        assertEquals(expected, items);
        assertEquals("Wedding Card Maker", ((TextView) activity.findViewById(R.id.wedding_background)).getText().toString());
        ViewGroup.LayoutParams cell = Host.cell(activity, 0).findViewById(R.id.root_card_view).getLayoutParams();
        // Cells keep a 480 by 800 shape: a width of 240 gives a height of 400.
        assertEquals(cell.width * 800 / 480, cell.height);
    }

    @Test
    public void gridBroughtBackWithAnotherLayoutShowsItAndKeepsItWhenRecreated() {
        ActivityController<ShapeImagesActivityDownloadMain> controller = Host.start("key", 1);
        // REORDER_TO_FRONT brings the running grid back with the vertical key through onNewIntent.
        controller.newIntent(Host.launcher("key", 2).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        // Polls because the grid reloads asynchronously.
        Host.waitFor(() -> Host.grid(controller.get()).getAdapter() != null && BundledTemplates.vertical[0].equals(Host.items(controller.get()).get(0)));
        ViewGroup.LayoutParams cell = Host.cell(controller.get(), 0).findViewById(R.id.root_card_view).getLayoutParams();
        assertEquals(cell.width * 800 / 480, cell.height);

        controller.recreate();
        Host.waitFor(() -> Host.grid(controller.get()).getAdapter() != null);
        // After recreate the grid still starts with vertical[0], so the layout from the newer
        // intent survives.
        assertEquals(BundledTemplates.vertical[0], Host.items(controller.get()).get(0));
    }
}

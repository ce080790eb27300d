/*
 * Robolectric tests of opening an editor from the grid. Each tapped cell must start the editor for
 * its layout and mode, passing the template and the launcher's key, and the started editor must
 * show it. Back must reopen the last editor unless the grid was opened from the main screen.
 */
package quanero.apps.weddingcardmaker.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import quanero.apps.weddingcardmaker.R;
import quanero.apps.weddingcardmaker.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Polls because the editor starts some time after the tap, then takes the started intent so
     * the next check finds none.
     */
    private static Intent tapAndWaitForEditor(ShapeImagesActivityDownloadMain activity, int cell) {
        Host.tap(activity, cell);
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tappingALocalCellOpensItsEditorWithTheTemplate() throws Exception {
        File folder = new File(StorageUtils.getBasePath(RuntimeEnvironment.getApplication()), "WEDDING CARD MAKER/.vertical");
        folder.mkdirs();
        File downloaded = new File(folder, "vertical_7.jpg");
        // Makes vertical template 7 local, so cell 6 of the vertical grid opens with a file path
        // instead of a drawable id.
        Files.copy(new File("stubs/templates/cards/portrait/vertical_7.jpg").toPath(), downloaded.toPath());
        // extras, tapped cell, editor, the template it gets
        Object[][] rows = {
                {Host.launcher("key", 1), 2, InvitationLandscapeEditActivity.class, BundledTemplates.horizontal[2]},
                {Host.launcher("key", 2), 6, InvitationEditActivity.class, downloaded.getAbsolutePath()},
                {Host.launcher("key", 1, "invitation_maker", true), 0, InvitationVideoMakerActivity.class, BundledTemplates.horizontal[0]},
                {Host.launcher("key", 3, "video_creation", true), 5, DetailsActivity.class, BundledTemplates.square[5]},
        };
        // Key 1 gives the horizontal grid and its landscape editor, 2 vertical and 3 square;
        // invitation_maker and video_creation switch to the video maker and the details screen.
        for (Object[] row : rows) {
            ShapeImagesActivityDownloadMain activity = Host.start((Intent) row[0]).get();
            Intent editor = tapAndWaitForEditor(activity, (Integer) row[1]);

            assertEquals(((Class<?>) row[2]).getName(), editor.getComponent().getClassName());
            // The launcher's "key" comes back as the editor's "value".
            assertEquals(((Intent) row[0]).getIntExtra("key", 0), editor.getIntExtra("value", 0));
            assertFalse(editor.getBooleanExtra("fromMain", true));
            // A bundled template is sent as a drawable id, a downloaded one as a path.
            if (row[3] instanceof Integer) {
                assertEquals(row[3], editor.getIntExtra("selected_image", 0));
            } else {
                assertEquals(row[3], editor.getStringExtra("selected_imagePath"));
            }
            if (row[2] == DetailsActivity.class) {
                // DetailsActivity receives a copy of the first bundled ringtone as a file, because
                // its MediaPlayer is given a path.
                byte[] asset;
                try (InputStream in = activity.getAssets().open("ringtones/wedding_music_1.mp3")) {
                    asset = in.readAllBytes();
                }
                assertArrayEquals(asset, Files.readAllBytes(new File(editor.getStringExtra("audio_sample")).toPath()));
            }
            @SuppressWarnings("unchecked")
            Activity opened = Robolectric.buildActivity((Class<? extends Activity>) row[2], editor).setup().get();
            assertNotNull(((ImageView) opened.findViewById(R.id.template)).getDrawable());
        }
    }

    @Test
    public void backReopensTheEditorWithTheSelectedTemplateUnlessOpenedFromMain() {
        ShapeImagesActivityDownloadMain activity = Host.start("key", 1).get();
        tapAndWaitForEditor(activity, 3);
        activity.findViewById(R.id.back).performClick();
        // After an editor was opened, back starts it again with the same template while the grid
        // stays open.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvitationLandscapeEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals((int) BundledTemplates.horizontal[3], editor.getIntExtra("selected_image", 0));
        assertFalse(activity.isFinishing());

        // With main set, back only finishes the grid.
        ShapeImagesActivityDownloadMain fromMain = Host.start("key", 1, "main", true).get();
        fromMain.findViewById(R.id.back).performClick();
        assertTrue(fromMain.isFinishing());
        assertNull(shadowOf(fromMain).getNextStartedActivity());
    }
}

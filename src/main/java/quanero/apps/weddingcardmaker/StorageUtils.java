/*
 * Resolves the app's storage root as an absolute path string; the template folders, such as
 * "WEDDING CARD MAKER/.horizontal", sit beneath it.
 */
package quanero.apps.weddingcardmaker;

import android.content.Context;

import java.io.File;
import java.util.Objects;

public class StorageUtils {

    /**
     * The folder the app keeps its files in: its external files folder.
     */
    public static String getBasePath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and requireNonNull
        // then throws NullPointerException.
        File folder = Objects.requireNonNull(context.getExternalFilesDir(null));
        return folder.getAbsolutePath();
    }
}

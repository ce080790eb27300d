/*
 * Scanning starts in the constructor. With a null mime type the scanner goes by the file
 * extension, and no callback reports when it is done.
 */
package quanero.apps.weddingcardmaker;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a new file to Android's media scanner, so that other apps see it.
 */
public class MediaScanner {

    public MediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}

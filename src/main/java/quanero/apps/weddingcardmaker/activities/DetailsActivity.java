/*
 * Extends the template editor with a MediaPlayer that plays the given file as soon as the screen
 * is created, and releases the player in onDestroy.
 */
package quanero.apps.weddingcardmaker.activities;

import android.media.MediaPlayer;
import android.os.Bundle;

/**
 * The video's details: the template, with the "audio_sample" file that it is given playing.
 */
public class DetailsActivity extends InvitationEditActivity {

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        // prepare blocks the main thread until the file is ready. Any exception is only printed,
        // and the screen stays open without sound.
        try {
            mediaPlayer.setDataSource(getIntent().getStringExtra("audio_sample"));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Never null here, since onCreate creates it before the try.
        mediaPlayer.release();
    }
}

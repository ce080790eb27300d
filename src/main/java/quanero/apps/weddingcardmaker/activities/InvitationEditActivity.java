/*
 * Both onCreate and onNewIntent go through showTemplate, which loads the image into R.id.template
 * from whichever extra the intent carries.
 */
package quanero.apps.weddingcardmaker.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import quanero.apps.weddingcardmaker.R;

/**
 * The editor of vertical and square templates, and the base of the other editors. It shows the
 * template that it is started with: "selected_image" (a bundled drawable id) or
 * "selected_imagePath" (a file). Brought back to the front, it shows the newly selected one.
 */
public class InvitationEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_edit);
        showTemplate(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the first launch's extras.
        setIntent(intent);
        showTemplate(intent);
    }

    private void showTemplate(Intent intent) {
        ImageView template = findViewById(R.id.template);
        // selected_image wins when both extras are present; with neither, the view keeps whatever
        // the layout gives it.
        if (intent.hasExtra("selected_image")) {
            template.setImageResource(intent.getIntExtra("selected_image", 0));
        } else if (intent.hasExtra("selected_imagePath")) {
            // createFromPath yields null for a file it can't decode, and that clears the image.
            template.setImageDrawable(Drawable.createFromPath(intent.getStringExtra("selected_imagePath")));
        }
    }
}

/*
 * A builder around a Dialog. create builds a padded vertical box holding a SpinView over a
 * TextView on a rounded background. Each setter changes the dialog, the background or a child, and
 * returns this for chaining. The spinner turns only while the dialog shows it, because SpinView
 * starts and stops with its visibility.
 */
package quanero.apps.weddingcardmaker.image_down_loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import quanero.apps.weddingcardmaker.SpinView;

/**
 * A dialog that shows a spinner and a label in a rounded box, for work that the user waits on.
 */
public class ProgressHud {

    public enum ProgressStyle {SPIN_INDETERMINATE}

    private final Dialog dialog;
    private final SpinView spinView;
    private final TextView label;
    private final GradientDrawable background = new GradientDrawable();
    /**
     * Pixels per dp, used to turn dp sizes into pixels.
     */
    private final float density;

    private ProgressHud(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        spinView = new SpinView(context);
        label = new TextView(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // 16 dp of padding: at density 2 that is 32 px.
        int padding = (int) (16 * density);
        box.setPadding(padding, padding, padding, padding);
        box.setBackground(background);
        box.addView(spinView);
        box.addView(label);
        dialog = new Dialog(context);
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        // A transparent window background leaves only the rounded box visible, without the
        // dialog's own frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static ProgressHud create(Context context) {
        return new ProgressHud(context);
    }

    /**
     * The spinner, the one style there is, is what the box shows.
     */
    public ProgressHud setStyle(ProgressStyle style) {
        return this;
    }

    public ProgressHud setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    public ProgressHud setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public ProgressHud setCornerRadius(float radiusDp) {
        // A radius of 10 dp at density 3 gives 30 px.
        background.setCornerRadius(radiusDp * density);
        return this;
    }

    public ProgressHud setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public ProgressHud setLabel(String text, int color) {
        label.setText(text);
        label.setTextColor(color);
        return this;
    }

    public ProgressHud setAnimationSpeed(int speed) {
        // Passed on as a float: speed 2 halves SpinView's frame delay to 41 ms.
        spinView.setAnimationSpeed(speed);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}

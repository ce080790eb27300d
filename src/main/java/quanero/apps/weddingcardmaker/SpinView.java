/*
 * Keeps one self-rescheduling Runnable on the view's queue while the view is shown, and drops it
 * when the view is hidden or detached. The delay is read on every step, so a speed change applies
 * from the next turn.
 */
package quanero.apps.weddingcardmaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A spinner: while it is shown, it turns its image by 30 degrees twelve times a second, times the
 * animation speed.
 */
public class SpinView extends ImageView {

    /**
     * 1000 / 12 is integer division, so the default delay is 83 ms.
     */
    private int frameTime = 1000 / 12;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // The modulo keeps the angle between 0 and 330: 330 + 30 wraps to 0.
            setRotation((getRotation() + 30) % 360);
            postDelayed(this, frameTime);
        }
    };

    public SpinView(Context context) {
        this(context, null);
    }

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.spinner);
    }

    public void setAnimationSpeed(float speed) {
        // The integer 1000 / 12 = 83 is taken first and then divided by speed and truncated: speed
        // 2 gives 41.5, so 41 ms.
        frameTime = (int) (1000 / 12 / speed);
    }

    /**
     * Also called when the view is attached: it turns only while it is shown.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Removed first, so repeated visibility changes never leave two chains running at double
        // speed.
        removeCallbacks(turn);
        if (isShown()) {
            post(turn);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}

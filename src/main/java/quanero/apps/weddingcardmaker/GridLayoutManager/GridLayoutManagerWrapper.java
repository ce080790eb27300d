/*
 * Adds nothing to GridLayoutManager: the constructor passes the context and column count straight
 * through, which gives a vertical grid.
 */
package quanero.apps.weddingcardmaker.GridLayoutManager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid's layout manager.
 */
public class GridLayoutManagerWrapper extends GridLayoutManager {

    public GridLayoutManagerWrapper(Context context, int spanCount) {
        super(context, spanCount);
    }
}

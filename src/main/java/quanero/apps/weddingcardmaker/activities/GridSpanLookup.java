/*
 * Tells the two-column grid how many columns each cell spans, using the activity adapter's view
 * type: type 0 takes one column and type 1 takes both.
 */
package quanero.apps.weddingcardmaker.activities;

import androidx.recyclerview.widget.GridLayoutManager;

class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {

    final ShapeImagesActivityDownloadMain activity;

    GridSpanLookup(ShapeImagesActivityDownloadMain activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        switch (ShapeImagesActivityDownloadMain.getGridAdapter(this.activity).getItemViewType(position)) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return -1;
        }

    }
}

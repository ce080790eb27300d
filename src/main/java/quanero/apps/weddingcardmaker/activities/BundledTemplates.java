/*
 * Static id tables that the grid lists first and the editors receive as "selected_image"; indexes
 * 0 to 5 hold templates 1 to 6.
 */
package quanero.apps.weddingcardmaker.activities;

import quanero.apps.weddingcardmaker.R;

/**
 * The drawable ids of the templates that ship with the app, six for each layout. The remote
 * templates are numbered from 7 on.
 */
class BundledTemplates {

    /**
     * Integer rather than int, so Arrays.asList yields one element per id instead of a single
     * array.
     */
    static final Integer[] horizontal = {R.drawable.horizontal_1, R.drawable.horizontal_2, R.drawable.horizontal_3,
            R.drawable.horizontal_4, R.drawable.horizontal_5, R.drawable.horizontal_6};
    static final Integer[] vertical = {R.drawable.vertical_1, R.drawable.vertical_2, R.drawable.vertical_3,
            R.drawable.vertical_4, R.drawable.vertical_5, R.drawable.vertical_6};
    static final Integer[] square = {R.drawable.square_1, R.drawable.square_2, R.drawable.square_3,
            R.drawable.square_4, R.drawable.square_5, R.drawable.square_6};
}

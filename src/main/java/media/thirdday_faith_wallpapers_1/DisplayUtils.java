package media.thirdday_faith_wallpapers_1;

import android.content.Context;

/**
 * Screen settings for ColumnGridLayoutManager, from the settings resources.
 */
final class DisplayUtils {

    private DisplayUtils() {}

    /** Whether grids raise their column count to fit the screen (on large screens). */
    static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /** The width, in pixels, that a grid's initial columns share. */
    static int getBaseWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.column_base_width);
    }
}

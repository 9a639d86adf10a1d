package media.thirdday_faith_wallpapers_1;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways to set a wallpaper besides the "set as" chooser.
 */
final class WallpaperCompat {

    private WallpaperCompat() {}

    /** Whether the chooser is used even where the direct path (below API 9) exists. */
    static boolean prefersChooser() {
        return false;
    }

    /** Whether the system's wallpaper picker is there when no app takes ACTION_ATTACH_DATA. */
    static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getAppContext().getPackageManager()) != null;
    }

    static void openFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

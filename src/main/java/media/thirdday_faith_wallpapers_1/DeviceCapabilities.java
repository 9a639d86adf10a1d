package media.thirdday_faith_wallpapers_1;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device can do.
 */
final class DeviceCapabilities {

    private DeviceCapabilities() {}

    /** Whether this device can't set a wallpaper, or this user may not (as API 24 and later tell). */
    static boolean isWallpaperUnsupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getAppContext());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}

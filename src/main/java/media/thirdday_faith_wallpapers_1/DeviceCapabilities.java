package media.thirdday_faith_wallpapers_1;

import android.app.WallpaperManager;

/**
 * What this device can do.
 */
final class DeviceCapabilities {

    private DeviceCapabilities() {}

    /** Whether this device can't set a wallpaper, or this user may not. */
    static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getAppContext());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}

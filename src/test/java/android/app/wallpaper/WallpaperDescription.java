/*
 * Test-only shim: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * methods, so on SDK 35, whose framework lacks it, WallpaperManager can't load without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}

package media.thirdday_faith_wallpapers_1;

import android.content.Context;

/**
 * Keeps whether the app is in the foreground, as AndromoApplication reports it.
 */
public final class ForegroundTracker {

    private static boolean inForeground;

    private ForegroundTracker() {}

    static void onAppForeground() {
        inForeground = true;
    }

    static void onAppBackground(Context context) {
        inForeground = false;
    }

    public static boolean isInForeground() {
        return inForeground;
    }
}

/*
 * STAND-IN for the analytics service, which is not had here: one instance for the app, handed to
 * each photo fragment; it records nothing.
 */
package media.thirdday_faith_wallpapers_1;

import android.content.Context;

public final class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private AnalyticsTracker() {}

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }
}

/*
 * Application subclass that installs MultiDex, tracks whether any activity is visible, and on
 * creation stores static resources and context, runs app setup and ad loading, then configures the
 * rating prompt. Lifecycle callbacks keep a counter of started activities and tell the static
 * foregroundListener when that count rises to one or falls to zero. updateForegroundState passes
 * such a change on to ForegroundTracker, giving it the stored context when going to the
 * background. The static getters return null until onCreate has run.
 */
package media.thirdday_faith_wallpapers_1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import java.util.Date;

import hotchemi.android.rate.AppRate;

public class AndromoApplication extends AirBopApplication {

    /**
     * Optional; when null, changes are still counted but not reported.
     */
    public static ForegroundListener foregroundListener;
    private static Resources resources;
    private static Context appContext;
    /**
     * Started activities minus stopped ones; Android starts the next activity before stopping the
     * previous one, so switching screens keeps this above zero and fires no background event.
     */
    public int activityCount = 0;

    public static Resources getAppResources() {
        return resources;
    }

    static void updateForegroundState(boolean isAppInForeground) {
        if (isAppInForeground) {
            ForegroundTracker.onAppForeground();
        } else {
            ForegroundTracker.onAppBackground(appContext);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done here, before onCreate, so classes in secondary dex files can be loaded by
        // everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle b) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                if (activityCount == 1 && foregroundListener != null) {
                    foregroundListener.onForegroundChanged(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                if (activityCount == 0 && foregroundListener != null) {
                    foregroundListener.onForegroundChanged(false);
                }
            }
        });
        // Assigned before AppSetup and AdLoader run, so getAppResources and getAppContext already
        // return these values during those calls.
        resources = getResources();
        appContext = getApplicationContext();
        AppSetup.init();
        AdLoader.initialize(this);

        // The prompt becomes eligible one day after install, needs no minimum launch count, and
        // reminds at a one-day interval.
        AppRate rater = AppRate.with(this);
        rater.setInstallDays(1);
        rater.setLaunchTimes(0);
        rater.setRemindInterval(1);
        rater.setMessage(R.string.rate_popup_text);

        // record first install date
        SharedPreferences prefs = getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // Zero means no date is stored yet; only then is the current time in milliseconds saved,
        // so later launches keep the first date.
        boolean isFirstInstall = prefs.getLong("android_rate_install_date", 0L) == 0L;
        if (isFirstInstall) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("android_rate_install_date", new Date().getTime());
            editor.apply();
        }
        // A missing count reads as 0, so the first launch stores 1; apply updates the in-memory
        // values at once and writes to disk in the background.
        int launchTimes = prefs.getInt("android_rate_launch_times", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("android_rate_launch_times", launchTimes);
        editor.apply();
    }

    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }
}

/*
 * Tests the application as started from the manifest: the rating library's launch count and
 * install date, the rating prompt on the first screen, foreground changes reaching
 * ForegroundTracker, and the empty ad slots. setUp takes the running AndromoApplication and the
 * library's preferences file. startAgain stands for one more process start, and each call counts
 * one more launch.
 */
package media.thirdday_faith_wallpapers_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import hotchemi.android.rate.AppRate;

/** The application as Robolectric starts it from the manifest; another onCreate is another process start. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private AndromoApplication app;
    private SharedPreferences rating;

    @Before
    public void setUp() {
        app = (AndromoApplication) RuntimeEnvironment.getApplication();
        // The rating library's own preferences file, read and edited directly to set the launch
        // count and install date.
        rating = app.getSharedPreferences("android_rate_pref_file", 0);
    }

    /** Another process start; the rating library's singleton, kept from an earlier test, goes first. */
    private void startAgain() {
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        app.onCreate();
    }

    @Test
    public void everyStartCountsALaunchAndKeepsTheInstallDate() {
        long installed = rating.getLong("android_rate_install_date", 0);
        // The first onCreate, run before the test, has already written the install date and one
        // launch.
        assertTrue(installed > 0);
        assertEquals(1, rating.getInt("android_rate_launch_times", 0));

        // Sets four launches and an install date one day back. One more start must give 5 launches
        // and leave the older date unchanged.
        rating.edit().putInt("android_rate_launch_times", 4).putLong("android_rate_install_date", installed - DAY).apply();
        startAgain();
        assertEquals(5, rating.getInt("android_rate_launch_times", 0));
        assertEquals(installed - DAY, rating.getLong("android_rate_install_date", 0));
    }

    @Test
    public void theFirstScreenAsksForARatingOnlyADayAfterInstall() {
        startAgain();
        // On the install day even the first screen shows no prompt.
        Robolectric.buildActivity(Website_1597253916_47304ffbde.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Moving the install date two days back meets the day condition. Even so, the gallery
        // shows no prompt, because it is not the first screen in the parent array; the Website
        // screen is, and it does show one.
        rating.edit().putLong("android_rate_install_date", System.currentTimeMillis() - 2 * DAY).apply();
        Robolectric.buildActivity(Gallery58042_Content.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(Website_1597253916_47304ffbde.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.rate_popup_text), shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void goingToTheBackgroundAndBackReachesTheTracker() {
        ActivityController<Website_1597253916_47304ffbde> screen =
                Robolectric.buildActivity(Website_1597253916_47304ffbde.class).setup();
        assertTrue(ForegroundTracker.isInForeground());
        // Stopping the only started screen sends the app to the background, and restarting it
        // brings the app back; each change goes through the listener that AppSetup installs.
        screen.pause().stop();
        assertFalse(ForegroundTracker.isInForeground());
        screen.restart().start().resume();
        assertTrue(ForegroundTracker.isInForeground());
    }

    @Test
    public void adSlotsStayEmptyWithoutAnAdNetwork() {
        Website_1597253916_47304ffbde website = Robolectric.buildActivity(Website_1597253916_47304ffbde.class).setup().get();
        Gallery224445_Content gallery = Robolectric.buildActivity(Gallery224445_Content.class).setup().get();
        // Called as when the ad network becomes ready late; the ad layouts of both screens must
        // still hold no views.
        website.onDelayedAdLoad();
        gallery.onDelayedAdLoad();
        assertEquals(0, ((ViewGroup) website.findViewById(R.id.contentAdLayout)).getChildCount());
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.contentAdLayout)).getChildCount());
    }
}

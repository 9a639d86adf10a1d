/*
 * The launcher activity is found by resolving the MAIN/LAUNCHER intent rather than by naming it,
 * so the test follows the manifest and fails if the website screen is no longer first.
 */
package media.thirdday_faith_wallpapers_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: the manifest's MAIN/LAUNCHER activity, after the application's
 * onCreate. Prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void startsOnTheLauncherScreen() throws Exception {
        // Restricting the intent to this package keeps resolution from picking another app's
        // launcher.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // setClassName changes main itself and returns it, so start and main are the same intent.
        Intent start = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // setup runs create, start and resume, so the web view has loaded its page before it is
        // read.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), start).setup().get();
        WebView webView = screen.findViewById(R.id.webView1);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + screen.getTitle());
        System.out.println("Web view loaded: " + url);

        assertTrue(screen instanceof Website_1597253916_47304ffbde);
        assertEquals("file:///android_asset/Website_1597253916_47304ffbde/index.html", url);
        // The rating preferences must count this first start as exactly one launch.
        assertEquals(1, screen.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));
    }
}

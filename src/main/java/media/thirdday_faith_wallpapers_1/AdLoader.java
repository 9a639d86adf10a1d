/*
 * STAND-IN for the app's ad network glue. No ad network is had here: initialize and loadAd do
 * nothing, so every ad slot stays empty, and no interstitial is ever ready.
 */
package media.thirdday_faith_wallpapers_1;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {}

    static void initialize(Application application) {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdPlacements placement) {
    }

    static void onInterstitialHandled() {
    }
}

package media.thirdday_faith_wallpapers_1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds and starts the intents for the links that the Website screen hands to other screens and
 * apps.
 */
final class IntentHelper {

    private IntentHelper() {}

    /** The intent that a messaging link (sms:, smsto:) opens. */
    static Intent createSchemeIntent(Uri uri, String scheme) {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    /**
     * Starts the screen of this app that an app link names, as in andromo://Gallery224445_Content.
     * Returns false where the app has no such screen.
     */
    static boolean openAppLink(Activity activity, Uri uri) {
        Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + uri.getHost());
        if (uri.getHost() == null || activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /** Opens the address in a browser; throws ActivityNotFoundException where there is none. */
    static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }
}

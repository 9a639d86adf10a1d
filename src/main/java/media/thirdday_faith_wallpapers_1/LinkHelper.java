package media.thirdday_faith_wallpapers_1;

import android.net.Uri;

/**
 * Prepares links before the Website screen hands them to another app.
 */
final class LinkHelper {

    private LinkHelper() {}

    /** The link as the intent for it takes it; the code is kept as given. */
    static Uri prepare(Uri uri, int code) {
        return uri;
    }

    /** The link as a browser opens it. */
    static Uri toExternalUri(Uri uri) {
        return uri;
    }
}

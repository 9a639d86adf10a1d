package media.thirdday_faith_wallpapers_1;

import android.net.Uri;

/**
 * Reads the links that the Website screen handles.
 */
final class UriHelper {

    /** The scheme of a link to a screen of this app. */
    static final String APP_LINK_SCHEME = "andromo";

    private UriHelper() {}

    static boolean isAppLink(Uri uri) {
        return APP_LINK_SCHEME.equals(uri.getScheme());
    }

    static boolean isWebUrl(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /** The name of a link in messages: its host, or else what follows its scheme. */
    static String getDisplayName(Uri uri) {
        return uri.getHost() != null ? uri.getHost() : uri.getSchemeSpecificPart();
    }

    /** A web host as people write it, without its leading "www.". */
    static String formatDisplayName(String name) {
        return name != null && name.startsWith("www.") ? name.substring(4) : name;
    }

    /** The number that a tel: link dials, as a tel: link; tel://555 becomes tel:555. */
    static Uri getTelTarget(Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart().replaceFirst("^//", ""), null);
    }
}

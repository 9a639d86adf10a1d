/*
 * Subclass of the support-library FileProvider that adds no behavior of its own.
 */
package media.thirdday_faith_wallpapers_1;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}

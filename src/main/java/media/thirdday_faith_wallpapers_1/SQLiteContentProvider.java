/*
 * Abstract content provider base that holds a per-thread Boolean transaction flag.
 */
package media.thirdday_faith_wallpapers_1;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

    private final ThreadLocal<Boolean> transactionFlag = new ThreadLocal<>();
}

package media.thirdday_faith_wallpapers_1;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The galleries' pager, inflated from photo_main.
 */
public class PhotoViewPager extends ViewPager {

    /** A selection waiting for its page; cleared once a page is selected. */
    Integer pendingSelection;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

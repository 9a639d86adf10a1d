/*
 * RecyclerView that drops its adapter each time it is detached from a window and otherwise behaves
 * like the library class, with the same three constructors.
 */
package media.thirdday_faith_wallpapers_1;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Unlink from the adapter once the view leaves the window
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the child views currently shown, so none are kept
        // for the old adapter.
        swapAdapter(null, true);
    }
}

/*
 * Grid layout manager that adapts its column count to the RecyclerView's width. While attached it
 * holds the view weakly; computeSpanCount starts from the constructor's count and, when adaptive
 * columns are enabled, searches for the count whose column width is nearest to the base width
 * split into the initial count. If the view has no width yet, a one-shot layout listener repeats
 * the computation after layout.
 */
package media.thirdday_faith_wallpapers_1;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak so the manager does not keep the view alive; reset on detach so later computations fall
     * back to the initial count.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    protected int currentSpanCount;
    private final int initialSpanCount;

    public ColumnGridLayoutManager(Context context, int initialSpanCount) {
        super(context, initialSpanCount);
        this.initialSpanCount = initialSpanCount;
    }

    protected final int computeSpanCount(int initialSpanCount) {

        RecyclerView rv = recyclerViewRef.get();
        // Not attached, so there is no width to work from.
        if (rv == null) {
            return initialSpanCount;
        }

        if (rv.getWidth() == 0) {
            // Not laid out yet so width won't make sense
            // Register a layout listener for recompute span count later
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(rv));
            return initialSpanCount;
        }

        int spanCount = initialSpanCount;

        Context context = rv.getContext();
        if (DisplayUtils.useAdaptiveColumns(context)) {
            int measuredWidth = rv.getWidth();
            int initialItemWidth = DisplayUtils.getBaseWidth(context) / initialSpanCount;
            int delta, lastDelta = Integer.MAX_VALUE;
            // Tries up to nine counts upward and stops at the first that moves further from the
            // target; ties keep the smaller count. With base 360 and initial 2 the target is 180;
            // for a 1080-wide view the deltas are 360, 180, 90, 36, 0, then 26 at 7 columns, so 6
            // is returned.
            for (int i = 0; i < 9; i++) {
                int t_spanCount = initialSpanCount + i;
                int itemWidth = measuredWidth / t_spanCount;
                delta = Math.abs(itemWidth - initialItemWidth);
                if (delta < lastDelta) {
                    lastDelta = delta;
                    spanCount = t_spanCount;
                } else if (delta > lastDelta) {
                    return spanCount;
                }
            }
        } else {
            spanCount = initialSpanCount;
        }

        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // Computed on attach because only from here is the view, and so its width, known.
        setSpanCount(computeSpanCount(initialSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Recorded as the current count; recomputes start from the initial count.
        this.currentSpanCount = spanCount;
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onGlobalLayout() {
            // Removes itself first so it runs only once; the older removal call is the only one
            // available before Jelly Bean.
            RecyclerView rv = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(initialSpanCount));
        }
    }

}

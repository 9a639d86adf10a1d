/*
 * ImageView that sizes itself from its drawable's aspect ratio, optionally capped by a fraction of
 * a chosen ancestor's size. The constructor reads the mode bits, ancestor id and ratios from XML
 * attributes once into final fields. onMeasure starts from the offered size minus padding, shrinks
 * it to the ancestor cap, then turns one or both dimensions into exact specs derived from the
 * drawable before handing them to ImageView.
 */
package media.thirdday_faith_wallpapers_1;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    /**
     * Set by bit 1 of aspectMode and widthFromHeight by bit 2, so a mode of 3 sets both and fits
     * the drawable inside the box.
     */
    private final boolean heightFromWidth;
    private final boolean widthFromHeight;

    private final int parentViewId;
    /**
     * Fractions of the ancestor's size; both default to 1.0, and when both are 1.0 the ancestor is
     * not looked up at all.
     */
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);

        heightFromWidth = ((a.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 1) == 1);
        widthFromHeight = ((a.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 2) == 2);
        parentViewId = a.getResourceId(R.styleable.AspectRatioImageView_parentViewId, View.NO_ID);
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);

        // Released right away because every value has been copied into fields.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int paddingWidth = getPaddingLeft() + getPaddingRight();
        final int paddingHeight = getPaddingTop() + getPaddingBottom();

        double finalWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
        double finalHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;

        // Walks up the parents to the first one whose id matches; only that one is used, then the
        // loop stops.
        if (parentViewId != View.NO_ID && (widthRatio != 1. || heightRatio != 1.)) {
            ViewParent parent = this.getParent();
            while (parent != null) {
                View parentView = (View) parent;
                if (parentView.getId() == parentViewId) {
                    ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
                    if (layoutParams != null) {
                        double newWidth, newHeight;
                        // A positive layout width is a fixed pixel size; MATCH_PARENT and
                        // WRAP_CONTENT are negative, so the ancestor's last measured width is used
                        // instead.
                        if (layoutParams.width > 0) {
                            newWidth = layoutParams.width;
                        } else {
                            newWidth = parentView.getMeasuredWidth();
                        }
                        newWidth = newWidth * widthRatio - paddingWidth;
                        if (layoutParams.height > 0) {
                            newHeight = layoutParams.height;
                        } else {
                            newHeight = parentView.getMeasuredHeight();
                        }
                        newHeight = newHeight * heightRatio - paddingHeight;
                        // Only shrinks: an ancestor 1000 wide with widthRatio 0.5 and padding 20
                        // gives 480, which replaces an offered 600 but not an offered 400.
                        if (newWidth > 0. && finalWidth > newWidth) {
                            finalWidth = newWidth;
                        }
                        if (newHeight > 0. && finalHeight > newHeight) {
                            finalHeight = newHeight;
                        }
                    }
                    break;
                }
                parent = parentView.getParent();
            }
        }

        Drawable d = getDrawable();

        if (d != null) {
            if (heightFromWidth && widthFromHeight) {
                double intrinsicWidth = d.getIntrinsicWidth();
                double intrinsicHeight = d.getIntrinsicHeight();
                // Drawables without an intrinsic size report -1, so the offered specs are used
                // unchanged.
                if (intrinsicWidth > 0. && intrinsicHeight > 0.) {
                    // The smaller scale makes both sides fit: a 400x200 drawable in a 300x300 box
                    // scales by min(0.75, 1.5) = 0.75, giving 300x150 plus padding.
                    double scaleFactor = Math.min(Math.abs(finalWidth / intrinsicWidth), Math.abs(finalHeight / intrinsicHeight));
                    intrinsicWidth *= scaleFactor;
                    intrinsicHeight *= scaleFactor;
                    // Adding 0.5 before the int cast rounds these non-negative sizes to the
                    // nearest pixel.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(((int) (intrinsicWidth + .5)) + paddingWidth, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(((int) (intrinsicHeight + .5)) + paddingHeight, MeasureSpec.EXACTLY);
                } else {
                    // Nothing we can do, revert to whatever is given
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
            } else if (heightFromWidth) {
                double d_intrinsicWidth = d.getIntrinsicWidth();
                if (d_intrinsicWidth > 0.) {
                    // Only the height becomes exact; finalWidth 300 with a 400x200 drawable gives
                    // 150 plus vertical padding, while the width spec stays as offered.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(((int) (finalWidth * d.getIntrinsicHeight() / d_intrinsicWidth + .5)) + paddingHeight, MeasureSpec.EXACTLY);
                } else {
                    // Nothing we can do, revert to whatever is given
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
            } else if (widthFromHeight) {
                double d_intrinsicHeight = d.getIntrinsicHeight();
                if (d_intrinsicHeight > 0.) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(((int) (finalHeight * d.getIntrinsicWidth() / d_intrinsicHeight + .5)) + paddingWidth, MeasureSpec.EXACTLY);
                } else {
                    // Nothing we can do, revert to whatever is given
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
            }
        }

        // Reached with rewritten specs, or with the originals when there is no drawable or no mode
        // bit is set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

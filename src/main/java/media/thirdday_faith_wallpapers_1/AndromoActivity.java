package media.thirdday_faith_wallpapers_1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;

import hotchemi.android.rate.AppRate;

/**
 * Base of the app's screens: applies a detail screen's style overrides, sets the subclass's
 * content view, and shows the action bar, with Up to the parent screen where one is reachable.
 * The first screen, the one named in activity_000_classes, has no parent and shows the rating
 * prompt when its conditions are met.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        boolean firstScreen = getClass().getName().equals(getParentClassNamesArray()[0]);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(!firstScreen && isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        if (firstScreen) {
            AppRate.showRateDialogIfMeetsConditions(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent parent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            startActivity(parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /** The app's configured detail style, one of the four DetailOverrides styles. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Called when the ad network is ready after the screen was created. */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** Reads the app's theme as the screens' themes declare it. */
    public static class ThemeHelper {

        /** Whether the activity's theme is of the named style (its themeStyle attribute). */
        public boolean isTheme(Activity activity, String style) {
            TypedValue value = new TypedValue();
            return activity.getTheme().resolveAttribute(R.attr.themeStyle, value, true)
                    && style.equals(String.valueOf(value.string));
        }

        /** The theme of the activity's action bar, or 0 where its theme names none. */
        public static int resolveToolbarTheme(Activity activity) {
            TypedValue value = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.actionBarTheme, value, true);
            return value.resourceId;
        }
    }
}

package media.thirdday_faith_wallpapers_1;

/**
 * The ad settings: when InterstitialHelperBase runs its pending action, and the ad placements.
 */
public final class AdConfig {

    /** The action runs at once. */
    public static final int RUN_IMMEDIATELY = 0;
    /** The action runs right after the ad is shown. */
    public static final int RUN_AFTER_SHOW = 1;
    /** The action runs when the ad is closed. */
    public static final int RUN_AFTER_CLOSE = 2;
    /** The action runs when the ad is closed or fails. */
    public static final int RUN_AFTER_CLOSE_OR_FAILURE = 3;

    private AdConfig() {}

    public enum AdPlacements {
        CONTENT
    }
}

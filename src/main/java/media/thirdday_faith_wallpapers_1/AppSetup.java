package media.thirdday_faith_wallpapers_1;

/**
 * App-wide setup run from AndromoApplication.onCreate.
 */
final class AppSetup {

    private AppSetup() {}

    static void init() {
        // Foreground changes seen by the application reach ForegroundTracker.
        AndromoApplication.foregroundListener = new AndromoApplication.ForegroundListener() {
            @Override
            public void onForegroundChanged(boolean foreground) {
                AndromoApplication.updateForegroundState(foreground);
            }
        };
    }
}

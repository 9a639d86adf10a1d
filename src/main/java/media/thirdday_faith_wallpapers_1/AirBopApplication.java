package media.thirdday_faith_wallpapers_1;

import android.app.Application;

/**
 * Base of AndromoApplication; it adds nothing of its own.
 */
public class AirBopApplication extends Application {
}

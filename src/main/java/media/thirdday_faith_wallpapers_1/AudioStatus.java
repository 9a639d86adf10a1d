package media.thirdday_faith_wallpapers_1;

/**
 * The states that the audio service broadcasts.
 */
public final class AudioStatus {

    private AudioStatus() {}

    public enum PlaybackState {
        Paused
    }
}

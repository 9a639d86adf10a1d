package media.thirdday_faith_wallpapers_1;

/**
 * The app's attribute arrays, declared in res/values/attrs.xml.
 */
final class Attrs {

    private Attrs() {}

    static final class Styleable {
        /** 0 the mode flags, 1 the height ratio, 2 the parent view id, 3 the width ratio. */
        static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private Styleable() {}
    }
}

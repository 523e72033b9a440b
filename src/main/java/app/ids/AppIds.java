package app.ids;

/**
 * Holds a view resource id.
 */
public final class AppIds {
    private AppIds() {
    }

    public static final class ViewIds {
        private ViewIds() {
        }

        /**
         * A compile-time constant, so callers inline this value; changing it means recompiling
         * them.
         */
        public static final int viewResource = 2131362806;
    }
}

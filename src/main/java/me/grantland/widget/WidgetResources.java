package me.grantland.widget;

/**
 * Styleable resource ids for the widgets in this package.
 */
public final class WidgetResources {

    /**
     * Attributes for {@link AutofitTextView}.
     */
    public static final class AutofitTextViewStyleable {
        /**
         * The index constants below are positions in this array, so reordering it breaks every
         * lookup.
         */
        public static final int[] AutofitTextView = {
            2130772137, 2130772138, 2130772139
        };

        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
    }
}

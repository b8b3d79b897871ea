package pl.privozo.dysk.android.main.dialogs;

import pl.privozo.dysk.play.R;

/***
 * Enum with options data.
 */
public enum SettingOption {
    /** Options regarding streaming. */
    STREAMING(R.string.settings_streaming_option_header, R.array.streaming_options, 0),
    /** Options regarding image quality. */
    QUALITY(R.string.settings_image_quality_header, R.array.quality_options, 1),
    /** Camera option (deprecated). */
    @Deprecated
    CAMERA(0, 0, 0),
    /** Automatic photo upload ( deprecated ) */
    @Deprecated
    AUTO_PHOTO_UPLOAD(0, 0, 0),
    /** Auto-upload streaming options. */
    AUTO_UPLOAD_STREAM(R.string.settings_auto_upload_streaming_option_header, R
            .array.auto_upload_type_options, 0),
    /** Browse order options. */
    BROWSE_SORT_ORDER(R.string.browse_sort_order_option_header, R.array.browse_sort_order, 0);

    /** Title id.*/
    public final int headerRes;
    /** Choices id. */
    public final int arrayRes;
    /** Default choice index. */
    public final int defaultIndex;

    /**
     * Constructs {@code enum} item with provided parameters.
     *
     * @param headerRes    title resource id.
     * @param arrayRes     array resource id.
     * @param defaultIndex default option index.
     */
    SettingOption(final int headerRes, final int arrayRes, final int defaultIndex) {
        // defaultIndex must be a valid position in the arrayRes string array. The deprecated
        // entries pass 0 for every value.
        this.headerRes = headerRes;
        this.arrayRes = arrayRes;
        this.defaultIndex = defaultIndex;
    }
}

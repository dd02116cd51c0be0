/*
 * Holds shared string values: preference keys for the saved address and the token pair, JSON field
 * names for the tokens, the custom font attribute read by the font-aware views, and display names
 * of the order services.
 */
package com.elleren.dryv_android_core.app.utils;

public class Constants {
    public static final String SHARED_PREFERENCES_SAVED_ADDRESS = "saved_address";
    public static final String SHARED_PREFERENCES_ACCESS_TOKEN = "dryv_access_token";
    public static final String SHARED_PREFERENCES_REFRESH_TOKEN = "dryv_refresh_token";

    public static final String JSON_ACCESS_TOKEN = "access_token";
    public static final String JSON_REFRESH_TOKEN = "refresh_token";

    /**
     * The views look up customFontName in this namespace and fall back to DEFAULT_FONT_TYPE, a
     * file name they load from the fonts/ asset folder.
     */
    public final static String ATTRIBUTE_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    public final static String ATTRIBUTE_NAME = "customFontName";
    public final static String DEFAULT_FONT_TYPE = "OpenSans-Regular.ttf";


    public static final String ORDER_SERVICE_DRY_CLEANING = "Dry Clean";
    public static final String ORDER_SERVICE_LAUNDERED_SHIRTS = "Wash & Press Shirts";
    public static final String ORDER_SERVICE_REPAIRS_ALTERATIONS = "Repairs or Alterations";
    public static final String ORDER_SERVICE_WASH_FOLD = "Wash & Fold Laundry";

}

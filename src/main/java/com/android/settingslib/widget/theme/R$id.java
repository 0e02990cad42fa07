/*
 * Integer view identifiers for the settings widget layouts, such as the footer, switch and divider
 * views. The fields are static but not final, so reads see whatever value is currently assigned.
 */
package com.android.settingslib.widget.theme;

public final class R$id {
    public static int collapse_button = 2131296397;
    public static int icon_frame = 2131296513;
    public static int settingslib_expressive_footer_container = 2131296721;
    public static int settingslib_expressive_footer_image = 2131296722;
    public static int settingslib_expressive_footer_text = 2131296723;
    public static int settingslib_expressive_learn_more = 2131296724;
    public static int spinner = 2131296742;
    public static int switchWidget = 2131296765;
    public static int two_target_divider = 2131296831;
}

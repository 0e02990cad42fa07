/*
 * Integer identifiers used as view tag keys, such as for animators, layout listeners and per-side
 * overrides. The fields are static but not final, so reads see the current value.
 */
package com.android.pixeldisplayservice;

public final class R$id {
    public static int tag_alpha_animator = 2131296774;
    public static int tag_animator = 2131296775;
    public static int tag_dialog_background = 2131296777;
    public static int tag_layout_listener = 2131296778;
    public static int tag_override_bottom = 2131296782;
    public static int tag_override_left = 2131296783;
    public static int tag_override_right = 2131296784;
    public static int tag_override_top = 2131296785;
    public static int tag_view_transition_token = 2131296792;
}

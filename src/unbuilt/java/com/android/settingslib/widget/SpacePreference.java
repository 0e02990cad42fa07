/*
 * A Preference whose style comes from the theme's preferenceStyle attribute, with the platform
 * attribute as fallback; getPreferenceStyle supplies it both to the superclass and to the
 * layout_height read.
 */
package com.android.settingslib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;

import com.android.pixeldisplayservice.R;

public final class SpacePreference extends Preference {
    public SpacePreference(Context context, AttributeSet attrs) {
        super(context, attrs, getPreferenceStyle(context));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height}, getPreferenceStyle(context), 0);
        a.getDimensionPixelSize(0, 0);
        // Returns the TypedArray to the shared pool; it must not be used after this.
        a.recycle();
    }

    private static int getPreferenceStyle(Context context) {
        context.getClass();
        return TypedArrayUtils.getAttr(context, R.attr.preferenceStyle, android.R.attr.preferenceStyle);
    }
}

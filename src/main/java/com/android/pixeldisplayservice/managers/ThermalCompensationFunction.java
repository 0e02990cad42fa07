/*
 * A Function whose behaviour is fixed by classId: id 0 inflates the compensation layout from a
 * LayoutInflater, and any other id returns an ArrayList's size, which the support checker uses to
 * count temperature thresholds.
 */
package com.android.pixeldisplayservice.managers;

import android.view.LayoutInflater;
import android.view.View;

import com.android.pixeldisplayservice.CompensationLayout;
import com.android.pixeldisplayservice.R;

import java.util.ArrayList;
import java.util.function.Function;

public final class ThermalCompensationFunction implements Function {
    private final byte classId;

    public ThermalCompensationFunction(byte classId) {
        this.classId = classId;
    }

    @Override
    public final Object apply(Object t) {
        switch(classId) {
            case 0:
            {
                LayoutInflater inflater = (LayoutInflater) t;
                CompensationLayout layout = (CompensationLayout)
                        inflater.inflate(R.layout.compensation_layout, null);
                // Starts hidden so nothing is drawn until the manager enables it and an image
                // index exists.
                layout.setVisibility(View.GONE);
                // Stable full-screen layout flags let the overlay span the area behind system
                // bars.
                layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return layout;
            }
            default:
            {
                ArrayList<?> list = (ArrayList<?>) t;
                return list.size();
            }
        }
    }
}

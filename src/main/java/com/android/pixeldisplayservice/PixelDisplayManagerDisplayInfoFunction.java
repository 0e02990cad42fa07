/*
 * Turns a Display into a one-line summary that holds its name in quotes, its numeric display id
 * and its unique id.
 */
package com.android.pixeldisplayservice;

import android.view.Display;

import java.util.function.Function;

public final class PixelDisplayManagerDisplayInfoFunction implements Function<Display, String> {
    @Override // java.util.function.Function
    public final String apply(Display display) {
        return "DisplayInfo{\"%s\", displayId %d, uniqueId %s}".formatted(display.getName(), display.getDisplayId(), display.getUniqueId());
    }
}

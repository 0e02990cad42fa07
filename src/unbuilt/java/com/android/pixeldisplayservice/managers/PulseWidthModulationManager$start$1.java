/*
 * Forwards each Byte event to setPwmMode on this$0, which must be set first; a null payload throws
 * on unboxing.
 */
package com.android.pixeldisplayservice.managers;

import com.android.pixeldisplayservice.utils.Event$Listener;

public final class PulseWidthModulationManager$start$1 implements Event$Listener {
    public PulseWidthModulationManager this$0;

    @Override
    public final void run(Object obj) {
        this.this$0.setPwmMode((Byte) obj);
    }
}

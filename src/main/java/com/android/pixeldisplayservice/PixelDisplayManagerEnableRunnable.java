/*
 * Runs one of two actions on the owner: switching it on, or restarting it by disabling and then
 * re-enabling it when it is already enabled and started.
 */
package com.android.pixeldisplayservice;

public final class PixelDisplayManagerEnableRunnable implements Runnable {
    /**
     * Must be set before run(). A null owner throws NullPointerException in either variant.
     */
    public PixelDisplayManager owner;
    // 0 enables the manager, any other value restarts it if it is running
    public final byte variant;

    public PixelDisplayManagerEnableRunnable(byte b) {
        this.variant = b;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                PixelDisplayManager pixelDisplayManager = this.owner;
                boolean debug = PixelDisplayManager.DEBUG;
                pixelDisplayManager.setEnable(true);
                return;
            default:
                PixelDisplayManager pixelDisplayManager2 = this.owner;
                boolean debug2 = PixelDisplayManager.DEBUG;
                // Does nothing unless both conditions hold, so the restart path never brings up a
                // manager that is stopped or disabled.
                if (pixelDisplayManager2.getEnabled() && pixelDisplayManager2.mStarted) {
                    pixelDisplayManager2._disable();
                    pixelDisplayManager2.setEnable(true);
                    return;
                }
                return;
        }
    }
}

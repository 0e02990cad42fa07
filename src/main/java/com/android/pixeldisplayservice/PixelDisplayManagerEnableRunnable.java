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
                this.owner.setEnable(true);
                return;
            default:
                // Does nothing unless both conditions hold, so the restart path never brings up a
                // manager that is stopped or disabled.
                if (this.owner.getEnabled() && this.owner.mStarted) {
                    this.owner._disable();
                    this.owner.setEnable(true);
                    return;
                }
                return;
        }
    }
}

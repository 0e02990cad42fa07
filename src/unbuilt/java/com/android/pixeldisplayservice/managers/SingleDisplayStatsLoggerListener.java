/*
 * On each event, re-evaluates the assigned logger's logging state and ignores the payload; logger
 * must be set beforehand.
 */
package com.android.pixeldisplayservice.managers;

import com.android.pixeldisplayservice.utils.Event$Listener;

public final class SingleDisplayStatsLoggerListener implements Event$Listener {
    public SingleDisplayStatsLogger logger;

    @Override
    public final void run(Object powerState) {
        logger.updateLoggingStatus();
    }
}

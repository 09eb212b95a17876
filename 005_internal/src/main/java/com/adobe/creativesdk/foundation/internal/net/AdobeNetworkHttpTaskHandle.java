package com.adobe.creativesdk.foundation.internal.net;

import java.util.concurrent.Future;

/**
 * A request that has been handed to a service; it can be cancelled before it answers.
 */
public class AdobeNetworkHttpTaskHandle {
    private final Future<?> task;

    AdobeNetworkHttpTaskHandle(Future<?> task) {
        this.task = task;
    }

    public void cancel() {
        task.cancel(true);
    }
}

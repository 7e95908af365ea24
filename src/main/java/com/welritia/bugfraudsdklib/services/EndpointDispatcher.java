package com.welritia.bugfraudsdklib.services;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the device info dispatches off the main thread, one at a time and in order. One thread
 * serves every engine of the process.
 */
final class EndpointDispatcher {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    void dispatchEndpoints(DeviceInfoDispatch dispatch) {
        executor.execute(dispatch);
    }
}

package com.welritia.bugfraudsdklib.services;

/**
 * One pending device report.
 */
final class DeviceInfoDispatch implements Runnable {
    private final BugFraudService service;
    /**
     * When the dispatch was created, in epoch milliseconds.
     */
    final long tick;

    DeviceInfoDispatch(BugFraudService service, long tick) {
        this.service = service;
        this.tick = tick;
    }

    @Override
    public void run() {
        service.sendDeviceReport();
    }
}

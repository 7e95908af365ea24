package com.welritia.bugfraudsdklib.services;

/**
 * Finishes BugFraudService.start once the time sync has answered: builds the collectors and
 * senders, sets RUNNING, sends the device info and tells the client.
 */
final class ClientStartCallback implements TimeSyncCallback {
    private final BugFraudService service;
    private final ClientCallback clientCallback;

    ClientStartCallback(BugFraudService service, ClientCallback clientCallback) {
        this.service = service;
        this.clientCallback = clientCallback;
    }

    @Override
    public void onResponse(HttpResponse response) {
        // A stop while STARTING wins: the engine stays stopped.
        if (service.state != State.STARTING) {
            return;
        }
        service.eventEndpointSender = new EventEndpointSender(service.sender);
        service.keystrokeService = new KeystrokeService(service.eventEndpointSender);
        service.touchGraphService = new TouchGraphService(service.eventEndpointSender);
        service.androidDeviceIdService = new AndroidDeviceIdService(service.context);
        service.androidScreenService = new AndroidScreenService(service.context);
        service.locationService = new LocationService(service.context);
        service.batteryService = new BatteryService(service.context);
        service.networkInfoService = new NetworkInfoService(service.context);
        service.messagesGenerator = new MessagesGenerator();
        service.endpointDispatcher = new EndpointDispatcher();
        service.cacheInfo = new CacheInfo();
        service.state = State.RUNNING;

        BugFraudService.registerMessagesListener(service);
        BugFraudService.sendDeviceInfo(service);
        clientCallback.engineReady();
    }
}

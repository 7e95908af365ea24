package com.welritia.bugfraudsdklib.services;

/**
 * Sends the device info again when an identifier changes.
 */
final class MessagesListener {
    private final BugFraudService service;

    MessagesListener(BugFraudService service) {
        this.service = service;
    }

    void onMessagesChanged() {
        BugFraudService.sendDeviceInfo(service);
    }
}

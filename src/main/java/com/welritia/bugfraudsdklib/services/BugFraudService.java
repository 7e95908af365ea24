package com.welritia.bugfraudsdklib.services;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welritia.bugfraudsdklib.BugFraudSdkException;
import com.welritia.bugfraudsdklib.model.AppCacheState;
import com.welritia.bugfraudsdklib.model.DeviceInfo;
import com.welritia.bugfraudsdklib.model.DeviceProfile;
import com.welritia.bugfraudsdklib.model.DeviceReport;
import com.welritia.bugfraudsdklib.model.IdentitySnapshot;
import com.welritia.bugfraudsdklib.model.MessageRecord;
import com.welritia.bugfraudsdklib.model.SessionRecord;

import org.json.JSONObject;

/**
 * Entry point of the library: holds the collectors and senders and tracks a STOPPED, STARTING or
 * RUNNING state.
 */
public final class BugFraudService {

    /**
     * Per instance, so a session that ends stops only this instance's sends; a new instance starts
     * a new session.
     */
    private boolean sessionEnded;

    Context context;

    RequestSender sender;
    KeystrokeService keystrokeService;
    TouchGraphService touchGraphService;
    AndroidDeviceIdService androidDeviceIdService;
    AndroidScreenService androidScreenService;
    LocationService locationService;
    BatteryService batteryService;
    NetworkInfoService networkInfoService;

    MessagesGenerator messagesGenerator;
    EndpointDispatcher endpointDispatcher;
    CacheInfo cacheInfo;
    AppCacheState appCacheState;

    MessageRecord sentMessageRecord;

    EventEndpointSender eventEndpointSender;

    State state;

    /**
     * A null context is rejected at once with BugFraudSdkException; a new instance always starts
     * STOPPED.
     */
    public BugFraudService(Context context) {
        if (context == null) {
            throw new BugFraudSdkException("Context parameter cannot be null");
        }
        this.context = context;
        this.state = State.STOPPED;
    }

    public static ClientUtilsService getClientUtilsService(Context context) {
        return new ClientUtilsService(context);
    }

    /* BEGIN - Methods for API */

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    /**
     * Only sets STARTING and syncs server time; the rest is left to ClientStartCallback, and
     * isRunning reports false until state becomes RUNNING.
     */
    public void start(ClientCallback clientCallback) {
        state = State.STARTING;

        sender = new RequestSender();
        ServerTime.sync(sender, new ClientStartCallback(this, clientCallback));
    }

    /**
     * Collectors are only stopped from RUNNING; any state ends as STOPPED, so a second call does
     * nothing more.
     */
    public void stop() {
        switch (state) {
            case RUNNING:
                networkInfoService.stopUpdates();
                keystrokeService.unregisterTouch();
                touchGraphService.stop();
                break;
            default:
                break;
        }
        state = State.STOPPED;
    }

    /**
     * Touches that arrive before touchGraphService is set are dropped instead of throwing.
     */
    public void onTouch(MotionEvent motionEvent) {
        if (touchGraphService != null) {
            touchGraphService.handleTouch(motionEvent);
        }
    }

    /**
     * Unlike onTouch and logJson, there is no null check: keystrokeService must be set before this
     * is called.
     */
    public void logTextInput(TextView view, String identifier) {
        keystrokeService.watchField(view, identifier);
    }

    /**
     * Stores the customer id as the messages' sessionId; messagesGenerator must already be set.
     */
    public void setCustomerId(String value) {
        messagesGenerator.setSessionId(value);
    }

    /**
     * Changes the URL that every later send reads through Constants.getEndpointUrl.
     */
    public void setEndpointUrl(String value) {
        Constants.setEndpointUrl(value);
    }

    public void setUserId(String value) {
        messagesGenerator.setSecondaryId(value);
    }

    public void setPosition(String value) {
        messagesGenerator.setToken(value);
    }

    public void logJson(JSONObject jsonObject) {
        if (keystrokeService != null) {
            keystrokeService.recordFromJson(jsonObject);
        }
    }

    public void setSessionId(String value) {
        messagesGenerator.setPrimaryId(value);
    }

    /* END - Methods for API */

    /* BEGIN - Gathering and sending data */

    // Hands the device report over to the endpoint dispatcher, unless the session has ended.
    static void sendDeviceInfo(BugFraudService service) {
        if (service.canSend()) {
            // Time at which this dispatch was created, in epoch milliseconds.
            long tick = System.currentTimeMillis();
            service.endpointDispatcher.dispatchEndpoints(
                    new DeviceInfoDispatch(service, tick)
            );
        }
    }

    // Registers a listener for the messages generator of the given service.
    static void registerMessagesListener(BugFraudService service) {
        service.messagesGenerator.setListener(new MessagesListener(service));
    }

    /**
     * Sends the record as type 9 before the full report as type 7. The record is kept in
     * sentMessageRecord because endSession copies its ids, so this must run before endSession.
     */
    final void sendDeviceReport() {
        DeviceProfile deviceProfile;
        DeviceInfo deviceInfo;
        DeviceReport report;

        deviceInfo = new DeviceInfo();
        deviceInfo.androidId = androidDeviceIdService.getAndroidId();
        deviceInfo.deviceId = androidDeviceIdService.getDeviceId();
        deviceInfo.installId = androidScreenService.getInstallId();
        deviceInfo.location = locationService.getLocation();
        deviceInfo.battery = batteryService.getBatteryLevel();

        report = new DeviceReport();
        report.profile = cacheInfo.collectDeviceInfo();
        report.networkInfo = networkInfoService.collectNetworkInfo();
        report.identity = messagesGenerator.toSnapshot();
        report.deviceInfo = deviceInfo;

        MessageRecord record = new MessageRecord();
        // Stored before it is filled; endSession reads this same object.
        sentMessageRecord = record;
        IdentitySnapshot identity = report.identity;
        record.sessionId = identity.sessionId;
        record.primaryId = identity.primaryId;
        record.secondaryId = identity.secondaryId;
        record.token = identity.token;
        record.androidId = report.deviceInfo.androidId;
        deviceProfile = report.profile;
        record.version = deviceProfile.version;
        record.platform = deviceProfile.platform;
        record.model = deviceProfile.model;

        eventEndpointSender.send(
                9,
                Constants.getEndpointUrl(),
                sentMessageRecord
        );
        eventEndpointSender.send(
                7,
                Constants.getEndpointUrl(),
                report
        );
    }

    /**
     * The flag is set first, so sendDeviceInfo stops for this instance even if building the
     * record below throws. It throws NullPointerException if sendDeviceReport has not run yet.
     */
    final void endSession() {
        sessionEnded = true;

        SessionRecord sessionRecord = new SessionRecord();
        sessionRecord.secondaryId = sentMessageRecord.secondaryId;
        sessionRecord.primaryId = sentMessageRecord.primaryId;
        sessionRecord.sessionId = sentMessageRecord.sessionId;
        sessionRecord.token = sentMessageRecord.token;
        sessionRecord.androidId = sentMessageRecord.androidId;
        sessionRecord.sessionInfo = appCacheState;

        eventEndpointSender.send(
                10,
                Constants.getEndpointUrl(),
                sessionRecord
        );
    }

    /**
     * True until endSession has run in this instance.
     */
    final boolean canSend() {
        return !sessionEnded;
    }

    /* END - Gathering and sending data */

}

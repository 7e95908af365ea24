package com.welritia.bugfraudsdklib.services;

/**
 * The name the SDK uses for ClientCallback.
 */
public interface EngineListener extends ClientCallback {
}

/*
 * Marker type with no members; TouchListener casts it to TouchHandler.
 */
package com.welritia.bugfraudsdklib.services;

public interface TouchCallback {

}

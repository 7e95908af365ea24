package com.welritia.bugfraudsdklib.services;

import com.welritia.bugfraudsdklib.model.IdentitySnapshot;

import java.util.Objects;

/**
 * Keeps the four identifiers and tells the listener whenever one of them changes.
 */
final class MessagesGenerator {
    private String sessionId;
    private String primaryId;
    private String secondaryId;
    private String token;
    private MessagesListener listener;

    void setListener(MessagesListener listener) {
        this.listener = listener;
    }

    synchronized void setSessionId(String value) {
        if (!Objects.equals(sessionId, value)) {
            sessionId = value;
            changed();
        }
    }

    synchronized void setPrimaryId(String value) {
        if (!Objects.equals(primaryId, value)) {
            primaryId = value;
            changed();
        }
    }

    synchronized void setSecondaryId(String value) {
        if (!Objects.equals(secondaryId, value)) {
            secondaryId = value;
            changed();
        }
    }

    synchronized void setToken(String value) {
        if (!Objects.equals(token, value)) {
            token = value;
            changed();
        }
    }

    /**
     * Read off the main thread by the device report, so it is taken under the same lock as the
     * setters write.
     */
    synchronized IdentitySnapshot toSnapshot() {
        IdentitySnapshot snapshot = new IdentitySnapshot();
        snapshot.sessionId = sessionId;
        snapshot.primaryId = primaryId;
        snapshot.secondaryId = secondaryId;
        snapshot.token = token;
        return snapshot;
    }

    private void changed() {
        if (listener != null) {
            listener.onMessagesChanged();
        }
    }
}

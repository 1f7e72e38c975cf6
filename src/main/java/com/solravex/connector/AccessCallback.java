package com.solravex.connector;

/**
 * Outcome of initializeConnection; onAccess receives true only when the stored level is 0.
 */
public interface AccessCallback {
    void onFailure();

    void onAccess(boolean accessLevel);
}

package com.solravex.connector;

/**
 * Outcome of authenticate; onAccess receives true only when the stored level is 0.
 */
public interface AccessCallback {
    void onFailure();

    void onAccess(boolean accessLevel);
}

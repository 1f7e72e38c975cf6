/*
 * Receives a vehicle id and its logged-in flag from DLin.
 */
package com.solravex.connector;

public interface LoginStateListener {
    void onLoginStateChanged(String vId, boolean blnLoginState);
}

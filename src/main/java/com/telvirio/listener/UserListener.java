package com.telvirio.listener;

/**
 * Tells the game the user logged out.
 */
public interface UserListener {

    void onLogout(String msg);
}

/*
 * Single no-argument callback, Info, that passes no data back.
 */
package com.lorlania.moneypulse.callback;

public interface Callback {
    void Info();
}

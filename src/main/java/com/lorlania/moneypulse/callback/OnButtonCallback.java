/*
 * Button callback with two entries: onClick gets a string value, and ps gets an int id.
 */
package com.lorlania.moneypulse.callback;

public interface OnButtonCallback {
    void onClick(String val);
    void ps(int id);
}

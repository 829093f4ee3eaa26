/*
 * Receives an item position through two callbacks, Delect and LookPhoto.
 */
package com.lorlania.moneypulse.callback;

public interface CallTwoPosition {
    void Delect(int position);
    void LookPhoto(int position);
}

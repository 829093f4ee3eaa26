/*
 * Per-item callbacks: userInfo and LookAnder take a position, while LookPhote takes a position, an
 * index and a list of string maps.
 */
package com.lorlania.moneypulse.callback;

import java.util.ArrayList;
import java.util.HashMap;

public interface UserCallback {
    void  userInfo(int position);
    void LookAnder(int position);
    void LookPhote(int pos, int index, ArrayList<HashMap<String, String>> list);

}

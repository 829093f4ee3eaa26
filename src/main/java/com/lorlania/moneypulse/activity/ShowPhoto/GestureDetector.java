/*
 * Contract for touch handlers that parse MotionEvents, report scaling, and forward gestures.
 */
package com.lorlania.moneypulse.activity.ShowPhoto;

import android.view.MotionEvent;

public interface GestureDetector {
	public boolean onTouchEvent(MotionEvent ev);
	public boolean isScaling();
	public void setOnGestureListener(OnGestureListener listener);
}

package com.lorlania.library.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Passes each message to the named public method of the target, e.g. updateUI(Message); the
 * target is held weakly so a pending message does not keep it alive.
 */
public class BaseHandler extends Handler {
	private final WeakReference<Object> target;
	private final String methodName;

	public BaseHandler(Object target, String methodName) {
		this.target = new WeakReference<Object>(target);
		this.methodName = methodName;
	}

	@Override
	public void handleMessage(Message msg) {
		Object t = target.get();
		// A collected target means the message is dropped without any error.
		if (t == null) {
			return;
		}
		try {
			// getMethod finds only public methods, inherited ones included, that take exactly one
			// Message.
			t.getClass().getMethod(methodName, Message.class).invoke(t, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

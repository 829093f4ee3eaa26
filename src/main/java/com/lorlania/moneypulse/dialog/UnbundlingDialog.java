package com.lorlania.moneypulse.dialog;

import android.content.Context;

/**
 * Confirm sheet for unbinding WeChat: confirm runs result() and closes, cancel just closes.
 */
public class UnbundlingDialog extends ConfirmDialog {
	private final Callback cb;

	public interface Callback {
		void result();
	}

	public UnbundlingDialog(Context context, int theme, Callback cb) {
		super(context, theme, "解除绑定", "确定解除与微信的绑定吗？", "解除绑定");
		this.cb = cb;
	}

	@Override
	void onConfirm() {
		// Runs before the dialog closes. cb must be non-null.
		cb.result();
	}
}

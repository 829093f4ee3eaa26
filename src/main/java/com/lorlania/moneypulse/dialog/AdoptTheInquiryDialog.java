package com.lorlania.moneypulse.dialog;

import android.content.Context;

import com.lorlania.moneypulse.callback.Callback;

/**
 * Asks to confirm adopting an answer: confirm runs cb.Info() and closes, cancel just closes.
 */
public class AdoptTheInquiryDialog extends ConfirmDialog {
	private final Callback cb;

	public AdoptTheInquiryDialog(Context context, int theme, Callback cb) {
		super(context, theme, "确定采纳这个回答吗？", "采纳后打听将关闭", "确定");
		this.cb = cb;
	}

	@Override
	void onConfirm() {
		// Runs before the dialog closes. cb must be non-null.
		cb.Info();
	}
}

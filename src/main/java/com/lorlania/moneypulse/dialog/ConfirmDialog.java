package com.lorlania.moneypulse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlania.moneypulse.R;

/**
 * The confirm dialogs' shared form: a title, a message, cancel (just closes) and a confirm button
 * that runs onConfirm and closes.
 */
abstract class ConfirmDialog extends Dialog {

	ConfirmDialog(Context context, int theme, String title, String msg, String ok) {
		super(context, theme);
		setContentView(R.layout.dialog_simple);
		((TextView) findViewById(R.id.dialog_simple_title)).setText(title);
		((TextView) findViewById(R.id.dialog_simple_msg)).setText(msg);
		((TextView) findViewById(R.id.dialog_simple_ok)).setText(ok);
		// Cancel never calls onConfirm.
		findViewById(R.id.dialog_simple_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// onConfirm runs while the dialog is still showing. If it throws, dismiss is skipped and
		// the dialog stays open.
		findViewById(R.id.dialog_simple_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
				dismiss();
			}
		});
	}

	abstract void onConfirm();
}

/*
 * Builds a message box on the dialog_simple layout, sized to 80% of the screen width and as tall
 * as its content. The title and both buttons start hidden and become visible only when their
 * setters run. A dialog with no button set therefore has no button that closes it, and dismiss()
 * is left to the caller.
 */
package com.lorlania.moneypulse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorlania.moneypulse.R;

/**
 * Message dialog with a builder API: call builder() first, then the setters, then show(). Each
 * button runs its listener and then dismisses the dialog.
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView title, msg, negative, positive;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		dialog = new Dialog(context, R.style.my_dialog_style);
		dialog.setContentView(R.layout.dialog_simple);
		// Example: on a 1080-pixel-wide screen the window is 864 pixels wide. The int cast drops
		// any fraction.
		dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
				WindowManager.LayoutParams.WRAP_CONTENT);
		title = (TextView) dialog.findViewById(R.id.dialog_simple_title);
		msg = (TextView) dialog.findViewById(R.id.dialog_simple_msg);
		negative = (TextView) dialog.findViewById(R.id.dialog_simple_cancel);
		positive = (TextView) dialog.findViewById(R.id.dialog_simple_ok);
		title.setVisibility(View.GONE);
		negative.setVisibility(View.GONE);
		positive.setVisibility(View.GONE);
		return this;
	}

	public AlertDialog setTitle(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String text) {
		msg.setText(text);
		return this;
	}

	public AlertDialog setHtmlMsg(String html) {
		// A null html shows an empty message instead of being passed to Html.fromHtml.
		msg.setText(html == null ? "" : Html.fromHtml(html));
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return button(positive, text, listener);
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return button(negative, text, listener);
	}

	/**
	 * Shared by both button setters. A null listener still gives a visible button that just closes
	 * the dialog.
	 */
	private AlertDialog button(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissal comes after the listener, so the listener runs while the dialog is
				// still showing.
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}

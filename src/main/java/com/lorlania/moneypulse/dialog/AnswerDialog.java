/*
 * Reuses the dialog_simple layout to show a title and a message with a single "关闭" button. The
 * cancel button is hidden, and the OK button is relabelled so that tapping it only dismisses the
 * dialog.
 */
package com.lorlania.moneypulse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlania.moneypulse.R;

/**
 * Shows a text answer under its title, with a close button.
 */
public class AnswerDialog extends Dialog {

	public AnswerDialog(Context context, int theme, String content, String title) {
		super(context, theme);
		setContentView(R.layout.dialog_simple);
		((TextView) findViewById(R.id.dialog_simple_title)).setText(title);
		((TextView) findViewById(R.id.dialog_simple_msg)).setText(content);
		findViewById(R.id.dialog_simple_cancel).setVisibility(View.GONE);
		TextView close = (TextView) findViewById(R.id.dialog_simple_ok);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

package com.lorlania.moneypulse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.callback.Callback;

/**
 * Asks to confirm adopting an answer: confirm runs cb.Info() and closes, cancel just closes.
 */
public class AdoptTheInquiryDialog extends Dialog {

	public AdoptTheInquiryDialog(Context context, int theme, final Callback cb) {
		super(context, theme);
		setContentView(R.layout.dialog_simple);
		((TextView) findViewById(R.id.dialog_simple_title)).setText("确定采纳这个回答吗？");
		((TextView) findViewById(R.id.dialog_simple_msg)).setText("采纳后打听将关闭");
		findViewById(R.id.dialog_simple_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.dialog_simple_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb.Info();
				dismiss();
			}
		});
	}
}

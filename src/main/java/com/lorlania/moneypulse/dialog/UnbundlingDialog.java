package com.lorlania.moneypulse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlania.moneypulse.R;

/**
 * Confirm sheet for unbinding WeChat: confirm runs result() and closes, cancel just closes.
 */
public class UnbundlingDialog extends Dialog {

	public interface Callback {
		void result();
	}

	public UnbundlingDialog(Context context, int theme, final Callback cb) {
		super(context, theme);
		setContentView(R.layout.dialog_simple);
		((TextView) findViewById(R.id.dialog_simple_title)).setText("解除绑定");
		((TextView) findViewById(R.id.dialog_simple_msg)).setText("确定解除与微信的绑定吗？");
		((TextView) findViewById(R.id.dialog_simple_ok)).setText("解除绑定");
		findViewById(R.id.dialog_simple_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.dialog_simple_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb.result();
				dismiss();
			}
		});
	}
}

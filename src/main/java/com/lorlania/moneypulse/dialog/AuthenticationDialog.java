package com.lorlania.moneypulse.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.investment.InvestorCertificationActivity;

/**
 * Asks a user who is not a certified investor to get certified; confirm starts
 * InvestorCertificationActivity for result (request code 1) from the activity passed in.
 */
public class AuthenticationDialog extends Dialog {

	public AuthenticationDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_simple);
		((TextView) findViewById(R.id.dialog_simple_title)).setText("投资人认证");
		((TextView) findViewById(R.id.dialog_simple_msg)).setText("您还不是合格投资人，认证后才能投资");
		((TextView) findViewById(R.id.dialog_simple_ok)).setText("去认证");
		findViewById(R.id.dialog_simple_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.dialog_simple_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).startActivityForResult(
						new Intent(context, InvestorCertificationActivity.class), 1);
				dismiss();
			}
		});
	}
}

package com.lorlania.moneypulse.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorlania.moneypulse.activity.investment.InvestorCertificationActivity;

/**
 * Asks a user who is not a certified investor to get certified; confirm starts
 * InvestorCertificationActivity for result (request code 1) from the activity passed in.
 */
public class AuthenticationDialog extends ConfirmDialog {
	private final Context context;

	public AuthenticationDialog(Context context, int theme) {
		super(context, theme, "投资人认证", "您还不是合格投资人，认证后才能投资", "去认证");
		this.context = context;
	}

	/**
	 * context must be an Activity, or the cast fails. The result arrives in that activity's
	 * onActivityResult with request code 1.
	 */
	@Override
	void onConfirm() {
		((Activity) context).startActivityForResult(new Intent(context, InvestorCertificationActivity.class), 1);
	}
}

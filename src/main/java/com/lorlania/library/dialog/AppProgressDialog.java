package com.lorlania.library.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's loading dialog: a spinner with a message line; setMessage also updates a showing
 * dialog.
 */
public class AppProgressDialog extends ProgressDialog {

	/**
	 * Adds nothing yet: style and cancelling stay at ProgressDialog's defaults.
	 */
	public AppProgressDialog(Context context) {
		super(context);
	}
}

package com.lorlania.moneypulse.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * App update prompt: shows the update message; "立即更新" opens the APK URL (the browser or the
 * system downloader fetches it), "以后再说" closes the prompt.
 */
public class Banben {

	private final Context context;

	public Banben(Context context) {
		this.context = context;
	}

	/** type is the server's update kind; it is not interpreted here. */
	public void checkUpdateInfo(final String apkUrl, String message, String version, String type) {
		// Needs a context that can show a dialog. If no app handles ACTION_VIEW for the URL,
		// startActivity throws ActivityNotFoundException.
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + version)
				.setMessage(message)
				.setPositiveButton("立即更新", (dialog, which) ->
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl))))
				.setNegativeButton("以后再说", null)
				.show();
	}
}

package com.lorlania.moneypulse.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity sent at registration. IMEI needs READ_PHONE_STATE (and is withheld from apps on
 * current Android), so the ANDROID_ID serves as the device id.
 */
public class PhoneInfo {

	private final Context context;

	public PhoneInfo(Context context) {
		this.context = context;
	}

	public String getIEMINumber() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can come back null; an empty string is returned then, so callers never get
		// null.
		return id == null ? "" : id;
	}
}

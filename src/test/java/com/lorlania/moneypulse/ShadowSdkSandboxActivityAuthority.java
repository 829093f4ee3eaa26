package com.lorlania.moneypulse;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SDK 35's ActivityThread asks this whether an intent is a sandbox activity before a
 * LocalActivityManager (the tab host) starts a page; Robolectric can't answer, so no intent is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// False for every intent means each page of the tab host starts as an ordinary activity.
		return false;
	}
}

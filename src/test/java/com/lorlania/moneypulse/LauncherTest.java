/*
 * Robolectric tests of the launch path. The first launched screen must be the splash. After the
 * main looper idles one second, the next screen depends on the "islogin" preference: the login
 * screen with its phone field when it is unset, the main screen when it is true.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.LoginActivity;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.SplashActivity;

import org.junit.Test;

import java.time.Duration;

public class LauncherTest extends AppTestBase {

	private Activity afterSplash() throws Exception {
		Activity splash = launch();
		assertEquals(SplashActivity.class, splash.getClass());
		// The splash moves on only after main-looper time passes, so idling one second runs what
		// it posted before next() is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next();
	}

	@Test
	public void newUserSeesTheLoginScreen() throws Exception {
		Activity login = afterSplash();
		assertEquals(LoginActivity.class, login.getClass());
		assertNotNull(login.findViewById(R.id.login_phone_entry));
	}

	@Test
	public void loggedInUserGoesToTheMainScreen() throws Exception {
		// Set before launch, because the splash has not yet chosen its next screen at that point.
		Application.pre.setBooleanValue("islogin", true);
		Activity main = afterSplash();
		assertEquals(MainActivity.class, main.getClass());
	}
}

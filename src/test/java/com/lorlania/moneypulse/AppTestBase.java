package com.lorlania.moneypulse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorlania.moneypulse.stubserver.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the stand-in server: the start class and the tests share
 * the server, the launcher and the ways to follow the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@Before
	public void pointAppAtServer() {
		if (server == null) {
			server = StubServer.start(0);
		}
		Application.URL_LOCAL = server.baseUrl();
	}

	/** Starts the manifest's launcher activity as a phone's home screen would. */
	protected Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return open(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the next activity the app has started, or returns null when it started none. */
	protected <T extends Activity> T next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : this.<T>open(intent);
	}

	/**
	 * Signs in from the launcher as a user would: login screen, phone login with the code the
	 * server sends, and, for an account without WeChat yet, the WeChat sign-in of this device's
	 * WeChat user. Returns the main screen.
	 */
	protected MainActivity loginAs(String phone, String wechatUser) throws Exception {
		WXAPIFactory.deviceUser = wechatUser;
		Activity login = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		login = next();
		tap(login.findViewById(R.id.login_phone_entry));
		Activity bound = next();
		((TextView) bound.findViewById(R.id.bound_phone_number)).setText(phone);
		tap(bound.findViewById(R.id.bound_getcode));
		((TextView) bound.findViewById(R.id.bound_phone_code)).setText(smsCode());
		tap(withText(bound, "确定"));
		Activity after = nextStarted();
		if (!(after instanceof MainActivity)) {
			after = nextStarted();
		}
		return (MainActivity) after;
	}

	/** The verification code the last toast carried (the stand-in server can't send an SMS). */
	protected String smsCode() throws InterruptedException {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().matches(".*\\d{6}.*"));
		Matcher m = Pattern.compile("\\d{6}").matcher(ShadowToast.getTextOfLatestToast());
		m.find();
		return m.group();
	}

	/** Waits until the app has started another activity, then opens it. */
	protected <T extends Activity> T nextStarted() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next();
	}

	/** A user's tap: lets the double-tap guard's half second pass first. */
	protected static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.performClick();
	}

	/** Lets the main looper run (server answers arrive on it) until the condition holds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The shown view whose text is exactly this (for views the layout wires with android:onClick). */
	protected static View withText(Activity activity, String text) {
		View found = withText(activity.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text, found != null);
		return found;
	}

	private static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** All texts the window shows, in view order. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}

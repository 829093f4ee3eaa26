/*
 * Robolectric tests that drive sign-in through the app's own screens against the test server,
 * using AppTestBase's helpers to tap views, take the next started activity and poll with waitFor.
 * The tests share state through Application.pre, the latest toast and the server's accounts, so
 * each one starts by resetting "islogin" or toasts where a second sign-in follows. offline()
 * before a tap makes that tap's requests fail, and setting Application.URL_LOCAL back to
 * server.baseUrl() lets later requests through again. A test that needs an existing account first
 * creates it with loginAs.
 */
package com.lorlania.moneypulse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

public class SignInTest extends AppTestBase {

	/** Login screen → "phone" → the phone login screen (BoundPhoneActivity type 2). */
	private Activity phoneLoginScreen() throws Exception {
		// loginScreen() gives the login activity; the tap starts the phone login screen, which
		// next() launches and returns.
		tap(loginScreen().findViewById(R.id.login_phone_entry));
		return next();
	}

	/** Types the phone, asks for a code and types the code the server sent. */
	private void enterPhoneAndCode(Activity bound, String phone) throws Exception {
		((TextView) bound.findViewById(R.id.bound_phone_number)).setText(phone);
		// The code has to be requested before smsCode() is read, so the field gets the code the
		// server just sent.
		tap(bound.findViewById(R.id.bound_getcode));
		((TextView) bound.findViewById(R.id.bound_phone_code)).setText(smsCode());
	}

	/**
	 * Returns null when no toast was shown since ShadowToast.reset(), which is why the tests
	 * compare with "text".equals(toast()) rather than toast().equals.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void phoneLoginOfANewAccountBindsWeChatAndOpensTheMainScreen() throws Exception {
		// A new phone and WeChat id, so this is the path where the account is created and WeChat
		// gets bound before the main screen.
		MainActivity main = loginAs("13800000001", "wx_signin_a");
		assertTrue(main != null);
		assertTrue(Application.pre.getBooleanValue("islogin"));
		assertEquals("13800000001", Application.pre.getStringValue("xgphone"));
		assertTrue(!Application.pre.getStringValue("token").isEmpty());

		// a new account whose WeChat binding finds no network is told so and stays signed out
		Application.pre.setBooleanValue("islogin", false);
		// Clearing toasts means the waitFor below can only match a toast from this second attempt.
		ShadowToast.reset();
		Activity bound = phoneLoginScreen();
		enterPhoneAndCode(bound, "13800000091");
		tap(withText(bound, "确定"));
		// Waiting until the app has queued the WeChat step before going offline lets the phone
		// login request succeed, so only the binding request meets no network.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		offline();
		Activity wx = next();
		waitFor(() -> "网络加载慢，请稍候重试。".equals(toast()));
		assertTrue(wx.isFinishing() && !Application.pre.getBooleanValue("islogin"));
	}

	@Test
	public void phoneLoginRefusesAnEmptyOrMalformedPhoneAndAWrongCode() throws Exception {
		Activity bound = phoneLoginScreen();
		tap(bound.findViewById(R.id.bound_getcode));
		assertEquals("请输入手机号", toast());
		((TextView) bound.findViewById(R.id.bound_phone_number)).setText("1380000");
		tap(bound.findViewById(R.id.bound_getcode));
		assertEquals("请输入规范的手机号", toast());

		enterPhoneAndCode(bound, "13800000002");
		TextView code = bound.findViewById(R.id.bound_phone_code);
		// Always types a code other than the one sent: if the sent code is 000000 it types 000001,
		// otherwise 000000.
		code.setText(code.getText().toString().equals("000000") ? "000001" : "000000");
		tap(withText(bound, "确定"));
		waitFor(() -> "验证码错误或已过期".equals(toast()));
		// next() returning null shows no screen was opened after the refused code.
		assertNull(next());

		// Offline, both the code request and the confirm show the offline toast and still open
		// nothing.
		offline();
		tap(bound.findViewById(R.id.bound_getcode));
		offlineToast();
		tap(withText(bound, "确定"));
		offlineToast();
		assertNull(next());
	}

	@Test
	public void phoneLoginOfAnExistingAccountOpensTheMainScreenAndStoresTheProfile() throws Exception {
		loginAs("13800000003", "wx_signin_b");
		Application.pre.setBooleanValue("islogin", false);
		// Clearing the log leaves only this sign-in's entries for the alias check at the end.
		ShadowLog.clear();

		Activity bound = phoneLoginScreen();
		enterPhoneAndCode(bound, "13800000003");
		tap(withText(bound, "确定"));
		// An existing account goes straight to MainActivity, with no WeChat binding step in
		// between.
		assertEquals(MainActivity.class, nextStarted().getClass());
		String uid = Application.pre.getStringValue("uid");
		assertTrue(Application.pre.getBooleanValue("islogin"));
		assertEquals("13800000003", Application.pre.getStringValue("xgphone"));
		assertEquals("wx_wx_sig", Application.pre.getStringValue("wx_name"));
		assertTrue(!uid.isEmpty() && !Application.pre.getStringValue("token").isEmpty());
		assertTrue(Application.pre.getStringValue("avatar").startsWith("http"));
		// the push alias is the uid (the JPush stand-in answers success, code 0)
		waitFor(() -> ShadowLog.getLogsForTag("Tag").stream().anyMatch(l -> l.msg.equals("0" + uid)));
	}

	@Test
	public void weChatLoginOfANewUserBindsAPhoneAndAKnownUserGoesStraightIn() throws Exception {
		// A WeChat user the server has not seen, so the sign-in ends on the phone binding screen.
		WXAPIFactory.deviceUser = "wx_signin_c";
		tap(loginScreen().findViewById(R.id.login_entry));
		next(); // WXEntryActivity gets the stand-in's sign-in answer and asks User/dologin
		Activity bind = nextStarted();
		// Type "3" is the binding screen opened from WeChat sign-in, where phone login opens type
		// 2.
		assertEquals("3", bind.getIntent().getStringExtra("type"));
		assertEquals("手机绑定", ((TextView) bind.findViewById(R.id.tv_new_title)).getText().toString());
		enterPhoneAndCode(bind, "13800000004");
		offline();
		tap(withText(bind, "确定"));
		offlineToast();
		assertNull(next());
		// Points the app back at the server after offline(), so the same confirm now succeeds.
		Application.URL_LOCAL = server.baseUrl();
		tap(withText(bind, "确定"));
		assertEquals(MainActivity.class, nextStarted().getClass());

		Application.pre.setBooleanValue("islogin", false);
		tap(loginScreen().findViewById(R.id.login_entry));
		next();
		// The same WeChat user is now known, so the sign-in opens MainActivity directly and
		// restores the phone bound above.
		assertEquals(MainActivity.class, nextStarted().getClass());
		assertEquals("13800000004", Application.pre.getStringValue("xgphone"));

		Application.pre.setBooleanValue("islogin", false);
		Activity login = loginScreen();
		offline(); // the sign-in's own request finds no network
		tap(login.findViewById(R.id.login_entry));
		Activity wx = next();
		waitFor(() -> "网络加载慢，请稍候重试。".equals(toast()));
		assertTrue(wx.isFinishing() && !Application.pre.getBooleanValue("islogin"));
	}

	@Test
	public void theAgreementLinkShowsTheAgreementTheServerServes() throws Exception {
		tap(loginScreen().findViewById(R.id.tv_login_xy));
		Activity web = next();
		assertTrue(texts(web).contains("用户协议"));
		// Robolectric's WebView only records the loaded URL, so the test checks the URL and then
		// opens it itself to see the served page.
		String url = shadowOf((WebView) web.findViewById(R.id.web_xy)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "User/agreement", url);
		try (java.io.InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), UTF_8).contains("MoneyPulse 用户协议"));
		}
	}
}

/*
 * Robolectric tests that drive the account screens through their views against the test server:
 * tab switching in MainActivity, sign-up with an SMS code, invite code and category, password
 * reset, logout, and an expired session. Each test uses its own phone number, so accounts do not
 * collide on the shared server. Network failures come from offline(), and pointing
 * Application.URL_LOCAL back at the server lets later requests get through again.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.LoginActivity;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.answer.AnswerActivity;
import com.lorlania.moneypulse.activity.answer.InquireActivity;
import com.lorlania.moneypulse.activity.answer.QandAActivity;
import com.lorlania.moneypulse.activity.mine.MineActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * Writes the text straight into the view found by id, with no focus change or key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * This returns the latest toast's text. Where an earlier toast has the same text, ShadowToast
	 * is reset first so that a wait cannot pass on the old one.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The tab page MainActivity shows, checked to be the visible page of its tab area. */
	private static Activity shownPage(MainActivity main) {
		// The tab pages are activities run by the LocalActivityManager. The decor-view check
		// proves the page is actually shown inside tabcontent, not merely created.
		Activity page = main.getLocalActivityManager().getCurrentActivity();
		View decor = page.getWindow().getDecorView();
		assertTrue(decor.getParent() == main.findViewById(android.R.id.tabcontent) && decor.getVisibility() == View.VISIBLE);
		return page;
	}

	private MineActivity minePage(MainActivity main) {
		// The tab_network button is the one whose page is MineActivity, as the tab test below also
		// checks.
		tap(main.findViewById(R.id.tab_network));
		return (MineActivity) shownPage(main);
	}

	@Test
	public void theTabButtonsSwitchThePagesAndBackSendsTheAppToTheBackground() throws Exception {
		// A fresh login opens on the QandAActivity page. The loop visits each tab in turn and ends
		// back on that first page.
		MainActivity main = loginAs("13800000005", "wx_account_a");
		assertEquals(QandAActivity.class, shownPage(main).getClass());
		int[] buttons = {R.id.tab_a_coffee, R.id.tab_inquire, R.id.tab_network, R.id.tab_answer};
		Class<?>[] pages = {AnswerActivity.class, InquireActivity.class, MineActivity.class, QandAActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			tap(main.findViewById(buttons[i]));
			assertEquals(pages[i], shownPage(main).getClass());
		}
		// Back on the main screen must move the task to the background without finishing
		// MainActivity, so the session's screen survives.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	@Test
	public void registrationWithACategoryThenAPasswordResetGiveAnAccountWithThatProfile() throws Exception {
		Activity login = loginScreen();
		tap(withText(login, "注册"));
		Activity register = next();
		type(register, R.id.register_phone, "13800000006");
		tap(withText(register, "获取验证码"));
		type(register, R.id.register_code, smsCode());
		type(register, R.id.register_password, "secret1");
		type(register, R.id.register_invite, "00000");
		tap(withText(register, "下一步"));
		// The server refuses an unknown invite code with a toast. Emptying the field then lets
		// registration continue without one.
		waitFor(() -> "邀请码不存在".equals(toast()));
		type(register, R.id.register_invite, "");
		tap(withText(register, "下一步"));
		Activity form = nextStarted();
		type(form, R.id.next_name, "李四");
		type(form, R.id.next_company, "钱脉科技");
		type(form, R.id.next_duty, "经理");
		offline(); // without a network each request says so, and the screen stays
		tap((View) form.findViewById(R.id.next_classify).getParent());
		next();
		waitFor(() -> "网络加载慢，请稍候重试。".equals(toast()));
		// With URL_LOCAL pointing at the server again, the second tap opens the chooser, which
		// loads its three categories.
		Application.URL_LOCAL = server.baseUrl();
		tap((View) form.findViewById(R.id.next_classify).getParent());
		Activity chooser = next();
		ListView list = chooser.findViewById(R.id.choose_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		tap(list.getAdapter().getView(2, null, list)); // 创业者
		assertTrue(chooser.isFinishing());
		// The chooser's result is not delivered on its own, so it is fed to the form by hand using
		// the chooser's request intent, result code and data.
		shadowOf(form).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("创业者", ((TextView) form.findViewById(R.id.next_classify)).getText().toString());
		tap(withText(form, "完成"));
		waitFor(form::isFinishing);
		assertEquals("注册成功，请登录", toast());

		// The reset screen is tried offline first: both the code request and the confirm report
		// the network failure, and the screen stays open.
		tap(withText(login, "忘记密码"));
		Activity reset = next();
		type(reset, R.id.forget_phone, "13800000006");
		offline();
		tap(withText(reset, "获取验证码"));
		waitFor(() -> "网络加载慢，请稍候重试。".equals(toast()));
		type(reset, R.id.forget_code, "000000");
		type(reset, R.id.forget_psw, "secret2");
		type(reset, R.id.forget_again, "secret2");
		// The reset lets the next wait see the confirm's own failure toast, not the earlier one
		// for the code request, which has the same text.
		ShadowToast.reset();
		tap(withText(reset, "确定"));
		waitFor(() -> "网络加载慢，请稍候重试。".equals(toast()));
		assertFalse(reset.isFinishing());
		Application.URL_LOCAL = server.baseUrl();
		tap(withText(reset, "获取验证码"));
		type(reset, R.id.forget_code, smsCode());
		type(reset, R.id.forget_psw, "secret2");
		type(reset, R.id.forget_again, "secret2");
		tap(withText(reset, "确定"));
		waitFor(reset::isFinishing);
		assertEquals("密码已重置", toast());

		// Logging in as the newly registered account must show the name, category, duty and
		// company entered during sign-up on the mine page.
		MineActivity mine = minePage(loginAs("13800000006", "wx_account_b"));
		waitFor(() -> texts(mine).contains("李四"));
		assertTrue(texts(mine).contains("创业者") && texts(mine).contains("经理 | 钱脉科技"));
	}

	@Test
	public void logOutFromAccountSettingsClearsTheSessionAndShowsTheLoginScreen() throws Exception {
		MainActivity main = loginAs("13800000007", "wx_account_c");
		tap(withText(minePage(main), "账户设置"));
		Activity settings = next();
		tap(withText(settings, "退出登录"));
		assertEquals(LoginActivity.class, next().getClass());
		// Logout must clear both stored values that mark a session, not only leave the main
		// screen.
		assertFalse(Application.pre.getBooleanValue("islogin"));
		assertEquals("", Application.pre.getStringValue("token"));
		assertTrue(main.isFinishing() && settings.isFinishing());
	}

	@Test
	public void aRequestAnsweringThatTheSessionExpiredOpensTheLoginScreen() throws Exception {
		MainActivity main = loginAs("13800000008", "wx_account_d");
		// Overwriting the stored token makes the mine page's next request come back as expired.
		// That response must open the login screen with its toast.
		Application.pre.setStringValue("token", "expired-token");
		minePage(main);
		assertEquals(LoginActivity.class, nextStarted().getClass());
		assertEquals("登录已失效!请重新登陆", toast());
	}
}

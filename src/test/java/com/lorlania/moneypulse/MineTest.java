/*
 * Robolectric tests of the mine tab and the account settings against the test server from
 * AppTestBase. Each test logs in with its own phone number, seeds data through api calls, then
 * drives screens by tapping views and reading texts and toasts. Navigation is checked by the
 * simple class name of the next started activity. offline() followed by offlineToast() checks each
 * screen's no-network path; where a test needs the server again afterwards, it resets
 * Application.URL_LOCAL to server.baseUrl(). The private helpers wrap the repeated paths mine →
 * 微信号 and mine → 账户设置, and setting or reading text views by id.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8: the mine tab, the WeChat id, account settings. */
public class MineTest extends AppTestBase {

	@Test
	public void mineTabShowsTheSummaryAndOpensEachEntry() throws Exception {
		MainActivity main = loginAs("13840000001", "mine_tab");
		String token = Application.pre.getStringValue("token");
		// The profile and categories are seeded through the API so the summary checked below has
		// known fields: name, then position | company, then info, then city, then the category
		// labels, each on its own line.
		api("User/uinfoup", "token", token, "u_name", "周敏", "c_posi", "产品经理", "c_name", "钱脉科技", "city", "4403", "info", "十年产品经验");
		api("User/edit_cate_type", "token", token, "c_type", "3", "z_type", "301", "share_tab", "311");
		Activity mine = mineTab(main);
		assertTrue(texts(mine).contains("周敏\n产品经理 | 钱脉科技\n十年产品经验\n广东 深圳市\n创业者\n产品设计"));
		// Each pair is an entry's visible label and the simple class name its tap must start; the
		// long prompt and 完善资料 both lead to PerfectDataActivity.
		String[][] entries = {{"完善个人资料，成为答主", "PerfectDataActivity"}, {"我的合投", "MyInvestmentActivity"},
				{"微信号", "WechatNumberActivity"}, {"项目资料", "PDFListActivity"}, {"我的主页", "UserHomepageActivity"},
				{"成为答主", "BecomeAnswerActivity"}, {"完善资料", "PerfectDataActivity"}, {"我的打听", "MyInquireAActivity"},
				{"我的待答", "PendingProblemActivity"}, {"我的活动", "MyActivityActivity"}, {"钱包", "MyWalletActivity"},
				{"我的项目", "ProjectActivity"}, {"账户设置", "AccountSettingActivity"}};
		// started() takes one started intent per tap, so each assertion sees only the screen its
		// own tap opened; the label serves as the assertion message.
		for (String[] entry : entries) {
			tap(withText(mine, entry[0]));
			assertEquals(entry[0], entry[1], started());
		}
		// These two entries have no label to find, so they are tapped by view id.
		tap(mine.findViewById(R.id.ll_go_grxx));
		assertEquals("PerfectDataActivity", started());
		tap(mine.findViewById(R.id.ll_homepage_audio));
		assertEquals("MyQandAActivity", started());
	}

	@Test
	public void wechatIdLoadsChangesAndIsShownOrHidden() throws Exception {
		Activity mine = mineTab(loginAs("13840000002", "mine_wechat"));
		Activity wx = wechatId(mine);
		// An id containing Chinese characters is refused with a toast, and the screen stays open
		// for the valid id typed next.
		type(wx, R.id.et_wechat_number, "顾言的微信");
		tap(wx.findViewById(R.id.tv_new_title_right_bg));
		assertEquals("微信号不能输入中文", ShadowToast.getTextOfLatestToast());
		type(wx, R.id.et_wechat_number, "gu_yan88");
		// Ticking the box switches the hint to the wording for an id visible to Q&A partners; the
		// hidden wording is checked on the third visit.
		tap(wx.findViewById(R.id.cb_save_wechat_number));
		assertEquals("仅与你有问答互动的人可见，方便对方加微信与你深入交流", text(wx, R.id.tv_wechat_ts));
		tap(wx.findViewById(R.id.tv_new_title_right_bg));
		// A successful save finishes the screen; the next visit shows what the server stored.
		waitFor(wx::isFinishing);

		// Second visit: the saved id and the ticked box come back. Unticking and saving hides the
		// id without clearing it, as the third visit checks.
		Activity shown = wechatId(mine);
		assertEquals("gu_yan88", text(shown, R.id.et_wechat_number));
		assertTrue(((CompoundButton) shown.findViewById(R.id.cb_save_wechat_number)).isChecked());
		tap(shown.findViewById(R.id.cb_save_wechat_number));
		tap(shown.findViewById(R.id.tv_new_title_right_bg));
		waitFor(shown::isFinishing);

		Activity hidden = wechatId(mine);
		assertFalse(((CompoundButton) hidden.findViewById(R.id.cb_save_wechat_number)).isChecked());
		assertEquals("不向任何人显示我的微信号", text(hidden, R.id.tv_wechat_ts));
		assertEquals("gu_yan88", text(hidden, R.id.et_wechat_number));

		// Offline, the id screen still opens and must end with the offline toast.
		offline();
		tap(withText(mine, "微信号"));
		Activity off = next();
		offlineToast();
		assertFalse(((Dialog) ReflectionHelpers.getField(off, "pd")).isShowing());
	}

	@Test
	public void accountSettingsChangePhoneUnbindAndBindWeChatShowVersionAndLogOut() throws Exception {
		Activity settings = settings(loginAs("13840000003", "acct_first"));
		assertEquals("值答App V1.0", text(settings, R.id.verson_name));
		assertEquals("13840000003", text(settings, R.id.tv_bd_phonenumber));
		assertEquals("wx_acct_f", text(settings, R.id.setting_wechatname));

		// The tap goes to the label's parent because the parent is the tappable row.
		tap((View) withText(settings, "手机号码").getParent());
		Activity phone = next();
		type(phone, R.id.bound_phone_number_xg, "13840000004");
		// Clearing toasts first means any toast read later comes from the code request onward.
		ShadowToast.reset();
		tap(phone.findViewById(R.id.bound_xgcode));
		type(phone, R.id.bound_phone_code_xg, smsCode());
		tap(withText(phone, "确定"));
		waitFor(phone::isFinishing);
		// Robolectric does not resume settings when the phone screen finishes, so onResume is
		// called by hand to make it show the new number.
		resume(settings);
		assertEquals("13840000004", text(settings, R.id.tv_bd_phonenumber));

		// While WeChat is bound, tapping its row asks for confirmation; OK unbinds it and the name
		// turns to 未绑定.
		tap((View) withText(settings, "微信").getParent());
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_ok));
		waitFor(() -> text(settings, R.id.setting_wechatname).equals("未绑定"));

		// deviceUser is set before the tap so the bind flow that follows uses a different WeChat
		// identity; that flow first asks for an SMS code.
		WXAPIFactory.deviceUser = "bind_second";
		tap((View) withText(settings, "微信").getParent());
		Activity code = next();
		// Requesting the code offline gives the offline toast; restoring URL_LOCAL lets the second
		// request reach the server.
		offline();
		tap(code.findViewById(R.id.getcode_get));
		offlineToast();
		Application.URL_LOCAL = server.baseUrl();
		tap(code.findViewById(R.id.getcode_get));
		// The code is kept so the retry after the failed bind can reuse it.
		String sms = smsCode();
		type(code, R.id.getcode_code, sms);
		offline(); // the binding's own request finds no network: a message, and still unbound
		tap(withText(code, "绑定微信"));
		Activity wx = next();
		// The failure toast is awaited first; then the WeChat screen must be finishing while
		// settings still read 未绑定.
		waitFor(() -> "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(wx.isFinishing() && text(settings, R.id.setting_wechatname).equals("未绑定"));
		Application.URL_LOCAL = server.baseUrl();
		tap((View) withText(settings, "微信").getParent());
		code = next();
		type(code, R.id.getcode_code, sms);
		tap(withText(code, "绑定微信"));
		next();
		waitFor(() -> text(settings, R.id.setting_wechatname).equals("wx_bind_s"));

		// Logging out opens the login screen and leaves the stored token as an empty string.
		tap(withText(settings, "退出登录"));
		assertEquals("LoginActivity", started());
		assertEquals("", Application.pre.getStringValue("token"));
	}

	@Test
	public void changingThePhoneRefusesAnEmptyOrMalformedNumberAndAWrongCode() throws Exception {
		Activity settings = settings(loginAs("13840000005", "acct_rules"));
		tap((View) withText(settings, "手机号码").getParent());
		Activity phone = next();
		tap(phone.findViewById(R.id.bound_xgcode));
		// An empty number is refused before any request. A seven-digit number then gets the format
		// message.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.bound_phone_number_xg, "1384000");
		tap(phone.findViewById(R.id.bound_xgcode));
		assertEquals("请输入规范的手机号", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.bound_phone_number_xg, "13840000006");
		// No code was requested for this number, so 000000 is refused and the screen stays open.
		type(phone, R.id.bound_phone_code_xg, "000000");
		tap(withText(phone, "确定"));
		waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(phone.isFinishing());

		// Offline, the code request, the confirm and the unbind dialog each end in the offline
		// toast; the WeChat name stays wx_acct_r because the unbind never reached the server.
		offline();
		tap(phone.findViewById(R.id.bound_xgcode));
		offlineToast();
		tap(withText(phone, "确定"));
		offlineToast();
		assertFalse(phone.isFinishing());
		tap((View) withText(settings, "微信").getParent());
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_ok));
		offlineToast();
		assertEquals("wx_acct_r", text(settings, R.id.setting_wechatname));
	}

	// ---------------------------------------------------------------- helpers

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The simple name of the screen the app started last. */
	private static String started() {
		// The greedy ".*\\." strips everything up to the last dot, e.g.
		// com.lorlania.moneypulse.activity.LoginActivity → LoginActivity. If nothing was started,
		// getNextStartedActivity() returns null and this throws NullPointerException.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName().replaceFirst(".*\\.", "");
	}

	/** The screen shows again after one it opened has closed. */
	private static void resume(Activity a) {
		// Calls onResume directly through the instrumentation, without driving the rest of the
		// lifecycle.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	/** Mine → 微信号, once the saved id has loaded. */
	private Activity wechatId(Activity mine) throws Exception {
		tap(withText(mine, "微信号"));
		Activity wx = next();
		waitFor(() -> !((Dialog) ReflectionHelpers.getField(wx, "pd")).isShowing());
		return wx;
	}

	/** Mine → 账户设置. */
	private Activity settings(MainActivity main) throws Exception {
		tap(withText(mineTab(main), "账户设置"));
		return next();
	}
}

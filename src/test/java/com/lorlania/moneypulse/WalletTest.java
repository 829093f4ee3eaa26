/*
 * Robolectric tests of the wallet: its balance, a withdrawal guarded by an SMS code, and the list
 * of movements with its detail page. The balance is set up outside the app by earnBounty, whose
 * API calls use the token that loginAs stored, so it must run after the user is signed in. The
 * wallet and withdraw helpers wrap the screen steps, and each check polls with waitFor because the
 * screens load over the network. offline() is undone with pointAppAtServer() before any step that
 * needs the server again.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.mine.AccountSettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Issue 8: the wallet, withdrawing and the movements. */
public class WalletTest extends AppTestBase {

	@Test
	public void walletShowsTheBalanceWithdrawsWithACodeAndListsTheMovements() throws Exception {
		// mineTab gives the Mine tab of the main screen that loginAs returned.
		Activity mine = mineTab(loginAs("13840000401", "wallet_main"));
		// One adopted answer gives a balance of 10.00, the figure the wallet and withdrawal
		// screens must show.
		earnBounty("13840000402");
		Activity wallet = wallet(mine);
		assertEquals("10.00", text(wallet, R.id.my_wallet_money));
		assertEquals("绑定的微信账户钱包（wx_wallet）", text(wallet, R.id.my_wallet_name));
		tap(withText(wallet, "提现"));
		Activity withdraw = next();
		assertEquals("10.00", text(withdraw, R.id.withdrawals_money));
		// The tappable row is the parent of the account name; the account settings screen opens on
		// top and the test keeps using the still open withdraw activity.
		tap((View) withdraw.findViewById(R.id.withdrawals_name).getParent());
		assertEquals("账户设置", text(next(), R.id.tv_new_title));
		// Withdrawing 5 of 10 must leave 10.00 − 5 = 5.00, which the wallet shows once it has
		// reloaded.
		withdraw(withdraw, "5");
		waitFor(withdraw::isFinishing);
		returnTo(wallet, withdraw);
		waitFor(() -> text(wallet, R.id.my_wallet_money).equals("5.00"));

		tap(withText(wallet, "钱包流水记录"));
		Activity movements = next();
		ListView rows = ((PullToRefreshListView) movements.findViewById(R.id.settlement_list)).getRefreshableView();
		// (?s) lets .* cross lines; a row's texts are joined by newlines as kind, one line of any
		// text, then the amount, so this matches a withdrawal row of 5.00元.
		waitFor(() -> rowTexts(rows).matches("(?s).*提现\n[^\n]*\n5.00元.*"));
		assertTrue(rowTexts(rows).matches("(?s).*悬赏收入\n[^\n]*\n10.00元.*"));
		// Row 0 is the withdrawal, as the detail checks below confirm.
		tapListRow(rows, 0);
		Activity details = next();
		waitFor(() -> texts(details).contains("5.00元"));
		assertTrue(texts(details).contains("提现\n"));
		assertTrue(texts(details).contains("提现到微信 wx_wallet"));

		PullToRefreshListView pull = (PullToRefreshListView) movements.findViewById(R.id.settlement_list);
		pullDown(pull); // the list view is told at once that its rows went; the reload fills it again
		assertEquals(rows.getAdapter().getCount(), rows.getCount());
		// Waits until the reload has finished and the income row is back.
		waitFor(() -> !pull.isRefreshing() && rowTexts(rows).contains("悬赏收入"));
	}

	@Test
	public void withdrawalIsRefusedBelowTheMinimumAboveTheBalanceAndWithoutWeChat() throws Exception {
		Activity mine = mineTab(loginAs("13840000411", "wallet_rules"));
		tap(withText(wallet(mine), "提现"));
		// With a zero balance the minimum-balance toast shows and no withdrawal screen starts.
		assertEquals("余额低于5元暂时不能提现", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		earnBounty("13840000412");
		tap(withText(wallet(mine), "提现"));
		Activity withdraw = next();
		// 50 exceeds the balance of 10, so the server refuses and the screen stays open.
		withdraw(withdraw, "50");
		waitFor(() -> "提现金额有误或余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(withdraw.isFinishing());
		offline(); // without network the code request says so
		tap(withdraw.findViewById(R.id.getcode_get));
		waitFor(() -> "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
		pointAppAtServer();

		// After this call the wallet shows no WeChat account, and tapping withdraw starts
		// AccountSettingActivity instead of the withdrawal screen.
		api("Interlocution/weixinjie", "token", Application.pre.getStringValue("token"));
		Activity unbound = wallet(mine);
		assertEquals("未绑定微信账户", text(unbound, R.id.my_wallet_name));
		tap(withText(unbound, "提现"));
		// getNextStartedActivity also takes the intent off the queue, so later next() calls do not
		// see it.
		assertEquals(AccountSettingActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		offline(); // a balance that hasn't loaded: 提现 asks to retry
		tap(withText(mine, "钱包"));
		tap(withText(next(), "提现"));
		assertEquals("网络加载慢，请稍候重试。", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Mine → 钱包, once the balance has loaded. */
	private Activity wallet(Activity mine) throws Exception {
		tap(withText(mine, "钱包"));
		Activity wallet = next();
		// An empty balance text means the wallet has not loaded yet; callers read the balance only
		// after it is filled.
		waitFor(() -> text(wallet, R.id.my_wallet_money).length() > 0);
		return wallet;
	}

	/** On the withdrawal screen: the amount, the code sent to the phone, then 提现 (the button under the form). */
	private void withdraw(Activity withdraw, String amount) throws Exception {
		type(withdraw, R.id.withdrawals, amount);
		// Reset before the code request so a toast check afterwards cannot see one from an earlier
		// step.
		ShadowToast.reset();
		tap(withdraw.findViewById(R.id.getcode_get));
		type(withdraw, R.id.getcode_code, smsCode());
		ViewGroup form = (ViewGroup) withdraw.findViewById(R.id.withdrawals).getParent();
		// The withdraw button is the last child of the form that holds the amount field.
		tap(form.getChildAt(form.getChildCount() - 1));
	}

	/** Setup: another user's reward question (10 元), answered by the signed-in user and adopted (issue 6 tests these through the app). */
	private static void earnBounty(String askerPhone) throws Exception {
		// The asker signs in through the API only, so the app stays signed in as the test's user.
		JSONObject asker = signIn(askerPhone, "asker_" + askerPhone);
		String id = reward(asker, "1", "悬赏" + askerPhone);
		// Answers with the signed-in user's stored token, so that user is the one credited.
		answer(new JSONObject().put("token_a", Application.pre.getStringValue("token")), id, "1", "我的回答");
		// The first answer of the question's answer list is the one just posted; its aid is needed
		// to adopt it.
		String aid = api("Interlocution/problem_list", "token", asker.getString("token_a"), "problem_id", id).getJSONArray("data")
				.getJSONObject(0).getJSONArray("answerlist").getJSONObject(0).getString("aid");
		api("Interlocution/adopt_answer", "token", asker.getString("token_a"), "problem_id", id, "aid", aid);
	}
}

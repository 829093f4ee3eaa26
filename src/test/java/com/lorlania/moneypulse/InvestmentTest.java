/*
 * Tests the projects tab (合投) end to end: the project list, the lead and follow details screens,
 * investor certification, lead and follow applications, the bond payment through WeChat or the
 * wallet, the form to list a project, and a project's paged questions and reviews with likes.
 * Tests enter through projects() and details(), and then type and tap as a user would.
 * myInvestments shows the outcome on the mine tab. certify() signs the investor up over HTTP with
 * the token the app saved, so it must run after loginAs. Once offline() has been called,
 * slowNetwork and offlineToast check the slow-network toast.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.investment.ApplyActivity;
import com.lorlania.moneypulse.activity.investment.CollarApplySuccessActivity;
import com.lorlania.moneypulse.activity.investment.CollarInvestmentDetailsActivity;
import com.lorlania.moneypulse.activity.investment.CollarVoteActivity;
import com.lorlania.moneypulse.activity.investment.InvestmentDetailsActivity;
import com.lorlania.moneypulse.activity.investment.InvestorCertificationActivity;
import com.lorlania.moneypulse.activity.investment.PayBondActivity;
import com.lorlania.moneypulse.activity.investment.WantCollarVoteActivity;
import com.lorlania.moneypulse.activity.investment.WithVoteActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class InvestmentTest extends AppTestBase {

	/** The projects tab (合投) of the main screen, once its list has loaded. */
	private ListView projects(MainActivity main) throws Exception {
		tap(main.findViewById(R.id.tab_investment));
		Activity page = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(!texts(page).contains("返回")); // a main tab page has no back of its own
		ListView rows = ((PullToRefreshListView) page.findViewById(R.id.investment_list)).getRefreshableView();
		// The list counts as loaded once a known project's name appears in its rows.
		waitFor(() -> rowTexts(rows).contains("医疗影像AI"));
		return rows;
	}

	/** Opens project row i and waits for its details to arrive. */
	private Activity details(ListView rows, int i) throws Exception {
		tapListRow(rows, i);
		Activity details = next();
		// Text containing 次 is taken as the sign that the details have arrived and been bound.
		waitFor(() -> texts(details).contains("次"));
		return details;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The list's data rows (without the pull-to-refresh header and footer). */
	private static int count(ListView list) {
		// For example, an adapter count of 12 with one header and one footer gives 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * This lets lambdas that throw checked exceptions, such as pullDown, be passed as a step,
	 * which Runnable would not allow.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/** Takes the step while the server can't be reached: the screen says the network is slow. */
	private void slowNetwork(Step step) throws Exception {
		// The reset keeps an earlier identical toast from satisfying the wait at once.
		ShadowToast.reset();
		step.run();
		waitForToast("网络加载慢，请稍候重试。");
	}

	/** Certifies the signed-in user as the certification screen would (that path has its own test). */
	private static void certify() throws Exception {
		// The token comes from the app's saved preferences, so the app must already be signed in.
		// The check uses the same success code that answer() checks.
		assertEquals("1", api("User/investor", "token", Application.pre.getStringValue("token"), "name", "a", "number", "1", "type", "1").getString("code"));
	}

	/** My investments (Mine → 我的合投), once it lists the project. */
	private ListView myInvestments(MainActivity main, String project) throws Exception {
		tap(main.findViewById(R.id.tab_network));
		// The entry is found by its label on the mine tab's page, which becomes the current child
		// activity after the tap.
		tap(withText(main.getLocalActivityManager().getCurrentActivity(), "我的合投"));
		Activity mine = next();
		ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.investment_list)).getRefreshableView();
		waitFor(() -> rowTexts(rows).contains(project));
		return rows;
	}

	@Test
	public void projectsTabListsProjectsAndOpensLeadAndFollowDetails() throws Exception {
		MainActivity main = loginAs("13850000001", "wx_inv_list");
		ListView rows = projects(main);
		assertTrue(rowTexts(rows).contains("智能仓储机器人\n为中小电商仓库提供按需租用的拣货机器人"));
		assertTrue(rowTexts(rows).contains("拟融资300万元"));

		// Row 0 opens the lead details screen and row 1 opens the follow screen, so the same tap
		// leads to different activity types.
		Activity lead = details(rows, 0);
		assertTrue(lead instanceof CollarInvestmentDetailsActivity);
		assertTrue(texts(lead).contains("500万\n"));
		assertTrue(texts(lead).contains("我要领投"));
		assertEquals("10%", ((TextView) lead.findViewById(R.id.collar_investment_details_sell)).getText().toString());

		Activity follow = details(rows, 1);
		assertTrue(follow instanceof InvestmentDetailsActivity);
		assertTrue(texts(follow).contains("社区生鲜连锁"));
		assertTrue(texts(follow).contains("计划融资：\n300万"));

		offline(); // details that could not load say so, and the invest buttons do nothing
		tapListRow(rows, 0);
		Activity unloaded = next();
		offlineToast();
		// These taps are made on screens whose details never loaded; the assertNull below shows
		// that neither one started anything.
		tap(withText(unloaded, "我要领投"));
		tapListRow(rows, 1);
		unloaded = next();
		offlineToast();
		tap(withText(unloaded, "我要投资"));
		assertNull(next());
		PullToRefreshListView list = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.investment_list);
		slowNetwork(() -> pullDown(list));
		// The pull-down must end its refreshing state even though no answer came.
		assertTrue(!list.isRefreshing());
	}

	@Test
	public void anUncertifiedUserCertifiesFromTheDetailsAndThenMayInvest() throws Exception {
		Activity details = details(projects(loginAs("13850000002", "wx_inv_cert")), 1);
		tap(withText(details, "我要投资"));
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog's text is read from its own window, because it is not part of the activity's
		// view tree.
		assertTrue(texts(ask.getWindow().getDecorView()).contains("您还不是合格投资人，认证后才能投资"));
		tap(ask.findViewById(R.id.dialog_simple_ok));
		InvestorCertificationActivity cert = next();

		tap(withText(cert, "提交"));
		// The terms checkbox is checked before any request, so this toast is already shown without
		// a wait.
		assertEquals("未同意条款！", ShadowToast.getTextOfLatestToast());
		tap(cert.findViewById(R.id.investor_certification_cb));
		tap(withText(cert, "提交"));
		waitForToast("请填写姓名和身份证号");
		type(cert, R.id.investor_certification_name, "张三");
		type(cert, R.id.investor_certification_idcard, "110101199001011234");
		tap(withText(cert, "金融资产不低于300万元"));
		tap(withText(cert, "提交"));
		waitFor(cert::isFinishing);
		// The certification result is delivered straight to the details screen, without the pause
		// and resume that returnTo adds. After it, the same button opens the application form
		// instead of the dialog.
		shadowOf(details).receiveResult(cert.getIntent(), shadowOf(cert).getResultCode(), shadowOf(cert).getResultIntent());

		tap(withText(details, "我要投资"));
		Activity apply = next();
		assertTrue(apply instanceof WantCollarVoteActivity);
		assertTrue(texts(apply).contains("我要跟投"));
	}

	@Test
	public void aLeadApplicationShowsInMyInvestments() throws Exception {
		MainActivity main = loginAs("13850000003", "wx_inv_lead");
		certify();
		Activity details = details(projects(main), 0);
		tap(withText(details, "我要领投"));
		WantCollarVoteActivity apply = next();
		// The form is ready once the server has filled in the signed-in phone.
		waitFor(() -> texts(apply).contains("13850000003"));
		type(apply, R.id.vote_personal_name, "李四");
		type(apply, R.id.vote_personal_idcard, "110101199001011234");
		// The amount is entered as 100 and later shows as 100万元, so this field is counted in 万.
		type(apply, R.id.vote_company_money, "100");
		tap(withText(apply, "提交"));
		CollarApplySuccessActivity done = nextStarted();
		assertTrue(texts(done).contains("申请成功，请等待项目方联系"));
		tap(withText(done, "查看更多项目"));
		// One tap on the success screen finishes both it and the details screen under it.
		assertTrue(details.isFinishing() && done.isFinishing());

		ListView mine = myInvestments(main, "智能仓储机器人");
		assertTrue(rowTexts(mine).contains("已申请领投"));
		tapListRow(mine, 0);
		CollarVoteActivity vote = next();
		waitFor(() -> texts(vote).contains("我的意向投资金额\n100万元"));
		// After applying, the lead button opens the user's lead record, not the form.
		tap(withText(details(projects(main), 0), "我要领投"));
		assertTrue(next() instanceof CollarVoteActivity);

		// The list's context is the My investments activity, which holds the pull-to-refresh view.
		PullToRefreshListView pull = (PullToRefreshListView) ((Activity) mine.getContext()).findViewById(R.id.investment_list);
		offline(); // a pull-down without network: the rows go at once, the spinner stops and the user is told
		pullDown(pull);
		assertEquals(mine.getAdapter().getCount(), mine.getCount());
		waitFor(() -> !pull.isRefreshing() && "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFollowIsConfirmedOnceItsBondIsPaidThroughWeChat() throws Exception {
		MainActivity main = loginAs("13850000004", "wx_inv_follow");
		certify();
		Activity details = details(projects(main), 1);
		tap(withText(details, "我要投资"));
		WantCollarVoteActivity apply = next();
		waitFor(() -> texts(apply).contains("13850000004"));
		// The shown minimum is 5, matching the "not below 5万" rule the unpaid-bond test triggers.
		assertEquals("5", ((TextView) apply.findViewById(R.id.want_collar_vote_info)).getText().toString());
		type(apply, R.id.vote_personal_name, "王五");
		type(apply, R.id.vote_personal_idcard, "110101199001011234");
		type(apply, R.id.vote_company_money, "5");
		tap(withText(apply, "提交"));
		PayBondActivity bond = nextStarted();
		// For an amount of 5 the bond screen asks 500.00元.
		assertTrue(texts(bond).contains("500.00元"));

		tap(withText(bond, "支付"));
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(texts(pay.getWindow().getDecorView()).contains("我的钱包（余额0.00元）"));
		// Only the next WeChat payment reports success; the unpaid-bond test leaves this out and
		// gets a cancel.
		WXAPIFactory.setNextPayResultOk();
		tap(pay.findViewById(R.id.pay_confirm));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The order is marked paid after the app has started the WeChat result screen and before
		// that screen is opened. Once opened, the screen finishes itself and closes the pay
		// dialog.
		assertTrue(server.markOrderPaid(server.lastOrderSn()));
		Activity wx = next();
		assertTrue(wx.isFinishing() && !pay.isShowing());

		ListView mine = myInvestments(main, "社区生鲜连锁");
		assertTrue(rowTexts(mine).contains("已成功跟投"));
		tapListRow(mine, 0);
		WithVoteActivity vote = next();
		waitFor(() -> texts(vote).contains("意向金额：\n5万元"));
		assertTrue(texts(vote).contains("保证金：\n500.00元"));
		// Once the bond is paid, the invest button opens the follow record instead of the form.
		tap(withText(details(projects(main), 1), "我要投资"));
		assertTrue(next() instanceof WithVoteActivity);
	}

	@Test
	public void aFollowNeedsTheMinimumAmountAndStaysUnconfirmedWhileItsBondIsUnpaid() throws Exception {
		MainActivity main = loginAs("13850000005", "wx_inv_unpaid");
		certify();
		ListView rows = projects(main);
		tap(withText(details(rows, 1), "我要投资"));
		WantCollarVoteActivity apply = next();
		waitFor(() -> texts(apply).contains("13850000005"));
		type(apply, R.id.vote_personal_name, "赵六");
		// With only the name filled in, the form stops at the completeness check.
		tap(withText(apply, "提交"));
		waitForToast("请完整填写申请信息");
		type(apply, R.id.vote_personal_idcard, "110101199001011234");
		type(apply, R.id.vote_company_money, "1");
		tap(withText(apply, "提交"));
		// An amount of 1 is below the 5 minimum; 6 passes on the next try.
		waitForToast("跟投金额不能低于5万元");
		type(apply, R.id.vote_company_money, "6");
		tap(withText(apply, "提交"));
		PayBondActivity bond = nextStarted();

		tap(withText(bond, "支付"));
		Dialog pay = ShadowDialog.getLatestDialog();
		tap(pay.findViewById(R.id.pay_my_wallet));
		tap(pay.findViewById(R.id.pay_confirm));
		// The wallet shows a balance of 0.00, so paying with it is refused and the user is pointed
		// to WeChat.
		waitForToast("余额不足，请选择微信支付");
		tap(withText(bond, "支付"));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.pay_confirm));
		Activity wx = nextStarted();
		// Without setNextPayResultOk the WeChat payment reports a cancel.
		assertTrue(texts(wx).contains("微信支付取消"));

		tap(withText(details(rows, 1), "我要投资"));
		// With the bond still unpaid, the follow stays unconfirmed and the form opens again.
		assertTrue(next() instanceof WantCollarVoteActivity);
	}

	@Test
	public void anApplicationToListAProjectNeedsAllItsFields() throws Exception {
		MainActivity main = loginAs("13850000006", "wx_inv_apply");
		projects(main);
		tap(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tv_new_title_right));
		ApplyActivity apply = next();
		tap(withText(apply, "请选择"));
		// The stage picker opens as a popup window, so its list is reached through the latest
		// popup rather than the activity.
		ListView stages = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.Sort_listViews);
		waitFor(() -> rowTexts(stages).contains("天使轮"));
		// Data row 1 is picked, and the assert then finds its text on the form.
		tapListRow(stages, 1);
		assertTrue(texts(apply).contains("天使轮"));

		type(apply, R.id.apply_money, "300");
		type(apply, R.id.apply_shares, "10");
		type(apply, R.id.apply_vote_name, "星河创投");
		type(apply, R.id.apply_introduce, "社区团购小程序");
		type(apply, R.id.apply_contacts, "钱七");
		type(apply, R.id.apply_phone, "13850000006");
		tap(withText(apply, "提交"));
		waitForToast("请完整填写项目信息");
		// Every field except the name is filled, so the form stays open after the toast.
		assertTrue(!apply.isFinishing());
		type(apply, R.id.apply_name, "邻里团");
		tap(withText(apply, "提交"));
		waitForToast("提交成功，请等待审核");
		assertTrue(apply.isFinishing());
	}

	@Test
	public void projectQuestionsAndReviewsArePostedAndReviewsLiked() throws Exception {
		Activity details = details(projects(loginAs("13850000007", "wx_inv_talk")), 2);
		String hid = details.getIntent().getStringExtra("id"), token = Application.pre.getStringValue("token");
		// Eleven questions and eleven reviews fill one page of 10 and one more row, so the pull-up
		// can be seen loading page 2.
		for (int i = 1; i <= 11; i++) {
			api("Prosk/project_dialogue_quiz", "token", token, "hid", hid, "problem", "问题" + i);
			api("Prosk/comment_invest", "token", token, "hid", hid, "info", "点评" + i);
		}
		tap(details.findViewById(R.id.investment_details_interlocution_btn));
		Activity qa = next();
		PullToRefreshListView qaList = qa.findViewById(R.id.investment_answer_list);
		waitFor(() -> count(qaList.getRefreshableView()) == 10);
		pullUp(qaList); // page 2 follows page 1
		waitFor(() -> count(qaList.getRefreshableView()) > 10);
		// Exactly 11 shows that page 2 was appended to page 1 without repeating it.
		assertEquals(11, count(qaList.getRefreshableView()));
		tap(withText(qa, "发送"));
		waitForToast("请输入问题");
		type(qa, R.id.investment_answer_question, "明年的营收目标是多少？");
		tap(withText(qa, "发送"));
		// The list is looked up again after the send, so the check reads the list as the screen
		// now holds it.
		ListView questions = ((PullToRefreshListView) qa.findViewById(R.id.investment_answer_list)).getRefreshableView();
		waitFor(() -> rowTexts(questions).contains("明年的营收目标是多少？"));

		tap(details.findViewById(R.id.investment_details_comment_btn));
		Activity reviews = next();
		PullToRefreshListView reviewList = reviews.findViewById(R.id.investment_comment_list);
		waitFor(() -> count(reviewList.getRefreshableView()) == 10);
		pullUp(reviewList);
		waitFor(() -> count(reviewList.getRefreshableView()) > 10);
		assertEquals(11, count(reviewList.getRefreshableView()));
		tap(withText(reviews, "写点评"));
		Activity write = next();
		tap(withText(write, "发布"));
		waitForToast("请输入点评内容");
		type(write, R.id.investment_mycomment_content, "团队扎实，值得关注");
		tap(withText(write, "发布"));
		waitFor(write::isFinishing);
		// Delivering the result without an intent is enough for the reviews screen to reload and
		// show the new review.
		shadowOf(reviews).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), null);
		ListView list = ((PullToRefreshListView) reviews.findViewById(R.id.investment_comment_list)).getRefreshableView();
		waitFor(() -> rowTexts(list).contains("团队扎实，值得关注"));
		CheckBox like = (CheckBox) shownRow(list, 0).findViewById(R.id.investment_comment_praise);
		tap(like);
		// After the like toast, the checkbox is checked and its text shows a count of 1.
		waitForToast("点赞成功");
		assertTrue(like.isChecked() && like.getText().toString().equals("1"));

		offline(); // an unlike that does not reach the server leaves the like shown
		slowNetwork(() -> tap(like));
		assertTrue(like.isChecked() && like.getText().toString().equals("1"));
		// Both pull-downs fail offline and must end their refreshing state.
		slowNetwork(() -> pullDown(reviewList));
		slowNetwork(() -> pullDown(qaList));
		assertTrue(!reviewList.isRefreshing() && !qaList.isRefreshing());
	}
}

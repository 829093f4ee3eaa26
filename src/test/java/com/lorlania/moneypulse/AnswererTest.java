/*
 * Robolectric tests for the answerers tab and the flows that start from it. They cover listing,
 * paging and searching answerers, the filter screen, and an answerer's homepage with paid peeking,
 * following and booking. They also cover asking a paid question with attachments, the device's PDF
 * list, and reward questions from publishing to adoption. Data is set up through direct api calls,
 * then handled only through the app's views, and results are checked through the api or the test
 * server.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.LoginActivity;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.answer.AhandScreenActivity;
import com.lorlania.moneypulse.activity.answer.AnswerActivity;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.answer.AudioVisualDetailsActicity;
import com.lorlania.moneypulse.activity.answer.InquireActivity;
import com.lorlania.moneypulse.dialog.PayDialog;
import com.lorlania.moneypulse.dialog.ReleaseSuccessDialog;
import com.lorlania.moneypulse.dialog.ShareDialog;
import com.lorlania.moneypulse.fragment.AnswerRewardFragment;
import com.lorlania.moneypulse.util.PdfViewActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Issue 6: the answerers tab, the filter, an answerer's homepage, asking an answerer, reward questions. */
public class AnswererTest extends AppTestBase {
	/**
	 * This counter is shared by every test in the class and never reset, so each phone() call
	 * gives a new account number; the first call gives 13820000001.
	 */
	private static int seq;

	@Test
	public void answerersTabListsPagesSearchesShowsCategoriesAndOpensAHomepage() throws Exception {
		// With these eleven answerers plus the one below there are more than ten. The recommended
		// page therefore shows exactly 10 at first, and more only after a pull-up.
		for (int i = 1; i <= 11; i++) {
			named("栗子" + i + "号", "", "");
		}
		// c_type 1 gives this answerer the category shown as 投资人, while named() sets 3, shown as
		// 创业者. The 全部 page then has both categories to display.
		api("User/uinfoup", "token", named("投资人甲", "", "").getString("token_a"), "c_type", "1");
		AnswerActivity tab = answerersTab(loginAs(phone(), "wx6_list"));
		Fragment recommended = page(tab, 0), all = page(tab, 1);
		waitFor(() -> rows(recommended) == 10);
		pullUp((PullToRefreshBase<?>) recommended.getView().findViewById(R.id.answer_sc));
		waitFor(() -> rows(recommended) > 10);
		waitFor(() -> texts(all.getView()).contains("投资人") && texts(all.getView()).contains("创业者"));
		assertEquals(AnswerHomepageActivity.class, homepageOf(tab, "栗子7号").getClass());
		ListView list = all.getView().findViewById(R.id.answer_list);
		// Ordering newest first puts the investor at the top, since that account was created after
		// the eleven others.
		tap(all.getView().findViewById(R.id.radio_answer_new));
		waitFor(() -> texts(row(list, 0)).contains("投资人甲"));
		// Checking cb_3 in the category grid's first group narrows the list: the investor stays
		// and the 栗子 answerers drop out.
		tap(((ViewGroup) all.getView().findViewById(R.id.answer_gv)).getChildAt(0).findViewById(R.id.cb_3));
		waitFor(() -> rowTexts(list).contains("投资人甲") && !rowTexts(list).contains("栗子1"));
	}

	@Test
	public void filterPicksFieldsSkillsAndOrderAndTheListFollows() throws Exception {
		named("互联网甲", "301", "");
		named("消费乙", "302", "");
		named("团队丙", "303", "313");
		AnswerActivity tab = answerersTab(loginAs(phone(), "wx6_filter"));
		// The filter entry point is on the 全部 page, index 1 of the pager.
		tab.answer_pager.setCurrentItem(1);
		Fragment all = page(tab, 1);
		waitFor(() -> rows(all) > 0);
		tap(all.getView().findViewById(R.id.tv_answer_search));
		Activity filter = nextStarted();
		assertEquals(AhandScreenActivity.class, filter.getClass());
		waitFor(() -> texts(filter).contains("团队管理"));
		// Confirming with nothing chosen must only show a toast; the filter screen stays open.
		tap(filter.findViewById(R.id.tv_new_title_right_bg));
		assertEquals("请选择筛选关键字", ShadowToast.getTextOfLatestToast());
		assertTrue(!filter.isFinishing());
		// A field, a skill and the rb_two order are chosen, each matching one of the answerers
		// created above.
		tap(withText(filter, "互联网"));
		tap(withText(filter, "团队管理"));
		tap(filter.findViewById(R.id.rb_two));
		tap(filter.findViewById(R.id.tv_new_title_right_bg));
		android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// The result is delivered between pause and resume. This is the order in which Android
		// returns to an activity from one it started for a result.
		device.callActivityOnPause(tab);
		shadowOf(tab).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		ListView list = all.getView().findViewById(R.id.answer_list);
		waitFor(() -> rowTexts(list).contains("团队丙"));
		device.callActivityOnResume(tab); // back on the tab, the filtered list stands (no reload)
		// Waiting for all ajax requests to end and then idling the main looper lets any reload
		// started by the resume finish before the list is read.
		waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = rowTexts(list);
		// The chosen order puts 团队丙 ahead of 互联网甲, and 消费乙, created with neither the chosen field
		// nor the skill, is left out.
		assertTrue(shown.indexOf("团队丙") < shown.indexOf("互联网甲"));
		assertTrue(!shown.contains("消费乙"));
	}

	@Test
	public void theTabSaysWhenTheNetworkFailsAndAnExpiredLoginOpensTheLoginScreenOnce() throws Exception {
		named("离线栗子", "", "");
		AnswerActivity tab = answerersTab(loginAs(phone(), "wx6_lost"));
		Fragment recommended = page(tab, 0);
		waitFor(() -> rows(recommended) > 0 && AbstractAjaxCallback.getActiveCount() == 0);
		// The list has fully loaded before going offline, so the failure comes only from the
		// reload below.
		offline();
		ShadowToast.reset();
		android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		device.callActivityOnPause(tab);
		device.callActivityOnResume(tab); // showing the page again reloads it: the emptied list knows it at once
		ListView shown = recommended.getView().findViewById(R.id.answer_list);
		// ListView keeps its own item count until the adapter notifies it. Equal counts therefore
		// show that the list was told about the emptied data straight away.
		assertEquals(shown.getAdapter().getCount(), shown.getCount());
		waitFor(() -> "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()) && AbstractAjaxCallback.getActiveCount() == 0);
		Application.URL_LOCAL = server.baseUrl();
		// With the server reachable again but an expired token, every request of the reload gets
		// the expired-session answer.
		Application.pre.setStringValue("token", "expired");
		device.callActivityOnPause(tab);
		device.callActivityOnResume(tab); // now with the expired login
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Idling the looper for about a second gives any other failing request time to start a
		// second login screen before the count is checked.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // once, not again and again
	}

	@Test
	public void homepageShowsProfileExperienceAndAnswersUnlocksFollowsAndNamesTheService() throws Exception {
		JSONObject hazel = named("榛子", "", "");
		// past is sent as a JSON array string of periods. Its content is what the homepage is
		// expected to show as experience.
		api("User/uinfoup", "token", hazel.getString("token_a"), "describe", "十年早期投资经验",
				"past", "[{\"starttime\":\"2015\",\"endtime\":\"2019\",\"content\":\"星河创投投资经理\"}]");
		// Together with the question below there are eleven answered questions. The latest appears
		// on the homepage's first page, and the oldest only after a pull-up loads page 2.
		for (int i = 0; i < 10; i++) {
			answer(hazel, ask(account(), hazel, "1", "旧问题" + i), "1", "旧回答" + i);
		}
		answer(hazel, ask(account(), hazel, "1", "种子轮估值怎么定？"), "1", "看可比公司和团队。");
		MainActivity main = loginAs(phone(), "wx6_home");
		AnswerActivity tab = answerersTab(main);
		Activity homepage = homepageOf(tab, "榛子");
		waitFor(() -> texts(homepage).contains("星河创投投资经理"));
		assertTrue(texts(homepage).contains("十年早期投资经验"));
		assertTrue(texts(homepage).contains("种子轮估值怎么定？"));
		pullUp((PullToRefreshBase<?>) homepage.findViewById(R.id.answer_homepage_sc)); // paying on page 1 after page 2 has loaded
		waitFor(() -> rowTexts(homepage.findViewById(R.id.answer_homepage_list)).contains("旧问题0"));

		// The last order number is remembered, so the wait can tell when tapping the peek price
		// has created a new order.
		String before = server.lastOrderSn();
		// The price text sits inside the clickable row, so its parent is tapped.
		tap((View) withText(homepage, "1 元偷看").getParent());
		Dialog pay = ShadowDialog.getLatestDialog();
		// Paying starts only after the dialog has its new order and WeChat is checked as the
		// default method.
		waitFor(() -> !server.lastOrderSn().equals(before)
				&& ((RadioGroup) pay.findViewById(R.id.pay_rg)).getCheckedRadioButtonId() == R.id.pay_wechat);
		// A luminance below 0.5 means the wallet line's text is dark, so it stays readable on the
		// dialog's white background.
		assertTrue(Color.luminance(((TextView) pay.findViewById(R.id.pay_my_wallet)).getCurrentTextColor()) < 0.5f); // dark on white
		payByWeChat(pay);
		// After the peek is paid, the app opens the audio-visual details screen.
		assertEquals(AudioVisualDetailsActicity.class, nextStarted().getClass());
		tap((View) withText(homepage, "点击查看").getParent());
		// After payment, the answer row's "点击查看" opens a dialog that shows the paid answer's text.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("看可比公司和团队。"));

		tap(homepage.findViewById(R.id.homepage_follow));
		// Following is confirmed once the button's label changes to 已关注.
		waitFor(() -> "已关注".contentEquals(((TextView) homepage.findViewById(R.id.homepage_follow)).getText()));
		android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		device.callActivityOnPause(tab);
		device.callActivityOnResume(tab);
		// Page 2 lists followed answerers. Switching to another tab and back shows the tab again
		// with this page visible.
		tab.answer_pager.setCurrentItem(2);
		tap(main.findViewById(R.id.tab_inquire));
		tap(main.findViewById(R.id.tab_a_coffee)); // showing the tab again reloads the visible page
		Fragment followed = page(tab, 2);
		ListView followedList = followed.getView().findViewById(R.id.answer_list);
		waitFor(() -> rowTexts(followedList).contains("榛子"));
		// Opening the answerer again from the followed list must show the followed state loaded
		// from the server. Unfollowing there must switch the label back.
		tapListRow(followedList, 0);
		Activity again = nextStarted();
		waitFor(() -> "已关注".contentEquals(((TextView) again.findViewById(R.id.homepage_follow)).getText()));
		tap(again.findViewById(R.id.homepage_follow));
		waitFor(() -> "关注".contentEquals(((TextView) again.findViewById(R.id.homepage_follow)).getText()));
		device.callActivityOnPause(tab);
		device.callActivityOnResume(tab); // back from the homepage reloads the visible page
		waitFor(() -> !rowTexts(followedList).contains("榛子"));

		tap(withText(homepage, "约谈"));
		// Both booking buttons open a screen that names the answerer and the service, on two
		// lines.
		assertTrue(texts(nextStarted()).contains("答主：榛子\n服务：对话"));
		tap(withText(homepage, "预约"));
		assertTrue(texts(nextStarted()).contains("答主：榛子\n服务：预约"));

		offline(); // a pull-down that fails leaves no stale answers on the screen
		pullDown(homepage.findViewById(R.id.answer_homepage_sc));
		waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
		shownRow(homepage.findViewById(R.id.answer_homepage_list), 0);
		// After the failed pull-down, the earlier question text must be gone from the homepage.
		assertTrue(!texts(homepage).contains("种子轮估值怎么定？"));
	}

	@Test
	public void askingAnAnswererWithPhotosAndAPdfReachesTheInboxOncePaid() throws Exception {
		JSONObject walnut = named("核桃", "", "");
		// The PDF's bytes are kept, so the uploaded file can be compared byte for byte after
		// sending.
		byte[] plan = deviceFiles();
		Activity homepage = homepageOf(answerersTab(loginAs(phone(), "wx6_ask")), "核桃");
		EditText box = homepage.findViewById(R.id.answer_homepage_question);
		box.setText("天使轮该出让多少股份？");
		tap(homepage.findViewById(R.id.tv_answer_addphoto));
		// Two photos are picked, and each shows up as a child of the photo strip.
		pickPhotos(homepage, 2);
		assertEquals(2, ((ViewGroup) homepage.findViewById(R.id.ll_answer_photo)).getChildCount());
		tap(homepage.findViewById(R.id.tv_answer_home_pdf));
		pickPdf(homepage);
		tap(homepage.findViewById(R.id.cb_is_open));
		tap(withText(homepage, "提问"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		// Before payment the question must not be in the answerer's inbox.
		assertEquals(null, inboxRow(walnut, "天使轮该出让多少股份？"));
		// The first pay dialog is kept, so the second question's wait can tell its new dialog from
		// this one.
		Dialog first = ShadowDialog.getLatestDialog();

		assertTrue(texts(payByWeChat(ShadowDialog.getLatestDialog())).contains("提问成功"));
		// After a paid question the input box is emptied for the next one.
		assertEquals("", box.getText().toString());
		JSONObject row = inboxRow(walnut, "天使轮该出让多少股份？");
		// The inbox row lists the three attachments in the order they were added: the two photos,
		// then the PDF.
		assertEquals("2", row.getString("show_type"));
		JSONArray files = row.getJSONArray("file");
		assertEquals("2", files.getJSONObject(0).getString("type"));
		assertEquals("2", files.getJSONObject(1).getString("type"));
		assertEquals("1", files.getJSONObject(2).getString("type"));
		// The third file's URL must serve exactly the bytes that deviceFiles wrote, which proves
		// the PDF itself was uploaded.
		try (InputStream in = new URL(files.getJSONObject(2).getString("url")).openStream()) {
			assertTrue(Arrays.equals(plan, in.readAllBytes()));
		}
		// The next question carries neither the sent attachments nor a PDF removed with its ×.
		box.setText("估值怎么谈？");
		tap(homepage.findViewById(R.id.tv_answer_home_pdf));
		pickPdf(homepage);
		tap(homepage.findViewById(R.id.image_answer_home_button));
		tap(withText(homepage, "提问"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog() != first);
		payByWeChat(ShadowDialog.getLatestDialog());
		assertEquals(0, inboxRow(walnut, "估值怎么谈？").getJSONArray("file").length());
	}

	@Test
	public void aQuestionStaysWithinItsLimitAnEmptyOneIsRefusedAndACancelledPaymentLeavesItUnpaid() throws Exception {
		JSONObject almond = named("杏仁", "", "");
		Activity homepage = homepageOf(answerersTab(loginAs(phone(), "wx6_rules")), "杏仁");
		EditText box = homepage.findViewById(R.id.answer_homepage_question);
		// 150 characters are typed, but the field keeps only 140, and the counter reads 0字.
		box.setText(new String(new char[150]).replace('\0', '问'));
		assertEquals(140, box.length());
		assertTrue(texts(homepage).contains("0字"));
		box.setText("");
		// An empty question is refused with the length toast, and no pay dialog opens.
		tap(withText(homepage, "提问"));
		waitFor(() -> "请输入140字以内的问题".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof PayDialog));
		box.setText("要不要引入产业资本？");
		tap(withText(homepage, "提问"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		// WXAPIFactory.setNextPayResultOk is not called here, so WeChat answers with its cancel
		// screen and the question never reaches the inbox.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.pay_confirm));
		assertTrue(texts(nextStarted()).contains("微信支付取消"));
		assertEquals(null, inboxRow(almond, "要不要引入产业资本？"));
	}

	@Test
	public void projectMaterialsListTheDevicesPdfsOpensAndDeletesOne() throws Exception {
		deviceFiles();
		// A second PDF in a different folder checks that the list gathers PDFs from more than one
		// place on external storage.
		File other = new File(Environment.getExternalStorageDirectory(), "Download/deck.pdf");
		other.getParentFile().mkdirs();
		Files.write(other.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
		Activity mine = mineTab(loginAs(phone(), "wx6_pdfs"));
		tap(withText(mine, "项目资料"));
		Activity pdfs = nextStarted();
		ListView list = pdfs.findViewById(R.id.lv_pdf);
		assertTrue(rowTexts(list).contains("plan.pdf") && rowTexts(list).contains("deck.pdf"));
		tapListRow(list, 0);
		assertEquals(PdfViewActivity.class, nextStarted().getClass());
		// The list's order is not fixed, so the name in row 0 is noted before that row is deleted.
		String first = rowTexts(list).startsWith("deck.pdf") ? "deck.pdf" : "plan.pdf";
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delect));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(!rowTexts(list).contains(first));
		// Deleting must remove the file from storage as well as from the list.
		assertTrue(!(first.equals("deck.pdf") ? other : new File(Environment.getExternalStorageDirectory(), "Documents/plan.pdf")).exists());
	}

	@Test
	public void rewardQuestionIsPublishedWithPhotosAndAPdfPaidAndOffersTheShare() throws Exception {
		deviceFiles();
		MainActivity main = loginAs(phone(), "wx6_reward");
		// fund() first puts 10.00 in the wallet, the same amount entered as the bounty below.
		fund(Application.pre.getStringValue("token"));
		Activity quiz = rewardQuiz(main);
		EditText question = quiz.findViewById(R.id.reward_quiz_question);
		// The type must be chosen before submitting; without it, publishing is refused, as the
		// bounds test shows.
		tap(withText(quiz, "项目诊断"));
		question.setText("SaaS 产品如何定价？");
		((EditText) quiz.findViewById(R.id.reward_quiz_money)).setText("10");
		tap(quiz.findViewById(R.id.tv_reward_quiz_addphoto));
		pickPhotos(quiz, 1);
		tap(quiz.findViewById(R.id.tv_reward_quiz_pdf));
		pickPdf(quiz);
		tap(quiz.findViewById(R.id.image_reward_button)); // the PDF removed again is not sent
		tap(quiz.findViewById(R.id.tv_new_title_right));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.pay_confirm));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReleaseSuccessDialog);
		assertEquals("", question.getText().toString());
		// Confirming the success dialog opens the share dialog.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.state_confirm));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		JSONObject row = api("Interlocution/problem_list", "token", Application.pre.getStringValue("token"), "page", "1", "type", "2")
				.getJSONArray("data").getJSONObject(0);
		assertEquals("SaaS 产品如何定价？", row.getString("problem"));
		// The bounty comes back with two decimals, and only the photo's file entry is left,
		// because the PDF was removed before publishing.
		assertEquals("10.00", row.getString("price"));
		assertEquals("[\"2\"]", types(row.getJSONArray("file")));
	}

	@Test
	public void aRewardNeedsAPriceWithinItsBoundsAndAType() throws Exception {
		Activity quiz = rewardQuiz(loginAs(phone(), "wx6_bounds"));
		EditText money = quiz.findViewById(R.id.reward_quiz_money);
		((EditText) quiz.findViewById(R.id.reward_quiz_question)).setText("开店选址看什么？");
		// Each row gives the typed amount, the expected toast, and the text left in the field.
		// Amounts below 10 or above 100 are replaced by the bound, and 50 passes the price checks
		// but fails for lack of a type.
		String[][] cases = {{"", "请输入悬赏金额(最小金额为十元)", ""}, {"5", "最小金额为十元", "10"}, {"200", "最大金额为一百元", "100"},
				{"50", "请选择发布类型", "50"}};
		for (String[] c : cases) {
			money.setText(c[0]);
			tap(quiz.findViewById(R.id.tv_new_title_right));
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertEquals(c[2], money.getText().toString());
		}
		// None of the refused attempts opened a pay dialog.
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof PayDialog));
	}

	@Test
	public void rewardDetailsShowAnswersTakeALikeAnAnswerWithPhotosAndAPdfAndAComment() throws Exception {
		JSONObject owner = account();
		// The owner's WeChat id is set with weixin_show 1, so the details header is expected to
		// show it.
		api("User/weixin", "token", owner.getString("token_a"), "type", "2", "weixin", "owner_wx6", "weixin_show", "1");
		answer(account(), reward(owner, "1", "新消费品牌怎么冷启动？"), "1", "先做小红书种草。");
		deviceFiles();
		Activity details = rewardDetails(loginAs(phone(), "wx6_details"), "新消费品牌怎么冷启动？");
		ListView answers = ((PullToRefreshListView) details.findViewById(R.id.lv_answer_reward_details)).getRefreshableView();
		waitFor(() -> rowTexts(answers).contains("先做小红书种草。"));

		// A like is counted once the row's like counter reads 1.
		tap(row(answers, 0).findViewById(R.id.tv_answer_reward_zan));
		waitFor(() -> "1".contentEquals(((TextView) row(answers, 0).findViewById(R.id.tv_answer_reward_zan)).getText()));
		pullUp((PullToRefreshBase<?>) details.findViewById(R.id.lv_answer_reward_details)); // the reload after answering starts at page 1
		waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);

		// The answer button is in the details' question header, not in an answer row.
		tap(header(answers).findViewById(R.id.tv_answer));
		Activity editor = nextStarted();
		((EditText) editor.findViewById(R.id.editText)).setText("先找种子用户。");
		tap(editor.findViewById(R.id.tv_answer_addphoto));
		pickPhotos(editor, 2);
		tap(editor.findViewById(R.id.tv_answer_pdf));
		pickPdf(editor);
		tap(editor.findViewById(R.id.tv_new_title_right));
		waitFor(editor::isFinishing);
		returnTo(details, editor);
		// The adapter's count includes the header and footer rows, so two answers mean header
		// count + footer count + 2.
		waitFor(() -> answers.getAdapter().getCount() == answers.getHeaderViewsCount() + answers.getFooterViewsCount() + 2);
		View mine = row(answers, 1);
		assertTrue(texts(mine).contains("先找种子用户。"));
		// The new answer's grid holds three attachments: the two photos and the PDF.
		assertEquals(3, ((GridView) mine.findViewById(R.id.gv_item_answer_reward)).getAdapter().getCount());
		assertTrue(texts(header(answers)).contains("owner_wx6"));
		// Once the user has answered, the header hides the answer button.
		assertEquals(View.GONE, header(answers).findViewById(R.id.rl_tv_answer).getVisibility());

		// The first answer's comment link opens its comment screen, which shows that answer's
		// text.
		tap(row(answers, 0).findViewById(R.id.ll_pinglun));
		Activity comments = nextStarted();
		waitFor(() -> texts(comments).contains("先做小红书种草。"));
		((EditText) comments.findViewById(R.id.et_comment)).setText("同意，先验证需求。");
		tap(comments.findViewById(R.id.tv_comment));
		waitFor(() -> rowTexts(comments.findViewById(R.id.lv_comment)).contains("同意，先验证需求。"));
		offline(); // a pull-down of the details without network says so
		pullDown(details.findViewById(R.id.lv_answer_reward_details));
		offlineToast();
	}

	@Test
	public void emptyAnswersAndCommentsAreRefusedAndALikeTogglesBack() throws Exception {
		JSONObject owner = account();
		String id = reward(owner, "1", "社区团购还能做吗？");
		answer(account(), id, "1", "看履约成本。");
		deviceFiles();
		Activity details = rewardDetails(loginAs(phone(), "wx6_refused"), "社区团购还能做吗？");
		ListView answers = ((PullToRefreshListView) details.findViewById(R.id.lv_answer_reward_details)).getRefreshableView();
		waitFor(() -> rowTexts(answers).contains("看履约成本。"));
		tap(row(answers, 0).findViewById(R.id.tv_answer_reward_zan));
		waitFor(() -> "1".contentEquals(((TextView) row(answers, 0).findViewById(R.id.tv_answer_reward_zan)).getText()));
		// A second tap on the like takes it back, and the counter returns to 0.
		tap(row(answers, 0).findViewById(R.id.tv_answer_reward_zan));
		waitFor(() -> "0".contentEquals(((TextView) row(answers, 0).findViewById(R.id.tv_answer_reward_zan)).getText()));

		tap(header(answers).findViewById(R.id.tv_answer));
		Activity editor = nextStarted();
		// Sending an empty answer shows a toast and leaves the editor open.
		tap(editor.findViewById(R.id.tv_new_title_right));
		waitFor(() -> "请输入回答内容".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!editor.isFinishing());
		((EditText) editor.findViewById(R.id.editText)).setText("看团长留存。");
		tap(editor.findViewById(R.id.tv_answer_pdf));
		pickPdf(editor);
		tap(editor.findViewById(R.id.image_answer_button)); // a PDF removed with its × is not sent
		tap(editor.findViewById(R.id.tv_new_title_right));
		waitFor(editor::isFinishing);
		JSONArray sent = api("Interlocution/problem_list", "token", owner.getString("token_a"), "problem_id", id, "page", "1")
				.getJSONArray("data").getJSONObject(0).getJSONArray("answerlist");
		// The new answer is checked at index 1 of answerlist, after the earlier one, and must
		// carry no file.
		assertEquals(0, sent.getJSONObject(1).getJSONArray("file").length());

		tap(row(answers, 0).findViewById(R.id.ll_pinglun));
		Activity comments = nextStarted();
		// An empty comment is refused before any request is made, so the toast is already there
		// without waiting.
		tap(comments.findViewById(R.id.tv_comment));
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		waitFor(() -> texts(comments).contains("看履约成本。"));
		offline(); // the next page, a comment and a like find no network: each says so
		// The three offline failures show the same text, so the toast is reset before each wait to
		// keep one from passing on the other's toast.
		ShadowToast.reset();
		pullUp(comments.findViewById(R.id.sv_pinglun));
		waitFor(() -> "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) comments.findViewById(R.id.et_comment)).setText("网络断了");
		ShadowToast.reset();
		tap(comments.findViewById(R.id.tv_comment));
		waitFor(() -> "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		tap(comments.findViewById(R.id.tv_answer_reward_zan));
		waitFor(() -> "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theOwnerAdoptsAnAnswerAndItsAuthorGetsTheBounty() throws Exception {
		MainActivity main = loginAs(phone(), "wx6_owner");
		// The logged-in user is the owner here: a JSONObject that holds only its token is enough
		// for reward().
		JSONObject owner = new JSONObject().put("token_a", Application.pre.getStringValue("token")), author = account();
		answer(author, reward(owner, "1", "跨境电商怎么选品？"), "1", "看供应链优势。");
		Activity details = rewardDetails(main, "跨境电商怎么选品？");
		ListView answers = ((PullToRefreshListView) details.findViewById(R.id.lv_answer_reward_details)).getRefreshableView();
		waitFor(() -> rowTexts(answers).contains("看供应链优势。"));
		tap(row(answers, 0).findViewById(R.id.bt_cn));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Adopting asks for confirmation first; its text warns that adopting closes the question.
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("采纳后打听将关闭"));
		tap(confirm.findViewById(R.id.state_confirm));
		// After adoption the row shows the bounty, its adopt button is gone, and the author's
		// wallet holds the 10.00.
		waitFor(() -> texts(row(answers, 0)).contains("10.00元"));
		assertEquals(View.GONE, row(answers, 0).findViewById(R.id.bt_cn).getVisibility());
		assertEquals("10.00", api("User/my_wallet", "token", author.getString("token_a")).getJSONObject("data").getString("money"));
	}

	// ---------------------------------------------------------------- helpers

	/** The device's files the pickers list: two photos and a PDF (returned) on external storage. */
	private static byte[] deviceFiles() throws Exception {
		// The photos are 64×48 RGB JPEGs with every pixel black, written under DCIM. The PDF is
		// written under Documents.
		File root = Environment.getExternalStorageDirectory();
		for (String name : new String[] {"DCIM/a.jpg", "DCIM/b.jpg"}) {
			File f = new File(root, name);
			f.getParentFile().mkdirs();
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			ImageIO.write(img, "jpg", f);
		}
		// The smallest content that begins with a PDF header and ends with an EOF marker.
		byte[] pdf = "%PDF-1.4\n% 商业计划书\n%%EOF\n".getBytes(StandardCharsets.UTF_8);
		File f = new File(root, "Documents/plan.pdf");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), pdf);
		return pdf;
	}

	/** In the photo picker the screen opened: checks the first n photos and confirms. */
	private void pickPhotos(Activity opener, int n) throws Exception {
		Activity picker = nextStarted();
		// The picker's list is found by position: the first child of the first child of the
		// content view.
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < n; i++) {
			tapListRow(list, i);
		}
		tap(withText(picker, "确定"));
		returnTo(opener, picker);
	}

	/** In the PDF list the screen opened: taps the PDF, which uploads it and returns its reference. */
	private void pickPdf(Activity opener) throws Exception {
		Activity pdfs = nextStarted();
		// Setting the calling activity lets the PDF screen send its result back to the opener, as
		// if it had been started for a result.
		shadowOf(pdfs).setCallingActivity(opener.getComponentName());
		tapListRow(pdfs.findViewById(R.id.lv_pdf), 0);
		waitFor(pdfs::isFinishing);
		returnTo(opener, pdfs);
	}

	/**
	 * Pays the dialog's order by WeChat: once the app has handed the order to WeChat, the order is
	 * marked paid (the provider's notify) and WeChat answers OK; returns WeChat's result screen.
	 */
	private Activity payByWeChat(Dialog pay) throws Exception {
		WXAPIFactory.setNextPayResultOk();
		tap(pay.findViewById(R.id.pay_confirm));
		// Waiting for WeChat's screen to start guarantees that lastOrderSn is the order this tap
		// created before it is marked paid.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		server.markOrderPaid(server.lastOrderSn());
		return next();
	}

	/** Setup only: the user wins a 10 元 bounty (their reward answer adopted), so the wallet holds 10.00. */
	private static void fund(String token) throws Exception {
		JSONObject owner = account();
		// The question carries the owner's uid, so each funding creates a distinct reward
		// question.
		String id = reward(owner, "1", "悬赏" + owner.getString("uid"));
		answer(new JSONObject().put("token_a", token), id, "1", "先做用户访谈。");
		// The answer id comes from the first entry of answerlist, which is the one just posted by
		// the user being funded.
		String aid = api("Interlocution/problem_list", "token", owner.getString("token_a"), "problem_id", id, "page", "1")
				.getJSONArray("data").getJSONObject(0).getJSONArray("answerlist").getJSONObject(0).getString("id");
		api("Interlocution/adopt_answer", "token", owner.getString("token_a"), "problem_id", id, "aid", aid);
	}

	/** The inquiry tab's 全部 page → 我要提问: the reward question form. */
	private Activity rewardQuiz(MainActivity main) throws Exception {
		// The inquiry tab's page is the LocalActivityManager's current activity right after its
		// button is tapped.
		tap(main.findViewById(R.id.tab_inquire));
		InquireActivity inquire = (InquireActivity) main.getLocalActivityManager().getCurrentActivity();
		Fragment all = ((FragmentPagerAdapter) inquire.answer_pager.getAdapter()).getItem(0);
		waitFor(() -> all.getView() != null && all.getView().findViewById(R.id.tv_quizclick) != null);
		tap(all.getView().findViewById(R.id.tv_quizclick));
		return nextStarted();
	}

	/** The Q&A tab's 提问 → 答我有赏 page: the question's row opens its details. */
	private Activity rewardDetails(MainActivity main, String problem) throws Exception {
		tap(withText(main.getLocalActivityManager().getCurrentActivity(), "提问"));
		FragmentActivity answerMe = nextStarted();
		((ViewPager) answerMe.findViewById(R.id.vp)).setCurrentItem(2);
		waitFor(() -> rewardList(answerMe) != null && rowTexts(rewardList(answerMe)).contains(problem));
		ListView list = rewardList(answerMe);
		// There is no end condition: the wait above has already proved that a row with the
		// question exists.
		for (int i = 0; ; i++) {
			View row = row(list, i);
			if (texts(row).contains(problem)) {
				// The row must not show a literal "null", which would come from a missing field
				// rendered as text.
				assertTrue(!texts(row).contains("null"));
				tap(row); // the row's own listener takes a phone's tap
				return nextStarted();
			}
		}
	}

	private static ListView rewardList(FragmentActivity answerMe) {
		for (Fragment f : answerMe.getSupportFragmentManager().getFragments()) {
			if (f instanceof AnswerRewardFragment && f.getView() != null) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.answer_reward)).getRefreshableView();
			}
		}
		return null;
	}

	/** The details' own header (the question), the last of the list's header rows. */
	private static View header(ListView list) {
		// Header rows come first in the adapter, so the last header sits at index header count -
		// 1.
		return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
	}

	/**
	 * Collects each file's type, in order, into a JSON array string, for example ["2"] for a
	 * single entry.
	 */
	private static String types(JSONArray files) throws Exception {
		JSONArray t = new JSONArray();
		for (int i = 0; i < files.length(); i++) {
			t.put(files.getJSONObject(i).getString("type"));
		}
		return t.toString();
	}

	/** Setup side: the answerer's inbox row of this question (wait_treatment state 3), or null. */
	private static JSONObject inboxRow(JSONObject answerer, String problem) throws Exception {
		// This reads only the first page of the answerer's inbox, with the type and state values
		// the app's inbox uses.
		JSONArray rows = api("Interlocution/wait_treatment", "token", answerer.getString("token_a"), "page", "1", "type", "1", "state", "3").getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("problem").equals(problem)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static String phone() {
		return String.format("1382000%04d", ++seq);
	}

	/** Setup only: a signed-up user. */
	private static JSONObject account() throws Exception {
		String phone = phone();
		// The WeChat id is built from the phone number, so it is unique as well.
		return signIn(phone, "wx6_" + phone);
	}

	/** Setup only: a named answerer (issue 8 makes one through BecomeAnswerActivity) of 创业者 with the field and skill ids. */
	private static JSONObject named(String name, String field, String skill) throws Exception {
		String phone = phone();
		JSONObject a = answerer(phone, "wx6_" + phone);
		// info is set to the name plus 的简介, the text homepageOf waits for before returning.
		api("User/uinfoup", "token", a.getString("token_a"), "u_name", name, "info", name + "的简介", "c_name", "栗子资本", "c_posi", "合伙人",
				"c_type", "3", "z_type", field, "share_tab", skill);
		return a;
	}

	/** Searches the 全部 page for the answerer and opens the homepage from the row. */
	private Activity homepageOf(AnswerActivity tab, String name) throws Exception {
		Fragment all = page(tab, 1);
		((EditText) all.getView().findViewById(R.id.answer_username)).setText(name);
		// The search must narrow the 全部 page to exactly one row that shows the name; that row is
		// then tapped.
		tap(all.getView().findViewById(R.id.answer_search));
		waitFor(() -> rows(all) == 1 && rowTexts(all.getView().findViewById(R.id.answer_list)).contains(name));
		tapListRow(all.getView().findViewById(R.id.answer_list), 0);
		Activity homepage = nextStarted();
		waitFor(() -> texts(homepage).contains(name + "的简介"));
		return homepage;
	}

	private static AnswerActivity answerersTab(MainActivity main) {
		tap(main.findViewById(R.id.tab_a_coffee));
		// Right after the tab button is tapped, the answerers page is the LocalActivityManager's
		// current activity.
		return (AnswerActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private Fragment page(AnswerActivity tab, int i) throws InterruptedException {
		// The adapter's fragment for index i may not have a view yet, so the wait lasts until it
		// is created.
		Fragment f = ((FragmentPagerAdapter) tab.answer_pager.getAdapter()).getItem(i);
		waitFor(() -> f.getView() != null);
		return f;
	}

	private static int rows(Fragment f) {
		// This counts the rows in the adapter, which may differ from what the ListView has laid
		// out.
		return ((ListView) f.getView().findViewById(R.id.answer_list)).getAdapter().getCount();
	}
}

/*
 * Robolectric tests of the my Q&A and my inquiries tab screens and of the pending-question details
 * screen. Each test first builds server state through AppTestBase helpers (signIn, answerer, ask,
 * answer, reward, api) with fresh phone numbers, then logs in and checks rows, dialogs and voice
 * playback. The tab hosts are BaseTabActivity instances; after each tab tap the shown tab is read
 * through getLocalActivityManager().getCurrentActivity(). Voice playback goes through
 * ShadowMediaPlayer, and a create listener keeps the latest player in a one-slot array that
 * switchAndResume reads. Pull-downs are checked to update the ListView's count at once, before any
 * reload arrives.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.library.tab.BaseTabActivity;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.mine.PendingDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Issue 7, jobs 3 and 4: my Q&A and my inquiries lists, my answer's edit and delete, pending questions and adopting. */
public class MyQandATest extends AppTestBase {

	@Test
	public void myQandATabsListWhatIAnsweredAskedAndHeardPageAndPlayOrShowTheAnswers() throws Exception {
		// Every media source gets a 3000 ms duration and no preparation delay, so voice rows can
		// start playing and can be paused part-way.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		JSONObject me = answerer("13830000011", "wx7_me"), x = signIn("13830000012", "wx7_x");
		JSONObject v = answerer("13830000013", "wx7_v"), w = signIn("13830000014", "wx7_w");
		// Answer type "2" is sent with audio bytes and type "1" with text.
		answer(me, ask(x, me, "1", "X问我：语音甲"), "2", new byte[6000]);
		answer(me, ask(x, me, "1", "X问我：语音乙"), "2", new byte[6000]);
		answer(me, ask(x, me, "1", "X问我：现金流怎么管？"), "1", "先做十三周滚动预测");
		answer(v, ask(me, v, "1", "我问V 早先的语音"), "2", new byte[6000]);
		// Me asks V thirteen questions in all. The assertions below show the newest first: the
		// first page holds 我问V 语音 and 11 down to 03, which is ten rows, and a pull-up brings 02,
		// 01 and 我问V 早先的语音.
		for (int i = 1; i <= 11; i++) {
			ask(me, v, "1", String.format("我问V %02d", i));
		}
		answer(v, ask(me, v, "1", "我问V 语音"), "2", new byte[6000]);
		answer(v, ask(w, v, "1", "W问V 语音甲"), "2", new byte[6000]);
		answer(v, ask(w, v, "1", "W问V 语音乙"), "2", new byte[6000]);
		answer(v, ask(w, v, "1", "W问V：要不要融资？"), "1", "先验证需求");
		JSONArray vs = api("Interlocution/personal_homepage", "token", tok(me), "uid", v.getString("uid"), "page", "1").getJSONObject("data").getJSONArray("answer");
		for (int i = 2; i >= 0; i--) { // heard: the two voice answers, then the text one
			// Each eavesdrop creates an order, which the test server then marks paid, so the
			// answer counts as heard by me.
			api("Interlocution/eavesdropping_order", "token", tok(me), "aid", vs.getJSONObject(i).getString("adopt"));
			server.markOrderPaid(server.lastOrderSn());
		}
		MediaPlayer[] player = new MediaPlayer[1];
		// The slot is overwritten on each player creation, so player[0] is the most recently
		// created player.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);

		BaseTabActivity myQandA = myQandA(loginAs("13830000011", "wx7_me"));
		ListView answered = myList(myQandA.getLocalActivityManager().getCurrentActivity());
		// 点击查看 marks a text answer. Row 0 here is the text answer, and tapping it opens a dialog
		// holding the answer text.
		waitFor(() -> rowTexts(answered).contains("点击查看"));
		tap(row(answered, 0).findViewById(R.id.audio_visua_result));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("先做十三周滚动预测"));
		switchAndResume(answered, "X问我：语音甲", "X问我：语音乙", player);
		PullToRefreshListView answeredPull = (PullToRefreshListView) myQandA.getLocalActivityManager().getCurrentActivity().findViewById(R.id.pending_problem_list);
		pullDown(answeredPull); // the list view is told at once that its rows went
		assertEquals(answered.getAdapter().getCount(), answered.getCount());

		tap(myQandA.findViewById(R.id.my_qanda_asked));
		PullToRefreshListView asked = (PullToRefreshListView) myQandA.getLocalActivityManager().getCurrentActivity().findViewById(R.id.pending_problem_list);
		waitFor(() -> rowTexts(asked.getRefreshableView()).contains("我问V 语音"));
		// 03 present and 02 absent shows that the first page stops short of the oldest questions.
		assertTrue(rowTexts(asked.getRefreshableView()).contains("我问V 03") && !rowTexts(asked.getRefreshableView()).contains("我问V 02"));
		pullUp(asked);
		waitFor(() -> rowTexts(asked.getRefreshableView()).contains("我问V 01"));
		// Row 0 of the asked list is a voice answer, so tapping it starts playback and its row
		// shows 正在播放.
		tap(row(asked.getRefreshableView(), 0).findViewById(R.id.audio_visua_result));
		waitFor(() -> rowTexts(asked.getRefreshableView()).contains("正在播放"));
		switchAndResume(asked.getRefreshableView(), "我问V 早先的语音", "我问V 语音", player);

		tap(myQandA.findViewById(R.id.my_qanda_heard));
		ListView heard = myList(myQandA.getLocalActivityManager().getCurrentActivity());
		waitFor(() -> rowTexts(heard).contains("W问V：要不要融资？"));
		tap(row(heard, 0).findViewById(R.id.audio_visua_result));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("先验证需求"));
		switchAndResume(heard, "W问V 语音甲", "W问V 语音乙", player);
		// The heard tab hides its own title bar, so 返回 on the host is what finishes the whole tab
		// screen.
		assertEquals(View.GONE, myQandA.getLocalActivityManager().getCurrentActivity().findViewById(R.id.title_bar).getVisibility());
		tap(withText(myQandA, "返回"));
		assertTrue(myQandA.isFinishing());
	}

	@Test
	public void aQuestionPaidFromTheWalletShowsItsStateAndLeadsToMyAskedList() throws Exception {
		JSONObject me = answerer("13830000015", "wx7_payer"), x = signIn("13830000016", "wx7_x2"), v = answerer("13830000017", "wx7_v2");
		answer(me, ask(x, me, "1", "X问：定价策略？"), "1", "按价值定价");
		// The ¥1 question from X answered above is the balance the pay dialog later shows as
		// 余额1.00元.
		ask(me, v, "1", "先问V一个问题");

		BaseTabActivity myQandA = myQandA(loginAs("13830000015", "wx7_payer"));
		tap(myQandA.findViewById(R.id.my_qanda_asked));
		ListView asked = myList(myQandA.getLocalActivityManager().getCurrentActivity());
		waitFor(() -> rowTexts(asked).contains("先问V一个问题"));
		// The avatar on an asked row opens the answerer's homepage, where the price button 「¥1 提问」
		// appears once it has loaded.
		tap(row(asked, 0).findViewById(R.id.rl_my_qanda_answer_avatar));
		AnswerHomepageActivity homepage = next();
		waitFor(() -> texts(homepage).contains("¥1 提问"));
		((TextView) homepage.findViewById(R.id.answer_homepage_question)).setText("再问V：渠道怎么选？");
		tap(withText(homepage, "提问"));
		// The pay dialog appears only after a request completes, so the wait checks for the latest
		// dialog having a pay_confirm button, not just for any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pay_confirm) != null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("余额1.00元"));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.pay_confirm));
		waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提问成功，请等待对方回答。"));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.state_confirm));
		// Confirming the success dialog starts the my Q&A host again; its current tab is expected
		// to list the new question as waiting.
		BaseTabActivity mine = nextStarted();
		ListView now = myList(mine.getLocalActivityManager().getCurrentActivity());
		waitFor(() -> rowTexts(now).contains("再问V：渠道怎么选？"));
		assertTrue(rowTexts(now).contains("等待"));
	}

	@Test
	public void myInquiriesListWhatIPublishedAnsweredAndForwardedAndMyAnswerIsEditedThenDeleted() throws Exception {
		JSONObject me = signIn("13830000031", "wx7_inq"), other = signIn("13830000032", "wx7_pub");
		String theirs = reward(other, "1", "别人的悬赏：门店选址？");
		answer(me, theirs, "1", "看人流和租金比");
		reward(me, "2", "我的悬赏：商业计划书怎么写？");
		// Forwarding another user's question makes it the single entry on the forwarded tab.
		api("Interlocution/forward_record", "token", tok(me), "type", "1", "state", "1", "tid", theirs);

		BaseTabActivity inquiries = myInquiries(loginAs("13830000031", "wx7_inq"));
		ListView released = myList(inquiries.getLocalActivityManager().getCurrentActivity());
		waitFor(() -> rowTexts(released).contains("我的悬赏：商业计划书怎么写？"));
		assertTrue(rowTexts(released).contains("进行中") && rowTexts(released).contains("0人回答"));
		pullDown((PullToRefreshBase<?>) inquiries.getLocalActivityManager().getCurrentActivity().findViewById(R.id.pending_problem_list));
		assertEquals(released.getAdapter().getCount(), released.getCount()); // told at once that its rows went
		waitFor(() -> rowTexts(released).contains("我的悬赏：商业计划书怎么写？"));
		offline(); // a pull-down without network says so
		pullDown((PullToRefreshBase<?>) inquiries.getLocalActivityManager().getCurrentActivity().findViewById(R.id.pending_problem_list));
		offlineToast();
		// Restores the server URL that offline() changed, for the rest of the test.
		Application.URL_LOCAL = server.baseUrl();

		tap(inquiries.findViewById(R.id.my_inquire_partake));
		ListView partaken = myList(inquiries.getLocalActivityManager().getCurrentActivity());
		waitFor(() -> rowTexts(partaken).contains("看人流和租金比"));
		// tv_my_answer_xg opens the edit dialog. On the second tap, the dialog's delete control
		// removes the answer and with it this question's row.
		tap(row(partaken, 0).findViewById(R.id.tv_my_answer_xg));
		Dialog edit = ShadowDialog.getLatestDialog();
		((TextView) edit.findViewById(R.id.et_myanswer_content)).setText("看人流、租金比和竞品");
		tap(edit.findViewById(R.id.bt_myanswer_confirm));
		waitFor(() -> rowTexts(partaken).contains("看人流、租金比和竞品"));
		tap(row(partaken, 0).findViewById(R.id.tv_my_answer_xg));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delect));
		waitFor(() -> !rowTexts(partaken).contains("别人的悬赏"));

		tap(inquiries.findViewById(R.id.my_inquire_forward));
		Activity forwarded = inquiries.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> texts(forwarded).contains("你转发了1个打听"));
		ListView forwards = (ListView) forwarded.findViewById(R.id.my_forward_list);
		assertTrue(rowTexts(forwards).contains("别人的悬赏：门店选址？"));
		// The forwarded tab refreshes through a different pull view id, but must also update the
		// list count at once.
		pullDown((PullToRefreshBase<?>) forwarded.findViewById(R.id.sc_head_my_forward));
		assertEquals(forwards.getAdapter().getCount(), forwards.getCount());
		tap(withText(inquiries, "返回"));
		assertTrue(inquiries.isFinishing());
	}

	@Test
	public void theOwnerSeesThePendingQuestionsAnswersAndAdoptsOne() throws Exception {
		JSONObject owner = signIn("13830000041", "wx7_owner");
		String id = reward(owner, "1", "待处理：首轮融资估值多少合适？");
		answer(signIn("13830000042", "wx7_a1"), id, "1", "看可比公司");
		answer(signIn("13830000043", "wx7_a2"), id, "1", "看下一轮预期");

		MainActivity main = loginAs("13830000041", "wx7_owner");
		tap(main.findViewById(R.id.tab_network));
		tap(withText(main.getLocalActivityManager().getCurrentActivity(), "我的待答"));
		Activity pending = nextStarted();
		ListView questions = myList(pending);
		waitFor(() -> rowTexts(questions).contains("待处理：首轮融资估值多少合适？"));
		// Two users answered the reward, so the row shows 2人回答.
		assertTrue(rowTexts(questions).contains("2人回答"));
		PullToRefreshListView pull = (PullToRefreshListView) pending.findViewById(R.id.pending_problem_list);
		offline(); // a pull-down without network: the rows go at once and the spinner stops
		pullDown(pull);
		assertEquals(questions.getAdapter().getCount(), questions.getCount());
		waitFor(() -> !pull.isRefreshing());
		// Points the app back at the server for the reload that follows.
		pointAppAtServer();
		pullDown(pull);
		waitFor(() -> rowTexts(questions).contains("待处理：首轮融资估值多少合适？"));
		tap(row(questions, 0).findViewById(R.id.ll_how_many_answers));
		PendingDetailsActivity details = next();
		// The details screen receives the question id as the "id" string extra.
		assertEquals(id, details.getIntent().getStringExtra("id"));
		ListView answers = (ListView) details.findViewById(R.id.pending_details_list);
		waitFor(() -> rowTexts(answers).contains("看下一轮预期"));
		// The details pull-down is checked the same way: the count updates at once, then the
		// answers return.
		pullDown((PullToRefreshBase<?>) details.findViewById(R.id.sc_audio_visua_label));
		assertEquals(answers.getAdapter().getCount(), answers.getCount());
		waitFor(() -> rowTexts(answers).contains("看下一轮预期"));
		// While nothing is adopted, the owner sees the adopt control on an answer.
		assertEquals(View.VISIBLE, answers.getAdapter().getView(0, null, answers).findViewById(R.id.pending_adopt).getVisibility());
		// The row view is built before the adoption so it can be passed back as convertView below.
		View other = answers.getAdapter().getView(1, null, answers);
		tap(answers.getAdapter().getView(0, null, answers).findViewById(R.id.pending_adopt));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_ok));
		waitFor(() -> rowTexts(answers).contains("已采纳") && texts(details).contains("已结束"));
		// Once one answer is adopted, the other answer row no longer offers the adopt control.
		assertEquals(View.GONE, answers.getAdapter().getView(1, null, answers).findViewById(R.id.pending_adopt).getVisibility());
		assertTrue(texts(answers.getAdapter().getView(1, other, answers)).contains("未采纳")); // the list rebinds its row views after the reload
	}

	@Test
	public void detailsOpenFromMyAnsweredAndMyPublishedListsWithTheQuestionAndOnlyItsOwnerMayAdopt() throws Exception {
		JSONObject owner = signIn("13830000051", "wx7_owner2");
		String id = reward(owner, "3", "合作：渠道分成怎么谈？");
		answer(signIn("13830000052", "wx7_part"), id, "1", "按阶梯分成");
		// The second answer is a voice answer, which the reused-view check at the end depends on.
		answer(signIn("13830000053", "wx7_voice2"), id, "2", new byte[4000]);

		BaseTabActivity inquiries = myInquiries(loginAs("13830000052", "wx7_part"));
		tap(inquiries.findViewById(R.id.my_inquire_partake));
		// A participant who is not the owner opens the details, so the adopt control must be
		// hidden.
		PendingDetailsActivity details = more(inquiries, "按阶梯分成");
		assertTrue(texts(details).contains("合作：渠道分成怎么谈？"));
		ListView answers = (ListView) details.findViewById(R.id.pending_details_list);
		assertEquals(View.GONE, answers.getAdapter().getView(0, null, answers).findViewById(R.id.pending_adopt).getVisibility());

		// Logging back in as the owner makes the same details show the adopt control.
		details = more(myInquiries(relogin("13830000051", "wx7_owner2")), "合作：渠道分成怎么谈？");
		ListView ownersView = (ListView) details.findViewById(R.id.pending_details_list);
		assertFalse(rowTexts(ownersView).isEmpty());
		assertEquals(View.VISIBLE, ownersView.getAdapter().getView(0, null, ownersView).findViewById(R.id.pending_adopt).getVisibility());
		View reused = ownersView.getAdapter().getView(1, ownersView.getAdapter().getView(0, null, ownersView), ownersView); // a text row's view scrolled onto the voice answer
		// The reused text-row view must show its audio part again for the voice answer.
		assertEquals(View.VISIBLE, reused.findViewById(R.id.audio_visua_audio).getVisibility());
	}

	/**
	 * With row a's voice answer playing, a tap on row b starts b; b paused and a tapped again, a
	 * starts from its beginning, not at b's paused offset.
	 */
	private void switchAndResume(ListView list, String a, String b, MediaPlayer[] player) throws Exception {
		tap(rowOf(list, a).findViewById(R.id.audio_visua_result));
		waitFor(() -> texts(rowOf(list, a)).contains("正在播放"));
		tap(rowOf(list, b).findViewById(R.id.audio_visua_result));
		// player[0] is the player created for b, so isPlaying() checks b's playback.
		waitFor(() -> player[0].isPlaying() && texts(rowOf(list, b)).contains("正在播放"));
		tap(rowOf(list, b).findViewById(R.id.audio_visua_result));
		// Tapping the playing row pauses it, and no row may still show 正在播放.
		waitFor(() -> !player[0].isPlaying() && !rowTexts(list).contains("正在播放"));
		tap(rowOf(list, a).findViewById(R.id.audio_visua_result));
		waitFor(() -> player[0].isPlaying() && texts(rowOf(list, a)).contains("正在播放"));
		assertTrue(player[0].getCurrentPosition() < 300); // b was paused at 600 ms or later
	}

	/** The list's row that shows the text. */
	private static View rowOf(ListView list, String text) {
		// The loop has no bound: it returns the first row whose texts contain the text and ends
		// only on a match.
		for (int i = 0; ; i++) {
			if (texts(row(list, i)).contains(text)) {
				return row(list, i);
			}
		}
	}

	/** The row showing the text on the inquiries tab shown: its "more" opens the question's answers. */
	PendingDetailsActivity more(BaseTabActivity inquiries, String text) throws Exception {
		ListView list = myList(inquiries.getLocalActivityManager().getCurrentActivity());
		waitFor(() -> rowTexts(list).contains(text));
		// Row 0 is tapped, not the matching row, so the awaited text must be on the first row.
		tap(row(list, 0).findViewById(R.id.ll_how_many_answers));
		PendingDetailsActivity details = next();
		ListView answers = (ListView) details.findViewById(R.id.pending_details_list);
		// Returns only after the answers have loaded, so callers can read rows at once.
		waitFor(() -> answers.getAdapter().getCount() > 0);
		return details;
	}

	/** Mine tab → "我的打听": my inquiries on "我发布的". */
	BaseTabActivity myInquiries(MainActivity main) throws Exception {
		// The 我的打听 entry is on the screen behind tab_network; nextStarted() returns the tab host
		// that this entry opens.
		tap(main.findViewById(R.id.tab_network));
		tap(withText(main.getLocalActivityManager().getCurrentActivity(), "我的打听"));
		return nextStarted();
	}

	static String tok(JSONObject user) throws Exception {
		// Reads the token_a field of a user object returned by signIn or answerer.
		return user.getString("token_a");
	}
}

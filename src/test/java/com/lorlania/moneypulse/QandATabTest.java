/*
 * Drives the main screen's Q&A tab and its answer screens under Robolectric against a test server.
 * Accounts, questions and answers are set up through the server's API with the static helpers at
 * the top, and the app is then logged in as one of those users. The tests cover the latest,
 * recommended and followed feeds, voice playback, paying by wallet, WeChat or SMS code, ratings
 * and attachments, sharing, the update prompt and the "answer me" screen. A static phone counter
 * gives every account created here a fresh number, so tests never share users. Network failures
 * are simulated with offline(), and each is undone by pointing Application.URL_LOCAL back at the
 * server.
 */
package com.lorlania.moneypulse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.activity.answer.AnswerMeActivity;
import com.lorlania.moneypulse.activity.answer.AudioVisualDetailsActicity;
import com.lorlania.moneypulse.activity.answer.QandAActivity;
import com.lorlania.moneypulse.activity.answer.RewardQuizActicity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QandATabTest extends AppTestBase {
	/**
	 * Shared by all tests in the class and never reset, so each phone() call across the whole run
	 * gives a new number.
	 */
	private static int seq;
	/** A one-page PDF, as a user's project material would be. */
	private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
			+ "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

	private static String phone() {
		// Pre-increments, so the first call gives "13810000001" and the twelfth gives
		// "13810000012".
		return String.format("1381000%04d", ++seq);
	}

	/** Setup: a new account signed in over the server's API; its login data (token_a, uid, nick, phone). */
	private static JSONObject user() throws Exception {
		String phone = phone();
		// The WeChat id "wx_qa" plus the phone must match what qanda() uses when it logs in with
		// the same phone.
		return signIn(phone, "wx_qa" + phone);
	}

	/** Setup: a new answerer (1 元 a question). */
	private static JSONObject answerer() throws Exception {
		String phone = phone();
		return answerer(phone, "wx_qa" + phone);
	}

	/** Setup: b answers asker's paid public question (by voice when answer is the recording's bytes); its id. */
	private static String answered(JSONObject asker, JSONObject b, String problem, Object answer, Object... more) throws Exception {
		// Asks at 1 元; extra pairs in more go along with the question, as "img0"/png and "pdf"/url
		// do in the attachments test.
		String id = ask(asker, b, "1", problem, more);
		// The answer type is "2" for a byte[] recording and "1" for anything else, which is sent
		// as text.
		answer(b, id, answer instanceof byte[] ? "2" : "1", answer);
		return id;
	}

	/** Setup: answerer u earns n 元 by answering another user's paid questions (a wallet has no top-up). */
	private static void earn(JSONObject u, int n) throws Exception {
		// Uses a fresh asker and 1 元 questions, so answering n of them leaves u with n 元; earn(u,
		// 2) shows as a wallet balance of "2.0".
		JSONObject a = user();
		for (int i = 0; i < n; i++) {
			answered(a, u, "赚钱的问题" + i, "回答");
		}
	}

	/** The Q&A tab (the main screen's first page) after the user's login in the app. */
	private QandAActivity qanda(JSONObject user) throws Exception {
		MainActivity main = loginAs(user.getString("phone"), "wx_qa" + user.getString("phone"));
		// The main screen hosts its tabs as local activities, and right after login the current
		// one is the Q&A tab.
		return (QandAActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView list(Activity a, int id) {
		// The feeds are pull-to-refresh wrappers, so the real ListView is taken out of each
		// wrapper.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The feed's row that shows text, as the list shows it now. */
	private static View row(ListView list, String text) {
		// Header rows are skipped; each row is built fresh with a null convertView, so it shows
		// the adapter's current data and not a recycled view.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The view of another row, bound again to the row that shows text, as a scrolling list reuses it. */
	private static View rebound(ListView list, View used, String text) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				// Binds the row's data into the view built for a different row, as a recycling
				// list would, so stale visibility from the earlier row shows up.
				return list.getAdapter().getView(i, used, list);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** A user's tap on the answer part of the row (play, show, or pay to unlock). */
	private static void tapAnswer(ListView list, String text) {
		tap(row(list, text).findViewById(R.id.audio_visua_result));
	}

	/** The pay dialog just opened, once its order has arrived with the wallet's balance. */
	private Dialog payDialog(String balance) throws Exception {
		Dialog pay = ShadowDialog.getLatestDialog();
		// The order arrives asynchronously; the balance is matched in the format "1.0", so 1 元
		// left shows as "我的钱包（余额1.0元）".
		waitFor(() -> texts(pay.getWindow().getDecorView()).contains("我的钱包（余额" + balance + "元）"));
		return pay;
	}

	private static String dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** A user's pull-down (refresh) on the feed. */
	private static void pullDown(Activity a, int id) throws Exception {
		pullDown((PullToRefreshBase<?>) a.findViewById(id));
	}

	@Test
	public void feedsLoadWithTheirTypeRefreshAndPage() throws Exception {
		// u only reads, a asks everything, and b and c answer; u follows only b at first, so the
		// followed feed starts without c's question.
		JSONObject u = user(), a = user(), b = answerer(), c = answerer();
		for (int i = 1; i <= 11; i++) {
			answered(a, b, "问题" + i + "号", "回答" + i);
		}
		answered(a, c, "丙答的问题", "丙的回答");
		api("Comuser/follow", "token", u.getString("token_a"), "fid", b.getString("uid"));
		QandAActivity qa = qanda(u);
		ListView latest = list(qa, R.id.audio_visua_list), recommend = list(qa, R.id.recommend_visual_lv), followed = list(qa, R.id.i_am_visual_lv);
		waitFor(() -> rowTexts(latest).contains("问题11号") && rowTexts(recommend).contains("问题11号") && rowTexts(followed).contains("问题11号"));
		assertTrue(rowTexts(latest).contains(b.getString("nick") + " 的回答\n创业老兵\n问题11号\n1 元偷看\n价值1.00元,    0人看过,    0人觉得值"));
		// The first page holds c's newer question and 问题11号 but not 问题2号, which only arrives after
		// paging with a pull-up.
		assertTrue(rowTexts(latest).contains("丙答的问题") && !rowTexts(latest).contains("问题2号") && !rowTexts(followed).contains("丙答的问题"));

		pullUp((PullToRefreshBase<?>) qa.findViewById(R.id.audio_visua_list));
		waitFor(() -> rowTexts(latest).contains("问题1号") && rowTexts(latest).contains("丙答的问题"));
		// Following c on the server shows in the followed feed only after a pull-down re-queries
		// it.
		api("Comuser/follow", "token", u.getString("token_a"), "fid", c.getString("uid"));
		pullDown(qa, R.id.i_am_visual_lv);
		waitFor(() -> rowTexts(followed).contains("丙答的问题"));
		answered(a, c, "新的问题", "新的回答");
		pullDown(qa, R.id.recommend_visual_lv);
		waitFor(() -> rowTexts(recommend).contains("新的问题"));

		offline(); // a pull-down that fails leaves no stale rows on the screen
		pullDown(qa, R.id.audio_visua_list);
		waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
		shownRow(latest, 0);
		// Offline, the failed pull-down must leave no old rows on the screen, not even 问题11号.
		assertTrue(!texts(latest).contains("问题11号"));
		// while a pull-down's request is slow or fails, the emptied lists know they are empty
		for (int id : new int[] {R.id.recommend_visual_lv, R.id.i_am_visual_lv}) {
			pullDown(qa, id);
			// The ListView's own item count must equal the adapter's right after the pull-down,
			// i.e. the list was told about the emptied data before any response came.
			assertEquals(list(qa, id).getAdapter().getCount(), list(qa, id).getCount());
		}
		waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
	}

	@Test
	public void aVoiceAnswerPlaysPausesAndResumesAndATextAnswerOpensInADialog() throws Exception {
		JSONObject u = user(), b = answerer();
		answered(u, b, "文字问题", "这是文字回答");
		answered(u, b, "语音问题", new byte[4000]);
		answered(u, b, "另一条语音", new byte[4000]);
		api("Comuser/follow", "token", u.getString("token_a"), "fid", b.getString("uid"));
		// Every recording is reported as 5000 ms long, which is why idling 5 seconds later lets
		// playback run to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// player[0] always holds the most recently created player, so later checks follow
		// whichever row is playing.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		QandAActivity qa = qanda(u);
		ListView latest = list(qa, R.id.audio_visua_list);
		waitFor(() -> rowTexts(latest).contains("语音问题"));
		assertTrue(texts(row(latest, "语音问题")).contains("语音问题\n点击播放\n2\"\n价值1.00元,    0人听过"));
		// A view first built for the text row and then bound to the voice row must show the audio
		// part, so recycled rows do not keep the text row's state.
		assertEquals(View.VISIBLE, rebound(latest, row(latest, "文字问题"), "语音问题").findViewById(R.id.audio_visua_audio).getVisibility());

		tapAnswer(latest, "语音问题");
		waitFor(() -> texts(row(latest, "语音问题")).contains("正在播放"));
		tapAnswer(latest, "语音问题");
		waitFor(() -> !player[0].isPlaying());
		int paused = player[0].getCurrentPosition();
		assertTrue(paused >= 600 && texts(row(latest, "语音问题")).contains("点击播放"));
		waitFor(() -> shownRow(latest, 0) != null && texts(latest).contains("语音问题\n点击播放")); // the row on the screen too
		tapAnswer(latest, "语音问题");
		waitFor(() -> player[0].isPlaying() && texts(row(latest, "语音问题")).contains("正在播放"));
		// Resuming continues from the paused offset rather than starting again.
		assertTrue(player[0].getCurrentPosition() >= paused);
		tapAnswer(latest, "语音问题");
		waitFor(() -> !player[0].isPlaying());
		int pausedAgain = player[0].getCurrentPosition();
		tapAnswer(latest, "另一条语音"); // another row starts at its beginning, not at the paused offset
		waitFor(() -> player[0].isPlaying() && texts(row(latest, "另一条语音")).contains("正在播放"));
		assertTrue(player[0].getCurrentPosition() < pausedAgain);
		// Advancing the main looper by the full 5000 ms lets the second recording finish, and its
		// row returns to "点击播放".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> texts(row(latest, "另一条语音")).contains("点击播放"));

		tapAnswer(latest, "文字问题");
		// A text answer opens in a dialog holding the answerer's name, the answer and a close
		// button, in that order.
		assertEquals(b.getString("nick") + " 的回答\n这是文字回答\n关闭\n", dialogTexts());

		List<MediaPlayer> players = new ArrayList<>();
		for (int id : new int[] {R.id.recommend_visual_lv, R.id.i_am_visual_lv}) {
			ListView feed = list(qa, id);
			waitFor(() -> rowTexts(feed).contains("另一条语音"));
			tapAnswer(feed, "语音问题");
			waitFor(() -> texts(row(feed, "语音问题")).contains("正在播放"));
			// In the recommended and followed feeds too, a tap on another row while one plays
			// switches playback to it; each feed's player is kept for the teardown check.
			tapAnswer(feed, "另一条语音"); // a tap on another row while one plays switches to it
			waitFor(() -> player[0].isPlaying() && texts(row(feed, "另一条语音")).contains("正在播放"));
			players.add(player[0]);
		}
		// The tab is paused, stopped and destroyed by hand, and every player kept must then be in
		// state END, the state a released player is in.
		android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		device.callActivityOnPause(qa);
		device.callActivityOnStop(qa);
		device.callActivityOnDestroy(qa); // leaving the feeds releases their players
		for (MediaPlayer p : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		}
	}

	@Test
	public void aWalletPaymentUnlocksTheAnswerInTheFeedItWasPaidFrom() throws Exception {
		JSONObject u = answerer(), a = user(), b = answerer();
		// u has 2 元 from earn, so the first payment shows a balance of "2.0" and the second "1.0".
		earn(u, 2);
		answered(a, b, "最新里付的", "答案一");
		answered(a, b, "推荐里付的", "答案二");
		QandAActivity qa = qanda(u);
		ListView latest = list(qa, R.id.audio_visua_list), recommend = list(qa, R.id.recommend_visual_lv);
		waitFor(() -> rowTexts(latest).contains("最新里付的") && rowTexts(recommend).contains("推荐里付的"));
		pullUp((PullToRefreshBase<?>) qa.findViewById(R.id.audio_visua_list)); // the refresh after paying re-queries the row's own page

		tapAnswer(latest, "最新里付的");
		tap(payDialog("2.0").findViewById(R.id.pay_confirm));
		// Paying from the latest feed also opens the details screen, which must show the answer.
		Activity details = nextStarted();
		assertTrue(details instanceof AudioVisualDetailsActicity);
		waitFor(() -> texts(details).contains("答案一"));
		assertTrue(texts(row(latest, "最新里付的")).contains("点击查看"));

		tap(withText(qa, "推荐"));
		tapAnswer(recommend, "推荐里付的");
		tap(payDialog("1.0").findViewById(R.id.pay_confirm));
		// Paying from the recommended feed unlocks only that feed's row; the same question in the
		// latest feed stays at "1 元偷看" and no screen opens.
		waitFor(() -> rowTexts(recommend).contains("推荐里付的\n点击查看"));
		assertTrue(texts(row(latest, "推荐里付的")).contains("1 元偷看"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aShortWalletIsRefusedAndWeChatUnlocksOnlyAPaidOrder() throws Exception {
		JSONObject u = user(), a = user(), b = answerer();
		answered(a, b, "微信付的问题", "微信付后的答案");
		QandAActivity qa = qanda(u);
		ListView latest = list(qa, R.id.audio_visua_list);
		waitFor(() -> rowTexts(latest).contains("微信付的问题"));

		tapAnswer(latest, "微信付的问题");
		Dialog pay = payDialog("0.0");
		// WeChat is the preselected method; switching to the empty wallet and confirming gives the
		// low-balance toast.
		assertTrue(((RadioButton) pay.findViewById(R.id.pay_wechat)).isChecked());
		tap(pay.findViewById(R.id.pay_my_wallet));
		tap(pay.findViewById(R.id.pay_confirm));
		waitFor(() -> "余额不足，请选择微信支付".equals(ShadowToast.getTextOfLatestToast()));

		tapAnswer(latest, "微信付的问题");
		tap(payDialog("0.0").findViewById(R.id.pay_confirm));
		// This WeChat payment comes back cancelled: the result screen says so and, after a
		// refresh, the row is still locked.
		Activity cancelled = nextStarted();
		assertTrue(texts(cancelled).contains("微信支付取消"));
		pullDown(qa, R.id.audio_visua_list);
		waitFor(() -> rowTexts(latest).contains("微信付的问题"));
		assertTrue(texts(row(latest, "微信付的问题")).contains("1 元偷看"));

		tapAnswer(latest, "微信付的问题");
		// Only this third attempt is set to succeed, and the answer unlocks only once the server
		// marks the order paid.
		WXAPIFactory.setNextPayResultOk();
		tap(payDialog("0.0").findViewById(R.id.pay_confirm));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		server.markOrderPaid(server.lastOrderSn());
		// The payment result screen finishes itself, and the details screen started after it must
		// show the answer.
		assertTrue(next().isFinishing());
		Activity details = nextStarted();
		waitFor(() -> texts(details).contains("微信付后的答案"));
	}

	@Test
	public void theDetailsUnlockAfterAnSmsCodeThenPlayRateAndOpenTheAttachments() throws Exception {
		JSONObject u = answerer(), a = user(), b = answerer();
		earn(u, 1);
		// The PNG attachment is the server's own logo, fetched over HTTP so that real image bytes
		// are uploaded.
		byte[] png = new URL(server.baseUrl() + "file/logo.png").openStream().readAllBytes();
		// The PDF is uploaded first; the returned URL is what the question carries and what the
		// PDF screen later receives as "pdflj".
		String pdf = api("Interlocution/pdf_upload", "token", a.getString("token_a"), "pdf", PDF.getBytes(UTF_8)).getJSONObject("data").getString("url");
		answered(a, b, "带附件的问题", "庚的回答", "img0", png, "pdf", pdf);
		QandAActivity qa = qanda(u);
		ListView latest = list(qa, R.id.audio_visua_list);
		waitFor(() -> rowTexts(latest).contains("带附件的问题"));
		tap(row(latest, "带附件的问题"));
		AudioVisualDetailsActicity details = next();
		waitFor(() -> texts(details).contains(b.optString("nick") + "\n"));
		assertTrue(texts(details).contains("带附件的问题\n"));
		assertTrue(texts(details).contains("1 元偷看\n价值1.00元,    0人看过,    0人觉得值"));

		// The SMS setting is changed for this payment only; finally restores 5000 even if a step
		// fails, so later tests see the usual value.
		server.setSmsOver(0);
		try {
			tap(details.findViewById(R.id.ll_audio_visua_detail_yy));
			tap(payDialog("1.0").findViewById(R.id.pay_confirm));
			waitFor(() -> dialogTexts().contains("获取验证码"));
			Dialog confirm = ShadowDialog.getLatestDialog();
			// Old toasts are cleared so that later toast checks only see ones raised by this code
			// request.
			ShadowToast.reset();
			tap(confirm.findViewById(R.id.confirm_pay_getcode));
			((TextView) confirm.findViewById(R.id.confirm_pay_code)).setText(smsCode());
			tap(confirm.findViewById(R.id.confirm_pay));
			waitFor(() -> texts(details).contains("庚的回答"));
		} finally {
			server.setSmsOver(5000);
		}
		// After unlocking, the view count on the details screen reads 1 and the rating prompt is
		// shown.
		assertTrue(texts(details).contains("点击查看\n价值1.00元,    1人看过,    0人觉得值\n这个回答值不值？"));
		tap(details.findViewById(R.id.ll_audio_visua_detail_yy));
		assertEquals(b.getString("nick") + " 的回答\n庚的回答\n关闭\n", dialogTexts());
		waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0); // click_st's answer also sets the rating row
		// Runs the callbacks posted to the main thread so that the rating row is in place before
		// "值" is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		tap(withText(details, "值"));
		waitFor(() -> !texts(details).contains("这个回答值不值？"));
		pullDown(qa, R.id.audio_visua_list);
		// The feed, refreshed, must show both the view and the "值" vote: 1人看过 and 1人觉得值.
		waitFor(() -> rowTexts(latest).contains("带附件的问题\n点击查看\n价值1.00元,    1人看过,    1人觉得值"));

		GridView files = details.findViewById(R.id.gv_audio_visual_detail);
		// Grid item 0 is the image, which opens a one-image pager ("1/1"); item 1 is the PDF.
		tap(files.getAdapter().getView(0, null, files));
		Activity images = next();
		assertTrue(images instanceof ImagePagerActivity && texts(images).contains("1/1"));
		tap(files.getAdapter().getView(1, null, files));
		Activity pdfView = next();
		assertEquals(pdf, pdfView.getIntent().getStringExtra("pdflj"));
		File fetched = new File(pdfView.getCacheDir(), "view.pdf"); // drawing it needs the device's pdfium
		// PDF is all ASCII, so its char count equals the byte count of the cached file once the
		// download is complete.
		waitFor(() -> fetched.length() == PDF.length());
	}

	@Test
	public void sharingGoesThroughWeChatAndACancelledShareIsRecorded() throws Exception {
		JSONObject u = user(), a = user(), b = answerer();
		String qid = answered(a, b, "要分享的问题", "辛的回答");
		ListView latest = list(qanda(u), R.id.audio_visua_list);
		waitFor(() -> rowTexts(latest).contains("要分享的问题"));
		tap(row(latest, "要分享的问题"));
		Activity details = next();
		waitFor(() -> texts(details).contains("要分享的问题\n"));
		tap(details.findViewById(R.id.tv_audio_visual_details_fx));
		GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share_type);

		// Two share targets are clicked by position: 0 succeeds with a toast, and 1 is set up
		// beforehand to come back cancelled.
		targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
		Activity sent = nextStarted();
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(sent.isFinishing());
		WXAPIFactory.setNextShareCancelled();
		targets.performItemClick(targets.getAdapter().getView(1, null, targets), 1, 1);
		assertTrue(nextStarted().isFinishing());
		// The server's forward log must gain an entry ending in 2 for this user and question,
		// awaited since it may arrive late, and must hold exactly two entries ending in 1.
		waitFor(() -> server.forwards().contains(u.optString("uid") + " 1 " + qid + " 2"));
		assertEquals(2, Collections.frequency(server.forwards(), u.getString("uid") + " 1 " + qid + " 1"));
	}

	private static AlertDialog updateDialog() {
		// Searches every dialog shown so far for the update text; null when none has appeared.
		return (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> texts(d.getWindow().getDecorView()).contains("发现新版本")).findFirst().orElse(null);
	}

	@Test
	public void theUpdateDialogShowsOnlyWhenTheServerHasANewerVersion() throws Exception {
		JSONObject u = user();
		qanda(u);
		// Gives the version check time to run, then drains the main looper, so an absent dialog is
		// not just one still pending.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, updateDialog());
		server.setLatestVersion(2);
		try {
			relogin(u.getString("phone"), "");
			waitFor(() -> updateDialog() != null);
		} finally {
			// Restores version 1 even if the wait fails, so later logins in other tests get no
			// update prompt.
			server.setLatestVersion(1);
		}
		AlertDialog update = updateDialog();
		assertTrue(texts(update.getWindow().getDecorView()).contains("发现新版本 2\n发现新版本 2，修复了一些问题。\n"));
		tap(update.getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Accepting the update starts an activity whose data is the APK's URL on the server.
		assertEquals(server.baseUrl() + "file/moneypulse.apk", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void theAnswerMeScreenShowsItsThreePagesAndItsMenu() throws Exception {
		JSONObject u = answerer(), a = user(), b = answerer();
		earn(u, 1);
		answered(a, b, "别人问的文字", "壬的文字回答");
		answered(u, b, "我问的语音", new byte[4000]);
		reward(a, "1", "悬赏的问题");
		tap(withText(qanda(u), "提问"));
		AnswerMeActivity me = next();
		// "提问" on the Q&A tab opens the "answer me" screen, which is ready once it shows its price
		// text.
		waitFor(() -> texts(me).contains("元提问"));

		View tabs = me.findViewById(R.id.nts_top);
		// A touch-up at half the tab strip's width lands on the middle of its three tabs; at five
		// sixths it lands on the last.
		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tabs.getWidth() / 2f, 1, 0));
		ListView feed = (ListView) me.findViewById(R.id.audio_visua_list);
		waitFor(() -> rowTexts(feed).contains("别人问的文字"));
		assertTrue(rowTexts(feed).contains("我问的语音\n点击播放"));
		pullUp((PullToRefreshBase<?>) me.findViewById(R.id.audio_visual_sc)); // the refresh after paying re-queries the row's own page
		tapAnswer(feed, "别人问的文字");
		tap(payDialog("1.0").findViewById(R.id.pay_confirm));
		waitFor(() -> rowTexts(feed).contains("别人问的文字\n点击查看"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		offline(); // the re-query after a payment, then a pull-down, fail on the network
		// Sends the same "pay" broadcast with ispay "1" that a finished payment sends, so the
		// re-query runs while offline and shows the slow-network toast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("pay").putExtra("ispay", "1"));
		waitFor(() -> "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		pullDown(me, R.id.audio_visual_sc);
		waitFor(() -> "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
		Application.URL_LOCAL = server.baseUrl();

		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tabs.getWidth() * 5 / 6f, 1, 0));
		waitFor(() -> texts(me).contains("悬赏的问题"));
		offline(); // a pull-down empties a list that knows it, and when it fails, ends its refresh and says so
		ShadowToast.reset();
		PullToRefreshListView rewards = me.findViewById(R.id.answer_reward);
		// Clears any refresh still running, so that the later wait sees the refresh started by
		// this pull-down come to an end.
		rewards.setRefreshing(false);
		pullDown(me, R.id.answer_reward);
		assertEquals(rewards.getRefreshableView().getAdapter().getCount(), rewards.getRefreshableView().getCount());
		waitFor(() -> !rewards.isRefreshing());
		assertEquals("网络加载慢，请稍候重试。", ShadowToast.getTextOfLatestToast());
		Application.URL_LOCAL = server.baseUrl();
		tap(withText(me, "提问"));
		LinearLayout menu = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(menu.getChildAt(0));
		// The menu's first item switches the pager back to page 0; the second opens the
		// reward-question screen.
		assertEquals(0, ((ViewPager) me.findViewById(R.id.vp)).getCurrentItem());
		tap(withText(me, "提问"));
		tap(menu.getChildAt(1));
		assertTrue(next() instanceof RewardQuizActicity);
	}
}

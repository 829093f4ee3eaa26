/*
 * Robolectric tests that drive the question-and-answer screens through taps, with the device
 * recorder shadowed. Each test first seeds questions through sign-ins, then logs in as another
 * user and works through the real activities. Server loads finish asynchronously, so the tests
 * poll with waitFor rather than asserting at once. The helpers at the end open the answering
 * screen, press send and read back the expected toast, and reach the list inside one inquiry tab.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.library.tab.BaseTabActivity;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.answer.AnswerHandActivity;
import com.lorlania.moneypulse.activity.answer.AnswerRewardDetailsActicity;
import com.lorlania.moneypulse.activity.answer.InquireActivity;
import com.lorlania.moneypulse.util.PdfViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Issue 7, jobs 1 and 2: the inquiry tab, and answering a question put to me by voice or text. */
@Config(shadows = ShadowDeviceRecorder.class)
public class AnsweringTest extends AppTestBase {

	@Test
	public void inquiryTabListsQuestionsByTypePagesAndOpensAQuestionAndItsAttachments() throws Exception {
		// Eleven business questions of type "3" are one more than a page holds: the first page
		// shows 11 down to 02, and 01 only arrives after pulling up for page two.
		JSONObject asker = signIn("13830000001", "wx7_asker1");
		for (int i = 1; i <= 11; i++) {
			reward(asker, "3", String.format("商务合作之问 %02d", i));
		}
		String pdf = server.baseUrl() + "file/plan.pdf";
		// A diagnosis question of type "2" carries a few bytes as an image and a link to a PDF
		// served by the test server; the returned id is checked against the details screen later.
		String diagnosis = reward(asker, "2", "项目诊断之问", "img0", new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 0}, "pdf", pdf);

		MainActivity main = loginAs("13830000002", "wx7_viewer");
		tap(main.findViewById(R.id.tab_inquire));
		InquireActivity inquire = (InquireActivity) main.getLocalActivityManager().getCurrentActivity();
		tap(withText(inquire, "商务合作"));
		// Tapping the tab label moves the pager to index 3, the same index questions() uses to
		// reach that tab's list.
		assertEquals(3, inquire.answer_pager.getCurrentItem());
		PullToRefreshListView business = questions(inquire, 3);
		waitFor(() -> rowTexts(business.getRefreshableView()).contains("商务合作之问 02"));
		String firstPage = rowTexts(business.getRefreshableView());
		assertTrue(firstPage.contains("商务合作之问 11") && !firstPage.contains("商务合作之问 01") && !firstPage.contains("项目诊断之问"));
		pullUp(business);
		waitFor(() -> rowTexts(business.getRefreshableView()).contains("商务合作之问 01"));
		pullDown(business); // the emptied list knows it at once
		// Straight after the pull-down the ListView's own count already equals its adapter's, so
		// the view was told of the cleared data before the reload below refills it.
		assertEquals(business.getRefreshableView().getAdapter().getCount(), business.getRefreshableView().getCount());
		waitFor(() -> rowTexts(business.getRefreshableView()).contains("商务合作之问 11"));

		tap(withText(inquire, "项目诊断"));
		ListView list = questions(inquire, 2).getRefreshableView();
		waitFor(() -> rowTexts(list).contains("项目诊断之问"));
		assertFalse(rowTexts(list).contains("商务合作之问"));
		View row = row(list, 0);
		GridView files = (GridView) row.findViewById(R.id.gv_item_answer);
		// A fresh cell is built from the grid's adapter for each attachment: position 0 is the
		// image, which opens a one-image pager, and position 1 is the PDF.
		tap(files.getAdapter().getView(0, null, files));
		ImagePagerActivity images = next();
		assertEquals(1, ((ArrayList<?>) images.getIntent().getSerializableExtra("image_urls")).size());
		assertTrue(texts(images).contains("1/1"));
		tap(files.getAdapter().getView(1, null, files));
		// The PDF screen's intent is read straight from the application's queue of started
		// activities, and its "pdflj" extra must be the exact URL that was attached.
		Intent pdfIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PdfViewActivity.class.getName(), pdfIntent.getComponent().getClassName());
		assertEquals(pdf, pdfIntent.getStringExtra("pdflj"));
		tap(row.findViewById(R.id.ll));
		AnswerRewardDetailsActicity details = next();
		assertEquals(diagnosis, details.getIntent().getStringExtra("id"));
		offline(); // a pull-down without network says so
		pullDown(questions(inquire, 2));
		offlineToast();
	}

	@Test
	public void answererRecordsPlaysBackAndSendsAVoiceAnswerThatTheAskerThenPlays() throws Exception {
		// Every media source reports a 3000 ms length and no preparation delay, so playback ends
		// once the looper has run three seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ask(signIn("13830000003", "wx7_asker2"), answerer("13830000004", "wx7_voice"), "1", "语音请回答：怎么估值？");

		ListView list = myList(myQandA(loginAs("13830000004", "wx7_voice")).getLocalActivityManager().getCurrentActivity());
		waitFor(() -> rowTexts(list).contains("语音请回答：怎么估值？"));
		AnswerHandActivity hand = answering(list);
		// The first tap starts recording and the second stops it, after both the wall clock and
		// the main looper have moved two seconds.
		tap(hand.findViewById(R.id.answer_play));
		Thread.sleep(2000);  // the screen's timer reads the wall clock, the recorder and its tick the looper's
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("2 秒", text(hand, R.id.answer_time));
		tap(hand.findViewById(R.id.answer_play));
		assertEquals("按下方按钮试听录音", text(hand, R.id.answer_explain));
		// The third tap plays the recording back, and the button animates until playback ends.
		tap(hand.findViewById(R.id.answer_play));
		assertTrue(hand.findViewById(R.id.answer_play).getAnimation() != null);
		waitFor(() -> hand.findViewById(R.id.answer_play).getAnimation() == null);  // played to its end
		tap(withText(hand, "发送"));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("让更多人听听你的回答"));

		BaseTabActivity myQandA = myQandA(relogin("13830000003", "wx7_asker2"));
		tap(myQandA.findViewById(R.id.my_qanda_asked));
		ListView asked = myList(myQandA.getLocalActivityManager().getCurrentActivity());
		waitFor(() -> rowTexts(asked).contains("点击播放"));
		// The asker's row shows the answer's length as 2", the two seconds recorded above.
		assertTrue(rowTexts(asked).contains("语音请回答：怎么估值？") && rowTexts(asked).contains("2\""));
		tap(row(asked, 0).findViewById(R.id.audio_visua_result));
		waitFor(() -> rowTexts(asked).contains("正在播放"));
	}

	@Test
	public void aPrivateQuestionIsAnsweredByTextAfterTheRefusalsOfAShortRecordingNoRecordingAndEmptyText() throws Exception {
		// Ten older questions plus the private one make eleven, so the private question is newest
		// and the oldest falls onto page two.
		JSONObject asker = signIn("13830000005", "wx7_asker3"), me = answerer("13830000006", "wx7_text");
		for (int i = 1; i <= 10; i++) {
			ask(asker, me, "1", String.format("早先的问题 %02d", i));
		}
		ask(asker, me, "2", "私下问：团队怎么分股？");

		Activity inbox = myQandA(loginAs("13830000006", "wx7_text")).getLocalActivityManager().getCurrentActivity();
		ListView list = myList(inbox);
		waitFor(() -> rowTexts(list).contains("秘密提问"));
		pullUp((PullToRefreshListView) inbox.findViewById(R.id.pending_problem_list)); // page 2 shown: the answer reloads from page 1
		waitFor(() -> rowTexts(list).contains("早先的问题 01"));
		AnswerHandActivity hand = answering(list);
		// Two taps with no time between them give a recording too short to keep, which is refused
		// with a toast.
		tap(hand.findViewById(R.id.answer_play));
		tap(hand.findViewById(R.id.answer_play));
		assertEquals("录音发生错误,请重新录音", ShadowToast.getTextOfLatestToast());
		send(hand, "请先录音");

		tap(hand.findViewById(R.id.answer_text));
		send(hand, "请输入回答内容");
		((TextView) hand.findViewById(R.id.answer_text_et)).setText("按贡献分，留期权池");
		offline(); // an answer sent without network says so, and can be sent again
		send(hand, "网络加载慢，请稍候重试。");
		// Pointing Application.URL_LOCAL back at the test server lets the same answer be sent
		// again, with no refusal expected.
		Application.URL_LOCAL = server.baseUrl();
		send(hand, null);
		waitFor(hand::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(hand).getResultCode());
		// Once the result is returned, the list reloads from page one, so row 0 is the private
		// question just answered.
		returnTo(inbox, hand);
		waitFor(() -> rowTexts(list).contains("点击查看"));
		tap(row(list, 0).findViewById(R.id.audio_visua_result));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("按贡献分，留期权池"));

		// Without an attachments extra, the answering screen still opens and shows an empty
		// attachment grid.
		AnswerHandActivity bare = open(new Intent(inbox, AnswerHandActivity.class).putExtra("type", "1")); // no attachments extra
		assertEquals(0, ((GridView) bare.findViewById(R.id.gv_anser_audio)).getAdapter().getCount());
	}

	/** The first row's "回答" button: the answering screen, with the phone's recording permissions granted. */
	AnswerHandActivity answering(ListView list) throws Exception {
		tap(row(list, 0).findViewById(R.id.my_qanda_answer_audio_visua));
		AnswerHandActivity hand = next();
		// Permissions are granted once the screen exists and before any recording tap.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return hand;
	}

	/** Taps the shown "发送"; a private answer confirms first; waits for the refusal's toast (null: none). */
	void send(AnswerHandActivity hand, String refusal) throws Exception {
		// Clearing old toasts keeps an earlier toast with the same text from satisfying the wait.
		ShadowToast.reset();
		tap(withText(hand, "发送"));
		// The latest dialog is taken as the confirmation, and its dialog_simple_cancel view is the
		// one tapped.
		Dialog confirm = ShadowDialog.getLatestDialog();
		tap(confirm.findViewById(R.id.dialog_simple_cancel));
		if (refusal != null) {
			waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	static PullToRefreshListView questions(InquireActivity inquire, int page) {
		// The pager's adapter hands back the fragment for the given tab index, and that fragment's
		// view holds the pull-to-refresh list.
		Fragment f = ((InquireActivity.MyAdapter) inquire.answer_pager.getAdapter()).getItem(page);
		return (PullToRefreshListView) f.getView().findViewById(R.id.answer_reward);
	}

	static String text(Activity a, int id) {
		// Reads a TextView's current text by id, so the timer and hint strings can be compared
		// exactly.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

/*
 * Drives the app under Robolectric to check profile editing, becoming an answerer and setting
 * prices, and another user's view of a public profile. Each test uses its own phone numbers, moves
 * between screens with the base class's tap, next and returnTo helpers, and checks both the
 * widgets and, in places, the server's own API answers. A network failure is simulated with
 * offline(). Each such step is undone by pointing Application.URL_LOCAL back at the test server's
 * base URL before the same action is retried. The private helpers at the end open the profile
 * editor, put a photo on the device, and work the photo, month and city pickers.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.answer.AnswerActivity;
import com.lorlania.moneypulse.activity.mine.MyServiceActivity;
import com.lorlania.moneypulse.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Issue 8: editing the profile, becoming an answerer with prices, the public profile. */
public class ProfileTest extends AppTestBase {

	@Test
	public void profileEditingUploadsAvatarAndCardAndSavesFieldsCityCategoryAndHistory() throws Exception {
		// The same mine screen is reused to reopen the editor three times, so each later pass sees
		// what the previous save stored.
		Activity mine = mineTab(loginAs("13840000101", "prof_edit"));
		Activity p = profileEditor(mine);
		// The picker started later from btn_pick_photo needs a file on external storage to list.
		photo();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tap(p.findViewById(R.id.personal_avatar));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo));
		shadowOf(p).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull("a cancelled camera crops nothing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(p.findViewById(R.id.personal_avatar));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo));
		pickPhoto(p);
		// The upload is asynchronous, so the test polls until the stored avatar preference holds a
		// server path such as ".../file/123.jpg".
		waitFor(() -> Application.pre.getStringValue("avatar").matches(".*/file/\\d+\\.\\w+"));

		type(p, R.id.personal_introduce, "十年产品经验");
		tap(withText(p, "添加工作经历"));
		Activity work = next();
		pickMonth(work, R.id.arrange_start_time, 2019, 3);
		pickMonth(work, R.id.arrange_end_time, 2021, 6);
		type(work, R.id.experience_experience, "负责钱脉产品");
		tap(work.findViewById(R.id.tv_new_title_right));
		returnTo(p, work);
		// The editor's private progress dialog "pd" is read by reflection; once it hides, the
		// work-experience save has come back and the editor's fields can be checked.
		waitFor(() -> !((Dialog) ReflectionHelpers.getField(p, "pd")).isShowing());
		assertEquals("十年产品经验", text(p, R.id.personal_introduce));

		tap((View) withText(p, "擅长领域：").getParent());
		Activity classes = next();
		ListView list = classes.findViewById(R.id.choose_list);
		waitFor(() -> rowTexts(list).contains("创业者"));
		// Offline, the tap on the third category row still starts the next screen; next() consumes
		// it so that offlineToast() sees the load failure.
		offline();
		tap(list.getAdapter().getView(2, null, list));
		next();
		offlineToast();
		Application.URL_LOCAL = server.baseUrl();
		tap(list.getAdapter().getView(2, null, list));
		Activity fields = next();
		waitFor(() -> texts(fields).contains("产品设计"));
		tap(withText(fields, "互联网"));
		tap(withText(fields, "产品设计"));
		offline();
		// The field choice must not be accepted while offline: the screen stays open and only the
		// retry online finishes it.
		tap(fields.findViewById(R.id.btn_right));
		offlineToast();
		assertFalse(fields.isFinishing());
		Application.URL_LOCAL = server.baseUrl();
		tap(fields.findViewById(R.id.btn_right));
		waitFor(fields::isFinishing);
		returnTo(classes, fields);
		tap(withText(classes, "返回"));
		returnTo(p, classes);
		// The type line joins the category and the two chosen fields with " | ", e.g. "创业者 | 互联网 |
		// 产品设计".
		waitFor(() -> text(p, R.id.perfect_data_type).equals("创业者 | 互联网 | 产品设计"));

		// Province index 2, city index 1 of the server's tree is what the later check expects to
		// read as "广东 深圳市".
		pickCity(p, 2, 1);
		type(p, R.id.personal_name, "林清");
		tap(p.findViewById(R.id.personal_woman));
		type(p, R.id.personal_abbreviation, "钱脉科技");
		type(p, R.id.personal_post, "产品总监");
		offline();
		tap(p.findViewById(R.id.tv_new_title_right));
		offlineToast();
		assertFalse(p.isFinishing());
		Application.URL_LOCAL = server.baseUrl();
		tap(p.findViewById(R.id.tv_new_title_right));
		waitFor(p::isFinishing);

		Activity again = profileEditor(mine);
		assertEquals("林清", text(again, R.id.personal_name));
		assertTrue(((CompoundButton) again.findViewById(R.id.personal_woman)).isChecked());
		// Cross-checks the save on the server side: the Interlocution/my response must carry the
		// typed post in company_posi.
		assertEquals("产品总监", api("Interlocution/my", "token", Application.pre.getStringValue("token")).getJSONObject("data").getString("company_posi"));
		// The four fields are concatenated so that one assertion covers company, post, city and
		// type after the reload.
		assertEquals("钱脉科技产品总监广东 深圳市创业者 | 互联网 | 产品设计", text(again, R.id.personal_abbreviation)
				+ text(again, R.id.personal_post) + text(again, R.id.perfect_data_city) + text(again, R.id.perfect_data_type));
		ListView history = again.findViewById(R.id.work_list);
		// pickMonth(2019, 3) and (2021, 6) must show as "2019-03" and "2021-06" in the history
		// row, followed by the description.
		assertTrue(rowTexts(history).matches("(?s).*2019-03.*2021-06.*负责钱脉产品.*"));
		tapListRow(history, 0);
		Activity edit = next();
		pickMonth(edit, R.id.arrange_start_time, 2020, 1);
		type(edit, R.id.experience_experience, "负责钱脉产品与增长");
		tap(edit.findViewById(R.id.tv_new_title_right));
		returnTo(again, edit);
		waitFor(() -> !((Dialog) ReflectionHelpers.getField(again, "pd")).isShowing());
		// Editing the first row must replace that entry, not add a second one, so the count stays
		// 1.
		assertEquals(1, history.getAdapter().getCount());
		tap(again.findViewById(R.id.tv_new_title_right));
		waitFor(again::isFinishing);

		Activity third = profileEditor(mine);
		ListView saved = third.findViewById(R.id.work_list);
		assertEquals(1, saved.getAdapter().getCount());
		assertTrue(rowTexts(saved).matches("(?s).*2020-01.*2021-06.*负责钱脉产品与增长.*"));
		assertEquals(View.GONE, third.findViewById(R.id.perfect_data_card).getVisibility());
		tap((View) withText(third, "上传名片").getParent());
		pickPhoto(third);
		// The card upload ends the editor by itself once the server accepts it, with a toast
		// saying the card awaits review.
		waitFor(() -> "名片已上传，等待审核".equals(ShadowToast.getTextOfLatestToast()) && third.isFinishing());
		assertEquals(View.VISIBLE, profileEditor(mine).findViewById(R.id.perfect_data_card).getVisibility());
	}

	@Test
	public void profileIsNotSavedWithoutCityOrFieldAndLeavingUnsavedAsksFirst() throws Exception {
		Activity mine = mineTab(loginAs("13840000102", "prof_rules"));
		Activity p = profileEditor(mine);
		// Saving with nothing chosen is refused first for the missing city, and only after a city
		// is picked for the missing field.
		tap(p.findViewById(R.id.tv_new_title_right));
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		pickCity(p, 0, 0);
		tap(p.findViewById(R.id.tv_new_title_right));
		assertEquals("请选择擅长的领域", ShadowToast.getTextOfLatestToast());
		// Before three answers the question price is fixed at 1 元.
		tap((View) withText(p, "提问价格：").getParent());
		tap(inDialog("知道了"));
		assertEquals("别人向你提问需支付1元", text(p, R.id.perfect_data_money));

		tap(withText(p, "返回"));
		// Leaving unsaved asks first; "留在本页" keeps the editor open and "确定" finishes it.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("还没有保存，确定离开吗？"));
		tap(inDialog("留在本页"));
		assertFalse(p.isFinishing());
		tap(withText(p, "返回"));
		tap(inDialog("确定"));
		assertTrue(p.isFinishing());

		// Offline with no city tree cached: the profile and the cities can't load; the city field asks again.
		Application.pre.setStringValue("mJsonObj", "");
		offline();
		tap(withText(mine, "完善资料"));
		Activity off = next();
		offlineToast();
		tap(off.findViewById(R.id.perfect_data_city));
		offlineToast();
		Application.URL_LOCAL = server.baseUrl();
		tap(off.findViewById(R.id.perfect_data_city));
		// After the retry online, the fetched tree is written back to the "mJsonObj" preference
		// before the wheels can be used.
		waitFor(() -> !Application.pre.getStringValue("mJsonObj").isEmpty());
		pickCity(off, 1, 0);
		assertEquals("上海 上海市", text(off, R.id.perfect_data_city));
	}

	@Test
	public void aUserBecomesAnAnswererSetsPricesAndTheHomepageShowsThem() throws Exception {
		MainActivity main = loginAs("13840000201", "prof_answerer");
		Activity mine = mineTab(main);
		tap(withText(mine, "成为答主"));
		Activity become = next();
		type(become, R.id.become_answer_name, "顾言");
		type(become, R.id.become_answer_introduce, "专注早期投资");
		type(become, R.id.become_answer_money, "1");
		type(become, R.id.become_answer_company_name, "远山资本");
		type(become, R.id.become_answer_company_posi, "合伙人");
		tap(become.findViewById(R.id.rb_2));
		tap(withText(become, "提交"));
		waitFor(become::isFinishing);
		returnTo(mine, become);
		// The answerer banner on the mine screen must turn visible and show the name just
		// submitted.
		waitFor(() -> mine.findViewById(R.id.ll_blue_go_grzl).getVisibility() == View.VISIBLE && texts(mine).contains("顾言"));

		// Three answered questions lift the 1 元 price lock; the two API calls then set city and
		// field directly, so the editor's save checks pass.
		answerThreeQuestions("13840000202");
		api("User/uinfoup", "token", Application.pre.getStringValue("token"), "city", "1101");
		api("User/edit_cate_type", "token", Application.pre.getStringValue("token"), "c_type", "1", "z_type", "101", "share_tab", "111");
		Activity p = profileEditor(mine);
		waitFor(() -> text(p, R.id.perfect_data_type).length() > 0);
		tap((View) withText(p, "提问价格：").getParent());
		Activity money = next();
		type(money, R.id.write_money, "0");
		tap(withText(money, "确定"));
		// A price of 0 is refused with the 1-99 元 range message, while 8 is accepted on the next
		// try.
		assertEquals("填写金额为1-99元", ShadowToast.getTextOfLatestToast());
		type(money, R.id.write_money, "8");
		tap(withText(money, "确定"));
		returnTo(p, money);
		waitFor(() -> !((Dialog) ReflectionHelpers.getField(p, "pd")).isShowing());
		assertEquals("别人向你提问需支付8元", text(p, R.id.perfect_data_money));
		tap(p.findViewById(R.id.tv_new_title_right));
		waitFor(p::isFinishing);

		tap(withText(mine, "成为答主"));
		Activity service = next();
		// Once the user is an answerer, the same "成为答主" entry opens the service settings screen
		// instead of the sign-up form.
		assertEquals(MyServiceActivity.class, service.getClass());
		waitFor(() -> text(service, R.id.my_service_answer_et).equals("8"));
		type(service, R.id.my_service_conversation_et, "20");
		type(service, R.id.my_service_appointment_et, "300");
		tap(withText(service, "保存"));
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(withText(mine, "成为答主"));
		Activity reopened = next();
		// Reopening the settings must show the saved appointment and conversation prices, read
		// back from the server.
		waitFor(() -> text(reopened, R.id.my_service_appointment_et).equals("300"));
		assertEquals("20", text(reopened, R.id.my_service_conversation_et));

		Activity homepage = homepageOf(relogin("13840000202", "prof_asker"), "顾言");
		// A second user, searching by name, must see the 8 元 question price on the answerer's
		// homepage.
		waitFor(() -> text(homepage, R.id.answer_homepage_quiz).equals("¥8 提问"));
	}

	@Test
	public void answererSettingsRefuseMissingIntroAndPricesOutOfBounds() throws Exception {
		Activity mine = mineTab(loginAs("13840000203", "prof_bounds"));
		tap(withText(mine, "成为答主"));
		Activity become = next();
		type(become, R.id.become_answer_money, "1");
		tap(withText(become, "提交"));
		// The intro is checked before the price: with only a price typed, the refusal names the
		// missing intro.
		waitFor(() -> "请填写个人介绍".equals(ShadowToast.getTextOfLatestToast()));
		type(become, R.id.become_answer_introduce, "做过三家公司");
		type(become, R.id.become_answer_money, "5");
		tap(withText(become, "提交"));
		// Without three answers, a price other than 1 is refused and the form stays open.
		waitFor(() -> "回答满3个问题后才能自定义价格".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(become.isFinishing());
		type(become, R.id.become_answer_money, "1");
		offline();
		tap(withText(become, "提交"));
		offlineToast();
		assertFalse(become.isFinishing());
		Application.URL_LOCAL = server.baseUrl();
		tap(withText(become, "提交"));
		waitFor(become::isFinishing);
		returnTo(mine, become);
		waitFor(() -> mine.findViewById(R.id.ll_blue_go_grzl).getVisibility() == View.VISIBLE);

		tap(withText(mine, "成为答主"));
		Activity service = next();
		waitFor(() -> text(service, R.id.my_service_answer_et).equals("1"));
		type(service, R.id.my_service_conversation_et, "101");
		type(service, R.id.my_service_appointment_et, "300");
		tap(withText(service, "保存"));
		// This refusal is asserted right after the tap, with no waiting, so it comes before any
		// request; the conversation price 101 is refused while 20 is accepted.
		assertEquals("请输入规范金额", ShadowToast.getTextOfLatestToast());
		type(service, R.id.my_service_answer_et, "5");
		type(service, R.id.my_service_conversation_et, "20");
		tap(withText(service, "保存"));
		// The answer price of 5 is refused by the same three-answer rule as on the sign-up form,
		// this time after a round trip.
		waitFor(() -> "回答满3个问题后才能自定义价格".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void publicProfileShowsAnotherUserTheProfileAndExperience() throws Exception {
		// This answerer is set up only through the API (sign-in, open_hand, uinfoup,
		// edit_cate_type), so the app is only ever used by the viewer.
		String token = signIn("13840000301", "prof_public").getString("token_a");
		api("Interlocution/open_hand", "token", token, "u_name", "沈舟", "info", "连续创业者", "problem_price", "1",
				"company_name", "舟行咨询", "company_posi", "创始人");
		// "past" is a JSON array of work entries; the viewer's list must show this one with "至今"
		// as its end.
		api("User/uinfoup", "token", token, "city", "3101", "past", "[{\"starttime\":\"2015-07\",\"endtime\":\"至今\",\"content\":\"创办咨询公司\"}]");
		api("User/edit_cate_type", "token", token, "c_type", "1", "z_type", "101", "share_tab", "111");
		Activity homepage = homepageOf(loginAs("13840000302", "prof_viewer"), "沈舟");
		// The profile opens from a tap on the avatar's parent view, not on the avatar itself.
		tap((View) homepage.findViewById(R.id.answer_homepage_avatar).getParent());
		Activity profile = next();
		waitFor(() -> texts(profile).contains("沈舟"));
		// Company and post are joined by " | ", followed by city, field and intro on separate
		// lines of the collected texts.
		assertTrue(texts(profile).contains("舟行咨询 | 创始人\n上海 上海市\n项目评估\n连续创业者"));
		assertTrue(rowTexts(profile.findViewById(R.id.user_homepage_list)).matches("(?s).*2015-07.*至今.*创办咨询公司.*"));
	}

	// ---------------------------------------------------------------- helpers

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Throws a ClassCastException if the id is not a TextView, which fails the test at that step.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view showing the text in the dialog on top. */
	private static View inDialog(String text) {
		// Searches the newest dialog's whole window, so buttons added by the dialog frame are
		// found as well.
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		// Button and other TextView subclasses match too; contentEquals compares against the
		// CharSequence without converting it first.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// Depth-first in child order, so the first match in that order wins; a leaf view ends the
		// loop at once because the instanceof check fails.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// No match anywhere below v gives null, and a caller that taps it will fail there.
		return null;
	}

	/** Mine → 完善资料, once the profile has loaded. */
	private Activity profileEditor(Activity mine) throws Exception {
		tap(withText(mine, "完善资料"));
		Activity p = next();
		// The editor loads its data asynchronously; a non-empty name shows the load is done, so
		// every account used here must already have a name.
		waitFor(() -> text(p, R.id.personal_name).length() > 0);
		return p;
	}

	/** A photo on the device for the photo picker to list. */
	private static void photo() throws Exception {
		// Writes a 64 by 64 RGB JPEG, all black since a new image's pixels are zero, into DCIM on
		// the emulated external storage.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		// ImageIO cannot create missing directories, so DCIM is made first.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	/** In the photo picker the screen opened: the first photo, confirmed, handed back. */
	private void pickPhoto(Activity screen) throws Exception {
		Activity picker = next();
		// The picker's list is reached by position, as the first child of the first child of the
		// content view, so it depends on that layout.
		ListView photos = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		tapListRow(photos, 0);
		tap(withText(picker, "确定"));
		returnTo(screen, picker);
	}

	private static void pickMonth(Activity a, int field, int year, int month) {
		tap(a.findViewById(field));
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.time_picker_year)).setValue(year);
		((NumberPicker) d.findViewById(R.id.time_picker_month)).setValue(month);
		tap(d.findViewById(R.id.time_picker_ok));
	}

	/** The city dialog's wheels turned to province and city (indexes into the server's tree), confirmed. */
	private static void pickCity(Activity p, int province, int city) {
		// The wheels are set directly and the dialog is then confirmed: (2, 1) reads "广东 深圳市" and
		// (1, 0) reads "上海 上海市" with the server's tree.
		tap(p.findViewById(R.id.perfect_data_city));
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.select_city_province)).setCurrentItem(province);
		((WheelView) d.findViewById(R.id.select_city_city)).setCurrentItem(city);
		tap(d.findViewById(R.id.select_city_ok));
	}

	/** Setup: another user's three paid questions to the signed-in user, answered (issues 6 and 7 test those through the app). */
	private static void answerThreeQuestions(String askerPhone) throws Exception {
		JSONObject asker = signIn(askerPhone, "prof_asker");
		// Builds the uid/token_a pair that ask and answer take, from the app's stored login of the
		// signed-in user.
		JSONObject me = new JSONObject().put("uid", Application.pre.getStringValue("uid")).put("token_a", Application.pre.getStringValue("token"));
		// Three questions at 1 元 each, asked by the same asker and each answered in text.
		for (int i = 1; i <= 3; i++) {
			answer(me, ask(asker, me, "1", "第" + i + "个问题"), "1", "回答" + i);
		}
	}

	/** Another user's way to an answerer's homepage: answerers tab, 全部, searched by name, the row. */
	private Activity homepageOf(MainActivity main, String name) throws Exception {
		tap(main.findViewById(R.id.tab_a_coffee));
		AnswerActivity tab = (AnswerActivity) main.getLocalActivityManager().getCurrentActivity();
		// Page 1 of the pager is the "全部" list; its fragment has no view until the pager has
		// created it.
		Fragment all = ((FragmentPagerAdapter) tab.answer_pager.getAdapter()).getItem(1);
		waitFor(() -> all.getView() != null);
		type(all.getView().findViewById(R.id.answer_username), name);
		tap(all.getView().findViewById(R.id.answer_search));
		ListView rows = all.getView().findViewById(R.id.answer_list);
		// The search must narrow the list to exactly one row showing the name before that row is
		// tapped.
		waitFor(() -> rows.getAdapter().getCount() == 1 && rowTexts(rows).contains(name));
		tapListRow(rows, 0);
		Activity homepage = nextStarted();
		waitFor(() -> texts(homepage).contains(name));
		return homepage;
	}

	private static void type(View v, String text) {
		((TextView) v).setText(text);
	}
}

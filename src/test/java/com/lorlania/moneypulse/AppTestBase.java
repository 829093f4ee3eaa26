package com.lorlania.moneypulse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlania.library.tab.BaseTabActivity;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.util.CommonUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorlania.moneypulse.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the stand-in server: the start class and the tests share
 * the server, the launcher and the ways to follow the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTestBase {
	/**
	 * Shared by every test in the run, so tests keep apart by using different phone numbers and
	 * WeChat users.
	 */
	protected static StubServer server;

	/**
	 * Runs before every test. The server is started once and kept, and the app is pointed at it
	 * again in case offline() redirected it. lastClickTime is set to Long.MIN_VALUE / 2 so that
	 * any uptime minus it is far past the guard's window without overflowing. With Long.MIN_VALUE,
	 * 1000 - MIN_VALUE would wrap to a negative number.
	 */
	@Before
	public void pointAppAtServer() {
		if (server == null) {
			// The address is always read back from baseUrl(), never assumed.
			server = StubServer.start(0);
		}
		Application.URL_LOCAL = server.baseUrl();
		// The double-tap guard's static outlives the test, but each test's uptime clock starts anew.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
	}

	/** Points the app at a server that has stopped, as when the phone has lost its network. */
	protected static void offline() {
		// A server that is started and at once stopped leaves an address nothing listens on, so
		// every request from the app fails to connect.
		StubServer gone = StubServer.start(0);
		gone.stop();
		Application.URL_LOCAL = gone.baseUrl();
	}

	/** Starts the manifest's launcher activity as a phone's home screen would. */
	protected Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher activity and throws if the manifest declares none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// An explicit component lets open() load the class by name.
		return open(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name a component; an implicit intent has none and fails here.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the next activity the app has started, or returns null when it started none. */
	protected <T extends Activity> T next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// opened at most once.
		return intent == null ? null : this.<T>open(intent);
	}

	/**
	 * Signs in from the launcher as a user would: login screen, phone login with the code the
	 * server sends, and, for an account without WeChat yet, the WeChat sign-in of this device's
	 * WeChat user. Returns the main screen.
	 */
	protected MainActivity loginAs(String phone, String wechatUser) throws Exception {
		// Set before launch() so that the WeChat sign-in on the way sees this user.
		WXAPIFactory.deviceUser = wechatUser;
		Activity login = launch();
		// Moves the main looper's clock so that delayed work posted by the launcher runs before
		// next() looks for the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		login = next();
		tap(login.findViewById(R.id.login_phone_entry));
		Activity bound = next();
		((TextView) bound.findViewById(R.id.bound_phone_number)).setText(phone);
		tap(bound.findViewById(R.id.bound_getcode));
		((TextView) bound.findViewById(R.id.bound_phone_code)).setText(smsCode());
		tap(withText(bound, "确定"));
		// An account that already has WeChat goes straight to the main screen. Otherwise the
		// WeChat sign-in screen is opened first, and the main screen is the activity it starts.
		Activity after = nextStarted();
		if (!(after instanceof MainActivity)) {
			after = nextStarted();
		}
		return (MainActivity) after;
	}

	/** From the launcher to the login screen, as a user who is not signed in reaches it. */
	protected Activity loginScreen() throws Exception {
		launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next();
	}

	/** The verification code the last toast carried (the stand-in server can't send an SMS). */
	protected String smsCode() throws InterruptedException {
		// Any toast holding six digits in a row counts. For "验证码：123456" the code is "123456".
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().matches(".*\\d{6}.*"));
		Matcher m = Pattern.compile("\\d{6}").matcher(ShadowToast.getTextOfLatestToast());
		// The result of find() goes unchecked because waitFor has already asserted a match.
		m.find();
		return m.group();
	}

	/** Waits until the app has started another activity, then opens it. */
	protected <T extends Activity> T nextStarted() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next();
	}

	/** A user's tap: lets the double-tap guard's half second pass first. */
	protected static void tap(View view) {
		// 600 ms is past the guard's 500 ms, so two taps in a row both count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.performClick();
	}

	/** Lets the main looper run (server answers arrive on it) until the condition holds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. Each round runs what network threads posted to
		// the main looper.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Evaluated once more, so a condition that holds only after the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The shown view whose text is exactly this (for views the layout wires with android:onClick). */
	protected static View withText(Activity activity, String text) {
		View found = withText(activity.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text, found != null);
		return found;
	}

	private static View withText(View view, String text) {
		// A hidden view is skipped with all its children, even when its text matches.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Exact match, not a substring. contentEquals also compares styled text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Depth first in child order, so the first match wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** All texts the window shows, in view order. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty texts are left out, and each text ends in '\n'. Assertions such as "500万\n" rely
		// on that line end.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of all the list's rows, whether laid out on the small test screen or not. */
	protected static String rowTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		// getView with no recycled view builds every row fresh. Rows off screen are included, and
		// so are header and footer views counted by the adapter.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** A user's tap on the list's data row i (after its header rows). */
	protected static void tapListRow(ListView list, int i) {
		// Positions count header rows; data row i sits after them.
		int position = i + list.getHeaderViewsCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** The row view the screen shows for the list's data row i (after a frame has laid the list out). */
	protected static View shownRow(ListView list, int i) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt indexes only the rows laid out, hence the offset by the first visible
		// position. The result is null when the row is off screen.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Setup only: a POST to the stand-in server (multipart; byte[] values go as file parts); the reply's JSON. */
	protected static JSONObject api(String path, Object... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		// The fixed boundary means no value may contain "--BOUNDARY".
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BOUNDARY");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// kv alternates name and value. An odd length throws on the missing value.
		for (int i = 0; i < kv.length; i += 2) {
			boolean file = kv[i + 1] instanceof byte[];
			// A file part is named by its field and has no part Content-Type.
			body.write(("--BOUNDARY\r\nContent-Disposition: form-data; name=\"" + kv[i] + (file ? "\"; filename=\"" + kv[i] : "") + "\"\r\n\r\n").getBytes("UTF-8"));
			body.write(file ? (byte[]) kv[i + 1] : String.valueOf(kv[i + 1]).getBytes("UTF-8"));
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write("--BOUNDARY--\r\n".getBytes("UTF-8"));
		c.getOutputStream().write(body.toByteArray());
		// An HTTP error status makes getInputStream throw. A reply that is not a JSON object
		// throws too.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Setup only: signs a user in over HTTP as the phone login does (binding the WeChat user); the login data (token_a, uid). */
	protected static JSONObject signIn(String phone, String wechatUser) throws Exception {
		String code = api("Domain/verify_code", "phone", phone, "isreg", "1").getJSONObject("data").getString("vcode");
		JSONObject r = api("User/dologin", "username", phone, "vcode", code);
		// Code "2" is the login of a phone with no WeChat user yet. The user is bound with its
		// token_a, and the bind reply's data is returned instead.
		if (r.getString("code").equals("2")) {
			r = api("User/doregu", "token", r.getJSONObject("data").getString("token_a"), "u_name", "wxcode_" + wechatUser);
		}
		return r.getJSONObject("data");
	}

	/** Another user on this phone: the app's data is cleared (as a log-out leaves it), then loginAs. */
	protected MainActivity relogin(String phone, String wechatUser) throws Exception {
		// commit() writes at once, so the next launch reads empty preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("moneypulse", 0).edit().clear().commit();
		// Drops the previous user's queued screens and toasts, which next() and smsCode() would
		// otherwise pick up.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ShadowToast.reset();
		return loginAs(phone, wechatUser);
	}

	/** The mine tab (4th main tab), once it shows the summary and has cached the city tree. */
	protected Activity mineTab(MainActivity main) throws Exception {
		tap(main.findViewById(R.id.tab_network));
		Activity mine = main.getLocalActivityManager().getCurrentActivity();
		// Waits for both the shown name and the cached city tree in preferences, so later steps
		// need not wait for either.
		waitFor(() -> ((TextView) mine.findViewById(R.id.homepage_name)).length() > 0
				&& !Application.pre.getStringValue("mJsonObj").isEmpty());
		return mine;
	}

	/** The finished screen's result reaches the screen that started it for one, which pauses and resumes as on a device. */
	protected static void returnTo(Activity opener, Activity done) {
		// Only a finished screen has a result to hand back.
		assertTrue(done.isFinishing());
		android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		device.callActivityOnPause(opener);
		// Delivered between pause and resume, so the opener's result handling runs before its
		// onResume, as on a device.
		shadowOf(opener).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		device.callActivityOnResume(opener);
	}

	/** A user's pull-down: the view shows its refreshing state and asks for page 1 again. */
	protected static void pullDown(PullToRefreshBase<?> view) throws Exception {
		view.setRefreshing(false);
		// The listener is private to the library and read by reflection. A view with no
		// OnRefreshListener2 set fails here.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullDownToRefresh(view);
	}

	/** The app's message that a request got no answer (the network is gone); cleared once seen. */
	protected void offlineToast() throws InterruptedException {
		// Exact text only; reset afterwards so that the next wait can't be met by this toast.
		waitFor(() -> "网络加载慢，请稍候重试。".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** A user's pull-up (next page) on a pull-to-refresh view. */
	protected static void pullUp(PullToRefreshBase<?> view) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
	}

	/** Data row i of the list (after its header rows), as the list would show it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The list of the "my" Q&A and inquiry pages and of the pending questions (layout activity_pending_problem). */
	protected static ListView myList(Activity page) {
		return ((PullToRefreshListView) page.findViewById(R.id.pending_problem_list)).getRefreshableView();
	}

	/** Mine tab → its answers count: My Q&A (a tab screen) on "我答的". */
	protected BaseTabActivity myQandA(MainActivity main) throws Exception {
		tap(main.findViewById(R.id.tab_network));
		// The summary need not have loaded before the tap.
		tap(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_homepage_audio));
		return nextStarted();
	}

	/** Setup only: a signed-in user who answers questions at price 1 (the first price allowed); the login data. */
	protected static JSONObject answerer(String phone, String wechatUser) throws Exception {
		JSONObject u = signIn(phone, wechatUser);
		api("Interlocution/open_hand", "token", u.getString("token_a"), "info", "创业老兵", "problem_price", "1");
		return u;
	}

	/** Setup only: a paid question from asker to answerer (isShow "1" public, "2" private), with any more fields (img0, pdf); its id. */
	protected static String ask(JSONObject asker, JSONObject answerer, String isShow, String problem, Object... more) throws Exception {
		String token = asker.getString("token_a");
		// 12 entries are 6 name/value pairs. copyOf pads with nulls that the arraycopy overwrites,
		// so more must hold whole pairs.
		Object[] kv = Arrays.copyOf(new Object[] {"token", token, "problem", problem, "price", "1", "uid", answerer.getString("uid"), "is_show", isShow, "type", ""}, 12 + more.length);
		System.arraycopy(more, 0, kv, 12, more.length);
		api("Interlocution/put_questions", kv);
		// Takes the newest order to be this question's, so no other order may be made in between.
		server.markOrderPaid(server.lastOrderSn());
		// Relies on the question just asked coming first on page 1 of that list.
		return api("Interlocution/wait_treatment", "token", token, "type", "1", "state", "2", "page", "1").getJSONArray("data").getJSONObject(0).getString("id");
	}

	/** Setup only: a paid reward question (price 10) of the type, with any more fields (img0, pdf); its id. */
	protected static String reward(JSONObject asker, String type, String problem, Object... more) throws Exception {
		// 10 entries are 5 pairs, the rest as in ask().
		Object[] kv = Arrays.copyOf(new Object[] {"token", asker.getString("token_a"), "problem", problem, "price", "10", "is_show ", "1", "type", type}, 10 + more.length);
		System.arraycopy(more, 0, kv, 10, more.length);
		JSONObject d = api("Interlocution/put_questions", kv).getJSONObject("data");
		server.markOrderPaid(d.getString("order_sn"));
		return d.getString("id");
	}

	/** Setup only: the user answers the question (type "1" text, "2" voice: the recording's bytes). */
	protected static void answer(JSONObject user, String id, String type, Object answer) throws Exception {
		// Code "1" is the only reply accepted.
		assertTrue(api("Interlocution/answer", "token", user.getString("token_a"), "problem_id", id, "type", type, "answer", answer).getString("code").equals("1"));
	}
}

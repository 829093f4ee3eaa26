/*
 * Drives the discover tab's project feed, events pager and nearby-people list through the running
 * app against the server. Each test signs in with its own phone and WeChat user, enters a screen
 * from the discover tab, waits on the main looper until rows show known text, and then acts as a
 * user would by tapping rows and buttons. After calling offline(), each test checks that a
 * comment, like or pull-down that cannot reach the network shows the slow-network toast and ends
 * the refresh. The helpers page and refreshFails both reach a pager page through its
 * FragmentPagerAdapter, so the page's fragment must already have a view.
 */
package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.moneypulse.activity.ActivityShowUrl;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.activity.find.ProjectActivity;
import com.lorlania.moneypulse.activity.mine.MyActivityActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class DiscoverTest extends AppTestBase {

	/** The discover tab (发现) of the main screen. */
	private static Activity discover(MainActivity main) {
		// The tab's page is a child activity of MainActivity, so the local activity manager's
		// current activity after the tap is the page just switched to.
		tap(main.findViewById(R.id.tab_find));
		Activity page = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(!texts(page).contains("返回")); // a main tab page has no back of its own
		return page;
	}

	/** The list on page i of a pager screen, once its rows show the text. */
	private ListView page(ViewPager pager, int i, int listId, String text) throws InterruptedException {
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		// Fragments get their views on the looper, so this polls until page i's fragment has one;
		// findViewById on a null view would throw.
		waitFor(() -> pages.getItem(i).getView() != null);
		ListView list = ((PullToRefreshListView) pages.getItem(i).getView().findViewById(listId)).getRefreshableView();
		// Rows arrive with the server's answer on the main looper, so the wait is on the expected
		// text rather than on a row count.
		waitFor(() -> rowTexts(list).contains(text));
		return list;
	}

	/** The feed's row for its second project (宠物健康管理) as the screen shows it. */
	private static View petRow(ListView feed) {
		// shownRow returns the laid-out child rather than a freshly built adapter view, so taps
		// reach the real row and later rebinds show up in it.
		return shownRow(feed, 1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theProjectFeedTakesLikesCollectsAndComments() throws Exception {
		// The signed-in name is read back so that it can be matched in the like names and as the
		// comment prefix.
		MainActivity main = loginAs("13850000011", "wx_find_feed");
		String me = Application.pre.getStringValue("uname");
		tap(withText(discover(main), "项目"));
		ProjectActivity projects = next();
		ListView feed = page(projects.pager, 0, R.id.project_list, "宠物健康管理");
		// The row is looked up again before each check because the list may rebind its rows after
		// a server answer.
		tap(petRow(feed).findViewById(R.id.dynamic_btn_love));
		waitFor(() -> text(petRow(feed), R.id.dynamic_zan_tv).equals("1"));
		assertEquals(me, text(petRow(feed), R.id.dynamic_zanname));
		tap(petRow(feed).findViewById(R.id.dynamic_btn_collect));
		waitFor(() -> text(petRow(feed), R.id.dynamic_collect_tv).equals("1"));

		View row = petRow(feed);
		tap(row.findViewById(R.id.dynamic_btn_pinlun));
		Dialog box = ShadowDialog.getLatestDialog();
		tap(box.findViewById(R.id.btn_ok));
		// An empty comment is rejected with a toast before any request goes out, so no wait is
		// needed.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) box.findViewById(R.id.et_content)).setText("想了解项圈的续航");
		tap(box.findViewById(R.id.btn_ok));
		waitFor(() -> texts(row).contains(me + "：想了解项圈的续航"));
		tap(petRow(feed).findViewById(R.id.dynamic_btn_collect)); // the list binds its rows again from their data
		waitFor(() -> text(petRow(feed), R.id.dynamic_collect_tv).equals("0"));
		assertTrue(texts(petRow(feed)).contains(me + "：想了解项圈的续航"));

		// A second projects screen loads the feed from the server again, so the comment and the
		// count of 1 below come from the server and not from the first screen's state.
		tap(withText(discover(main), "项目"));
		ProjectActivity second = next();
		ListView again = page(second.pager, 0, R.id.project_list, "宠物健康管理");
		assertTrue(texts(petRow(again)).contains(me + "：想了解项圈的续航"));
		assertEquals("1", text(petRow(again), R.id.dynamic_btn_pinlun));

		offline(); // a comment, a like and a pull-down that fail on the network
		tap(petRow(again).findViewById(R.id.dynamic_btn_pinlun));
		Dialog retry = ShadowDialog.getLatestDialog();
		((TextView) retry.findViewById(R.id.et_content)).setText("续航多久？");
		tap(retry.findViewById(R.id.btn_ok));
		// offlineToast also resets the toasts, so the next check cannot be satisfied by this same
		// message.
		offlineToast();
		tap(petRow(again).findViewById(R.id.dynamic_btn_love));
		offlineToast();
		refreshFails(second.pager, R.id.project_list);
	}

	@Test
	public void eventsAreListedAndAnEventOpensItsPage() throws Exception {
		tap(withText(discover(loginAs("13850000012", "wx_find_events")), "活动"));
		MyActivityActivity events = next();
		ListView list = page(events.pager, 0, R.id.activity_list, "财税合规讲座");
		assertTrue(rowTexts(list).contains("早期投资沙龙"));
		// Detaching and then attaching the fragment rebuilds its view, so the list is looked up
		// again through page(); the old reference belongs to the dropped view.
		Fragment shown = ((FragmentPagerAdapter) events.pager.getAdapter()).getItem(0); // a pager drops the page's view, then shows it again
		events.getSupportFragmentManager().beginTransaction().detach(shown).commit();
		events.getSupportFragmentManager().executePendingTransactions();
		events.getSupportFragmentManager().beginTransaction().attach(shown).commit();
		events.getSupportFragmentManager().executePendingTransactions();
		list = page(events.pager, 0, R.id.activity_list, "财税合规讲座");
		tapListRow(list, 1);
		ActivityShowUrl event = next();
		assertTrue(texts(event).contains("创业者路演日"));
		WebView page = event.findViewById(R.id.wb_content);
		assertEquals(server.baseUrl() + "share/event/2", shadowOf(page).getLastLoadedUrl());
		// The receiver runs once the app's onJsAlert confirms or cancels the result; if it never
		// runs, the page's script would stay blocked.
		boolean[] answered = {false}; // the page's script alert is answered, so the script goes on
		shadowOf(page).getWebChromeClient().onJsAlert(page, shadowOf(page).getLastLoadedUrl(), "报名成功", new JsResult(r -> answered[0] = true));
		assertTrue(answered[0]);
		offline();
		refreshFails(events.pager, R.id.activity_list);
	}

	/** A user's pull-down on page 0 of the pager that fails on the network: the emptied list knows it, the refresh ends and the user is told. */
	private void refreshFails(ViewPager pager, int listId) throws Exception {
		// Page 0's fragment view must exist, which the earlier page() call on the same pager
		// ensures.
		PullToRefreshListView view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(listId);
		pullDown(view);
		// Right after the pull-down, the ListView's own count must already match its adapter's, or
		// its next layout pass throws for an unannounced data change.
		assertEquals(view.getRefreshableView().getAdapter().getCount(), view.getRefreshableView().getCount());
		waitFor(() -> !view.isRefreshing());
		offlineToast();
	}

	@Test
	public void nearbyPeopleListsOtherUsersWithoutAPosition() throws Exception {
		// The neighbour is signed in over HTTP only, so he exists on the server without using the
		// app, and his uid forms his row text.
		String neighbour = signIn("13850000013", "wx_find_neighbour").getString("uid");
		MainActivity main = loginAs("13850000014", "wx_find_nearby");
		tap(withText(discover(main), "附近"));
		Activity nearby = next();
		ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.nearby_list)).getRefreshableView();
		waitFor(() -> rowTexts(list).contains("用户" + neighbour));
		assertTrue(!rowTexts(list).contains(Application.pre.getStringValue("uname")));
		int i = 0;
		// Adding 1 skips the header row, so i ends as a data-row index, the form tapListRow takes.
		while (!texts(list.getAdapter().getView(i + 1, null, list)).contains("用户" + neighbour)) {
			i++;
		}
		tapListRow(list, i);
		// Reading the intent consumes it without opening the homepage screen.
		Intent homepage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AnswerHomepageActivity.class.getName(), homepage.getComponent().getClassName());
		assertEquals(neighbour, homepage.getStringExtra("uid"));

		offline(); // a pull-down that fails leaves no stale rows on the screen
		pullDown(nearby.findViewById(R.id.nearby_list));
		// This waits until no request is in flight; shownRow then idles a frame so that the list
		// lays out before its texts are read.
		waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
		shownRow(list, 0);
		assertTrue(!texts(list).contains("用户" + neighbour));
	}
}

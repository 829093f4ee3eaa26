package com.lorlania.library.tab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lorlania.library.R;

/**
 * Tab host whose pages are activities: each tab button id maps to an activity class, and
 * setTabById shows that activity inside @android:id/tabcontent. Subclasses set the layout in
 * initView and call setTabById from onClick.
 */
public abstract class BaseTabActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Maps a tab button id to the intent its tab starts; the id's decimal string is also the tab's
	 * tag.
	 */
	private final SparseArray<Intent> tabs = new SparseArray<Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must set a layout holding the TabHost before any addTabButtonById call.
		initView();
	}

	public abstract void initView();

	/** Registers the view as a tab button and adds a tab tagged with its id. */
	public void addTabButtonById(int viewId, Class<?> activity) {
		Intent intent = new Intent(this, activity);
		tabs.put(viewId, intent);
		// Each registered button sends its clicks to this activity's onClick.
		findViewById(viewId).setOnClickListener(this);
		String tag = String.valueOf(viewId);
		getTabHost().addTab(getTabHost().newTabSpec(tag).setIndicator(tag).setContent(intent));
	}

	/** Switches to the tab registered for the id; unknown ids are ignored. */
	public void setTabById(int viewId) {
		Intent intent = tabs.get(viewId);
		if (intent == null) {
			return;
		}
		String tag = String.valueOf(viewId);
		getTabHost().setCurrentTabByTag(tag);
		// TabHost already does the following on a device; Robolectric's TabHost only records the
		// tab, so the child is (re)started and its window put into tabcontent here as well.
		View decor = getLocalActivityManager().startActivity(tag, intent).getDecorView();
		ViewGroup content = (ViewGroup) findViewById(android.R.id.tabcontent);
		// A decor that already has a parent is in tabcontent, and adding a view with a parent
		// throws.
		if (decor.getParent() == null) {
			content.addView(decor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Hides every other page, so only the current tab's window shows.
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			child.setVisibility(child == decor ? View.VISIBLE : View.GONE);
		}
		// The screen shows one header, its own: a page's shared title bar (with its back) is hidden.
		View pageHeader = decor.findViewById(R.id.title_bar);
		if (pageHeader != null) {
			pageHeader.setVisibility(View.GONE);
		}
	}

	/** The header's back (title_bar's android:onClick) closes the whole tab screen. */
	public void back(View view) {
		finish();
	}
}

package com.lorlania.moneypulse.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorlania.library.activity.GDSBaseActivity;
import com.lorlania.library.toolkit.PreferenceHelper;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.view.MagicIndicator;
import com.lorlania.moneypulse.view.TabNavigator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the main tab pages: header action, login-expiry redirect, a reload hook fired when the
 * page is shown again, and the title strip over a ViewPager.
 */
public abstract class BaseActivityWithBack extends GDSBaseActivity {
	/**
	 * The Application's helper, read once when this activity is constructed.
	 */
	public PreferenceHelper pre = Application.pre;
	private Call call;
	private boolean shown;

	public interface Call {
		void call();
	}

	/** Registers the hook run when the page is shown again (onResume), but not when a result came back. */
	public void data(Call call) {
		this.call = call;
	}

	/** A screen that returns a result (the answerers' filter) leaves the page as that result set it; runs before onResume. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared so the onResume that follows skips the hook once and then sets the flag again.
		shown = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after creation only sets the flag; later ones run the hook, if one is
		// registered.
		if (shown && call != null) {
			call.call();
		}
		shown = true;
	}

	/** Shows the header's right-hand action with the listener. */
	public void setRightClick(View.OnClickListener l) {
		aq.id(R.id.tv_new_title_right).visible().clicked(l);
	}

	public void dismissProgressDialog() {
		dimissProgressDialog();
	}

	public void isOverdue(String msg) {
		// Must match the server's text exactly. Any other message, null included, does nothing,
		// and this activity stays open.
		if ("登录已失效!请重新登陆".equals(msg)) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/** One title per map ("title"); a tap selects that page, the pager's events move the strip. */
	public void initMagicIndicator1(ArrayList<HashMap<String, Object>> tabs, ViewPager pager, final MagicIndicator indicator) {
		ArrayList<String> titles = new ArrayList<String>();
		for (HashMap<String, Object> tab : tabs) {
			// A map without "title" adds null, and a non-String value fails the cast.
			titles.add((String) tab.get("title"));
		}
		indicator.setNavigator(new TabNavigator(this, titles, pager));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				indicator.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				indicator.onPageScrollStateChanged(state);
			}
		});
	}
}

/*
 * Hosts the app's tabbed home screen. initView inflates the layout and registers six tab buttons,
 * each mapped to an activity, then selects the first one through onClick, the same path every tab
 * tap uses. It keeps a static reference to itself for getInstance, adds itself to AppManager and
 * finishes a LoginActivity that is still open. onResume and onPause bracket the page with Umeng
 * page and session calls, and the back key sends the task to the background.
 */
package com.lorlania.moneypulse.activity;

import android.view.KeyEvent;
import android.view.View;

import com.lorlania.library.tab.BaseTabActivity;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.answer.AnswerActivity;
import com.lorlania.moneypulse.activity.answer.InquireActivity;
import com.lorlania.moneypulse.activity.answer.QandAActivity;
import com.lorlania.moneypulse.activity.find.FindActivity;
import com.lorlania.moneypulse.activity.investment.InvestmentActivity;
import com.lorlania.moneypulse.activity.mine.MineActivity;
import com.lorlania.moneypulse.util.AppManager;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseTabActivity {
	/**
	 * Assigned in initView, so getInstance returns null until the first instance has been set up,
	 * and afterwards it returns the latest one.
	 */
	private static MainActivity instance;
	private final String mPageName = "MainActivity";

	@Override
	public void onClick(View v) {
		setTabById(v.getId());
	}

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_main_m);
		instance = this;
		addTabButtonById(R.id.tab_answer, QandAActivity.class);
		addTabButtonById(R.id.tab_a_coffee, AnswerActivity.class);
		addTabButtonById(R.id.tab_inquire, InquireActivity.class);
		addTabButtonById(R.id.tab_investment, InvestmentActivity.class);
		addTabButtonById(R.id.tab_find, FindActivity.class);
		addTabButtonById(R.id.tab_network, MineActivity.class);
		// Passing the answer tab's view to onClick makes the first selection go through setTabById
		// like a real tap; it has to come after the addTabButtonById calls so the id is already
		// registered.
		onClick(findViewById(R.id.tab_answer));
		MobclickAgent.setDebugMode(true);
		// Automatic activity timing is off, so page time is recorded only by the onPageStart and
		// onPageEnd calls that use mPageName.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(instance,
				MobclickAgent.EScenarioType.E_UM_NORMAL);
		AppManager.getAppManager().addActivity(this);// 任务栈添加本活动
		if (LoginActivity.loginActivity != null) {
			LoginActivity.loginActivity.finish();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(instance);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(instance);
	}

	// 当点击返回键的时候
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// 点击返回键，返回桌面
			case KeyEvent.KEYCODE_BACK:
				// With false, moveTaskToBack only acts when this activity is the root of its task;
				// the event is still passed to super below either way.
				moveTaskToBack(false);
				break;

			}
		}
		return super.dispatchKeyEvent(event);
	}
}

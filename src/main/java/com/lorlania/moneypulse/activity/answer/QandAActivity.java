/*
 * setpager builds one map per tab title, and the same list feeds both MyAdapter and the tab strip;
 * the adapter stores each fragment it creates back in that tab's map under "fragment". initUI must
 * call setpager before setting the adapter and the offscreen limit, since both depend on
 * datas.size(). The hook passed to data does nothing, so showing the page again triggers no
 * reload.
 */
package com.lorlania.moneypulse.activity.answer;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithBack;
import com.lorlania.moneypulse.fragment.IAmConcernedFragment;
import com.lorlania.moneypulse.fragment.RecommendFragment;
import com.lorlania.moneypulse.view.MagicIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * First main tab: the three eavesdropping feeds (types "1", "2", "3") under one tab strip.
 */
public class QandAActivity extends BaseActivityWithBack {

	public ViewPager qanda_pager;
	public MagicIndicator qanda_indicator;
	private ArrayList<HashMap<String, Object>> datas = new ArrayList<>();

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		qanda_pager = (ViewPager) viewId(R.id.qanda_pager);
		qanda_indicator = (MagicIndicator) viewId(R.id.qanda_indicator);
		setpager();
		qanda_pager.setAdapter(new MyAdapter(getSupportFragmentManager(), datas));
		// With three tabs the limit is 2, so all three pages stay alive and switching tabs never
		// destroys one.
		qanda_pager.setOffscreenPageLimit(datas.size() - 1);
		initMagicIndicator1(datas, qanda_pager, qanda_indicator);
		data(new Call() {
			@Override
			public void call() {

			}
		});
	}

	private void setpager() {
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("title", "最新");
		datas.add(hashMap);
		HashMap<String, Object> hashMap1 = new HashMap<>();
		hashMap1.put("title", "推荐");
		datas.add(hashMap1);
		HashMap<String, Object> hashMap2 = new HashMap<>();
		hashMap2.put("title", "关注");
		datas.add(hashMap2);
	}

	/** 提问: the "answer me" screen (answerers, listening feed, reward questions, ask menu). */
	public void AnswerMeClick(View view) {
		goActivity(AnswerMeActivity.class);
	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_qanda;
	}

	/**
	 * MyAdapter holds the activity's list by reference, so fragments cached here are visible
	 * through datas.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		ArrayList<HashMap<String, Object>> datas;

		public MyAdapter(FragmentManager fm, ArrayList<HashMap<String, Object>> datas) {
			super(fm);
			this.datas = datas;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (String) datas.get(position).get("title");
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Fragment getItem(int position) {
			// A fragment is created only once per tab and then returned from its map: position 0
			// gives AudioVisualActivity, 1 gives RecommendFragment, and 2 or higher gives
			// IAmConcernedFragment.
			if (datas.get(position).get("fragment") == null) {
				Fragment fragment;
				if (position == 0) {
					fragment = new AudioVisualActivity();
				} else if (position == 1) {
					fragment = new RecommendFragment();
				} else {
					fragment = new IAmConcernedFragment();
				}
				datas.get(position).put("fragment", fragment);
			}
			return (Fragment) datas.get(position).get("fragment");
		}
	}

}

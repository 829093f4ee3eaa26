package com.lorlania.moneypulse.activity.mine;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithBack;
import com.lorlania.moneypulse.fragment.ActivityFragment;
import com.lorlania.moneypulse.view.MagicIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity pages, each a ActivityFragment whose type is its position ("0", "1", "2"); the String extra "index" picks
 * the first page shown.
 */
public class MyActivityActivity extends BaseActivityWithBack {

	public ViewPager pager;
	public MagicIndicator indicator;
	private ArrayList<HashMap<String, Object>> datas = new ArrayList<>();

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		aq.id(R.id.tv_new_title).text("活动");
		pager = (ViewPager) viewId(R.id.pager);
		indicator = (MagicIndicator) viewId(R.id.indicator);
		setpager();
		pager.setAdapter(new MyAdapter(getSupportFragmentManager(), datas));
		pager.setOffscreenPageLimit(datas.size() - 1);
		initMagicIndicator1(datas, pager, indicator);
		pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("index")));
	}

	private void setpager() {
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("title", "全部");
		datas.add(hashMap);
		HashMap<String, Object> hashMap1 = new HashMap<>();
		hashMap1.put("title", "沙龙路演");
		datas.add(hashMap1);
		HashMap<String, Object> hashMap2 = new HashMap<>();
		hashMap2.put("title", "讲座");
		datas.add(hashMap2);
	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_my_activity;
	}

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
			if (datas.get(position).get("fragment") == null) {
				datas.get(position).put("fragment", new ActivityFragment(getSupportFragmentManager(), position + ""));
			}
			return (Fragment) datas.get(position).get("fragment");
		}
	}

}

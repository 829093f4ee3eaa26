/*
 * titles() supplies the header text at index 0 and one page title per remaining entry. setpager
 * turns those titles into maps, MyAdapter creates pages lazily through newPage and caches them in
 * those maps, and initUI jumps to the page named by the extra. A subclass changes the screen by
 * overriding titles and newPage.
 */
package com.lorlania.moneypulse.activity.find;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithBack;
import com.lorlania.moneypulse.fragment.ProjectFragment;
import com.lorlania.moneypulse.view.MagicIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Project pages, each a ProjectFragment whose type is its position ("0", "1", "2"); the String extra "index" picks
 * the first page shown. MyActivityActivity shows the events in the same way.
 */
public class ProjectActivity extends BaseActivityWithBack {

	public ViewPager pager;
	public MagicIndicator indicator;
	private ArrayList<HashMap<String, Object>> datas = new ArrayList<>();

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		// The header uses entry 0, so titles() must return at least one entry.
		aq.id(R.id.tv_new_title).text(titles()[0]);
		pager = (ViewPager) viewId(R.id.pager);
		indicator = (MagicIndicator) viewId(R.id.indicator);
		setpager();
		pager.setAdapter(new MyAdapter(getSupportFragmentManager(), datas));
		pager.setOffscreenPageLimit(datas.size() - 1);
		initMagicIndicator1(datas, pager, indicator);
		// "index" must be a String extra holding a page number; "2" opens 收藏, the third page after
		// 全部 and 点赞.
		pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("index")));
	}

	private void setpager() {
		// Starting at 1 skips the header entry, so four titles give three pages at positions 0 to
		// 2.
		for (int i = 1; i < titles().length; i++) {
			HashMap<String, Object> hashMap = new HashMap<>();
			hashMap.put("title", titles()[i]);
			datas.add(hashMap);
		}
	}

	/** The header's title, then the page titles. */
	protected String[] titles() {
		return new String[] { "项目", "全部", "点赞", "收藏" };
	}

	protected Fragment newPage(int position) {
		// The page's position becomes its type string, so page 0 gets type "0".
		return new ProjectFragment(getSupportFragmentManager(), position + "");
	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_project;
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
				// Each page is built through newPage once and reused from its map on later calls.
				datas.get(position).put("fragment", newPage(position));
			}
			return (Fragment) datas.get(position).get("fragment");
		}
	}

}

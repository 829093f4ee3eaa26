/*
 * Hosts four question-list tabs, each a ProblemListFragment, in a ViewPager linked to a
 * MagicIndicator. setpager fills datas with the tab titles before the adapter is created.
 * MyAdapter stores each fragment back into that tab's map, so each tab's fragment is built once.
 * The first tab gets an empty type and the others get their position as type.
 */
package com.lorlania.moneypulse.activity.answer;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithBack;
import com.lorlania.moneypulse.fragment.ProblemListFragment;
import com.lorlania.moneypulse.view.MagicIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class InquireActivity extends BaseActivityWithBack{

public ViewPager  answer_pager;
public MagicIndicator answer_indicator;
/**
 * Scratch value written by getItem just before each fragment is built.
 */
private String type="";
/**
 * One map per tab: the title is set in setpager and the fragment is added by MyAdapter.getItem.
 */
private  ArrayList<HashMap<String, Object>> datas=new ArrayList<>();
	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		answer_pager=(ViewPager) viewId(R.id.answer_pager);
		answer_indicator=(MagicIndicator) viewId(R.id.answer_indicator);
		// datas must be filled first, since the adapter count and the offscreen limit read its
		// size. With four tabs the limit is 3, which keeps every page alive.
		setpager();
		answer_pager.setAdapter(new MyAdapter(getSupportFragmentManager(), datas));
		answer_pager.setOffscreenPageLimit(datas.size()-1);
		initMagicIndicator1(datas,answer_pager,answer_indicator);
		data(new Call() {
			@Override
			public void call() {

			}
		});
	}

	private void setpager() {
		HashMap<String, Object> hashMap=new HashMap<>();
		hashMap.put("title","全部");
		datas.add(hashMap);
		HashMap<String, Object> hashMap1=new HashMap<>();
		hashMap1.put("title","创业问题");
		datas.add(hashMap1);
		HashMap<String, Object> hashMap2=new HashMap<>();
		hashMap2.put("title","项目诊断");
		datas.add(hashMap2);
		HashMap<String, Object> hashMap3=new HashMap<>();
		hashMap3.put("title","商务合作");
		datas.add(hashMap3);

	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.fragment_inquire;
	}
	public  class MyAdapter extends FragmentPagerAdapter {

		/**
		 * The same list as the outer datas, passed in by initUI.
		 */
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
			// The fragment is cached in the tab's map, so repeated getItem calls return the same
			// instance. E.g. position 2 builds ProblemListFragment("2"), while position 0 gets
			// type "".
			if (datas.get(position).get("fragment") == null) {
				if (position!=0){
					type = position+"";
				}else {
					type = "";
				}
				datas.get(position).put("fragment", new ProblemListFragment(type));
			}
			return (Fragment) datas.get(position).get("fragment");
		}
	}

}

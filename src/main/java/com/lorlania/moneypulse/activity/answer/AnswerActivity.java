/*
 * Hosts a three-tab pager of AnswerFragment pages with an indicator. initUI fills datas with the
 * tab titles, then the adapter reads those titles and lazily creates each page's fragment, caching
 * it in the same map under "fragment". The callback passed to data() refreshes whichever page is
 * current.
 */
package com.lorlania.moneypulse.activity.answer;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithBack;
import com.lorlania.moneypulse.fragment.AnswerFragment;
import com.lorlania.moneypulse.view.MagicIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class AnswerActivity extends BaseActivityWithBack {
    public ViewPager answer_pager;
    public MagicIndicator answer_indicator;
    private String type = "";
    /**
     * One map per tab, holding the "title" set in setpager and the "fragment" added by getItem on
     * first request. MyAdapter shares this list by reference.
     */
    private ArrayList<HashMap<String, Object>> datas = new ArrayList<>();

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        answer_pager = (ViewPager) viewId(R.id.answer_pager);
        answer_indicator = (MagicIndicator) viewId(R.id.answer_indicator);
        // Must run before setAdapter, because getCount reads datas.size().
        setpager();
        answer_pager.setAdapter(new MyAdapter(getSupportFragmentManager(), datas));
        // With three tabs the limit is 2, so every page stays attached once it has been created.
        answer_pager.setOffscreenPageLimit(datas.size() - 1);
        initMagicIndicator1(datas, answer_pager, answer_indicator);
        data(new Call() {
            @Override
            public void call() {
                // Only an AnswerFragment already created at the current index is refreshed; a page
                // not yet built is skipped.
                int index = answer_pager.getCurrentItem();
                if (datas.get(index) != null && datas.get(index).get("fragment") != null && datas.get(index).get("fragment") instanceof AnswerFragment) {
                    ((AnswerFragment) datas.get(index).get("fragment")).refreshData();
                }
            }
        });
    }

    private void setpager() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("title", "推荐");
        datas.add(hashMap);
        HashMap<String, Object> hashMap1 = new HashMap<>();
        hashMap1.put("title", "全部");
        datas.add(hashMap1);
        HashMap<String, Object> hashMap2 = new HashMap<>();
        hashMap2.put("title", "我关注");
        datas.add(hashMap2);
    }

    @Override
    public void regUIEvent() {

    }

    @Override
    public int getLayout() {
        return R.layout.fragment_answer;
    }

    //适配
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
            // Each position's fragment is created once and reused on later calls.
            if (datas.get(position).get("fragment") == null) {
                // Position 0 gets type "", and positions 1 and 2 get "1" and "2". type is a shared
                // field that is overwritten on each creation.
                if (position != 0) {
                    type = position + "";
                } else {
                    type = "";
                }
                datas.get(position).put("fragment", new AnswerFragment(type));
            }
            return (Fragment) datas.get(position).get("fragment");
        }
    }

}

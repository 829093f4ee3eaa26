/*
 * Builds a screen with three swipeable pages whose tabs come from a title array, plus a popup of
 * two question actions. The title array feeds the tab strip and the pager adapter, and the
 * adapter's getItem rebuilds the fragment list through initFragment and returns the fragment at
 * the requested position. Picking the first popup item moves the tab strip to the first tab.
 * Picking the second starts RewardQuizActicity.
 */
package com.lorlania.moneypulse.activity.answer;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithBack;
import com.lorlania.moneypulse.fragment.AnswerFragment;
import com.lorlania.moneypulse.fragment.AnswerRewardFragment;
import com.lorlania.moneypulse.fragment.AudioVisualFragment;
import com.lorlania.moneypulse.view.ActionItem;
import com.lorlania.moneypulse.view.NavigationTabStrip;
import com.lorlania.moneypulse.view.TitleRightPopup;

import java.util.ArrayList;

public class AnswerMeActivity extends BaseActivityWithBack {

    private ViewPager mViewPager;
    private NavigationTabStrip mTopNavigationTabStrip;
    private AnswerFragment answerFragment;
    private AudioVisualFragment audioVisualFragment;
    private AnswerRewardFragment answerRewardFragment;
    private ArrayList<Fragment> list;
    private TitleRightPopup titlePopup;
    /**
     * The order here must match the order in which initFragment adds fragments, since a tab's
     * index is also the list index of its fragment.
     */
    private String[] titles = {"答手", "一元视听", "答我有赏"};

    @Override
    public void updateUI(Message msg) {
    }

    @Override
    public void initUI() {

        mViewPager = (ViewPager) findViewById(R.id.vp);
        mTopNavigationTabStrip = (NavigationTabStrip) findViewById(R.id.nts_top);
        mTopNavigationTabStrip.setTitles(titles);
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));
        mTopNavigationTabStrip.setViewPager(mViewPager);
        // A limit equal to the page count (3) keeps every page's fragment alive while the user
        // swipes between tabs.
        mViewPager.setOffscreenPageLimit(titles.length);

        titlePopup = new TitleRightPopup(this, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        titlePopup.addAction(new ActionItem(this, "向一个答手提问",
                R.drawable.ic_activity_friend));
        titlePopup.addAction(new ActionItem(this,
                "向所有答手提问", R.drawable.ic_activity_friends));

        titlePopup.setItemOnClickListener(new TitleRightPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Position 0 returns the strip to tab index 0, position 1 opens the reward quiz
                // screen, and any other position does nothing.
                switch (position) {
                    case 0:
                        mTopNavigationTabStrip.setTabIndex(0, false);
                        break;
                    case 1:
                        Intent intent = new Intent(AnswerMeActivity.this,
                                RewardQuizActicity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

    }

    /**
     * Each call replaces the list with three new fragments, at indexes 0, 1 and 2, in the same
     * order as the titles.
     */
    private void initFragment() {
        list = new ArrayList<Fragment>();
        answerFragment = new AnswerFragment("");
        audioVisualFragment = new AudioVisualFragment(
                getSupportFragmentManager());
        answerRewardFragment = new AnswerRewardFragment(
                getSupportFragmentManager());
        list.add(answerFragment);
        list.add(audioVisualFragment);
        list.add(answerRewardFragment);
    }

    @Override
    public void regUIEvent() {
    }

    /**
     * Opens the question popup, passing the clicked view to show.
     */
    public void QuizClick(View view) {
        titlePopup.show(view);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_answer_me;
    }

    public class MyAdapter extends FragmentPagerAdapter {

        String[] _titles;

        public MyAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            _titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return _titles[position];
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, so the list built by initFragment must hold at
            // least as many fragments or getItem would index past its end.
            return _titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The list is rebuilt on every call, so getItem(2) creates all three fragments and
            // returns the new AnswerRewardFragment.
            initFragment();
            return list.get(position);
        }
    }

}

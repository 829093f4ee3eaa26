/*
 * initUI reads the URL list from the intent, pages one new ImageView per URL, and keeps the
 * "n/total" counter in tv_image_index in step with the selected page.
 */
package com.lorlania.moneypulse.activity.ShowPhoto;

import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.util.ArrayList;

/**
 * Full-screen pager over the "image_urls" list, starting at "image_index" (clamped into range).
 */
public class ImagePagerActivity extends BaseActivityWithSwipe {

	private ViewPager image_pager;
	private ArrayList<String> urls;

	@Override
	public void updateUI(Message msg) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void initUI() {
		urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		image_pager = (ViewPager) viewId(R.id.image_pager);
		image_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				// AQuery loads the URL with memory and file caching, target width 0 (no
				// downsampling), and shows the logo if loading fails.
				aq.id(imageView).image(urls.get(position), true, true, 0, R.drawable.logo);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		image_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so the second of five images reads "2/5".
				aq.id(R.id.tv_image_index).text((position + 1) + "/" + urls.size());
			}
		});
		// Out-of-range indexes are clamped: 7 with five URLs becomes min(7, 4) = 4 ("5/5"), and -3
		// becomes 0; with an empty list min gives -1 and max lifts it to 0.
		int index = Math.max(0, Math.min(getIntent().getIntExtra("image_index", 0), urls.size() - 1));
		image_pager.setCurrentItem(index);
		// The counter is set directly here because moving a new pager to its current item may fire
		// no page-selected event.
		aq.id(R.id.tv_image_index).text((index + 1) + "/" + urls.size());
	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_image_pager;
	}
}

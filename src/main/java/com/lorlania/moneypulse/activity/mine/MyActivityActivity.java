package com.lorlania.moneypulse.activity.mine;

import android.support.v4.app.Fragment;

import com.lorlania.moneypulse.activity.find.ProjectActivity;
import com.lorlania.moneypulse.fragment.ActivityFragment;

/**
 * Event pages, each an ActivityFragment whose type is its position ("0" all, then the two kinds of
 * event); the String extra "index" picks the first page shown.
 */
public class MyActivityActivity extends ProjectActivity {

	@Override
	protected String[] titles() {
		// The header comes first, then three page titles, giving pages 0–2.
		return new String[] { "活动", "全部", "沙龙路演", "讲座" };
	}

	@Override
	protected Fragment newPage(int position) {
		// The type is the page position, as in the parent.
		return new ActivityFragment(getSupportFragmentManager(), position + "");
	}
}

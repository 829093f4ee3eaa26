/*
 * Confirmation screen titled by the name extra. SeeMoreClick closes both this screen and the
 * details screen, using the static reference the details screen stores.
 */
package com.lorlania.moneypulse.activity.investment;

import android.os.Message;
import android.view.View;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

public class CollarApplySuccessActivity extends BaseActivityWithSwipe {
	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitle(getIntent().getStringExtra("name"));
	}

	@Override
	public void regUIEvent() {

	}

	public void SeeMoreClick(View v) {
		// Relies on the details screen having been created first, since the static field is only
		// set in its initUI.
		CollarInvestmentDetailsActivity.collarInvestmentDetailsActivity.finish();
		finish();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_collar_apply_success;
	}
}

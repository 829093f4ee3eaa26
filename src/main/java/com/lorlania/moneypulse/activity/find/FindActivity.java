/*
 * A menu screen that opens one of three other screens. Its UI hooks are empty, and each public
 * click handler builds an explicit Intent for its target screen and starts it.
 */
package com.lorlania.moneypulse.activity.find;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithBack;
import com.lorlania.moneypulse.activity.mine.MyActivityActivity;

public class FindActivity extends BaseActivityWithBack {
	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {

	}

	@Override
	public void regUIEvent() {

	}

	/**
	 * The index extra is passed as the string "0", not as an int, so the receiving screen has to
	 * read it with getStringExtra.
	 */
	public void ProjectClick(View view) {
		Intent intent = new Intent(FindActivity.this, ProjectActivity.class);
		intent.putExtra("index", "0");
		startActivity(intent);
	}

	public void ActivityClick(View view) {
		Intent intent = new Intent(FindActivity.this, MyActivityActivity.class);
		intent.putExtra("index", "0");
		startActivity(intent);
	}

	public void NearbyClick(View view) {
		Intent intent = new Intent(FindActivity.this, NearbyActivity.class);
		startActivity(intent);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_find;
	}
}

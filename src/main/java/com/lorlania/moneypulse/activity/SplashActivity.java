package com.lorlania.moneypulse.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.lorlania.library.activity.SplashBaseActivity;
import com.lorlania.moneypulse.R;

/**
 * Launcher: shows the logo for a second, then opens MainActivity when "islogin" is set, else
 * LoginActivity.
 */
public class SplashActivity extends SplashBaseActivity {

	@Override
	public void setupImageView(ImageView ivSplash) {
		ivSplash.setImageResource(R.drawable.logo);
		// The delay is in milliseconds: one second passes before loadingFinish runs.
		startTask(1000);
	}

	@Override
	public void loadingFinish() {
		// A missing "islogin" reads false, so a fresh install goes to login.
		startActivity(new Intent(this, Application.pre.getBooleanValue("islogin") ? MainActivity.class : LoginActivity.class));
		// Finished, so back from the next screen does not return here.
		finish();
	}
}

/*
 * Abstract splash screen that shows a fixed layout, lets a subclass set up its image, then calls
 * loadingFinish after the delay that startTask starts.
 */
package com.lorlania.library.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.lorlania.library.R;

public abstract class SplashBaseActivity extends FragmentActivity {

	public ImageView ivSplash;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		
		ivSplash = (ImageView) findViewById(R.id.iv_splash);
		setupImageView(ivSplash);
	}
	
	public abstract void setupImageView(ImageView ivSplash);
	
	// waits at least one second before loadingFinish()
	public void startTask(long delayMillis){
		long delays = delayMillis;
		// Shorter delays are raised, so 300 becomes 1000 while 2500 stays 2500.
		if(delayMillis < 1000){
			delays = 1000;
		}
		// The Handler binds to the calling thread's Looper, so startTask needs a thread that has
		// one.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadingFinish();
			}
		}, delays);
	}

	public abstract void loadingFinish();
	
}

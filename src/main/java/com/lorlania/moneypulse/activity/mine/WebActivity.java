/*
 * Shows the user agreement by loading User/agreement into a WebView with JavaScript enabled. The
 * title text is set and made visible through the AQuery helper.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

/**
 * 功能：用户协议
 */
public class WebActivity extends BaseActivityWithSwipe {
	private WebView web_xy;
	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		
		aq.id(R.id.tv_title).text("用户协议").visibility(View.VISIBLE);
		web_xy = (WebView) viewId(R.id.web_xy);
		web_xy.getSettings().setJavaScriptEnabled(true);
		web_xy.loadUrl(Application.URL_LOCAL + "User/agreement");
	}
	@Override
	public void regUIEvent() {
	}
	@Override
	public int getLayout() {
		return R.layout.activity_web;
	}
}

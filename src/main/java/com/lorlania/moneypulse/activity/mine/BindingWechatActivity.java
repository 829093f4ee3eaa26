/*
 * Shows the WeChat withdrawal-account binding layout under its title, with the update and event
 * hooks left empty.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

public class BindingWechatActivity extends BaseActivityWithSwipe{

	@Override
	public void updateUI(Message msgh) {
		
	}

	@Override
	public void initUI() {
		setTitle("绑定提现账号");
	}

	@Override
	public void regUIEvent() {
		
	}

	@Override
	public int getLayout() {
		return R.layout.activity_binding_wechat;
	}

}

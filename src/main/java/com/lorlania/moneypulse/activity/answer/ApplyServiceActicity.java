/*
 * Reads the applied service and the answerer's name from the intent and shows them as the title
 * and a summary line.
 */
package com.lorlania.moneypulse.activity.answer;

import android.os.Message;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

/**
 * Names the answerer ("name", "uid") and the service asked for ("type": "1" 对话, "2" 预约).
 */
public class ApplyServiceActicity extends BaseActivityWithSwipe {

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		// Any type other than "2", including a missing one, is shown as 对话.
		String service = "2".equals(getIntent().getStringExtra("type")) ? "预约" : "对话";
		setTitle(service);
		aq.id(R.id.tv_apply_service).text("答主：" + getIntent().getStringExtra("name") + "\n服务：" + service);
	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_apply_service;
	}
}

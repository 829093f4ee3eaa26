/*
 * Hosts a tabbed "my Q&A" screen whose three tabs are answered, asked and heard, each shown by its
 * own activity registered with the base tab class by radio button id. The starting tab comes from
 * the "type" intent extra.
 */
package com.lorlania.moneypulse.activity.mine;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlania.library.tab.BaseTabActivity;
import com.lorlania.moneypulse.R;

public class MyQandAActivity extends BaseTabActivity{

	private TextView  tv_new_title,tv_title;
	private RadioGroup answer_myqanda_rg;
	
	@Override
	public void onClick(View v) {
		// Each tab button routes its click here, and its view id selects the tab registered for
		// it.
		setTabById(v.getId());
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_qanda);
		tv_new_title = (TextView) findViewById(R.id.tv_new_title);
		answer_myqanda_rg = (RadioGroup) findViewById(R.id.answer_myqanda_rg);
		
		tv_new_title.setText("我的问答");
		
		addTabButtonById(R.id.my_qanda_answer, MyQandaAnswerActivity.class);
		addTabButtonById(R.id.my_qanda_asked, MyQandaAskedActivity.class);
		addTabButtonById(R.id.my_qanda_heard, MyQandaHeardActivity.class);
		// Callers must always pass the "type" extra, because a missing extra gives null and the
		// equals call then throws. "2" opens the asked tab; any other value opens the answered
		// tab.
		if(getIntent().getStringExtra("type").equals("2")){
			// check only marks the radio button; the onClick call that follows is what switches
			// the shown tab.
			answer_myqanda_rg.check(R.id.my_qanda_asked);
			onClick(findViewById(R.id.my_qanda_asked));
		}else{
			answer_myqanda_rg.check(R.id.my_qanda_answer);
			onClick(findViewById(R.id.my_qanda_answer));
		}
		
	}
}

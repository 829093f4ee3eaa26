/*
 * A three-tab host for the user's released, joined and forwarded reward questions, with a screen
 * class bound to each radio button. The "type" extra picks the first tab: "2" joined, "3"
 * forwarded, anything else released; MineActivity passes "1", which opens the released tab.
 */
package com.lorlania.moneypulse.activity.mine;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlania.library.tab.BaseTabActivity;
import com.lorlania.moneypulse.R;

public class MyInquireAActivity extends BaseTabActivity {
	private TextView tv_new_title;
	private RadioGroup my_inquire_rg;
	@Override
	public void onClick(View v) {
		// Switches to the screen registered with addTabButtonById for the clicked button's id.
		setTabById(v.getId());
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_inquire);
		tv_new_title = (TextView) findViewById(R.id.tv_new_title);
		my_inquire_rg = (RadioGroup) findViewById(R.id.my_inquire_rg);

		tv_new_title.setText("我的悬赏");
		
		addTabButtonById(R.id.my_inquire_release, MyReleaseActivity.class);
		addTabButtonById(R.id.my_inquire_partake, MyPartakeActivity.class);
		addTabButtonById(R.id.my_inquire_forward, MyForwardActivity.class);
		
		// Checking the radio button and calling onClick together keeps the highlighted button and
		// the shown screen in step.
		if(getIntent().getStringExtra("type").equals("2")){
			my_inquire_rg.check(R.id.my_inquire_partake);
			onClick(findViewById(R.id.my_inquire_partake));
			
		}else if(getIntent().getStringExtra("type").equals("3")){
			my_inquire_rg.check(R.id.my_inquire_forward);
			onClick(findViewById(R.id.my_inquire_forward));

		}else{
			my_inquire_rg.check(R.id.my_inquire_release);
			onClick(findViewById(R.id.my_inquire_release));
		}
		
	}

}

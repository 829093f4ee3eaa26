/*
 * Lets the user edit one experience entry: a start month, an end month and a text, then hands the
 * result back to the calling screen. initUI fills the views from the intent extras "starttime",
 * "endtime" and "content" and builds a single year-month picker that both time fields share. The
 * type field records which field opened the picker, and onTimeSelect writes to that field. The
 * save button checks the entry and returns it as a HashMap under "work" with RESULT_OK.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.pickerview.view.TimePickerView;
import com.lorlania.moneypulse.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ExperienceActivity extends BaseActivityWithSwipe {
	private TextView arrange_start_time;
	private TextView arrange_end_time;
	private TextView experience_num;
	private EditText experience_experience;

	@Override
	public void updateUI(Message msg) {
	}

	private TimePickerView pvTime;
	/**
	 * Set to 1 by the start field and 2 by the end field; onTimeSelect reads it only when a month
	 * is picked, so setting it just after show() is enough.
	 */
	private int type;
	/**
	 * Epoch milliseconds behind each field, compared by the save handler; if initUI throws before
	 * they are parsed, for example because the "content" extra is absent and length() is called on
	 * null, they stay 0.
	 */
	private long start_time;
	private long end_time;

	@SuppressWarnings("deprecation")
	@Override
	public void initUI() {
		arrange_start_time = (TextView) viewId(R.id.arrange_start_time);
		arrange_end_time = (TextView) viewId(R.id.arrange_end_time);
		experience_experience = (EditText) viewId(R.id.experience_experience);
		experience_num = (TextView) viewId(R.id.experience_num);
		try {
			arrange_start_time.setText(getIntent().getStringExtra("starttime"));
			arrange_end_time.setText(getIntent().getStringExtra("endtime"));
			experience_experience.setText(getIntent().getStringExtra("content"));
			experience_num.setText(getIntent().getStringExtra("content").length()+"");
			// A prefilled entry's months count as picked (至今 as now), so changing one is checked
			// against the other.
			start_time = new SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(getIntent().getStringExtra("starttime")).getTime();
			// An end of "至今" takes TimeUtil.getxtdata(), the same source onTimeSelect uses for
			// now, rather than being parsed.
			end_time = "至今".equals(getIntent().getStringExtra("endtime")) ? TimeUtil.getxtdata()
					: new SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(getIntent().getStringExtra("endtime")).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A year-month picker that opens on the current date, does not wrap around its ends, and
		// can be dismissed without picking.
		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				Log.e("date", date.toString());
				pickedTime=date.getTime();
				// The shifted value is used only to compare with now and to format the label;
				// start_time and end_time keep the unshifted date.getTime().
				pickedTime=pickedTime+325032704;
				now=TimeUtil.getxtdata();
				TimeUtil.gettime(pickedTime);
				if (type == 1) {
					// A pick that lands after now shows "至今" instead of a month.
					if(pickedTime>now){
						arrange_start_time.setText("至今");
					}else{
						arrange_start_time.setText(TimeUtil.gettime(pickedTime));
					}
					start_time = date.getTime();
				} else {
					if(pickedTime>now){
						arrange_end_time.setText("至今");
					}else{
						arrange_end_time.setText(TimeUtil.gettime(pickedTime));
					}
					end_time = date.getTime();
				}
			}
		});
		arrange_start_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pvTime.show();
				type = 1;
			}
		});
		arrange_end_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pvTime.show();
				type = 2;
			}
		});
		experience_experience.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the counter equal to the text's character count after every edit; initUI
				// sets it once for the prefilled content.
				experience_num.setText(s.length() + "");
			}
		});
	}
    /**
     * Scratch values written only by onTimeSelect.
     */
    long pickedTime,now;
	@Override
	public void regUIEvent() {
		setRightClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Checks run in order and only the first failure is toasted: start cannot be "至今",
				// end cannot come before start (e.g. start 2020-05, end 2019-01), and no field may
				// be empty. An end of "至今" is allowed.
				if (arrange_start_time.getText().equals("至今")) {
					toastShort("开始时间不能为至今");
				}
				else if(end_time<start_time){
					toastShort("结束时间不能小于开始时间");
				} else if (arrange_start_time.getText().toString().equals("")
						|| arrange_end_time.getText().toString().equals("")
						|| getEditTextString(experience_experience).equals("")) {
					toastShort("请填写完信息！");
				} else {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("starttime", arrange_start_time.getText().toString());
					map.put("endtime", arrange_end_time.getText().toString());
					map.put("content", getEditTextString(experience_experience));
					// "position" is copied unchanged from the incoming intent, so the caller can
					// tell which entry this result replaces.
					map.put("position", getIntent().getStringExtra("position"));
					b.putSerializable("work", map);
					intent.putExtra("work", b);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_agenda_arrange;
	}

}

/*
 * Pairs two NumberPickers in a bottom sheet: years from 1950 to the current year, and months 1 to
 * 12. setTime moves both pickers to a given date, setCyclic turns wrap-around on or off, and the
 * OK button turns the picked values into a Date.
 */
package com.lorlania.moneypulse.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.lorlania.moneypulse.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom year/month picker; confirm delivers the first day of the chosen month to the
 * OnTimeSelectListener.
 */
public class TimePickerView extends Dialog {

	public enum Type {
		YEAR_MONTH
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private NumberPicker year, month;
	private OnTimeSelectListener listener;

	public TimePickerView(Context context, Type type) {
		super(context, R.style.ActionSheetDialogStyle);
		setContentView(R.layout.dialog_time_picker);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		year = (NumberPicker) findViewById(R.id.time_picker_year);
		month = (NumberPicker) findViewById(R.id.time_picker_month);
		year.setMinValue(1950);
		year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
		month.setMinValue(1);
		month.setMaxValue(12);
		findViewById(R.id.time_picker_cancel).setOnClickListener(v -> dismiss());
		findViewById(R.id.time_picker_ok).setOnClickListener(v -> {
			Calendar c = Calendar.getInstance();
			// clear() zeroes every field, so the result is midnight on the 1st. For example, 2018
			// and 3 give 1 March 2018 at 00:00 in the default time zone.
			c.clear();
			// Calendar months count from 0, so the picker's month is reduced by one.
			c.set(year.getValue(), month.getValue() - 1, 1);
			if (listener != null) {
				listener.onTimeSelect(c.getTime());
			}
			dismiss();
		});
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		year.setValue(c.get(Calendar.YEAR));
		// Adding one maps Calendar's 0-based month back to the picker's 1 to 12 range.
		month.setValue(c.get(Calendar.MONTH) + 1);
	}

	public void setCyclic(boolean cyclic) {
		year.setWrapSelectorWheel(cyclic);
		month.setWrapSelectorWheel(cyclic);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}
}

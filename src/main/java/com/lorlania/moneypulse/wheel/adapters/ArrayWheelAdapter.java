/*
 * Turns each string of the list into a single-line, centred 16 sp TextView. A convertView is
 * reused only when it is a TextView, and it is restyled on every call so it never keeps another
 * item's look. The observer methods keep no observers, but WheelView reads getItemsCount again on
 * each draw, so the list is held by reference rather than copied.
 */
package com.lorlania.moneypulse.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Wheel adapter over a list of texts: each item is a centred TextView.
 */
public class ArrayWheelAdapter implements WheelViewAdapter {

	private Context context;
	private List<String> items;

	public ArrayWheelAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(16);
		text.setTextColor(0xFF333333);
		text.setSingleLine();
		text.setText(items.get(index));
		return text;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}

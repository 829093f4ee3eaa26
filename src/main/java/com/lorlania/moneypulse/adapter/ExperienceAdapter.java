/*
 * Feeds a list with one row per map, showing the "starttime" and "endtime" values joined by " - "
 * above the "content" value. When the list hands back a recycled row, the same view is kept and
 * only its two texts are set again.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only work history rows: "starttime" - "endtime" and "content".
 */
public class ExperienceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;

	public ExperienceAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row layout params from the
			// parent without adding it; the list adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_experience, parent, false);
		}
		HashMap<String, String> row = data.get(position);
		((TextView) convertView.findViewById(R.id.item_experience_time)).setText(row.get("starttime") + " - " + row.get("endtime"));
		((TextView) convertView.findViewById(R.id.item_experience_content)).setText(row.get("content"));
		return convertView;
	}
}

/*
 * Adapts a list of maps to single-line text rows, each showing the map's "catename" value. A null
 * list counts as empty.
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
 * One text row per map, showing "catename" (item clicks are handled by the list's owner).
 */
public class listViews_adapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;

	public listViews_adapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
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
			// The cast when the text is set requires item_listviews to have a TextView as its root
			// view.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listviews, parent, false);
		}
		((TextView) convertView).setText(data.get(position).get("catename"));
		return convertView;
	}
}

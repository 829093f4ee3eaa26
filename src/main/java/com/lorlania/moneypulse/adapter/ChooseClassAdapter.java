/*
 * Binds each map in data to an item_choose_class row, reusing recycled views, and forwards the
 * row's id and catename to Callback when the row is tapped. The list is held by reference, so
 * changes the caller makes show once the adapter is notified.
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
 * Category rows ("id", "catename", "msg", "xs"): shows the name and the current choice, marks the
 * category holding it ("xs" "1"), and reports a tapped row through Callback.
 */
public class ChooseClassAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private Callback callback;

	public interface Callback {
		void ChooseClick(String cate_id, String cate_name);
	}

	public ChooseClassAdapter(Context context, ArrayList<HashMap<String, String>> data, Callback callback) {
		this.context = context;
		this.data = data;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_class, parent, false);
		}
		final HashMap<String, String> row = data.get(position);
		((TextView) convertView.findViewById(R.id.item_choose_class_name)).setText(row.get("catename"));
		((TextView) convertView.findViewById(R.id.item_choose_class_msg)).setText(row.get("msg"));
		convertView.findViewById(R.id.item_choose_class_mark).setVisibility("1".equals(row.get("xs")) ? View.VISIBLE : View.GONE);
		// The listener is replaced on every bind, so a recycled view reports the row it now shows,
		// not the one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is called without a null check, so the adapter must be given one.
				callback.ChooseClick(row.get("id"), row.get("catename"));
			}
		});
		return convertView;
	}
}

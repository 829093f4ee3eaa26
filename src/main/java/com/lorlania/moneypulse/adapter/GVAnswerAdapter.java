/*
 * Turns a list of string maps into one checkbox cell per row. Each checkbox is labelled from
 * "cate_name" and is checked when "state" is "1". A click only reports the row position through
 * UserCallback.userInfo; the adapter never writes "state". The caller therefore has to update the
 * row map and refresh the list, or a rebind resets the checkbox to the old state.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.callback.UserCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class GVAnswerAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> data;

	private Context context;
	private UserCallback userCallback;

	class ViewHolder {

		private CheckBox cb_3;

	}

	public GVAnswerAdapter(Context context,
			ArrayList<HashMap<String, String>> data,UserCallback userCallback) {
		this.data = data;
		this.context = context;
		this.userCallback=userCallback;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no cells.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map; callers that need the row read the list
		// they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_gv_answer, null);
			
			// The checkbox lookup is cached in the holder, so a recycled cell skips findViewById.
			holder.cb_3=(CheckBox) convertView.findViewById(R.id.cb_3);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cb_3.setText(data.get(position).get("cate_name"));
		// The listener is replaced on every bind so that a recycled cell reports this row's
		// position and not the row it showed before.
		holder.cb_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userCallback.userInfo(position);				
			}
		});
		// Both branches set the check state, so a recycled checkbox never keeps the previous row's
		// check.
		if(data.get(position).get("state").equals("1")){
			holder.cb_3.setChecked(true);
		}else{
			holder.cb_3.setChecked(false);
		}
		return convertView;
	}

}

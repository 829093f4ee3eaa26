/*
 * Turns a list of string maps into checkbox cells labelled from "cate_name" and checked when
 * "state" is "1". A tap reports only the row position through CallPositon.CallPostion; this
 * adapter never changes "state". The owner must flip that value and refresh the list, or the next
 * bind restores the old check.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemFieldAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Receives the tapped position; set once in the constructor.
	 */
	private CallPositon callPositon;
	private Context context;

	class ViewHolder {

		CheckBox cb_3;

	}

	public ItemFieldAdapter(Context context,
			ArrayList<HashMap<String, String>> data,
			CallPositon callPositon) {
		this.data = data;
		this.context = context;
		this.callPositon = callPositon;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_field_adapter, null);
			
			

			// The checkbox lookup is cached in the holder and reused when the cell is recycled.
			holder.cb_3 = (CheckBox) convertView.findViewById(R.id.cb_3);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cb_3.setText(data.get(position).get("cate_name"));
		// The listener is replaced on each bind so a recycled cell reports this row's position.
		holder.cb_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callPositon.CallPostion(position);
			}
		});
		// Both branches set the check state so no earlier row's check carries over.
		if(data.get(position).get("state").equals("1")){
			holder.cb_3.setChecked(true);
		}else{
			holder.cb_3.setChecked(false);
		}

		return convertView;
	}
	/**
	 * The owner implements this to react to a tapped row by its position.
	 */
	public interface CallPositon {
		void CallPostion(int position);
	}

}

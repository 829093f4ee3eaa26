/*
 * Shows one row per map in the list, with its name value as the title and a tv_delect view whose
 * tap hands the row position to the Call given at construction. The owner decides what that tap
 * does; the adapter itself never changes the list.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PDFAdapter extends BaseAdapter {

	private Call call;
	private ArrayList<HashMap<String, String>> data;
	private Context context;

	class ViewHolder {
		TextView tv_pdf_title, tv_delect;
	}
	
	public interface Call{
		void Call(int position);
	}

	public PDFAdapter(Context context, ArrayList<HashMap<String, String>> data, Call call) {
		this.data = data;
		this.context = context;
		this.call = call;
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
			convertView = inflater.inflate(R.layout.item_pdf, null);
			holder.tv_pdf_title = (TextView) convertView.findViewById(R.id.tv_pdf_title);
			holder.tv_delect = (TextView) convertView.findViewById(R.id.tv_delect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_pdf_title.setText(data.get(position).get("name"));
		
		// The listener is set again on each bind so a reused row view reports the position it now
		// shows, not the one it was first created for.
		holder.tv_delect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				call.Call(position);
			}
		});
		
		return convertView;
	}

}

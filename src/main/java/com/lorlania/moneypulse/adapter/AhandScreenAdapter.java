/*
 * Shows category maps as a list of checkboxes, each labeled with its "cate_name" and checked when
 * its "state" is "1". A click does not change any data here; it only passes the row index to the
 * Call given in the constructor. Any change of "state" therefore happens in the owner's list,
 * which this adapter shares by reference and reads again on the next bind.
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

public class AhandScreenAdapter extends BaseAdapter
{
	private ArrayList<HashMap<String, String>> data;
	private Context context;
	/**
	 * Has package access and is set once in the constructor. It receives each checkbox click.
	 */
	Call call;

	public AhandScreenAdapter(Context ctx, ArrayList<HashMap<String, String>> data, Call call)
	{
		this.data = data;
		this.context = ctx;
		this.call = call;
	}

	@Override
	public int getCount()
	{
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_field_adapter, null);
			holder.cb_3 = (CheckBox) convertView.findViewById(R.id.cb_3);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cb_3.setText(data.get(position).get("cate_name"));
		// setChecked below does not fire a click listener, so rebinding a row never calls back
		// into the owner.
		holder.cb_3.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				call.CallPosintion(position);
			}
		});

		// Every map needs a "state" key, because a missing one makes equals throw
		// NullPointerException. Both branches set the check, so a recycled checkbox never keeps
		// the previous row's state.
		if (data.get(position).get("state").equals("1"))
		{
			holder.cb_3.setChecked(true);
		} else
		{
			holder.cb_3.setChecked(false);
		}
		return convertView;
	}
	class ViewHolder
	{
		CheckBox cb_3;
	}

	/**
	 * Implemented by the owner. It gets the clicked checkbox's row index.
	 */
	public interface Call
	{
		void CallPosintion(int position);
	}

}

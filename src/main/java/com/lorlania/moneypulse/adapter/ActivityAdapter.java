/*
 * Binds a list of string maps, one per activity, to rows of the item_activity layout for a list
 * view. getCount takes the row count from the map list and treats a null list as empty. getView
 * inflates a row only when no recycled view is offered, and keeps that row's child views in a
 * ViewHolder stored as the view's tag. Each row's texts come from fixed map keys, and its picture
 * is loaded from the "photourl" value through the one AQuery instance made in the constructor.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAdapter extends BaseAdapter
{

	/**
	 * Held by reference from the caller and read again on every getCount and getView call, so
	 * edits to the caller's list show up once the list view asks for rows again.
	 */
	private ArrayList<HashMap<String, String>> data;
	private Context context;

	private AQuery aq;

	public ActivityAdapter(Context ctx, ArrayList<HashMap<String, String>> data)
	{
		this.data = data;
		this.context = ctx;
		aq = new AQuery(context);
	}

	@Override
	public int getCount()
	{

		// A null list yields zero rows, so getView is never asked for a position.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the index itself rather than the row's map, so callers must look the map up in
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_activity, null);
			holder.activity_image = (ImageView) convertView.findViewById(R.id.activity_image);
			holder.activity_area = (TextView) convertView.findViewById(R.id.activity_area);
			holder.activity_title = (TextView) convertView.findViewById(R.id.activity_title);
			holder.activity_introduce = (TextView) convertView.findViewById(R.id.activity_introduce);
			holder.activity_time = (TextView) convertView.findViewById(R.id.activity_time);
			holder.activity_attention = (TextView) convertView.findViewById(R.id.activity_attention);
			holder.activity_status = (TextView) convertView.findViewById(R.id.activity_status);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row is fully rebound here, so no text from the row it last showed stays
		// behind.
		holder.activity_title.setText(data.get(position).get("title"));
		holder.activity_introduce.setText(data.get(position).get("desjie"));
		holder.activity_time.setText(data.get(position).get("endtime"));
		holder.activity_area.setText(data.get(position).get("addres"));
		// Java string concatenation turns a missing "cyrs" value into the text "null" inside the
		// label.
		holder.activity_attention.setText("人数：" + data.get(position).get("cyrs") + "人");

		// Each bind asks AQuery to load the row's "photourl" into the reused image view.
		aq.id(holder.activity_image).image(data.get(position).get("photourl"));

		return convertView;
	}

	/**
	 * Caches the views found once per inflated row, so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		ImageView activity_image;
		TextView activity_area, activity_title, activity_introduce, activity_time, activity_attention, activity_status;
	}
}

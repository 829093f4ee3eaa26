/*
 * Binds nearby-user rows from a list of string maps into item_nearby views, each showing an
 * avatar, a name, a company line and a distance. getView inflates the row and caches its four
 * child views in a ViewHolder only for a new view, then refills them on every bind.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NearbyAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private Context context;

	public NearbyAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private AQuery aq;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_nearby, null);
			holder.nearby_img = (CircleImageView) convertView
					.findViewById(R.id.nearby_img);
			holder.nearby_name = (TextView) convertView
					.findViewById(R.id.nearby_name);
			holder.nearby_post = (TextView) convertView
					.findViewById(R.id.nearby_post);
			holder.nearby_location = (TextView) convertView
					.findViewById(R.id.nearby_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// AQuery loads the avatar URL from the row into the circular image view.
		aq.id(holder.nearby_img).image(data.get(position).get(
				"avater"));
		holder.nearby_name.setText(data.get(position).get("u_name"));
		// Company name and position are joined with one space; string concatenation turns a
		// missing value into the text null, so company_name X with no company_posi shows X null.
		holder.nearby_post
				.setText(data.get(position).get(
						"company_name")+" "+data.get(position).get("company_posi"));
		holder.nearby_location.setText(data.get(position).get("distance"));
		return convertView;
	}

	class ViewHolder {
		CircleImageView nearby_img;
		TextView nearby_name, nearby_post, 
				nearby_location;
	}

}

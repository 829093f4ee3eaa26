/*
 * Turns comment row maps into item_investment_comment cells and passes like taps to the owner.
 * Each cell shows the name, a "company | position" line, the comment text from "info", an avatar
 * from "avater" and a like checkbox. The checkbox text is the "laud" count, and it is checked when
 * "is_laud" is "1". A click calls Callback.praise with the view, the position and the row's "id".
 * The adapter never changes "laud" or "is_laud", so the owner must update the map and refresh for
 * the change to survive a rebind.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InvestmentCommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private AQuery aq;
	/**
	 * This field is public, so the owner can read or swap it after construction.
	 */
	public Callback callback;

	/**
	 * The handler receives the clicked checkbox itself, which it can update in place, plus the row
	 * position and the row "id".
	 */
	public interface Callback {
		void praise(View v, int position, String id);
	}

	public InvestmentCommentAdapter(Context context,
			ArrayList<HashMap<String, String>> data, Callback callback) {
		this.data = data;
		this.context = context;
		this.callback = callback;
		aq = new AQuery(context);
	}

	class ViewHolder {
		TextView investment_comment_name;
		TextView investment_comment_info;
		TextView investment_comment_content;
		CircleImageView investment_comment_avatar;
		CheckBox investment_comment_praise;
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.item_investment_comment,
					null);
			holder.investment_comment_name = (TextView) convertView
					.findViewById(R.id.investment_comment_name);
			holder.investment_comment_info = (TextView) convertView
					.findViewById(R.id.investment_comment_info);
			holder.investment_comment_content = (TextView) convertView
					.findViewById(R.id.investment_comment_content);
			holder.investment_comment_avatar = (CircleImageView) convertView
					.findViewById(R.id.investment_comment_avatar);
			holder.investment_comment_praise = (CheckBox) convertView
					.findViewById(R.id.investment_comment_praise);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.investment_comment_name.setText(data.get(position).get("u_name"));
		// A missing company or position prints as "null" under Java string concatenation.
		holder.investment_comment_info.setText(data.get(position).get(
				"company_name")
				+ " | " + data.get(position).get("company_posi"));
		holder.investment_comment_content.setText(data.get(position).get("info"));
		aq.id(holder.investment_comment_avatar).image(
				data.get(position).get("avater"));
		// The like count is the checkbox's own label, not a separate text view.
		holder.investment_comment_praise.setText(data.get(position).get("laud"));

		// Both branches set the check state so a recycled checkbox resets.
		if (data.get(position).get("is_laud").equals("1")) {
			holder.investment_comment_praise.setChecked(true);
		} else {
			holder.investment_comment_praise.setChecked(false);
		}
		// The listener is replaced on every bind. The "id" is read from the list when the click
		// happens, so it is whatever row sits at this index at that moment.
		holder.investment_comment_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.praise(v, position, data.get(position).get("id"));
			}
		});
		return convertView;
	}
}

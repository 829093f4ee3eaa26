/*
 * Turns question-and-answer row maps into item_investment_answer cells. Each cell shows the
 * asker's name, a "company | position" line, the main text from "problem", the secondary text from
 * "info", two times and an avatar loaded by AQuery from "avater". The secondary block is hidden
 * when "info" is empty, so the cell shrinks to the question part. Child views are cached in a
 * ViewHolder on the recycled cell.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InvestmentAnswerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * One AQuery is shared by every row to load avatars.
	 */
	private AQuery aq;

	public InvestmentAnswerAdapter(Context context,
			ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
		aq = new AQuery(context);
	}

	/**
	 * Holds the looked-up child views of one cell, stored as the cell's tag.
	 */
	class ViewHolder {
		TextView investment_answer_name;
		TextView investment_answer_info;
		TextView investment_answer_content;
		TextView investment_answer_deputy_content;
		TextView investment_answer_time1;
		TextView investment_answer_time2;
		CircleImageView investment_answer_avatar;
		LinearLayout investment_answer_deputy_ll;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_investment_answer, null);
			holder.investment_answer_name = (TextView) convertView
					.findViewById(R.id.investment_answer_name);
			holder.investment_answer_info = (TextView) convertView
					.findViewById(R.id.investment_answer_info);
			holder.investment_answer_content = (TextView) convertView
					.findViewById(R.id.investment_answer_content);
			holder.investment_answer_deputy_content = (TextView) convertView
					.findViewById(R.id.investment_answer_deputy_content);
			holder.investment_answer_time1 = (TextView) convertView
					.findViewById(R.id.investment_answer_time1);
			holder.investment_answer_time2 = (TextView) convertView
					.findViewById(R.id.investment_answer_time2);
			holder.investment_answer_avatar = (CircleImageView) convertView
					.findViewById(R.id.investment_answer_avatar);
			holder.investment_answer_deputy_ll = (LinearLayout) convertView
					.findViewById(R.id.investment_answer_deputy_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.investment_answer_name.setText(data.get(position).get("u_name"));
		// The two values are joined with " | ", so "A" and "B" show as "A | B". A missing key
		// prints as "null" under Java string concatenation.
		holder.investment_answer_info.setText(
				data.get(position).get("company_name") + " | "
						+ data.get(position).get("company_posi"));
		holder.investment_answer_content.setText(data.get(position).get(
				"problem"));
		holder.investment_answer_deputy_content.setText(data.get(position).get(
				"info"));
		// "time" and "answertime" go to separate views, one for the question and one for the
		// reply.
		holder.investment_answer_time1
				.setText(data.get(position).get("time"));
		holder.investment_answer_time2.setText(data.get(position).get(
				"answertime"));
		// The key is spelled "avater", so the producer of the maps must use that exact spelling.
		aq.id(holder.investment_answer_avatar).image(
				data.get(position).get("avater"));
		// Both branches set visibility, so a recycled cell never keeps a hidden or shown reply
		// block from the earlier row.
		if(data.get(position).get("info").equals("")){
			holder.investment_answer_deputy_ll.setVisibility(View.GONE);
		}else{
			holder.investment_answer_deputy_ll.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}

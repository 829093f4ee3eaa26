/*
 * Turns project row maps into item_investment cards. Each card shows a poster loaded by AQuery
 * from the "poster" URL, the name, the brief, the status button text, the financing amount and the
 * raised percentage with a progress bar. Up to three highlight lines are parsed from the JSON
 * array string in "highlights". The "type" value picks the status button background and whether
 * the progress row shows. Views are cached in a ViewHolder on the recycled cell, and several steps
 * below can leave a field as the earlier row left it.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class InvestmentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * One AQuery is tied to the context and shared by every row to load posters.
	 */
	private AQuery aq;

	public InvestmentAdapter(Context context,
			ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
		aq = new AQuery(context);
	}

	/**
	 * Holds the looked-up child views of one card, stored as the cell's tag so getView skips
	 * findViewById on reuse.
	 */
	class ViewHolder {
		ImageView investment_poster;
		TextView investment_name;
		TextView investment_introduce;
		TextView investment_strengths1;
		TextView investment_strengths2;
		TextView investment_strengths3;
		TextView investment_prospectus;
		TextView investment_financing;
		ProgressBar progressbar_updown;
		FilterButton investment_status;
		RelativeLayout investment_progress_rl;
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
			// The layout is inflated without a parent, so the layout params of its root come only
			// from its own attributes.
			convertView = inflater.inflate(R.layout.item_investment, null);
			holder.investment_poster = (ImageView) convertView
					.findViewById(R.id.investment_poster);
			holder.investment_name = (TextView) convertView
					.findViewById(R.id.investment_name);
			holder.investment_introduce = (TextView) convertView
					.findViewById(R.id.investment_introduce);
			holder.investment_strengths1 = (TextView) convertView
					.findViewById(R.id.investment_strengths1);
			holder.investment_strengths2 = (TextView) convertView
					.findViewById(R.id.investment_strengths2);
			holder.investment_strengths3 = (TextView) convertView
					.findViewById(R.id.investment_strengths3);
			holder.investment_prospectus = (TextView) convertView
					.findViewById(R.id.investment_prospectus);
			holder.investment_financing = (TextView) convertView
					.findViewById(R.id.investment_financing);
			holder.progressbar_updown = (ProgressBar) convertView
					.findViewById(R.id.progressbar_updown);
			holder.investment_status = (FilterButton) convertView
					.findViewById(R.id.investment_status);
			holder.investment_progress_rl = (RelativeLayout) convertView
					.findViewById(R.id.investment_progress_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The poster is fetched by URL through AQuery rather than decoded here.
		aq.id(holder.investment_poster).image(data.get(position).get("poster"));
		holder.investment_name.setText(data.get(position).get("x_name"));
		holder.investment_introduce.setText(data.get(position).get("brief"));
		holder.investment_status.setText(data.get(position).get("button_word"));
		// The amount is the raw "money" string placed between a fixed prefix and a fixed unit
		// suffix, with no number formatting; for example "500" shows as prefix + "500" + suffix.
		holder.investment_financing.setText("拟融资"
				+ data.get(position).get("money") + "万元");
		holder.investment_prospectus.setText("已募资"
				+ data.get(position).get("percent") + "%");
		// An empty "percent" skips the progress update, so a recycled bar keeps the earlier row's
		// value. "35" sets the progress to 35, and the text above reads "35%".
		if (!data.get(position).get("percent").equals("")) {
			holder.progressbar_updown.setProgress(Integer.valueOf(data.get(
					position).get("percent")));
		}
		// If "highlights" does not parse as a JSON array, the exception skips both the highlight
		// block and the "type" styling. Those views then stay as the recycled cell had them.
		try {
			JSONArray j_highlights = new JSONArray(data.get(position).get(
					"highlights"));
			// Up to three highlights show; more than three show the first three.
			if (j_highlights.length() == 1) {
				// Each branch sets all three visibilities, so a recycled card never shows leftover
				// highlight lines.
				holder.investment_strengths1.setVisibility(View.VISIBLE);
				holder.investment_strengths2.setVisibility(View.GONE);
				holder.investment_strengths3.setVisibility(View.GONE);
				// Each array element is an object whose "highlights" field holds the text;
				// optString yields "" when that field is missing.
				holder.investment_strengths1.setText("项目亮点1："
						+ j_highlights.optJSONObject(0).optString("highlights"));
			} else if (j_highlights.length() == 2) {
				holder.investment_strengths1.setVisibility(View.VISIBLE);
				holder.investment_strengths2.setVisibility(View.VISIBLE);
				holder.investment_strengths3.setVisibility(View.GONE);
				holder.investment_strengths1.setText("项目亮点1："
						+ j_highlights.optJSONObject(0).optString("highlights"));
				holder.investment_strengths2.setText("项目亮点2："
						+ j_highlights.optJSONObject(1).optString("highlights"));
			}else if(j_highlights.length()>=3){
				holder.investment_strengths1.setVisibility(View.VISIBLE);
				holder.investment_strengths2.setVisibility(View.VISIBLE);
				holder.investment_strengths3.setVisibility(View.VISIBLE);
				holder.investment_strengths1.setText("项目亮点1："
						+ j_highlights.optJSONObject(0).optString("highlights"));
				holder.investment_strengths2.setText("项目亮点2："
						+ j_highlights.optJSONObject(1).optString("highlights"));
				holder.investment_strengths3.setText("项目亮点3："
						+ j_highlights.optJSONObject(2).optString("highlights"));
			} else {
				// An empty array such as "[]" reaches this branch and hides all three lines.
				holder.investment_strengths1.setVisibility(View.GONE);
				holder.investment_strengths2.setVisibility(View.GONE);
				holder.investment_strengths3.setVisibility(View.GONE);
			}
			// Types "1" and "2" both hide the progress row and use the blue button. "3" shows the
			// progress row with a red button, and "4" shows it with a gray button. Any other value
			// changes neither, so a recycled card keeps its last styling.
			if (data.get(position).get("type").equals("1")) {
				holder.investment_status
						.setBackgroundResource(R.drawable.blue_pressed_shape_btn);
				holder.investment_progress_rl.setVisibility(View.GONE);
			} else if (data.get(position).get("type").equals("2")) {
				holder.investment_progress_rl.setVisibility(View.GONE);
				holder.investment_status
						.setBackgroundResource(R.drawable.blue_pressed_shape_btn);
			} else if (data.get(position).get("type").equals("3")) {
				holder.investment_progress_rl.setVisibility(View.VISIBLE);
				holder.investment_status
						.setBackgroundResource(R.drawable.red_pressed_shape_btn);
			} else if (data.get(position).get("type").equals("4")) {
				holder.investment_progress_rl.setVisibility(View.VISIBLE);
				holder.investment_status
						.setBackgroundResource(R.drawable.gray_btn_shape);
			}
		} catch (JSONException e) {
			// Parse errors are only printed; the card is still returned.
			e.printStackTrace();
		}

		return convertView;
	}
}

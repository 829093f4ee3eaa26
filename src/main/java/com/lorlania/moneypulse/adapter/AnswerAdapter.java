/*
 * Binds answerer profiles to item_answer rows. Each row shows an avatar, name, intro, price,
 * answer count, follower count and category, plus two joined lines built from pairs of fields.
 * Rows are reused through a ViewHolder kept in the view's tag. Tapping the avatar sends the row
 * index to the UserCallback passed to the constructor.
 */
package com.lorlania.moneypulse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AnswerAdapter extends BaseAdapter
{

	private ArrayList<HashMap<String, String>> data;
	private Context context;
	/**
	 * Set once in the constructor and called from each avatar's click listener.
	 */
	private UserCallback callback;
	private AQuery aq;

	public AnswerAdapter(Context ctx, ArrayList<HashMap<String, String>> data, UserCallback callback)
	{
		this.data = data;
		this.context = ctx;
		this.callback = callback;
		aq = new AQuery(context);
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_answer, null);
			holder.answer_avatar = (CircleImageView) convertView.findViewById(R.id.homepage_avatar);
			holder.answer_name = (TextView) convertView.findViewById(R.id.answer_name);
			holder.answer_info = (TextView) convertView.findViewById(R.id.answer_info);
			holder.answer_money = (TextView) convertView.findViewById(R.id.answer_money);
			holder.answer_strip = (TextView) convertView.findViewById(R.id.answer_strip);
			holder.answer_degree = (TextView) convertView.findViewById(R.id.answer_degree);
			holder.tv_item_answer_zw = (TextView) convertView.findViewById(R.id.tv_item_answer_zw);
			holder.tv_item_z_type_and_share_tab = (TextView) convertView.findViewById(R.id.tv_item_z_type_and_share_tab);
			holder.tv_item_answer_cate_type = (TextView) convertView.findViewById(R.id.tv_item_answer_cate_type);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// With resize and no crop mode, Picasso scales the avatar to exactly 200x200 without
		// keeping its aspect ratio.
		Picasso.with(context).load(data.get(position).get("avater")).resize(200, 200).into(holder.answer_avatar);
		// The listener captures the final position of this bind, so each tap reports the row
		// currently shown.
		holder.answer_avatar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				callback.userInfo(position);
			}
		});
		holder.answer_info.setText(data.get(position).get("info"));
		holder.answer_name.setText(data.get(position).get("u_name"));

		// Price, answer count and follower count are shown as received, with a fixed unit suffix
		// appended to each.
		holder.answer_money.setText(data.get(position).get("problem_price") + "元提问");
		holder.answer_strip.setText(data.get(position).get("eavesdropping") + "个回答");
		holder.answer_degree.setText(data.get(position).get("follow") + "人关注");
		holder.tv_item_answer_cate_type.setText(data.get(position).get("cate_type"));
		// The " | " separator appears only when both parts are non-empty. For example, position
		// "X" with an empty name gives "X", and "X" with "Y" gives "X | Y". Both keys must be
		// present, or equals throws NullPointerException.
		if (data.get(position).get("company_posi").equals("") || data.get(position).get("company_name").equals(""))
		{

			holder.tv_item_answer_zw.setText(data.get(position).get("company_posi") + data.get(position).get("company_name"));
		} else
		{

			holder.tv_item_answer_zw.setText(data.get(position).get("company_posi") + " | " + data.get(position).get("company_name"));
		}
		// Uses the same joining rule for "z_type" and "share_tab".
		if (data.get(position).get("z_type").equals("") || data.get(position).get("share_tab").equals(""))
		{

			holder.tv_item_z_type_and_share_tab.setText(data.get(position).get("z_type") + data.get(position).get("share_tab"));
		} else
		{

			holder.tv_item_z_type_and_share_tab.setText(data.get(position).get("z_type") + " | " + data.get(position).get("share_tab"));
		}
		return convertView;
	}

	class ViewHolder
	{
		CircleImageView answer_avatar;
		TextView answer_name, answer_info, answer_money, answer_strip, answer_degree;
		TextView tv_item_answer_zw, tv_item_z_type_and_share_tab, tv_item_answer_cate_type;
	}

	/**
	 * Owner hook for avatar taps. It receives the tapped row's index.
	 */
	public interface UserCallback
	{
		void userInfo(int position);
	}
}

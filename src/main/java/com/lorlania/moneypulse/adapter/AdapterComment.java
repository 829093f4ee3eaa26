/*
 * Binds comment records, kept as string maps, to item_comment rows that show a name, comment text,
 * time and a "company | position" line. Each avatar is loaded with Picasso at 300x300,
 * center-cropped. Rows are reused through a ViewHolder kept in the view's tag. Tapping an avatar
 * hands that row's index to the CallData given at construction, so the owner finds the user in its
 * own copy of the same list.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterComment extends BaseAdapter
{

	private ArrayList<HashMap<String, String>> data;
	private Context context;
	/**
	 * Receives avatar taps. It is public, so the owner can swap it after construction.
	 */
	public CallData callData;

	public AdapterComment(Context ctx, ArrayList<HashMap<String, String>> data, CallData callData)
	{
		this.data = data;
		this.context = ctx;
		this.callData = callData;
	}

	@Override
	public int getCount()
	{

		// A null list gives an empty list view.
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
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder.tv_item_comment_name = (TextView) convertView.findViewById(R.id.tv_item_comment_name);
			holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.tv_item_gs = (TextView) convertView.findViewById(R.id.tv_item_gs);
			holder.tv_comment_addtime = (TextView) convertView.findViewById(R.id.tv_comment_addtime);
			holder.img_item_comment = (CircleImageView) convertView.findViewById(R.id.img_item_comment);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_item_comment_name.setText(data.get(position).get("nick"));
		holder.tv_comment_content.setText(data.get(position).get("comment"));
		holder.tv_comment_addtime.setText(data.get(position).get("addtime"));
		// The " | " separator is always added, so a missing key shows as "null" on one side of it.
		holder.tv_item_gs.setText(data.get(position).get("company_name") + " | " + data.get(position).get("company_posi"));
		// centerCrop needs a target size, which resize supplies; the image fills 300x300 and the
		// excess is cut off.
		Picasso.with(context).load(data.get(position).get("avater")).centerCrop().resize(300, 300).into(holder.img_item_comment);
		// A new listener is set on every bind and captures this call's final position, so a
		// recycled row reports the index it was last bound to.
		holder.img_item_comment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callData.UserInfo(position);
			}
		});
		return convertView;
	}
	class ViewHolder
	{

		TextView tv_item_comment_name;
		TextView tv_comment_content;
		TextView tv_item_gs;
		TextView tv_comment_addtime;
		CircleImageView img_item_comment;
	}
	/**
	 * Implemented by the list's owner. The int it receives is the row index in the list this
	 * adapter shares with it.
	 */
	public interface CallData
	{
		void UserInfo(int PostionUserInfo);
	}
}

/*
 * Shows a fixed two-entry share menu. shareText and shareIcons are parallel arrays indexed by row
 * position, so they must keep the same length and order. getCount and getItem use the label array,
 * and getView inflates list_item_share rows that are reused through a static ViewHolder.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlania.moneypulse.R;

public class AdapterShare extends BaseAdapter
{

	/**
	 * These labels set the row count. Each one pairs with the icon at the same index.
	 */
	private String[] shareText = { "微信好友", "朋友圈" };
	/**
	 * Must have at least as many entries as shareText, or getView throws
	 * ArrayIndexOutOfBoundsException for the extra rows.
	 */
	private int[] shareIcons = { R.drawable.icon_share_wechat, R.drawable.icon_share_wechat_friends };

	private Context context;

	public AdapterShare(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return shareText.length;
	}

	@Override
	public Object getItem(int position)
	{
		return shareText[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();
			// Inflating against the parent with attach set to false keeps the layout params of the
			// row's root while the list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_share, parent, false);

			holder.ivShareType = (ImageView) convertView.findViewById(R.id.iv_share_type);
			holder.tvShareType = (TextView) convertView.findViewById(R.id.tv_share_type);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ivShareType.setImageResource(shareIcons[position]);
		holder.tvShareType.setText(shareText[position]);

		return convertView;
	}

	static class ViewHolder
	{
		TextView tvShareType;
		ImageView ivShareType;

	}

}

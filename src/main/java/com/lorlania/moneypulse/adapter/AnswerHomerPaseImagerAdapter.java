/*
 * Shows a grid of local image files for an answer being composed, plus one extra trailing cell.
 * getCount returns the list size plus one; getView binds positions inside the list as photos and
 * the last position as the rl_reward_quiz_pdf cell, hiding every image view there. An entry equal
 * to "camera_default" shows the add image and hides the button image. Tapping the add image sends
 * the position to the CallTwoPosition callback's LookPhoto.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.callback.CallTwoPosition;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AnswerHomerPaseImagerAdapter extends BaseAdapter
{

	private ArrayList<String> data;
	private Context context;
	/**
	 * Receives the position of a tapped add image.
	 */
	private CallTwoPosition callontposition;

	public AnswerHomerPaseImagerAdapter(Context ctx, ArrayList<String> data, CallTwoPosition callontposition)
	{
		this.data = data;
		this.context = ctx;
		this.callontposition = callontposition;
	}

	@Override
	public int getCount()
	{

		// The extra slot is the trailing cell. For example, three paths give four cells: positions
		// 0 to 2 are photos and 3 is the trailing cell.
		return data == null ? 0 : data.size() + 1;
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
			convertView = mInflater.inflate(R.layout.item_answer_pase_imager, null);
			holder.image_answer_pase_button = (ImageView) convertView.findViewById(R.id.image_answer_pase_button);
			holder.img_answer_pase_photo_add = (ImageView) convertView.findViewById(R.id.img_answer_pase_photo_add);
			holder.img_answer_pase_photo = (ImageView) convertView.findViewById(R.id.img_answer_pase_photo);
			holder.rl_reward_quiz_pdf = (RelativeLayout) convertView.findViewById(R.id.rl_reward_quiz_pdf);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// This listener is attached on every bind, including the trailing cell, where the add
		// image is hidden and so cannot be tapped.
		holder.img_answer_pase_photo_add.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				callontposition.LookPhoto(position);
			}
		});
		// Only positions inside the list load a file. The "camera_default" entry is also passed to
		// Picasso as a File path.
		if (data != null && position < data.size())
		{

			if (data.get(position).equals("camera_default"))
			{
				holder.img_answer_pase_photo_add.setVisibility(View.VISIBLE);
				holder.image_answer_pase_button.setVisibility(View.GONE);

			} else
			{
				holder.img_answer_pase_photo_add.setVisibility(View.GONE);
				holder.image_answer_pase_button.setVisibility(View.VISIBLE);

			}
			// Each path is read as a local file and shown center-cropped at 300x300.
			Picasso.with(context).load(new File(data.get(position))).centerCrop().resize(300, 300).into(holder.img_answer_pase_photo);
		}
		// The trailing cell shows the extra layout and hides all three image views. Every other
		// cell hides the extra layout, because a recycled view may last have been the trailing
		// cell.
		if (data.size() == position)
		{
			holder.rl_reward_quiz_pdf.setVisibility(View.VISIBLE);
			holder.img_answer_pase_photo_add.setVisibility(View.GONE);
			holder.img_answer_pase_photo.setVisibility(View.GONE);
			holder.image_answer_pase_button.setVisibility(View.GONE);
		} else
		{

			holder.rl_reward_quiz_pdf.setVisibility(View.GONE);

		}

		return convertView;
	}

	class ViewHolder
	{
		ImageView image_answer_pase_button, img_answer_pase_photo_add, img_answer_pase_photo;
		RelativeLayout rl_reward_quiz_pdf;
	}

}

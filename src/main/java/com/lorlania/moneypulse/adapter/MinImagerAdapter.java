/*
 * Shows a grid of local image file paths as thumbnails loaded through Picasso. An entry equal to
 * "camera_default" is shown as an add tile. A tap on the delete button calls
 * CallTwoPosition.Delect(position), and a tap on the add view calls LookPhoto(position). The
 * adapter never edits the list itself, so the owner changes it and refreshes.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.callback.CallTwoPosition;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MinImagerAdapter extends BaseAdapter {
	/**
	 * File paths of the images, plus any "camera_default" marker entries.
	 */
	private ArrayList<String> data;
	private Context context;
	private CallTwoPosition callontposition;

	class ViewHolder {
		ImageView img_min_photo;
		ImageView image_min_button;
		ImageView img_min_photo_add;
	}

	public MinImagerAdapter(Context context, ArrayList<String> data,
			CallTwoPosition callontposition) {
		this.data = data;
		this.context = context;
		this.callontposition = callontposition;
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
			convertView = inflater.inflate(R.layout.min_img, null);
			holder.img_min_photo = (ImageView) convertView
					.findViewById(R.id.img_min_photo);
			holder.image_min_button = (ImageView) convertView
					.findViewById(R.id.image_min_button);
			holder.img_min_photo_add = (ImageView) convertView
					.findViewById(R.id.img_min_photo_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both listeners are replaced on each bind so a recycled cell reports its current
		// position.
		holder.image_min_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callontposition.Delect(position);
			}
		});
		holder.img_min_photo_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callontposition.LookPhoto(position);
			}
		});

		// This check keeps a recycled cell from reading past the list if the adapter is asked for
		// a position the list no longer holds.
		if (data != null && position < data.size()) {
			// "camera_default" marks the add-photo placeholder entry
			if (data.get(position).equals("camera_default")) {
				// The add tile hides the delete button and real photos show it; both branches set
				// both views for recycling.
				holder.img_min_photo_add.setVisibility(View.VISIBLE);
				holder.image_min_button.setVisibility(View.GONE);
			} else {
				holder.img_min_photo_add.setVisibility(View.GONE);
				holder.image_min_button.setVisibility(View.VISIBLE);
			}

			// The path is read as a local File. Picasso scales it to fill 300 by 300 pixels and
			// crops the overflow from the centre.
			Picasso.with(context).load(new File(data.get(position)))
					.centerCrop().resize(300, 300).into(holder.img_min_photo);
		}

		return convertView;
	}
}

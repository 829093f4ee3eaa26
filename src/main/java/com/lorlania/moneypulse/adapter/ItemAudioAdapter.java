/*
 * Backs a grid of attachment cells from a list of maps. A cell shows the PDF icon when "type" is
 * "1", the logo when there is no "url", and otherwise loads the url through Picasso with the logo
 * as placeholder and error image. The cell layout comes from getLayout, which a subclass can
 * override, and each tap passes the cell's position to the LookPhote callback given at
 * construction.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlania.moneypulse.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Attachment grid cells: rows with "type" ("1" PDF, shown as the PDF icon; otherwise an image whose
 * "url" is loaded as a thumbnail). A tap reports the position through LookPhote.
 */
public class ItemAudioAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private LookPhote lookPhote;

	public interface LookPhote {
		void LookPhote(int position);
	}

	public ItemAudioAdapter(Context context, ArrayList<HashMap<String, String>> data, LookPhote lookPhote) {
		this.context = context;
		this.data = data;
		this.lookPhote = lookPhote;
	}

	/** The cell layout; ItemPhotoAdapter uses its own. */
	protected int getLayout() {
		return R.layout.item_audio_file;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayout(), parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_file_image);
		String url = data.get(position).get("url");
		// The type check comes first, so a PDF row shows the icon even when it also carries a url.
		if ("1".equals(data.get(position).get("type"))) {
			image.setImageResource(R.drawable.ic_pdf);
		} else if (TextUtils.isEmpty(url)) {
			image.setImageResource(R.drawable.logo);
		} else {
			// fit() and centerCrop() scale the picture to the cell's measured size and crop what
			// overflows.
			Picasso.with(context).load(url).placeholder(R.drawable.logo).error(R.drawable.logo).fit().centerCrop().into(image);
		}
		// A new listener is set on every bind so that a recycled cell reports its current
		// position, not the one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lookPhote.LookPhote(position);
			}
		});
		return convertView;
	}
}

package com.lorlania.moneypulse.adapter;

import android.content.Context;

import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Attachment grid of an answer in the reward details list: ItemAudioAdapter's contract with a
 * larger cell.
 */
public class ItemPhotoAdapter extends ItemAudioAdapter {

	public ItemPhotoAdapter(Context context, ArrayList<HashMap<String, String>> data, LookPhote lookPhote) {
		super(context, data, lookPhote);
	}

	/**
	 * Only the layout differs. It must still contain item_file_image, which getView looks up.
	 */
	@Override
	protected int getLayout() {
		return R.layout.item_photo_file;
	}
}

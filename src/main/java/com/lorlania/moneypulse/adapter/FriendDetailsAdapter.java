package com.lorlania.moneypulse.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The editable work history of PerfectDataActivity; rows look like ExperienceAdapter's (the caller
 * handles item clicks).
 */
public class FriendDetailsAdapter extends ExperienceAdapter {

	/**
	 * Adds nothing to ExperienceAdapter: same row keys, layout and null-list handling.
	 */
	public FriendDetailsAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		super(context, data);
	}
}

/*
 * Holds a menu row's title and the drawable loaded from a resource id at construction;
 * TitleRightPopup reads both public fields directly.
 */
package com.lorlania.moneypulse.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Title and icon of a TitleRightPopup row.
 */
public class ActionItem {

	public CharSequence mTitle;
	public Drawable mDrawable;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
	}
}

/*
 * Each row is a TextView appended to the vertical LinearLayout that serves as the popup's content.
 * A row keeps the index it had when it was added. The popup is focusable and outside-touchable, so
 * it takes key focus while shown and closes when touched outside.
 */
package com.lorlania.moneypulse.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Drop-down menu under the header's right button: one row (icon + title) per added ActionItem; a
 * pick is reported with its position in adding order and closes the menu.
 */
public class TitleRightPopup extends PopupWindow {

	private Context context;
	private LinearLayout list;
	private OnItemOnClickListener listener;

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	public TitleRightPopup(Context context, int width, int height) {
		super(width, height);
		this.context = context;
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		setContentView(list);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addAction(final ActionItem item) {
		// The index is read before addView, so the first row gets 0, the second 1, and so on, in
		// adding order.
		final int position = list.getChildCount();
		TextView row = new TextView(context);
		// 12 dp in pixels (36 px at density 3) is used for the padding on every side and for the
		// gap between icon and text.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablePadding(pad);
		row.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
		row.setText(item.mTitle);
		row.setTextColor(0xFF333333);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is dismissed before the listener runs, so it is already closing when
				// the pick is reported.
				dismiss();
				if (listener != null) {
					// The listener field is read at click time, so a listener set after the rows
					// were added still receives picks.
					listener.onItemClick(item, position);
				}
			}
		});
		list.addView(row);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}

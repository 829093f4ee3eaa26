package com.lorlania.moneypulse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Grid measured to its full content height (for use inside lists and scroll views). A touch on no
 * item goes to the OnTouchInvalidPositionListener, whose result decides whether the grid consumes
 * it, so taps on the grid's empty part can reach the enclosing row.
 */
public class MyGridView extends GridView {

	private OnTouchInvalidPositionListener listener;

	public interface OnTouchInvalidPositionListener {
		boolean onTouchInvalidPosition(int action);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec; AT_MOST with it lets the
		// grid take its full content height instead of scrolling.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With a listener set, a touch outside every item never reaches GridView; the listener's
		// result is what dispatch sees.
		if (listener != null && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			return listener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}
}

/*
 * Instead of scrolling the view, the wheel keeps a current index plus a pixel offset. Drags feed
 * scrollItems directly. Flings run a Scroller whose deltas computeScroll feeds to the same method.
 * Once the finger is up and the offset is nonzero, computeScroll starts a 200 ms scroll back to
 * offset 0. scrollItems changes the index whenever the offset passes half an item, so listeners
 * fire during the motion, not only at rest. onDraw lays out the nearby item views and draws them
 * straight onto the canvas, without adding them as children.
 */
package com.lorlania.moneypulse.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lorlania.moneypulse.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: draws the adapter's item views around the current item, which sits between
 * two lines in the middle; drag and fling scroll it and it settles on the nearest item. Changing
 * listeners hear every change of the current item.
 */
public class WheelView extends View {

	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	/** Scroll distance of the drawn items from the current item's rest position, in pixels. */
	private int offset;
	/**
	 * This holds the Scroller y already passed to scrollItems. It is reset to 0 before each fling
	 * or settle, because both start the Scroller at y 0.
	 */
	private int lastY;
	/**
	 * True from a press until ACTION_UP or ACTION_CANCEL; the settle scroll waits until it is
	 * false.
	 */
	private boolean touching;
	private final int itemHeight;
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector detector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		linePaint.setColor(0xFFCCCCCC);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or settle, so the finger catches the wheel
				// where it is.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// GestureDetector's dy is the previous y minus the current y. It is positive when
				// the finger moves up, which raises the offset and brings later items into view.
				scrollItems((int) dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				lastY = 0;
				// The fling starts at y 0 with the negated velocity, so an upward fling (negative
				// vy) produces growing y, meaning later items. The wide bounds let friction end
				// it, unless scrollItems stops it first at an end.
				scroller.fling(0, 0, 0, (int) -vy, 0, 0, -1000000, 1000000);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// A new adapter starts at item 0 with no offset or running scroll, and no change listener
		// is called.
		currentItem = 0;
		offset = 0;
		scroller.forceFinished(true);
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items the call is ignored. Otherwise the index is clamped and any
		// drag offset is dropped; for example, 12 on a 10-item adapter becomes 9.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		offset = 0;
		setCurrent(Math.max(0, Math.min(index, count - 1)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void setCurrent(int index) {
		int old = currentItem;
		// Listeners run only when the index actually changes, in the order they were added.
		currentItem = index;
		if (old != index) {
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	/** Moves the items by dy pixels (positive = towards later items), stopping at both ends. */
	private void scrollItems(int dy) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Example with 120 px items, 10 items, index 4 and offset 0: dy 70 gives 70, which is
		// above 60. The first loop then makes the offset -50 and the index 5.
		offset += dy;
		int index = currentItem;
		while (offset > itemHeight / 2 && index < count - 1) {
			offset -= itemHeight;
			index++;
		}
		while (offset < -itemHeight / 2 && index > 0) {
			offset += itemHeight;
			index--;
		}
		// At either end the extra pull is discarded and any fling is stopped, so the wheel cannot
		// go past the first or last item. With no items, count - 1 is -1, so the offset is always
		// cleared.
		if ((index == 0 && offset < 0) || (index >= count - 1 && offset > 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		setCurrent(index);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This is computed before the detector sees the event, so a fling reported on ACTION_UP
		// already runs with touching false.
		touching = event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL;
		detector.onTouchEvent(event);
		if (!touching) {
			// The redraw after release calls computeScroll, which starts the settle when the
			// offset is not 0.
			invalidate();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// While a fling or settle runs, only the change in y since the last frame is applied, so
		// no distance is counted twice.
		if (scroller.computeScrollOffset()) {
			scrollItems(scroller.getCurrY() - lastY);
			lastY = scroller.getCurrY();
			invalidate();
		} else if (!touching && offset != 0) {
			lastY = 0;
			// The settle runs from y 0 to -offset over 200 ms. For offset 30, scrollItems receives
			// -30 in total and the offset ends at 0.
			scroller.startScroll(0, 0, 0, -offset, 200);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The natural height is one item slot per visible item, for example 5 × 40 dp, unless the
		// parent's spec says otherwise.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// top is the upper edge of the centred slot, where the current item rests; the two lines
		// below frame this slot.
		int top = (getHeight() - itemHeight) / 2;
		if (adapter != null) {
			// One extra item is drawn on each side. With 5 visible this covers current - 3 to
			// current + 3, so items partly scrolled in are also drawn.
			int half = visibleItems / 2 + 1;
			for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < adapter.getItemsCount(); i++) {
				View item = adapter.getItem(i, null, null);
				item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				item.layout(0, 0, getWidth(), itemHeight);
				canvas.save();
				// Item i sits (i - current) slots from the centre slot and is shifted up by
				// offset. With 120 px items and offset 30, the next item is drawn at top + 90.
				canvas.translate(0, top + (i - currentItem) * itemHeight - offset);
				item.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}
}

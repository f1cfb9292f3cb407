/*
 * Draws a vertical picker of adapter items, with the current item centred on a highlight band and
 * up to two neighbours above and below it, and turns touches into changes of that item. The row
 * height is twice the adapter's text size, and measuring, drawing and touch handling all derive
 * from it. setCurrentItem is the path by which code and touches change the item and the one that
 * notifies listeners; setViewAdapter resets the item to 0 without notifying them.
 */
package com.norrato.android.myfuelup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.norrato.android.myfuelup.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that shows its items as a wheel: the current item in the middle, its neighbours above
 * and below. Dragging turns the wheel one item per row height.
 */
public class WheelView extends View {

	/**
	 * Five rows give offsets -2 to 2 around the middle and set the wanted height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	/**
	 * The y position at which the last whole row step was counted, not the y of the previous
	 * event.
	 */
	private float lastY;
	/**
	 * Set once a drag has turned the wheel, so the lift that ends it is not read as a tap.
	 */
	private boolean moved;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Resets to the first item silently, without notifying listeners.
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes an item current. An index outside the items is ignored; listeners hear of a real
	 * change only, after it is made.
	 */
	public void setCurrentItem(int index) {
		// An unchanged index also returns here, so listeners never receive equal old and new
		// values.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float rowHeight() {
		// With no adapter, 18 sp is used: at a scaledDensity of 2 that is a 36 px text size and a
		// 72 px row.
		return (adapter == null ? 18 * getResources().getDisplayMetrics().scaledDensity : adapter.getTextSizePx()) * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, a 72 px row gives 360 px plus padding; resolveSize still respects an exact
		// or at-most height from the parent.
		int height = (int) (rowHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (adapter == null) {
			return;
		}
		float row = rowHeight();
		float middle = getHeight() / 2f;
		paint.setColor(Color.rgb(0xFF, 0xE0, 0xB2));
		// The band is one row tall, centred on the view's middle.
		canvas.drawRect(0, middle - row / 2, getWidth(), middle + row / 2, paint);
		paint.setTextSize(adapter.getTextSizePx());
		// Only the horizontal gravity bits count, and anything other than left or right is
		// centred.
		int align = adapter.getTextAlign() & Gravity.HORIZONTAL_GRAVITY_MASK;
		paint.setTextAlign(align == Gravity.LEFT ? Paint.Align.LEFT : align == Gravity.RIGHT ? Paint.Align.RIGHT
				: Paint.Align.CENTER);
		float x = align == Gravity.LEFT ? getPaddingLeft() : align == Gravity.RIGHT ? getWidth() - getPaddingRight()
				: getWidth() / 2f;
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
				// Subtracting half of descent plus ascent, where ascent is negative, centres the
				// glyphs vertically on the row's centre line.
				float baseline = middle + offset * row - (paint.descent() + paint.ascent()) / 2;
				canvas.drawText(adapter.getItemText(index), x, baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging upward gives a positive value and moves to higher indexes; e.g. with a 72
			// px row, a 150 px drag gives 2 steps, and lastY moves 144 px, keeping the 6 px left
			// over toward the next step.
			int steps = (int) ((lastY - event.getY()) / rowHeight());
			if (steps != 0) {
				lastY -= steps * rowHeight();
				moved = true;
				// The index is clamped to the valid range, so a hard drag stops at the first or
				// last item.
				setCurrentItem(Math.max(0, Math.min(adapter == null ? 0 : adapter.getItemsCount() - 1, currentItem + steps)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			float fromMiddle = event.getY() - getHeight() / 2f;
			// A gesture that turned the wheel is a drag; only one that didn't is a tap on a row.
			if (!moved && Math.abs(lastY - event.getY()) < rowHeight() / 4 && Math.abs(fromMiddle) > rowHeight() / 2) {
				// The tapped row is found by rounding the distance to whole rows: with a 72 px
				// row, 100 px below the middle gives (100 + 36) / 72 = 1, one item down; an index
				// past either end is ignored by setCurrentItem.
				setCurrentItem(currentItem + (int) Math.signum(fromMiddle) * (int) ((Math.abs(fromMiddle) + rowHeight() / 2) / rowHeight()));
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}

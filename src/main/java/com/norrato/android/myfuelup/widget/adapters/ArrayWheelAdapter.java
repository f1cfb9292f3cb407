package com.norrato.android.myfuelup.widget.adapters;

import android.content.Context;
import android.view.Gravity;

/**
 * The items of a wheel, taken from an array, and how their text is drawn.
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;
	private final float density;
	private int textSize = 18;
	private int textAlign = Gravity.CENTER;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
		// scaledDensity includes the user's font scale, so a size given in sp grows with that
		// setting as well as with the screen.
		this.density = context.getResources().getDisplayMetrics().scaledDensity;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItemText(int index) {
		// String.valueOf gives "null" for a null item rather than throwing.
		return String.valueOf(items[index]);
	}

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public float getTextSizePx() {
		// For example, the default 18 sp at a scaledDensity of 2.0 gives 36 px.
		return textSize * density;
	}

	/** Gravity of the item text: CENTER, LEFT or RIGHT. */
	public void setTextAlign(int gravity) {
		this.textAlign = gravity;
	}

	public int getTextAlign() {
		return textAlign;
	}
}

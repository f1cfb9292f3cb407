package com.norrato.android.myfuelup.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.norrato.android.myfuelup.activities.GroceryListActivity;

/**
 * A day count field of the grocery list: dismissing the keyboard commits the count, as Done does.
 */
public class CustomEditText extends EditText {

	private GroceryListActivity activity;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(GroceryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The keyboard sees Back before the activity does. Acting on ACTION_UP alone reloads once
		// per press. Until setActivity is called, nothing reloads.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && activity != null) {
			activity.reloadGrocery();
		}
		// Passing the event on still lets the keyboard close.
		return super.onKeyPreIme(keyCode, event);
	}
}

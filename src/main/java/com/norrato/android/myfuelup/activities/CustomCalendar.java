/*
 * A screen whose setupView only sets the custom calendar layout.
 */
package com.norrato.android.myfuelup.activities;

import com.roomorama.caldroid.CaldroidFragment;
import com.norrato.android.myfuelup.R;

public class CustomCalendar extends BaseActivity
{
	private CaldroidFragment dialogCaldroidFragment;

	@Override
	protected void setupView ()
	{
		setContentView(R.layout.custom_calendar);
	}
}

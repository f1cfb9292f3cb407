package com.norrato.android.myfuelup.customcontrols;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The menu drawer of the grocery list screen.
 */
public class AppDrawer extends DrawerLayout {

	/**
	 * Only the layout-inflation constructor exists, so this drawer can't be created from code.
	 */
	public AppDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

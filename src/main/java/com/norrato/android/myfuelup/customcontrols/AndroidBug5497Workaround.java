/*
 * Attach it with assistActivity after setContentView. The listener it registers then runs for the
 * life of the view tree, and no reference has to be kept. On each layout pass it measures the
 * visible window height. When that height changes, it sets the content height to it if more than a
 * quarter of the screen is hidden, and back to match parent otherwise.
 */
package com.norrato.android.myfuelup.customcontrols;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen page usable above the soft keyboard: the content is resized to the part of
 * the window the keyboard leaves visible.
 */
public class AndroidBug5497Workaround {

	private final View content;
	private final FrameLayout.LayoutParams params;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
		content = frame.getChildAt(0);
		params = (FrameLayout.LayoutParams) content.getLayoutParams();
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				resizeToVisibleFrame();
			}
		});
	}

	private void resizeToVisibleFrame() {
		Rect visible = new Rect();
		content.getWindowVisibleDisplayFrame(visible);
		int usableHeight = visible.bottom - visible.top;
		if (usableHeight != usableHeightPrevious) {
			int fullHeight = content.getRootView().getHeight();
			// For example, with a root of 1920 and 1000 visible, 920 hidden is more than 480, so
			// the height becomes 1000. With 1800 visible, only 120 is hidden, so it goes back to
			// match parent.
			params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
			content.requestLayout();
			// Remembering the height means the layout pass that requestLayout causes does not
			// resize again.
			usableHeightPrevious = usableHeight;
		}
	}
}

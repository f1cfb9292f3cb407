/*
 * Builds and shows an AlertDialog in a single call per method, returning nothing, so a caller
 * cannot dismiss the dialog later. A button given a null listener just closes the dialog.
 */
package com.norrato.android.myfuelup.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norrato.android.myfuelup.R;

/**
 * Shows the app's alerts and confirmations.
 */
public final class AlertHelper {

	private AlertHelper() {
	}

	public static void showMessageAlert(Context context, String title, String message) {
		// Uses "OK" as the single button's text.
		showMessageAlert(context, title, message, "OK");
	}

	/**
	 * The context must be able to show a window, such as an Activity.
	 */
	public static void showMessageAlert(Context context, String title, String message, String buttonText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, null).show();
	}

	public static void showWarningMessageAlert(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("Warning").setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message).setPositiveButton("OK", null).show();
	}

	public static void showWarningMessageAlertLight(Context context, String message) {
		// Differs from the warning above only in its light theme and in having no icon.
		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("Warning")
				.setMessage(message).setPositiveButton("OK", null).show();
	}

	/**
	 * An alert with the app icon and two buttons: the first continues, the second goes premium.
	 */
	public static void showMessageAlertWithIcon(Context context, String title, String message,
			DialogInterface.OnClickListener first, DialogInterface.OnClickListener second) {
		// The positive button, "Continue", runs first; the negative one, "Go Premium", runs
		// second; either may be null.
		new AlertDialog.Builder(context).setTitle(title).setIcon(R.drawable.ic_launcher).setMessage(message)
				.setPositiveButton("Continue", first).setNegativeButton("Go Premium", second).show();
	}

	public static void createAndShowConfirmationDialog(Context context, String title, String message,
			String positiveText, String negativeText, DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, boolean cancelable) {
		// With cancelable false, the back key and touches outside do nothing, so only one of the
		// two buttons closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative).show();
	}
}

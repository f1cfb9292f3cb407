/*
 * Handles the HTTP reply to a tracking data submit. Unless the capture-screen flag is set, it
 * shows the progress dialog while the request runs. On success it parses the JSON body into
 * SubmitTrackingDataResult, logs it and calls onSubmitted, which subclasses override. On failure
 * it logs the error and, outside the capture screen, shows an alert. Both setters must be called
 * before the request starts, since onStart reads the flag and both result callbacks read the
 * submitted date.
 */
package com.norrato.android.myfuelup.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrato.android.myfuelup.customcontrols.TransparentProgressDialog;
import com.norrato.android.myfuelup.model.SubmitTrackingDataResult;
import com.norrato.android.myfuelup.model.TrackingDataSubmit;

import org.apache.http.Header;

/**
 * Handles the reply to a tracking data submit or update. From the capture screen, which has
 * already closed, it shows no progress.
 */
public class TrackingDataSubmitHandler extends AsyncHttpResponseHandler {

	private static final String TAG = "TrackingDataSubmit";
	private final Context context;
	/**
	 * Shown and dismissed only when fromCaptureActivity is false.
	 */
	private final TransparentProgressDialog progDlg;
	private boolean fromCaptureActivity;
	private TrackingDataSubmit trackingDataSubmit;

	public TrackingDataSubmitHandler(Context context, TransparentProgressDialog progDlg) {
		this.context = context;
		this.progDlg = progDlg;
	}

	public void setFromCaptureActivity(boolean fromCaptureActivity) {
		this.fromCaptureActivity = fromCaptureActivity;
	}

	public void setTrackingDataSubmit(TrackingDataSubmit trackingDataSubmit) {
		this.trackingDataSubmit = trackingDataSubmit;
	}

	@Override
	public void onStart() {
		if (!fromCaptureActivity) {
			progDlg.show();
		}
	}

	@Override
	public void onFinish() {
		// The isShowing check skips a dialog that has already been closed.
		if (!fromCaptureActivity && progDlg.isShowing()) {
			progDlg.dismiss();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The body is decoded with the platform's default charset before Gson parses it.
		SubmitTrackingDataResult result = new Gson().fromJson(new String(responseBody), SubmitTrackingDataResult.class);
		Log.i(TAG, trackingDataSubmit.getTrackingData().getDate() + ": " + result.getStatusMessage());
		onSubmitted(result);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Log.e(TAG, "Tracking data of " + trackingDataSubmit.getTrackingData().getDate() + " not saved", error);
		// The capture screen has closed by now, so no alert is shown there.
		if (!fromCaptureActivity) {
			AlertHelper.showMessageAlert(context, "Error", "Your tracking could not be saved. Please try again.");
		}
	}

	/**
	 * Called once the server has taken the day's data.
	 */
	protected void onSubmitted(SubmitTrackingDataResult result) {
	}
}

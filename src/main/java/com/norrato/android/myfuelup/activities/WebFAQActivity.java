/*
 * Shows the FAQ web page in an embedded WebView under a title bar whose menu button is hidden and
 * whose close icon ends the activity. setupView inflates the layout, wires the views, turns on
 * JavaScript and DOM storage, then loads a fixed page. The inner WebViewClient shows the inherited
 * progress dialog when a page starts and dismisses it when the page finishes. The back key first
 * walks back through the WebView's history. A second inner JSON response handler parses a user
 * profile with Gson, stores it through LoginWithEmailActivity, closes this screen and opens the
 * fuel screen.
 */
package com.norrato.android.myfuelup.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.customcontrols.AndroidBug5497Workaround;
import com.norrato.android.myfuelup.model.UserProfile;

import org.apache.http.Header;
import org.json.JSONObject;

public class WebFAQActivity extends BaseActivityWithMenu {

	private TextView lblTitle;
	private ImageView btnMenu;
	private ImageView imgClose;

	private WebView webView;



	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setupView() {
		// Must come before the findViewById calls below, because they look up views inside this
		// layout and would return null otherwise.
		setContentView(R.layout.webview); 

		lblTitle = (TextView) findViewById(R.id.lblTitle);
		btnMenu = (ImageView) findViewById(R.id.btnMenu);
		imgClose = (ImageView) findViewById(R.id.imgClose);
		
		btnMenu.setVisibility(View.GONE);
		imgClose.setVisibility(View.VISIBLE);
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lblTitle.setText(getString(R.string.web_faq));

		webView = (WebView) findViewById(R.id.webView); 
		webView.setWebViewClient(new FAQClient()); 
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl("https://www.mealplanner.example/landing.do?page=info&select=faq");
		AndroidBug5497Workaround.assistActivity(this);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false; 
		// canGoBack is checked so that, on the first loaded page, the key falls through to the
		// superclass handling instead of being swallowed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& webView.canGoBack())
		{
			webView.goBack();
			isHandle = true; 
		}
		else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}
	private class FAQClient extends WebViewClient
	{ 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progDlg.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The null and isShowing checks let onPageFinished run more than once for a page load
			// without trying to dismiss a dialog that is already hidden.
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();

			}
			super.onPageFinished(view, url);
		} 
	}

	private class UserProfileHandler extends JsonHttpResponseHandler {

		@Override
		public void onFinish() {
			super.onFinish();
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();

			}
		}

		@Override
		public void onStart() {
			super.onStart();
			progDlg.show();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Gson gson = new Gson();
			LoginWithEmailActivity.setUserProfile(gson.fromJson(response.toString(), UserProfile.class));
			// finish is called before starting the next screen, so this activity leaves the back
			// stack and pressing back from the fuel screen won't return here.
			finish();
			Intent myFuelIntent = new Intent(WebFAQActivity.this, MyFuelActivity.class); 
			startActivity(myFuelIntent);
		}
	}

}

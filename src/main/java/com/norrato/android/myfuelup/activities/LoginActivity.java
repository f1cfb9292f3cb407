/*
 * Runs the sign-in screen, where a user signs in through Facebook (optionally with a promo code)
 * or moves on to the email sign-in screen, and either route requires the terms toggle to be
 * checked. With a promo code, the Facebook route first validates the code through
 * CheckPromoCodeHandler, then logs in, reads the Facebook profile and registers through
 * LoginFacebookHandler. Without a code it fetches the account directly through UserProfileHandler.
 * UserProfileHandler then opens either the diet setup screen or the main screen and records
 * first-use data in shared preferences. The promo code text is saved in onPause and restored in
 * setupView.
 */
package com.norrato.android.myfuelup.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.optimizely.Optimizely;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.model.UserProfile;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Obtained in setupView, and fed every activity result in onActivityResult so that a login
	 * started by login() can reach onLoginListener.
	 */
	private SimpleFacebook mSimpleFacebook;
	private ImageView btnFacebook;
	private ImageView btnLogin;
	private EditText txtPromoCode;
	private ToggleButton tgbTermAndService;
	private TextView txtTermAndService;
	
	@Override
	protected void setupView() {
		setContentView(R.layout.login);
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		txtTermAndService = (TextView) findViewById(R.id.txtTermAndService);
		tgbTermAndService = (ToggleButton)findViewById(R.id.tgbTermAndService);
		txtPromoCode = (EditText)findViewById(R.id.txtPromoCode);
		btnFacebook = (ImageView)findViewById(R.id.btnFacebook);
		btnLogin = (ImageView)findViewById(R.id.btnLogin);
		btnFacebook.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		// The toggle starts checked, and the listener is attached only afterwards, so these three
		// styling calls repeat the listener's checked branch by hand to give the initial look.
		tgbTermAndService.setChecked(true);
		tgbTermAndService.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		tgbTermAndService.setTextColor(getResources().getColor(android.R.color.white));
    	tgbTermAndService.setPadding(5, 0, 0, 0);
		// Moves the label with the state: checked puts it left-aligned in white with 5 pixels of
		// left padding, and unchecked puts it right-aligned in black with 5 pixels of right
		// padding.
		tgbTermAndService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (isChecked) {
					tgbTermAndService.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
					tgbTermAndService.setTextColor(getResources().getColor(android.R.color.white));
		        	tgbTermAndService.setPadding(5, 0, 0, 0);
				}
				else {
					tgbTermAndService.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
					tgbTermAndService.setTextColor(getResources().getColor(android.R.color.black));
		        	tgbTermAndService.setPadding(0, 0, 5, 0);
				}
			}
		});
		
		txtTermAndService.setText(Html.fromHtml("I have read and agree to the <a href=\"http://www.appvendor.example/mobileterms\">Disclaimer/Term of Service</a> and <a href=\"http://www.appvendor.example/mobileprivacy\">Privacy Policy</a>"));
		
		// Without LinkMovementMethod the two anchors from Html.fromHtml would show as links but
		// would not respond to taps.
		txtTermAndService.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Only onLogin moves the flow forward, to the profile fetch. The other callbacks just log.
		onLoginListener = new OnLoginListener() {
			@Override
			public void onLogin() {
				Log.e("login with facebook", "Successfully");
				getFacebookUserProfile();
			}
			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
			}
			@Override
			public void onThinking() {
				Log.e("login with facebook", "I'm thinking");
			}
			@Override
			public void onException(Throwable throwable) {
				throwable.printStackTrace();
				Log.e("login with facebook", throwable.getMessage());
			}
			
			@Override
			public void onFail(String reason) {
				Log.e("login with facebook", reason);
			}
		};
		
		// Reads the value that onPause writes. The empty default means the field is filled only
		// when a non-empty code was saved.
		String savedPromoCode = getApplicationContext().getSharedPreferences("MyFuelUp", 0).getString("promo_code", "");
		if (savedPromoCode != null && !savedPromoCode.equals("")) {
			txtPromoCode.setText(savedPromoCode);
		}

        // Optimizely Integration
        Optimizely.setEditGestureEnabled(false);
        Optimizely.setVerboseLogging(true);
        // Started with the key from string resources and the Application object rather than this
        // activity.
        Optimizely.startOptimizely(getString(R.string.optimizely_key), getApplication());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets SimpleFacebook finish a login it started and then call
		// onLoginListener.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	}
	
	private void onFacebookClick() {
		// Disabled so that repeated taps do not start parallel requests. The failure handlers and
		// onResume turn it back on.
		btnFacebook.setEnabled(false);
		// An empty code skips the server check, and loginToFacebook checks the terms toggle
		// itself. A non-empty code is checked against the toggle here before it is validated.
		if (TextUtils.isEmpty(txtPromoCode.getText().toString())){
			loginToFacebook();
		}
		else {
			if (tgbTermAndService.isChecked()) {
				CheckPromoCodeHandler checkPromoCodeHandler = new CheckPromoCodeHandler();
				RestClientService.checkPromocode(txtPromoCode.getText().toString(), checkPromoCodeHandler);
			}
			else {
				AlertHelper.showWarningMessageAlert(this, getResources().getString(R.string.accept_term_service_message));
				btnFacebook.setEnabled(true);
			}
		}
	}
	
	/**
	 * Called both from onFacebookClick and from CheckPromoCodeHandler when the code is accepted.
	 * An existing session goes straight to the profile fetch, while a new login reaches it through
	 * onLogin.
	 */
	private void loginToFacebook() {
		if (tgbTermAndService.isChecked()) {
			if (mSimpleFacebook.isLogin()) {
				getFacebookUserProfile();
			}
			else {
				mSimpleFacebook.login(onLoginListener);
			}
		}
		else {
			AlertHelper.showWarningMessageAlert(this, getResources().getString(R.string.accept_term_service_message));
		}
	}
	
	private void onEmailClick() {
		// The email route ignores the promo code field and only opens LoginWithEmailActivity.
		if (tgbTermAndService.isChecked()) {
			Intent loginWithEmailIntent = new Intent(this, LoginWithEmailActivity.class);
			startActivity(loginWithEmailIntent);
		}
		else {
			AlertHelper.showWarningMessageAlert(this, getResources().getString(R.string.accept_term_service_message));
		}
	}
	
	public void onLearnMoreClick(View v) {
		FunctionUtils.openUrl(this, "http://www.appvendor.example/landing.do?page=info&select=faq");
	}
	
	/**
	 * Stores the Facebook id under "userId" before any server call, because showCreatedUserAlert
	 * and UserProfileHandler read it back from preferences.
	 */
	private void getFacebookUserProfile() {
		SimpleFacebook.getInstance().getProfile(new OnProfileListener() {
			@Override
			public void onThinking() {
				Log.e("get profile with facebook", "thinking");
			}
			@Override
			public void onException(Throwable throwable) {
				throwable.printStackTrace();
				Log.e("get profile with facebook", throwable.getMessage());
			}
			@Override
			public void onFail(String reason) {
				Log.e("get profile with facebook", reason);
			}
			
			@Override
			public void onComplete(Profile response) {
				Log.e("Facebook profile id", "My profile id = " + response.getId());
				FunctionUtils.savePrefValue(LoginActivity.this, "userId", response.getId());
					// This check trims but onFacebookClick's does not, so a code of "  " passes
					// the promo check there and is then treated as empty here, which fetches the
					// existing account instead of registering.
					if (TextUtils.isEmpty(txtPromoCode.getText().toString().trim()) ){
						UserProfileHandler response_handler = new UserProfileHandler();
						RestClientService.getUserInfoViaFacebook(response.getId(), response_handler);
					} else {
						LoginFacebookHandler facebookHandler = new LoginFacebookHandler();
						RestClientService.loginFacebook(response.getId(), txtPromoCode.getText().toString(), facebookHandler);
				}
			}
		});
	}
	
	/**
	 * Tapping Ok always fetches the account for the stored Facebook id, so navigation after
	 * registration goes through UserProfileHandler.
	 */
	private void showCreatedUserAlert(String title, String message) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	    alertbox.setTitle(title);
	    alertbox.setMessage(message);
	    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		UserProfileHandler response_handler = new UserProfileHandler();
	    		RestClientService.getUserInfoViaFacebook(FunctionUtils.loadPrefValue(getApplicationContext(), "userId"), response_handler);
	    	}
	    });
	    alertbox.show();
	}
	
	@Override
	protected void onResume() {
		// Re-enables both buttons on return, for example from the email screen or a finished
		// request.
		super.onResume();
		btnFacebook.setEnabled(true);
		btnLogin.setEnabled(true);
	}
	
	
	@Override
	public void onClick(View v) {
		// Both buttons are wired to this single listener in setupView, so dispatch is by view id.
		switch (v.getId()) {
		case R.id.btnFacebook:
			onFacebookClick();
			break;
		case R.id.btnLogin:
			onEmailClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Validates the promo code before the Facebook login. The progress dialog is shown on start
	 * and dismissed on finish, and each failure overload re-enables both buttons.
	 */
	private class CheckPromoCodeHandler extends JsonHttpResponseHandler {
		@Override
		public void onFinish() {
			super.onFinish();
			// Hide the progress dialog
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Show the progress dialog
			progDlg.show();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			btnFacebook.setEnabled(true);
			btnLogin.setEnabled(true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			btnFacebook.setEnabled(true);
			btnLogin.setEnabled(true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			btnFacebook.setEnabled(true);
			btnLogin.setEnabled(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.e("calling service", response.toString());
			try {
				String statusMessage = "";
				// statusMessage is optional here and defaults to "", but a missing statusCode
				// throws JSONException and ends in the catch with no alert.
				if(response.has("statusMessage"))
					statusMessage = response.getString("statusMessage");
				String sttCode = response.getString("statusCode");
				// Code "1" continues to loginToFacebook. Code "0" shows a fixed message, and
				// "1008" or "-1" show the server message. Any other code does nothing.
				if (sttCode.equals("0")) {
					AlertHelper.showMessageAlert(LoginActivity.this, "", "The Promo Code entered was not recognized or has expired. Please remove or try again.");
				}
				else if (sttCode.equals("1")) {
					loginToFacebook();
				}
				else if (sttCode.equals("1008") || sttCode.equals("-1")) {
					AlertHelper.showMessageAlert(LoginActivity.this, "", statusMessage);
				}
			} catch (JSONException e) {					
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Registers the Facebook id with the promo code. It uses the same progress and failure
	 * handling as CheckPromoCodeHandler.
	 */
	private class LoginFacebookHandler extends JsonHttpResponseHandler {
		@Override
		public void onFinish() {
			super.onFinish();
			// Hide the progress dialog
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Show the progress dialog
			progDlg.show();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			btnFacebook.setEnabled(true);
			btnLogin.setEnabled(true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			btnFacebook.setEnabled(true);
			btnLogin.setEnabled(true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			btnFacebook.setEnabled(true);
			btnLogin.setEnabled(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.e("calling service", response.toString());
			try {
				// Unlike CheckPromoCodeHandler, this requires statusMessage, so a response without
				// it falls into the catch.
				String statusMessage = response.getString("statusMessage");
				String sttCode = response.getString("statusCode");
				// Every code except "1007" and "-1" shows the created-user alert, whose Ok
				// continues to the account fetch. "1007" and "-1" only show the message, which
				// stops the flow there.
				if (sttCode.equals("0") || sttCode.equals("2")) {
					showCreatedUserAlert("", statusMessage);	
				}
				else if (sttCode.equals("1007") || sttCode.equals("-1")) {
					AlertHelper.showMessageAlert(LoginActivity.this, "", statusMessage);
				}
				else {
					showCreatedUserAlert("", statusMessage);
				}
			} catch (JSONException e) {					
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the account for the Facebook id and picks the next screen. Only the JSONObject
	 * failure overload is overridden, and it still opens the diet setup screen.
	 */
	private class UserProfileHandler extends JsonHttpResponseHandler {
		@Override
		public void onFinish() {
			super.onFinish();
			// Hide the progress dialog
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Show the progress dialog
			progDlg.show();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Intent myFuelIntent = new Intent(LoginActivity.this, WebGenerateDietActivity.class);
			startActivity(myFuelIntent);
			btnFacebook.setEnabled(true);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Gson gson = new Gson();					
			// The parsed profile is kept through LoginWithEmailActivity's static setter, so later
			// screens read it from there.
			LoginWithEmailActivity.setUserProfile(gson.fromJson(response.toString(), UserProfile.class));
            // A profile with neither appVersion nor signupDate is treated as not set up and is
            // sent to diet generation. Any other profile goes to the main screen.
            if (LoginWithEmailActivity.getUserProfile(LoginActivity.this).getAppVersion() == null && LoginWithEmailActivity.getUserProfile(LoginActivity.this).getSignupDate() == null){
                Intent myFuelIntent = new Intent(LoginActivity.this, WebGenerateDietActivity.class);
                startActivity(myFuelIntent);
            }
            else{
                //check first time login
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyFuelUp", 0);
                String userId = FunctionUtils.loadPrefValue(getApplicationContext(), "userId");
                // The flag key includes the user id, so each account on the device gets its own
                // first-use record. For example, id "42" uses "is_first_time_using_app42", and the
                // default of true means only that id's first login enters this branch.
                boolean isFirstTimeUsing = prefs.getBoolean("is_first_time_using_app" + userId, true);
                if (isFirstTimeUsing) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("is_first_time_using_app" + userId, false);
                    editor.commit();
                    // Written only on the first login for this id, so later logins keep the
                    // original start date.
                    editor = prefs.edit();
                    editor.putString("date_start_using_app" + userId, DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
                    editor.commit();
                }
                Intent myFuelIntent = new Intent(LoginActivity.this, MyFuelActivity.class);
                startActivity(myFuelIntent);
            }
		}
	}
	
	/**
	 * Assigned in setupView and passed to login() in loginToFacebook.
	 */
	private OnLoginListener onLoginListener;
	
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyFuelUp", 0);
		SharedPreferences.Editor editor = prefs.edit();
		// Saves the current text even when it is empty, so clearing the field also clears the
		// value restored next time.
		editor.putString("promo_code", txtPromoCode.getText().toString());
		editor.commit();
	}
}

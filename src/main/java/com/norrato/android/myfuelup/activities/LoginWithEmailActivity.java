/*
 * Signs a user in by email and password. The form is prefilled from the "MyFuelUp" preferences,
 * validated, and sent through RestClientService.login. LoginHandler reads the server's statusCode
 * and statusMessage. In the accepted cases it requests the profile with UserProfileHandler, which
 * stores it in the static userProfile and calls handleLoginSuccessfully to persist credentials and
 * open the next screen. The profile and sessionPassword are static, so other activities can read
 * them through the static getters. The login button stays disabled while a login request is in
 * flight.
 */
package com.norrato.android.myfuelup.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.model.UserProfile;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;
import com.norrato.android.myfuelup.util.ValidationUtils;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithEmailActivity extends BaseActivity {
    private EditText txtEmail;
    private EditText txtPassword;
    private EditText txtPromoCode;
    private TextView lblInstruction;
    private TextView btnCancel;
    private TextView btnLogin;
    private TextView lblForgetPass;
    /**
     * Shared across the process: set by UserProfileHandler after a successful profile fetch or by
     * setUserProfile, and read by handleLoginSuccessfully and getUserProfile; it stays null until
     * one of those runs.
     */
    private static UserProfile userProfile = null;
    // The signed-in password, kept in memory only: it is stored only if the user chose to save it.
    private static String sessionPassword = null;
    
    @Override
    protected void setupView() {
        setContentView(R.layout.login_with_email);
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        lblInstruction = (TextView) findViewById(R.id.lblInstruction);
        btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnLogin = (TextView) findViewById(R.id.btnLogin);
        lblForgetPass = (TextView) findViewById(R.id.lblForgetPass);
        txtPromoCode = (EditText) findViewById(R.id.txtPromoCode);
        
        lblInstruction.setText(R.string.login_instruction);
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelClick(v);
            }
        });
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isConnectedToInternet comes from the base activity; when it returns false the
                // tap does nothing here.
                if(isConnectedToInternet())
                    onLoginClick();
            }
        });
        
        lblForgetPass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onForgetPassClick(v);
            }
        });
        
        //Load stored user email and password
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyFuelUp", MODE_PRIVATE);
        // Missing keys default to the empty string, so a first launch shows empty fields rather
        // than null text.
        String storedEmail = prefs.getString("email", "");
        String storedPassword = prefs.getString("password", "");
        txtEmail.setText(storedEmail);
        // The password key is written only by handleLoginSuccessfully when "is_store_password" is
        // true, so otherwise this fills in an empty password.
        txtPassword.setText(storedPassword);
        
        String savedPromoCode = prefs.getString("promo_code", "");
        if(savedPromoCode != null && !savedPromoCode.equals(""))
        	txtPromoCode.setText(savedPromoCode);
        
        // Every edit of the promo code is written straight to preferences, so the field is
        // restored on the next launch; clearing it stores an empty string, which the check above
        // then skips.
        txtPromoCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editString) {
				SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyFuelUp", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("promo_code", editString.toString());
				// commit() writes synchronously on the UI thread, once per keystroke.
				editor.commit();
				
			}
		});
    }
    
    /**
     * Clears only email and password; the promo code field and the stored preferences are left
     * unchanged.
     */
    public void onCancelClick( View v )    
    {
        txtEmail.setText( "" );
        txtPassword.setText("");
        txtEmail.requestFocus();
    }
    
    private void onLoginClick()
    {	       
    	if (isValidInfo()) {
    		// Disabled to block duplicate submissions; LoginHandler re-enables it in onFinish, in
    		// the JSON failure overload and after parsing a success body.
    		btnLogin.setEnabled(false);
    		
            LoginHandler responseHandler = new LoginHandler();
            // The promo code is sent even when empty; LoginHandler later branches on whether the
            // field is empty, reading it again at response time.
            RestClientService.login(txtEmail.getText().toString(), txtPassword.getText().toString(), txtPromoCode.getText().toString(), responseHandler);
    	}        
    }
    
    /**
     * Checks run in order and stop at the first problem, which is shown in an alert with focus
     * moved to that field. The minimum password length is a string resource parsed as an integer;
     * with a value of 6, a five-character password is rejected with "Password must be at least 6
     * characters".
     */
    private boolean isValidInfo()
    {
    	boolean valid = false;
    	if (StringUtils.isEmpty(txtEmail.getText().toString())) {
    		AlertHelper.showMessageAlert(this, "MyFuelUp", "Email cannot be empty");
    		txtEmail.requestFocus();            	
    	} else if (!ValidationUtils.isEmailAddress(txtEmail.getText().toString())) {
    		AlertHelper.showMessageAlert(this, "MyFuelUp", "Email format is incorrect");
    		txtEmail.requestFocus();
    	} else if (StringUtils.isEmpty(txtPassword.getText().toString()) || txtPassword.getText().toString().length() < Integer.parseInt(getResources().getString(R.string.password_min_length))) {
    		AlertHelper.showMessageAlert(this, "MyFuelUp", "Password must be at least " + getResources().getString(R.string.password_min_length) + " characters");
    		txtPassword.requestFocus();
    	} else {
    		valid = true;   		
    	}
    	return valid;
    }
    
    /**
     * Applies the same email checks as isValidInfo but no password check, then asks the server to
     * send a reset prompt.
     */
    public void onForgetPassClick(View v) {
    	if (StringUtils.isEmpty(txtEmail.getText().toString())) {
    		AlertHelper.showMessageAlert(this, "MyFuelUp", "Email cannot be empty");
    		txtEmail.requestFocus();            	
    	} else if (!ValidationUtils.isEmailAddress(txtEmail.getText().toString())) {
    		AlertHelper.showMessageAlert(this, "MyFuelUp", "Email format is incorrect");
    		txtEmail.requestFocus();
    	} else {
    		ForgetPasswordHandler responseHandler = new ForgetPasswordHandler();
    		RestClientService.forgetPassword(txtEmail.getText().toString(), responseHandler);
    	}
    }
    
    /**
     * Only a JSON-object success is handled; on any failure the progress dialog is dismissed in
     * onFinish and no message is shown.
     */
    private class ForgetPasswordHandler extends JsonHttpResponseHandler {
    	@Override
    	public void onFinish() {
    		super.onFinish();
    		
    		if (progDlg != null && progDlg.isShowing())
   			 progDlg.dismiss();
    	}
    	
    	@Override
    	public void onStart() {
    		super.onStart();
    		// progDlg belongs to the base activity; onStart shows it and onFinish dismisses it, so
    		// the two stay paired.
    		progDlg.show();
    	}
    	
    	@Override
    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    		super.onSuccess(statusCode, headers, response);
    		AlertHelper.showMessageAlert(LoginWithEmailActivity.this, "", "We've sent a password reset prompt to your email. Please check it and follow the instruction inside");
    	}
    }
    
    
    
    public void onLearnMoreClick( View v )    
    {
    	FunctionUtils.openUrl(this, "http://www.fuelapp.example/landing.do?page=info&select=faq");
    }
    
    /**
     * Handles the login response. The JSONArray, plain-string and parseResponse overrides only
     * delegate to the library; all decisions are made in the JSONObject success overload.
     */
    private class LoginHandler extends JsonHttpResponseHandler {
    	@Override
    	public void onFinish() {
    		super.onFinish();
    		if (progDlg != null && progDlg.isShowing())
   				 progDlg.dismiss();
    		btnLogin.setEnabled(true);
    	}
    	
    	@Override
    	public void onStart() {
    		super.onStart();
    		progDlg.show();
    	}
    	
    	@Override
    	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
    		super.onSuccess(statusCode, headers, response);
    	}
    	
    	@Override
    	public void onFailure(int statusCode, Header[] headers,
    			Throwable throwable, JSONArray errorResponse) {
    		super.onFailure(statusCode, headers, throwable, errorResponse);
    	}
    	
    	@Override
    	public void onFailure(int statusCode, Header[] headers,
    			String responseString, Throwable throwable) {
    		super.onFailure(statusCode, headers, responseString, throwable);
    	}
    	
    	@Override
    	public void onSuccess(int statusCode, Header[] headers,
    			String responseString) {
    		super.onSuccess(statusCode, headers, responseString);
    	}
    	
    	@Override
    	protected Object parseResponse(byte[] responseBody) throws JSONException {
    		return super.parseResponse(responseBody);
    	}
    	
    	@Override
    	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
    		super.onFailure(statusCode, headers, e, errorResponse);
    		btnLogin.setEnabled(true);
    	}
    	
    	@Override
    	public void onSuccess(int statusCode, Header[] headers,
    			JSONObject response) {
    		super.onSuccess(statusCode, headers, response);
    		Log.e("calling service", response.toString());
    		
    		// Both keys are required; if either is missing, getString throws, the catch only
    		// prints the trace, and the finally block still re-enables the button.
    		try {
				String statusMessage = response.getString("statusMessage");
				String sttCode = response.getString("statusCode");
				
				// Without a promo code, status "0" or "1" with message "0" fetches the profile at
				// once. The same statuses with any other message show it and fetch the profile
				// after Ok. Any other status just shows the message and stays here.
				if(TextUtils.isEmpty(txtPromoCode.getText().toString())) {
					if("0".equals(sttCode) || "1".equals(sttCode)) {
						if(statusMessage.equals("0")) {
							//success
							UserProfileHandler responseHandler = new UserProfileHandler();
					        RestClientService.getUserInfo(txtEmail.getText().toString(), txtPassword.getText().toString(), responseHandler);
						} else {
							showCreatedUserAlert("", statusMessage);
						}
					} else {
						AlertHelper.showMessageAlert(LoginWithEmailActivity.this, "", statusMessage);
						
					}
				} else { 
					// With a promo code, only "1007" and "1003" show a plain alert and stay on
					// this screen. Every other status, including "0" and "2", goes through
					// showCreatedUserAlert, whose Ok button fetches the profile; so "1003" leaves
					// the user on the form while "5" proceeds.
					if (sttCode.equals("0") || sttCode.equals("2")) {
						showCreatedUserAlert("", statusMessage);
					}
					
					else if (sttCode.equals("1007")){
						AlertHelper.showMessageAlert(LoginWithEmailActivity.this, "", statusMessage);
					}
					
					else if (sttCode.equals("1003")){
						AlertHelper.showMessageAlert(LoginWithEmailActivity.this, "", statusMessage);
					}
					
					else {
						showCreatedUserAlert("", statusMessage);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				btnLogin.setEnabled(true);	
			}
    	}
    }
    
    /**
     * Needs userProfile to be set, which UserProfileHandler does before calling it. The email is
     * always saved, the password only when the flag is true, and the profile decides the next
     * screen.
     */
    private void handleLoginSuccessfully() {
    	SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyFuelUp", MODE_PRIVATE);
        boolean isStorePassword = prefs.getBoolean("is_store_password", false);
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", txtEmail.getText().toString());
        editor.commit();
        // The flag comes from the save-password dialog on this or an earlier sign-in and defaults
        // to false.
        if (isStorePassword == true) {
        	editor = prefs.edit();
            editor.putString("password", txtPassword.getText().toString());
            editor.commit();
        }
        
        // A profile with neither an app version nor a signup date goes to WebGenerateDietActivity;
        // if either is set, the user goes to MyFuelActivity.
        if(userProfile.getAppVersion() == null && userProfile.getSignupDate() == null) {
    		Intent myFuelIntent = new Intent(LoginWithEmailActivity.this,WebGenerateDietActivity.class);
			startActivity(myFuelIntent);
			
			// Both branches save the email as the "userId" preference, which PremiumDialog sends
			// when registering a purchase, and keep the password in memory.
			FunctionUtils.savePrefValue(this, "userId", txtEmail.getText().toString());
			sessionPassword = txtPassword.getText().toString();
			
    	} else {
    		String userId = txtEmail.getText().toString();
    		// The first-use flag and start date are keyed per account by appending the email, so
    		// each account on one device gets its own start date; the default true sends an
    		// account's first sign-in into the block below.
    		boolean isFirstTimeUsing = prefs.getBoolean("is_first_time_using_app" + userId, true);
    		
    		if (isFirstTimeUsing) {
    			// Reuses the editor from above; clearing the flag before writing the date makes
    			// the start date recorded once per account.
    			editor.putBoolean("is_first_time_using_app" + userId, false);
    			editor.commit();
    			
    			editor = prefs.edit();
        		editor.putString("date_start_using_app" + userId, DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
        		editor.commit();
    		}
    		
	    	Intent myFuelIntent = new Intent(LoginWithEmailActivity.this,MyFuelActivity.class);
	        startActivity(myFuelIntent);
	        
	        FunctionUtils.savePrefValue(this, "userId", txtEmail.getText().toString());
			sessionPassword = txtPassword.getText().toString();
    	}
    }
    
    /**
     * Shows the server message with a single Ok button; only pressing Ok starts the profile fetch,
     * so the next screen opens after the user dismisses the message.
     */
    private void showCreatedUserAlert(String title, String message) {
    	AlertDialog.Builder alertbox= new AlertDialog.Builder(this);
    	alertbox.setTitle(title);
    	alertbox.setMessage(message);
    	alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface arg0, int arg1) {
        	  UserProfileHandler responseHandler = new UserProfileHandler();
              RestClientService.getUserInfo(txtEmail.getText().toString(), txtPassword.getText().toString(), responseHandler);
          }
          });
    	alertbox.show();
    }
    
    private class UserProfileHandler extends JsonHttpResponseHandler {
    	@Override
    	public void onFinish() {
    		super.onFinish();
    		
    		if (progDlg != null && progDlg.isShowing())
   			 progDlg.dismiss();
    	}
    	
    	@Override
    	public void onStart() {
    		super.onStart();
    		progDlg.show();
    	}
    	
    	@Override
    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    		super.onSuccess(statusCode, headers, response);
    		Gson gson = new Gson();
        	// Gson maps JSON fields onto UserProfile by name; fields absent from the response keep
        	// their defaults, which feeds the app-version and signup-date check in
        	// handleLoginSuccessfully.
        	userProfile = gson.fromJson(response.toString(), UserProfile.class);
        	
        	SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyFuelUp", MODE_PRIVATE);
            String storedEmail = prefs.getString("email", "");
        	
            //If stored email is empty => ask users if they want to save their passwords
            if(StringUtils.isEmpty(storedEmail)) {
		        // Either button stores the answer in "is_store_password" and then calls
		        // handleLoginSuccessfully, so sign-in completes whichever the user picks.
		        AlertHelper.createAndShowConfirmationDialog(LoginWithEmailActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.login_email_save_password), "Yes", "No", 
		        new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("is_store_password", true);
						editor.commit();
						handleLoginSuccessfully();						
					}
		        },
		        new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("is_store_password", false);
						editor.commit();
						handleLoginSuccessfully();
					}
				}, false);
            } else {
            	// The email key is written in this class only by handleLoginSuccessfully, so a
            	// non-empty value means an earlier sign-in already asked the question.
            	handleLoginSuccessfully();
            }
    	}
    	
    	@Override
    	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    		super.onFailure(statusCode, headers, throwable, errorResponse);
    		// A failed profile fetch still opens WebGenerateDietActivity and leaves userProfile as
    		// it was.
    		Intent intent = new Intent(LoginWithEmailActivity.this, WebGenerateDietActivity.class);
    		startActivity(intent);
    	}
    	
    }
    
    /**
     * Never returns null: with no profile loaded it starts LoginActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and returns a fresh UserProfile that is not stored in the static
     * field, so changes to it are not kept.
     */
    public static UserProfile getUserProfile(Context context) {
    	if (userProfile == null) {
    		Intent resultIntent = new Intent(context, LoginActivity.class);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(resultIntent);
			return new UserProfile();
		} 
    	return userProfile;
    }
    
    public static void setUserProfile(UserProfile userProfile) {
    	LoginWithEmailActivity.userProfile = userProfile;
    }

    /**
     * Null until handleLoginSuccessfully runs in this process.
     */
    public static String getSessionPassword() {
    	return sessionPassword;
    }
}

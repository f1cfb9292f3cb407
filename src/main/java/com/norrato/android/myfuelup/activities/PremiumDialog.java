/*
 * Sells the premium upgrade through in-app billing from a dialog-style activity. Billing setup
 * starts when the view is built. Upgrade proceeds only after IabHelper reports success; otherwise
 * it shows the error and restarts setup. A tap queries the inventory, consumes an owned copy of
 * the product and launches the purchase flow. A successful purchase marks the shared profile as
 * premium with a one-year expiry and registers it with the server. Billing results return through
 * onActivityResult, which hands them to the helper and closes the dialog once the helper handles
 * them.
 */
package com.norrato.android.myfuelup.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.IabHelper;
import com.norrato.android.myfuelup.util.IabResult;
import com.norrato.android.myfuelup.util.Inventory;
import com.norrato.android.myfuelup.util.Purchase;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

public class PremiumDialog extends BaseActivity {

	private static final String TAG = PremiumDialog.class.getSimpleName();
	
	public static final String PREMIUM_TYPE = "premium_type";
	
	// SKU for the premium product
    private static final String SKU_PROFILE1 = "premium_features";
    private static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
    
	private View btnUpgrade;
	private View btnCancel;
	private String premiumType;
	
	/*
	 * Setup in-app purchase 
	 */
	private IabHelper mHelper;
	/**
	 * Written by the asynchronous setup callback; until it arrives, Upgrade takes the failure
	 * branch with an empty reason and restarts setup.
	 */
	private boolean isSetupPurchaseSuccessfully = false;
	private String setupFailErrorMessage = "";
	private String selectedPurchase;
	// number of leading characters to skip in the stored public key
	private final static int START_INDEX = 2;
	@Override
	protected void setupView() {
		setContentView(R.layout.premium_dialog);
		
		premiumType = getIntent().getStringExtra(PREMIUM_TYPE);
		
		// Taps outside do not close the dialog; Cancel or an activity result ends it.
		setFinishOnTouchOutside(false);
		
		btnUpgrade = (View) findViewById(R.id.btnUpgrade);
		btnCancel = (View) findViewById(R.id.btnCancel);
		
		initPurchaseHelper();
		
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSetupPurchaseSuccessfully) {
					
					// Kept in a field because the inventory and purchase listeners read it later,
					// in their callbacks.
					selectedPurchase = SKU_PROFILE1;
					
					Log.d(TAG, "Launching purchase flow for subscription with Promotion Code.");
					try {
						// The purchase is not launched here: mGotInventoryListener decides after
						// the query whether to consume first. An exception thrown by the query
						// call becomes an alert.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (Exception ex){
						AlertHelper.showMessageAlert(PremiumDialog.this, "MyFuelUp", "Problem with purchasing item, please check your wallet account.");
					}

				} 
				else {
					AlertHelper.showMessageAlert(PremiumDialog.this, "MyFuelUp", "Problem with setting up purchase flow on your device due to " + setupFailErrorMessage + ", please try it again.");
					// Each failed tap builds a new IabHelper and starts setup again; the flag
					// stays false until that callback reports success.
					initPurchaseHelper();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initPurchaseHelper() {
		// The first START_INDEX characters of the resource are dropped before it reaches
		// IabHelper; substring throws if the resource is shorter than that.
		String base64EncodedPublicKey = getResources().getString(R.string.base_encode_key).substring(START_INDEX);
		mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("Premium dialog", "Problem setting up In-app Billing: " + result);
                    isSetupPurchaseSuccessfully = false;
                    setupFailErrorMessage = result.getMessage();
                }
                else
                	 isSetupPurchaseSuccessfully = true;
            }
        });
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// A failed query only logs and returns, so the user sees no message and no purchase
			// starts.
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}
			Log.d(TAG, "Query inventory was successful.");

			// An owned copy is consumed first so it can be bought again; the purchase flow is
			// launched from the consume callback without checking its result.
			if (inventory.hasPurchase(selectedPurchase)) {
				Log.d(TAG, "We have profile." + selectedPurchase);
				if (SKU_PROFILE1.equals(selectedPurchase)) {
					mHelper.consumeAsync(inventory.getPurchase(selectedPurchase), new IabHelper.OnConsumeFinishedListener() {
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							mHelper.launchPurchaseFlow(PremiumDialog.this, selectedPurchase, RC_REQUEST, mPurchaseFinishedListener);
						}
					});
				}
			} else {
				// Not owned: the flow starts directly with RC_REQUEST, whose result arrives in
				// onActivityResult.
				mHelper.launchPurchaseFlow(PremiumDialog.this, selectedPurchase, RC_REQUEST, mPurchaseFinishedListener);
			}
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// A failed purchase only logs; the profile is left unchanged.
			if (result.isFailure()) {				
				Log.d(TAG, "Error purchasing: " + result);
				return;
			}

			// Applied to the shared profile in LoginWithEmailActivity before the server is told;
			// when a profile is loaded, both getUserProfile calls return that same object.
			LoginWithEmailActivity.getUserProfile(PremiumDialog.this).setAppVersion("Premium");
			Calendar expireDate = Calendar.getInstance();
			expireDate.setTime(new Date());
			// The expiry is one calendar year after the device's current time, formatted
			// year-month-day.
			expireDate.add(Calendar.YEAR, 1);
			String expirationDate = DateUtils.formatDate(expireDate.getTime(),"yyyy-MM-dd");
			LoginWithEmailActivity.getUserProfile(PremiumDialog.this).setExpirationDate(expirationDate);			
			// Both outcomes are ignored, so a failed registration is not reported and the local
			// profile keeps its premium values.
			AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					
				}
			};
			// Sends the "userId" preference, which LoginWithEmailActivity saves as the signed-in
			// email.
			RestClientService.registerPremium(FunctionUtils.loadPrefValue(PremiumDialog.this, "userId"), responseHandler);
			Log.d(TAG, "Purchase successful.");
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
			// For request codes 111 and 112 the dialog closes; any other unhandled code leaves it
			// open.
			if(requestCode == 111) {
				Log.d(TAG, "WHAT WHAT WHAT:" + resultCode);
					finish();
			} else if (requestCode == 112) {
				finish();
			}
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			// A result consumed by the helper, such as the RC_REQUEST purchase result, closes the
			// dialog.
			finish();
		}
	}
}

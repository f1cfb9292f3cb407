// Stand-in for the in-app billing helper: setup and inventory queries succeed with no purchases,
// and a purchase ends unpaid unless a test has called setTestPurchaseResult(true). No billing
// service is used.
package com.norrato.android.myfuelup.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    private static boolean testPurchasePaid = false;
    private boolean debugLogging;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    // For tests only: the outcome of later purchase flows.
    public static void setTestPurchaseResult(boolean paid) {
        testPurchasePaid = paid;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Calls the listener at once with success, whereas the billing sample's helper first binds to
     * the billing service and reports later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true, "Setup successful"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful"),
                new Inventory());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(true, "Successful consume"));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        if (testPurchasePaid) {
            listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(
                    new IabResult(false, "Purchase not completed: billing unavailable"), null);
        }
    }

    /**
     * Always false here; the sample helper returns true for a result carrying the request code of
     * the purchase it launched.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

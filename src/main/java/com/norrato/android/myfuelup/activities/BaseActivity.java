/*
 * Base screen that creates the shared progress dialog before the subclass builds its layout. It
 * also offers a connectivity check that shows the error to the user itself.
 */
package com.norrato.android.myfuelup.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norrato.android.myfuelup.customcontrols.TransparentProgressDialog;
import com.norrato.android.myfuelup.util.AlertHelper;

/**
 * The base of the screens without the menu drawer.
 */
public abstract class BaseActivity extends FragmentActivity {
  protected TransparentProgressDialog progDlg;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is created before setupView runs because subclasses start requests from setupView whose
    // handlers show this dialog, as GPSActivity does.
    progDlg = new TransparentProgressDialog(this);
    setupView();
  }

  protected abstract void setupView();

  /**
   * Returns true if the device has internet access; otherwise shows an error alert.
   */
  public boolean isConnectedToInternet() {
    ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity != null) {
      // The first network found in the CONNECTED state returns true. A null manager or a null
      // array falls through to the alert.
      NetworkInfo[] info = connectivity.getAllNetworkInfo();
      if (info != null)
        for (int i = 0; i < info.length; i++)
          if (info[i].getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
    }
    // Callers get false and need not show a message of their own.
    AlertHelper.showMessageAlert(this, "Error", "No internet access!");
    return false;
  }
}

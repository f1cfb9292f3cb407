/*
 * Sets up a left navigation drawer shared by all subclasses and routes its entries to the app's
 * screens. onCreate calls the subclass's setupView, looks up the drawer and menu button, and
 * attaches a click listener to each drawer label. Most entries record their view id in
 * selectedMenuItemId and call a handleMenu method. That method opens the target screen and
 * finishes this one, or opens the web diet generator when MyFuelUpApplication.dietPlan is null.
 * loadMyFuel fetches the user's diet plans over REST, and MyFuelHandler either passes them to the
 * overridable handleInCaseHavingDiet or repeats the recorded menu choice. The tracking and cardio
 * entries also gate on premium and trial state and on per-user flags in shared preferences.
 */
package com.norrato.android.myfuelup.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.customcontrols.TransparentProgressDialog;
import com.norrato.android.myfuelup.model.DietPlan;
import com.norrato.android.myfuelup.model.UserSetting;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.services.UserSettingService;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.MyFuelUncaughtExceptionHandler;
import com.norrato.android.myfuelup.util.ValidationUtils;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivityWithMenu extends FragmentActivity {
  protected DrawerLayout mDrawerLayout;
  private ActionBarDrawerToggle mDrawerToggle;
  /**
   * Created in onCreate before setupView runs, so subclasses and MyFuelHandler can use it from
   * then on; MyFuelHandler shows it when a request starts.
   */
  protected TransparentProgressDialog progDlg;

  protected View btnMenu;

  /**
   * Set to true only by handleMenuAlternative after it starts FindAlternativeActivity; the other
   * menu paths and logout set it back to false.
   */
  protected boolean isGoFindAlternativeStraightFromMenu = false;

  /**
   * View id of the drawer entry last clicked, or 0 before any click; MyFuelHandler reads it when a
   * loadMyFuel(false) request finishes, and an id with no case in its switch, 0 included, leads to
   * no navigation.
   */
  private int selectedMenuItemId;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    progDlg = new TransparentProgressDialog(this);
    // Runs before every findViewById below, so the layout in place once it returns has to contain
    // full_drawer_layout, btnMenu and each drawer label, or the calls on the null views fail.
    setupView();

    // Navigation drawer
    mDrawerLayout = (DrawerLayout) findViewById(R.id.full_drawer_layout);
    btnMenu = findViewById(R.id.btnMenu);

    // The toggle becomes the drawer listener only in initLeftMenu; its open and close callbacks
    // invalidate the options menu, which makes the framework call onPrepareOptionsMenu again.
    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
        R.drawable.ic_launcher, R.string.drawer_open, R.string.drawer_close) {

      public void onDrawerClosed(View view) {
        invalidateOptionsMenu();
      }

      public void onDrawerOpened(View drawerView) {
        invalidateOptionsMenu();
      }
    };

    // Must follow the toggle's creation, because initLeftMenu registers mDrawerToggle as the
    // drawer listener.
    initLeftMenu();

    btnMenu.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
          mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
          mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
      }
    });

    // Route uncaught exceptions to MyFuelUncaughtExceptionHandler
    Thread.setDefaultUncaughtExceptionHandler(new MyFuelUncaughtExceptionHandler(this));

  }

  protected abstract void setupView();

  /**
   * Registers the toggle and a click listener on each drawer label; every lookup must find its
   * view, since the results are used without null checks.
   */
  private void initLeftMenu() {
    // Set the drawer shadow
    mDrawerLayout.setDrawerShadow(R.drawable.full_drawer_shadow, Gravity.START);
    // Set the drawer toggle as the DrawerListener
    mDrawerLayout.setDrawerListener(mDrawerToggle);

    View myFuel = findViewById(R.id.lblMyFuel);
    View grocery = findViewById(R.id.lblGrocery);
    View alternative = findViewById(R.id.lblAlternative);
    View userProfile = findViewById(R.id.lblUserProfile);
    View myTracking = findViewById(R.id.lblMyTracking);
    View myProgress = findViewById(R.id.lblProgress);
    View setting = findViewById(R.id.lblSetting);
    View logout = findViewById(R.id.lblLogout);
    // Cardio Intelligence
    View myCardio = findViewById(R.id.lblMyCardio);

    View generateDiet = findViewById(R.id.lblGenerateDiet);

    // Invite Contact
    View inviteContacts = findViewById(R.id.lblInvite);

    // Each entry stores its id before delegating, so a later loadMyFuel(false) can repeat the same
    // choice once the plans arrive.
    myFuel.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblMyFuel;
        handleMenuMyFuel();
      }
    });

    grocery.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblGrocery;
        handleMenuGrocery();
      }
    });

    alternative.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblAlternative;
        handleMenuAlternative();
      }
    });

    userProfile.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblUserProfile;
        handleMenuUserProfile();
      }
    });

    myTracking.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblMyTracking;
        handleMenuMyTracking();
      }
    });

    myProgress.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblProgress;
        handleMenuMyProgress();
      }
    });

    setting.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblSetting;
        handleMenuSetting();
      }
    });

    logout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Logout
        MyFuelUpApplication.clearUserInformation();
        // Overwrites the stored userId, so screens that read it after logout no longer get the
        // previous user's id.
        FunctionUtils.savePrefValue(BaseActivityWithMenu.this, "userId", "");
        isGoFindAlternativeStraightFromMenu = false;
        // 1. De-register all the notification before
        UserSettingService.unregisterAlarm(BaseActivityWithMenu.this);
        // 01. Logout facebook if Facebook is in use
        if (SimpleFacebook.getInstance() != null &&
            SimpleFacebook.getInstance().isLogin()) {
          // The logout callbacks do nothing and the code does not wait for them; LoginActivity is
          // started right after the request is made.
          SimpleFacebook.getInstance().logout(new OnLogoutListener() {

            @Override
            public void onThinking() {

            }

            @Override
            public void onLogout() {

            }

            @Override
            public void onFail(String reason) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
          });
        }
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the task
        // if one is there, and finish then closes this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
      }
    });

    // Cardio Intelligence
    myCardio.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblMyCardio;
        handleMenuMyCardio();
      }
    });

    // generate diet
    generateDiet.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblGenerateDiet;
        // Unlike the other entries, Generate Diet and Invite navigate directly with no check on
        // MyFuelUpApplication.dietPlan, and their ids have no case in MyFuelHandler's switch.
        Intent intent = new Intent(BaseActivityWithMenu.this, WebGenerateDietActivity.class);
        startActivity(intent);
        finish();
      }
    });

    // Invite Contacts menu
    inviteContacts.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedMenuItemId = R.id.lblInvite;
        Intent intent = new Intent(BaseActivityWithMenu.this, InviteActivity.class);
        startActivity(intent);
        finish();
      }
    });
  }

  /**
   * Returns true if the device has internet access.
   */
  public boolean isConnectedToInternet() {
    // Scans every network the system reports and returns true at the first one in state CONNECTED;
    // with mobile disconnected and Wi-Fi connected, the loop returns at Wi-Fi. Only the false path
    // shows the alert, so callers need not show their own message.
    ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity != null) {
      NetworkInfo[] info = connectivity.getAllNetworkInfo();
      if (info != null)
        for (int i = 0; i < info.length; i++)
          if (info[i].getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
    }
    AlertHelper.showMessageAlert(this, "Error", "No internet access!");
    return false;
  }

  /* Called whenever we call invalidateOptionsMenu() */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Same flip as btnMenu's listener; it runs whenever the options menu is invalidated, which the
    // drawer toggle does on each open and close.
    if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
      mDrawerLayout.openDrawer(Gravity.LEFT);
    } else {
      mDrawerLayout.closeDrawer(Gravity.LEFT);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Empty body, so the back key does nothing; users leave through drawer entries, which finish
   * this screen.
   */
  @Override
  public void onBackPressed() {
    // Back navigation is disabled
  }

  protected void loadMyFuel() {
    // Defaults to My Fuel mode, in which a non-empty result goes to handleInCaseHavingDiet.
    loadMyFuel(true);
  }

  protected void loadMyFuel(boolean isLoadFromMyFuel) {
    RequestParams params = new RequestParams();
    // A new handler per request carries the mode; the user id is read from preferences at call
    // time.
    MyFuelHandler responseHandler = new MyFuelHandler(isLoadFromMyFuel);
    RestClientService.retrieveAll(this, FunctionUtils.loadPrefValue(this, "userId"), params,
        responseHandler);
  }

  /**
   * The loading dialog is shown when the request starts. The failure callbacks dismiss it, and so
   * does a success that leaves this screen; a success that shows the diet here leaves it to
   * handleInCaseHavingDiet.
   */
  private class MyFuelHandler extends JsonHttpResponseHandler {
    /**
     * True sends results to handleInCaseHavingDiet or the diet generator; false repeats the drawer
     * choice held in selectedMenuItemId.
     */
    private boolean isLoadFromMyFuel;

    public MyFuelHandler(boolean isLoadFromMyFuel) {
      super();
      this.isLoadFromMyFuel = isLoadFromMyFuel;
    }

    @Override
    public void onFinish() {
      super.onFinish();

    }

    @Override
    public void onStart() {
      super.onStart();
      progDlg.setText(getString(R.string.my_fuel_loading));
      progDlg.show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
      super.onSuccess(statusCode, headers, response);
      Gson gson = new Gson();
      // Gson needs the TypeToken subclass to keep the List<DietPlan> element type at runtime; with
      // a raw List the elements would not be DietPlan objects.
      List<DietPlan> dietPlans = gson.fromJson(response.toString(),
          new TypeToken<List<DietPlan>>() {
          }.getType());

      // Loading from My Fuel
      if (this.isLoadFromMyFuel) {
        if (dietPlans != null && dietPlans.size() > 0) {// has a diet plan
          // The loading dialog stays up here; dismissing it is left to the subclass override.
          handleInCaseHavingDiet(dietPlans);
        } else {
          // open Generate Diet
          progDlg.dismiss();
          // finish comes before startActivity, and the new screen still starts because finish only
          // marks this activity to close.
          BaseActivityWithMenu.this.finish();
          startActivity(new Intent(BaseActivityWithMenu.this, WebGenerateDietActivity.class));
        }
      } else {
        // Loading from each menu
        progDlg.dismiss();
        // In menu mode the dialog is already dismissed, so every outcome below runs with it
        // closed.
        if (dietPlans != null && dietPlans.size() > 0) {// has a diet plan
          // selectedMenuItemId is read when the response arrives, so a drawer click made while the
          // request was pending decides the target.
          switch (selectedMenuItemId) {
            case R.id.lblMyFuel:
              handleMenuMyFuel();
              break;
            case R.id.lblGrocery:
              // Keeps the stored setting in step with the first returned plan: if the saved dietId
              // is null or "d1" and the first plan's id is "d2", dietId becomes "d2" and is saved,
              // while an equal id skips the write.
              UserSetting userSetting = UserSettingService.getUserSetting(BaseActivityWithMenu.this,
                  FunctionUtils.loadPrefValue(BaseActivityWithMenu.this, "userId"));
              String currentDietId = userSetting.getDietId();
              if (currentDietId == null || !currentDietId.equals(dietPlans.get(0).getId())) {
                userSetting.setDietId(dietPlans.get(0).getId());
                UserSettingService.saveUserSetting(userSetting, BaseActivityWithMenu.this);
              }

              handleMenuGrocery();
              break;
            case R.id.lblAlternative:
              handleMenuAlternative();
              break;
            case R.id.lblMyCardio:
              handleMenuMyCardio();
              break;
            case R.id.lblMyTracking:
              handleMenuMyTracking();
              break;
            case R.id.lblProgress:
              handleMenuMyProgress();
              break;
            case R.id.lblUserProfile:
              handleMenuUserProfile();
              break;
            case R.id.lblSetting:
              handleMenuSetting();
              break;

          }
        } else {
          // open Generate Diet
          BaseActivityWithMenu.this.finish();
          startActivity(new Intent(BaseActivityWithMenu.this, WebGenerateDietActivity.class));
        }
      }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
        String responseString, Throwable throwable) {
      super.onFailure(statusCode, headers, responseString, throwable);
      // Each failure overload dismisses the dialog only when it exists and is showing; no message
      // is shown to the user here.
      if (progDlg != null && progDlg.isShowing()) {
        progDlg.dismiss();
      }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
        JSONArray errorResponse) {
      super.onFailure(statusCode, headers, throwable, errorResponse);
      if (progDlg != null && progDlg.isShowing()) {
        progDlg.dismiss();
      }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
        JSONObject errorResponse) {
      super.onFailure(statusCode, headers, throwable, errorResponse);
      if (progDlg != null && progDlg.isShowing()) {
        progDlg.dismiss();
      }
    }
  }

  /**
   * Called only from MyFuelHandler in My Fuel mode with a non-empty list, while the loading dialog
   * is still showing; the default does nothing, so the dialog stays open unless a subclass
   * dismisses it.
   */
  protected void handleInCaseHavingDiet(List<DietPlan> dietPlans) {
    // Can be override
  }

  /**
   * Like the other handleMenu methods, it checks the application-wide dietPlan, not the list just
   * fetched; when that is null the user goes to the diet generator instead.
   */
  private void handleMenuMyFuel() {
    if (MyFuelUpApplication.dietPlan != null) {
      isGoFindAlternativeStraightFromMenu = false;
      Intent intent = new Intent(this, MyFuelActivity.class);
      startActivity(intent);
      finish();
    } else {
      // redirect to generate diet
      startActivity(new Intent(this, WebGenerateDietActivity.class));
      finish();
    }
  }

  private void handleMenuGrocery() {
    if (MyFuelUpApplication.dietPlan != null) {
      isGoFindAlternativeStraightFromMenu = false;
      Intent intent = new Intent(this, GroceryListActivity.class);
      startActivity(intent);
      finish();
    } else {
      // redirect to generate diet
      startActivity(new Intent(this, WebGenerateDietActivity.class));
      finish();
    }
  }

  private void handleMenuAlternative() {
    if (MyFuelUpApplication.dietPlan != null) {
      // From the menu the screen shows the current meal, not one a My Fuel shuffle chose earlier.
      MyFuelUpApplication.selectedMeal = null;
      Intent intent = new Intent(this, FindAlternativeActivity.class);
      startActivity(intent);
      isGoFindAlternativeStraightFromMenu = true;
      finish();
    } else {
      // redirect to generate diet
      startActivity(new Intent(this, WebGenerateDietActivity.class));
      finish();
    }
  }

  private void handleMenuUserProfile() {
    if (MyFuelUpApplication.dietPlan != null) {
      isGoFindAlternativeStraightFromMenu = false;
      Intent intent = new Intent(this, UserProfileActivity.class);
      startActivity(intent);
      finish();
    } else {
      // redirect to generate diet
      startActivity(new Intent(this, WebGenerateDietActivity.class));
      finish();
    }
  }

  private void handleMenuMyTracking() {
    if (MyFuelUpApplication.dietPlan != null) {
      SharedPreferences prefs = getApplicationContext().getSharedPreferences(
          "MyFuelUp", 0);
      String userId = FunctionUtils.loadPrefValue(BaseActivityWithMenu.this,
          "userId");
      // The flag key includes the user id, so each account gets its own first-time notice; a
      // missing key reads as true.
      boolean isFirstTimeUsing = prefs.getBoolean("is_first_time_using_tracking_" + userId, true);
      // Three outcomes. A first visit on trial without premium clears the flag and shows the
      // notice. No premium and no trial opens PremiumDialog and keeps this screen. Otherwise, with
      // premium or a later trial visit, the tracking screen opens, so a trial user sees the notice
      // once and then goes straight in.
      if (isFirstTimeUsing && !ValidationUtils.isPremiumVersion(this)
          && ValidationUtils.isTrial(this)) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_first_time_using_tracking_" + userId, false);
        // The flag is written before the dialog shows, so closing the dialog in any way still
        // counts as the first visit.
        editor.commit();
        // Alert to enable premium version
        AlertHelper.showMessageAlertWithIcon(this, "MyFuelUp", getResources().getString(
            R.string.first_time_using_premium_feature), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(BaseActivityWithMenu.this, MyTrackingActivity.class);
            startActivity(intent);
            finish();
          }
        }, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // This listener does not call finish, so the user comes back to this screen after
            // PremiumDialog.
            Intent premium = new Intent(BaseActivityWithMenu.this, PremiumDialog.class);
            startActivity(premium);
          }
        });
      } else if (!ValidationUtils.isPremiumVersion(this) && !ValidationUtils.isTrial(this)) {
        Intent premium = new Intent(this, PremiumDialog.class);
        startActivity(premium);
      } else {
        Intent intent = new Intent(this, MyTrackingActivity.class);
        startActivity(intent);
        finish();
      }
    } else {
      // redirect to generate diet
      startActivity(new Intent(this, WebGenerateDietActivity.class));
      finish();
    }
  }

  private void handleMenuMyProgress() {
    if (MyFuelUpApplication.dietPlan != null) {
      Intent intent = new Intent(this, MyProgress.class);
      startActivity(intent);
      finish();
    } else {
      // redirect to generate diet
      startActivity(new Intent(this, WebGenerateDietActivity.class));
      finish();
    }
  }

  private void handleMenuSetting() {
    if (MyFuelUpApplication.dietPlan != null) {
      isGoFindAlternativeStraightFromMenu = false;
      Intent intent = new Intent(this, SettingActivity.class);
      startActivity(intent);
      finish();
    } else {
      // redirect to generate diet
      startActivity(new Intent(this, WebGenerateDietActivity.class));
      finish();
    }
  }

  private void handleMenuMyCardio() {
    if (MyFuelUpApplication.dietPlan != null) {
      SharedPreferences prefs = getApplicationContext().getSharedPreferences(
          "MyFuelUp", 0);
      String userId = FunctionUtils.loadPrefValue(BaseActivityWithMenu.this,
          "userId");
      // Same gating as tracking but with its own per-user flag key, so seeing one notice does not
      // clear the other.
      boolean isFirstTimeUsing = prefs.getBoolean("is_first_time_using_fuel_cardio_" + userId, true);
      if (isFirstTimeUsing && !ValidationUtils.isPremiumVersion(this)
          && ValidationUtils.isTrial(this)) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_first_time_using_fuel_cardio_" + userId, false);
        editor.commit();

        // Alert to enable premium version
        AlertHelper.showMessageAlertWithIcon(this, "MyFuelUp", getResources().getString(
            R.string.first_time_using_premium_feature), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Open MyCardio
            isGoFindAlternativeStraightFromMenu = false;
            Intent intent = new Intent(BaseActivityWithMenu.this, FuelMyCardioActivity.class);
            startActivity(intent);
            finish();
          }
        }, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent premium = new Intent(BaseActivityWithMenu.this, PremiumDialog.class);
            startActivity(premium);
          }
        });
      } else if (!ValidationUtils.isPremiumVersion(this) && !ValidationUtils.isTrial(this)) {
        Intent premium = new Intent(this, PremiumDialog.class);
        startActivity(premium);
      } else {
        isGoFindAlternativeStraightFromMenu = false;
        Intent intent = new Intent(this, FuelMyCardioActivity.class);
        startActivity(intent);
        finish();
      }

    } else {
      // redirect to generate diet
      startActivity(new Intent(this, WebGenerateDietActivity.class));
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on each resume of any subclass and reports an app activation to Facebook's event
    // logger, using the app id from resources.
    AppEventsLogger.activateApp(this, getString(R.string.facebook_id));
  }

}

/*
 * GenerateDietClient passes each navigation and each page start to checkSurveyDone. The first time
 * the URL path matches SURVEY_DONE_PATH, the profile is requested. UserProfileHandler stores the
 * reply, drops the cached plan and groceries, and replaces this screen with MyFuelActivity. Back
 * steps through the WebView's history before leaving the screen. The page loads and the profile
 * request share progDlg.
 */
package com.norrato.android.myfuelup.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.constants.AppConstants;
import com.norrato.android.myfuelup.customcontrols.AndroidBug5497Workaround;
import com.norrato.android.myfuelup.model.UserProfile;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.util.FunctionUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The diet survey in a WebView. When the survey reaches its last page, the profile is fetched
 * again and My Fuel opens with the new plan.
 */
public class WebGenerateDietActivity extends BaseActivityWithMenu {

    /**
     * Only the path is compared, so the host and query string do not matter.
     */
    private static final String SURVEY_DONE_PATH = "/mobilesurvey/done";

    private TextView lblTitle;
    private ImageView btnMenu;
    private ImageView imgClose;

    private WebView webView;

    /**
     * Set on the first match. A URL can reach both shouldOverrideUrlLoading and onPageStarted, and
     * this flag keeps the profile from being fetched twice.
     */
    private boolean isSurveyDone = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupView() {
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
                // The menu closed the previous screen, so go back to the plan when there is one.
                if (MyFuelUpApplication.dietPlan != null) {
                    startActivity(new Intent(WebGenerateDietActivity.this, MyFuelActivity.class));
                }
            }
        });
        lblTitle.setText("Generate Diet");

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new GenerateDietClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets the page's script open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The user id from preferences is appended to the survey URL as it is.
        webView.loadUrl(AppConstants.GENERATE_NEW_DIET_URL + FunctionUtils.loadPrefValue(this, "userId"));
        // Called after setContentView, because the workaround reads the first child of the content
        // view.
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks through the survey pages first. Only when there is no page history does the
        // screen handle Back normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the profile once, when the survey reaches its last page.
     */
    private void checkSurveyDone(String url) {
        if (isSurveyDone || !SURVEY_DONE_PATH.equals(Uri.parse(url).getPath())) {
            return;
        }
        isSurveyDone = true;
        String userId = FunctionUtils.loadPrefValue(this, "userId");
        // An id containing "@" is sent with the session password. Any other id is sent alone.
        if (userId.contains("@")) {
            RestClientService.getUserInfo(userId, LoginWithEmailActivity.getSessionPassword(),
                    new UserProfileHandler());
        } else {
            RestClientService.getUserInfoViaFacebook(userId, new UserProfileHandler());
        }
    }

    private class GenerateDietClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            checkSurveyDone(url);
            // Returning super's value leaves the WebView to load the URL itself, so the check only
            // observes.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at each page start and hidden in onPageFinished.
            progDlg.show();
            super.onPageStarted(view, url, favicon);
            checkSurveyDone(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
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
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // The reply replaces the stored profile.
            LoginWithEmailActivity.setUserProfile(new Gson().fromJson(response.toString(), UserProfile.class));
            // My Fuel and the grocery list load the new plan again.
            MyFuelUpApplication.dietPlan = null;
            MyFuelUpApplication.myGrocery = null;
            finish();
            startActivity(new Intent(WebGenerateDietActivity.this, MyFuelActivity.class));
        }
    }
}

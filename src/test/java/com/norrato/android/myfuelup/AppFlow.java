package com.norrato.android.myfuelup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.norrato.android.myfuelup.activities.LoginActivity;
import com.norrato.android.myfuelup.activities.LoginWithEmailActivity;
import com.norrato.android.myfuelup.activities.MyFuelActivity;
import com.norrato.android.myfuelup.activities.WebGenerateDietActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Drives the app as a user does, from its launcher, against the server stand-in.
 */
public final class AppFlow {

    /** The survey answers of a plain user: male, standard lifestyle, four meals a day. */
    public static final String SURVEY = "gender=male&height=70&weight=180&age=30&bodyType=meso&mealsPerDay=4"
            + "&resistanceTraining=3days&jobType=desk&trainingTime=morning&fitnessGoal=maint&lifeStyle=standard"
            + "&octane=89&discoveryMethod=friendwordofmouth";

    private AppFlow() {
    }

    public static String server() {
        // The server starts only once per run, so every call returns the same base URL.
        return TestServer.start();
    }

    /** Adds the promo code FUELYEAR, valid through 2099, to the server stand-in, whose data holds no valid code. */
    public static String validPromoCode() {
        // This ensures the backend exists before the code is added to it.
        server();
        TestServer.backend.addPromoCode("FUELYEAR", "2099-12-31");
        return "FUELYEAR";
    }

    /** The launcher, created and resumed, as in a new process: the app's shared state starts empty. */
    public static LoginActivity start() {
        server();
        // Replies still owed to an earlier test must arrive before the clear. Otherwise they could
        // refill the shared state this test expects empty.
        TestServer.settle();
        MyFuelUpApplication.clearUserInformation();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Creates and resumes the activity that {@code from} started last; it must be of that type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the queue, so each started activity can be opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last dialog shown that is not a progress dialog, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The scan runs from newest to oldest and skips progress dialogs. A spinner shown during a
        // request would otherwise hide the alert under it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The message of the last alert shown. */
    public static String message() {
        Dialog dialog = dialog();
        // Returns null when no alert has been shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the button of the last alert that reads {@code text}. */
    public static void answer(String text) {
        AlertDialog dialog = (AlertDialog) dialog();
        // Buttons are tried as positive, negative, then neutral. Missing or hidden ones are
        // skipped.
        for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE && text.equals(button.getText().toString())) {
                button.performClick();
                // The condition already holds, so this only idles the main looper once. The work
                // the click posted runs before returning.
                TestServer.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no button " + text + " in the alert: " + message());
    }

    /** Waits until the activity has started another one, answering the alerts on the way with the given buttons. */
    public static void waitForNextActivity(Activity activity, String... answers) {
        // These are one-element arrays so the lambda can update them. The last dialog starts as
        // the one already showing, so an alert from before this call is never answered.
        int[] answered = { 0 };
        Dialog[] last = { dialog() };
        TestServer.waitFor(() -> {
            Dialog dialog = dialog();
            // Each new dialog gets the next answer, in order. Dialogs beyond the given answers are
            // left open.
            if (dialog != last[0] && dialog != null && dialog.isShowing() && answered[0] < answers.length) {
                last[0] = dialog;
                answer(answers[answered[0]++]);
            }
            // Peek leaves the intent queued for next().
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
    }

    /** Fills in and submits the email sign-in form from the login screen; returns the email screen. */
    public static LoginWithEmailActivity submitEmail(String email, String password) {
        // An empty promo field, as a user who types none.
        return submitEmail(email, password, "");
    }

    /** The same with a promo code typed in. */
    public static LoginWithEmailActivity submitEmail(String email, String password, String promo) {
        LoginActivity login = start();
        login.findViewById(R.id.btnLogin).performClick();
        LoginWithEmailActivity screen = next(login, LoginWithEmailActivity.class);
        ((TextView) screen.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) screen.findViewById(R.id.txtPassword)).setText(password);
        ((TextView) screen.findViewById(R.id.txtPromoCode)).setText(promo);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    /** Signs up a new email account; returns the diet survey screen the app then opens. */
    public static WebGenerateDietActivity signUp(String email, String password) {
        LoginWithEmailActivity screen = submitEmail(email, password);
        // A sign-up shows two alerts, answered "Ok" then "Yes".
        waitForNextActivity(screen, "Ok", "Yes");
        return next(screen, WebGenerateDietActivity.class);
    }

    /** Signs in a known email account that has a plan; returns My Fuel with the plan loaded. */
    public static MyFuelActivity signIn(String email, String password) {
        LoginWithEmailActivity screen = submitEmail(email, password);
        waitForNextActivity(screen, "Yes");
        return loaded(next(screen, MyFuelActivity.class));
    }

    /**
     * Answers the survey the screen shows, as its browser would post it, then lets the screen reach
     * the survey's last page; returns My Fuel with the new plan loaded.
     */
    public static MyFuelActivity completeSurvey(WebGenerateDietActivity survey, String answers) throws Exception {
        WebView webView = (WebView) survey.findViewById(R.id.webView);
        String page = shadowOf(webView).getLastLoadedUrl();
        // Everything after "userid=" (7 characters) in the page URL is the id.
        String userId = page.substring(page.indexOf("userid=") + 7);
        HttpURLConnection post = (HttpURLConnection) new URL(server() + "/mobilesurvey").openConnection();
        // Redirects stay off so the 302 and its Location reach this test instead of being
        // followed.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("userid=" + URLEncoder.encode(userId, "UTF-8") + "&" + answers).getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        // The Location is resolved against the server root, so a relative one works too.
        String done = new URL(new URL(server()), post.getHeaderField("Location")).toString();
        // The screen sees the redirect as its browser would when leaving the survey's last page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, done);
        waitForNextActivity(survey);
        return loaded(next(survey, MyFuelActivity.class));
    }

    /** A new email user with a plan: sign-up and survey; returns My Fuel with the plan loaded. */
    public static MyFuelActivity newUser(String email) throws Exception {
        // newPremiumUser signs in again with this same password.
        return completeSurvey(signUp(email, "secret1"), SURVEY);
    }

    /** A new user with a plan who signs out and in again with a valid promo code; returns My Fuel as Premium. */
    public static MyFuelActivity newPremiumUser(String email) throws Exception {
        MyFuelActivity myFuel = newUser(email);
        myFuel.findViewById(R.id.lblLogout).performClick();
        // This consumes the login intent the sign-out started, so it is not picked up later.
        next(myFuel, LoginActivity.class);
        LoginWithEmailActivity screen = submitEmail(email, "secret1", validPromoCode());
        waitForNextActivity(screen, "Ok");
        return loaded(next(screen, MyFuelActivity.class));
    }

    private static MyFuelActivity loaded(MyFuelActivity myFuel) {
        // dietPlan is filled once the plan's reply has been handled on the main looper.
        TestServer.waitFor(() -> MyFuelUpApplication.dietPlan != null);
        return myFuel;
    }
}

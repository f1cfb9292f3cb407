/*
 * Drives sign-in and account creation end to end under Robolectric against TestServer, covering
 * email form checks, new and known accounts, forgot password, Facebook sign-in, promo codes, help
 * links and logout. Most tests reach the email form through emailScreen, fill it with submit, and
 * read the result through alertAfter, which waits for a dialog that differs from the one open
 * before the action. Facebook sign-in uses the account named in a system property, so
 * signOutOfFacebook clears the property and logs out around each test, so that no account carries
 * over between tests. Two tests reset the A/B SDK's shared instance by reflection so that its
 * startup logs can be seen afresh.
 */
package com.norrato.android.myfuelup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.optimizely.Optimizely;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Names the Facebook account the sign-in flow uses; while it is unset the Facebook button
     * starts no screen and only logs a message.
     */
    private static final String FACEBOOK_ID = "myfuelup.facebook.id";
    private static final String CREATED_WITH_PROMO = "Your account has been created and the promo code applied.";

    /** No Facebook account is named and none is signed in, before and after each test. */
    @Before
    @After
    public void signOutOfFacebook() {
        System.clearProperty(FACEBOOK_ID);
        SimpleFacebook facebook = SimpleFacebook.getInstance();
        // Logout runs only when a session exists, and every listener callback is ignored, so
        // nothing here waits for the logout to finish.
        if (facebook != null && facebook.isLogin()) {
            facebook.logout(new OnLogoutListener() {
                public void onLogout() { }
                public void onThinking() { }
                public void onFail(String reason) { }
                public void onException(Throwable throwable) { }
            });
        }
    }

    /**
     * The package's launch intent must resolve to LoginActivity, and that screen must show the
     * terms toggle already checked, along with the promo field and both sign-in buttons.
     */
    @Test
    public void launcherOpensTheLoginScreen() {
        AppFlow.server();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        ToggleButton terms = login.findViewById(R.id.tgbTermAndService);
        // isShown is true only when the view and all its ancestors are visible, so this checks
        // more than the toggle's own visibility flag.
        assertTrue(terms.isShown() && terms.isChecked());
        for (int id : new int[] { R.id.txtPromoCode, R.id.btnFacebook, R.id.btnLogin }) {
            assertTrue(login.findViewById(id).isShown());
        }
    }

    @Test
    public void loginScreenStartsTheAbSdkOnce() throws Exception {
        // The SDK as a new process has it: the login screens of earlier tests have started it already.
        Field shared = Optimizely.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        // A null target makes Field.set write the static field, which clears the SDK's shared
        // instance.
        shared.set(null, null);
        AppFlow.start();
        List<String> logs = optimizelyLogs();
        // The started line must be logged while the verbose-logging hint must not.
        assertTrue(logs.contains("Optimizely SDK version " + Optimizely.sdkVersion() + " started"));
        assertFalse(logs.contains("Set verboseLogging(true) to see debug output"));
        // A second login screen adds no line under the Optimizely tag, so the two lists stay
        // equal, which shows the SDK starts only once.
        AppFlow.start();
        assertEquals(logs, optimizelyLogs());
    }

    /**
     * After the SDK is started with a token that lacks its two parts, the app's own start must
     * still start it and log the started line.
     */
    @Test
    public void aTokenWithoutItsTwoPartsLeavesTheAbSdkFreeToStart() throws Exception {
        Field shared = Optimizely.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        Optimizely.startOptimizely("no-project-id", RuntimeEnvironment.getApplication());
        AppFlow.start();
        assertTrue(optimizelyLogs().contains("Optimizely SDK version " + Optimizely.sdkVersion() + " started"));
    }

    /**
     * A new email gets the account-created alert. Ok brings the save-password prompt, Yes opens
     * the diet survey, and the email is stored as the userId preference.
     */
    @Test
    public void newEmailCreatesTheAccountAndOpensTheSurvey() {
        LoginWithEmailActivity screen = emailScreen();
        assertEquals("Your account has been created. Let's build your diet.",
                submit(screen, "j1-new@example.com", "secret1", ""));
        // Answering Ok goes through alertAfter because the save-password prompt follows the first
        // alert as a separate dialog.
        assertEquals(screen.getString(R.string.login_email_save_password), alertAfter(() -> AppFlow.answer("Ok")));
        AppFlow.answer("Yes");
        AppFlow.next(screen, WebGenerateDietActivity.class);
        assertEquals("j1-new@example.com", FunctionUtils.loadPrefValue(screen, "userId"));
    }

    /**
     * Declining to save the password still lets the survey complete, and a fresh email form
     * afterwards shows an empty password field.
     */
    @Test
    public void noToSavingThePasswordStoresNoneYetTheSurveySignsIn() throws Exception {
        LoginWithEmailActivity screen = AppFlow.submitEmail("j1-nosave@example.com", "secret1");
        AppFlow.waitForNextActivity(screen, "Ok", "No");
        AppFlow.completeSurvey(AppFlow.next(screen, WebGenerateDietActivity.class), AppFlow.SURVEY);
        assertEquals("", ((TextView) emailScreen().findViewById(R.id.txtPassword)).getText().toString());
    }

    /**
     * A signed-up user without a plan who opens My Fuel is sent on to the survey, and My Fuel's
     * progress dialog must be closed by then.
     */
    @Test
    public void myFuelWithNoPlanOpensTheSurveyAndClosesItsLoadingDialog() {
        AppFlow.signUp("j27@example.com", "secret1");
        MyFuelActivity myFuel = Robolectric.buildActivity(MyFuelActivity.class).setup().get();
        AppFlow.waitForNextActivity(myFuel);
        AppFlow.next(myFuel, WebGenerateDietActivity.class);
        assertFalse(myFuel.progDlg.isShowing());
    }

    /**
     * Signing in again with a known email reaches My Fuel and records today's date as yyyy-MM-dd
     * under a key made of date_start_using_app followed by the user id.
     */
    @Test
    public void knownEmailOpensMyFuelAndStartsTheTrialUnderItsId() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("j1-known@example.com");
        myFuel.findViewById(R.id.lblLogout).performClick();
        AppFlow.next(myFuel, LoginActivity.class);
        myFuel = AppFlow.signIn("j1-known@example.com", "secret1");
        // Mode 0 is Context.MODE_PRIVATE, so this opens the app's private preferences file named
        // MyFuelUp.
        assertEquals(DateUtils.formatDate(new Date(), "yyyy-MM-dd"), myFuel.getSharedPreferences("MyFuelUp", 0)
                .getString("date_start_using_app" + "j1-known@example.com", null));
    }

    /**
     * With terms unchecked, the login button shows the terms message and starts no screen. Each
     * row of cases then holds an email, a password and the alert expected, and no row may start a
     * screen.
     */
    @Test
    public void signInChecksShowTheirMessages() {
        LoginActivity login = AppFlow.start();
        ((ToggleButton) login.findViewById(R.id.tgbTermAndService)).setChecked(false);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.accept_term_service_message), AppFlow.message());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The account is created first, so the last row fails on a wrong password for an existing
        // user.
        AppFlow.signUp("j1-checks@example.com", "secret1");
        String[][] cases = { { "", "secret1", "Email cannot be empty" },
                { "j1-checks@", "secret1", "Email format is incorrect" },
                { "j1-checks@example.com", "12345", "Password must be at least 6 characters" },
                { "j1-checks@example.com", "secret2", "Incorrect email or password" } };
        for (String[] c : cases) {
            LoginWithEmailActivity screen = emailScreen();
            assertEquals(c[2], submit(screen, c[0], c[1], ""));
            assertNull(shadowOf(screen).getNextStartedActivity());
            // Forgot-password is tried only for the rows with the right password, which are the
            // empty and the malformed email, and it must show the same email message.
            if (c[1].equals("secret1")) {
                assertEquals(c[2], alertAfter(screen.findViewById(R.id.lblForgetPass)::performClick));
            }
        }
    }

    /**
     * The typed email must reach the server's forgotPassword request body, and the confirmation
     * alert must be shown.
     */
    @Test
    public void forgotPasswordAsksTheServer() {
        LoginWithEmailActivity screen = emailScreen();
        ((TextView) screen.findViewById(R.id.txtEmail)).setText("j4@example.com");
        assertEquals("We've sent a password reset prompt to your email. Please check it and follow the instruction"
                + " inside", alertAfter(screen.findViewById(R.id.lblForgetPass)::performClick));
        assertTrue(TestServer.last("/users/forgotPassword").bodyText().contains("j4@example.com"));
    }

    /**
     * With no account named, the button starts nothing and logs under its tag. Once fb-j2 is
     * named, the flow reaches the survey with fb-j2 as userId and sends exactly that id in the
     * /users/info body.
     */
    @Test
    public void facebookSignsInOnlyTheNamedAccount() {
        LoginActivity login = AppFlow.start();
        login.findViewById(R.id.btnFacebook).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("login with facebook").stream()
                .anyMatch(log -> log.msg.equals("No Facebook account configured")));

        System.setProperty(FACEBOOK_ID, "fb-j2");
        login.findViewById(R.id.btnFacebook).performClick();
        AppFlow.waitForNextActivity(login);
        AppFlow.next(login, WebGenerateDietActivity.class);
        assertEquals("fb-j2", FunctionUtils.loadPrefValue(login, "userId"));
        assertEquals("{facebook_id:fb-j2}", TestServer.last("/users/info").bodyText());
    }

    /**
     * A valid code during Facebook sign-up makes the account Premium both in the stored profile
     * and on the test backend. A later login screen prefills FUELYEAR, the email form takes it
     * over, and an email sign-up with it is made Premium as well.
     */
    @Test
    public void validPromoCodeMakesTheAccountPremiumOnBothScreens() {
        AppFlow.server();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        System.setProperty(FACEBOOK_ID, "fb-j3");
        assertEquals(CREATED_WITH_PROMO, facebookWithPromo(login, AppFlow.validPromoCode()));
        AppFlow.answer("Ok");
        AppFlow.waitForNextActivity(login);
        assertEquals("Premium", LoginWithEmailActivity.getUserProfile(login).getAppVersion());
        assertEquals("Premium", TestServer.backend.user("fb-j3").appVersion);
        controller.pause();

        LoginActivity again = AppFlow.start();
        assertEquals("FUELYEAR", ((TextView) again.findViewById(R.id.txtPromoCode)).getText().toString());
        again.findViewById(R.id.btnLogin).performClick();
        LoginWithEmailActivity screen = AppFlow.next(again, LoginWithEmailActivity.class);
        assertEquals("FUELYEAR", ((TextView) screen.findViewById(R.id.txtPromoCode)).getText().toString());
        assertEquals(CREATED_WITH_PROMO, submit(screen, "j3@example.com", "secret1", "FUELYEAR"));
        // This waits for the save-password prompt that follows Ok; the prompt's message is not
        // checked here.
        alertAfter(() -> AppFlow.answer("Ok"));
        AppFlow.answer("Yes");
        assertEquals("Premium", LoginWithEmailActivity.getUserProfile(screen).getAppVersion());
        assertEquals("Premium", TestServer.backend.user("j3@example.com").appVersion);
    }

    /**
     * An unknown code on the Facebook path shows the longer message and creates no backend user.
     * An old code on the email path shows a shorter message and starts no screen.
     */
    @Test
    public void unknownOrExpiredPromoCodeShowsItsMessage() {
        System.setProperty(FACEBOOK_ID, "fb-j3-bad");
        assertEquals("The Promo Code entered was not recognized or has expired. Please remove or try again.",
                facebookWithPromo(AppFlow.start(), "NOSUCHCODE"));
        assertNull(TestServer.backend.user("fb-j3-bad"));

        LoginWithEmailActivity screen = emailScreen();
        assertEquals("The promo code was not recognized or has expired.",
                submit(screen, "j3-bad@example.com", "secret1", "SUMMER2014"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Every link span in the terms text is clicked, then Learn more on both login screens, and
     * each opened page is collected. The FAQ screen must load its page, hand Back to the WebView,
     * and finish when closed.
     */
    @Test
    public void helpLinksOpenTheirPages() {
        LoginActivity login = AppFlow.start();
        TextView terms = login.findViewById(R.id.txtTermAndService);
        // getSpans over the full text length returns every URLSpan, and URLSpan.onClick starts an
        // ACTION_VIEW intent for its URL.
        for (URLSpan link : ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class)) {
            link.onClick(terms);
        }
        clickText(login, "Learn more");
        login.findViewById(R.id.btnLogin).performClick();
        clickText(AppFlow.next(login, LoginWithEmailActivity.class), "Learn more");
        assertEquals(Arrays.asList("http://www.fuelapp.example/landing.do?page=info&select=faq",
                "http://www.appvendor.example/landing.do?page=info&select=faq",
                "http://www.appvendor.example/mobileprivacy", "http://www.appvendor.example/mobileterms"),
                pagesOpened(login));

        WebFAQActivity faq = Robolectric.buildActivity(WebFAQActivity.class).setup().get();
        assertEquals("FAQ", ((TextView) faq.findViewById(R.id.lblTitle)).getText().toString());
        WebView page = faq.findViewById(R.id.webView);
        assertEquals("https://www.mealplanner.example/landing.do?page=info&select=faq",
                shadowOf(page).getLastLoadedUrl());
        // With history available, the back key must go back in the WebView exactly once and not
        // close the screen.
        shadowOf(page).setCanGoBack(true);
        faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        faq.findViewById(R.id.imgClose).performClick();
        assertTrue(faq.isFinishing());
    }

    /**
     * Logout must clear userId to an empty string, drop the cached diet plan, end the Facebook
     * session, finish My Fuel and open the login screen.
     */
    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        System.setProperty(FACEBOOK_ID, "fb-j26");
        LoginActivity login = AppFlow.start();
        login.findViewById(R.id.btnFacebook).performClick();
        AppFlow.waitForNextActivity(login);
        MyFuelActivity myFuel = AppFlow.completeSurvey(AppFlow.next(login, WebGenerateDietActivity.class),
                AppFlow.SURVEY);
        myFuel.findViewById(R.id.lblLogout).performClick();
        assertEquals("", FunctionUtils.loadPrefValue(myFuel, "userId"));
        assertNull(MyFuelUpApplication.dietPlan);
        assertFalse(SimpleFacebook.getInstance().isLogin());
        assertTrue(myFuel.isFinishing());
        AppFlow.next(myFuel, LoginActivity.class);
    }

    /**
     * Each call starts a new login screen and follows its login button, so callers never share a
     * form.
     */
    private static LoginWithEmailActivity emailScreen() {
        LoginActivity login = AppFlow.start();
        login.findViewById(R.id.btnLogin).performClick();
        return AppFlow.next(login, LoginWithEmailActivity.class);
    }

    /** Fills in and submits the email form; returns the message of the alert that follows. */
    private static String submit(LoginWithEmailActivity screen, String email, String password, String promo) {
        ((TextView) screen.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) screen.findViewById(R.id.txtPassword)).setText(password);
        ((TextView) screen.findViewById(R.id.txtPromoCode)).setText(promo);
        // Returns the alert text instead of the screen, because both validation failures and
        // successes are reported by an alert.
        return alertAfter(screen.findViewById(R.id.btnLogin)::performClick);
    }

    /**
     * Like submit, but on the login screen's Facebook button, with only the promo code filled in.
     */
    private static String facebookWithPromo(LoginActivity login, String promo) {
        ((TextView) login.findViewById(R.id.txtPromoCode)).setText(promo);
        return alertAfter(login.findViewById(R.id.btnFacebook)::performClick);
    }

    /** Does the action; returns the message of the next alert shown. */
    private static String alertAfter(Runnable action) {
        // Keeping the dialog that was open before the action stops an alert left over from an
        // earlier step from being read as the new one.
        Dialog before = AppFlow.dialog();
        action.run();
        TestServer.waitFor(() -> AppFlow.dialog() != null && AppFlow.dialog() != before);
        return AppFlow.message();
    }

    private static List<String> optimizelyLogs() {
        // Each call rebuilds the list from ShadowLog in logged order, so two calls can be compared
        // for new lines.
        return ShadowLog.getLogsForTag("Optimizely Logging").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * findViewsWithText matches text containing the given string, ignoring case; the first match
     * is clicked, and an empty result throws IndexOutOfBoundsException.
     */
    private static void clickText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** The pages the app asked a browser to show, the last first. */
    private static List<String> pagesOpened(Activity activity) {
        List<String> pages = new ArrayList<String>();
        // Each getNextStartedActivity call removes the intent it returns, so the loop drains them
        // until null, and every drained intent must be a view action.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            pages.add(intent.getDataString());
        }
        return pages;
    }
}

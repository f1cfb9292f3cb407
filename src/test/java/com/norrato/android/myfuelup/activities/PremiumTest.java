/*
 * Robolectric tests that sign users up and in through the real screens, then tap drawer items to
 * see whether a premium feature opens, shows the first-use trial prompt, or sends the user to
 * PremiumDialog. The tap and started helpers read Robolectric's queue of started activities, so a
 * null result means the click raised a dialog instead of opening a screen. The upgrade tests
 * switch IabHelper's test purchase result. The server copy of each profile is read from
 * TestServer.backend by email, so each test uses its own address.
 */
package com.norrato.android.myfuelup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Expected text of the prompt a trial user sees on the first tap of a premium item; it is
     * compared with AppFlow.message() before the prompt is answered.
     */
    private static final String FIRST_USE = "This is a premium feature. You can try it now during your trial.";

    @After
    public void unpaid() {
        // Puts the purchase result back to false after every test, so a paid upgrade set in one
        // test cannot make a later test's upgrade succeed.
        IabHelper.setTestPurchaseResult(false);
    }

    /** A new user who signs in again after sign-up: the app then records the start of the trial. */
    private static MyFuelActivity trialUser(String email) throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser(email);
        myFuel.findViewById(R.id.lblLogout).performClick();
        AppFlow.next(myFuel, LoginActivity.class);
        return AppFlow.signIn(email, "secret1");
    }

    /** Taps a drawer item; returns the name of the screen that opened at once, or null. */
    private static String tap(Activity from, int item) {
        from.findViewById(item).performClick();
        return started(from);
    }

    /** The name of the screen the activity started last, or null. */
    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each start is reported once. A
        // later call sees only screens opened after that, such as the one opened by answering a
        // prompt.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Null when nothing was started, as when the click only raised a dialog.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Today moved by the amount of the calendar field, as the app writes dates. */
    private static String date(int field, int amount) {
        // Example: field YEAR with amount 1 gives today's month and day a year ahead, and
        // DAY_OF_MONTH with -15 gives the date fifteen days back.
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
    }

    @Test
    public void aPremiumProfileGoesStraightIn() throws Exception {
        // a fresh start: no plan of an earlier test's user in memory
        MyFuelUpApplication.clearUserInformation();
        LoginWithEmailActivity screen = AppFlow.submitEmail("gate-premium@example.com", "secret1",
                AppFlow.validPromoCode());
        AppFlow.waitForNextActivity(screen, "Ok", "Yes");
        // A new account has no diet plan yet, so My Fuel is followed by the survey screen.
        // Completing the survey returns the My Fuel screen used for the gate check.
        MyFuelActivity noPlan = AppFlow.next(screen, MyFuelActivity.class);
        AppFlow.waitForNextActivity(noPlan);
        MyFuelActivity myFuel = AppFlow.completeSurvey(AppFlow.next(noPlan, WebGenerateDietActivity.class),
                AppFlow.SURVEY);
        assertEquals("Premium", TestServer.backend.user("gate-premium@example.com").appVersion);

        // A premium user's tap opens the cardio screen at once, with no prompt.
        assertEquals(FuelMyCardioActivity.class.getName(), tap(myFuel, R.id.lblMyCardio));
    }

    @Test
    public void aTrialUserIsAskedOnFirstUseAndCanContinue() throws Exception {
        MyFuelActivity myFuel = trialUser("gate-trial1@example.com");
        // Null because the first tap shows the trial prompt instead of opening the screen.
        assertNull(tap(myFuel, R.id.lblMyTracking));
        assertEquals(FIRST_USE, AppFlow.message());
        AppFlow.answer("Continue");
        assertEquals(MyTrackingActivity.class.getName(), started(myFuel));
    }

    @Test
    public void aTrialUserWhoChoseUpgradeOnFirstUseGoesStraightInLater() throws Exception {
        MyFuelActivity myFuel = trialUser("gate-trial2@example.com");
        assertNull(tap(myFuel, R.id.lblMyTracking));
        // Go Premium opens PremiumDialog. The second tap then opens tracking directly, so the
        // first-use prompt is not asked again.
        AppFlow.answer("Go Premium");
        assertEquals(PremiumDialog.class.getName(), started(myFuel));

        assertEquals(MyTrackingActivity.class.getName(), tap(myFuel, R.id.lblMyTracking));
    }

    @Test
    public void withoutPremiumOrATrialTheFeatureStaysClosed() throws Exception {
        // Without the second sign-in that records a trial start, a new user is gated straight to
        // PremiumDialog.
        MyFuelActivity myFuel = AppFlow.newUser("gate-none@example.com");
        assertEquals(PremiumDialog.class.getName(), tap(myFuel, R.id.lblMyCardio));

        myFuel.findViewById(R.id.lblLogout).performClick();
        AppFlow.next(myFuel, LoginActivity.class);
        myFuel = AppFlow.signIn("gate-none@example.com", "secret1");
        // Overwrites the trial start that the sign-in just recorded with a date fifteen days back;
        // the key is a fixed prefix followed by the email. commit writes synchronously, so the
        // next tap reads the new value and the gate stays closed.
        myFuel.getSharedPreferences("MyFuelUp", Context.MODE_PRIVATE).edit()
                .putString("date_start_using_appgate-none@example.com", date(Calendar.DAY_OF_MONTH, -15)).commit();
        assertEquals(PremiumDialog.class.getName(), tap(myFuel, R.id.lblMyTracking));
    }

    @Test
    public void anUnpaidUpgradeChangesNothingAndCancelCloses() throws Exception {
        // The purchase result is false here, so pressing Upgrade must leave both the local profile
        // and the server record Basic.
        MyFuelActivity myFuel = AppFlow.newUser("upgrade-unpaid@example.com");
        myFuel.findViewById(R.id.lblMyCardio).performClick();
        PremiumDialog dialog = AppFlow.next(myFuel, PremiumDialog.class);
        dialog.findViewById(R.id.btnUpgrade).performClick();
        assertEquals("Basic", LoginWithEmailActivity.getUserProfile(dialog).getAppVersion());
        assertEquals("Basic", TestServer.backend.user("upgrade-unpaid@example.com").appVersion);
        // Cancel finishes the dialog, and the gate still sends the next tap back to PremiumDialog.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(PremiumDialog.class.getName(), tap(myFuel, R.id.lblMyCardio));
    }

    @Test
    public void aPaidUpgradeMakesTheUserPremiumForAYear() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("upgrade-paid@example.com");
        myFuel.findViewById(R.id.lblMyCardio).performClick();
        PremiumDialog dialog = AppFlow.next(myFuel, PremiumDialog.class);
        // Set before pressing Upgrade so that the purchase reports success.
        IabHelper.setTestPurchaseResult(true);
        dialog.findViewById(R.id.btnUpgrade).performClick();
        assertEquals("Premium", LoginWithEmailActivity.getUserProfile(dialog).getAppVersion());
        // The expiry must be today plus one year in yyyy-MM-dd form, built the same way the app
        // writes dates.
        assertEquals(date(Calendar.YEAR, 1), LoginWithEmailActivity.getUserProfile(dialog).getExpirationDate());
        // The server record is polled with TestServer.waitFor until it reads Premium, instead of
        // being read once like the local profile.
        TestServer.waitFor(() -> "Premium".equals(TestServer.backend.user("upgrade-paid@example.com").appVersion));
        assertEquals(FuelMyCardioActivity.class.getName(), tap(myFuel, R.id.lblMyCardio));
    }

    @Test
    public void inviteHandsTheInvitationToTheShareSheet() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("invite@example.com");
        myFuel.findViewById(R.id.lblInvite).performClick();
        InviteActivity invite = AppFlow.next(myFuel, InviteActivity.class);
        invite.findViewById(R.id.btnInvite).performClick();
        // The button starts a chooser whose wrapped EXTRA_INTENT is a plain send carrying exactly
        // the invitation text shown on screen.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(((TextView) invite.findViewById(R.id.txtInvitation)).getText().toString(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

/*
 * Starts the loopback server, then asks the package manager for the manifest's launcher activity,
 * builds it through create, start and resume under Robolectric, and prints the visible views it
 * shows, depth first. The server starts first because TestServer.start sets the system properties
 * that name its address, so they are set before the activity is built.
 */
package com.norrato.android.myfuelup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: the server stand-in on a loopback port, then the manifest's launcher
 * activity under Robolectric; prints what the screen shows. Run with {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in: " + TestServer.start());
        // The class comes from the launch intent, so the test follows whichever activity the
        // manifest marks as launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // A view that is not visible ends the walk for its whole subtree, because children are
        // reached only through the recursion below.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        // Prints any TextView, which includes buttons, and any non-group view with an id, such as
        // an image; a group with an id prints nothing itself.
        if (view instanceof TextView || id != null && !(view instanceof ViewGroup)) {
            System.out.println("  " + (id == null ? "-" : id) + " (" + view.getClass().getSimpleName() + ")"
                    + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

// Stand-in for the Simple Facebook library's session: signs in only the Facebook account id that
// the system property myfuelup.facebook.id names; callbacks run synchronously, with no network.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {
    private static final String ACCOUNT_PROPERTY = "myfuelup.facebook.id";
    private static SimpleFacebook instance;
    private String userId;

    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public static SimpleFacebook getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return userId != null;
    }

    /**
     * Unlike the library, which runs Facebook's login flow, this reads the id from a system
     * property and answers at once.
     */
    public void login(OnLoginListener listener) {
        String id = System.getProperty(ACCOUNT_PROPERTY);
        if (id == null || id.isEmpty()) {
            listener.onFail("No Facebook account configured");
            return;
        }
        userId = id;
        listener.onLogin();
    }

    public void getProfile(OnProfileListener listener) {
        if (userId == null) {
            listener.onFail("Not logged in to Facebook");
            return;
        }
        listener.onComplete(new Profile(userId));
    }

    public void logout(OnLogoutListener listener) {
        userId = null;
        listener.onLogout();
    }

    /**
     * Uploads nothing; reports completion with an empty response.
     */
    public void publish(Photo photo, OnPublishListener listener) {
        listener.onComplete("");
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                    Intent data) {
        return false;
    }
}

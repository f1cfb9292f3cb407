// Stand-in for the Simple Facebook library's profile callback.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {
    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);

    void onComplete(Profile response);
}

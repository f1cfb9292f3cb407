// Stand-in for the Simple Facebook library's logout callback.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();

    void onThinking();

    void onFail(String reason);

    void onException(Throwable throwable);
}

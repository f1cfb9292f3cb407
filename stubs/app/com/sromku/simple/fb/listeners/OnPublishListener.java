// Stand-in for the Simple Facebook library's publish callback, with no-op defaults.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {
    public void onComplete(String response) {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }

    public void onThinking() {
    }
}

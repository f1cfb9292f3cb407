// Stand-in for the Optimizely SDK's deferred result: already resolved, it calls a handler at once.
package com.optimizely.LogAndEvent;

public class Result<T> {
    private final boolean success;
    private final T payload;

    public Result(boolean success, T payload) {
        this.success = success;
        this.payload = payload;
    }

    public Result<T> then(Handler<T> handler) {
        handler.onResolve(success, payload);
        return this;
    }

    public interface Handler<T> {
        void onResolve(boolean success, T payload);
    }
}

// Stand-in for the Optimizely SDK's network debugger: logs each request, then passes it on.
package com.optimizely.Network;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Log.d("LoggingInterceptor", request.method() + " " + request.urlString());
        return chain.proceed(request);
    }
}

/*
 * OkHttp interceptor that proceeds with the chain's own request and returns whatever response the
 * rest of the chain yields.
 */
package com.melririo.android.view.widget;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Added to every API client by BaseAPI. It hands each request on unchanged.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}

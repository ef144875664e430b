package com.alnora.myapartment.mobileverification.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the server at baseUrl, a Utility.URLList entry (with its scheme and trailing "/"),
 * reading the replies with Gson. Callbacks run on the main thread, as the screens that enqueue
 * the calls expect.
 */
public class ApiClient {

    public static Retrofit getClient(String baseUrl) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build();
    }
}

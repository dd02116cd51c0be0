package com.elleren.dryv_android_core.app;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the Retrofit call held by a BaseServiceCall and reports the outcome to the BaseServiceCall
 * itself, never straight to its delegate, so calls that chain (LoginCall, RegistrationCall) can
 * act on the result first.
 */
public class NetworkManager {

    private static class InstanceHolder {
        public static final NetworkManager instance = new NetworkManager();
    }

    public static NetworkManager getInstance() {
        return InstanceHolder.instance;
    }

    private NetworkManager() {
    }

    /**
     * Asynchronous. On Android, Retrofit delivers the callback on the main thread, so the results
     * may touch views. 2xx goes to onSuccess, any other status to onFailure with the same
     * response (its errorBody is still unread), and a failure without a response to onError.
     */
    public <T> void queueBackgroundCall(final BaseServiceCall<T> call) {
        if (call.serviceCall == null) {
            // No request was built, e.g. a slot call for an unhandled type. Reported as an error,
            // on the main thread and after enqueue returns, like any other failure.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    call.onError(null, new IllegalStateException("No service call to run"));
                }
            });
            return;
        }

        call.serviceCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> retrofitCall, Response<T> response) {
                if (response.isSuccessful()) {
                    call.onSuccess(response.code(), response);
                } else {
                    call.onFailure(response.code(), response);
                }
            }

            @Override
            public void onFailure(Call<T> retrofitCall, Throwable t) {
                call.onError(retrofitCall, t);
            }
        });
    }

    /**
     * Runs the request on the calling thread, so it must not be the main thread. Returns null
     * when there is no request or the connection fails.
     */
    @Nullable
    public <T> Response<T> queueBlockingCall(BaseServiceCall<T> call) {
        if (call.serviceCall == null) {
            return null;
        }

        try {
            return call.serviceCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

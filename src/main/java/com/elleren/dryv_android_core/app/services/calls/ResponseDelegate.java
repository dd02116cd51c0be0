/*
 * Receives a call's outcome; BaseServiceCall passes each of its four callbacks here with the same
 * arguments.
 */
package com.elleren.dryv_android_core.app.services.calls;

import retrofit2.Call;
import retrofit2.Response;

public interface ResponseDelegate<T> {
    void onSuccess(int responseCode, Response<T> r);
    void onFailure(int responseCode, Response<T> r);
    void onError(Call<T> c, Throwable t);
    void onOfflineMode(int ID, Response<T> r);
}

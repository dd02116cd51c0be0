/*
 * The four outcomes a call can report: offline mode with an id, success or failure with a response
 * code, or an error with its Throwable.
 */
package com.elleren.dryv_android_core.app.services.calls;

import retrofit2.Call;
import retrofit2.Response;

public interface ResponseCallback<T> {
    void onOfflineMode(int ID,  Response<T> r);
    void onSuccess(int responseCode,  Response<T> r);
    void onFailure(int responseCode,  Response<T> r);
    void onError(Call<T> c, Throwable t);
}

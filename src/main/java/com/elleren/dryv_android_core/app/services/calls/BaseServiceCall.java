/*
 * Base for one API request: a subclass builds the Retrofit Call into serviceCall and sets delegate
 * in its constructor. A caller then runs it through the NetworkManager singleton, either with
 * execute, which returns the Response, or with enqueue. Each callback forwards its arguments
 * unchanged to delegate.
 */
package com.elleren.dryv_android_core.app.services.calls;

import com.elleren.dryv_android_core.app.NetworkManager;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BaseServiceCall<T> implements ResponseCallback<T> {
    /**
     * The base constructor leaves this unset, so each subclass must assign it, or every forwarded
     * callback throws NullPointerException.
     */
    protected ResponseDelegate delegate;
    public Call<T> serviceCall;

    public BaseServiceCall() {
    }

    public Response execute() {
        return NetworkManager.getInstance().queueBlockingCall(this);
    }

    public void enqueue() {
        NetworkManager.getInstance().queueBackgroundCall(this);
    }

    @Override
    public void onSuccess(int responseCode, Response<T> r) {
        delegate.onSuccess(responseCode, r);
    }

    @Override
    public void onFailure(int responseCode, Response<T> r) {
        delegate.onFailure(responseCode, r);
    }

    @Override
    public void onError(Call<T> c, Throwable t) {
        delegate.onError(c, t);
    }

    @Override
    public void onOfflineMode(int id, Response<T> r) {
        delegate.onOfflineMode(id, r);
    }
}

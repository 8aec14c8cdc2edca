package com.yc.klct.remote.callback;

import com.android.base.helper.ToastHelper;
import com.android.base.net.error.ApiError;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Receives one API answer on the main thread. Subscribing adds the request to the composite (when
 * given, so the screen disposes it in onDestroy) and calls onStart(). code 0 hands the result,
 * possibly null, to onSuccess; any failure (server code, HTTP or network error) becomes an
 * ApiError for onError(ApiError), whose default passes it to onFailure, whose default shows its
 * message.
 */
public abstract class ApiCallback<T> implements Observer<ApiResponse<T>> {
    private final CompositeDisposable composite;

    public ApiCallback(CompositeDisposable composite) {
        this.composite = composite;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        if (composite != null) {
            composite.add(d);
        }
        onStart();
    }

    @Override
    public final void onNext(ApiResponse<T> response) {
        if (response.code == 0) {
            onSuccess(response.result);
        } else {
            onError(new ApiError(response.code, response.message));
        }
    }

    @Override
    public final void onError(Throwable e) {
        onError(e instanceof ApiError ? (ApiError) e : new ApiError(e));
    }

    @Override
    public void onComplete() {
    }

    public void onStart() {
    }

    public abstract void onSuccess(T data);

    public void onError(ApiError error) {
        onFailure(error);
    }

    public void onFailure(ApiError error) {
        String message = error.getDisplayMessage();
        if (message != null && !message.isEmpty()) {
            ToastHelper.show(message);
        }
    }
}

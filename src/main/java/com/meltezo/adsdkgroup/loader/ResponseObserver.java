package com.meltezo.adsdkgroup.loader;

import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.loader.convert.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one ad backend call: an answer with code 0 reaches onSuccess, anything else
 * (another code, a network or parse error) onFailure. The composite, when given, holds the call so
 * its owner can cancel it.
 */
public abstract class ResponseObserver<T extends BaseResponse> implements Observer<T> {
    private final CompositeDisposable composite;

    public ResponseObserver(CompositeDisposable composite) {
        this.composite = composite;
    }

    public abstract void onSuccess(T response);

    public void onFailure(Throwable e) {
        SdkLogger.log("adSdk **** request fail:" + e.getMessage());
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (composite != null) {
            composite.add(d);
        }
    }

    @Override
    public void onNext(T response) {
        if (response.code == 0) {
            onSuccess(response);
        } else {
            onFailure(new IllegalStateException("code " + response.code + ": " + response.message));
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }
}

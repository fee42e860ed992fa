package com.bramelix.bramelix.task;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber for Task.execute whose callbacks do nothing by default, so subclasses override only
 * the ones they need. An error that no subclass handles is logged.
 */
public class BaseSubscriber<T> extends Subscriber<T> {

    private static final String TAG = BaseSubscriber.class.getSimpleName();

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "task error", e);
    }

    @Override
    public void onNext(T t) {
    }
}

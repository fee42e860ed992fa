/*
 * Base class for background jobs run with RxJava. A subclass implements doTask to push results
 * into a Subscriber; execute wraps it in an Observable, links any tasks queued with addTask, runs
 * the chain on a new thread and delivers events on the Android main thread. Each queued task is
 * handed every item the step before it emits, through withParam.
 */
package com.bramelix.bramelix.task;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class Task<T> {
    private static final String TAG = Task.class.getSimpleName();
    /**
     * Held so unsubscribe can cancel the latest execute; each execute replaces it.
     */
    protected Subscription mSubscription;
    /**
     * Queued follow-up tasks; execute consumes the queue and then empties it.
     */
    private List<Task<?>> mTaskList = new LinkedList<>();

    public void execute(Subscriber taskSubscriber) {
        // Cancels any earlier run of this task first, so its events stop reaching the earlier
        // subscriber.
        unsubscribe();
        Observable taskObservable = createTaskObservable();
        // Chain the added tasks, each one receiving the previous result as its parameter
        for (Task<?> task : mTaskList) {
            // flatMap runs the queued task once per item from the previous step, so a step that
            // emits nothing skips every later task, and one that emits three items runs the next
            // task three times.
            taskObservable = taskObservable.flatMap(new Func1<Object, Observable<?>>() {
                @Override
                public Observable<Object> call(Object o) {
                    return task.withParam(o).createTaskObservable();
                }
            });
        }
        // After clearing, a second execute runs only this task unless follow-ups are added again.
        mTaskList.clear();
        mSubscription = taskObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskSubscriber);
    }

    protected abstract void doTask(Subscriber<? super T> subscriber);

    /**
     * The default ignores the incoming item; subclasses override it to take a chained parameter.
     */
    public Task<T> withParam(Object param) {
        return this;
    }

    public Task<T> addTask(Task<?> task) {
        mTaskList.add(task);
        return this;
    }

    public void unsubscribe() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    protected Observable createTaskObservable() {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                doTask(subscriber);
            }
        });
    }
}

/*
 * Sorts a list in place with a given comparator and emits that same list object, so it can also
 * serve as a step in a Task chain.
 */
package com.bramelix.bramelix.task;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscriber;

public class SortTask<T> extends Task<List<T>> {

    private List<T> mListToSort;
    private Comparator<T> mComparator;

    @Override
    public Task<List<T>> withParam(Object param) {
        mListToSort = (List<T>) param;
        return super.withParam(param);
    }

    public SortTask sort(List<T> listToSort) {
        mListToSort = listToSort;
        return this;
    }

    public SortTask by(Comparator<T> comparator) {
        mComparator = comparator;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super List<T>> subscriber) {
        if (mListToSort != null && mListToSort.size() > 0) {
            // A null comparator makes Collections.sort use the elements' natural ordering; a null
            // or empty list is emitted unchanged.
            Collections.sort(mListToSort, mComparator);
        }
        subscriber.onNext(mListToSort);
        subscriber.onCompleted();
    }
}

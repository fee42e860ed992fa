// Stand-in for mlsdev RxKeyboard (library not served by Maven Central here): reports the soft keyboard opening and closing, read off the activity's layout changes.
package com.mlsdev.rxkeyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * The keyboard counts as shown when it covers more than 15% of the window, measured on every
 * layout pass of the activity's root view. A state is emitted only when it changes; a new
 * subscription starts from "hidden". Subscribe on the main thread.
 */
public class RxKeyboard {

    private static final float MIN_KEYBOARD_SHARE = 0.15f;

    private static RxKeyboard sInstance;

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public static RxKeyboard instance() {
        if (sInstance == null) {
            sInstance = new RxKeyboard();
        }
        return sInstance;
    }

    public Observable<KeyboardState> requestKeyboardUpdates(final Activity activity) {
        return Observable.create(new Observable.OnSubscribe<KeyboardState>() {
            @Override
            public void call(final Subscriber<? super KeyboardState> subscriber) {
                final View rootView = activity.getWindow().getDecorView();
                final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    private boolean mShown;

                    @Override
                    public void onGlobalLayout() {
                        Rect visibleFrame = new Rect();
                        rootView.getWindowVisibleDisplayFrame(visibleFrame);
                        int coveredHeight = rootView.getHeight() - visibleFrame.bottom;
                        boolean shown = coveredHeight > rootView.getHeight() * MIN_KEYBOARD_SHARE;
                        if (shown != mShown) {
                            mShown = shown;
                            subscriber.onNext(new KeyboardState(shown, shown ? coveredHeight : 0));
                        }
                    }
                };
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                        mSubscriptions.remove(subscriber);
                    }
                }));
                mSubscriptions.add(subscriber);
            }
        });
    }

    /**
     * Ends every subscription made through this instance and stops listening to their layouts.
     */
    public void destroy() {
        mSubscriptions.clear();
    }
}

// Stand-in for tbruyelle RxPermissions (library not served by Maven Central here): asks Android for runtime permissions through the activity and reports the answers as rx 1.x Observables.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * The request goes through a headless fragment added to the activity, which receives Android's
 * answer. When every permission is already granted nothing is asked and the answer comes at once.
 * Subscribe on the main thread.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final String FRAGMENT_TAG = "RxPermissionsFragment";

    private final Activity mActivity;
    private boolean mLogging;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits true once, when every permission is granted after asking, false otherwise.
     */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Func1<List<Permission>, Boolean>() {
            @Override
            public Boolean call(List<Permission> results) {
                for (Permission permission : results) {
                    if (!permission.granted) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Emits one Permission per requested permission, in the order given, then completes.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Permission>() {
            @Override
            public void call(final Subscriber<? super Permission> subscriber) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (!isGranted(permission)) {
                        missing.add(permission);
                    }
                }
                // Before Android 6 there is nothing to ask at run time: the answer is the
                // install-time state.
                if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    emitResults(subscriber, permissions);
                    return;
                }
                log("Requesting permissions " + missing);
                getFragment().request(missing.toArray(new String[missing.size()]), new Runnable() {
                    @Override
                    public void run() {
                        emitResults(subscriber, permissions);
                    }
                });
            }
        });
    }

    /**
     * Emits true when each permission not yet granted may be explained before asking again.
     */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }

    private void emitResults(Subscriber<? super Permission> subscriber, String[] permissions) {
        for (String permission : permissions) {
            boolean granted = isGranted(permission);
            log("Permission " + permission + (granted ? " granted" : " denied"));
            subscriber.onNext(new Permission(permission, granted,
                    !granted && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)));
        }
        subscriber.onCompleted();
    }

    private PermissionsFragment getFragment() {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    private void log(String message) {
        if (mLogging) {
            Log.d(TAG, message);
        }
    }

    /**
     * Headless fragment that asks Android and runs the waiting callback when the answer arrives.
     */
    public static class PermissionsFragment extends Fragment {

        private final SparseArray<Runnable> mPendingRequests = new SparseArray<>();
        private int mNextRequestCode = 1;

        void request(String[] permissions, Runnable onResult) {
            int requestCode = mNextRequestCode++;
            mPendingRequests.put(requestCode, onResult);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Runnable onResult = mPendingRequests.get(requestCode);
            if (onResult != null) {
                mPendingRequests.remove(requestCode);
                onResult.run();
            }
        }
    }
}

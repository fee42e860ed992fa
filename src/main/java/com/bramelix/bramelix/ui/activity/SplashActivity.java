/*
 * Runs the startup screen: on each start it opens a Branch session, logs analytics and, if the
 * device is online, asks the server for the API version, showing a retry-or-continue dialog when
 * it is offline. A version of 3, or the user choosing to continue past an outdated-version dialog,
 * leads to init(), which loads the profile for an authorized session or waits two seconds
 * otherwise. Each path ends by finishing this screen and opening the main menu, or the login
 * screen after a 401. The pause flag and the timer subscription are shared with the lifecycle
 * callbacks so that no dialogs or navigation happen while the activity is paused.
 */
package com.bramelix.bramelix.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsee.Appsee;
import com.chartboost.sdk.Chartboost;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ApiVersion;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.GetApiVersionTask;
import com.bramelix.bramelix.task.profile.GetProfileTask;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeDialog;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.Utils;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private GetProfileTask mGetProfileTask;
    private GetApiVersionTask mGetApiVersionTask;
    /**
     * True from onPause until the next onStart or onResume; dialogs are shown only while it is
     * false.
     */
    private boolean mPaused;
    /**
     * Holds the pending two-second timer for unauthorized sessions; null before init starts one
     * and again after onStop, so onResume restarts only a timer that onPause cancelled.
     */
    private Subscription mTimerSubscription;

    /**
     * Only onCompleted acts: the timer emits once and then completes, and completion opens the
     * main menu.
     */
    private Observer<Long> mTimerObserver = new Observer<Long>() {

        @Override
        public void onCompleted() {
            startActivity(MainMenuActivity.class);
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "error " + e.getMessage());
        }

        @Override
        public void onNext(Long tick) {
            Log.e(TAG, "onNext " + tick);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Appsee.start("YOUR_APPSEE_API_KEY");
        mGetProfileTask = new GetProfileTask();
        mGetApiVersionTask = new GetApiVersionTask();

        setContentView(R.layout.activity_splash);

        // Chartboost is started once per creation; each lifecycle callback below forwards to the
        // matching Chartboost call.
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);
        // Unsubscribing stops task callbacks from calling finish, startActivity or showing dialogs
        // on an activity that is already destroyed.
        mGetProfileTask.unsubscribe();
        mGetApiVersionTask.unsubscribe();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPaused = false;
        Chartboost.onStart(this);

        Branch branch = Branch.getInstance();
        // The session uses the current intent's data; an error is only logged, and the version
        // check below does not wait for this callback.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error != null) {
                    Log.i(TAG, error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
        AnalyticsUtils.postEvent("run_app", "Splash screen", "Run app", 1);
        AnalyticsUtils.screenCheck("Splash screen");
        // Offline, the version check is skipped and the dialog lets the user go on to the main
        // menu or close the app.
        if (Utils.isNetworkAvailable(this)) {
            mGetApiVersionTask.execute(new GetApiVersionSubscriber(this));
        } else {
            showNetworkErrorDialog();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent makes the next onStart pass its data to the Branch session.
        setIntent(intent);
    }

    /**
     * Reached from the version subscriber (version 3, "continue" on the outdated dialog, or a
     * non-network error) and from onResume to restart a cancelled timer.
     */
    private void init() {
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            mGetProfileTask.execute(new GetUserSubscriber(this));
        } else {
            // The two-second delay is delivered on the main thread, so the observer's
            // startActivity runs on the UI thread.
            mTimerSubscription = Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .subscribe(mTimerObserver);
        }
    }

    private void showNetworkErrorDialog() {
        // No dialog is shown from onPause until the next onStart or onResume, when fragment
        // transactions can no longer be committed.
        if (!mPaused) {
            String message =
                     getString(R.string.please_check_your_internet_connection)
                            + getString(R.string.splash_no_connection_question);

            // OK goes on to the main menu through dialogClickListener; Cancel closes the splash
            // screen.
            NewPositiveNegativeDialog.getDialog(message,  getString(R.string.ok), getString(R.string.cancel))
                    .withOnOkClickListener(dialogClickListener)
                    .withOnCancelClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .showModal(getSupportFragmentManager(), "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        // A timer cancelled by onPause is started again when the activity resumes without onStart.
        if (mTimerSubscription != null && mTimerSubscription.isUnsubscribed()) {
            init();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        Chartboost.onPause(this);
        // Cancelling keeps the timer from opening the main menu while paused; the reference is
        // kept so onResume can see it is unsubscribed.
        if (mTimerSubscription != null) {
            mTimerSubscription.unsubscribe();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        // onStart repeats the version check, which starts a new timer when needed.
        mTimerSubscription = null;
    }

    /**
     * Lets the user continue to the main menu despite having no connection.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            startActivity(MainMenuActivity.class);
        }
    };

    /**
     * onNext stores the loaded user so that onCompleted can read its avatar.
     */
    private class GetUserSubscriber extends DefaultSubscriber<User> {
        User user;

        public GetUserSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            // The tips visit counter advances only for users whose avatar has no medium image.
            if(user.getAvatar().getMedium() == null){
                TipsSharedPreferencesManager.getInstance().incrementAppVisitingCounter();
            }

            AnalyticsUtils.setUserId();
            startActivity(MainMenuActivity.class);
        }

        @Override
        public void onError(Throwable error) {
            Log.e(TAG, "onError");
            if (error instanceof NetworkError) {
                NetworkError networkError = (NetworkError) error;
                // A 401 clears the stored session and sends the user to log in; code 0 gets the
                // no-connection dialog; any other code gets the default handling and no
                // navigation.
                if (networkError.getResponseCode() == 401) {
                    ApplicationState.getCurrentSession().removeSession();
                    startActivity(LoginActivity.class);
                } else if (networkError.getResponseCode() == 0) {
                    showNetworkErrorDialog();
                } else {
                    super.onError(error);
                }
            } else {
                super.onError(error);
            }
        }

        @Override
        public void onNext(User user) {
            this.user = user;
            Log.d(TAG, "User : " + user.getEmail());
        }
    }

    private class GetApiVersionSubscriber extends DefaultSubscriber<ApiVersion> {
        public GetApiVersionSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(ApiVersion apiVersion) {
            // Only version 3 proceeds straight to init(). Any other version shows a dialog where
            // "close" finishes the app and "continue" calls init(); while paused, neither the
            // dialog nor init() happens.
            switch (apiVersion.getVersionNumber()) {
                case 3:
                    init();
                    break;
                default:
                    if (!mPaused) {
                        NewPositiveNegativeDialog.getDialog(getString(R.string.oudated_version_message), getString(R.string.close_app_label), getString(R.string.continue_label))
                                .withOnOkClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .withOnCancelClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        init();
                                    }
                                })
                                .show(getSupportFragmentManager(), "");
                    }
                    break;
            }
        }

        @Override
        public void onError(Throwable error) {
            // A non-network failure still calls init() after the default handling, so a failed
            // version check does not block startup.
            if (error instanceof NetworkError && ((NetworkError) error).getResponseCode() == 0) {
                showNetworkErrorDialog();
            } else {
                super.onError(error);
                init();
            }
        }
    }

    /**
     * Finishing first removes the splash screen from the back stack, so Back from the next screen
     * does not return here.
     */
    private void startActivity(Class<? extends Activity> activityClass) {
        finish();
        startActivity(new Intent(this, activityClass));
    }
}

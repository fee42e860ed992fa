/*
 * Registers a new profile by handing six strings to ProfileNetworkManager.registerNewProfile:
 * email, password, password confirmation, birth date, gender and nickname. withRegistrationData
 * must be called first to store them. The task then reports success as a single null item and
 * completion, or sends the NetworkError through onError. No checks on the values run here, such as
 * whether the two passwords match; they are passed on as given.
 */
package com.bramelix.bramelix.task.profile.registration;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.task.Task;

import rx.Subscriber;

public class RegistrationTask extends Task<Void> {

    private final ProfileNetworkManager mProfileNetworkManager;

    private String mEmail;
    private String mPassword;
    private String mConfirmPassword;
    private String mBirthDate;
    private String mGender;
    private String mNickname;

    public RegistrationTask() {

        super();

        mProfileNetworkManager = new ProfileNetworkManager(
                ApplicationState.getApiManager(),
                new ErrorHandler(ApplicationState.getContext()));
    }


    /**
     * Sets all six values in one call, so a second call replaces every one of them; the returned
     * this allows chaining onto the constructor.
     */
    public RegistrationTask withRegistrationData(String email,
                                                 String password,
                                                 String confirmPassword,
                                                 String birthDate,
                                                 String gender,
                                                 String nickname) {

        mEmail = email;
        mPassword = password;
        mConfirmPassword = confirmPassword;
        mBirthDate = birthDate;
        mGender = gender;
        mNickname = nickname;

        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {

        try {
            // The parameter order matches withRegistrationData, so the values go out in the order
            // they came in.
            mProfileNetworkManager.registerNewProfile(mEmail,
                    mPassword,
                    mConfirmPassword,
                    mBirthDate,
                    mGender,
                    mNickname);

            subscriber.onNext(null);
            subscriber.onCompleted();

        } catch (NetworkError networkError) {

            // The trace is printed before onError, so the failure shows in the log whatever the
            // subscriber does with it.
            networkError.printStackTrace();
            subscriber.onError(networkError);

        }

    }
}

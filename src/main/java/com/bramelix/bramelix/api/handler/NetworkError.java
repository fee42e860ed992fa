/*
 * Carries an API failure as a Throwable so manager methods can throw it. It holds an ErrorModel
 * with the messages, a response code that is either the HTTP status or INTERNET_CONNECTION_ERROR,
 * and an optional attached object.
 */
package com.bramelix.bramelix.api.handler;

import com.bramelix.bramelix.api.model.ErrorModel;

public class NetworkError extends Throwable {

    public static final int AUTHORIZATION_ERROR = 401;
    public static final int NOT_FOUND = 404;
    public static final int FORBIDDEN = 403;
    public static final int UNPROCESSABLE_ENTTY = 422;
    public static final int LOCKED = 423;
    /**
     * Set by ErrorHandler when the device has no network, in place of an HTTP status.
     */
    public static final int INTERNET_CONNECTION_ERROR = 499;

    private ErrorModel mError;
    private int mResponseCode;
    private Object mModel;

    public ErrorModel getError() {
        return mError;
    }

    public void setError(ErrorModel error) {
        mError = error;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public void setModel(Object model) {
        mModel = model;
    }

    public Object getModel() {
        return mModel;
    }
}

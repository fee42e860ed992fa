/*
 * Turns any failure from an API call into a NetworkError that callers can throw and show.
 * handleError checks connectivity first. When offline it returns a fixed connection message with
 * code 499. An HTTP error response has its body read as text, parsed into an ErrorModel and tagged
 * with the HTTP status. Any other throwable gets a generic message. Message keys and texts come
 * from the Context's string resources, so the Context given to the constructor must stay usable as
 * long as the handler is used.
 */
package com.bramelix.bramelix.api.handler;

import android.content.Context;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.ErrorModel;
import com.bramelix.bramelix.utils.ConnectionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RetrofitError;

public class ErrorHandler {

    private Context mContext;

    public ErrorHandler(Context context) {
        mContext = context;
    }

    /**
     * Connectivity is tested before the throwable is inspected, so when the device is offline even
     * an HTTP error response is reported as a connection error.
     */
    public NetworkError handleError(Throwable throwable) {
        NetworkError networkError;
        if (ConnectionUtils.isNetworkAvailable(mContext)) {
            // Retrofit errors without a response (e.g. timeouts) fall back to the default error
            if (throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null) {
                RetrofitError retrofitError = (RetrofitError) throwable;
                networkError = getResponseError(retrofitError);
                networkError.setResponseCode(retrofitError.getResponse().getStatus());
            } else {
                throwable.printStackTrace();
                networkError = getDefaultError();
            }
        } else {
            networkError = getInternetConnectionError();
        }
        return networkError;
    }

    /**
     * Fallback for failures that carry no HTTP response; both the key and the message text are
     * string resources.
     */
    private NetworkError getDefaultError() {
        NetworkError networkError = new NetworkError();
        ErrorModel errorModel = new ErrorModel();
        errorModel.addErrorMessageByKey(mContext.getString(R.string.error),
                mContext.getString(R.string.default_error_message));
        networkError.setError(errorModel);
        return networkError;
    }

    private NetworkError getResponseError(RetrofitError retrofitError) {
        NetworkError networkError = new NetworkError();
        // If reading or parsing the body throws, the exception is only printed, and the returned
        // NetworkError has no ErrorModel, just the status code.
        try {
            networkError.setError(ErrorModelParser.parse(readError(retrofitError)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkError.setResponseCode(retrofitError.getResponse().getStatus());
        return networkError;
    }

    /**
     * Reads the whole body as text and ends every line with the platform separator, so a two-line
     * body a, b becomes a, separator, b, separator. An IOException midway keeps whatever was read
     * so far.
     */
    private String readError(RetrofitError retrofitError) {
        StringBuilder out = new StringBuilder();
        try {
            if (retrofitError.getResponse() == null) {
                return "";
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(retrofitError.getResponse().getBody().in()));
            String newLine = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append(newLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out.toString();
    }

    /**
     * Uses INTERNET_CONNECTION_ERROR as the code so callers can tell this case apart from the real
     * HTTP statuses that handleError sets.
     */
    private NetworkError getInternetConnectionError() {
        NetworkError networkError = new NetworkError();
        ErrorModel errorModel = new ErrorModel();
        errorModel.addErrorMessageByKey(mContext.getString(R.string.connection_error),
                mContext.getString(R.string.please_check_your_internet_connection));
        networkError.setError(errorModel);
        networkError.setResponseCode(NetworkError.INTERNET_CONNECTION_ERROR);

        return networkError;
    }

}

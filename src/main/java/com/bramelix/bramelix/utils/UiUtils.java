/*
 * Turns the field error map of a NetworkError into one readable message, with one line per
 * message.
 */
package com.bramelix.bramelix.utils;

import com.bramelix.bramelix.api.handler.NetworkError;

import java.util.List;
import java.util.Set;

public class UiUtils {

    public static String getUiErrorMessage(NetworkError error) {
        StringBuilder errorMessageBuilder = new StringBuilder();
        Set<String> errorKeys = error.getError().getErrorMap().keySet();
        if (!errorKeys.isEmpty()) {
            for (String key : errorKeys) {
                List<String> errorList = error.getError().getErrorMessageListByKey(key);
                for (String errorMessage : errorList) {
                    if (errorMessageBuilder.length() != 0) {
                        errorMessageBuilder.append("\n");
                    }

                    // The key's first letter is capitalized, underscores in the rest of the key
                    // become spaces, and the message follows: key "first_name" with "is required"
                    // gives "First name is required". An empty map gives an empty string, and an
                    // empty key makes substring throw.
                    errorMessageBuilder
                            .append(key.substring(0,1).toUpperCase())
                            .append(key.substring(1).replace("_", " "))
                            .append(" ").append(errorMessage);
                }
            }
        }

        return errorMessageBuilder.toString();
    }
}

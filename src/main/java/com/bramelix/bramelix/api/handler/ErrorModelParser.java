package com.bramelix.bramelix.api.handler;

import com.bramelix.bramelix.api.model.ErrorModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Builds an ErrorModel from an error response body. The usual shape is
 * {"errors":{"email":["is invalid"]}}, where a field may also hold a single string. Messages that
 * belong to no field, {"error":"msg"}, {"errors":"msg"} or {"errors":["msg"]}, go under the key
 * "error". A body that is not a JSON object throws.
 */
public class ErrorModelParser {

    private static final String ERRORS = "errors";
    private static final String ERROR = "error";

    public static ErrorModel parse(String json) {
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        ErrorModel errorModel = new ErrorModel();

        JsonElement errors = root.get(ERRORS);
        if (errors != null && errors.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : errors.getAsJsonObject().entrySet()) {
                addMessages(errorModel, entry.getKey(), entry.getValue());
            }
        } else if (errors != null) {
            addMessages(errorModel, ERROR, errors);
        }

        JsonElement error = root.get(ERROR);
        if (error != null) {
            addMessages(errorModel, ERROR, error);
        }
        return errorModel;
    }

    private static void addMessages(ErrorModel errorModel, String key, JsonElement value) {
        if (value.isJsonArray()) {
            JsonArray messages = value.getAsJsonArray();
            for (JsonElement message : messages) {
                addMessage(errorModel, key, message);
            }
        } else {
            addMessage(errorModel, key, value);
        }
    }

    private static void addMessage(ErrorModel errorModel, String key, JsonElement message) {
        if (message.isJsonNull()) {
            return;
        }
        errorModel.addErrorMessageByKey(key, message.isJsonPrimitive() ? message.getAsString() : message.toString());
    }
}

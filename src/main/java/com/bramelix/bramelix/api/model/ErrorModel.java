package com.bramelix.bramelix.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Error messages grouped by key
 */
public class ErrorModel {

    /**
     * error messages stored by their key
     */
    private Map<String, List<String>> errorMap;

    /**
     * The map starts empty, so a missing key reads as null, not as an empty list.
     */
    public ErrorModel() {
        errorMap = new HashMap<String, List<String>>();
    }

    /**
     * Returns the live map, so changes made through it change this model.
     */
    public Map<String, List<String>> getErrorMap() {
        return errorMap;
    }

    /**
     * add error message to model
     *
     * @param key          key the message belongs to
     * @param errorMessage error message to add under the key
     */
    public void addErrorMessageByKey(String key, String errorMessage) {
        // The first message for a key creates its list; later messages append to the same list in
        // insertion order.
        List<String> errorMessageList = getErrorMessageListByKey(key);
        if (errorMessageList == null) {
            errorMessageList = new ArrayList<String>();
        }
        errorMessageList.add(errorMessage);
        // Re-putting an existing list changes nothing, so this line is only needed for a newly
        // created list.
        errorMap.put(key, errorMessageList);
    }

    /**
     * @param key key the messages belong to
     * @return list of messages stored under this key, or null if there are none
     */
    public List<String> getErrorMessageListByKey(String key) {
        return errorMap.get(key);
    }

}

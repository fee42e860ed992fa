package com.bramelix.bramelix.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.bramelix.bramelix.ui.widget.CustomEditText;

/**
 * Clears the error state of its field as soon as the user edits it.
 */
public class InputFieldWatcher implements TextWatcher {

    private CustomEditText mCustomEditText;

    public InputFieldWatcher(CustomEditText customEditText) {
        mCustomEditText = customEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mCustomEditText.setHasError(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

/*
 * Base for form screens: it shows an error banner over the window's decor view, and its
 * text-watcher subclass dismisses that banner as soon as the user edits a watched field.
 */
package com.bramelix.bramelix.ui.activity;

import com.bramelix.bramelix.ui.widget.CustomEditText;
import com.bramelix.bramelix.ui.widget.topnotification.TopErrorAlertNotification;
import com.bramelix.bramelix.utils.InputFieldWatcher;

public class FormActivity extends BaseActivity {

    protected TopErrorAlertNotification mTopNotification;

    /**
     * Each call overwrites mTopNotification with a new banner, which hideTopNotification later
     * dismisses.
     */
    protected void showTopNotification(final String errorMessage) {
        // -2: shown until dismissed
        mTopNotification = (TopErrorAlertNotification) TopErrorAlertNotification.make(
                FormActivity.this.getWindow().getDecorView(), errorMessage, -2).setAction(null);
        mTopNotification.show();
    }

    /**
     * Only a visible banner is dismissed and cleared; if it is not shown, the reference is kept.
     */
    private void hideTopNotification() {
        if (mTopNotification != null && mTopNotification.isShown()) {
            mTopNotification.dismiss();
            mTopNotification = null;
        }
    }

    /**
     * Attach one to each field; any text change runs the base watcher first and then hides the
     * error banner.
     */
    protected class FormInputFieldsWatcher extends InputFieldWatcher {

        public FormInputFieldsWatcher(CustomEditText customEditText) {
            super(customEditText);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            hideTopNotification();
        }
    }
}

package com.bramelix.bramelix.ui.dialog;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.utils.Utils;

/**
 * Shows the app name with its version name and version code, and an OK button.
 */
public class AboutDialog extends NewAlertDialog {

    public static AboutDialog newInstance() {
        return new AboutDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the base reads its arguments; a message already set takes precedence there.
        mMessage = getString(R.string.about_version, getString(R.string.app_name),
                Utils.getVersion(getContext()), Utils.getAppVersion(getContext()));
        super.onCreate(savedInstanceState);
    }
}

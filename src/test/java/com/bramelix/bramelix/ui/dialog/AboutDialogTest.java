/*
 * Signs in a new account, opens About from the main menu's drawer and waits for the exact two-line
 * dialog text with the app name and its version.
 */
package com.bramelix.bramelix.ui.dialog;

import android.content.Intent;

import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;

import org.junit.Test;

public class AboutDialogTest extends ScreenTestBase {

    @Test
    public void drawerAboutShowsVersion() throws Throwable {
        signIn(createAccount("About"));
        MainMenuActivity menu = open(MainMenuActivity.class, new Intent());
        menu.navigateTo(R.id.menu_about);
        waitDialog("Bramelix\nVersion 1.0 (1)");
    }
}

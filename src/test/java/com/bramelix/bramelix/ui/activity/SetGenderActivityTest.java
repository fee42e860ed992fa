/*
 * Registers a profile with a null gender through ProfileNetworkManager, confirms it and signs in.
 * It then follows the main menu's prompt to SetGenderActivity, picks female and saves, and expects
 * the server's user to hold Gender.FEMALE.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.ProfileNetworkManager;
import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.ui.ScreenTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SetGenderActivityTest extends ScreenTestBase {

    @Test
    public void mainMenuAsksForMissingGender() throws Throwable {
        ProfileNetworkManager profile = new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
        profile.registerNewProfile("nogender@mail.example", "password1", "password1", "1990-01-01", null, "nogender");
        // The confirmation code is read back from the server for the same address before signing
        // in.
        profile.confirmProfile("nogender@mail.example", sServer.getLastCode("nogender@mail.example"));
        signIn("nogender@mail.example");
        MainMenuActivity menu = open(MainMenuActivity.class, new Intent());
        clickOk(str(R.string.please_set_gender));
        SetGenderActivity setGender = follow(menu, SetGenderActivity.class);
        click(setGender, R.id.ll_female_container);
        click(setGender, R.id.bt_save);
        // Saving runs asynchronously, so the server user is read only after the screen has
        // finished.
        waitUntil(setGender::isFinishing);
        assertEquals(Gender.FEMALE, serverUser().getGender());
    }
}

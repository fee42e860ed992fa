/*
 * Tests both ways of validating an account. In the first, a Facebook account enters a school email
 * in EditProfileActivity, gets a code that the test reads from the test server, and enters it on
 * ProfileConfirmationActivity until the server marks the user validated. In the second, an email
 * account picks the no-school-email route and reaches a second FragmentActivity whose send button
 * stays off until a photo is chosen. The test answers that screen's crop request with a JPEG it
 * writes itself. It then checks that the server holds the photo as pending, and that reopening
 * validation with key 2 shows the sent message again.
 */
package com.bramelix.bramelix.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.CropActivity;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.ui.activity.FragmentActivity;
import com.bramelix.bramelix.ui.activity.ProfileConfirmationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ValidationFragmentTest extends ScreenTestBase {

    @Test
    public void schoolEmailValidatesByCodeForAFacebookAccount() throws Throwable {
        signInWithFacebook("fb-school");
        // With fragment_id_key 1 the next button leads straight to the email-validation form. The
        // second test opens without this extra and gets the choice that has iv_no_school_email.
        FragmentActivity validation = open(FragmentActivity.class, new Intent().putExtra("fragment_id_key", 1));
        click(validation, R.id.btn_next);
        EditProfileActivity edit = follow(validation, EditProfileActivity.class);
        waitText(edit, str(R.string.validate));
        // The hidden current-email field is filled once the user is loaded; it is sent too.
        waitUntil(() -> ((TextView) edit.findViewById(R.id.et_current_email)).length() > 0);
        type(edit, R.id.et_new_email, "ann@state.edu");
        click(edit, R.id.btn_save);
        clickOk(str(R.string.code_sent));
        ProfileConfirmationActivity confirm = follow(edit, ProfileConfirmationActivity.class);
        // The code is read back from the test server's record for this exact address, so it must
        // match the address typed above.
        type(confirm, R.id.et_code, sServer.getLastCode("ann@state.edu"));
        click(confirm, R.id.bt_ok);
        waitUntil(() -> serverUser().isValidated());
    }

    @Test
    public void studentCardPhotoIsSentOnceChosen() throws Throwable {
        signIn(createAccount("Card"));
        FragmentActivity validation = open(FragmentActivity.class, new Intent());
        click(validation, R.id.iv_no_school_email);
        click(validation, R.id.btn_next);
        FragmentActivity noSchool = follow(validation, FragmentActivity.class);
        assertFalse(noSchool.findViewById(R.id.btn_send_request).isEnabled());

        // Both permissions are granted before add_photo is clicked, because the test expects that
        // click to start the crop screen directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(noSchool, R.id.add_photo);
        Intent crop = shadowOf(noSchool).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // A 40 by 30 ARGB bitmap compressed as JPEG at quality 90 gives a real image file in the
        // cache dir for the screen to read.
        File photo = new File(noSchool.getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This delivers the result as if CropActivity had returned RESULT_OK with the file's path
        // under "FILE_PATH".
        shadowOf(noSchool).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("FILE_PATH", photo.getPath()));
        waitUntil(() -> noSchool.findViewById(R.id.btn_send_request).isEnabled());
        click(noSchool, R.id.btn_send_request);
        clickOk(str(R.string.student_card_sent_message));
        waitUntil(noSchool::isFinishing);
        assertTrue(serverUser().getStudCardPhoto().isPending());
        // Opening validation again with key 2 after the card was sent shows the sent message as a
        // dialog, so the pending state is read back when the screen loads.
        open(FragmentActivity.class, new Intent().putExtra("fragment_id_key", 2));
        waitDialog(str(R.string.student_card_sent_message));
    }
}

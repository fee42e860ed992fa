package com.bramelix.bramelix.ui.fragment.profile;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.bramelix.bramelix.ui.activity.CropActivityTest.*;
import static com.bramelix.bramelix.ui.activity.ProfileActivityTest.choose;
import static com.bramelix.bramelix.ui.activity.ProfileActivityTest.header;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends ScreenTestBase {

    /** Signs a new account in and opens its profile from the drawer's header. */
    static MainMenuActivity ownProfile() throws Throwable {
        signIn(createAccount("Ann"));
        MainMenuActivity activity = open(MainMenuActivity.class, new Intent());
        TextView name = (TextView) activity.findViewById(R.id.tv_name);
        waitUntil(() -> name.getText().toString().startsWith("Ann"));
        ((View) name.getParent()).performClick();
        waitUntil(() -> activity.findViewById(R.id.rv_posts) != null && header(activity, R.id.tv_nickname) != null
                && ((TextView) header(activity, R.id.tv_nickname)).getText().toString().startsWith("Ann"));
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drops the feed's location permission request
        }
        return activity;
    }

    @Test
    public void drawerHeaderOpensOwnProfileWhoseEditOpensSettings() throws Throwable {
        MainMenuActivity activity = ownProfile();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_edit, 0);
        follow(activity, SettingsActivity.class);
    }

    @Test
    public void avatarIsChosenCroppedAndUploaded() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMenuActivity activity = ownProfile();
        header(activity, R.id.iv_user_photo).performClick();
        choose(1);
        pick(activity, image("me.png", Bitmap.CompressFormat.PNG));
        waitUntil(() -> serverUser().getAvatar().getOriginal().contains("/uploads/"));
        UserDBManager users = new UserDBManager(activity);
        waitUntil(() -> serverUser().getAvatar().getOriginal().equals(
                users.getUser(ApplicationState.getCurrentSession().getUserId()).getAvatar().getOriginal()));
    }
}

package com.bramelix.bramelix.ui.fragment.profile;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.ui.activity.FragmentActivity;
import com.bramelix.bramelix.ui.activity.SettingsActivity;
import com.bramelix.bramelix.ui.fragment.ValidationFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.BlockedUsersFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.ChangePasswordFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.NotificationSettingsFragment;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsFragmentTest extends ScreenTestBase {

    private static RecyclerView rows(SettingsActivity settings) {
        RecyclerView list = settings.findViewById(R.id.rv_settings);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_text)).getText().toString());
        }
        return titles;
    }

    /** Clicks the row and returns the fragment of the screen it opens. */
    private static Fragment openRow(SettingsActivity settings, int row, Class<? extends android.app.Activity> screen) {
        rows(settings).findViewHolderForAdapterPosition(row).itemView.performClick();
        android.support.v4.app.FragmentActivity opened = (android.support.v4.app.FragmentActivity) follow(settings, screen);
        return opened.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void rowsOpenEachEditScreen() throws Throwable {
        signIn(createAccount("Rows"));
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        assertEquals(7, titles(rows(settings)).size());
        assertTrue(openRow(settings, 2, EditProfileActivity.class) instanceof ChangePasswordFragment);
        assertTrue(openRow(settings, 3, FragmentActivity.class) instanceof ValidationFragment);
        assertTrue(openRow(settings, 5, EditProfileActivity.class) instanceof NotificationSettingsFragment);
    }

    @Test
    public void facebookAccountHasNoPasswordRow() throws Throwable {
        signInWithFacebook("fb-rows");
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        List<String> titles = titles(rows(settings));
        assertEquals(6, titles.size());
        assertFalse(titles.contains("Change password"));
        assertTrue(openRow(settings, 2, FragmentActivity.class) instanceof ValidationFragment);
        assertTrue(openRow(settings, 3, EditProfileActivity.class) instanceof BlockedUsersFragment);
        assertTrue(openRow(settings, 4, EditProfileActivity.class) instanceof NotificationSettingsFragment);
    }

    @Test
    public void lastRowShowsTheTipsAgain() throws Throwable {
        signIn(createAccount("Tips"));
        TipsSharedPreferencesManager tips = TipsSharedPreferencesManager.getInstance();
        tips.setTipWatched(TipsSharedPreferencesManager.FEED_POST_BUTTON);
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        rows(settings).findViewHolderForAdapterPosition(6).itemView.performClick();
        assertFalse(tips.isTipWatched(TipsSharedPreferencesManager.FEED_POST_BUTTON));
    }
}

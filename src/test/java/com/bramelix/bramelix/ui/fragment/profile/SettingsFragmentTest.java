/*
 * Tests that each row of SettingsActivity opens the right edit screen, that Facebook accounts have
 * no password row, and that the last row resets the watched tips. rows lays the list out so its
 * view holders exist, and click uses that to press a row by adapter position. assertRowsOpen
 * expects one item more than the fragments it is given, for the last row, which it never clicks.
 * It clicks every other row, opens the activity that row started with the same intent, and
 * compares that screen's first fragment.
 */
package com.bramelix.bramelix.ui.fragment.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.activity.SettingsActivity;
import com.bramelix.bramelix.ui.fragment.ValidationFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.BlockedUsersFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.ChangeEmailFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.ChangePasswordFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.EditNameFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.NotificationSettingsFragment;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends ScreenTestBase {

    /**
     * Measure spec 0 is UNSPECIFIED. Laying out at 1000 by 2000 gives the rows real bounds,
     * because without a layout findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView rows(SettingsActivity settings) {
        RecyclerView list = settings.findViewById(R.id.rv_settings);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * rows is called on every click, so the holder is looked up after a fresh layout, for example
     * after an earlier screen was opened.
     */
    private static void click(SettingsActivity settings, int row) {
        rows(settings).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Clicks each row in turn and checks the screen it opens by the fragment that screen shows. */
    private static void assertRowsOpen(SettingsActivity settings, Class<?>... fragments) throws Exception {
        // Worked case: six fragments need seven items, and the seventh is the last row that
        // lastRowShowsTheTipsAgain clicks.
        assertEquals(fragments.length + 1, rows(settings).getAdapter().getItemCount());
        for (int row = 0; row < fragments.length; row++) {
            click(settings, row);
            // getNextStartedActivity removes the intent from the queue, so each loop pass sees
            // only the activity its own row started.
            Intent next = shadowOf(settings).getNextStartedActivity();
            // The class is loaded by the name in the intent's component and opened with that same
            // intent, so the screen gets the extras the row put in.
            AppCompatActivity screen = (AppCompatActivity) open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            // Only the first fragment in the support fragment manager is compared, so each screen
            // must have the expected one first.
            assertEquals(fragments[row], screen.getSupportFragmentManager().getFragments().get(0).getClass());
        }
    }

    @Test
    public void profileEditOpensSettingsWhoseRowsOpenEachEditScreen() throws Throwable {
        signIn(createAccount("Rows"));
        // The profile opens for the session's own user id, which is the case where the toolbar
        // offers menu_edit.
        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("userId", ApplicationState.getCurrentSession().getUserId()));
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.menu_edit) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_edit, 0);
        assertRowsOpen(follow(profile, SettingsActivity.class), EditNameFragment.class, ChangeEmailFragment.class,
                ChangePasswordFragment.class, ValidationFragment.class, BlockedUsersFragment.class, NotificationSettingsFragment.class);
    }

    @Test
    public void facebookAccountHasNoPasswordRow() throws Throwable {
        signInWithFacebook("fb-rows");
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        assertRowsOpen(settings, EditNameFragment.class, ChangeEmailFragment.class, ValidationFragment.class,
                BlockedUsersFragment.class, NotificationSettingsFragment.class);
        // The label at index 2 of edit_profile_alert_items sits at the password row's place in the
        // email account's order, so it must not appear in the Facebook list.
        assertFalse(shows(rows(settings), settings.getResources().getStringArray(R.array.edit_profile_alert_items)[2]));
    }

    @Test
    public void lastRowShowsTheTipsAgain() throws Throwable {
        signIn(createAccount("Tips"));
        TipsSharedPreferencesManager tips = TipsSharedPreferencesManager.getInstance();
        // One tip is marked watched first, so the reset has something to undo.
        tips.setTipWatched(TipsSharedPreferencesManager.FEED_POST_BUTTON);
        // Position 6 is the seventh row, the one after the six edit rows that assertRowsOpen
        // leaves unclicked.
        click(open(SettingsActivity.class, new Intent()), 6);
        assertFalse(tips.isTipWatched(TipsSharedPreferencesManager.FEED_POST_BUTTON));
    }
}

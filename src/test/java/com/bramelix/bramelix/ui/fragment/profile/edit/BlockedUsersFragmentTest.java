/*
 * Checks that the settings row for blocked users lists a user blocked through the API and that
 * unblocking removes them. Ann blocks Bob before the settings screen opens, so the list loads with
 * Bob in it. After the unblock, the adapter, the server's blocked list and the empty-list label
 * must all agree that nothing is left.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.ui.activity.SettingsActivity;

import org.junit.Test;

import static com.bramelix.bramelix.ui.activity.ConnectionsActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BlockedUsersFragmentTest extends ScreenTestBase {

    @Test
    public void settingsBlockedUsersRowUnblocks() throws Throwable {
        String ann = createAccount("Ann");
        int bobId = idOf(createAccount("Bob"));
        signIn(ann);
        // The block is made through the API as Ann before any screen opens, so the fragment finds
        // it on its first load.
        friends().blockUser(bobId);
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        // Position 4 is the fifth row, which matches BlockedUsersFragment's place in the order
        // that SettingsFragmentTest checks.
        row((RecyclerView) settings.findViewById(R.id.rv_settings), 4).performClick();
        EditProfileActivity blocked = follow(settings, EditProfileActivity.class);
        RecyclerView rv = (RecyclerView) blocked.findViewById(R.id.rv_blocked_users);
        // The test waits for a bound row as well as the count, so the unblock button is looked up
        // on a view that exists.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && row(rv, 0) != null);
        row(rv, 0).findViewById(R.id.btn_unblock).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(friends().getBlockedUsers(1).getData().isEmpty());
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.tv_empty_list).getVisibility());
    }
}

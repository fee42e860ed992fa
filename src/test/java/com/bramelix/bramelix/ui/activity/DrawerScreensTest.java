/*
 * Opens MainMenuActivity for a signed-in account and walks the drawer items in turn, waiting each
 * time until the matching fragment is in the content container with its view made. The two arrays
 * are read in step, so an item and its screen must stay at the same index. The About item last
 * checks that a dialog fragment is added rather than a content screen.
 */
package com.bramelix.bramelix.ui.activity;

import android.support.v4.app.Fragment;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.dialog.AboutDialog;
import com.bramelix.bramelix.ui.fragment.ConnectionsFragment;
import com.bramelix.bramelix.ui.fragment.ConversationsFragment;
import com.bramelix.bramelix.ui.fragment.NewDashboardFragment;
import com.bramelix.bramelix.ui.fragment.NotificationsFragment;
import com.bramelix.bramelix.ui.fragment.SupportFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class DrawerScreensTest extends AppTestBase {

    @Test
    public void eachDrawerItemOpensItsScreen() throws Throwable {
        signIn(createAccount("Dora"));
        final MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        int[] items = {R.id.menu_notifications, R.id.menu_chats, R.id.menu_contacts, R.id.menu_support, R.id.menu_dashboard};
        Class<?>[] screens = {NotificationsFragment.class, ConversationsFragment.class, ConnectionsFragment.class,
                SupportFragment.class, NewDashboardFragment.class};
        for (int i = 0; i < items.length; i++) {
            activity.navigateTo(items[i]);
            final Class<?> screen = screens[i];
            // Fragment changes run through the main loop, so the test polls rather than checking
            // at once.
            waitUntil(() -> {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
                // A non-null view shows the fragment got past view creation, not just into the
                // fragment manager.
                return shown != null && shown.getClass() == screen && shown.getView() != null;
            });
        }
        activity.navigateTo(R.id.menu_about);
        // About is shown as a dialog fragment, found by tag, not in the content container.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("") instanceof AboutDialog);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("").isAdded());
    }
}

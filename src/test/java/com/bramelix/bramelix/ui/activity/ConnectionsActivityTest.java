/*
 * Tests the connections screens: incoming, sent and friend tabs, search, and the empty-list link
 * to the feed, both as ConnectionsActivity and as the drawer's ConnectionsFragment. Friendship
 * state is built on the server through FriendsNetworkManager before the screen opens, and idOf
 * signs each account in, so the last idOf decides who sends the next request. The public statics
 * api, friends, idOf and row are shared with other screen tests.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.FriendsNetworkManager;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.fragment.ConnectionsFragment;
import com.bramelix.bramelix.ui.fragment.NewDashboardFragment;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionsActivityTest extends ScreenTestBase {

    /**
     * A supplier that may throw, so server calls can be written as lambdas.
     */
    public interface Call<T> { T call() throws Throwable; }

    /** A server call as the signed-in user, errors unchecked. */
    public static <T> T api(Call<T> call) {
        try {
            // Any failure becomes an AssertionError, which can be thrown from inside a waitUntil
            // condition.
            return call.call();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    public static FriendsNetworkManager friends() {
        return new FriendsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    /**
     * Leaves that account signed in, which later calls rely on.
     */
    public static int idOf(String email) throws Throwable {
        signIn(email);
        return ApplicationState.getCurrentSession().getUserId();
    }

    /** The list's row at the position once laid out. */
    public static View row(RecyclerView rv, int position) {
        // Lays the list out at a full 1080x1920 screen; getChildAt takes a child index, which
        // matches the adapter position only while the list is not scrolled.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(position);
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_username)).getText().toString();
    }

    @Test
    public void incomingTabAcceptsAndDeclinesAndSentTabCancels() throws Throwable {
        String ann = createAccount("Ann"), dan = createAccount("Dan");
        // Ids are read by signing in to each account, so Bob is left signed in.
        int annId = idOf(ann), cidId = idOf(createAccount("Cid")), bobId = idOf(createAccount("Bob"));
        // Bob and then Dan ask Ann for friendship, and Ann asks Cid: two incoming requests and one
        // sent.
        friends().createFriendship(annId);
        signIn(dan);
        friends().createFriendship(annId);
        signIn(ann);
        friends().createFriendship(cidId);

        // The extra makes the screen open on the incoming requests.
        ConnectionsActivity activity = open(ConnectionsActivity.class, new Intent().putExtra("com.bramelix.bramelix.show_in_request_first", true));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_friends);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2 && row(rv, 1) != null);
        // Row order is not fixed, so Bob's row is found by name and Dan's is the other.
        View bobRow = name(row(rv, 0)).startsWith("Bob") ? row(rv, 0) : row(rv, 1);
        View danRow = bobRow == row(rv, 0) ? row(rv, 1) : row(rv, 0);
        bobRow.findViewById(R.id.btn_accept).performClick();
        waitUntil(() -> api(() -> friends().getFriends(1, null)).getData().size() == 1);
        assertEquals(bobId, friends().getFriends(1, null).getData().get(0).getId());
        danRow.findViewById(R.id.btn_decline).performClick();
        // Declining empties the inbox on the server and the list on screen.
        waitUntil(() -> api(() -> friends().getFriendshipInbox(1)).getData().isEmpty() && rv.getAdapter().getItemCount() == 0);
        // Declining Dan left the friend count at Bob alone.
        assertEquals(1, friends().getFriends(1, null).getData().size());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // Tab 0 lists friends, now Bob; tab 1 lists sent requests, the one to Cid.
        tabs.getTabAt(0).select();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        tabs.getTabAt(1).select();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        View sent = row(rv, 0);
        // A layout of the list may ask the next page, which reloads the requests: that answer comes first.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
        }
        sent.findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(friends().getFriendshipOutbox(1).getData().isEmpty());
        // With the last sent request cancelled, the empty-list message shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_list).getVisibility());
    }

    @Test
    public void searchFiltersFriendsAndEmptyListLeadsToFeed() throws Throwable {
        String ann = createAccount("Ann"), bob = createAccount("Bob");
        // Cid is signed in last, so Cid and then Bob ask Ann, and Ann approves both.
        int annId = idOf(ann), bobId = idOf(bob), cidId = idOf(createAccount("Cid"));
        friends().createFriendship(annId);
        signIn(bob);
        friends().createFriendship(annId);
        signIn(ann);
        friends().approveFriendship(bobId);
        friends().approveFriendship(cidId);
        ConnectionsActivity activity = open(ConnectionsActivity.class, new Intent().putExtra("com.bramelix.bramelix.show_in_request_first", false));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_friends);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2 && row(rv, 1) != null);

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("bob", false);
        // The lowercase query still keeps the row named Bob, while Cid's row goes.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && row(rv, 0) != null && name(row(rv, 0)).startsWith("Bob"));
        // Clearing the query brings back both friends.
        search.setQuery("", false);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_list).getVisibility());
        // The empty-list button leaves for the main menu and finishes this screen.
        click(activity, R.id.btn_go_to_streamer_view);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerConnectionsWithNoFriendsLeadToTheFeed() throws Throwable {
        signIn(createAccount("Ann"));
        MainMenuActivity activity = open(MainMenuActivity.class, new Intent());
        // The same list inside the main menu, reached through the drawer, for an account with no
        // friends.
        activity.navigateTo(R.id.menu_contacts);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_content_container) instanceof ConnectionsFragment
                && activity.findViewById(R.id.tv_empty_list).getVisibility() == View.VISIBLE);
        click(activity, R.id.btn_go_to_streamer_view);
        // Inside the main menu the button swaps the content fragment instead of starting an
        // activity.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_content_container) instanceof NewDashboardFragment);
    }
}

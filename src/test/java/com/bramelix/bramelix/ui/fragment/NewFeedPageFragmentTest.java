/*
 * A Robolectric test that a vote result from the server replaces the post shown on the open Recent
 * page. The test puts the post and the device location at the same coordinates, opens the feed and
 * finds the row by its content text.
 */
package com.bramelix.bramelix.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.VoteKind;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class NewFeedPageFragmentTest extends ScreenTestBase {

    /**
     * Lays the list out 9000 pixels tall and compares the text of each child. It returns null, not
     * an error, so waitUntil can poll until the row appears.
     */
    private static View row(RecyclerView list, String content) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (content.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The post the server returns for a vote reaches the open page through the bus and replaces the shown one. */
    @Test
    public void votedPostFromTheServerReachesTheOpenPage() throws Throwable {
        signIn(createAccount("Dan"));
        PostsNetworkManager posts = new PostsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
        int postId = posts.createPost("Vote here", "-41.3", "174.8", "regular", "overall", "common", "public_comments", 25, null, false, null).getId();
        String fay = createAccount("Fay");
        signIn(fay);
        // Location is granted, enabled and fixed at the post's own coordinates so the post falls
        // inside the feed's range.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-41.3);
        here.setLongitude(174.8);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        MainMenuActivity activity = open(MainMenuActivity.class, new Intent());
        NewDashboardFragment dashboard = (NewDashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
        // FragmentPagerAdapter's tag for page 1 of the dashboard's view pager.
        String recent = "android:switcher:" + R.id.viewpager + ":1";
        waitUntil(() -> dashboard.getChildFragmentManager().findFragmentByTag(recent) != null);
        RecyclerView list = ((NewFeedPageFragment) dashboard.getChildFragmentManager().findFragmentByTag(recent)).getPostsRecyclerView();
        waitUntil(() -> row(list, "Vote here") != null);

        // Gus likes the post through the API while the page still shows the old count. When Fay
        // then likes it, "2" can only come from the post the server returns.
        signIn(createAccount("Gus"));
        posts.votePost(postId, VoteKind.LIKE);
        signIn(fay);
        row(list, "Vote here").findViewById(R.id.ib_like).performClick();
        waitUntil(() -> "2".equals(((TextView) row(list, "Vote here").findViewById(R.id.tv_likes_dislikes_count)).getText().toString()));
    }
}

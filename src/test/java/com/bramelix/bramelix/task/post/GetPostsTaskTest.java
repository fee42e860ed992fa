/*
 * Checks that GetPostsAuthorizedTask serves stored posts when offline, filtered by distance, by
 * each post's own range and by kind. Posts are created along one longitude and loaded once while
 * online so they are stored. The endpoint is then pointed at an unreachable address, the app state
 * is rebuilt with the saved token and no network is reported. The later loads can then only come
 * from the store.
 */
package com.bramelix.bramelix.task.post;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.model.*;

import org.junit.Test;

import java.util.*;

import rx.Subscriber;

import static com.bramelix.bramelix.ui.fragment.NewDashboardFragmentTest.api;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GetPostsTaskTest extends AppTestBase {

    static Post post(String content, double lat, double range, String kind) throws Throwable {
        // Longitude is fixed at 123.4 so only latitude sets the distance; range is the post's own
        // reach.
        return api().createPost(content, String.valueOf(lat), "123.4", kind, "overall", "common", "public_comments", range, null, false, null);
    }

    /** The contents of the last list the task emits. */
    static Set<String> load(double lat, double radius, PostKind kind) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(123.4);
        Set<String> contents = new TreeSet<>();
        boolean[] done = {false};
        new GetPostsAuthorizedTask().page(1).setPostKind(kind).setPostVisibility(PostVisibility.OVERALL)
                .setLocation(location).setRadius(radius).sortBy(PostSortType.RECENT).execute(new Subscriber<List<Post>>() {
                    public void onCompleted() {
                        done[0] = true;
                    }

                    // Errors are swallowed; the set keeps whatever was emitted before.
                    public void onError(Throwable e) {
                        done[0] = true;
                    }

                    public void onNext(List<Post> posts) {
                        // Clearing on each emission makes the result reflect only the last list
                        // the task emits.
                        contents.clear();
                        posts.forEach(post -> contents.add(post.getContent()));
                    }
                });
        waitUntil(() -> done[0]);
        return contents;
    }

    @Test
    public void offlineFeedIsReadFromStoredPostsByDistanceRangeAndKind() throws Throwable {
        signIn(createAccount("Mapper"));
        post("here", 50.0, 25, "regular");
        post("north", 50.15, 25, "regular");
        post("middle", 50.1, 25, "anonymous");
        post("short range", 50.05, 12, "regular");
        // containsAll is used because the server feed also holds other tests' posts near these
        // coordinates.
        assertTrue(load(50.0, 1000, PostKind.REGULAR).containsAll(Set.of("here", "north", "middle", "short range")));
        // Created after the only online load, this post is never stored and must not appear in the
        // offline results.
        post("not loaded yet", 50.2, 25, "regular");

        String endpoint = System.getProperty("bramelix.api.endpoint");
        SessionToken token = ApplicationState.getCurrentSession().getSessionToken();
        // Port 1 on the loopback address has nothing listening, so any request to the server
        // fails.
        System.setProperty("bramelix.api.endpoint", "http://127.0.0.1:1");
        try {
            // Re-initialising picks up the new endpoint; the token saved above is then put back so
            // the authorized task still runs as Mapper.
            ApplicationState.init(ApplicationState.getContext());
            ApplicationState.getCurrentSession().setSessionToken(token);
            shadowOf((ConnectivityManager) ApplicationState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // At about 111 km per degree of latitude, "north" is 5.6 km from 50.2 and "middle" is
            // 11.1 km away. "Short range" is 16.7 km away, beyond its 12 range, and "here" is 22.2
            // km away, beyond the radius of 20. These expectations match radius and range in
            // kilometres.
            assertEquals(Set.of("middle", "north"), load(50.2, 20, PostKind.REGULAR));
            // With radius 10 only "north" (5.6 km) remains; "middle" at 11.1 km is outside.
            assertEquals(Set.of("north"), load(50.2, 10, PostKind.REGULAR));
            assertEquals(Set.of("middle"), load(50.2, 20, PostKind.ANONYMOUS));
        } finally {
            // The endpoint property is restored even when an assertion fails, so later tests reach
            // the real server again.
            System.setProperty("bramelix.api.endpoint", endpoint);
        }
    }
}

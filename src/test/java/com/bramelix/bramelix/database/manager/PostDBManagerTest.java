/*
 * Tests PostDBManager with posts coming from the server feed. An author creates two posts, and two
 * aged copies are written straight into the local table. The feed task then runs once before and
 * once after one post is deleted on the server and the other is liked. The store is expected to
 * keep the live post and the copy younger than a day. It should drop the 26-hour-old copy and the
 * deleted post, and carry the reader's vote and the parsed hashtag. The static run and ids helpers
 * are also used by the other database tests.
 */
package com.bramelix.bramelix.database.manager;

import android.location.Location;

import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.PostSortType;
import com.bramelix.bramelix.api.model.PostVisibility;
import com.bramelix.bramelix.api.model.School;
import com.bramelix.bramelix.api.model.SessionToken;
import com.bramelix.bramelix.api.model.VoteKind;
import com.bramelix.bramelix.task.Task;
import com.bramelix.bramelix.task.post.GetPostsAuthorizedTask;
import com.bramelix.bramelix.task.post.GetPostsTask;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PostDBManagerTest extends AppTestBase {

    /** Runs a task of the app to its end and returns what it emitted (an error last, if any). */
    static List<Object> run(Task<?> task) {
        // The list and flag are final locals so the anonymous subscriber can write them; waitUntil
        // polls the flag.
        final List<Object> out = new ArrayList<>();
        final boolean[] done = new boolean[1];
        task.execute(new Subscriber<Object>() {
            public void onNext(Object o) { out.add(o); }
            public void onCompleted() { done[0] = true; }
            // The error is stored as the last element rather than thrown, so the caller decides
            // whether it matters; setting done here keeps waitUntil from waiting on a failed task.
            public void onError(Throwable e) { out.add(e); done[0] = true; }
        });
        waitUntil(() -> done[0]);
        return out;
    }

    /** Ids of the user's posts (the feed also holds other tests' posts). */
    static TreeSet<Integer> ids(List<Post> posts, int userId) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (Post post : posts) {
            // Filtering by author matters because the store is not cleared in this test and holds
            // rows left by other tests.
            if (post.getUser().getId() == userId) {
                ids.add(post.getId());
            }
        }
        return ids;
    }

    @Test
    public void feedKeepsLivePostsAndPurgesExpiredAndDeletedOnes() throws Throwable {
        PostsNetworkManager posts = new PostsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
        SessionToken author = signIn(createAccount("Author"));
        Post live = posts.createPost("live #fun", "50.0", "30.0", "regular", "overall", "common", "public_comments", 25, null, false, null);
        Post deleted = posts.createPost("deleted", "50.0", "30.0", "regular", "overall", "common", "public_comments", 25, null, false, null);
        int authorId = ApplicationState.getCurrentSession().getUserId();
        int liveId = live.getId();
        SessionToken reader = signIn(createAccount("Reader"));

        // Two posts from earlier runs: one 22 hours old (alive for two more hours), one 26 hours old.
        PostDBManager db = new PostDBManager(ApplicationState.getContext());
        // The same Post object is reused under two ids that the server never issued, so these rows
        // exist only in the local table.
        live.setId(900001);
        // 22 * 3600 * 1000L is 79,200,000 ms; the L suffix keeps the product in long arithmetic.
        live.setCreatedAt(new Date(System.currentTimeMillis() - 22 * 3600 * 1000L));
        db.createOrUpdate(live);
        live.setId(900002);
        live.setCreatedAt(new Date(System.currentTimeMillis() - 26 * 3600 * 1000L));
        db.createOrUpdate(live);

        Location here = new Location("");
        here.setLatitude(50.0);
        here.setLongitude(30.0);
        // One task object is built once and run twice: page 1 of regular, overall posts within
        // radius 10 of the posts' own coordinates, newest first.
        GetPostsTask feed = new GetPostsAuthorizedTask().setPostKind(PostKind.REGULAR).setPostVisibility(PostVisibility.OVERALL)
                .setLocation(here).setRadius(10).sortBy(PostSortType.RECENT).page(1);
        // The first run stores both of the author's posts locally, so the second run has a stored
        // deleted post to purge.
        run(feed);
        // The deletion is made as the author and the session then returns to the reader, whose
        // vote must show up as myVote.
        ApplicationState.getCurrentSession().setSessionToken(author);
        posts.deletePost(deleted.getId());
        ApplicationState.getCurrentSession().setSessionToken(reader);
        posts.votePost(liveId, VoteKind.LIKE);
        run(feed);

        TreeSet<Integer> expected = new TreeSet<>();
        expected.add(900001);
        expected.add(liveId);
        // The expected ids are 900001 (22 hours old) and the live post; 900002 (26 hours old) and
        // the post deleted on the server must be gone.
        assertEquals(expected, ids(db.getPostsForUser(authorId, null), authorId));
        List<Post> stored = db.getPosts(null, PostKind.REGULAR, PostVisibility.OVERALL, null);
        assertEquals(expected, ids(stored, authorId));
        Post read = db.getPostById(liveId);
        assertEquals("live #fun", read.getContent());
        assertEquals(VoteKind.LIKE, read.getMyVote());
        // The hashtag is expected without its '#', parsed from "live #fun".
        assertEquals("fun", read.getEntity().getHashtags().get(0).getHashtag());

        // Once the author's school is known, the school feed of that school holds the posts.
        School school = new School();
        school.setId(7);
        // The school is attached to the stored user row, not to the posts, so the school feed
        // below finds the posts through their author.
        read.getUser().setSchool(school);
        new UserDBManager(ApplicationState.getContext()).createOrUpdate(read.getUser());
        assertEquals(expected, ids(db.getPosts(null, PostKind.REGULAR, PostVisibility.SCHOOL.forSchoolId(7), null), authorId));
        // A different school id must match none of the author's posts.
        assertTrue(ids(db.getPosts(null, PostKind.REGULAR, PostVisibility.SCHOOL.forSchoolId(8), null), authorId).isEmpty());
        PostVisibility.SCHOOL.forSchoolId(-1);
    }
}

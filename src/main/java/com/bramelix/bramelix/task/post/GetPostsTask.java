/*
 * Loads a paged, location-filtered feed of posts and merges each page into one set that is emitted
 * as a list after every fetch. After a successful page it purges locally expired posts, removes
 * posts the server reports deleted since the last fetch under the same cache key, records the new
 * fetch time and saves the page. If the network fails it emits stored posts that match the filters
 * and lie within range. Subclasses pick the endpoint and the cache key.
 */
package com.bramelix.bramelix.task.post;

import android.location.Location;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.PostSortType;
import com.bramelix.bramelix.api.model.PostVisibility;
import com.bramelix.bramelix.database.manager.NotificationDBManager;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.task.Task;
import com.bramelix.bramelix.utils.DateUtils;
import com.bramelix.bramelix.utils.post.PostParamsHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

public abstract class GetPostsTask extends Task<List<Post>> {

    private static final String TAG = GetPostsTask.class.getSimpleName();

    protected int mPage;

    protected final PostsNetworkManager mPostsNetworkManager = new PostsNetworkManager(
            ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));

    protected final PostDBManager mPostDBManager = new PostDBManager(ApplicationState.getContext());

    private final NotificationDBManager mNotificationDBManager = new NotificationDBManager(
            ApplicationState.getContext());

    /**
     * Accumulates posts from all loaded pages until reset, relying on Post equality to merge
     * repeats.
     */
    protected Set<Post> mPostsSet = new HashSet<>();

    protected PostParamsHolder mPostParamsHolder = new PostParamsHolder();

    private ModelList<Post> mPostModelList = new ModelList<>();

    public GetPostsTask page(int page) {
        this.mPage = page;
        return this;
    }

    public GetPostsTask setPostKind(PostKind kind) {
        mPostParamsHolder.setKind(kind);
        return this;
    }

    public GetPostsTask setPostVisibility(PostVisibility postVisibility){
        mPostParamsHolder.setVisibility(postVisibility);
        return this;
    }

    public GetPostsTask setLocation(Location location) {
        mPostParamsHolder.setLocation(location);
        return this;
    }

    public GetPostsTask setRadius(double radius) {
        mPostParamsHolder.setRadius(radius);
        return this;
    }

    public GetPostsTask setGender(Gender gender) {
        mPostParamsHolder.setGender(gender);
        return this;
    }

    public GetPostsTask sortBy(PostSortType sorter) {
        mPostParamsHolder.setSorter(sorter);
        return this;
    }

    public void reset() {
        mPostsSet.clear();
        mPostModelList.reset();
    }

    @Override
    protected void doTask(Subscriber<? super List<Post>> observer) {
        try {
            // Page 1 always loads; later pages load only while mPage does not exceed the total
            // pages from the last response, so with 3 total pages a request for page 4 just
            // completes.
            if (mPage <= mPostModelList.getTotalPages() || mPage == 1) {
                mPostModelList = doLoadPosts();
                // addAll keeps an element already in the set, so equal posts are removed first to
                // let the fresh copies replace the old ones.
                mPostsSet.removeAll(mPostModelList.getData());
                mPostsSet.addAll(mPostModelList.getData());
                observer.onNext(new ArrayList<>(mPostsSet));
                removeLocalExpiredPosts();
                // removeServerExpiredPosts reads the previous timestamp for this key, so it must
                // run before saveToCache overwrites it with the current time.
                String cacheKey = getCacheKey();
                removeServerExpiredPosts(cacheKey);
                saveToCache(cacheKey);
                mPostDBManager.createOrUpdate(mPostModelList.getData());
            }
            observer.onCompleted();
        } catch (NetworkError error) {
            error.printStackTrace();
            try {
                // The fallback list is emitted even when empty; an empty result then ends in
                // onError with the original network error.
                List<Post> posts = getPostsFromDBInRange(null);
                observer.onNext(posts);
                if (posts.size() > 0) {
                    observer.onCompleted();
                } else {
                    observer.onError(error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                observer.onError(e);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            observer.onError(e);
        }
    }

    protected long getCachedRequestTime(String cacheKey) {
        return ApplicationState.getCache().get(cacheKey);
    }

    protected void removeServerExpiredPosts(String key) throws NetworkError, SQLException {
        // Posts and their notifications are removed locally for every id the server lists for
        // these filters since the last saved fetch time.
        ArrayList<Integer> deletedPostsIds = mPostsNetworkManager.getDeletedPosts(mPostParamsHolder, getCachedRequestTime(key));
        mPostDBManager.deletePostsInRange(deletedPostsIds);
        mNotificationDBManager.deleteNotificationsForDeletedPosts(deletedPostsIds);
    }

    private void saveToCache(String key) {
        ApplicationState.getCache().put(key, DateUtils.getCurrentTimeSeconds());
    }

    private List<Post> getPostsFromDBInRange(String key) throws SQLException {
        return filterByDistance(mPostDBManager.getPosts(key,
                mPostParamsHolder.getKind(),
                mPostParamsHolder.getVisibility(),
                mPostParamsHolder.getGender()));
    }

    /**
     * Drops, from the given list itself, each post farther than the query radius or than its own
     * range; distanceTo gives metres, so dividing by 1000 compares in kilometres. For a post 12.5
     * km away with radius 10, the post is removed even if its range is 20.
     */
    private List<Post> filterByDistance(List<Post> posts) {
        List<Post> postsToRemove = new ArrayList<>();
        for (Post post : posts) {
            Location postLocation = new Location("");
            postLocation.setLatitude(post.getLatitude());
            postLocation.setLongitude(post.getLongitude());
            float distance = postLocation.distanceTo(mPostParamsHolder.getLocation()) / 1000;
            if (distance > mPostParamsHolder.getRadius() || distance > post.getRange()) {
                postsToRemove.add(post);
            }
        }
        posts.removeAll(postsToRemove);
        return posts;
    }

    private void removeLocalExpiredPosts() throws SQLException, NetworkError {
        mPostDBManager.deleteExpiredPosts();
    }

    protected abstract ModelList<Post> doLoadPosts() throws NetworkError;

    protected abstract String getCacheKey();
}

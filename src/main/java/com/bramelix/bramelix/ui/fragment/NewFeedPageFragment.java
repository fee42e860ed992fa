/*
 * Shows one page of the dashboard feed: a swipe-to-refresh list of posts fetched for the sort type
 * stored in the arguments, filtered by the post kind, visibility, range index and user gender that
 * the owning dashboard fragment supplies. Loading starts in onStart when a location is already
 * known, otherwise in onLocationInitialized. Swipe, the retry button and reloadPosts restart at
 * page one, and each result returns through GetPostsSubscriber into the base class page hooks.
 * EventBus registration of the fragment and of its PostsListChangedSubscriber follows visibility:
 * it is added in onResume, or in setMenuVisibility(true) once resumed, and dropped when the page
 * is hidden or stopped. No posts load until setDashboardFragment has been called.
 */
package com.bramelix.bramelix.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.PostSortType;
import com.bramelix.bramelix.api.model.PostVisibility;
import com.bramelix.bramelix.gcm.event.EventPostDeletedNotification;
import com.bramelix.bramelix.gcm.event.EventPostVotedNotification;
import com.bramelix.bramelix.gcm.event.EventPostsListChangedNotification;
import com.bramelix.bramelix.task.SortTask;
import com.bramelix.bramelix.task.post.GetPostsAuthorizedTask;
import com.bramelix.bramelix.task.post.GetPostsTask;
import com.bramelix.bramelix.task.post.GetPostsUnauthorizedTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.adapter.PostsAdapter;
import com.bramelix.bramelix.ui.widget.topsnackbar.TSnackbar;
import com.bramelix.bramelix.utils.FeedFilterStateUtil;
import com.bramelix.bramelix.utils.Utils;
import com.bramelix.bramelix.utils.events.GeolocationDisabledEvent;
import com.bramelix.bramelix.utils.post.EventPostCreated;
import com.bramelix.bramelix.utils.post.PostUtils;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements AdapterBindCallback so the adapter calls onDataBind for each bound row, which is
 * where dashboard tips are attached.
 */
public class NewFeedPageFragment extends NewPostListFragment<Void> implements PostsAdapter.AdapterBindCallback {

    /**
     * Arguments key for the sort type's toString(); getCurrentSorter uppercases it with
     * Locale.ROOT before valueOf, so that uppercased string must match a constant name or parsing
     * throws.
     */
    private static final String SORTER_KEY = "sorter_key";

    /**
     * Pages are 1-based; the initial load, retry, reload and location arrival all request this
     * page.
     */
    private static final int FIRST_PAGE = 1;

    /**
     * Kept as a separate object so its post-change handlers can be registered and unregistered
     * alongside the fragment's own subscriptions.
     */
    private PostsListChangedSubscriber mPostsListChangedSubscriber;

    /**
     * Re-sorts the posts already in the adapter locally, without fetching.
     */
    private SortTask<Post> mSortPostsTask;
    /**
     * Chosen once in onCreate from the session's authorization state, so a later change in that
     * state is not reflected until the fragment is recreated.
     */
    private GetPostsTask mGetPostsTask;

    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout mContentContainer;

    /**
     * Overlay shown while location services are off; it toggles between VISIBLE and INVISIBLE, so
     * it keeps its layout space.
     */
    private View mGeolocationDisabledMessageView;

    /**
     * Most recent top snackbar, kept so onStop and onPostsPageLoadingFinish can dismiss it.
     */
    private TSnackbar mSnackbar;

    private NewDashboardFragment mDashboardFragment;

    /**
     * Stays null until setNum is called, and all log calls use it as their tag.
     */
    private String TAG;

    /**
     * The sorter travels in the arguments Bundle, so the page can rebuild its sort type from the
     * arguments rather than from a field.
     */
    public static NewFeedPageFragment create(PostSortType sorter) {
        NewFeedPageFragment feedPageFragment = new NewFeedPageFragment();
        Bundle args = new Bundle();
        args.putString(SORTER_KEY, sorter.toString());
        feedPageFragment.setArguments(args);
        return feedPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        mPostsListChangedSubscriber = new PostsListChangedSubscriber();
        // Must run before any loading, because onStop, onReloadPosts and getPosts all dereference
        // this task.
        mGetPostsTask = new DashboardComponentsFactory().createGetPostsTask();
        mSortPostsTask = new SortTask<>();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Sticky, so an event posted while this page was unregistered is still delivered on the next
     * register; removing it at once makes it fire a single time. The list is emptied so no stale
     * posts stay under the message.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGeolocationDisabledEvent(GeolocationDisabledEvent event) {
        Log.d(TAG, "onGeolocationDisabledEvent");
        EventBus.getDefault().removeStickyEvent(event);
        if (getAdapter() != null && getAdapter().getPosts() != null) {
            getAdapter().getPosts().clear();
            getAdapter().notifyDataSetChanged();
        }
        mGeolocationDisabledMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the page is shown or hidden. Registration needs isResumed() because the views it
     * touches exist by then; before that, onResume does the same registration.
     */
    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Log.d(TAG, "setMenuVisibility: " + menuVisible);

        if (menuVisible) {
            if (isResumed()) {
                if (mPostsListChangedSubscriber != null && !EventBus.getDefault().isRegistered(mPostsListChangedSubscriber)) {
                    EventBus.getDefault().register(mPostsListChangedSubscriber);
                }
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                if (!Utils.isLocationEnabled(getContext())) {
                    if (getAdapter() != null && getAdapter().getPosts() != null) {
                        getAdapter().getPosts().clear();
                        getAdapter().notifyDataSetChanged();
                    }
                    mGeolocationDisabledMessageView.setVisibility(View.VISIBLE);
                } else {
                    mGeolocationDisabledMessageView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (mPostsListChangedSubscriber != null) {
                EventBus.getDefault().unregister(mPostsListChangedSubscriber);
            }
            EventBus.getDefault().unregister(this);

        }
    }

    private void getPendingEvents() {
        EventPostCreated event = EventBus.getDefault().getStickyEvent(EventPostCreated.class);
        if (event != null) {
            Log.d(TAG, "event NOT NULL");
            onEventPostCreated(event);
        } else {
            Log.d(TAG, "event IS NULL");
        }
    }

    /**
     * Warns when a just-created post will not appear under the active filters. Example: the
     * anonymous filter is on and event.isAnon() is false, so the filter message is shown.
     * Alternatively, the post gender is "female" but the user's gender is not, so the gender
     * message is shown. A gender of "common" never triggers the warning. The sticky event is
     * removed on every path, so it is handled once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventPostCreated(EventPostCreated event) {
        Log.d(TAG, "onEventPostCreated");
        if (FeedFilterStateUtil.isAnonymousFilterActive() && !event.isAnon()) {
            showTopSnackbar(R.string.not_post_visible_filters_reason_message, false);
            EventBus.getDefault().removeStickyEvent(event);
        } else if (!event.getGender().equalsIgnoreCase("common") &&
                mDashboardFragment != null && !mDashboardFragment.getCurrentUser().getGender().toString().equalsIgnoreCase(event.getGender())) {
            showTopSnackbar(R.string.not_post_visible_gender_reason_message, false);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }


    /**
     * Registering this fragment as callback is what makes onDataBind fire.
     */
    @Override
    protected PostsAdapter<Void, Void> onCreateAdapter() {
        PostsAdapter<Void, Void> adapter = new PostsAdapter<>();
        adapter.setCallback(this);
        return adapter;
    }

    @Override
    protected int onCreateFragmentLayoutResId() {
        return R.layout.fragment_feed_page;
    }

    /**
     * mRetryView is inherited. The retry button hides it, shows the loading state and asks again
     * for the first page.
     */
    @Override
    protected void onInitViews(View view) {
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onReloadPosts();
            }
        });

        mContentContainer = (FrameLayout) view.findViewById(R.id.fl_container);
        mRetryView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mRetryView.setVisibility(View.GONE);
                onPostsLoadingStart();
                onLoadMore(FIRST_PAGE);
            }
        });

        mGeolocationDisabledMessageView = view.findViewById(R.id.no_geolocation_message);
        TextView openGeolocationSettingsButton = (TextView) view.findViewById(R.id.btn_open_settings);
        openGeolocationSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainMenuActivity) getActivity()).openGeolocationSettings();
            }
        });
    }

    /**
     * The task is reset before page one is requested, so paging state from the previous list does
     * not carry over into the new request.
     */
    @Override
    protected void onReloadPosts() {
        mGetPostsTask.reset();
        onLoadMore(FIRST_PAGE);
        getAdapter().setFirstCall(true);
    }

    /**
     * Does nothing until the dashboard fragment is set; the radius comes from
     * PostUtils.getRangeByIndex with the dashboard's range index.
     */
    @Override
    protected void onLoadMore(final int page) {
        if (mDashboardFragment != null)
            getPosts(mDashboardFragment.getCurrentPostKind(),
                    mDashboardFragment.getCurrentPostVisibility(),
                    PostUtils.getRangeByIndex(mDashboardFragment.getRangeIndex()),
                    getCurrentSorter(),
                    page);
    }

    /**
     * Parsed fresh on each call. The activity's current location is applied through forLocation,
     * so the comparator works from the latest location.
     */
    private PostSortType getCurrentSorter() {
        PostSortType postSortType = PostSortType.valueOf(getArguments().getString(SORTER_KEY).toUpperCase(Locale.ROOT));
        postSortType.forLocation(((MainMenuActivity) getActivity()).getLocation());
        return postSortType;
    }

    @Override
    protected void onSortPosts() {
        sortPosts();
    }

    @Override
    protected void onPostDeleted(Post post) {
    }

    /**
     * Extends the base finish hook to stop the swipe spinner.
     */
    @Override
    protected void onPostsLoadingFinish() {
        super.onPostsLoadingFinish();
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * When offline but posts were still delivered, a network snackbar appears. Otherwise an open
     * snackbar is dismissed only if its text equals the network message, so filter warnings stay
     * visible.
     */
    @Override
    protected void onPostsPageLoadingFinish(List<Post> posts) {
        super.onPostsPageLoadingFinish(posts);
        mRefreshLayout.setRefreshing(false);

        if (!Utils.isNetworkAvailable(ApplicationState.getContext()) && posts.size() > 0) {
            showTopSnackbar(R.string.cant_download_content, true);
        } else {
            if (mSnackbar != null && mSnackbar.isShown()) {
                TextView v = (TextView) mSnackbar.getView().findViewById(R.id.snackbar_text);

                if (v.getText().toString().equalsIgnoreCase(getString(R.string.cant_download_content))) {
                    mSnackbar.dismiss();
                }
            }
        }
    }

    /**
     * The loading state shows before the location check. Without a location no request is sent
     * here; onLocationInitialized sends it later.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        onPostsLoadingStart();

        Log.d(TAG, "onStart. isVisible: " + getUserVisibleHint());
        if (getMainMenuActivity().getLocation() != null) {
            onLoadMore(FIRST_PAGE);
        }
    }

    /**
     * Brings the overlay in line with the current location setting, which may have changed while
     * the page was paused. Handlers are registered only when the page is the visible one.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        if (Utils.isLocationEnabled(getContext())) {
            if (mGeolocationDisabledMessageView.getVisibility() == View.VISIBLE) {
                mGeolocationDisabledMessageView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mGeolocationDisabledMessageView.getVisibility() != View.VISIBLE) {
                mGeolocationDisabledMessageView.setVisibility(View.VISIBLE);
            }
        }

        if (getUserVisibleHint()) {
            if (mPostsListChangedSubscriber != null && !EventBus.getDefault().isRegistered(mPostsListChangedSubscriber)) {
                EventBus.getDefault().register(mPostsListChangedSubscriber);
            }
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        if(getUserVisibleHint()) {
        }
    }

    /**
     * Unsubscribing both tasks keeps late results from reaching this page after it stops. Both
     * registrations are checked first, so stopping an unregistered page is harmless.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");

        mGetPostsTask.unsubscribe();
        mSortPostsTask.unsubscribe();

        if (mPostsListChangedSubscriber != null && EventBus.getDefault().isRegistered(mPostsListChangedSubscriber)) {
            EventBus.getDefault().unregister(mPostsListChangedSubscriber);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mSnackbar != null && mSnackbar.isShown() && mSnackbar.isShown()) {
            mSnackbar.dismiss();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * Triggers the first load once a location exists, for the case where onStart skipped it.
     */
    @Override
    public void onLocationInitialized(Location location) {
        super.onLocationInitialized(location);
        onLoadMore(FIRST_PAGE);
    }

    /**
     * Tips are shown only for authorized sessions on the visible page, and only when a dashboard
     * is set; work is posted to the UI thread because the activity may be gone by then.
     */
    @Override
    public void onDataBind(final View itemView, final int position) {
        if (getAdapter().getPosts().size() > 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(ApplicationState.getCurrentSession().isAuthorized() && getUserVisibleHint()) {
                        if (mDashboardFragment != null) {
                            mDashboardFragment.setupTips(itemView, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the log tag from the class name and page number, for example num 2 gives
     * "NewFeedPageFragment:2".
     */
    public void setNum(int num) {
        TAG = getClass().getSimpleName() + ":" + num;
    }

    public void setDashboardFragment(NewDashboardFragment dashboardFragment) {
        this.mDashboardFragment = dashboardFragment;
    }

    /**
     * Chooses the request variant from the current session: authorized sessions get
     * GetPostsAuthorizedTask, others get GetPostsUnauthorizedTask.
     */
    private final class DashboardComponentsFactory {
        public GetPostsTask createGetPostsTask() {
            return ApplicationState.getCurrentSession().isAuthorized() ?
                    new GetPostsAuthorizedTask() : new GetPostsUnauthorizedTask();
        }
    }

    /**
     * The spinner is forced only when rows are already visible; with an empty list, only the
     * reload is started.
     */
    public void reloadPosts() {
        if (getAdapter().getItemCount() > 0) {
            mRefreshLayout.setRefreshing(true);
        }
        onReloadPosts();
    }

    /**
     * Sets the fetch task's sort type first, so later pages follow the new order, then sorts the
     * loaded posts. The sorted list goes back through GetPostsSubscriber like a fetched page.
     */
    private void sortPosts() {
        mGetPostsTask.sortBy(getCurrentSorter());

        mSortPostsTask.sort(getAdapter().getPosts())
                .by(getCurrentSorter().getPostComparator())
                .execute(new GetPostsSubscriber((BaseActivity) getActivity()));
    }

    /**
     * Callers must ensure mDashboardFragment is set; onLoadMore checks it. Gender is null when
     * there is no current user. A SortTask with the same comparator is attached to the request.
     */
    private void getPosts(PostKind postKind, PostVisibility postVisibility, double radius, PostSortType postSortType, int page) {
        mGetPostsTask.page(page)
                .setPostKind(postKind)
                .setPostVisibility(postVisibility)
                .setLocation(getMainMenuActivity().getLocation())
                .setRadius(radius)
                .setGender(mDashboardFragment.getCurrentUser() == null ? null : mDashboardFragment.getCurrentUser().getGender())
                .sortBy(postSortType)
                .addTask(new SortTask<Post>().by(postSortType.getPostComparator()))
                .execute(new GetPostsSubscriber(getBaseActivity()));
    }


    /**
     * Routes results of both fetching and local sorting into the fragment's loading hooks and the
     * dashboard toolbar.
     */
    private class GetPostsSubscriber extends BaseActivity.DefaultSubscriber<List<Post>> {
        public GetPostsSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            Log.d(TAG, "onCompleted");
            onPostsLoadingFinish();
        }

        /**
         * A connection error shows the retry view only when nothing is listed, since rows already
         * shown remain usable. Other errors go to default handling only on the current page, so
         * hidden pages stay silent. Toolbar scrolling is enabled only when posts exist, and the
         * spinner is stopped on every path.
         */
        @Override
        public void onError(Throwable e) {
            if (e instanceof NetworkError && ((NetworkError) e).getError().getErrorMap().containsKey(getString(R.string.connection_error))) {
                mRetryView.setVisibility(getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
            } else {
                if (isCurrentFragment()) {
                    super.onError(e);
                }
            }
            if (getAdapter().getPosts() != null) {
                if (mDashboardFragment != null) {
                    mDashboardFragment.enableToolbarScrolling(getAdapter().getPosts().size() != 0);
                }
            }
            if (mRefreshLayout.isRefreshing())
                mRefreshLayout.setRefreshing(false);
        }

        /**
         * An empty page disables toolbar scrolling on the dashboard.
         */
        @Override
        public void onNext(List<Post> posts) {
            Log.d(TAG, "onNext");
            onPostsPageLoadingFinish(posts);
            if (mDashboardFragment != null) {
                mDashboardFragment.enableToolbarScrolling(posts.size() != 0);
            }
        }
    }

    /**
     * With no dashboard set, the page counts as current, so errors are still reported.
     */
    private boolean isCurrentFragment() {
        return mDashboardFragment == null || mDashboardFragment.isCurrentFragment(this);
    }

    /**
     * TSnackbar duration is passed as 0. Showing is delayed by 500 ms after setup, and a tap
     * anywhere on it dismisses it. mSnackbar is replaced, so any earlier snackbar is no longer
     * tracked.
     */
    private void showTopSnackbar(@StringRes int message, boolean isNetworkAlert) {
        mSnackbar = TSnackbar.make(mContentContainer, message, 0);
        View view = mSnackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.top_snack_background));
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSnackbar.dismiss();
            }
        });

        textView.setCompoundDrawablePadding(10);
        if(isNetworkAlert){
            mSnackbar.addIcon(R.drawable.ic_no_connection);
        } else {
            mSnackbar.addIcon(R.drawable.ic_not_visible);
        }
        mSnackbar.getView().postDelayed(new Runnable() {
            public void run() {
                mSnackbar.show();
            }
        }, 500);
    }

    /**
     * Handlers for changes pushed from elsewhere; registered and unregistered together with the
     * fragment itself.
     */
    public class PostsListChangedSubscriber {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPostsListChanged(EventPostsListChangedNotification event) {
            // Any list change triggers a full reload from page one.
            onReloadPosts();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPostVoted(EventPostVotedNotification event) {
            ((PostsAdapter)mPostsRecyclerView.getAdapter()).getPosts().remove(event.getPost());
            ((PostsAdapter)mPostsRecyclerView.getAdapter()).getPosts().add(event.getPost());
            // The voted post was removed and re-added, which puts the new copy at the end, if
            // equality matches it. The re-sort then moves it to its proper place.
            onSortPosts();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPostDeleted(EventPostDeletedNotification event) {

            ((PostsAdapter)mPostsRecyclerView.getAdapter()).getPosts().remove(event.getPost());
            // Removal edits the adapter's own list, so only a notify is needed and no refetch.
            mPostsRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        // Always scrolls to position 0, whatever was loaded.
        mPostsRecyclerView.smoothScrollToPosition(0);
    }

}

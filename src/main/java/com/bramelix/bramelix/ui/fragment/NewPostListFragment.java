/*
 * Shows a paged list of posts in a RecyclerView and turns taps on a post into navigation, votes,
 * reports or deletion. Subclasses supply the layout, adapter and the loading, sorting and deletion
 * logic through the abstract hooks. The base class wires the adapter, a linear layout manager and
 * an endless-scroll listener that forwards page requests to onLoadMore. Vote, claim and delete
 * requests run through three task objects that live from onCreate to onDestroy. Their subscribers
 * mostly report results by posting EventBus notifications rather than editing the list, and the
 * loading callbacks switch the progress, empty and retry views based on the adapter's item count.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ClaimKind;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.gcm.event.EventPostDeletedNotification;
import com.bramelix.bramelix.gcm.event.EventPostVotedNotification;
import com.bramelix.bramelix.gcm.event.EventPostsListChangedNotification;
import com.bramelix.bramelix.listener.EndlessRecyclerViewScrollListener;
import com.bramelix.bramelix.task.BaseSubscriber;
import com.bramelix.bramelix.task.post.ClaimPostTask;
import com.bramelix.bramelix.task.post.DeletePostTask;
import com.bramelix.bramelix.task.post.VotePostTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.CommentsActivity;
import com.bramelix.bramelix.ui.activity.FullScreenPhotoActivity;
import com.bramelix.bramelix.ui.activity.LikersActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.activity.WebViewActivity;
import com.bramelix.bramelix.ui.adapter.PostsAdapter;
import com.bramelix.bramelix.ui.dialog.ChooserDialog;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeDialog;
import com.bramelix.bramelix.ui.viewholder.PostViewHolder;
import com.bramelix.bramelix.utils.post.PostUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * H is passed straight through as the first type argument of PostsAdapter; the second argument is
 * always Void in this class.
 */
public abstract class NewPostListFragment<H> extends MainMenuFragment {
    private final static String TAG = NewPostListFragment.class.getSimpleName();
    private DeletePostTask mDeletePostTask;
    protected RecyclerView mPostsRecyclerView;
    protected View mProgressBar;
    protected View mRetryView;
    protected View mEmptyListView;
    /**
     * Set after the first onViewCreated so setup is not repeated when the cached mView is handed
     * back again.
     */
    private boolean mViewInitialized;
    private VotePostTask mVotePostTask;
    private ClaimPostTask mClaimPostTask;
    private PostsEndlessScrollListener mPostsEndlessScrollListener;
    /**
     * Inflated once in onCreateView and reused for the rest of the fragment's life.
     */
    private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each task is created once and reused for every request of its kind; onDestroy
        // unsubscribes them so late responses no longer reach the subscribers.
        mVotePostTask = new VotePostTask();
        mClaimPostTask = new ClaimPostTask();
        mDeletePostTask = new DeletePostTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVotePostTask.unsubscribe();
        mClaimPostTask.unsubscribe();
        mDeletePostTask.unsubscribe();
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container, Bundle savedInstanceState) {
        // Returns the first inflated view on later calls, so the list and its adapter are kept
        // rather than rebuilt; the method is final, so subclasses only choose the layout id.
        mView = mView == null ? inflater.inflate(onCreateFragmentLayoutResId(), container, false) :
                mView;
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Because the same view comes back, everything below, including super.onViewCreated, runs
        // only the first time.
        if (!mViewInitialized) {
            super.onViewCreated(view, savedInstanceState);
            mPostsRecyclerView = (RecyclerView) view.findViewById(R.id.rv_posts);
            mProgressBar = view.findViewById(R.id.progress_bar);
            PostsAdapter<H, Void> mAdapter = onCreateAdapter();
            // The authorized or unauthorized listener is chosen once here, so a later change of
            // session does not swap it until the fragment builds a new view.
            mAdapter.setOnPostActionListener(new PostListFragmentActionHandlerFactory()
                    .createPostActionListener());
            final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            mPostsEndlessScrollListener = new PostsEndlessScrollListener(llm);
            mPostsRecyclerView.setLayoutManager(llm);
            mPostsRecyclerView.setAdapter(mAdapter);
            mEmptyListView = view.findViewById(R.id.tv_empty_list);
            mRetryView = view.findViewById(R.id.retry_view);
            onInitViews(mView);
            mViewInitialized = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The scroll listener is attached only between onStart and onStop, so no further pages are
        // requested while the fragment is stopped.
        mPostsRecyclerView.addOnScrollListener(mPostsEndlessScrollListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPostsRecyclerView.removeOnScrollListener(mPostsEndlessScrollListener);
    }

    private void createConfirmDialog(final Post post) {
        NewPositiveNegativeDialog.getDialog(ApplicationState.getContext().getString(R.string
                .delete_post_question), ApplicationState.getContext().getString(R.string
                .delete), ApplicationState.getContext().getString(R.string.cancel))
                .withLayout(R.layout.dialog_delete_post).withOnOkClickListener(new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialogInterface.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // The delete request is sent and onPostDeleted is called at once, without
                        // waiting for the server; DeletePostSubscriber later broadcasts a
                        // list-changed event when the request completes.
                        mDeletePostTask.withPostId(post.getId()).execute(new
                                DeletePostSubscriber(getBaseActivity()));
                        onPostDeleted(post);
                        dialogInterface.dismiss();
                        break;
                }
            }
        }).show(getChildFragmentManager(), NewPositiveNegativeDialog.class.getSimpleName());
    }

    private void createBottomSheetDialog(final Post post, View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(R.menu.menu_post_edit);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the delete item is handled; returning false reports the click as not
                // consumed.
                if (item.getItemId() == R.id.menu_delete) {
                    createConfirmDialog(post);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    protected void onPostsLoadingStart() {
        // The progress bar appears only for an empty list, so loading a further page does not
        // cover posts already shown.
        if (mPostsRecyclerView.getAdapter().getItemCount() == 0 && mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public RecyclerView getPostsRecyclerView() {
        return mPostsRecyclerView;
    }

    /**
     * Called per loaded page: the adapter gets the posts, the progress bar stays visible only if
     * the adapter still has 0 items, and a visible empty view is hidden once at least one item
     * exists.
     */
    protected void onPostsPageLoadingFinish(List<Post> posts) {
        ((PostsAdapter) mPostsRecyclerView.getAdapter()).setItems(posts);

        if (mProgressBar != null) {
            mProgressBar.setVisibility(mPostsRecyclerView.getAdapter().getItemCount() == 0 ?
                    View.VISIBLE : View.INVISIBLE);
        }

        if (mEmptyListView != null && mEmptyListView.getVisibility() == View.VISIBLE
                && mPostsRecyclerView.getAdapter().getItemCount() > 0) {
            mEmptyListView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when loading ends: the progress and retry views are hidden and the empty view is
     * shown only when the adapter holds 0 items.
     */
    protected void onPostsLoadingFinish() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        if (mEmptyListView != null) {
            mEmptyListView.setVisibility(mPostsRecyclerView.getAdapter().getItemCount() == 0 ? View
                    .VISIBLE : View.GONE);
        }

        if (mRetryView != null) {
            mRetryView.setVisibility(View.GONE);
        }
    }

    protected abstract int onCreateFragmentLayoutResId();

    protected abstract void onReloadPosts();

    /**
     * page is the value passed in by PostsEndlessScrollListener as the user nears the end of the
     * list.
     */
    protected abstract void onLoadMore(int page);

    protected abstract void onSortPosts();

    protected abstract void onPostDeleted(Post post);

    protected abstract PostsAdapter<H, Void> onCreateAdapter();

    protected abstract void onInitViews(View view);

    /**
     * Picks the listener from the current session: signed-in users get full actions, others are
     * sent to handleUnauthorizedAction.
     */
    protected class PostListFragmentActionHandlerFactory {
        public PostViewHolder.OnPostActionListener createPostActionListener() {
            return ApplicationState.getCurrentSession().isAuthorized() ? new
                    OnPostActionListenerAuthorized() : new
                    OnPostActionListenerUnauthorized();
        }
    }

    protected PostsAdapter<H, Void> getAdapter() {
        // Unchecked cast that holds because the adapter set in onViewCreated is the one returned
        // by onCreateAdapter.
        return (PostsAdapter<H, Void>) mPostsRecyclerView.getAdapter();
    }

    private class PostsEndlessScrollListener extends EndlessRecyclerViewScrollListener {
        public PostsEndlessScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            NewPostListFragment.this.onLoadMore(page);
        }
    }

    private class VotePostSubscriber extends BaseActivity.DefaultSubscriber<Post> {
        /**
         * Kept separately because a 404 error may carry no post model, yet the not-found dialog
         * still needs the id.
         */
        int postId;

        public VotePostSubscriber(BaseActivity activity, int postId) {
            super(activity);
            this.postId = postId;
        }

        @Override
        public void onNext(Post post) {
            EventBus.getDefault().post(new EventPostVotedNotification(post));
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            if (error instanceof NetworkError) {
                NetworkError networkError = (NetworkError) error;
                // A 404 means the post is gone: the not-found dialog is shown and, once it
                // completes, a list-changed event is broadcast.
                if (networkError.getResponseCode() == 404) {
                    deletePostAction(this.postId);
                }
                // The error can carry the server's current copy of the post; removing by equals
                // and appending it replaces the stale copy, and onSortPosts then restores the
                // order since add places it at the end.
                Post post = (Post) networkError.getModel();
                if (post != null) {
                    ((PostsAdapter) mPostsRecyclerView.getAdapter()).getPosts().remove(post);
                    ((PostsAdapter) mPostsRecyclerView.getAdapter()).getPosts().add(post);
                    onSortPosts();
                }
            }
        }
    }

    private void deletePostAction(int postId) {
        // Shared by the vote and claim subscribers for their 404 case.
        getBaseActivity().showNotFoundPostDialog(new BaseSubscriber<Void>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                EventBus.getDefault().post(new EventPostsListChangedNotification());
            }
        }, postId);
    }


    private class ClaimPostSubscriber extends BaseActivity.DefaultSubscriber<Post> {
        private int postId;

        public ClaimPostSubscriber(BaseActivity activity, int postId) {
            super(activity);
            this.postId = postId;
        }

        @Override
        public void onNext(Post claimedPost) {
            showAlert(getString(R.string.post_claimed_message));
            // A successfully reported post is broadcast as deleted so every list drops it.
            EventBus.getDefault().post(new EventPostDeletedNotification(claimedPost));
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            if (error instanceof NetworkError) {
                NetworkError networkError = (NetworkError) error;
                if (networkError.getResponseCode() == 404) {
                    deletePostAction(postId);
                }
            }
        }
    }

    private class OnPostActionListenerAuthorized implements PostViewHolder.OnPostActionListener {
        @Override
        public void onImageClicked(Post post) {
            // A post with a YouTube id opens the web view with a "videoId" extra; otherwise its
            // original-size image opens full screen.
            if (!TextUtils.isEmpty(post.getYoutubeVideoId())) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("videoId", post.getYoutubeVideoId());
                intent.putExtras(b);
                startActivity(intent);
            } else {
                startActivity(FullScreenPhotoActivity.createIntent(getActivity(), post.getAvatar()
                        .getOriginal()));
            }
        }

        @Override
        public void onVoteAction(Post post, PostUtils.VoteAction action) {
            mVotePostTask.forPost(post).doVote(action).execute(new VotePostSubscriber
                    (getBaseActivity(), post.getId()));
        }

        @Override
        public void onHeaderClicked(Post post) {
            // Anonymous posts open no profile; the kind string is matched case-insensitively
            // against the enum name.
            if (!post.getKind().equalsIgnoreCase(PostKind.ANONYMOUS.toString())) {
                final Intent intent = new Intent(getBaseActivity().getApplicationContext(),
                        ProfileActivity.class);
                final Bundle params = new Bundle();
                params.putInt("userId", post.getUser().getId());
                intent.putExtras(params);
                System.gc();
                getBaseActivity().startActivity(intent);
            }

        }

        @Override
        public void onBodyClicked(Post post) {
            final Intent intent = new Intent(getActivity().getApplicationContext(),
                    CommentsActivity.class);
            final Bundle params = new Bundle();
            params.putInt("postId", post.getId());
            intent.putExtras(params);
            System.gc();
            getBaseActivity().startActivity(intent);
        }

        @Override
        public void onFlagClicked(final Post post) {
            ChooserDialog.create(R.array.claim_kind_array, R.string.report_violation)
                    .withItemSelectedListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the chosen entry and is used directly as a
                            // ClaimKind ordinal, so claim_kind_array must list the kinds in enum
                            // order and have no more entries than the enum, or values()[which]
                            // throws.
                            mClaimPostTask.forPostId(post).with(ClaimKind.values()[which]).execute
                                    (new ClaimPostSubscriber
                                            (getBaseActivity(), post.getId()));
                        }
                    }).show(getActivity().getSupportFragmentManager(), "");
        }


        @Override
        public void onLikersClicked(Post post) {
            final Intent intent = new Intent(getActivity().getApplicationContext(),
                    LikersActivity.class);
            // The likers screen gets its arguments in the form PostLikersFragment.createArguments
            // builds them.
            intent.putExtras(PostLikersFragment.createArguments(post.getId(), post.getLikes()));
            System.gc();
            getBaseActivity().startActivity(intent);
        }

        @Override
        public void onMentionClicked(int userId) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity
                    .class);
            Bundle b = new Bundle();
            b.putInt("userId", userId);
            intent.putExtras(b);
            getBaseActivity().startActivity(intent);
        }

        @Override
        public void onMoreClicked(Post post, View view) {
            createBottomSheetDialog(post, view);
        }
    }

    /**
     * Every action but the more menu is routed to handleUnauthorizedAction; the more menu does
     * nothing.
     */
    private class OnPostActionListenerUnauthorized implements PostViewHolder.OnPostActionListener {
        @Override
        public void onImageClicked(Post post) {
            getMainMenuActivity().handleUnauthorizedAction();
        }

        @Override
        public void onVoteAction(Post post, PostUtils.VoteAction action) {
            getMainMenuActivity().handleUnauthorizedAction();
        }

        @Override
        public void onHeaderClicked(Post post) {
            getMainMenuActivity().handleUnauthorizedAction();
        }

        @Override
        public void onBodyClicked(Post post) {
            getMainMenuActivity().handleUnauthorizedAction();
        }

        @Override
        public void onFlagClicked(Post post) {
            getMainMenuActivity().handleUnauthorizedAction();
        }

        @Override
        public void onLikersClicked(Post post) {
            getMainMenuActivity().handleUnauthorizedAction();
        }

        @Override
        public void onMentionClicked(int userId) {
            getMainMenuActivity().handleUnauthorizedAction();
        }

        @Override
        public void onMoreClicked(Post post, View view) {

        }
    }

    /**
     * On completion a list-changed event is broadcast so lists reload after the deletion already
     * applied by onPostDeleted.
     */
    private class DeletePostSubscriber extends BaseActivity.DefaultSubscriber<Void> {
        public DeletePostSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            EventBus.getDefault().post(new EventPostsListChangedNotification());
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
        }
    }
}

/*
 * Abstract base for fragments that show a paged list of posts in a RecyclerView and act on them.
 * Subclasses supply the layout, the adapter and hooks for loading, sorting, reloading and removing
 * posts; the base adds an endless-scroll listener that asks for further pages, and a tap handler
 * picked by whether the session is authorized. Vote, claim and delete requests run through three
 * tasks that live from onCreate to onDestroy, and their subscribers patch the adapter's post list,
 * re-sort it, reload it, or show a not-found dialog on a 404. The root view is inflated once and
 * reused, and setup in onViewCreated runs once per fragment instance, so returning to the fragment
 * keeps the same adapter and list.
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

public abstract class PostListFragment<H> extends ToolbarFragment {

    private static final String TAG = PostListFragment.class.getSimpleName();

    /**
     * Null when the subclass layout has no progress_bar view, so every use checks for null first.
     */
    protected View mProgressBar;

    protected RecyclerView mPostsRecyclerView;

    /**
     * Guards onViewCreated so the adapter, layout manager and scroll listener are built only once,
     * even when the cached view is shown again.
     */
    private boolean mViewInitialized;

    private PostsEndlessScrollListener mPostsEndlessScrollListener;

    private VotePostTask mVotePostTask;

    private ClaimPostTask mClaimPostTask;

    private DeletePostTask mDeletePostTask;

    /**
     * Cached root view; onCreateView hands back this same instance after the first inflate.
     */
    private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tasks are created once per fragment and reused for every request, each call
        // reconfiguring them before execute.
        mVotePostTask = new VotePostTask();
        mClaimPostTask = new ClaimPostTask();
        mDeletePostTask = new DeletePostTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the subscriptions of requests still running so their subscribers stop calling back
        // into this fragment after it is destroyed.
        mVotePostTask.unsubscribe();
        mClaimPostTask.unsubscribe();
        mDeletePostTask.unsubscribe();
    }

    @Override
    @Nullable
    public final View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        // Inflate only on the first call; later calls return the view built then, together with
        // its adapter and data.
        mView = mView == null ?
                inflater.inflate(onCreateFragmentLayoutResId(), container, false)
                : mView;

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        if (!mViewInitialized) {

            // The superclass setup is also run only on the first pass, together with the rest of
            // the initialization.
            super.onViewCreated(view, savedInstanceState);

            mPostsRecyclerView = (RecyclerView) view.findViewById(R.id.rv_posts);
            mProgressBar = view.findViewById(R.id.progress_bar);

            final PostsAdapter<H, Void> mAdapter = onCreateAdapter();
            // The authorized or unauthorized handler is chosen here, once; a later change of
            // session does not swap it, because this block never runs again.
            mAdapter.setOnPostActionListener(new PostListFragmentActionHandlerFactory().createPostActionListener());

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            // The listener gets the same LinearLayoutManager that the RecyclerView uses.
            mPostsEndlessScrollListener = new PostsEndlessScrollListener(llm);

            mPostsRecyclerView.setLayoutManager(llm);
            mPostsRecyclerView.setAdapter(mAdapter);

            // On this first pass mView and view are the same object, so subclasses get the cached
            // root.
            onInitViews(mView);
            mViewInitialized = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening only between onStart and onStop means pages are requested only while the
        // fragment is started; onStop removes the same instance.
        mPostsRecyclerView.addOnScrollListener(mPostsEndlessScrollListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPostsRecyclerView.removeOnScrollListener(mPostsEndlessScrollListener);
    }

    protected abstract int onCreateFragmentLayoutResId();

    protected abstract PostsAdapter<H, Void> onCreateAdapter();

    protected abstract void onInitViews(View parent);

    protected abstract void onSortPosts();

    protected abstract void onLoadMore(int page);

    protected abstract void onReloadPosts();

    protected abstract void onPostDeleted(Post post);

    /**
     * Handles a vote result by swapping the returned post into the adapter's list; the post id is
     * kept so a 404 can name the post in the not-found dialog.
     */
    private class VotePostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        int postId;

        public VotePostSubscriber(BaseActivity baseActivity, int postId) {
            super(baseActivity);
            this.postId = postId;
        }

        @Override
        public void onNext(Post post) {

            ((PostsAdapter<H, Void>) mPostsRecyclerView.getAdapter()).getPosts().remove(post);
            ((PostsAdapter<H, Void>) mPostsRecyclerView.getAdapter()).getPosts().add(post);

            // remove drops the entry equal to the returned post and add appends it at the end, so
            // onSortPosts is relied on to put it back in order.
            onSortPosts();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);

            // A 404 opens the not-found dialog; independently, if the error carries a Post model,
            // that post replaces the list entry exactly as in onNext.
            if (e instanceof NetworkError) {
                final NetworkError ne = (NetworkError) e;
                if (ne.getResponseCode() == 404) {
                    deletePostAction(postId);
                }

                final Post post = (Post) ne.getModel();
                if (post != null) {
                    ((PostsAdapter<H, Void>) mPostsRecyclerView.getAdapter()).getPosts().remove(post);
                    ((PostsAdapter<H, Void>) mPostsRecyclerView.getAdapter()).getPosts().add(post);

                    onSortPosts();
                }
            }
        }
    }

    /**
     * Shows the activity's not-found dialog for the post; once the dialog's subscriber completes,
     * the whole list is reloaded through onReloadPosts.
     */
    private void deletePostAction(final int postId) {

        getBaseActivity().showNotFoundPostDialog(new BaseSubscriber<Void>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                onReloadPosts();
            }
        }, postId);

    }

    /**
     * Handles a claim (report) result: on success the post is removed from the list, and on a 404
     * the not-found dialog is shown.
     */
    private class ClaimPostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        private int postId;

        public ClaimPostSubscriber(BaseActivity baseActivity, int postId) {
            super(baseActivity);
            this.postId = postId;
        }

        @Override
        public void onNext(Post claimedPost) {
            showAlert(getString(R.string.post_claimed_message));
            ((PostsAdapter<H, Void>) mPostsRecyclerView.getAdapter()).getPosts().remove(claimedPost);
            // A full notifyDataSetChanged is used because the removed post's position is not
            // tracked.
            mPostsRecyclerView.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            if (e instanceof NetworkError) {
                final NetworkError ne = (NetworkError) e;
                if (ne.getResponseCode() == 404) {
                    deletePostAction(postId);
                }
            }
        }
    }

    /**
     * Reloads the list once the server confirms the delete; errors get only the default handling.
     */
    private class DeletePostSubscriber extends BaseActivity.DefaultSubscriber<Void> {

        public DeletePostSubscriber(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            onReloadPosts();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    }

    /**
     * Tap handler used when the session is authorized; each action opens a screen or starts a
     * request.
     */
    private class OnPostActionListenerAuthorized implements PostViewHolder.OnPostActionListener {

        @Override
        public void onImageClicked(Post post) {

            // TextUtils.isEmpty is true for null as well as "", so posts without a video id open
            // the full-screen photo of the avatar's original image.
            if (!TextUtils.isEmpty(post.getYoutubeVideoId())) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("videoId", post.getYoutubeVideoId());
                intent.putExtras(b);
                startActivity(intent);
            } else {
                startActivity(FullScreenPhotoActivity.createIntent(getActivity(), post.getAvatar().getOriginal()));
            }
        }

        @Override
        public void onVoteAction(Post post, PostUtils.VoteAction action) {
            // The shared vote task is configured with the post and the action before execute; the
            // subscriber keeps the id for the 404 path.
            mVotePostTask
                    .forPost(post)
                    .doVote(action)
                    .execute(new VotePostSubscriber(getBaseActivity(), post.getId()));
        }

        @Override
        public void onHeaderClicked(Post post) {

            // Posts whose kind equals ANONYMOUS, ignoring case, open no profile, so the author's
            // id is never passed on.
            if (!post.getKind().equalsIgnoreCase(PostKind.ANONYMOUS.toString())) {
                final Intent intent = new Intent(getBaseActivity().getApplicationContext(), ProfileActivity.class);
                final Bundle params = new Bundle();
                params.putInt("userId", post.getUser().getId());
                intent.putExtras(params);
                System.gc();
                getBaseActivity().startActivity(intent);
            }
        }

        @Override
        public void onBodyClicked(Post post) {
            final Intent intent = new Intent(getActivity().getApplicationContext(), CommentsActivity.class);
            final Bundle params = new Bundle();
            params.putInt("postId", post.getId());
            intent.putExtras(params);
            System.gc();
            getBaseActivity().startActivity(intent);
        }

        @Override
        public void onFlagClicked(final Post post) {

            // The chooser lists the claim_kind_array entries, and the picked index selects
            // ClaimKind.values()[which]; the array must list kinds in the same order as the enum
            // constants, e.g. row 2 must be ClaimKind.values()[2].
            ChooserDialog.create(R.array.claim_kind_array, R.string.report_violation)
                    .withItemSelectedListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mClaimPostTask.forPostId(post)
                                    .with(ClaimKind.values()[which])
                                    .execute(new ClaimPostSubscriber(getBaseActivity(), post.getId()));
                        }
                    })
                    .show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        public void onLikersClicked(Post post) {

            final Intent intent = new Intent(getActivity().getApplicationContext(), LikersActivity.class);

            // The likers screen gets both the post id and its likes through PostLikersFragment's
            // own argument bundle.
            intent.putExtras(PostLikersFragment.createArguments(post.getId(), post.getLikes()));

            System.gc();
            getBaseActivity().startActivity(intent);
        }

        @Override
        public void onMentionClicked(int userId) {

            final Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
            final Bundle b = new Bundle();

            b.putInt("userId", userId);
            intent.putExtras(b);

            getBaseActivity().startActivity(intent);
        }

        @Override
        public void onMoreClicked(Post post, View view) {

            // Opens the popup menu whose only handled item is delete.
            createBottomSheetDialog(post, view);

        }

    }

    /**
     * Tap handler for sessions that are not authorized: every action except onMoreClicked goes to
     * the main menu activity's unauthorized-action handling, and onMoreClicked does nothing.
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

    private class PostsEndlessScrollListener extends EndlessRecyclerViewScrollListener {

        public PostsEndlessScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // A header row alone (the profile's) is no loaded page.
            List<Post> posts = ((PostsAdapter) view.getAdapter()).getPosts();
            // Scroll events reach the endless-scroll logic of the parent class only once at least
            // one post has been loaded.
            if (posts != null && !posts.isEmpty()) {
                super.onScrolled(view, dx, dy);
            }
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Only the page number is passed on; totalItemsCount is dropped.
            PostListFragment.this.onLoadMore(page);
        }
    }

    protected class PostListFragmentActionHandlerFactory {

        public PostViewHolder.OnPostActionListener createPostActionListener() {
            // The session is checked each time this is called, so the answer reflects the moment
            // the adapter is set up.
            return ApplicationState.getCurrentSession().isAuthorized() ?
                    new PostListFragment.OnPostActionListenerAuthorized()
                    : new PostListFragment.OnPostActionListenerUnauthorized();
        }
    }

    protected void onPostsLoadingStart() {
        // The spinner appears only for an empty list, so loading a further page under items
        // already shown does not cover them.
        if (mPostsRecyclerView.getAdapter().getItemCount() == 0 && mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public RecyclerView getPostsRecyclerView() {
        return mPostsRecyclerView;
    }

    /**
     * Hands a loaded page to the adapter; the spinner stays visible while the adapter is still
     * empty, and an inherited empty-list view is hidden once items exist but never shown here.
     */
    protected void onPostsPageLoadingFinish(List<Post> posts) {
        ((PostsAdapter) mPostsRecyclerView.getAdapter()).setItems(posts);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(mPostsRecyclerView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        }

        if (mEmptyListView != null && mEmptyListView.getVisibility() == View.VISIBLE) {
            if (mPostsRecyclerView.getAdapter().getItemCount() > 0) {
                mEmptyListView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Final state after loading: spinner hidden, empty-list view shown only when the adapter has
     * no items, and retry view hidden.
     */
    protected void onPostsLoadingFinish() {

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        if (mEmptyListView != null) {
            mEmptyListView.setVisibility(mPostsRecyclerView.getAdapter().getItemCount() == 0 ?
                    View.VISIBLE : View.GONE);
        }

        if (mRetryView != null) {
            mRetryView.setVisibility(View.GONE);
        }
    }

    protected PostsAdapter<H, Void> getAdapter() {
        // Unchecked cast; the adapter set in onViewCreated comes from onCreateAdapter, so it is a
        // PostsAdapter.
        return (PostsAdapter<H, Void>) mPostsRecyclerView.getAdapter();
    }

    /**
     * A PopupMenu anchored to the tapped view; only the delete item reacts, by asking for
     * confirmation.
     */
    private void createBottomSheetDialog(final Post post, View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(R.menu.menu_post_edit);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_delete) {
                    createConfirmDialog(post);
                }
                // Returning false leaves the click unmarked as consumed; the delete dialog has
                // already been started.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Confirmation dialog for deleting a post; its texts come from the application context, not
     * from this fragment.
     */
    private void createConfirmDialog(final Post post) {
        NewPositiveNegativeDialog.getDialog(
                ApplicationState.getContext().getString(R.string.delete_post_question),
                ApplicationState.getContext().getString(R.string.delete),
                ApplicationState.getContext().getString(R.string.cancel))
                .withLayout(R.layout.dialog_delete_post)
                .withOnOkClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                mDeletePostTask
                                        .withPostId(post.getId())
                                        .execute(new DeletePostSubscriber(getBaseActivity()));
                                // The subclass removes the post right away, before the server
                                // replies; DeletePostSubscriber then reloads the list once the
                                // delete completes.
                                onPostDeleted(post);
                                dialogInterface.dismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialogInterface.dismiss();
                                break;
                        }
                    }
                })
                .show(getChildFragmentManager(), NewPositiveNegativeDialog.class.getSimpleName());
    }

}

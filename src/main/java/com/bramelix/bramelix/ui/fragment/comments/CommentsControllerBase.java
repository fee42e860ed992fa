/*
 * Supplies shared plumbing for comment controllers, and init must run before any load so that the
 * adapter and the mention manager exist. A post load goes through GetPostSubscriber, which puts
 * the post into the adapter header and then calls onPostLoaded. The nested subscribers for comment
 * loads and sends update the adapter and the fragment, and turn a 404 into deletePostAction for
 * the fragment's post id. Typing a mention queries user suggestions for the header post and hands
 * them to the MentionsManager at the mention's position. release unsubscribes each task that
 * exists.
 */
package com.bramelix.bramelix.ui.fragment.comments;

import android.util.Log;

import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.comment.CreateCommentTask;
import com.bramelix.bramelix.task.comment.GetCommentsTask;
import com.bramelix.bramelix.task.mention.GetPostCommentMentionSuggestionTask;
import com.bramelix.bramelix.task.post.GetPostTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.adapter.comment.CommentsAdapter;
import com.bramelix.bramelix.utils.mention.Mention;
import com.bramelix.bramelix.utils.mention.MentionsManager;

import java.util.List;

public abstract class CommentsControllerBase implements CommentsController {

    private static final String TAG = CommentsControllerBase.class.getSimpleName();

    protected CommentsFragment mCommentsFragment;

    protected BaseActivity mActivity;

    protected CommentsAdapter mAdapter;

    /**
     * Not created in this class. GetCommentsSubscriber.onCompleted reads its hasNextPage, so it
     * must be assigned before that subscriber runs.
     */
    protected GetCommentsTask mGetCommentsTask;
    protected GetPostTask mGetPostTask;
    protected CreateCommentTask mCreateCommentTask;

    //auto complete
    protected GetPostCommentMentionSuggestionTask mGetPostCommentMentionSuggestionTask;
    protected MentionsManager mMentionsManager;

    /**
     * Builds only the post and mention tasks; the comments and create-comment tasks are left unset
     * here, which is why reset and release null-check them.
     */
    public CommentsControllerBase(CommentsFragment fragment) {
        mCommentsFragment = fragment;
        mGetPostTask = new GetPostTask();
        mGetPostCommentMentionSuggestionTask = new GetPostCommentMentionSuggestionTask();
    }

    @Override
    public void init(BaseActivity activity) {
        mActivity = activity;
        mAdapter = new CommentsAdapter(mActivity);
        // Reads the fragment's context and comment EditText, so both must already be available
        // when init runs.
        mMentionsManager = new MentionsManager(mCommentsFragment.getContext(), mCommentsFragment.getCommentEditText(), new MentionsManager.OnMentionsChangeListener() {
            @Override
            public void onMentionChanged(final int position, Mention mention) {
                // Suggestions are scoped to the header post, so nothing is queried until getPost
                // has set the header; a null mention also skips the request.
                if (mention != null && mAdapter.getHeader() != null) {
                    // The shared task is reset before each new query, whereas onLoadMoreMentions
                    // does not reset it.
                    mGetPostCommentMentionSuggestionTask.reset();
                    ((GetPostCommentMentionSuggestionTask) mGetPostCommentMentionSuggestionTask
                            .forQuery(mention.getText().replace("@", "")))
                            .forPost(mAdapter.getHeader().getId())
                            .execute(new BaseActivity.DefaultSubscriber<List<User>>((BaseActivity) mCommentsFragment.getActivity()) {
                                @Override
                                public void onNext(List<User> userList) {
                                    // The listener's position goes back with the results, so the
                                    // list is tied to the mention that asked for it.
                                    mMentionsManager.setUserList(position, userList);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    super.onError(error);
                                }
                        });
                }
            }

            // Repeats the query for the header post without resetting the task, then delivers the
            // users at the same position.
            @Override
            public void onLoadMoreMentions(final int position, Mention mention) {
                if (mention != null) {
                    ((GetPostCommentMentionSuggestionTask) mGetPostCommentMentionSuggestionTask
                            .forQuery(mention.getText().replace("@", "")))
                            .forPost(mAdapter.getHeader().getId())
                            .execute(new BaseActivity.DefaultSubscriber<List<User>>((BaseActivity) mCommentsFragment.getActivity()) {
                                @Override
                                public void onNext(List<User> userList) {
                                    mMentionsManager.setUserList(position, userList);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void reset() {
        // Only the comments task is reset, and it is skipped while still null.
        if (mGetCommentsTask != null) {
            mGetCommentsTask.reset();
        }
    }

    @Override
    public void release() {
        if (mGetCommentsTask != null) {
            mGetCommentsTask.unsubscribe();
        }
        if (mGetPostTask != null) {
            mGetPostTask.unsubscribe();
        }
        if (mCreateCommentTask != null) {
            mCreateCommentTask.unsubscribe();
        }
        if (mGetPostCommentMentionSuggestionTask != null) {
            mGetPostCommentMentionSuggestionTask.unsubscribe();
        }
    }

    public CommentsAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Empty here, so a controller that does not override it loads no comments.
     */
    @Override
    public void getComments(GetCommentsTask.PAGE page) {

    }

    @Override
    public void getPost() {
        // Uses the fragment's current post id. The result reaches GetPostSubscriber, whose header
        // update also enables mention lookups.
        mGetPostTask.withId(mCommentsFragment.getPostId()).execute(new GetPostSubscriber(mActivity));
    }

    protected class GetPostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        public GetPostSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(Post post) {
            // The header is set before onPostLoaded, so the hook and later mention queries see
            // this post.
            mAdapter.setHeader(post);
            mAdapter.notifyDataSetChanged();

            onPostLoaded(post);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // A NetworkError with response code 404 makes the fragment run deletePostAction for
            // the current post id; any other error gets only the default handling.
            if (e instanceof NetworkError) {
                NetworkError networkError = (NetworkError) e;
                if (networkError.getResponseCode() == 404) {
                    mCommentsFragment.deletePostAction(mCommentsFragment.getPostId());
                }
            }
            // Reached on every error, so the dialog never stays up after a failed post load.
            mCommentsFragment.hideProgressDialog();
        }
    }

    protected class GetCommentsSubscriber extends BaseActivity.DefaultSubscriber<List<Comment>> {

        public GetCommentsSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(List<Comment> comments) {
            Log.d(TAG, "GetCommentsSubscriber onNext");
            // Loading state and paging are settled in onCompleted, not here.
            mAdapter.setItems(comments);
        }

        @Override
        public void onCompleted() {
            Log.d(TAG, "GetCommentsSubscriber onCompleted");
            // Clears both the pull-to-refresh spinner and the adapter's loading flag, then asks
            // the task whether another page exists so the adapter knows whether to offer more.
            mCommentsFragment.stopRefreshing();
            mAdapter.setLoading(false);
            mAdapter.setHasMoreItems(mGetCommentsTask.hasNextPage());
            onDataLoaded();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Loading flags are cleared on error as well, so a failed page does not leave a
            // spinner running.
            mCommentsFragment.stopRefreshing();
            mAdapter.setLoading(false);
            if (e instanceof NetworkError) {
                NetworkError networkError = (NetworkError) e;
                if (networkError.getResponseCode() == 404) {
                    mCommentsFragment.deletePostAction(mCommentsFragment.getPostId());
                }
            }
            mCommentsFragment.hideProgressDialog();
        }
    }

    protected class SendCommentSubscriber extends BaseActivity.DefaultSubscriber<Comment> {

        public SendCommentSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            mCommentsFragment.hideProgressDialog();
            // The input is cleared only on completion; on error the typed text stays in the field.
            mCommentsFragment.getCommentEditText().setText("");
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            if (e instanceof NetworkError) {
                NetworkError networkError = (NetworkError) e;
                if (networkError.getResponseCode() == 404) {
                    mCommentsFragment.deletePostAction(mCommentsFragment.getPostId());
                }
            }
            mCommentsFragment.hideProgressDialog();
        }

        @Override
        public void onNext(Comment comment) {
            // The new comment is reported first, then the post is fetched again to refresh the
            // header.
            onCommentSent(comment);
            getPost();
        }
    }
}

/*
 * Shows one private comment thread of a post and lets the user reply, vote, report or open
 * profiles from it. On each start getPost fetches the post, and its subscriber puts the post into
 * the adapter header and then loads the first page of thread comments for the post id and thread
 * start id taken from the fragment arguments. Sending a comment or voting calls getPost again, so
 * both end in a fresh load of the post and the first comment page. The five tasks are created in
 * onCreate, reused by every request, and unsubscribed together in onDestroy.
 */
package com.bramelix.bramelix.ui.fragment.comments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.ClaimKind;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.task.SortTask;
import com.bramelix.bramelix.task.comment.CreatePrivateCommentTask;
import com.bramelix.bramelix.task.comment.GetCommentsTask;
import com.bramelix.bramelix.task.comment.GetThreadCommentsTask;
import com.bramelix.bramelix.task.post.ClaimPostTask;
import com.bramelix.bramelix.task.post.GetPostTask;
import com.bramelix.bramelix.task.post.VotePostTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.CommentsThreadActivity;
import com.bramelix.bramelix.ui.activity.LikersActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.adapter.comment.BaseCommentAdapter;
import com.bramelix.bramelix.ui.adapter.comment.CommentsAdapter;
import com.bramelix.bramelix.ui.adapter.comparator.CommentsComparator;
import com.bramelix.bramelix.ui.dialog.ChooserDialog;
import com.bramelix.bramelix.ui.fragment.PostLikersFragment;
import com.bramelix.bramelix.ui.viewholder.PostCommentViewHolder;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.mention.Mention;
import com.bramelix.bramelix.utils.mention.MentionsManager;
import com.bramelix.bramelix.utils.post.PostUtils;

import java.util.List;

public class CommentsThreadFragment extends BaseCommentsFragment {

    /**
     * Created in onViewCreated and read by every subscriber; it holds the post header, the loaded
     * comments and the loading and has-more state shown in the list.
     */
    private CommentsAdapter mCommentsAdapter;
    private GetPostTask mGetPostTask;
    private GetThreadCommentsTask mGetThreadCommentsTask;
    private CreatePrivateCommentTask mCreatePrivateCommentTask;
    private VotePostTask mVotePostTask;
    private ClaimPostTask mClaimPostTask;
    /**
     * Lets the list jump to its last item only after the first completed thread load; later loads
     * started by getPost do not scroll.
     */
    private boolean mIsFirstLoad = true;

    protected MentionsManager mMentionsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tasks are built once here rather than per request, so each keeps its own paging and
        // subscription state between calls and can be unsubscribed in onDestroy.
        mGetPostTask = new GetPostTask();
        mGetThreadCommentsTask = new GetThreadCommentsTask();
        mCreatePrivateCommentTask = new CreatePrivateCommentTask();
        mVotePostTask = new VotePostTask();
        mClaimPostTask = new ClaimPostTask();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing every task keeps pending results from reaching subscribers that touch the
        // views of a destroyed fragment.
        mGetPostTask.unsubscribe();
        mGetThreadCommentsTask.unsubscribe();
        mCreatePrivateCommentTask.unsubscribe();
        mVotePostTask.unsubscribe();
        mClaimPostTask.unsubscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments_thread, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Paging is driven only by the adapter's load-more button wired below, not by scrolling to
        // the end of the list.
        setUseEndlessScrollListener(false);

        // Both mention callbacks are empty, so the manager is attached to the input but this
        // fragment reacts to no mention events.
        mMentionsManager = new MentionsManager(getContext(), mEtComment, new MentionsManager.OnMentionsChangeListener() {
            @Override
            public void onMentionChanged(int mentionsCount, Mention mention) {

            }

            @Override
            public void onLoadMoreMentions(int mentionsCount, Mention mention) {

            }
        });


        mCommentsAdapter = new CommentsAdapter(getBaseActivity());
        mCommentsAdapter.allowExpander(true);
        mCommentsAdapter.showChevron(false);
        mCommentsAdapter.setIsPrivateComments(true);
        mCommentsAdapter.setOnPostActionsListener(new OnPostActionListener());
        // The load-more row asks for the NEXT page from the same task instance, which tracks where
        // the previous page ended.
        mCommentsAdapter.setOnLoadMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadMore(GetCommentsTask.PAGE.NEXT);
            }
        });
        mCommentsAdapter.setOnCommentClickListener(new BaseCommentAdapter.OnCommentClickListener<Comment>() {

            @Override
            public void onCommentClick(Comment item) {
                // Do nothing
            }

            @Override
            public void onPhotoClick(Comment item) {
                // A commenter's profile opens only when the adapter allows it, which
                // GetPostSubscriber turns on only for the post's author, and never for the current
                // user's own photo.
                if(mCommentsAdapter.isOpenProfileOnClick() && item.getUser().getId() != ApplicationState.getCurrentSession().getUserId()) {
                    Intent intent = new Intent(getBaseActivity().getApplicationContext(), ProfileActivity.class);

                    Bundle params = new Bundle();
                    params.putInt("userId", item.getUser().getId());
                    intent.putExtras(params);

                    System.gc();

                    getBaseActivity().startActivity(intent);
                }
            }

            @Override
            public void onStartChatClick(Comment comment) {
                AnalyticsUtils.postEvent("enter_one_to_one_chat", "Private comments room", "Enter one to one chat", 1);
                AnalyticsUtils.postToCrashlytics("Enter one to one chat", "Private comments room");
                startChat(comment);
            }

        });

        mRecyclerView.setAdapter(mCommentsAdapter);

        setTitle(R.string.private_comment_room);

        // Starts with the bold focused hint; it switches to the author-based hint once a non-empty
        // thread has loaded.
        mEtComment.setHint(getHintForFocusedInput());
    }

    @Override
    protected void onLoadMore(GetCommentsTask.PAGE page) {
        // Each request filters by the post id and thread start id read from the arguments, the
        // same keys PrivatePostCommentsController puts on the intent that opens
        // CommentsThreadActivity, and sorts the page with CREATED_AT_DESC before it reaches the
        // subscriber.
        mGetThreadCommentsTask.withParams(getArguments().getInt("POST_ID_KEY"))
                .page(page)
                .forThreadId(getArguments().getInt("THREAD_START_ID"))
                .addTask(new SortTask<Comment>().by(CommentsComparator.CREATED_AT_DESC))
                .execute(new GetThreadCommentsSubscriber(getBaseActivity()));
    }

    @Override
    protected void onReload() {
        // Reset before asking for FIRST so the task's paging starts over instead of continuing
        // from the last page fetched.
        mGetThreadCommentsTask.reset();
        onLoadMore(GetCommentsTask.PAGE.FIRST);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching the post here means every return to the foreground reloads the header and,
        // through GetPostSubscriber, the first comment page.
        getPost();
    }

    @Override
    protected void sendComment() {

        // Trimmed first so input made only of whitespace counts as empty: nothing is sent and no
        // progress dialog is shown.
        String comment = mEtComment.getText().toString().trim();

        if(!TextUtils.isEmpty(comment)) {
            showProgressDialog();
            int threadStartId;

            // The new comment joins the thread of the first loaded comment, and with no comments
            // loaded it is sent with 0; for example, if getComment(0) has thread start id 42, the
            // reply is created with 42.
            if(mCommentsAdapter.getCommentsCount() == 0) {
                threadStartId = 0;
            } else {
                threadStartId = mCommentsAdapter.getComment(0).getThreadStartId();
            }
            mCreatePrivateCommentTask.withParams(getArguments().getInt("POST_ID_KEY"), comment)
                    .forThreadStartId(threadStartId)
                    .execute(new SendCommentSubscriber(getBaseActivity()));
        }

    }

    private class GetThreadCommentsSubscriber extends BaseActivity.DefaultSubscriber<List<Comment>> {

        public GetThreadCommentsSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(final List<Comment> comments) {
            // The adapter receives the sorted page as returned; for an empty list the hint and
            // focus listener are left as they were.
            mCommentsAdapter.setItems(comments);

            if(comments.size() > 0) {
                // The author named in the hint is the user of the first comment in the sorted
                // list.
                mEtComment.setHint(getHintForUnfocusedInput(UserHelper.getFullName(comments.get(0).getUser())));

                // The listener captures this page's list, so the unfocused hint keeps naming its
                // first commenter until a later non-empty page installs a new listener.
                mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            mEtComment.setHint(getHintForFocusedInput());
                        } else {
                            mEtComment.setHint(getHintForUnfocusedInput(UserHelper.getFullName(comments.get(0).getUser())));
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Throwable e) {
            // Loading and refreshing indicators are cleared on error as well as on completion, so
            // a failed request does not leave the list in a loading state.
            super.onError(e);
            stopRefreshing();
            mCommentsAdapter.setLoading(false);
        }

        @Override
        public void onCompleted() {
            stopRefreshing();
            mCommentsAdapter.setLoading(false);
            // The load-more row is shown only while the task reports another page.
            mCommentsAdapter.setHasMoreItems(mGetThreadCommentsTask.hasNextPage());
            if(mIsFirstLoad) {
                // Scrolls to the last adapter position once, then clears the flag so the reloads
                // triggered by getPost do not move the list again.
                mRecyclerView.scrollToPosition(mCommentsAdapter.getItemCount() - 1);
                mIsFirstLoad = false;
            }
        }
    }

    private class OnPostActionListener implements PostCommentViewHolder.OnPostActionListener {

        /**
         * The cast requires this fragment to be hosted by CommentsThreadActivity; any other host
         * throws ClassCastException.
         */
        @Override
        public void onImageClicked(Post post) {
            ((CommentsThreadActivity) getActivity()).showFullScreenPhoto(post.getAvatar().getOriginal());
        }

        @Override
        public void onVoteAction(Post post, PostUtils.VoteAction voteState) {
            mVotePostTask.forPost(post)
                    .doVote(voteState)
                    .execute(new VotePostSubscriber(getBaseActivity()));
        }

        @Override
        public void onHeaderClicked(Post post) {
            // Anonymous posts, matched case-insensitively against the string form of
            // PostKind.ANONYMOUS, open no profile.
            if (!post.getKind().equalsIgnoreCase(PostKind.ANONYMOUS.toString())) {
                Intent intent = new Intent(getBaseActivity().getApplicationContext(), ProfileActivity.class);

                Bundle params = new Bundle();
                params.putInt("userId", post.getUser().getId());
                intent.putExtras(params);

                System.gc();

                getBaseActivity().startActivity(intent);
            }
        }

        @Override
        public void onBodyClicked(Post post) {
              /* Do nothing */
        }

        @Override
        public void onMoreClicked(Post post) {
            /* Do nothing */
        }

        @Override
        public void onFlagClicked(final Post post) {
            ChooserDialog.create(R.array.claim_kind_array, R.string.report_violation)
                    .withItemSelectedListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the picked row in claim_kind_array, so that
                            // array must list the kinds in the same order as ClaimKind declares
                            // them; picking the third row sends ClaimKind.values()[2].
                            mClaimPostTask.forPostId(post)
                                    .with(ClaimKind.values()[which])
                                    .execute(new ClaimPostSubscriber(getBaseActivity()));
                        }
                    })
                    .show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        public void onLikersClicked(Post post) {
            Intent intent = new Intent(getActivity().getApplicationContext(), LikersActivity.class);

            // The likers screen gets its arguments built from the post id and its like count.
            intent.putExtras(PostLikersFragment.createArguments(post.getId(), post.getLikes()));

            System.gc();

            getBaseActivity().startActivity(intent);
        }

        @Override
        public void onMentionClicked(int userId) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);

            Bundle b = new Bundle();
            b.putInt("userId", userId);
            intent.putExtras(b);

            getBaseActivity().startActivity(intent);
        }
    }

    private class ClaimPostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        public ClaimPostSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(Post claimedPost) {
            // After a successful report the user must confirm the alert, and confirming closes the
            // hosting activity.
            showAlert(getString(R.string.post_claimed_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
        }
    }

    private class VotePostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        public VotePostSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(Post post) {
            // The post is fetched again whether the vote succeeded or failed, so the header shows
            // the server's current vote state either way.
            getPost();
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            getPost();
        }
    }

    protected class GetPostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        public GetPostSubscriber(BaseActivity activity) {
            super(activity);
        }

        /**
         * Left empty so completion of the post request does nothing here; refreshing is stopped by
         * the comment load started in onNext.
         */
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }

        @Override
        public void onNext(Post post) {

            mCommentsAdapter.setPost(post);
            mCommentsAdapter.setHeader(post);

            // Only the post's author can open commenters' profiles from their photos; the flag is
            // set here but never cleared in this fragment.
            if(post.getUser().getId() == ApplicationState.getCurrentSession().getUserId()) {
                mCommentsAdapter.setOpenProfileOnClick(true);
            }
            mCommentsAdapter.notifyDataSetChanged();
            // Comments are requested only after the post arrives, so the header is set before the
            // thread items load.
            onLoadMore(GetCommentsTask.PAGE.FIRST);
        }
    }

    protected class SendCommentSubscriber extends BaseActivity.DefaultSubscriber<Comment> {

        public SendCommentSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            hideProgressDialog();
            // The input is cleared only when the request completes; on error the typed text stays
            // in place.
            mEtComment.setText("");
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideProgressDialog();
        }

        @Override
        public void onNext(Comment comment) {
            // The sent comment is appended and shown at the bottom at once, and getPost then
            // starts a fresh load of the post and the first comment page.
            mCommentsAdapter.addItemToBack(comment);
            mRecyclerView.scrollToPosition(mCommentsAdapter.getItemCount() - 1);
            getPost();
        }
    }

    private void getPost() {
        // The post id comes from the "POST_ID_KEY" argument; a fragment created without arguments
        // throws a NullPointerException here.
        mGetPostTask.withId(getArguments().getInt("POST_ID_KEY")).execute(new GetPostSubscriber(((BaseActivity) getActivity())));
    }

    private CharSequence getHintForFocusedInput() {
        // The string resource must be at least 18 characters long, or setSpan throws for the fixed
        // range.
        String text = ApplicationState.getContext().getString(R.string.enter_your_private_reply_here);
        SpannableString textSpan = new SpannableString(text);
        /*text contains 'private' as bold, start index of bold text is 11 and end index i.e 18*/
        textSpan.setSpan(new StyleSpan(Typeface.BOLD), 11, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return textSpan;
    }

    private CharSequence getHintForUnfocusedInput(String author) {
        // Formats the reveal-identity string with the author's full name as its only argument.
        return getString(R.string.reveal_your_identity, author);
    }
}

/*
 * Shows one post and its comments: onStart requests both the post, whose id comes from the
 * fragment arguments, and the signed-in user, and the post reply builds a comments controller,
 * chosen by the post's comment visibility, that owns the list adapter and paging. The two replies
 * meet at the adapter, since either may arrive first. Actions on the post header run the vote and
 * claim tasks or open profile, likers, video or photo screens, and a 404 from the post, vote or
 * claim task sends the user back to the main menu. A one-time tips walkthrough and several
 * dismissible explanation dialogs, remembered in AlertPublicPostPreferenceManager, tell the user
 * about public and private comments.
 */
package com.bramelix.bramelix.ui.fragment.comments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ClaimKind;
import com.bramelix.bramelix.api.model.CommentKind;
import com.bramelix.bramelix.api.model.CommentVisibilityKind;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.BaseSubscriber;
import com.bramelix.bramelix.task.comment.GetCommentsTask;
import com.bramelix.bramelix.task.post.ClaimPostTask;
import com.bramelix.bramelix.task.post.GetPostTask;
import com.bramelix.bramelix.task.post.VotePostTask;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.CommentsActivity;
import com.bramelix.bramelix.ui.activity.LikersActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.activity.WebViewActivity;
import com.bramelix.bramelix.ui.adapter.comment.CommentsAdapter;
import com.bramelix.bramelix.ui.dialog.ChooserDialog;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeDialog;
import com.bramelix.bramelix.ui.fragment.PostLikersFragment;
import com.bramelix.bramelix.ui.viewholder.PostCommentViewHolder;
import com.bramelix.bramelix.utils.dialog.AlertPublicPostPreferenceManager;
import com.bramelix.bramelix.utils.post.PostUtils;
import com.bramelix.bramelix.utils.tips.TipsManagerNew;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements TipsEventListener so setupTips can register this fragment with TipsManagerNew;
 * onNextTip and onTipsEnd are the callbacks it then receives.
 */
public class CommentsFragment extends BaseCommentsFragment
        implements TipsManagerNew.TipsEventListener {

    private static final String TAG = CommentsFragment.class.getSimpleName();

    /**
     * The et_comment view, held here for setupHint; getCommentEditText and sendComment use the
     * inherited mEtComment instead.
     */
    private EditText mEtCommentText;

    /**
     * One instance of each task is created in onCreate and lives as long as the fragment; onStart
     * and the action handlers reuse them, and onDestroy unsubscribes all four.
     */
    private VotePostTask mVotePostTask;
    private ClaimPostTask mClaimPostTask;
    private GetPostTask mGetPostTask;
    private GetUserTask mGetUserTask;
    /**
     * Last post delivered by GetPostSubscriber; null until the first fetch succeeds, which is why
     * onTipsEnd, onNextTip and setupHint check it.
     */
    private Post mCurrentPost;
    /**
     * Signed-in user from GetUserSubscriber; it may still be null when the adapter first receives
     * it, and it is handed over again once it arrives.
     */
    private User mCurrentUser;
    private RelativeLayout mainLayout;
    /**
     * Built lazily on the first post reply and kept across later refetches; it is null before
     * that, so onLoadMore, onReload and the vote handlers rely on the post having loaded first.
     */
    private CommentsController mCommentsController;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVotePostTask = new VotePostTask();
        mClaimPostTask = new ClaimPostTask();
        mGetPostTask = new GetPostTask();
        mGetUserTask = new GetUserTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtCommentText = (EditText) view.findViewById(R.id.et_comment);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Tips are shown only once, after the comment field first gets focus
        final boolean[] isFirstTipsCall = {true};
        // The one-element final array lets the anonymous observer flip the flag; each focus gain
        // starts its own 500 ms timer, but only the first timer to complete runs setupTips.
        getCommentEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only authorized sessions get tips; the timer runs on the io scheduler and
                // delivers completion on the main thread, where setupTips touches views.
                if (hasFocus && ApplicationState.getCurrentSession().isAuthorized()) {
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Long>() {
                                @Override
                                public void onCompleted() {
                                    if (isFirstTipsCall[0]) {
                                        isFirstTipsCall[0] = false;
                                        setupTips();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(Long aLong) {
                                }
                            });
                }
            }
        });

    }

    /**
     * Builds one tip anchored to the comment field, registers this fragment as the listener for
     * the tips callbacks below, and calls onStartShowing only after the tip has been added.
     */
    private void setupTips() {
        final TipsManagerNew.TipEntity tipComment = new TipsManagerNew.TipEntity(mEtComment, getActivity().getString(R.string.tip_comment_profile_visible),
                "com.mlsdev.bramelix.comment_comment_edit");
        TipsManagerNew.getInstance().initTipsManager(this, getActivity());
        TipsManagerNew.getInstance().setFromComments(true);
        TipsManagerNew.getInstance().addViewForTips(tipComment);
        TipsManagerNew.getInstance().onStartShowing();
    }

    @Override
    protected void onLoadMore(GetCommentsTask.PAGE page) {
        mCommentsController.getComments(page);
    }

    @Override
    protected void onReload() {
        // The controller is reset before FIRST is requested again; both calls need the controller
        // that the post reply built.
        mCommentsController.reset();
        onLoadMore(GetCommentsTask.PAGE.FIRST);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The send box is hidden on each start, and GetPostSubscriber.onNext shows it again only
        // when this user may comment.
        getSendPostContainer().setVisibility(View.GONE);
        // Post and user are requested on every start, so returning to the screen refetches the
        // post and reloads its first page of comments.
        mGetPostTask.withId(getPostId()).execute(new GetPostSubscriber((BaseActivity) getActivity()));
        mGetUserTask.forId(ApplicationState.getCurrentSession().getUserId()).execute(new GetUserSubscriber(getBaseActivity()));
    }

    @Override
    public void onDestroy() {
        // mCommentsController is still null if no post ever arrived, hence the check before
        // release.
        super.onDestroy();
        mVotePostTask.unsubscribe();
        mClaimPostTask.unsubscribe();
        mGetPostTask.unsubscribe();
        mGetUserTask.unsubscribe();
        if (mCommentsController != null) {
            mCommentsController.release();
        }
    }

    @Override
    protected void sendComment() {
        // The text is trimmed first, so a comment made only of spaces counts as empty and nothing
        // is sent.
        String comment = mEtComment.getText().toString().trim();
        if (!TextUtils.isEmpty(comment)) {
            showProgressDialog();
            if (mCommentsController != null)
                mCommentsController.createComment(comment);
        }
    }

    /**
     * Reads "postId" from the fragment arguments; Bundle.getInt yields 0 if the key is missing.
     */
    int getPostId() {
        return getArguments().getInt("postId");
    }

    /**
     * Package-private, so only classes in this package reach these accessors.
     */
    Post getPost() {
        return mCurrentPost;
    }

    RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    EditText getCommentEditText() {
        return mEtComment;
    }

    /**
     * Looked up through getView on each call, so it works only while the fragment's view exists,
     * after onViewCreated.
     */
    View getSendPostContainer() {
        return getView().findViewById(R.id.ll_send_post_container);
    }

    /**
     * Maps the post's comments-kind string to the enum: null or empty gives null, otherwise the
     * string is uppercased with Locale.ROOT so the result does not depend on the device language,
     * e.g. "public_comments" becomes PUBLIC_COMMENTS; a string with no matching constant makes
     * valueOf throw IllegalArgumentException.
     */
    private CommentVisibilityKind getCommentsVisibilityKind(String commentsVisibilityKindString) {
        return !TextUtils.isEmpty(commentsVisibilityKindString) ? CommentVisibilityKind.valueOf(commentsVisibilityKindString.toUpperCase(Locale.ROOT)) : null;
    }

    /**
     * Receives the post fetched in onStart and wires the screen around it; under the Rx contract
     * onNext runs before onCompleted, so setupHint sees the new mCurrentPost.
     */
    protected class GetPostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        public GetPostSubscriber(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            setupHint();
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            // The spinner is hidden on any error; a 404 means the post no longer exists, so the
            // not-found dialog leads the user away.
            mProgressBar.setVisibility(View.INVISIBLE);
            if (error instanceof NetworkError) {
                NetworkError networkError = (NetworkError) error;
                if (networkError.getResponseCode() == 404) {
                    deletePostAction(getPostId());
                }
            }
        }

        @Override
        public void onNext(Post post) {
            mCurrentPost = post;
            Log.d("CommentsFragment", "Get Post OnNext");
            // For a private-comments post viewed by its own author, one of two explanation dialogs
            // appears: REGULAR posts get the not-anonymous text, and every other kind gets the
            // anonymous one.
            if (mCurrentPost.getCommentsKind().equalsIgnoreCase(CommentKind.PRIVATE_COMMENTS.toString())) {
                if (mCurrentPost.getUser().getId() == ApplicationState.getCurrentSession().getUserId()) {
                    if (mCurrentPost.getKind().equalsIgnoreCase(PostKind.REGULAR.toString())) {
                        showExplanationDialogForPrivateCommentsPostNotAnonymous();
                    } else {
                        showExplanationDialogForPrivateCommentsPostAnonymous();
                    }
                }
            }
            // The comment box appears for anyone other than the author; the author sees it only
            // when hasPublicComments returns true.
            if (ApplicationState.getCurrentSession().getUserId() != post.getUser().getId() || post.hasPublicComments()) {
                getSendPostContainer().setVisibility(View.VISIBLE);
            }
            // Built only once: on a later refetch, for instance after returning to the screen, the
            // existing controller and adapter are reused, and only the header, the first page and
            // onPostLoaded run again.
            if (mCommentsController == null) {
                mCommentsController = CommentsControllerFactory.getCommentController(CommentsFragment.this, getCommentsVisibilityKind(post.getCommentsKind()));
                mCommentsController.init((BaseActivity) getActivity());
                mCommentsController.getAdapter().setOnPostActionsListener(new OnPostActionListener());
                // mCurrentUser may still be null here if the user reply has not arrived;
                // GetUserSubscriber sets it on this adapter later.
                mCommentsController.getAdapter().setCurrentUser(mCurrentUser);
                mCommentsController.getAdapter().setPost(mCurrentPost);
                mCommentsController.getAdapter().setOnLoadMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoadMore(GetCommentsTask.PAGE.NEXT);
                    }
                });
                // Attaching the adapter to mRecyclerView is what lets GetUserSubscriber find it
                // through getAdapter.
                mRecyclerView.setAdapter(mCommentsController.getAdapter());
            }
            // Requested on every post reply, so each refetch restarts paging from the first page.
            onLoadMore(GetCommentsTask.PAGE.FIRST);
            CommentsAdapter adapter = mCommentsController.getAdapter();
            if (adapter != null) {
                // The post itself becomes the adapter header, and notifyDataSetChanged redraws the
                // list with it.
                adapter.setHeader(post);
                adapter.notifyDataSetChanged();
            }
            if (mCommentsController != null) {
                mCommentsController.onPostLoaded(post);
            }
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the signed-in user and, if the post reply has already attached an adapter, hands the
     * user over; if the adapter comes later, GetPostSubscriber passes mCurrentUser itself, so
     * either order ends with the adapter holding the user.
     */
    private class GetUserSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public GetUserSubscriber(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public void onNext(User user) {
            mCurrentUser = user;
            if (mRecyclerView.getAdapter() != null) {
                ((CommentsAdapter) mRecyclerView.getAdapter()).setCurrentUser(mCurrentUser);
            }
        }
    }

    /**
     * After a successful vote the returned post is not used; the controller's getPost is called
     * instead.
     */
    private class VotePostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        public VotePostSubscriber(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public void onNext(Post updatedPost) {
            mCommentsController.getPost();
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            // Only NetworkError gets extra handling: a 404 opens the not-found dialog, and every
            // network error then calls the controller's getPost as well; other errors reach only
            // the base handler.
            if (error instanceof NetworkError) {
                NetworkError networkError = (NetworkError) error;
                if (networkError.getResponseCode() == 404) {
                    deletePostAction(getPostId());
                }
                mCommentsController.getPost();
            }
        }
    }

    private class ClaimPostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        public ClaimPostSubscriber(BaseActivity baseActivity) {
            super(baseActivity);
        }

        /**
         * A successful claim shows an alert whose button finishes the activity, closing the
         * comments screen.
         */
        @Override
        public void onNext(Post claimedPost) {
            showAlert(getString(R.string.post_claimed_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            if (error instanceof NetworkError) {
                NetworkError networkError = (NetworkError) error;
                if (networkError.getResponseCode() == 404) {
                    deletePostAction(getPostId());
                }
            }
        }
    }

    private class OnPostActionListener implements PostCommentViewHolder.OnPostActionListener {

        @Override
        public void onImageClicked(Post post) {
            // A post with a YouTube id opens WebViewActivity with the "videoId" extra; otherwise
            // the avatar's original image is shown full screen, which requires the host activity
            // to be a CommentsActivity because of the cast.
            if (!TextUtils.isEmpty(post.getYoutubeVideoId())) {
                Intent mIntent = new Intent(getContext(), WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("videoId", post.getYoutubeVideoId());
                mIntent.putExtras(b);
                startActivity(mIntent);
            } else {
                ((CommentsActivity) getActivity()).showFullScreenPhoto(post.getAvatar().getOriginal());
            }
        }

        @Override
        public void onVoteAction(Post post, PostUtils.VoteAction action) {
            // Every vote goes through the shared mVotePostTask, and its result comes back to a new
            // VotePostSubscriber.
            mVotePostTask.forPost(post).doVote(action).execute(new VotePostSubscriber(getBaseActivity()));
        }

        @Override
        public void onHeaderClicked(final Post post) {
            // Tapping the header of an anonymous post does nothing; every other kind opens
            // ProfileActivity with the author's id as "userId".
            if (!post.getKind().equalsIgnoreCase(PostKind.ANONYMOUS.toString())) {
                Intent profileIntent = new Intent(getBaseActivity().getApplicationContext(), ProfileActivity.class);
                Bundle params = new Bundle();
                params.putInt("userId", post.getUser().getId());
                profileIntent.putExtras(params);
                System.gc();
                getBaseActivity().startActivity(profileIntent);
            }
        }

        @Override
        public void onBodyClicked(Post post) {

        }

        @Override
        public void onFlagClicked(final Post post) {
            // The chosen row index goes straight into ClaimKind.values(), so claim_kind_array must
            // list its entries in the same order and number as the ClaimKind constants; picking
            // row 0, for example, claims with the first declared constant.
            ChooserDialog.create(R.array.claim_kind_array, R.string.report_violation)
                    .withItemSelectedListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mClaimPostTask.forPostId(post)
                                    .with(ClaimKind.values()[which])
                                    .execute(new ClaimPostSubscriber(getBaseActivity()));
                        }
                    })
                    .show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        public void onLikersClicked(final Post post) {
            Intent likersIntent = new Intent(getActivity().getApplicationContext(), LikersActivity.class);
            // PostLikersFragment.createArguments packs the post id and its likes into the extras
            // that LikersActivity receives.
            likersIntent.putExtras(PostLikersFragment.createArguments(post.getId(), post.getLikes()));
            System.gc();
            getBaseActivity().startActivity(likersIntent);
        }

        @Override
        public void onMentionClicked(int userId) {
            // Same profile launch as the header click, but for a mentioned user's id and with no
            // check of the post kind.
            Intent profileIntent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
            Bundle b = new Bundle();
            b.putInt("userId", userId);
            profileIntent.putExtras(b);
            getBaseActivity().startActivity(profileIntent);

        }

        @Override
        public void onMoreClicked(Post post) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tips are stopped on every pause; setupTips runs at most once per created view, so they
        // are not started again on resume.
        TipsManagerNew.getInstance().onStop();
    }

    protected void deletePostAction(int postId) {
        // When showNotFoundPostDialog completes this subscriber, the activity is finished and
        // MainMenuActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which brings an existing main
        // menu to the front and closes the activities above it.
        this.getBaseActivity().showNotFoundPostDialog(new BaseSubscriber<Void>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                getActivity().finish();
                Intent mainMenuIntent = new Intent(getActivity(), MainMenuActivity.class);
                mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainMenuIntent);
            }
        }, postId);
    }

    @Override
    public void onTipsEnd() {
        // Skipped once the user has picked the "don't show it again" button, which sets the flag
        // through setNeverShowPopup; the message is the public text when the post's comments kind
        // matches PUBLIC_COMMENTS ignoring case, and the private text otherwise.
        boolean showPopup = !AlertPublicPostPreferenceManager.getInstance().isNeverShow();
        if (showPopup) {
            if (mCurrentPost != null) {
                NewAlertDialog dialog = NewPositiveNegativeDialog
                        .getDialog(mCurrentPost.getCommentsKind().equalsIgnoreCase(CommentVisibilityKind.PUBLIC_COMMENTS.toString()) ?
                                        ApplicationState.getContext().getString(R.string.dialog_public_comment_alert_message) :
                                        ApplicationState.getContext().getString(R.string.dialog_private_comment_alert_message),
                                getString(R.string.ok), getString(R.string.don_t_show_it_again))
                        .withOnOkClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .withOnCancelClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AlertPublicPostPreferenceManager.getInstance().setNeverShowPopup(true);
                            }
                        });
                // setCancelable(false) keeps back presses and outside touches from dismissing the
                // popup, so it closes through its buttons.
                dialog.setCancelable(false);
                dialog.show(getChildFragmentManager(), NewPositiveNegativeDialog.class.getSimpleName());

            }
        }

    }

    @Override
    public void onNextTip(TipsManagerNew.TipEntity tipEntity) {
        // Same popup as onTipsEnd, also offered at each tip step and gated by the same never-show
        // flag.
        boolean showPopup = !AlertPublicPostPreferenceManager.getInstance().isNeverShow();
        if (showPopup) {
            if (mCurrentPost != null) {
                NewAlertDialog dialog = NewPositiveNegativeDialog
                        .getDialog(mCurrentPost.getCommentsKind().equalsIgnoreCase(CommentVisibilityKind.PUBLIC_COMMENTS.toString()) ?
                                        ApplicationState.getContext().getString(R.string.dialog_public_comment_alert_message) :
                                        ApplicationState.getContext().getString(R.string.dialog_private_comment_alert_message),
                                getString(R.string.ok), getString(R.string.don_t_show_it_again))
                        .withOnOkClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .withOnCancelClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AlertPublicPostPreferenceManager.getInstance().setNeverShowPopup(true);
                            }
                        });
                dialog.setCancelable(false);
                dialog.show(getChildFragmentManager(), NewPositiveNegativeDialog.class.getSimpleName());
            }
        }

    }

    private void showExplanationDialogForPrivateCommentsPostNotAnonymous() {
        // Each explanation dialog has its own never-show flag, so silencing the not-anonymous one
        // leaves the anonymous one still able to appear.
        boolean showPopup = !AlertPublicPostPreferenceManager.getInstance().isAlertForPrivateCommentsAuthorNotAnonymousNeverShown();
        if (showPopup) {
            String alertMessage = getString(R.string.explanation_for_private_comments_post_author_not_anonymous);

            NewAlertDialog dialog = NewPositiveNegativeDialog
                    .getDialog(alertMessage,
                            getString(R.string.ok), getString(R.string.don_t_show_it_again))
                    .withOnOkClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .withOnCancelClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AlertPublicPostPreferenceManager.getInstance().setAlertForPrivateCommentsAuthorNotAnonymousNeverShown(true);
                        }
                    });
            dialog.setCancelable(false);
            dialog.show(getChildFragmentManager(), NewPositiveNegativeDialog.class.getSimpleName());
        }
    }

    private void showExplanationDialogForPrivateCommentsPostAnonymous() {
        // Anonymous-author counterpart of the dialog above, with its own message and its own flag.
        boolean showPopup = !AlertPublicPostPreferenceManager.getInstance().isAlertForPrivateCommentsAuthorAnonymousNeverShown();
        if (showPopup) {
            String alertMessage = getString(R.string.explanation_for_private_comments_post_author_anonymous);

            NewAlertDialog dialog = NewPositiveNegativeDialog
                    .getDialog(alertMessage,
                            getString(R.string.ok), getString(R.string.don_t_show_it_again))
                    .withOnOkClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .withOnCancelClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AlertPublicPostPreferenceManager.getInstance().setAlertForPrivateCommentsAuthorAnonymousNeverShown(true);
                        }
                    });
            dialog.setCancelable(false);
            dialog.show(getChildFragmentManager(), NewPositiveNegativeDialog.class.getSimpleName());
        }
    }

    private void setupHint() {
        if (mCurrentPost != null) {
            if (mCurrentPost.getCommentsKind().equalsIgnoreCase(CommentKind.PRIVATE_COMMENTS.toString())) {
                String text = ApplicationState.getContext().getString(R.string.enter_your_private_comment_here);
                SpannableString textSpan = new SpannableString(text);
                // setSpan takes a start and an exclusive end, so 11 to 18 bolds seven characters
                // here and 11 to 17 bolds six in the public hint below; the offsets rely on the
                // string resources, and a text shorter than the end index makes setSpan throw
                // IndexOutOfBoundsException.
                textSpan.setSpan(new StyleSpan(Typeface.BOLD), 11, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                mEtCommentText.setHint(textSpan);
                // The author of a private-comments post gets the private_comment_rooms title, and
                // any other viewer gets private_comment_room.
                if (mCurrentPost.getUser().getId() == ApplicationState.getCurrentSession().getUserId()) {
                    this.setTitle(R.string.private_comment_rooms);
                } else {
                    this.setTitle(R.string.private_comment_room);
                }
            } else {
                String text = ApplicationState.getContext().getString(R.string.enter_your_public_comment_here);
                SpannableString textSpan = new SpannableString(text);
                textSpan.setSpan(new StyleSpan(Typeface.BOLD), 11, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                mEtCommentText.setHint(textSpan);
                this.setTitle(R.string.comments_public);
            }
        }
    }
}

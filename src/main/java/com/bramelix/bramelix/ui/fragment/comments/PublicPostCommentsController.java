/*
 * Sets up the shared comments screen for public post comments. The constructor swaps in the public
 * fetch and create tasks. Once super.init has run, init turns off endless scrolling and the
 * chevron, enables expanders, sends avatar taps to a profile screen and sends chat taps to the
 * fragment. Fetched comments pass through a CREATED_AT_DESC sort before GetCommentsSubscriber gets
 * them, and sent comments are appended at the back. Several paths keep the list at its last
 * position: tapping the input while authorized, typing, sending, and the first finished load.
 */
package com.bramelix.bramelix.ui.fragment.comments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.task.SortTask;
import com.bramelix.bramelix.task.comment.CreatePublicCommentTask;
import com.bramelix.bramelix.task.comment.GetCommentsTask;
import com.bramelix.bramelix.task.comment.GetPublicCommentsTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.adapter.comment.BaseCommentAdapter;
import com.bramelix.bramelix.ui.adapter.comparator.CommentsComparator;
import com.bramelix.bramelix.utils.AnalyticsUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PublicPostCommentsController extends CommentsControllerBase {

    /**
     * Starts true and is cleared by the first onDataLoaded, so only the initial load jumps to the
     * end and later loads leave the scroll position alone.
     */
    private boolean mIsFirstLoad = true;

    public PublicPostCommentsController(CommentsFragment fragment) {
        super(fragment);
        // These task fields belong to the base class; the instances set here decide which
        // endpoints getComments and createComment later run.
        mGetCommentsTask = new GetPublicCommentsTask();
        mCreateCommentTask = new CreatePublicCommentTask();
    }

    @Override
    public void init(BaseActivity activity) {
        super.init(activity);

        mCommentsFragment.setUseEndlessScrollListener(false);
        mAdapter.showChevron(false);
        mAdapter.allowExpander(true);
        mAdapter.setIsPrivateComments(false);

        // onCommentClick is left empty, so a tap on a comment body has no effect; only the photo
        // and chat actions respond.
        mAdapter.setOnCommentClickListener(new BaseCommentAdapter.OnCommentClickListener<Comment>() {
            @Override
            public void onCommentClick(Comment post) {

            }

            @Override
            public void onPhotoClick(Comment post) {
                // The profile screen opens for the comment's author, whose id travels as the int
                // extra "userId".
                Intent intent = new Intent(mCommentsFragment.getActivity(), ProfileActivity.class);
                Bundle b = new Bundle();
                b.putInt("userId", post.getUser().getId());
                intent.putExtras(b);
                mCommentsFragment.getActivity().startActivity(intent);
            }

            @Override
            public void onStartChatClick(Comment comment) {
                AnalyticsUtils.postEvent("enter_one_to_one_chat", "Public comments list", "Enter one to one chat", 1);
                AnalyticsUtils.postToCrashlytics("Enter one to one chat", "Public comments list");
                mCommentsFragment.startChat(comment);
            }
        });
        mCommentsFragment.getCommentEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unauthorized sessions get no scroll from a tap on the input.
                if (ApplicationState.getCurrentSession().isAuthorized()) {
                    // Observable.timer emits once and then completes, so onCompleted runs exactly
                    // once, on the main thread, 500 ms after the tap; errors are dropped.
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Long>() {
                                @Override
                                public void onCompleted() {
                                    mCommentsFragment.mRecyclerView.scrollToPosition(getAdapter().getItemCount() - 1);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Long value) {

                                }

                            });
                }
            }
        });
        mCommentsFragment.getCommentEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every text change, so each keystroke scrolls back to the last item.
                mCommentsFragment.mRecyclerView.scrollToPosition(getAdapter().getItemCount() - 1);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void getComments(GetCommentsTask.PAGE page) {
        // Chains the post id, the requested page and a sort step before executing. The sorted list
        // reaches GetCommentsSubscriber, which is bound to mActivity.
        mGetCommentsTask.withParams(mCommentsFragment.getPostId())
                .page(page)
                .addTask(new SortTask<Comment>()
                        .by(CommentsComparator.CREATED_AT_DESC))
                .execute(new GetCommentsSubscriber(mActivity));
    }

    @Override
    public void createComment(String comment) {
        // The result goes to SendCommentSubscriber.
        mCreateCommentTask
                .withParams(mCommentsFragment.getPostId(), comment)
                .execute(new SendCommentSubscriber(mActivity));
    }

    @Override
    public void onPostLoaded(Post post) {

    }

    @Override
    public void onCommentSent(Comment comment) {
        // The sent comment is appended locally without a refetch and then scrolled into view.
        mAdapter.addItemToBack(comment);
        mCommentsFragment.mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    @Override
    public void onDataLoaded() {
        if (mIsFirstLoad) {
            mCommentsFragment.mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            mIsFirstLoad = false;
        }
    }
}

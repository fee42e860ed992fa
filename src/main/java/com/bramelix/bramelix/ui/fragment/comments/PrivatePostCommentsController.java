/*
 * Configures CommentsControllerBase for a post's private comments, using private create and fetch
 * tasks. Comments are fetched for the current user, and replies join the thread of the first
 * loaded comment. Once the post is loaded the controller picks one of two modes: for the post's
 * author the reply box is hidden and tapping a comment opens that thread in
 * CommentsThreadActivity, while for anyone else the chevron is hidden and taps do nothing. Several
 * listeners keep the list at its last item while the user taps, types, sends or first loads.
 */
package com.bramelix.bramelix.ui.fragment.comments;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.task.SortTask;
import com.bramelix.bramelix.task.comment.CreatePrivateCommentTask;
import com.bramelix.bramelix.task.comment.GetCommentsTask;
import com.bramelix.bramelix.task.comment.GetPrivateCommentsTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.CommentsThreadActivity;
import com.bramelix.bramelix.ui.adapter.comment.BaseCommentAdapter;
import com.bramelix.bramelix.ui.adapter.comment.CommentsAdapter;
import com.bramelix.bramelix.ui.adapter.comparator.CommentsComparator;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PrivatePostCommentsController extends CommentsControllerBase {

    private static final String TAG = PrivatePostCommentsController.class.getSimpleName();
    private boolean mIsFirstLoad = true;

    public PrivatePostCommentsController(CommentsFragment commentsFragment) {
        super(commentsFragment);
        // getComments and createComment cast these fields to their private subtypes, so they must
        // keep holding these types.
        mCreateCommentTask = new CreatePrivateCommentTask();
        mGetCommentsTask = new GetPrivateCommentsTask();
    }

    @Override
    public void init(BaseActivity activity) {
        super.init(activity);
        mCommentsFragment.setUseEndlessScrollListener(false);
        mAdapter = new CommentsAdapter(activity, false);
        mAdapter.allowExpander(true);
        mAdapter.setIsPrivateComments(true);

        mCommentsFragment.getCommentEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApplicationState.getCurrentSession().isAuthorized()) {
                    // Scrolls to the last item 800 ms after a tap: the timer emits once and
                    // completes, and the scroll runs in onCompleted on the main thread. Taps from
                    // an unauthorized session cause no scroll.
                    Observable.timer(800, TimeUnit.MILLISECONDS)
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
                                public void onNext(Long aLong) {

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
                // Every text change, keystroke by keystroke, moves the list to its last item.
                mCommentsFragment.mRecyclerView.scrollToPosition(getAdapter().getItemCount() - 1);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void getComments(GetCommentsTask.PAGE page) {
        // The fetch is limited to the current session's user id, and each page is sorted with
        // CREATED_AT_DESC before GetCommentsSubscriber receives it.
        mGetCommentsTask.withParams(mCommentsFragment.getPostId());
        ((GetPrivateCommentsTask) mGetCommentsTask).forUserId(ApplicationState.getCurrentSession().getUserId()).page(page)
                .addTask(new SortTask<Comment>().by(CommentsComparator.CREATED_AT_DESC))
                .execute(new GetCommentsSubscriber(mActivity));
    }

    @Override
    public void createComment(String commentBody) {
        mCreateCommentTask.withParams(mCommentsFragment.getPostId(), commentBody);
        int threadStartId;
        // The reply uses the thread start id of the first loaded comment, or 0 when nothing is
        // loaded yet; for example, 42 on getComment(0) sends 42.
        if (mAdapter.getCommentsCount() == 0) {
            threadStartId = 0;
        } else {
            threadStartId = mAdapter.getComment(0).getThreadStartId();
        }
        ((CreatePrivateCommentTask) mCreateCommentTask).forThreadStartId(threadStartId);
        mCreateCommentTask.execute(new SendCommentSubscriber(mActivity));
    }

    @Override
    public void onPostLoaded(Post post) {
        mAdapter.setPost(post);
        // For the post's author the reply box here is hidden, and each thread opens on its own
        // screen instead.
        if (ApplicationState.getCurrentSession().getUserId() == post.getUser().getId()) {
            mCommentsFragment.getSendPostContainer().setVisibility(View.GONE);
            mAdapter.setOnCommentClickListener(new BaseCommentAdapter.OnCommentClickListener<Comment>() {
                @Override
                public void onCommentClick(Comment comment) {
                    Intent intent = new Intent(mCommentsFragment.getActivity(), CommentsThreadActivity.class);
                    // These extras use the keys CommentsThreadFragment reads to load one thread.
                    intent.putExtra("POST_ID_KEY", mCommentsFragment.getPostId());
                    intent.putExtra("THREAD_START_ID", comment.getThreadStartId());
                    mCommentsFragment.startActivity(intent);
                }

                @Override
                public void onPhotoClick(Comment item) {

                }

                @Override
                public void onStartChatClick(Comment comment) {

                }

            });
        } else {
            // Other users see no chevron, and all three click callbacks are empty.
            mAdapter.showChevron(false);
            mAdapter.setOnCommentClickListener(new BaseCommentAdapter.OnCommentClickListener<Comment>() {

                @Override
                public void onCommentClick(Comment item) {
                }

                @Override
                public void onPhotoClick(Comment item) {
                }

                @Override
                public void onStartChatClick(Comment comment) {

                }

            });
        }

    }

    @Override
    public void onCommentSent(Comment comment) {
        mAdapter.addItemToBack(comment);
        mCommentsFragment.mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

    }

    @Override
    public void onDataLoaded() {
        // Scrolls to the bottom after the first load only when the post is known and the viewer
        // isn't its author; for the author the flag stays true and no load scrolls.
        if (mIsFirstLoad && mCommentsFragment.getPost() != null && !UserHelper.isCurrentUser(mCommentsFragment.getPost().getUser())) {
            mCommentsFragment.mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            mIsFirstLoad = false;
        }
    }
}

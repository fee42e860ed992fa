/*
 * Binds a Post to a feed card and forwards the user's taps to an OnPostActionListener. Click
 * listeners are installed once in the constructor and read mPost and the listener when the tap
 * happens, so each tap acts on the post most recently passed to setPost. setPost fills the author
 * header, the content with mention and hashtag spans, the counters, the comment-kind icons, the
 * location and date, and the post image. The image loads only if setPostImageVisibility has
 * already made the image view visible. Voting changes the Post locally through PostUtils.votePost,
 * refreshes the buttons and the score, then reports the action to the listener.
 */
package com.bramelix.bramelix.ui.viewholder;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.CommentKind;
import com.bramelix.bramelix.api.model.HashTag;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostVisibility;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.api.model.UserMention;
import com.bramelix.bramelix.api.model.VoteKind;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.ui.widget.NewClickableSpan;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.DateUtils;
import com.bramelix.bramelix.utils.Utils;
import com.bramelix.bramelix.utils.post.PostUtils;
import com.bramelix.bramelix.utils.post.PostUtils.VoteAction;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Locale;

public class PostCommentViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = PostCommentViewHolder.class.getSimpleName();
    private TextView mUserNameTextView;
    private TextView mUniversityNameTextView;
    private TextView mCreatedDateTextView;
    private TextView mContentTextView;
    private TextView mCommentsCountTextView;
    private TextView mLocationTextView;
    private TextView mLikesDislikesCountTextView;
    private View mClassmatesLabelView;
    private ImageButton mLikeImageButton;
    private ImageButton mDislikeImageButton;
    private RoundedImageView mIvUserAvatar;
    private ImageView mPostImageView;
    private View mHeader;
    private ImageButton mFlagImageButton;
    private ImageView mCommentsKindPublicImageView;
    private ImageView mCommentsKindPrivateImageView;
    private TextView mAlertMessageTextView;
    private ImageView mIvPlayVideo;

    // Data
    private Post mPost;

    private User mCurrentUser;

    //Controllers
    private OnPostActionListener mOnPostActionListener;

    /**
     * Views are looked up once per holder. Every listener below checks mOnPostActionListener for
     * null, so taps before setOnPostActionListener do nothing except the analytics calls.
     */
    public PostCommentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is posted even when no listener is set.
                AnalyticsUtils.postEvent("Open_post", "Feed", "Tap on post body or comments button", 1);
                if (mOnPostActionListener != null) {
                    mOnPostActionListener.onBodyClicked(mPost);
                }
            }
        });
        mUserNameTextView = (TextView) itemView.findViewById(R.id.tv_post_author_name);
        mUniversityNameTextView = (TextView) itemView.findViewById(R.id.tv_university);
        mCreatedDateTextView = (TextView) itemView.findViewById(R.id.tv_post_date);
        mContentTextView = (TextView) itemView.findViewById(R.id.tv_content);
        mCommentsCountTextView = (TextView) itemView.findViewById(R.id.tv_comments_count);
        mLocationTextView = (TextView) itemView.findViewById(R.id.tv_post_location);
        mLikesDislikesCountTextView = (TextView) itemView.findViewById(R.id.tv_likes_dislikes_count);
        mClassmatesLabelView = itemView.findViewById(R.id.tv_classmates);
        mLikeImageButton = (ImageButton) itemView.findViewById(R.id.ib_like);
        mDislikeImageButton = (ImageButton) itemView.findViewById(R.id.ib_dislike);
        mIvUserAvatar = (RoundedImageView) itemView.findViewById(R.id.iv_post_author_photo);
        mPostImageView = (ImageView) itemView.findViewById(R.id.iv_post_photo);
        mHeader = itemView.findViewById(R.id.rl_post_author_header);
        mFlagImageButton = (ImageButton) itemView.findViewById(R.id.ib_flag);
        mCommentsKindPublicImageView = (ImageView) itemView.findViewById(R.id.iv_comments_public_icon);
        mCommentsKindPrivateImageView = (ImageView) itemView.findViewById(R.id.iv_comments_private_icon);
        mAlertMessageTextView = (TextView) itemView.findViewById(R.id.tv_private_public_text);
        mIvPlayVideo = (ImageView) itemView.findViewById(R.id.iv_play_video);
        // The play overlay and the post image both lead to onImageClicked, so a video post opens
        // through the same callback as a photo.
        mIvPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostActionListener != null) {
                    mOnPostActionListener.onImageClicked(mPost);
                }
            }
        });

        mPostImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostActionListener != null) {
                    mOnPostActionListener.onImageClicked(mPost);
                }
            }
        });
        mLikeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any existing vote makes this an UNLIKE. updateVotingButtons disables the like
                // button while the vote is DISLIKE, so in practice the existing vote here is a
                // LIKE.
                VoteAction action;
                if (mPost.getMyVote() == null) {
                    action = VoteAction.LIKE;
                } else {
                    action = VoteAction.UNLIKE;
                }
                sendVoteRequestAndUpdateView(action);
                // Analytics records only new likes, not removed likes.
                if (action == VoteAction.LIKE) {
                    AnalyticsUtils.postEvent("Like_post", "Feed", "Like post", 1);
                }
            }
        });
        mDislikeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteAction action;
                // Same toggle as the like button. Any existing vote turns the tap into UNDISLIKE.
                if (mPost.getMyVote() == null) {
                    action = VoteAction.DISLIKE;
                } else {
                    action = VoteAction.UNDISLIKE;
                }
                sendVoteRequestAndUpdateView(action);
                if (action == VoteAction.DISLIKE) {
                    AnalyticsUtils.postEvent("Dislike_post", "Feed", "Dislike post", 1);
                }
            }
        });

        mHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.postEvent("Post_owner_profile", "Feed", "Go to the post owner profile", 1);
                if (mOnPostActionListener != null) {
                    mOnPostActionListener.onHeaderClicked(mPost);
                }
            }
        });

        mFlagImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.postEvent("Flag_post", "Feed", "Post was flagged", 1);
                if (mOnPostActionListener != null) {
                    mOnPostActionListener.onFlagClicked(mPost);
                }
            }
        });

        mLikesDislikesCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The likers list opens only for the post's own author. Taps by anyone else on the
                // score are ignored.
                if (mPost.getUser().getId() == ApplicationState.getCurrentSession().getUserId()) {
                    if (mOnPostActionListener != null) {
                        mOnPostActionListener.onLikersClicked(mPost);
                    }

                }
            }
        });
    }

    public void setPost(Post post) {
        mPost = post;

        // Hidden on every bind because holders are reused. It is shown again only after the image
        // finishes loading for a post that has a YouTube id.
        mIvPlayVideo.setVisibility(View.GONE);

        // The flag button defaults to visible. An authorized user sees it become INVISIBLE,
        // keeping its space, on their own posts.
        mFlagImageButton.setVisibility(View.VISIBLE);
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            if (post.getUser().getId() == ApplicationState.getCurrentSession().getUserId()) {
                mFlagImageButton.setVisibility(View.INVISIBLE);
            }
        }

        // Reapplies the bold style on every bind. The text colors are set further down, after the
        // style.
        TextViewCompat.setTextAppearance(mCommentsCountTextView, R.style.boldText);
        TextViewCompat.setTextAppearance(mLikesDislikesCountTextView, R.style.boldText);

        // The score is green only on the current user's own post with at least one like. Otherwise
        // it is black, including an own post with zero likes.
        if (UserHelper.isCurrentUser(post.getUser().getId())) {
            if (post.getLikes() > 0) {
                mLikesDislikesCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green_button));
            } else {
                mLikesDislikesCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            }
        } else {
            mLikesDislikesCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
        }

        // Anonymous posts show a gendered placeholder name and icon picked by UserHelper.isMale
        // instead of the author's real name and avatar.
        if (post.isAnonymous()) {
            if (UserHelper.isMale(post)) {
                mUserNameTextView.setText(R.string.anonymous_male);
                mIvUserAvatar.setImageResource(R.drawable.ic_anonymous_male);
            } else {
                mUserNameTextView.setText(R.string.anonymous_female);
                mIvUserAvatar.setImageResource(R.drawable.ic_anonymous_female);
            }
        } else {
            mUserNameTextView.setText(UserHelper.getFullName(post.getUser()));
            if (post.getUser() != null && post.getUser().getAvatar() != null) {
                // Glide shows avatar_placeholder if the medium avatar fails to load.
                Glide.with(ApplicationState.getContext()).load(post.getUser().getAvatar().getMedium())
                        .fitCenter()
                        .error(R.drawable.avatar_placeholder)
                        .into(mIvUserAvatar);
            } else {
                // Clearing cancels any load started for a previously bound post, so it cannot
                // later overwrite the placeholder.
                Glide.clear(mIvUserAvatar);
                mIvUserAvatar.setImageResource(R.drawable.avatar_placeholder);
            }
        }
        String textContent = post.getContent();
        SpannableString hashText = new SpannableString(textContent);
        if (post.getEntity() != null) {
            // Mention indices are first passed through Utils.getCorrectStringRange. The end index
            // is then treated as inclusive, so a range of [0, 5] colors and links characters 0
            // through 5.
            for (final UserMention userMention : post.getEntity().getUserMentions()) {
                List<Integer> indices = userMention.getIndices();
                List<Integer> newIndices = Utils.getCorrectStringRange(textContent, indices);
                hashText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ApplicationState.getContext(), R.color.mention_hashtags_color)), newIndices.get(0), newIndices.get(1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Each mention span captures its own UserMention, so a tap reports that mention's
                // user id.
                hashText.setSpan(new NewClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (mOnPostActionListener != null) {
                            mOnPostActionListener.onMentionClicked(userMention.getUserId());
                        }
                    }
                }, newIndices.get(0), newIndices.get(1) + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            // Hashtags are only colored, not clickable. Their end index is used as exclusive, so a
            // range of [3, 8] colors characters 3 through 7.
            for (HashTag hashTag : post.getEntity().getHashtags()) {
                List<Integer> indices = hashTag.getIndices();
                List<Integer> newIndices = Utils.getCorrectStringRange(textContent, indices);
                hashText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ApplicationState.getContext(), R.color.mention_hashtags_color)), newIndices.get(0), newIndices.get(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mContentTextView.setText(hashText);
        // Without LinkMovementMethod, the clickable mention spans would not receive taps.
        mContentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        updateCommentsCounter(post);

        // Case-insensitive match against the SCHOOL visibility string decides whether the
        // classmates label is shown.
        if (post.getVisibility().equalsIgnoreCase(PostVisibility.SCHOOL.toString())) {
            mClassmatesLabelView.setVisibility(View.VISIBLE);
        } else {
            mClassmatesLabelView.setVisibility(View.GONE);
        }

        // The stored string is uppercased with Locale.ROOT before valueOf, so the device locale
        // cannot change the letters. A value that is not a CommentKind constant name makes valueOf
        // throw IllegalArgumentException.
        if (CommentKind.valueOf(post.getCommentsKind().toUpperCase(Locale.ROOT)) == CommentKind.PRIVATE_COMMENTS) {
            mCommentsKindPublicImageView.setVisibility(View.GONE);
            mCommentsKindPrivateImageView.setVisibility(View.VISIBLE);
        } else {
            mCommentsKindPublicImageView.setVisibility(View.VISIBLE);
            mCommentsKindPrivateImageView.setVisibility(View.GONE);
        }

        // Mirrors updateCommentsCounter. The count is green, and underlined there, only for an
        // authorized user's own post with at least one comment.
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            if (ApplicationState.getCurrentSession().getUserId() == post.getUser().getId() && post.getCommentsCount() > 0) {
                mCommentsCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green_button));
            } else {
                mCommentsCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            }
        } else {
            mCommentsCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
        }
        // Both icons carry the same selected state. Only one of them is visible, per the comment
        // kind above.
        mCommentsKindPrivateImageView.setSelected(post.isCommentedByYou());
        mCommentsKindPublicImageView.setSelected(post.isCommentedByYou());
        // The university name is always hidden on this card.
        mUniversityNameTextView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(post.getAddress())) {
            mLocationTextView.setText(post.getAddress());
            mLocationTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the row's space when there is no address, so the layout does not
            // shift.
            mLocationTextView.setVisibility(View.INVISIBLE);
        }
        mCreatedDateTextView.setText(DateUtils.getPostDisplayDate(post.getCreatedAt()));
        // The score and the vote buttons use the same helpers as a tap on like or dislike, so a
        // fresh bind and a vote render alike. The bind also re-enables buttons that a vote had
        // disabled.
        updateLikesDislikesCountView(post);

        updateVotingButtons(post);

        // The image loads only when the image view is already visible, so callers set visibility
        // before setPost. SOURCE caches the original download on disk.
        if (mPostImageView.getVisibility() == View.VISIBLE && post.getAvatar() != null) {
            Glide.with(ApplicationState.getContext()).load(post.getAvatar().getMedium())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (!TextUtils.isEmpty(mPost.getYoutubeVideoId())) {
                                mIvPlayVideo.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                    })
                    .into(new GlideDrawableImageViewTarget(mPostImageView));
        }

        // Unlike the icon choice above, this compares strings ignoring case, so any value other
        // than PRIVATE_COMMENTS gets the public message.
        if (post.getCommentsKind().equalsIgnoreCase(CommentKind.PRIVATE_COMMENTS.toString())) {
            setAlertMessageText(ApplicationState.getContext().getString(R.string.private_comment_alert_message));
        } else {
            setAlertMessageText(ApplicationState.getContext().getString(R.string.public_comment_alert_message));
        }
    }

    /**
     * setPost overwrites this text on every bind, so a custom message must be set after setPost.
     */
    public void setAlertMessageText(String str) {
        mAlertMessageTextView.setText(str);
    }

    /**
     * A null listener is allowed. Every callback site checks for it.
     */
    public void setOnPostActionListener(OnPostActionListener onPostActionListener) {
        mOnPostActionListener = onPostActionListener;
    }

    /**
     * Applies the same visibility to the image container and to the image view. setPost reads the
     * image view's visibility to decide whether to load.
     */
    public void setPostImageVisibility(int visibility) {
        itemView.findViewById(R.id.ll_post_image_container).setVisibility(visibility);
        mPostImageView.setVisibility(visibility);
    }

    public void setCurrentUser(User currentUser) {
        mCurrentUser = currentUser;
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * The buttons are disabled after updateVotingButtons on purpose. Calling it afterwards would
     * re-enable one of them. Both stay disabled until the next setPost, which calls
     * updateVotingButtons again.
     */
    private void sendVoteRequestAndUpdateView(VoteAction action) {
        PostUtils.votePost(action, mPost);
        updateVotingButtons(mPost);
        mLikeImageButton.setEnabled(false);
        mDislikeImageButton.setEnabled(false);
        updateLikesDislikesCountView(mPost);
        if (mOnPostActionListener != null) {
            mOnPostActionListener.onVoteAction(mPost, action);
        }
    }

    /**
     * Shows the net score, likes minus dislikes: 5 likes and 2 dislikes display as 3. The number
     * is underlined only for the author's own post with at least one like, matching the green
     * color and the likers tap. Unlike the comments counter, this does not check whether the
     * session is authorized.
     */
    private void updateLikesDislikesCountView(Post post) {
        if (ApplicationState.getCurrentSession().getUserId() == post.getUser().getId() && post.getLikes() > 0) {
            SpannableString content = new SpannableString(String.valueOf(post.getLikes() - post.getDislikes()));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mLikesDislikesCountTextView.setText(content);
        } else {
            mLikesDislikesCountTextView.setText(String.valueOf(post.getLikes() - post.getDislikes()));
        }
    }

    /**
     * Shows the raw comment count. It is underlined only when an authorized user views their own
     * post with at least one comment. Guests and other users get plain text.
     */
    private void updateCommentsCounter(Post post) {
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            if (ApplicationState.getCurrentSession().getUserId() == post.getUser().getId() && post.getCommentsCount() > 0) {
                SpannableString content = new SpannableString(String.valueOf(post.getCommentsCount()));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mCommentsCountTextView.setText(content);
            } else {
                mCommentsCountTextView.setText(String.valueOf(post.getCommentsCount()));
            }
        } else {
            mCommentsCountTextView.setText(String.valueOf(post.getCommentsCount()));
        }
    }

    /**
     * With a LIKE, only the like button stays enabled, so the user can remove it. DISLIKE is the
     * mirror case. With no vote, both buttons are enabled and unselected. Any other VoteKind value
     * leaves the buttons as they were.
     */
    private void updateVotingButtons(Post post) {
        if (post.getMyVote() == VoteKind.LIKE) {
            mLikeImageButton.setSelected(true);
            mLikeImageButton.setEnabled(true);
            mDislikeImageButton.setSelected(false);
            mDislikeImageButton.setEnabled(false);
        } else if (post.getMyVote() == VoteKind.DISLIKE) {
            mLikeImageButton.setSelected(false);
            mLikeImageButton.setEnabled(false);
            mDislikeImageButton.setSelected(true);
            mDislikeImageButton.setEnabled(true);
        } else if (post.getMyVote() == null) {
            mLikeImageButton.setSelected(false);
            mLikeImageButton.setEnabled(true);
            mDislikeImageButton.setSelected(false);
            mDislikeImageButton.setEnabled(true);
        }
    }

    /**
     * Callbacks for the card's actions. Each one receives the bound Post, except onMentionClicked,
     * which gets the id of the tapped mention's user.
     */
    public interface OnPostActionListener {
        void onVoteAction(Post post, VoteAction clickAction);

        void onFlagClicked(Post post);

        void onMoreClicked(Post post);

        void onHeaderClicked(Post post);

        void onBodyClicked(Post post);

        void onImageClicked(Post post);

        void onLikersClicked(Post post);

        void onMentionClicked(int userId);
    }

}

/*
 * Binds one feed post to a list row: author or anonymous identity, content with coloured and
 * tappable mentions, counters, comment-kind icons, location, date, vote buttons and an optional
 * image that may be a still preview of a GIF or a video. The constructor looks up the views and
 * wires the click listeners once. Each listener reads the post stored by setPost when it fires, so
 * setPost must run before any tap. Most taps are passed to an OnPostActionListener set from
 * outside, while votes are first applied to the Post locally. A GIF starts as a medium-size still;
 * loadGif fetches the original bytes and swaps in a GifDrawable, which setPost recycles when the
 * row is rebound.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.CommentKind;
import com.bramelix.bramelix.api.model.HashTag;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostVisibility;
import com.bramelix.bramelix.api.model.UserMention;
import com.bramelix.bramelix.api.model.VoteKind;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.ui.widget.NewClickableSpan;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.DateUtils;
import com.bramelix.bramelix.utils.Utils;
import com.bramelix.bramelix.utils.post.PostUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * ViewHolder of Post item.
 */

public class PostViewHolder extends RecyclerView.ViewHolder {

    /**
     * Callbacks a host implements to react to taps in the row. Each call passes the post bound at
     * tap time, except onMentionClicked, which gets the mentioned user's id.
     */
    public interface OnPostActionListener {

        /**
         * Called after a vote tap with the action chosen from the post's current vote. When the
         * session is authorized, the post has already been changed through PostUtils.votePost
         * before this call.
         */
        void onVoteAction(Post post, PostUtils.VoteAction action);

        void onFlagClicked(Post post);

        void onBodyClicked(Post post);

        void onHeaderClicked(Post post);

        void onImageClicked(Post post);

        void onLikersClicked(Post post);

        void onMentionClicked(int id);

        /**
         * The view argument is the more button itself, so it can serve as the anchor for a menu.
         */
        void onMoreClicked(Post post, View view);
    }

    private static final String TAG = PostViewHolder.class.getSimpleName();

    /**
     * Post currently bound. It is replaced on each setPost, read by every listener when it fires,
     * and compared by loadGif to drop results that belong to an earlier post.
     */
    private Post mPost;

    private TextView mUserNameTextView;
    private TextView mUniversityNameTextView;
    private TextView mCreatedDateTextView;
    private TextView mContentTextView;
    private TextView mCommentsCountTextView;
    private TextView mLikesDislikesCountTextView;
    private TextView mLocationTextView;
    private View mClassmatesLabelView;

    private ImageButton mLikeImageButton;
    private ImageButton mDislikeImageButton;

    private RoundedImageView mUserAvatarImageView;
    private GifImageView mPostImageView;

    private OnPostActionListener mOnPostActionListener;
    private View mHeader;
    private ImageButton mFlagImageButton;

    private ImageView mCommentsKindPublicImageView;
    private ImageView mCommentsKindPrivateImageView;
    private ImageButton mMoreImageButton;

    /**
     * Start button for a GIF. It is shown only when the image file type is "gif" and is hidden
     * while the GIF loads.
     */
    private ImageButton mIbGif;
    private ProgressBar mPbGif;
    /**
     * Play icon laid over the image. It is shown only after the preview has loaded and only when
     * the post has a YouTube video id.
     */
    private ImageView mIvPlayVideo;


    /**
     * Animated drawable for the bound post's GIF. It stays null until loadGif finishes, and
     * setPost recycles and clears it so a reused row never keeps the previous post's animation.
     */
    private GifDrawable mGifDrawable;

    public PostViewHolder(View itemView) {
        super(itemView);
        // A tap anywhere in the row that no child view handles opens the post body.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        mLikesDislikesCountTextView = (TextView) itemView.findViewById(R.id.tv_likes_dislikes_count);
        mLocationTextView = (TextView) itemView.findViewById(R.id.tv_post_location);
        mClassmatesLabelView = itemView.findViewById(R.id.tv_classmates);
        mLikeImageButton = (ImageButton) itemView.findViewById(R.id.ib_like);
        mDislikeImageButton = (ImageButton) itemView.findViewById(R.id.ib_dislike);
        mUserAvatarImageView = (RoundedImageView) itemView.findViewById(R.id.iv_post_author_photo);
        mPostImageView = (GifImageView) itemView.findViewById(R.id.iv_post_photo);
        mHeader = itemView.findViewById(R.id.rl_post_author_header);
        mFlagImageButton = (ImageButton) itemView.findViewById(R.id.ib_flag);
        mCommentsKindPublicImageView = (ImageView) itemView.findViewById(R.id.iv_comments_public_icon);
        mCommentsKindPrivateImageView = (ImageView) itemView.findViewById(R.id.iv_comments_private_icon);
        mMoreImageButton = (ImageButton) itemView.findViewById(R.id.ib_more);

        mIbGif = (ImageButton) itemView.findViewById(R.id.ib_start_gif);
        mPbGif = (ProgressBar) itemView.findViewById(R.id.pb_gif);

        mIbGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGif();
            }
        });


        // A tap on the play icon is passed on as an image tap, so the host decides how to play the
        // video.
        mIvPlayVideo = (ImageView) itemView.findViewById(R.id.iv_play_video);
        mIvPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostActionListener != null) {
                    mOnPostActionListener.onImageClicked(mPost);
                }
            }
        });

        mIvPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostActionListener != null) {
                    mOnPostActionListener.onImageClicked(mPost);
                }
            }
        });


        // For a GIF post, tapping the image starts the animation instead of opening it. For
        // example, file type "gif" calls loadGif and "jpg" calls onImageClicked. Nothing happens
        // when no listener is set, and the check needs the post to have an avatar.
        mPostImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostActionListener != null) {
                    if (!TextUtils.isEmpty(mPost.getAvatar().getFileType()) && mPost.getAvatar().getFileType().equals("gif")) {
                        loadGif();
                    } else {
                        mOnPostActionListener.onImageClicked(mPost);
                    }
                }
            }
        });

        mLikeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This choice relies on updateVotingButtons. When the user has disliked, the like
                // button is disabled, so a non-null vote seen here is the like itself. For
                // example, myVote LIKE gives UNLIKE and null gives LIKE.
                PostUtils.VoteAction action = mPost.getMyVote() == null ? PostUtils.VoteAction.LIKE : PostUtils.VoteAction.UNLIKE;
                sendVoteRequestAndUpdateView(action);
            }
        });
        mDislikeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reasoning as the like button: a tap here with a vote already set can only
                // come from an existing dislike, so it becomes UNDISLIKE.
                PostUtils.VoteAction action = mPost.getMyVote() == null ? PostUtils.VoteAction.DISLIKE : PostUtils.VoteAction.UNDISLIKE;
                sendVoteRequestAndUpdateView(action);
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
                // The likers list opens only when the post author's id equals the session's user
                // id. For anyone else a tap on the score does nothing.
                if (mPost.getUser().getId() == ApplicationState.getCurrentSession().getUserId()) {
                    if (mOnPostActionListener != null) {
                        mOnPostActionListener.onLikersClicked(mPost);
                    }
                }
            }
        });
    }

    /**
     * Loads the full-size GIF bytes through Glide and shows them as an animated GifDrawable. The
     * spinner replaces the start button only when no animation is running, so a repeat tap during
     * playback shows no spinner.
     */
    private void loadGif() {
        if (mGifDrawable == null || !mGifDrawable.isRunning()) {
            mPbGif.setVisibility(View.VISIBLE);
            mIbGif.setVisibility(View.GONE);
        }
        // The post is captured so that a result arriving after the row was rebound to another post
        // is thrown away rather than drawn over the new post.
        final Post post = mPost;
        Glide
                .with(ApplicationState.getContext())
                .load(mPost.getAvatar().getOriginal())
                .asGif()
                .toBytes()
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                        if (post != mPost) {
                            return;
                        }
                        try {
                            // A drawable that is already running is kept, so a second finished
                            // load neither restarts nor replaces it.
                            if (mGifDrawable == null || !mGifDrawable.isRunning()) {
                                mGifDrawable = new GifDrawable(resource);
                                mPostImageView.setImageDrawable(mGifDrawable);
                                mPbGif.setVisibility(View.GONE);
                            }
                        } catch (IOException e) {
                            // If the bytes cannot be decoded, the spinner goes away and the start
                            // button comes back so the user can try again.
                            e.printStackTrace();
                            mPbGif.setVisibility(View.GONE);
                            mIbGif.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Resets per-row state left by a previous bind, then fills every view from post. The post's
     * user, visibility, comments kind and content are dereferenced below, so they must be
     * non-null.
     */
    public void setPost(final Post post) {
        mPost = post;

        if (mGifDrawable != null) {
            // recycle frees the old GIF's frame buffers and makes the drawable unusable, which is
            // why the field is set to null straight after.
            mGifDrawable.recycle();
            mGifDrawable = null;
        }
        mPbGif.setVisibility(View.GONE);
        // Hidden on every bind; the image load listener shows it again only for video posts.
        mIvPlayVideo.setVisibility(View.GONE);
        // The flag is visible by default and made INVISIBLE for the signed-in author's own posts,
        // which keeps its layout space.
        mFlagImageButton.setVisibility(View.VISIBLE);
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            if (post.getUser().getId() == ApplicationState.getCurrentSession().getUserId()) {
                mFlagImageButton.setVisibility(View.INVISIBLE);
            }
        }

        // The text appearance is applied before the colours below, so a text colour carried by the
        // style cannot overwrite them.
        TextViewCompat.setTextAppearance(mCommentsCountTextView, R.style.boldText);
        TextViewCompat.setTextAppearance(mLikesDislikesCountTextView, R.style.boldText);

        if (ApplicationState.getCurrentSession().isAuthorized()) {
            if (post.getUser().getId() == ApplicationState.getCurrentSession().getUserId()) {
                // For the author, the score turns green when the post has at least one like. For
                // example, 3 likes and 5 dislikes still shows green, even though the score reads
                // -2.
                if (post.getLikes() > 0) {
                    mLikesDislikesCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green_button));
                } else {
                    mLikesDislikesCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
                }
                mMoreImageButton.setVisibility(View.VISIBLE);
                // The listener is created again on each bind so it captures this post for the menu
                // callback.
                mMoreImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnPostActionListener != null) {
                            mOnPostActionListener.onMoreClicked(post, mMoreImageButton);
                        }
                    }
                });
            } else {
                mLikesDislikesCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
                mMoreImageButton.setVisibility(View.GONE);
            }
        } else {
            mLikesDislikesCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
        }

        // An anonymous post shows a gendered placeholder name and icon, chosen by
        // UserHelper.isMale, instead of the real author.
        if (post.isAnonymous()) {
            if (UserHelper.isMale(post)) {
                mUserNameTextView.setText(R.string.anonymous_male);
                mUserAvatarImageView.setImageResource(R.drawable.ic_anonymous_male);
            } else {
                mUserNameTextView.setText(R.string.anonymous_female);
                mUserAvatarImageView.setImageResource(R.drawable.ic_anonymous_female);
            }
        } else {
            mUserNameTextView.setText(UserHelper.getFullName(post.getUser()));
            if (post.getUser() != null && post.getUser().getAvatar() != null) {
                Glide.with(ApplicationState.getContext())
                        .load(post.getUser().getAvatar().getMedium())
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.avatar_placeholder)
                        .into(new GlideDrawableImageViewTarget(mUserAvatarImageView));
            } else {
                // Clearing cancels any Glide load still pending for this reused avatar view, so it
                // cannot overwrite the placeholder set next.
                Glide.clear(mUserAvatarImageView);
                mUserAvatarImageView.setImageResource(R.drawable.avatar_placeholder);
            }
        }

        String textContent = post.getContent();
        // Spans are laid over the raw content. Mention and hashtag indices from the post's entity
        // are first converted by Utils.getCorrectStringRange against this same text.
        SpannableString hashText = new SpannableString(textContent);
        if (post.getEntity() != null) {
            for (final UserMention userMention : post.getEntity().getUserMentions()) {
                List<Integer> indices = userMention.getIndices();
                List<Integer> newIndices = Utils.getCorrectStringRange(textContent, indices);
                // Each mention gets a colour span and a click span over the same range, from the
                // first converted index to the second plus one. For example, converted [4, 9]
                // covers characters 4 through 9.
                hashText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ApplicationState.getContext(), R.color.mention_hashtags_color)),
                        newIndices.get(0), newIndices.get(1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hashText.setSpan(new NewClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (mOnPostActionListener != null) {
                            mOnPostActionListener.onMentionClicked(userMention.getUserId());
                        }
                    }
                }, newIndices.get(0), newIndices.get(1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            for (HashTag hashTag : post.getEntity().getHashtags()) {
                List<Integer> indices = hashTag.getIndices();
                List<Integer> newIndices = Utils.getCorrectStringRange(textContent, indices);
                // Hashtags are coloured but not clickable, and their span ends at the second
                // converted index itself.
                hashText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ApplicationState.getContext(), R.color.mention_hashtags_color)),
                        newIndices.get(0), newIndices.get(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        mContentTextView.setText(hashText);
        // LinkMovementMethod is what lets the mention click spans receive taps inside the
        // TextView.
        mContentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        updateCommentsCounter(post);

        // The visibility string is compared with SCHOOL's name ignoring case, so "school" and
        // "SCHOOL" both show mClassmatesLabelView.
        if (post.getVisibility().equalsIgnoreCase(PostVisibility.SCHOOL.toString())) {
            mClassmatesLabelView.setVisibility(View.VISIBLE);
        } else {
            mClassmatesLabelView.setVisibility(View.GONE);
        }

        // The comments-kind string is upper-cased with Locale.ROOT, so "private_comments" maps to
        // PRIVATE_COMMENTS whatever the device locale. valueOf throws IllegalArgumentException for
        // a value with no matching constant.
        if (CommentKind.valueOf(post.getCommentsKind().toUpperCase(Locale.ROOT)) == CommentKind.PRIVATE_COMMENTS) {
            mCommentsKindPrivateImageView.setVisibility(View.VISIBLE);
            mCommentsKindPublicImageView.setVisibility(View.GONE);
        } else {
            mCommentsKindPrivateImageView.setVisibility(View.GONE);
            mCommentsKindPublicImageView.setVisibility(View.VISIBLE);
        }

        if (ApplicationState.getCurrentSession().isAuthorized() && ApplicationState.getCurrentSession().getUserId() == post.getUser().getId() &&
                post.getCommentsCount() > 0) {
            mCommentsCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green_button));
        } else {
            mCommentsCountTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
        }

        // Both icons get the selected state, so whichever one is visible shows whether the current
        // user has commented.
        mCommentsKindPrivateImageView.setSelected(post.isCommentedByYou());
        mCommentsKindPublicImageView.setSelected(post.isCommentedByYou());
        mUniversityNameTextView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(post.getAddress())) {
            mLocationTextView.setText(post.getAddress());
            mLocationTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's layout unchanged when there is no
            // address.
            mLocationTextView.setVisibility(View.INVISIBLE);
        }

        mCreatedDateTextView.setText(DateUtils.getPostDisplayDate(post.getCreatedAt()));

        updateLikesDislikesCountView(post);

        updateVotingButtons(post);

        // The image loads only if setPostImageVisibility made the view visible before this call
        // and the post has an image. A GIF post shows its medium still together with the start
        // button.
        if (mPostImageView.getVisibility() == View.VISIBLE && post.getAvatar() != null) {
            if ("gif".equals(mPost.getAvatar().getFileType())) {
                mIbGif.setVisibility(View.VISIBLE);
            } else {
                mIbGif.setVisibility(View.GONE);
            }
            Glide.with(ApplicationState.getContext())
                    .load(post.getAvatar().getMedium())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false from both callbacks lets Glide carry on with its default
                        // handling, which places the drawable or the error into the target.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // This check reads mPost, which is whatever post is bound when the
                            // load completes, not necessarily the post argument.
                            if (!TextUtils.isEmpty(mPost.getYoutubeVideoId())) {
                                mIvPlayVideo.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                    })
                    .into(new GlideDrawableImageViewTarget(mPostImageView));


            // GIF stills are fitted whole on a grey background; every other image is cropped to
            // fill the view.
            if (!TextUtils.isEmpty(mPost.getAvatar().getFileType()) && mPost.getAvatar().getFileType().equals("gif")) {
                mPostImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mPostImageView.setBackgroundColor(ContextCompat.getColor(mPostImageView.getContext(), android.R.color.darker_gray));
            } else {
                mPostImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mPostImageView.setBackgroundColor(ContextCompat.getColor(mPostImageView.getContext(), android.R.color.transparent));
            }

        } else {
            mIbGif.setVisibility(View.GONE);
        }
    }

    public void setOnPostActionListener(OnPostActionListener onPostActionListener) {
        mOnPostActionListener = onPostActionListener;
    }

    /**
     * Shows or hides both the image container and the image view. setPost reads the image view's
     * visibility, so call this first.
     */
    public void setPostImageVisibility(int visibility) {
        itemView.findViewById(R.id.ll_post_image_container).setVisibility(visibility);
        mPostImageView.setVisibility(visibility);
    }

    /**
     * Applies the vote locally only when the session is authorized, then refreshes the buttons and
     * the score. The listener is told in either case.
     */
    private void sendVoteRequestAndUpdateView(PostUtils.VoteAction action) {

        if (ApplicationState.getCurrentSession().isAuthorized()) {

            PostUtils.votePost(action, mPost);
            updateVotingButtons(mPost);
            // Both buttons are disabled after updateVotingButtons, so no second vote can be sent
            // until the row is bound again.
            mLikeImageButton.setEnabled(false);
            mDislikeImageButton.setEnabled(false);
            updateLikesDislikesCountView(mPost);

            // Only new likes and dislikes are logged to analytics; UNLIKE and UNDISLIKE are not.
            if (action == PostUtils.VoteAction.LIKE) {
                AnalyticsUtils.postEvent("Like_post", "Feed", "Like post", 1);
            } else if (action == PostUtils.VoteAction.DISLIKE) {
                AnalyticsUtils.postEvent("Dislike_post", "Feed", "Dislike post", 1);
            }
        }

        if (mOnPostActionListener != null) {
            mOnPostActionListener.onVoteAction(mPost, action);
        }

    }

    /**
     * Shows the score as likes minus dislikes, so 7 likes and 2 dislikes gives "5". It is
     * underlined for the author when likes are above zero, matching the green colour set in
     * setPost. Nothing changes when there is no current session.
     */
    private void updateLikesDislikesCountView(Post post) {
        if (ApplicationState.getCurrentSession() != null) {
            if (ApplicationState.getCurrentSession().getUserId() == post.getUser().getId() && post.getLikes() > 0) {
                SpannableString content = new SpannableString(String.valueOf((post.getLikes() - post.getDislikes())));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mLikesDislikesCountTextView.setText(content);
            } else {
                mLikesDislikesCountTextView.setText(String.valueOf(post.getLikes() - post.getDislikes()));

            }
        }
    }

    /**
     * Shows the comment count. It is underlined for the signed-in author when the count is above
     * zero, matching the green colour set in setPost.
     */
    private void updateCommentsCounter(Post post) {

        if (ApplicationState.getCurrentSession().isAuthorized() && ApplicationState.getCurrentSession().getUserId() == post.getUser().getId() &&
                post.getCommentsCount() > 0) {
            SpannableString content = new SpannableString(String.valueOf((post.getCommentsCount())));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mCommentsCountTextView.setText(content);
        } else {
            mCommentsCountTextView.setText(String.valueOf(post.getCommentsCount()));

        }


    }

    /**
     * The selected state marks the user's vote, and the opposite button is disabled so only the
     * current vote can be undone. With no vote, both buttons are enabled and unselected. Any other
     * vote kind leaves the buttons as they were.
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

}

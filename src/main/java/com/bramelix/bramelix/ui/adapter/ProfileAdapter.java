/*
 * Shows a user's profile as the header row above that user's posts, and reuses the posts adapter
 * for the list and for the empty states. setUser and setAvatarURI store state and rebind
 * everything. Header binding then fills the avatar, validation badge, friendship button,
 * rodie-since text, likes, school, description and the photo row through PhotoPreviewAdapter. On
 * the current user's own profile it also shows the count of anonymous posts, or a countdown kept
 * in a field so it can be replaced on rebind or cancelled with stopTimer. Button taps go to
 * OnProfileButtonClickListener and avatar taps go to the plain click listener.
 */
package com.bramelix.bramelix.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.viewholder.EmptyListViewHolder;
import com.bramelix.bramelix.utils.AnonPostsCountdownTimer;
import com.bramelix.bramelix.utils.TextHelper;
import com.bramelix.bramelix.utils.profile.ProfileUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for user profile.
 */
public class ProfileAdapter extends PostsAdapter<User, Void>
	implements AnonPostsCountdownTimer.AnonPostsCountdownListener {

	private User mUser;
	/**
	 * A locally chosen avatar; while it is set it replaces the remote image in the header, until
	 * the next setUser clears it.
	 */
	private Uri mNewAvatarUri;
	private Context mContext;
	private PhotoPreviewAdapter mPhotoAdapter;
	private OnProfileButtonClickListener mButtonListener;
	private View.OnClickListener mClickListener;
	/**
	 * Only one countdown exists at a time, because each new one is created after the previous one
	 * is cancelled.
	 */
	private CountDownTimer mAnonPostsCountDownTimer;
	/**
	 * Elapsed-realtime reading taken when the user was set; the countdown subtracts the time
	 * passed since then from the remaining time held on the user.
	 */
	private long mUserSetAt;
	private String mAnonPostsIn;

	public interface OnProfileButtonClickListener {
		void onAddToContactClick(User user);

		void onCancelClick(User user);

		void onWaitingClick(User user);

		void onGetMoreClick();
	}

	public ProfileAdapter(BaseActivity context, View.OnClickListener clickListener,
		PhotoPreviewAdapter.OnPhotoClickListener onPhotoClickListener, OnProfileButtonClickListener listener) {
		mContext = context;
		mClickListener = clickListener;
		mPhotoAdapter = new PhotoPreviewAdapter(mContext, onPhotoClickListener);
		mButtonListener = listener;
		// This label is read once here and placed before the time on each countdown tick.
		mAnonPostsIn = mContext.getResources().getString(R.string.anon_posts_in);
	}

	public void setUser(User user) {
		mUser = user;
		// elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
		// countdown stays consistent across rebinds.
		mUserSetAt = SystemClock.elapsedRealtime();
		mNewAvatarUri = null;
		notifyDataSetChanged();
	}

	public void stopTimer() {
		if (mAnonPostsCountDownTimer != null) {
			mAnonPostsCountDownTimer.cancel();
		}
	}

	public void setAvatarURI(Uri uri) {
		mNewAvatarUri = uri;
		notifyDataSetChanged();
	}

	/**
	 * Requires mUser to be set. The own profile gets the own-profile message and image; other
	 * users get a message with their first name or nickname.
	 */
	@Override protected void onBindEmptyListMessageView(EmptyListViewHolder holder) {
		if (UserHelper.isCurrentUser(mUser.getId())) {
			holder.bindMessage(ApplicationState.getContext().getString(R.string.empty_posts_list_my_profile_message),
				R.drawable.im_no_post_my_profile);
		} else {
			final String message = ApplicationState.getContext()
				.getString(R.string.empty_posts_list_user_profile_message, UserHelper.getFirstnameOrNickname(mUser));
			holder.bindMessage(message, R.drawable.im_no_post_user_profile);
		}
	}

	@Override protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_profile, parent, false);
		ViewCompat.setElevation(view, view.getResources().getDimension(R.dimen.elevation));
		return new HeaderViewHolder(view);
	}

	@Override protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Without a user the header views keep what they already show, but the one-shot callback
		// below can still fire.
		if (mUser != null) {
			Log.e("Position from header ", position + "");
			final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			if (mUser.getSchool() != null) {
				headerViewHolder.mValidationStatusTextView.setBackgroundResource(R.drawable.bg_validated_student);
				headerViewHolder.mValidationStatusTextView.setText(R.string.validated_user);
			} else {
				headerViewHolder.mValidationStatusTextView.setBackgroundResource(R.drawable.bg_not_validated_student);
				headerViewHolder.mValidationStatusTextView.setText(R.string.not_validated_user);
			}

			// A picked local Uri takes priority over the remote avatar. With no remote URL the
			// default drawable is shown, and a failed remote load also falls back to it.
			if (mNewAvatarUri == null) {
				if (mUser.getAvatar() != null && !TextUtils.isEmpty(mUser.getAvatar().getOriginal())) {
					Glide.with(mContext)
						.load(mUser.getAvatar().getOriginal())
						.fitCenter()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.error(R.drawable.avatar_default)
						.into(headerViewHolder.mIvUserAvatar);
				} else {
					Glide.with(mContext).load(R.drawable.avatar_default).into(headerViewHolder.mIvUserAvatar);
				}
			} else {
				headerViewHolder.mIvUserAvatar.setImageURI(mNewAvatarUri);
			}
			// Visibility and the white background are reset first because holders are reused; the
			// status switch below then overrides them case by case.
			if (UserHelper.isCurrentUser(mUser)) {
				headerViewHolder.mBtnAcceptDecline.setVisibility(View.GONE);
			} else {
				headerViewHolder.mBtnAcceptDecline.setVisibility(View.VISIBLE);
			}
			headerViewHolder.mBtnAcceptDecline.setBackground(
				ContextCompat.getDrawable(headerViewHolder.itemView.getContext(), R.drawable.bg_accept_decline_white));
			// A switch on a String needs a non-null status, since Java throws NullPointerException
			// for null. An unknown status keeps the defaults set above and leaves the text
			// unchanged.
			switch (mUser.getFriendshipStatus()) {
				// Accepted shows a plain label, with no click listener and no background.
				case "accepted":
					headerViewHolder.mBtnAcceptDecline.setVisibility(View.VISIBLE);
					headerViewHolder.mBtnAcceptDecline.setText(R.string.connected);
					headerViewHolder.mBtnAcceptDecline.setOnClickListener(null);
					headerViewHolder.mBtnAcceptDecline.setBackground(null);
					break;
				case "none":
					// On the own profile the button is already hidden, so no text or listener is
					// set.
					if (!UserHelper.isCurrentUser(mUser)) {
						headerViewHolder.mBtnAcceptDecline.setText(R.string.add_to_friend);
						headerViewHolder.mBtnAcceptDecline.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View view) {
								mButtonListener.onAddToContactClick(mUser);
							}
						});
					}
					break;
				case "pending":
					headerViewHolder.mBtnAcceptDecline.setText(R.string.cancel_request_profile);
					headerViewHolder.mBtnAcceptDecline.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							mButtonListener.onCancelClick(mUser);
						}
					});
					break;
				case "requested":
					headerViewHolder.mBtnAcceptDecline.setVisibility(View.GONE);
					break;
				case "blocked":
				case "both_blocked":
					headerViewHolder.mBtnAcceptDecline.setVisibility(View.GONE);
					break;
				case "blocked_by_other":
					headerViewHolder.mBtnAcceptDecline.setVisibility(View.GONE);
					break;
			}
			// The same rodie-since text goes into one of two views: one for other users and one
			// for the own profile.
			if (!UserHelper.isCurrentUser(mUser.getId())) {
				headerViewHolder.mTvRodieSince.setText(ProfileUtils.getRodieSince(mContext, mUser));
				headerViewHolder.mTvRodieSince.setVisibility(View.VISIBLE);
				headerViewHolder.mUserRodieSince.setVisibility(View.GONE);
			} else {
				headerViewHolder.mUserRodieSince.setText(ProfileUtils.getRodieSince(mContext, mUser));
				headerViewHolder.mTvRodieSince.setVisibility(View.GONE);
				headerViewHolder.mUserRodieSince.setVisibility(View.VISIBLE);
			}
			headerViewHolder.mTvLikesCount.setText(ProfileUtils.getLikesCount(mContext, mUser));
			headerViewHolder.mTvNickname.setText(mUser.getNickname());
			if (mUser.getSchool() != null) {
				headerViewHolder.mTvSchoolName.setText(mUser.getSchool().getName());
				headerViewHolder.mTvSchoolName.setVisibility(View.VISIBLE);
			} else {
				headerViewHolder.mTvSchoolName.setVisibility(View.GONE);
			}
			// Anonymous post status is shown only on the own profile: a count while any remain,
			// otherwise the ban message or a countdown.
			if (UserHelper.isCurrentUser(mUser)) {
				headerViewHolder.mAnonPostsView.setVisibility(View.VISIBLE);
				if (mUser.getAvailableAnonymousPostCount() > 0) {
					headerViewHolder.mTvAnonPostsCount.setText(ProfileUtils.getAnonPostCount(mContext, mUser));
					headerViewHolder.mTvAnonPostsCount.setVisibility(View.VISIBLE);
					headerViewHolder.mAnonTimerView.setVisibility(View.GONE);
				} else {
					if (mUser.isHasAnonBan()) {
						stopTimer();
						headerViewHolder.mTvAnonTimer.setText(mContext.getString(R.string.no_anons_too_many_flags));
					} else {
						// A remaining time of zero leaves the timer view shown with whatever text
						// it already held.
						if (mUser.getTimeToRestoreAnon() != 0) {
							// A later bind goes on with the time left since the user was set.
							long timerInMillis = mUser.getTimeToRestoreAnon() - (SystemClock.elapsedRealtime() - mUserSetAt);
							// Cancelling first stops an older timer from also writing into this
							// header view or a recycled one.
							stopTimer();
							// Ticks every 1000 ms. onFinish does nothing, so the text from the
							// last tick stays.
							mAnonPostsCountDownTimer = new CountDownTimer(timerInMillis, 1000) {
								public void onTick(long millisUntilFinished) {
									// Example: with 3725000 ms left this gives hours 1, minutes 62
									// - 60 = 2 and seconds 3725 - 3720 = 5, shown as 01:02:05
									// after the label.
									String text = mAnonPostsIn
										+ " "
										+ String.format(Locale.US, "%02d:%02d:%02d",
										TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
										(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
											TimeUnit.MILLISECONDS.toHours(millisUntilFinished))),
										(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
											TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
									headerViewHolder.mTvAnonTimer.setText(text);
								}

								public void onFinish() {
								}
							};
							mAnonPostsCountDownTimer.start();
							// The get-more button gets its listener only when a countdown is
							// started.
							headerViewHolder.mBtnGetMore.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View view) {
									mButtonListener.onGetMoreClick();
								}
							});
						}
					}
					headerViewHolder.mAnonTimerView.setVisibility(View.VISIBLE);
					headerViewHolder.mTvAnonPostsCount.setVisibility(View.GONE);
				}
			} else {
				headerViewHolder.mAnonPostsView.setVisibility(View.GONE);
			}

			String description = mUser.getDescription();
			if (!TextUtils.isEmpty(description)) {
				((HeaderViewHolder) holder).mLlDescriptionContainer.setVisibility(View.VISIBLE);
				TextView tvProfileDescription = ((HeaderViewHolder) holder).mTvProfileDescription;
				tvProfileDescription.setText(description);
				// The text size is chosen from the line count the TextView reports right after its
				// text is set.
				tvProfileDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					TextHelper.getTextSizeAccordingLinesCountSP(
						((HeaderViewHolder) holder).itemView.getContext(), tvProfileDescription.getLineCount()));
			} else {
				((HeaderViewHolder) holder).mLlDescriptionContainer.setVisibility(View.GONE);
			}

			// Rebuilds the photo row on every header bind.
			mPhotoAdapter.initPhotos(headerViewHolder.mLlPhotos, mUser);
		}

		// Consumes the shared one-shot flag, so the item bind in the parent adapter will not fire
		// the callback again until the flag is re-armed.
		if (callback != null && isFirstCall) {
			isFirstCall = false;
			Log.e("callback from header", "" + position);
			callback.onDataBind(holder.itemView, position);
		}
	}

	/**
	 * These AnonPostsCountdownListener methods are empty; the countdown on screen is driven by the
	 * CountDownTimer created during header binding.
	 */
	@Override public void onTick(long millisUntilFinished) {

	}

	@Override public void onFinish() {
	}

	/**
	 * Inner, non-static class, so its constructor can attach the adapter's avatar click listener;
	 * it looks up every header view once per holder.
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {

		private LinearLayout mLlPhotos;
		private LinearLayout mLlDescriptionContainer;
		private TextView mTvRodieSince;
		private TextView mTvLikesCount;
		private TextView mTvNickname;
		private TextView mTvSchoolName;
		private TextView mTvProfileDescription;
		private ImageView mIvUserAvatar;
		private RelativeLayout mLlNameContainer;
		private TextView mTvAnonPostsCount;
		private Button mBtnAcceptDecline;
		private TextView mValidationStatusTextView;
		private TextView mUserRodieSince;
		private Button mBtnGetMore;
		private TextView mTvAnonTimer;
		private View mAnonTimerView;
		private View mAnonPostsView;

		public HeaderViewHolder(View view) {
			super(view);
			mTvRodieSince = (TextView) view.findViewById(R.id.tv_lbl_rodie_since);
			mTvLikesCount = (TextView) view.findViewById(R.id.tv_likes_count);
			mTvSchoolName = (TextView) view.findViewById(R.id.tv_school_name);
			mTvProfileDescription = (TextView) view.findViewById(R.id.tv_description);
			mLlPhotos = (LinearLayout) view.findViewById(R.id.ll_photos);
			mLlNameContainer = (RelativeLayout) view.findViewById(R.id.ll_name_container);
			mIvUserAvatar = (ImageView) view.findViewById(R.id.iv_user_photo);
			mIvUserAvatar.setOnClickListener(mClickListener);
			mTvAnonPostsCount = (TextView) view.findViewById(R.id.tv_anon_post_count);
			mTvNickname = (TextView) view.findViewById(R.id.tv_nickname);
			mLlDescriptionContainer = (LinearLayout) view.findViewById(R.id.ll_description_container);
			mBtnAcceptDecline = (Button) view.findViewById(R.id.btn_accept_cancel_button);
			mValidationStatusTextView = (TextView) view.findViewById(R.id.tv_validation_status);
			mUserRodieSince = (TextView) view.findViewById(R.id.tv_user_rodie_since);
			mAnonTimerView = view.findViewById(R.id.ll_anon_timer);
			mAnonPostsView = view.findViewById(R.id.rl_anon_posts);
			mTvAnonTimer = (TextView) view.findViewById(R.id.tv_anon_timer);
			mBtnGetMore = (Button) view.findViewById(R.id.btn_get_more);
		}
	}
}

/*
 * Shows one user's profile as a header above that user's posts, and runs the friend, block, chat,
 * avatar and gallery actions from it. Each resume fetches the user whose id is in the arguments.
 * GetUserSubscriber stores that user in mUser, then sets up the toolbar and action button from the
 * friendship status, schedules tips, loads the first page of posts and may show a banner. Each
 * friend or block action runs its own task, and that task's subscriber swaps in the returned user
 * and calls setImageToFab again. Tasks are built once in onCreate and unsubscribed in onDestroy.
 */
package com.bramelix.bramelix.ui.fragment.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Avatar;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostSortType;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.task.SortTask;
import com.bramelix.bramelix.task.block.BlockUserTask;
import com.bramelix.bramelix.task.block.UnblockUserTask;
import com.bramelix.bramelix.task.conversation.CreateConversationTask;
import com.bramelix.bramelix.task.friendship.ApproveFriendshipRequestTask;
import com.bramelix.bramelix.task.friendship.RemoveFriendshipTask;
import com.bramelix.bramelix.task.friendship.SendFriendshipRequestTask;
import com.bramelix.bramelix.task.post.GetUserPosts;
import com.bramelix.bramelix.task.profile.GetProfileTask;
import com.bramelix.bramelix.task.profile.UpdateProfileTask;
import com.bramelix.bramelix.task.profile.UploadPhotoTask;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.ChatActivity;
import com.bramelix.bramelix.ui.activity.ConnectionsActivity;
import com.bramelix.bramelix.ui.activity.CropActivity;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.ui.activity.FragmentActivity;
import com.bramelix.bramelix.ui.activity.FullScreenPhotoActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.ProfilePhotoViewerActivity;
import com.bramelix.bramelix.ui.activity.ReportAbuseActivity;
import com.bramelix.bramelix.ui.activity.SettingsActivity;
import com.bramelix.bramelix.ui.adapter.PhotoPreviewAdapter;
import com.bramelix.bramelix.ui.adapter.PostsAdapter;
import com.bramelix.bramelix.ui.adapter.ProfileAdapter;
import com.bramelix.bramelix.ui.dialog.ChooserDialog;
import com.bramelix.bramelix.ui.fragment.PostListFragment;
import com.bramelix.bramelix.ui.fragment.ReportAbuseFragment;
import com.bramelix.bramelix.ui.fragment.ToolbarFragment;
import com.bramelix.bramelix.ui.widget.RecyclerViewDisabler;
import com.bramelix.bramelix.ui.widget.TipPopup;
import com.bramelix.bramelix.ui.widget.topnotification.FriendshipRequestTopNotification;
import com.bramelix.bramelix.ui.widget.topnotification.ValidationTopNotification;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.tips.TipsManagerNew;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own listener for toolbar menu clicks, pull-to-refresh, tips events, adapter
 * binding, photo clicks and profile header buttons, so all of these land on methods of this class.
 */
public class ProfileFragment extends PostListFragment<User> implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener, PhotoPreviewAdapter.OnPhotoClickListener, SwipeRefreshLayout.OnRefreshListener,
        TipsManagerNew.TipsEventListener, PostsAdapter.AdapterBindCallback, ProfileAdapter.OnProfileButtonClickListener {

    /**
     * Argument key holding the profile's user id, read with getInt. It is also used as the extra
     * key when the photo viewer is opened for this user.
     */
    public static final String USER_ID = "userId";
    /**
     * Optional boolean argument that defaults to false. When true, initToolbar adds a back arrow.
     */
    public static final String SHOW_BACK_BUTTON = "show_back_button";
    /**
     * Page number used for the first load, for reload and after refresh. Later pages come from the
     * base class through onLoadMore.
     */
    public static final int FIRST_PAGE = 1;

    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Null until GetUserSubscriber.onNext runs, and replaced by the onNext of every friend or
     * block subscriber. onLoadMore, setImageToFab, handleFabClick and the click handlers read it
     * directly, so they may only run after a user has loaded.
     */
    private User mUser;
    private FloatingActionButton mFab;
    /**
     * All task objects are created once in onCreate and reused for every call. onDestroy
     * unsubscribes them.
     */
    private GetUserTask mGetUserTask;
    private UpdateProfileTask mUpdateProfileTask;
    private GetUserPosts mGetUserPosts;
    private UploadPhotoTask mUploadPhotoTask;
    private SendFriendshipRequestTask mSendFriendshipRequestTask;
    private RemoveFriendshipTask mRemoveFriendshipTask;
    private ApproveFriendshipRequestTask mApproveFriendshipTask;
    private BlockUserTask mBlockUserTask;
    private UnblockUserTask mUnblockUserTask;
    private SortTask<Post> mSortTask;
    private CreateConversationTask mCreateConversationTask;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept so that a new banner is built only when none exists or the last one is no longer shown;
     * this prevents stacked copies on repeated loads.
     */
    private ValidationTopNotification mValidationTopNotification;
    private FriendshipRequestTopNotification mFriendshipRequestTopNotification;
    /**
     * Both 300 ms timer subscriptions are kept only so that onDestroy can unsubscribe them.
     */
    private Subscription mDelayBeforeTipsShowing;
    private Subscription mDelayTipSubscription;
    /**
     * The first item view bound while the session is authorized, captured by onDataBind. setupTips
     * looks up tip anchors inside it.
     */
    private View mViewForTips;
    /**
     * Gate for onDataBind: once true, later binds are ignored. It is reset to false in onResume,
     * onPause, onTipsEnd and onPostsPageLoadingFinish, so the next bind captures a fresh view.
     */
    private boolean isFirstCall = false;
    /**
     * The tip popup shown now. onPause dismisses it, and its dismiss listener moves on to the next
     * tip.
     */
    private TipPopup mTipPop;
    /**
     * Added to the posts list in onInitViews and removed only in onTipsEnd.
     */
    RecyclerView.OnItemTouchListener disabler = new RecyclerViewDisabler();

    /**
     * Builds every task up front, because onResume, onDestroy and the click handlers call them
     * without checking for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGetUserTask = new GetUserTask();
        mUpdateProfileTask = new UpdateProfileTask();
        mGetUserPosts = new GetUserPosts();
        mUploadPhotoTask = new UploadPhotoTask();
        mSendFriendshipRequestTask = new SendFriendshipRequestTask();
        mRemoveFriendshipTask = new RemoveFriendshipTask();
        mApproveFriendshipTask = new ApproveFriendshipRequestTask();
        mBlockUserTask = new BlockUserTask();
        mUnblockUserTask = new UnblockUserTask();
        mSortTask = new SortTask<>();
        mCreateConversationTask = new CreateConversationTask();
    }

    /**
     * Sets up the toolbar from the arguments. The owner gets the edit menu, and a back arrow is
     * added when SHOW_BACK_BUTTON is true.
     */
    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        Log.d("ProfileFragment", "user_id: " + getArguments().getInt(USER_ID));
        // This is the only place the edit menu is inflated. setImageToFab clears the menu only for
        // other users, so the owner keeps it unless handleDisabledUser clears it.
        if (UserHelper.isCurrentUser(getArguments().getInt(USER_ID))) {
            mToolbar.inflateMenu(R.menu.menu_edit_profile);
            mToolbar.setOnMenuItemClickListener(this);
        }
        if (getArguments().getBoolean(SHOW_BACK_BUTTON, false)) {
            mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Every ProfileAdapter callback goes to this fragment. Other methods cast getAdapter() to
     * ProfileAdapter, so they depend on this method returning one.
     */
    @Override
    protected PostsAdapter<User, Void> onCreateAdapter() {
        ProfileAdapter adapter = new ProfileAdapter(getBaseActivity(), this, this, this);
        adapter.setCallback(this);
        return adapter;
    }

    @Override
    protected int onCreateFragmentLayoutResId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void onInitViews(View view) {

        // Attached before any tip can show. It stays until onTipsEnd removes it.
        getPostsRecyclerView().addOnItemTouchListener(disabler);
        // Other users always get a back arrow, whatever SHOW_BACK_BUTTON says.
        if (!UserHelper.isCurrentUser(getArguments().getInt(USER_ID))) {
            mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        mFab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Hidden until the friendship status is known. setImageToFab decides whether to show it.
        mFab.setVisibility(View.GONE);
        mFab.setOnClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        TipsManagerNew.getInstance().initTipsManager(this, getActivity());

    }

    /**
     * Reloads page one unless no user has loaded yet or the other user has blocked the viewer. For
     * example, "blocked_by_other" and "both_blocked" skip the load, while "blocked" (only the
     * viewer blocked) still loads.
     */
    @Override
    protected void onReloadPosts() {
        if (mUser != null && !TextUtils.equals(mUser.getFriendshipStatus(), "blocked_by_other") && !TextUtils.equals(mUser.getFriendshipStatus(), "both_blocked")) {
            getPosts(mUser.getId(), FIRST_PAGE);
        }
    }

    /**
     * Needs mUser to be loaded; the page number comes from the base class.
     */
    @Override
    protected void onLoadMore(int page) {
        getPosts(mUser.getId(), page);
    }

    /**
     * Re-sorts the posts the adapter holds now by the recent-first comparator. The result goes
     * through PostSubscriber into onPostsPageLoadingFinish, the same path a loaded page takes.
     */
    @Override
    protected void onSortPosts() {
        mSortTask
                .by(PostSortType.RECENT.getPostComparator())
                .sort(getAdapter().getPosts())
                .execute(new PostSubscriber(getBaseActivity()));
    }

    /**
     * Drops the deleted post from the set kept by the posts task.
     */
    @Override
    protected void onPostDeleted(Post post) {
        mGetUserPosts.deletePostFromSet(post);
    }

    /**
     * Fetches the user again on every resume, so the screen is rebuilt after returning from
     * settings, crop or chat. It also reopens onDataBind so it can capture a new view.
     */
    @Override
    public void onResume() {
        super.onResume();
        final int userId = getArguments().getInt(USER_ID);
        getUser(userId);
        isFirstCall = false;

    }

    /**
     * Does nothing when no item view has been captured yet. For the owner it restarts the tips
     * manager and starts showing. For another user with status "none" it only queues the
     * add-friend tip; the timer in setImageToFab starts the showing for non-owners.
     */
    private void setupTips(View view) {
        if (view != null) {
            ImageView userPhoto = (ImageView) view.findViewById(R.id.iv_user_photo);
            if (UserHelper.isCurrentUser(getArguments().getInt(USER_ID))) {
                TipsManagerNew.getInstance().initTipsManager(this, getActivity());
                TipsManagerNew.getInstance().setResendToController(true);
                // The photo tip is queued only when the visit count is above 3 and there is no
                // avatar. For example, a 4th visit without an avatar queues it; a 3rd visit does
                // not.
                if (TipsSharedPreferencesManager.getInstance().getAppVisitingCount() > 3 && mUser.getAvatar() == null) {
                    TipsManagerNew.TipEntity tipPhoto = new TipsManagerNew.TipEntity(userPhoto, getActivity().getString(R.string.tip_profile_update_photo), "com.mlsdev.bramelix.owner_profile_photo");
                    TipsManagerNew.getInstance().addViewForTips(tipPhoto);
                }
                TipsManagerNew.getInstance().onStartShowing();
            } else if ("none".equals(mUser.getFriendshipStatus())) {
                View addToConnectionButton = view.findViewById(R.id.btn_accept_cancel_button);
                TipsManagerNew.TipEntity tipAddToFriend = new TipsManagerNew.TipEntity(addToConnectionButton, getActivity().getString(R.string.tip_profile_add_to_friend), "com.mlsdev.bramelix.other_profile_add_to_friend");
                TipsManagerNew.getInstance().addViewForTips(tipAddToFriend);
            }
        }

    }

    /**
     * Sets the empty flag from the size of the list just delivered, before the base class handles
     * it. An empty list sets the flag, and any non-empty list clears it.
     */
    @Override
    protected void onPostsPageLoadingFinish(List<Post> posts) {
        if (posts.size() == 0) {
            getAdapter().setEmptyShow(true);
        } else {
            getAdapter().setEmptyShow(false);
        }
        super.onPostsPageLoadingFinish(posts);
        isFirstCall = false;

    }

    /**
     * The result comes back in GetUserSubscriber, which drives the rest of the screen setup.
     */
    private void getUser(int userId) {
        mGetUserTask
                .forId(userId)
                .execute(new GetUserSubscriber(getBaseActivity()));
    }

    /**
     * A new SortTask is chained on each call, so every page is sorted recent-first before
     * PostSubscriber receives it.
     */
    private void getPosts(int userId, int page) {
        mGetUserPosts.forId(userId).page(page)
                .addTask(new SortTask<Post>().by(PostSortType.RECENT.getPostComparator()))
                .execute(new PostSubscriber(getBaseActivity()));
    }

    /**
     * mUser must be stored first, because handleDisabledUser reads it. Then both the header and
     * the adapter get the new user.
     */
    private void setUser(User user) {
        mUser = user;
        handleDisabledUser();
        getAdapter().setHeader(user);
        ((ProfileAdapter) getAdapter()).setUser(mUser);
    }

    /**
     * A disabled user has no action button and an empty menu. This also removes the owner's edit
     * menu.
     */
    private void handleDisabledUser() {
        if (!mUser.isEnabled()) {
            mFab.setVisibility(View.GONE);
            mToolbar.getMenu().clear();
        }
    }

    /**
     * handleDisabledUser runs after setImageToFab so that a disabled user loses the button and
     * menu that setImageToFab may have just set up.
     */
    private void fillViews() {
        setTitle(UserHelper.getFullName(mUser));
        setImageToFab();
        handleDisabledUser();
    }

    /**
     * Turns the friendship status into an action code, then sets the button icon and the toolbar
     * menu from it. A null or empty status skips both switches, which keeps the string switch from
     * getting null; the tips timer still runs.
     */
    private void setImageToFab() {
        int actionType = 0;
        if (!TextUtils.isEmpty(mUser.getFriendshipStatus())) {
            // For other users the menu is cleared and the button shown first, so each status
            // starts from nothing and repeated calls do not stack menu items.
            if (!UserHelper.isCurrentUser(mUser)) {
                mToolbar.getMenu().clear();
                mFab.setVisibility(View.VISIBLE);
            }
            // For example, "accepted" gives code 0 (chat icon, remove-friend menu) and "pending"
            // gives code 3 (button hidden, empty menu). An unknown status gives -1, which matches
            // no case below.
            switch (mUser.getFriendshipStatus()) {
                case "accepted":
                    actionType = 0;
                    break;
                case "none":
                    actionType = 1;
                    break;
                case "requested":
                    actionType = 2;
                    break;
                case "pending":
                    actionType = 3;
                    break;
                case "blocked":
                    actionType = 4;
                    break;
                case "both_blocked":
                    actionType = 5;
                    break;
                case "blocked_by_other":
                    actionType = 6;
                    break;
                default:
                    actionType = -1;
                    break;
            }
            switch (actionType) {
                case 0:
                    mFab.setImageResource(R.drawable.start_chat);
                    mToolbar.inflateMenu(R.menu.menu_remove_friend);
                    mToolbar.setOnMenuItemClickListener(this);
                    break;
                case 1:
                    if (!UserHelper.isCurrentUser(mUser)) {
                        mFab.setVisibility(View.GONE);
                        mToolbar.inflateMenu(R.menu.menu_block_user);
                        mToolbar.setOnMenuItemClickListener(this);
                    }
                    break;
                case 2:
                    mFab.setVisibility(View.GONE);
                    break;
                case 3:
                    mFab.setVisibility(View.GONE);
                    break;
                case 4:
                case 5:
                    mFab.setVisibility(View.GONE);
                    mToolbar.inflateMenu(R.menu.menu_unblock_user);
                    mToolbar.setOnMenuItemClickListener(this);
                    break;
                case 6:
                    mToolbar.inflateMenu(R.menu.menu_block_user);
                    mToolbar.setOnMenuItemClickListener(this);
                    mFab.setVisibility(View.GONE);
                    break;
            }
        }

        // Only for authorized sessions. After 300 ms on the main thread it starts tips for another
        // user's profile if showing has not begun yet. The timer emits once, and the work is done
        // in onCompleted.
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            mDelayBeforeTipsShowing = Observable.timer(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {

                        @Override
                        public void onCompleted() {
                            if (!UserHelper.isCurrentUser(getArguments().getInt(USER_ID)) && !TipsManagerNew.getInstance().isShowingStart()) {
                                TipsManagerNew.getInstance().initTipsManager(ProfileFragment.this, getActivity());
                                TipsManagerNew.getInstance().onStartShowing();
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

    /**
     * Unsubscribes every task and both timers, so no results or timer callbacks are delivered to
     * this fragment's subscribers after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetUserTask.unsubscribe();
        mUpdateProfileTask.unsubscribe();
        mGetUserPosts.unsubscribe();
        mUploadPhotoTask.unsubscribe();
        mSendFriendshipRequestTask.unsubscribe();
        mRemoveFriendshipTask.unsubscribe();
        mApproveFriendshipTask.unsubscribe();
        mBlockUserTask.unsubscribe();
        mUnblockUserTask.unsubscribe();
        mCreateConversationTask.unsubscribe();
        mSortTask.unsubscribe();
        if (mDelayBeforeTipsShowing != null) {
            mDelayBeforeTipsShowing.unsubscribe();
        }
        if (mDelayTipSubscription != null) {
            mDelayTipSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                handleFabClick();
                break;
            case R.id.iv_user_photo:
                // The owner picks a new avatar source. Other users get the full-size original, and
                // nothing happens when there is no avatar.
                if (UserHelper.isCurrentUser(mUser)) { //owner
                    // destination 0: profile photo
                    showImageSourceAlert(0);
                } else { //other users
                    if (mUser.getAvatar() != null) {
                        startActivity(FullScreenPhotoActivity.createIntent(getActivity(), mUser.getAvatar().getOriginal()));
                    }
                }
                break;
        }
    }

    /**
     * Only "accepted" acts. The status is non-null here because the button is made visible only
     * inside setImageToFab's non-empty status branch.
     */
    private void handleFabClick() {
        switch (mUser.getFriendshipStatus()) {
            case "accepted":
                createChat();
                break;
        }
    }

    /**
     * CreateConversationSubscriber opens the chat once the conversation comes back.
     */
    private void createChat() {
        AnalyticsUtils.postEvent("Begin_chat", "Other users", "Begin chat", 1);
        mCreateConversationTask
                .forId(mUser.getId())
                .execute(new CreateConversationSubscriber(getBaseActivity()));
    }

    /**
     * The destination value travels into CropActivity as an extra and comes back in
     * onActivityResult to choose between avatar and gallery upload. Item 0 needs camera and
     * storage permissions; item 1 needs storage only.
     */
    private void showImageSourceAlert(final int destination) {
        Log.d(TAG, "destination : " + destination);
        ChooserDialog.create(R.array.source_image, R.string.source)
                .withItemSelectedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                requestCameraAndWriteStoragePermission(new ToolbarFragment.PermissionGrantedListener() {
                                    @Override
                                    public void onAllGranted() {
                                        startCropActivity(CropActivity.TAKE_PICTURE, true, destination);
                                    }
                                });
                                break;
                            case 1:
                                requestExternalStoragePermission(new ToolbarFragment.PermissionGrantedListener() {
                                    @Override
                                    public void onAllGranted() {
                                        // source 101: gallery
                                        startCropActivity(CropActivity.CHOOSE_IMAGE, true, destination);
                                    }
                                });
                                break;
                        }
                    }
                })
                .show(getBaseActivity().getSupportFragmentManager(), "");
    }

    /**
     * The request code is not checked, so any OK result is read as a crop result. A missing
     * DESTINATION counts as 0, the avatar. SOURCE TAKE_PICTURE marks a camera image and is passed on to the
     * upload.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isAdded is checked again inside the runnable, because the fragment may detach before the
        // posted work runs.
        if (resultCode == Activity.RESULT_OK && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isImageTakenFromCamera = false;
                    if (ProfileFragment.this.isAdded()) {
                        int destination = data.getIntExtra("DESTINATION", 0);
                        if (data.getIntExtra("SOURCE", 0) == CropActivity.TAKE_PICTURE) {
                            isImageTakenFromCamera = true;
                        }
                        switch (destination) {
                            case 0:
                                ((ProfileAdapter) getAdapter()).setAvatarURI(Uri.parse(new File(data.getStringExtra("FILE_PATH")).toString()));
                                uploadAvatar(data.getStringExtra("FILE_PATH"), isImageTakenFromCamera);
                                break;
                            case 1:
                                uploadPhotoToGallery(data.getStringExtra("FILE_PATH"), isImageTakenFromCamera);
                                break;
                        }

                    }
                }
            });
        }
    }

    /**
     * GetProfileTask is chained after the upload, so the subscriber receives the refreshed
     * profile. The progress dialog is hidden in onCompleted or onError.
     */
    private void uploadPhotoToGallery(String chosenImage, boolean isTakenFromCamera) {
        showProgressDialog();
        mUploadPhotoTask
                .withParam(chosenImage, isTakenFromCamera)
                .addTask(new GetProfileTask())
                .execute(new UploadPhotoToGallerySubscriber(getBaseActivity()));
    }

    /**
     * SetAvatarSubscriber then refreshes the user, the loaded posts and the drawer header.
     */
    private void uploadAvatar(String chosenImage, boolean isTakenFromCamera) {
        showProgressDialog();
        mUpdateProfileTask
                .setAvatar(chosenImage, isTakenFromCamera)
                .execute(new SetAvatarSubscriber(getBaseActivity()));
    }

    /**
     * Each handled item opens either settings or a chooser dialog. The method returns false for
     * every item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                showEditDialog();
                break;
            case R.id.menu_remove:
                showReportOrRemoveFriendDialog();
                break;
            case R.id.menu_block_user:
                showReportOrBlockUserDialog();
                break;
            case R.id.menu_unblock_user:
                showReportOrUnblockUserDialog();
                break;
        }
        return false;
    }

    /**
     * Runs at once with no confirmation. The subscriber stores the returned user and rebuilds the
     * button and menu.
     */
    private void unblockUser() {
        showProgressDialog();
        mUnblockUserTask
                .withParam(mUser.getId())
                .execute(new UnblockUserSubscriber(getBaseActivity()));
    }

    /**
     * In each of the three report dialogs, item 0 reports abuse and item 1 does the action.
     * Unblock runs directly; block and remove first ask for confirmation.
     */
    private void showReportOrUnblockUserDialog() {
        ChooserDialog.create(R.array.report_or_unblock, R.string.report_abuse)
                .withItemSelectedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                reportAbuse();
                                break;
                            case 1:
                                unblockUser();
                                break;
                        }
                    }
                })
                .show(getBaseActivity().getSupportFragmentManager(), "");
    }

    private void showReportOrBlockUserDialog() {
        ChooserDialog.create(R.array.report_or_block, R.string.report_abuse)
                .withItemSelectedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                reportAbuse();
                                break;
                            case 1:
                                showBlockUserAlert();
                                break;
                        }
                    }
                })
                .show(getBaseActivity().getSupportFragmentManager(), "");
    }

    private void showReportOrRemoveFriendDialog() {
        ChooserDialog.create(R.array.report_or_remove_friend, R.string.report_abuse)
                .withItemSelectedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                reportAbuse();
                                break;
                            case 1:
                                showRemoveAlert();
                                break;
                        }
                    }
                })
                .show(getBaseActivity().getSupportFragmentManager(), "");
    }

    /**
     * The report screen gets this profile's user id through the arguments bundle stored under
     * "arguments_key".
     */
    private void reportAbuse() {
        Intent intent = new Intent(getActivity(), ReportAbuseActivity.class);
        intent.putExtra("arguments_key", ReportAbuseFragment.createArguments(mUser.getId()));
        getActivity().startActivity(intent);
    }


    /**
     * OK shows the progress dialog and blocks the user; cancel only closes the dialog.
     */
    private void showBlockUserAlert() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(R.string.block_user_message);
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                mBlockUserTask
                        .withParam(mUser.getId())
                        .execute(new BlockUserSubscriber(getBaseActivity()));
            }
        });
        adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    /**
     * OK logs the event and removes the friend; cancel only closes the dialog.
     */
    private void showRemoveAlert() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(R.string.are_you_sure);
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                AnalyticsUtils.postEvent("Break_connection", "Other users", "Change relation status", 1);
                mRemoveFriendshipTask.withParams(mUser.getId())
                        .execute(new RemoveFriendshipSubscriber(getBaseActivity()));
            }
        });
        adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    /**
     * Resets paging in the posts task before reloading. The reload only fetches the user;
     * GetUserSubscriber then loads page one and stops the spinner. Before the first load finishes
     * it falls back to the id in the arguments.
     */
    @Override
    public void onRefresh() {
        mGetUserPosts.reset();
        mSwipeRefreshLayout.setRefreshing(true);
        getUser(mUser == null ? getArguments().getInt(USER_ID) : mUser.getId());
    }

    /**
     * Stops tips and closes any open tip popup, so that no popup stays anchored to a paused
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        isFirstCall = false;
        TipsManagerNew.getInstance().onStop();
        if (mTipPop != null) {
            mTipPop.dismiss();
        }
    }

    /**
     * Takes the touch listener off the posts list. This is the only removal in this file, so it
     * stays off until onInitViews runs again.
     */
    @Override
    public void onTipsEnd() {
        getPostsRecyclerView().removeOnItemTouchListener(disabler);
        isFirstCall = false;
        TipsManagerNew.getInstance().onStop();
    }

    /**
     * Stops the timer inside the profile adapter while the fragment is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((ProfileAdapter) getAdapter()).stopTimer();
    }

    /**
     * Scrolls back to the top before anchoring. Closing the popup calls nextTip, so tips follow
     * each other one per dismissal. The show is posted 100 ms later on the calling thread's
     * looper.
     */
    @Override
    public void onNextTip(final TipsManagerNew.TipEntity tip) {
        getPostsRecyclerView().scrollToPosition(0);
        mTipPop = new TipPopup(getActivity(), tip.getMessage());
        if (tip.getTipsSharedID().equalsIgnoreCase("com.mlsdev.bramelix.owner_profile_photo")) {
            mTipPop.setPhotoUpdateTip(true);
        }
        mTipPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TipsManagerNew.getInstance().nextTip();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTipPop.show(tip.getAnchorView());
            }
        }, 100);
    }

    /**
     * Captures only the first view bound after each reset of isFirstCall, and only when the
     * session is authorized.
     */
    @Override
    public void onDataBind(View itemView, int position) {
        if (ApplicationState.getCurrentSession().isAuthorized() && !isFirstCall) {
            isFirstCall = true;
            mViewForTips = itemView;
        }
    }

    /**
     * Uses the id of the user the header passes in, not mUser.
     */
    @Override
    public void onAddToContactClick(User user) {
        showProgressDialog();
        mSendFriendshipRequestTask.withParam(user.getId())
                .execute(new SendFriendshipRequestSubscriber(getBaseActivity()));
    }

    /**
     * Opens the connections screen with the flag that asks it to show requests first.
     */
    @Override
    public void onWaitingClick(User user) {
        Intent intent = new Intent(getBaseActivity().getApplicationContext(), ConnectionsActivity.class);
        Bundle params = new Bundle();
        params.putBoolean("com.bramelix.bramelix.show_in_request_first", true);
        intent.putExtras(params);
        System.gc();
        getBaseActivity().startActivity(intent);
    }

    /**
     * Uses the same remove task as unfriending, but with CancelFriendshipSubscriber, which shows
     * the request-cancelled message.
     */
    @Override
    public void onCancelClick(User user) {
        showProgressDialog();
        mRemoveFriendshipTask.withParams(user.getId())
                .execute(new CancelFriendshipSubscriber(getBaseActivity()));
    }

    /**
     * Only logs the click and shows a not-implemented toast.
     */
    @Override
    public void onGetMoreClick() {
        AnalyticsUtils.postToCrashlytics("Get more anon posts", "User profile");
        Toast.makeText(getContext(), R.string.not_implemented_yet, Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts only on status "requested", and only when no banner of this kind is shown now. Accept
     * approves the request and decline removes it. Both close the banner before the task starts. A
     * missing avatar is passed as an empty string.
     */
    private void showFriendRequestNotification(final User user) {
        if ("requested".equals(user.getFriendshipStatus())) {
            if (mFriendshipRequestTopNotification == null || !mFriendshipRequestTopNotification.isShown()) {
                View decorView = getActivity().getWindow().getDecorView();
                Avatar avatar = user.getAvatar();
                // -2: shown until dismissed
                mFriendshipRequestTopNotification = FriendshipRequestTopNotification.make(decorView, getString(R.string.sent_request), UserHelper.getFullName(user), avatar == null ? "" : avatar.getMedium(), -2);
                mFriendshipRequestTopNotification.setAction(null);
                mFriendshipRequestTopNotification.setOnAcceptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFriendshipRequestTopNotification.dismiss();
                        showProgressDialog();
                        mApproveFriendshipTask
                                .withParam(user.getId())
                                .execute(new ApproveFriendshipRequestSubscriber((BaseActivity) getActivity()));
                    }
                });
                mFriendshipRequestTopNotification.setOnDeclineClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFriendshipRequestTopNotification.dismiss();
                        showProgressDialog();
                        mRemoveFriendshipTask
                                .withParams(user.getId())
                                .execute(new CancelFriendshipSubscriber((BaseActivity) getActivity()));
                    }
                });
                mFriendshipRequestTopNotification.show();
            }
        }
    }

    /**
     * Like the other friend and block subscribers, onError hides the progress dialog and onNext
     * replaces mUser. onCompleted then rebuilds the button and menu from the new status. This one
     * does not update the adapter's header or user.
     */
    private class BlockUserSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public BlockUserSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            mUser = user;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            AnalyticsUtils.postEvent("Block_user", "Other users", "Block user", 1);
            hideProgressDialog();
            setImageToFab();
            showAlert(getResources().getString(R.string.user_blocked));
        }
    }

    /**
     * Same flow as blocking, with the unblock event and message.
     */
    private class UnblockUserSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public UnblockUserSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            mUser = user;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            AnalyticsUtils.postEvent("Unblock_user", "Other users", "Unblock user", 1);
            hideProgressDialog();
            setImageToFab();
            showAlert(getResources().getString(R.string.user_unblocked));

        }
    }

    /**
     * After rebuilding the button and menu, it also pushes the new user into the header and
     * adapter so the header buttons match the new status.
     */
    private class RemoveFriendshipSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public RemoveFriendshipSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            mUser = user;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            hideProgressDialog();
            setImageToFab();
            showAlert(getResources().getString(R.string.friend_removed));
            getAdapter().setHeader(mUser);
            ((ProfileAdapter) getAdapter()).setUser(mUser);
        }
    }

    /**
     * Reached from the accept button of the request banner. It updates the button, menu, header
     * and adapter with the approved user.
     */
    private class ApproveFriendshipRequestSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public ApproveFriendshipRequestSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            mUser = user;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            AnalyticsUtils.postEvent("Accept_request", "Other users", "Change relation status", 1);
            hideProgressDialog();
            setImageToFab();
            showAlert(getResources().getString(R.string.request_accepted));
            getAdapter().setHeader(mUser);
            ((ProfileAdapter) getAdapter()).setUser(mUser);
        }
    }

    /**
     * Used both by the header's cancel button and by the banner's decline button, with the same
     * cancel message.
     */
    private class CancelFriendshipSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public CancelFriendshipSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            mUser = user;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            hideProgressDialog();
            setImageToFab();
            showAlert(getResources().getString(R.string.request_canceled));
            getAdapter().setHeader(mUser);
            ((ProfileAdapter) getAdapter()).setUser(mUser);
        }
    }

    /**
     * Logs the request event, then updates the button, menu, header and adapter with the returned
     * user.
     */
    private class SendFriendshipRequestSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public SendFriendshipRequestSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            mUser = user;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            AnalyticsUtils.postEvent("Send_connection_request", "Other users", "Change relation status", 1);
            hideProgressDialog();
            setImageToFab();
            showAlert(getResources().getString(R.string.request_sent));
            getAdapter().setHeader(mUser);
            ((ProfileAdapter) getAdapter()).setUser(mUser);
        }
    }

    /**
     * Receives the profile from the chained GetProfileTask, and setUser refreshes the header with
     * the new gallery.
     */
    private class UploadPhotoToGallerySubscriber extends BaseActivity.DefaultSubscriber<User> {

        public UploadPhotoToGallerySubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            setUser(user);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            hideProgressDialog();
        }
    }

    /**
     * Opens the chat from onNext as soon as the conversation arrives.
     */
    private class CreateConversationSubscriber extends BaseActivity.DefaultSubscriber<Conversation> {

        public CreateConversationSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(Conversation conversation) {
            super.onNext(conversation);
            hideProgressDialog();
            startChat(conversation);
        }

    }

    /**
     * Every list it receives, whether a loaded page or a re-sort result, goes into
     * onPostsPageLoadingFinish.
     */
    private class PostSubscriber extends BaseActivity.DefaultSubscriber<List<Post>> {

        public PostSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
        }

        @Override
        public void onNext(List<Post> posts) {
            super.onNext(posts);
            onPostsPageLoadingFinish(posts);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();

        }
    }

    /**
     * onNext stores the updated user. onCompleted rebuilds title, button and menu, points every
     * loaded post at the new user so the posts show the new avatar, and refreshes the drawer
     * header when getMainMenuActivity returns an activity.
     */
    private class SetAvatarSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public SetAvatarSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);

            setUser(user);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            hideProgressDialog();
            fillViews();

            for (Post post : getAdapter().getPosts()) {
                post.setUser(mUser);
            }

            getAdapter().notifyDataSetChanged();
            MainMenuActivity mainMenuActivity = getMainMenuActivity();
            if (mainMenuActivity != null) {
                mainMenuActivity.initDrawerHeader();
            }
        }
    }

    /**
     * onNext stores the user and may show the request banner. onCompleted runs the rest of the
     * screen setup, so it needs onNext to have set mUser first.
     */
    private class GetUserSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public GetUserSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            // Stops the pull-to-refresh spinner on failure, so it does not keep spinning.
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            fillViews();

            // After 300 ms on the main thread, setupTips runs with the view onDataBind has
            // captured by then, which may still be null.
            mDelayTipSubscription = Observable.timer(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {

                        @Override
                        public void onCompleted() {
                            setupTips(mViewForTips);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long aLong) {

                        }
                    });

            getPosts(mUser.getId(), FIRST_PAGE);

            // Only the owner, and only while no school is set, is asked to validate the account.
            if (UserHelper.isCurrentUser(mUser.getId()) && mUser.getSchool() == null) {
                if (mValidationTopNotification == null || !mValidationTopNotification.isShown()) {
                    // -2: shown until dismissed
                    mValidationTopNotification = ValidationTopNotification.make(getActivity().getWindow().getDecorView(), -2);
                    mValidationTopNotification.setAction(null);
                    mValidationTopNotification.setOnValidateClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mValidationTopNotification.dismiss();
                            showValidationScreen();
                        }
                    });
                    // The text depends on whether a student card photo exists and is pending.
                    if (mUser.getStudCardPhoto() != null && mUser.getStudCardPhoto().isPending()) {
                        mValidationTopNotification.setText(getString(R.string.validate_your_account_stud_card));
                    } else {
                        mValidationTopNotification.setText(getString(R.string.validate_your_account));
                    }
                    mValidationTopNotification.show();
                }
            }
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            setUser(user);
            showFriendRequestNotification(user);
        }
    }

    /**
     * Despite its name, it opens SettingsActivity; the edit menu item calls it.
     */
    private void showEditDialog() {
        getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    /**
     * Uses request code 1. The SOURCE and DESTINATION extras are read back from the result intent
     * in onActivityResult.
     */
    private void startCropActivity(int source, boolean needCrop, int destination) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("SOURCE", source);
        intent.putExtra("NEED_CROP", needCrop);
        intent.putExtra("DESTINATION", destination);
        startActivityForResult(intent, 1);
    }

    /**
     * Passes the conversation id, the interlocutor's full name and the medium avatar URL, or an
     * empty string when there is no avatar.
     */
    private void startChat(Conversation item) {
        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("conversationId", item.getId());
        if (item.getInterlocutor().getAvatar() != null) {
            bundle.putString("interlocutorAvatar", item.getInterlocutor().getAvatar().getMedium());
        } else {
            bundle.putString("interlocutorAvatar", "");
        }
        bundle.putString("fullName", UserHelper.getFullName(item.getInterlocutor()));
        chatIntent.putExtras(bundle);
        startActivity(chatIntent);
    }

    /**
     * Opens the profile editor with mode 1 and a nested bundle asking for school email validation.
     */
    private void showChangeEmailScreen() {
        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editProfileKey", 1);
        Bundle args = new Bundle();
        args.putBoolean("is_school_email_validation_key", true);
        bundle.putBundle("args_key", args);

        intent.putExtras(bundle);
        System.gc();
        startActivity(intent);
    }

    /**
     * Opens the validation screen, which is fragment id 1 in FragmentActivity. The validation
     * banner's button leads here.
     */
    private void showValidationScreen() {
        Intent intent = new Intent(getActivity().getApplicationContext(), FragmentActivity.class);
        intent.putExtra("fragment_id_key", 1);
        System.gc();
        startActivity(intent);
    }

    /**
     * -1 means the add-photo slot. Any other number opens the viewer at that photo for this
     * profile's user.
     */
    @Override
    public void onPhotoClick(int photoNumber) {
        if (photoNumber == -1) {
            // destination 1: gallery photo
            showImageSourceAlert(1);
        } else {
            Intent intent = new Intent(getActivity().getApplicationContext(), ProfilePhotoViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("start_photo_number", photoNumber);
            bundle.putInt(USER_ID, mUser.getId());
            intent.putExtras(bundle);
            System.gc();
            startActivity(intent);
        }

    }
}

/*
 * Lets the signed-in user compose and submit a post: message text, an optional image (a cropped
 * file, or the first picture of a link preview), audience gender, visibility, comments kind, range
 * and anonymity. The draft is held in a PostCreationState. On each resume it is read back from
 * shared preferences as JSON and pushed into the widgets. On pause, and before sending, the
 * widgets are read back into it, and it is then saved. Typing is debounced and scanned for URLs; a
 * found link fetches a WebPreview whose image, and YouTube video id if any, become the attachment.
 * CreatePostTask submits the draft; on success a sticky EventPostCreated is posted and the hosting
 * activity finishes.
 */
package com.bramelix.bramelix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.bramelix.bramelix.api.model.CommentVisibilityKind;
import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.PostVisibility;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.api.model.webpreview.WebPreview;
import com.bramelix.bramelix.api.model.webpreview.WebPreviewImage;
import com.bramelix.bramelix.api.model.webpreview.WebPreviewVideo;
import com.bramelix.bramelix.task.WebPreviewTask;
import com.bramelix.bramelix.task.mention.GetMentionSuggestionsTask;
import com.bramelix.bramelix.task.mention.GetPostMentionSuggestionsTask;
import com.bramelix.bramelix.task.post.CreatePostTask;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.CreatePostActivity;
import com.bramelix.bramelix.ui.activity.CropActivity;
import com.bramelix.bramelix.ui.activity.FragmentActivity;
import com.bramelix.bramelix.ui.activity.GeolocationActivity;
import com.bramelix.bramelix.ui.activity.WebViewActivity;
import com.bramelix.bramelix.ui.dialog.ChooserDialog;
import com.bramelix.bramelix.ui.dialog.LegendPostDialog;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeDialog;
import com.bramelix.bramelix.ui.dialog.RangeDialog;
import com.bramelix.bramelix.ui.dialog.SelectorDialog;
import com.bramelix.bramelix.ui.state.PostCreationState;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.Utils;
import com.bramelix.bramelix.utils.dialog.AlertPublicPostPreferenceManager;
import com.bramelix.bramelix.utils.mention.Mention;
import com.bramelix.bramelix.utils.mention.MentionsManager;
import com.bramelix.bramelix.utils.post.EventPostCreated;
import com.bramelix.bramelix.utils.post.PostUtils;
import com.bramelix.bramelix.utils.tips.TipsManagerNew;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import rx.Subscriber;

public class CreatePostFragment extends ToolbarFragment implements View.OnClickListener,
        TipsManagerNew.TipsEventListener {
    /**
     * Shared-preferences key for the JSON draft. It is derived from the class's simple name, so
     * renaming the class leaves earlier drafts under the old key.
     */
    public static final String STATE_KEY = CreatePostFragment.class.getSimpleName();
    /**
     * Request code for WebViewActivity. onActivityResult matches on this code alone, so returning
     * from the video page reloads the preview whatever the result code.
     */
    private final static int START_WEBVIEW_FOR_RESULT = 445;
    /**
     * Decides who starts the tips. It is true when the legend was already seen, so
     * GetUserSubscriber.onCompleted calls setupTips. It is false when the legend dialog is shown
     * first, and that dialog's dismissal calls setupTips instead.
     */
    private boolean isShowTipsFromUserSubscriber = false;

    private CreatePostTask mCreatePostTask;
    private GetUserTask mGetUserTask;
    private GetMentionSuggestionsTask mGetMentionSuggestionsTask;
    private WebPreviewTask mWebPreviewTask;
    /**
     * Last fetched link preview. It is read by loadPreview and the video click handler, and
     * persisted separately from the draft under "webPreviewKey".
     */
    private WebPreview mWebPreview;

    private TextView mToolbarTitle;
    private Button mSendPostButton;
    private EditText mMessageEditText;
    private GifImageView mImageView;
    private ImageButton mGenderImageButton;
    private ImageButton mCommentsKindImageButton;
    private ImageButton mPostVisibilityImageButton;
    private ImageButton mPostRadiusImageButton;
    private ImageView mUserPhotoImageView;
    private ImageButton mAnonImageButton;
    private View mRemoveAttachedImageButton;
    private ImageButton mSelectImageButton;
    /**
     * Created in onViewCreated on the UI thread, so delayed link searches run on the main looper.
     */
    private Handler mHandler;

    /**
     * Replaced with a new object by restoreState on every onResume, so no other object should keep
     * a reference to an older instance.
     */
    private PostCreationState mPostCreationState;
    /**
     * One reusable runnable, so removeCallbacks can cancel the pending search before a new one is
     * posted.
     */
    private SearchLinksRunnable mSearchLinksRunnable = new SearchLinksRunnable();
    private MentionsManager mMentionsManager;

    /**
     * Stays null until GetUserSubscriber.onNext. Readers check for null, except
     * showAnonPostLimitPopup, which sendPost only reaches after its own null check.
     */
    private User mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tasks are created once per fragment instance and unsubscribed together in onDestroy.
        mCreatePostTask = new CreatePostTask();
        mGetUserTask = new GetUserTask();
        mGetMentionSuggestionsTask = new GetPostMentionSuggestionsTask();
        mWebPreviewTask = new WebPreviewTask();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refetched on every onStart, so the avatar and the anonymous-post count are current when
        // the user comes back to the screen.
        mGetUserTask.forId(ApplicationState.getCurrentSession().getUserId())
                .execute(new GetUserSubscriber(getBaseActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the subscriptions stops task callbacks from touching views or the activity
        // after destruction.
        mCreatePostTask.unsubscribe();
        mGetUserTask.unsubscribe();
        mGetMentionSuggestionsTask.unsubscribe();
        mWebPreviewTask.unsubscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHandler = new Handler();

        mToolbarTitle = (TextView) view.findViewById(R.id.tv_toolbar_title);
        mSendPostButton = (Button) view.findViewById(R.id.btn_post);
        mMessageEditText = (EditText) view.findViewById(R.id.et_message);
        mImageView = (GifImageView) view.findViewById(R.id.iv_saved_image);
        mGenderImageButton = (ImageButton) view.findViewById(R.id.ib_gender);
        mCommentsKindImageButton = (ImageButton) view.findViewById(R.id.ib_comment_kind);
        mUserPhotoImageView = (ImageView) view.findViewById(R.id.iv_photo);
        mPostRadiusImageButton = (ImageButton) view.findViewById(R.id.ib_radius);
        mAnonImageButton = (ImageButton) view.findViewById(R.id.ib_post_kind);
        mPostVisibilityImageButton = (ImageButton) view.findViewById(R.id.ib_post_visibility);
        mRemoveAttachedImageButton = view.findViewById(R.id.btn_remove_image);
        mSelectImageButton = (ImageButton) view.findViewById(R.id.ib_select_image);

        // The manager watches the message field and reports the mention under edit together with
        // its position. Suggestions are passed back to setUserList with that same position so they
        // attach to the right mention.
        mMentionsManager =
                new MentionsManager(getActivity(), mMessageEditText, new MentionsManager.OnMentionsChangeListener() {
                    @Override
                    public void onMentionChanged(final int position, final Mention mention) {
                        // A changed mention resets the task before a new query. The load-more path
                        // below does not reset, so whatever the task keeps between calls carries
                        // over.
                        mGetMentionSuggestionsTask.reset();
                        // Every "@" is stripped from the query, e.g. "@ann" becomes "ann".
                        mGetMentionSuggestionsTask.forQuery(mention.getText().replace("@", ""))
                                .execute(new BaseActivity.DefaultSubscriber<List<User>>((BaseActivity) getActivity()) {
                                    @Override
                                    public void onNext(List<User> userList) {
                                        mMentionsManager.setUserList(position, userList);
                                    }
                                });
                    }

                    @Override
                    public void onLoadMoreMentions(final int position, Mention mention) {
                        if (mention != null) {
                            mGetMentionSuggestionsTask.forQuery(mention.getText().replace("@", ""))
                                    .execute(new BaseActivity.DefaultSubscriber<List<User>>((BaseActivity) getActivity()) {
                                        @Override
                                        public void onNext(List<User> userList) {
                                            mMentionsManager.setUserList(position, userList);
                                        }
                                    });
                        }
                    }
                });

        // Each edit re-evaluates the send button and schedules or runs a link search.
        mMessageEditText.addTextChangedListener(new PostTextWatcher());
        mPostRadiusImageButton.setOnClickListener(this);
        mGenderImageButton.setOnClickListener(this);
        mAnonImageButton.setOnClickListener(this);
        mSendPostButton.setOnClickListener(this);
        mPostVisibilityImageButton.setOnClickListener(this);
        mCommentsKindImageButton.setOnClickListener(this);
        mRemoveAttachedImageButton.setOnClickListener(this);
        mSelectImageButton.setOnClickListener(this);

        AnalyticsUtils.screenCheck("Create post");
        // First-run check for the legend. The key is marked as watched before the dialog is even
        // shown, so the dialog appears at most once however it is closed.
        if (!TipsSharedPreferencesManager.getInstance().isTipWatched("com.mlsdev.bramelix.legend_first_show")) {
            isShowTipsFromUserSubscriber = false;
            TipsSharedPreferencesManager.getInstance().setTipWatched("com.mlsdev.bramelix.legend_first_show");
            LegendPostDialog.getLegendDialog().withOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    setupTips();
                }
            }).show(getChildFragmentManager(), LegendPostDialog.class.getSimpleName());
        } else {
            // The legend was seen before, so tips wait until the user has loaded.
            isShowTipsFromUserSubscriber = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is kept hidden on resume; onTipsEnd switches to resize mode and opens it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Restoring must come first: updateViewsWithState reads mPostCreationState, which
        // restoreState replaces.
        restoreState();
        updateViewsWithState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Toggles and text live only in the widgets until copied into the state. Saving without
        // this step would persist the old values.
        updateStateWithViews();
        saveState();
    }


    private void setupTips() {
        // The legend menu item only exists after initToolbar has inflated menu_create_post;
        // otherwise this lookup yields null.
        View legend = mToolbar.findViewById(R.id.menu_legend);
        TipsManagerNew.getInstance().initTipsManager(this, getActivity());
        // Each tip is paired with a preferences key, which TipsManagerNew receives together with
        // its target view and text.
        TipsManagerNew.TipEntity privateCommentTipN = new TipsManagerNew.TipEntity(mCommentsKindImageButton,
                getActivity().getString(R.string.tip_create_post_private_comment),
                "com.mlsdev.bramelix.post_is_private_comment");
        TipsManagerNew.TipEntity legendTip =
                new TipsManagerNew.TipEntity(legend, getActivity().getString(R.string.legend_tips), "com.mlsdev.bramelix.legend");
        // The legend tip is queued before the private-comment tip.
        TipsManagerNew.getInstance().addViewForTips(legendTip);
        TipsManagerNew.getInstance().addViewForTips(privateCommentTipN);
        TipsManagerNew.getInstance().onStartShowing();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending debounced link search, so it cannot run while the fragment is stopped.
        mHandler.removeCallbacks(mSearchLinksRunnable);
        TipsManagerNew.getInstance().onStop();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        Log.d("CreatePostFragment", "requestCode: " + requestCode);
        // Any request code other than the web-view one, when RESULT_OK, is handled as a
        // CropActivity result carrying "SOURCE" and "FILE_PATH" extras.
        if (requestCode == START_WEBVIEW_FOR_RESULT) {
            loadPreview();
        } else if (resultCode == Activity.RESULT_OK && isAdded()) {
            // isAdded is checked again inside the runnable because the fragment may have been
            // detached by the time it runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // The flag is forwarded later to CreatePostTask.withImage.
                        mPostCreationState.setTakenFromCamera(
                                returnedIntent.getIntExtra("SOURCE", 0) == CropActivity.TAKE_PICTURE);
                        final String filePath = returnedIntent.getStringExtra("FILE_PATH");

                        // A missing "FILE_PATH" extra makes this File constructor throw
                        // NullPointerException.
                        final File file = new File(filePath);
                        Glide.with(ApplicationState.getContext())
                                .load(file)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .listener(new RequestListener<File, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, File file, Target<GlideDrawable> target,
                                                               boolean b) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, File file,
                                                                   Target<GlideDrawable> target, boolean b,
                                                                   boolean b1) {
                                        // The path is recorded as a local file (fromUrl false),
                                        // and sending is enabled, only once Glide has decoded the
                                        // image. If the load fails, neither happens.
                                        mPostCreationState.setImageFilePath(filePath, false);
                                        mSendPostButton.setEnabled(true);
                                        mRemoveAttachedImageButton.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                })
                                .into(new GlideDrawableImageViewTarget(mImageView));
                        // This saves the camera flag at once. The path is set later in
                        // onResourceReady and reaches preferences with the next saveState, such as
                        // in onPause.
                        saveState();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // For the settings buttons, an analytics event is logged before the handler runs. Unknown
        // ids fall through without effect.
        switch (v.getId()) {
            case R.id.ib_select_image:
                selectImage();
                break;
            case R.id.btn_remove_image:
                removeAttachedImage();
                break;
            case R.id.ib_post_kind:
                AnalyticsUtils.postEvent("Switch_anonymous",
                        "Create post", "Post settings", 1);
                handlePostKindButton();
                break;
            case R.id.ib_post_visibility:
                AnalyticsUtils.postEvent("Switch_classmates",
                        "Create post", "Post settings", 1);
                handlePostVisibilityButtonClick();
                break;
            case R.id.ib_comment_kind:
                AnalyticsUtils.postEvent("Switch_comment_type",
                        "Create post", "Post settings", 1);
                showCommentsKindDialog();
                break;
            case R.id.ib_gender:
                AnalyticsUtils.postEvent("Switch_auditory_gender",
                        "Create post", "Post settings", 1);
                showGenderSelectionDialog();
                break;
            case R.id.ib_radius:
                AnalyticsUtils.postEvent("Set_up_range",
                        "Create post", "Post settings", 1);
                handleRadiusClick();
                break;
            case R.id.btn_post:
                sendPost();
                break;
        }
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);

        // Back finishes the activity, and the resulting onPause saves the draft.
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The menu must be inflated here for setupTips to find the legend item view.
        mToolbar.inflateMenu(R.menu.menu_create_post);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_legend:
                        LegendPostDialog.getLegendDialog()
                                .show(getChildFragmentManager(), LegendPostDialog.class.getSimpleName());
                }
                // Returns false even after the legend dialog was shown.
                return false;
            }
        });
        setTitle(getString(R.string.new_post));
    }


    /**
     * Detaches any image, whether a file or a link preview, by clearing the path, the camera flag
     * and the YouTube id.
     */
    private void removeAttachedImage() {
        mRemoveAttachedImageButton.setVisibility(View.INVISIBLE);
        mImageView.setImageBitmap(null);
        mPostCreationState.setTakenFromCamera(false);
        mPostCreationState.setImageFilePath(null, false);
        // With no text left, e.g. an empty field, removing the image disables sending.
        mSendPostButton.setEnabled(!TextUtils.isEmpty(mMessageEditText.getText().toString()));
        mSelectImageButton.setEnabled(true);
        mPostCreationState.setYoutubeVideoId(null);
    }

    private void handlePostKindButton() {
        // Selected means anonymous: updateStateWithViews maps the selection to PostKind.ANONYMOUS.
        mAnonImageButton.setSelected(!mAnonImageButton.isSelected());

        updateAnonImageButtonDrawable();
        updateAnonImageButton();
    }

    private void updateAnonImageButtonDrawable() {
        // The tint reflects the toggle; updateAnonImageButton then swaps the photo between the
        // avatar and an anonymous icon.
        int color = ContextCompat.getColor(getContext(), mAnonImageButton.isSelected() ?
                R.color.cancelRequestBgPressed : R.color.postSchoolname);
        mAnonImageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void handleRadiusClick() {
        // The dialog opens on the stored range index. The listener saves the chosen index, which
        // updateStateWithViews later converts into the post's range.
        new RangeDialog().withOnRangeSelectListener(new OnRangeSelectListener())
                .forRangeIndex(mPostCreationState.getRangeIndex())
                .show(getActivity().getSupportFragmentManager(), "");
    }

    private void handlePostVisibilityButtonClick() {
        // Only a loaded user without a school gets the prompt to add one. While mUser is still
        // null, the visibility dialog opens directly.
        if (mUser != null && mUser.getSchool() == null) {
            NewPositiveNegativeDialog.getDialog(getString(R.string.cant_change_post_visibility_alert),
                    getString(R.string.now),
                    getString(R.string.later))
                    .withOnOkClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intentSchool =
                                    new Intent(getActivity().getApplicationContext(), FragmentActivity.class);
                            intentSchool.putExtra("fragment_id_key", 1);
                            startActivity(intentSchool);
                        }
                    })
                    .show(getActivity().getSupportFragmentManager(), "");
        } else {
            showPostVisibilityDialog();
        }

    }

    private void showAnonPostLimitPopup() {

        String message;
        // The message is formatted with the count left after this post. For example, 3 available
        // gives 2. sendPost only calls this when the count is above 0, so the else branch covers a
        // count of exactly 1.
        if (mUser.getAvailableAnonymousPostCount() > 1) {
            message = String.format(ApplicationState.getContext().getString(R.string.anon_post_limit_popup),
                    mUser.getAvailableAnonymousPostCount() - 1);

            // Both buttons go on to send. The second one also stores the "never show" preference
            // first.
            NewAlertDialog alertDialog =
                    NewPositiveNegativeDialog.getDialog(message, getString(R.string.ok),
                            getString(R.string.don_t_show_it_again))
                            .withOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sendPostLogic();
                                }
                            })
                            .withOnCancelClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertPublicPostPreferenceManager.getInstance().setAnonCountPopupNeverShow(true);
                                    sendPostLogic();
                                }
                            });
            // Not cancelable, so the dialog can only close through a button, and each button
            // sends.
            alertDialog.setCancelable(false);
            alertDialog.show(getChildFragmentManager(), "");
        } else {
            // The last-anonymous-post notice. Its OK button also sends.
            NewAlertDialog dialog = NewAlertDialog.getAlertDialog(getString(R.string.last_anon_post_msg));
            dialog.withOnOkClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendPostLogic();
                }
            });
            dialog.setCancelable(false);
            dialog.show(getChildFragmentManager(), "");
        }
    }

    private void sendPost() {
        // The popup needs all of these: anonymous selected, the preference check false, the user
        // loaded, and at least one anonymous post available. When the popup is shown, the location
        // check below is skipped, because the popup's buttons call sendPostLogic directly.
        if (mAnonImageButton.isSelected() && !AlertPublicPostPreferenceManager.getInstance().isAnonCountPopupShow() &&
                mUser != null && mUser.getAvailableAnonymousPostCount() > 0) {
            showAnonPostLimitPopup();
        } else if (!Utils.isLocationEnabled(getContext())) {
            // Location disabled: the post is not sent, and the user is offered the system
            // settings. The cast requires the host to be a CreatePostActivity.
            NewPositiveNegativeDialog.getDialog(getString(R.string.open_location_settings_on_post_screen),
                    getString(R.string.open_location_settings),
                    getString(R.string.cancel))
                    .withOnOkClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CreatePostActivity) getActivity()).openGeolocationSettings();
                            dialog.dismiss();
                        }
                    }).show(getActivity().getSupportFragmentManager(), "");
        } else {
            sendPostLogic();
        }
    }

    private void sendPostLogic() {
        // The progress dialog is hidden again in CreatePostSubscriber, on both success and error.
        getBaseActivity().showProgressDialog();
        // Refreshes the state so the request carries the current text, toggles and location.
        updateStateWithViews();

        // Image path and YouTube id may be null when nothing is attached. Both come from the
        // state, not from the Post.
        mCreatePostTask.post(mPostCreationState.getPost())
                .withImage(mPostCreationState.getImageFilePath(), mPostCreationState.isTakenFromCamera())
                .withYoutubeVideoId(mPostCreationState.getYoutubeVideoId())
                .execute(new CreatePostSubscriber(getBaseActivity()));
    }

    private void updateStateWithViews() {
        // A fresh Post is built each time. Only gender and range index are taken from the state;
        // everything else comes from the widgets and the host activity.
        Post post = new Post();
        post.setContent(mMessageEditText.getText().toString().trim());
        Location location = getGeolocationActivity().getLocation();
        // A missing location is sent as Double.MAX_VALUE for both latitude and longitude.
        post.setLatitude(location == null ? Double.MAX_VALUE : location.getLatitude());
        post.setLongitude(location != null ? location.getLongitude() : Double.MAX_VALUE);
        post.setGender(mPostCreationState.getPost().getGender());
        // Each selection mapping here must match the reverse mapping in updateViewsWithState and
        // the position helpers used by the dialogs.
        post.setKind(mAnonImageButton.isSelected() ? PostKind.ANONYMOUS.toString() : PostKind.REGULAR.toString());
        // Selected visibility button means SCHOOL; unselected means OVERALL.
        post.setVisibility(mPostVisibilityImageButton.isSelected() ? PostVisibility.SCHOOL.toString() : PostVisibility.OVERALL.toString());
        // Here, unlike visibility, the selected button means PUBLIC_COMMENTS, and unselected means
        // PRIVATE_COMMENTS.
        post.setCommentsKind(mCommentsKindImageButton.isSelected() ?
                CommentVisibilityKind.PUBLIC_COMMENTS.toString() :
                CommentVisibilityKind.PRIVATE_COMMENTS.toString());
        // The stored value is an index; PostUtils turns it into the range the Post carries.
        post.setRange(PostUtils.getRangeByIndex(mPostCreationState.getRangeIndex()));

        // Only the Post is replaced. The image path, camera flag and YouTube id in the state are
        // left as they were.
        mPostCreationState.setPost(post);
    }

    private void updateViewsWithState() {
        // These lines are the reverse of updateStateWithViews: each button is selected when the
        // stored string equals the matching constant.
        mPostVisibilityImageButton.setSelected(PostVisibility.SCHOOL.toString().equals(mPostCreationState.getPost().getVisibility()));
        mCommentsKindImageButton.setSelected(CommentVisibilityKind.PUBLIC_COMMENTS.toString().equals(mPostCreationState.getPost().getCommentsKind()));
        updateGenderButton();
        mAnonImageButton.setSelected(PostKind.ANONYMOUS.toString().equals(mPostCreationState.getPost().getKind()));
        updateAnonImageButtonDrawable();
        // Index 4 is the one value shown unselected, matching OnRangeSelectListener.
        mPostRadiusImageButton.setSelected(mPostCreationState.getRangeIndex() != 4);
        updateAnonImageButton();
        // setText fires PostTextWatcher, so restoring text can schedule a link search and
        // re-enable sending.
        mMessageEditText.setText(mPostCreationState.getPost().getContent());

        // Sending starts disabled and is turned back on only when an image path or the text is
        // non-empty.
        mSendPostButton.setEnabled(false);
        if (!TextUtils.isEmpty(mPostCreationState.getImageFilePath())) {
            // A URL image is first fetched as raw GIF bytes for an animated GifDrawable. If that
            // load fails, it is loaded again as an ordinary image.
            if (mPostCreationState.isImageFromUrl()) {
                final String imageUrl = mPostCreationState.getImageFilePath();
                Glide.with(ApplicationState.getContext())
                        .load(imageUrl)
                        .asGif()
                        .toBytes()
                        .into(new SimpleTarget<byte[]>() {
                            @Override
                            public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                                try {
                                    GifDrawable gifFromBytes = new GifDrawable(resource);
                                    mImageView.setImageDrawable(gifFromBytes);
                                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                Glide.with(ApplicationState.getContext())
                                        .load(imageUrl)
                                        .into(mImageView);
                            }
                        });
            } else {
                final File file = new File(mPostCreationState.getImageFilePath());
                // This load is tied to the fragment's lifecycle, while the other loads here use
                // the application context.
                Glide.with(this).load(file).into(mImageView);
            }
            // Sending is enabled as soon as the load starts, before the image is on screen.
            mSendPostButton.setEnabled(true);
            mRemoveAttachedImageButton.setVisibility(View.VISIBLE);
        }

        // Text alone also enables sending.
        if (!TextUtils.isEmpty(mPostCreationState.getPost().getContent())) {
            mSendPostButton.setEnabled(true);
        }
    }


    private void saveState() {
        // The whole state, including image path and flags, is serialized with Gson.
        ApplicationState.getSharedPreferences().edit()
                .putString(STATE_KEY, new Gson().toJson(mPostCreationState))
                .apply();
        // The preview is written only when present. A preview saved earlier stays under its key
        // until CreatePostSubscriber removes it.
        if (mWebPreview != null) {
            ApplicationState.getSharedPreferences().edit()
                    .putString("webPreviewKey", new Gson().toJson(mWebPreview))
                    .apply();
        }
    }

    private void restoreState() {

        mPostCreationState = new PostCreationState();

        // An empty default means no draft is stored, and a new state is used.
        String state = ApplicationState.getSharedPreferences().getString(STATE_KEY, "");
        if (!TextUtils.isEmpty(state)) {
            mPostCreationState = new Gson().fromJson(state, PostCreationState.class);
        } else {
            mPostCreationState = new PostCreationState();
        }
        // mWebPreview is overwritten only when a saved preview exists; otherwise the in-memory
        // value is kept.
        String prevState = ApplicationState.getSharedPreferences().getString("webPreviewKey", "");
        if (!TextUtils.isEmpty(prevState)) {
            mWebPreview = new Gson().fromJson(prevState, WebPreview.class);
        }

    }

    private void updateAnonImageButton() {
        // Nothing changes before the user has loaded; GetUserSubscriber.onNext calls this again
        // afterwards.
        if (mUser != null) {
            if (!mAnonImageButton.isSelected()) {
                if (mUser.getAvatar() != null) {
                    Glide.with(ApplicationState.getContext())
                            .load(mUser.getAvatar().getMedium())
                            .fitCenter()
                            .error(R.drawable.avatar_placeholder)
                            .into(mUserPhotoImageView);
                } else {
                    mUserPhotoImageView.setImageResource(R.drawable.avatar_placeholder);
                }
            } else {
                // Any gender other than MALE gets the female anonymous icon.
                mUserPhotoImageView.setImageResource(mUser.getGender() == Gender.MALE ?
                        R.drawable.ic_anonymous_male :
                        R.drawable.ic_anonymous_female);
            }
        }
    }


    private void updateGenderButton() {
        // Upper-casing with Locale.ROOT makes stored names such as "male" match the constant names
        // under any device locale (a Turkish locale would otherwise turn "i" into a dotted
        // capital). An unknown name makes valueOf throw IllegalArgumentException; a null gender
        // throws NullPointerException.
        Gender gender = Gender.valueOf(mPostCreationState.getPost().getGender().toUpperCase(Locale.ROOT));
        // COMMON unselects the button and MALE or FEMALE select it. Any other value leaves the
        // selection as it was.
        switch (gender) {
            case COMMON:
                mGenderImageButton.setSelected(false);
                break;
            case MALE:
            case FEMALE:
                mGenderImageButton.setSelected(true);
                break;
        }
    }

    private void showGenderSelectionDialog() {
        SelectorDialog.create(R.array.broadcast_audience, R.string.limit_by_gender, getGenderPosition())
                .withItemSelectedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // The chosen index is used directly as a position in Gender.values(), so
                        // the broadcast_audience items must be in the enum's declaration order.
                        mPostCreationState.getPost().setGender(Gender.values()[index].toString());
                        updateGenderButton();
                    }
                })
                .show(getActivity().getSupportFragmentManager(), "");
    }

    private void showPostVisibilityDialog() {
        SelectorDialog.create(R.array.post_visibility, R.string.post_visibility_title, getPostVisibilityPosition())
                .withItemSelectedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only position 1 selects the button, which updateStateWithViews maps to
                        // SCHOOL.
                        mPostVisibilityImageButton.setSelected(which == 1);
                    }
                })
                .show(getActivity().getSupportFragmentManager(), "");
    }

    private void showCommentsKindDialog() {
        SelectorDialog.create(R.array.comments_kind, R.string.comments_kind_title, getCommentsKindPosition())
                .withItemSelectedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 selects the button, which maps to PUBLIC_COMMENTS. This is
                        // the inverse of getCommentsKindPosition.
                        mCommentsKindImageButton.setSelected(which == 0);
                    }
                })
                .show(getActivity().getSupportFragmentManager(), "");
    }

    private void selectImage() {
        ChooserDialog.create(R.array.source_image, R.string.source)
                .withItemSelectedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedPosition) {
                        // Position 0 uses the camera and needs camera and storage permission.
                        // Position 1 picks an existing image and needs storage permission. Other
                        // positions do nothing.
                        switch (selectedPosition) {
                            case 0:
                                requestCameraAndWriteStoragePermission(new PermissionGrantedListener() {
                                    @Override
                                    public void onAllGranted() {
                                        // onActivityResult reads SOURCE back from the returned
                                        // intent.
                                        startCropActivity(CropActivity.TAKE_PICTURE, true, 2);
                                    }
                                });
                                break;
                            case 1:
                                requestExternalStoragePermission(new PermissionGrantedListener() {
                                    @Override
                                    public void onAllGranted() {
                                        startCropActivity(CropActivity.CHOOSE_IMAGE, true, 2);
                                    }
                                });
                                break;
                        }
                    }
                })
                .show(getBaseActivity().getSupportFragmentManager(), "");
    }


    private void startCropActivity(int source, boolean needCrop, int destination) {
        // CropActivity receives the source, crop flag, destination and GIF permission as extras.
        // Its result returns through onActivityResult, which does not compare the request code
        // against 1.
        Intent intentCrop = new Intent(getActivity(), CropActivity.class);
        intentCrop.putExtra("SOURCE", source);
        intentCrop.putExtra("NEED_CROP", needCrop);
        intentCrop.putExtra("DESTINATION", destination);
        intentCrop.putExtra("ALLOW_GIF", true);
        startActivityForResult(intentCrop, 1);
    }

    private GeolocationActivity getGeolocationActivity() {
        // The cast throws ClassCastException if the host is not a GeolocationActivity.
        return ((GeolocationActivity) getActivity());
    }

    private int getGenderPosition() {
        // Returns the index of the stored gender in Gender.values(), which becomes the dialog's
        // preselected item.
        for (int i = 0; i < Gender.values().length; i++) {
            Gender gender = Gender.values()[i];
            if (gender.equals(Gender.valueOf(mPostCreationState.getPost().getGender().toUpperCase(Locale.ROOT))))
                return i;
        }
        return 0;
    }

    private int getPostVisibilityPosition() {
        // Selected maps to item 1, the inverse of the visibility dialog's handler.
        return mPostVisibilityImageButton.isSelected() ? 1 : 0;
    }

    /**
     * Selected maps to item 0, because for comments the selected state means public.
     */
    private int getCommentsKindPosition() {
        return mCommentsKindImageButton.isSelected() ? 0 : 1;
    }

    @Override
    public void onTipsEnd() {
        // Only acts while the fragment is visible. It stops the tips and switches the window to
        // resize mode before asking for the keyboard.
        if (isVisible()) {
            TipsManagerNew.getInstance().onStop();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The keyboard is requested 50 ms later. getActivity is checked again because the
            // fragment may detach in between.
            mMessageEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(mMessageEditText, 0);
                    }
                }
            }, 50);
        }
    }

    @Override
    public void onNextTip(TipsManagerNew.TipEntity view) {

    }

    /**
     * Saves the chosen index and ignores the radius value. The post's range is only updated by the
     * next updateStateWithViews.
     */
    private class OnRangeSelectListener implements RangeDialog.OnRangeSelectListener {

        @Override
        public void onRangeSelected(double radius, int rangeIndex) {
            // For example, index 2 selects the button, and index 4 clears it.
            mPostCreationState.setRangeIndex(rangeIndex);
            if (rangeIndex == 4) {
                mPostRadiusImageButton.setSelected(false);
            } else {
                mPostRadiusImageButton.setSelected(true);
            }
        }
    }

    /**
     * Only onTextChanged does work; it drives the send button and link detection.
     */
    private class PostTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sending is enabled by any text, or by an image path.
            mSendPostButton.setEnabled(s.length() > 0 || !TextUtils.isEmpty(mPostCreationState.getImageFilePath()));

            // Small edits are debounced by 1 s, and bigger ones are searched at once. Typing one
            // character (before 0, count 1) or deleting one (before 1, count 0) passes the test
            // and is delayed. Pasting 20 characters (count minus before is 20) or deleting a
            // 5-character selection (before 5 is more than count plus 1) fails it and searches
            // immediately.
            if (before <= count + 1 && count - before <= 2) {
                mSearchLinksRunnable.setString(s);
                mHandler.removeCallbacks(mSearchLinksRunnable);
                mHandler.postDelayed(mSearchLinksRunnable, 1000);
            } else {
                // Large edits such as pastes are scanned right away, without waiting for the
                // debounce.
                searchLinks(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }


    }

    private void searchLinks(CharSequence s) {
        // Null text is ignored. Otherwise only the first URL-shaped span is used.
        if (s != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(s);

            // A file the user attached is never replaced. Links are considered only when no image
            // is attached, or when the current image came from a URL.
            if (TextUtils.isEmpty(mPostCreationState.getImageFilePath()) ||
                    mPostCreationState.isImageFromUrl()) {
                if (matcher.find()) {
                    String url = s.subSequence(matcher.start(), matcher.end()).toString();

                    // The fetch is skipped when the link equals the task's current URL, so edits
                    // around the same link do not refetch it.
                    if (!TextUtils.equals(url, mWebPreviewTask.getUrl())) {
                        // Picking an image is blocked while a preview is pending. It is unblocked
                        // on error, and when the text no longer contains a link.
                        mSelectImageButton.setEnabled(false);
                        mWebPreviewTask
                                .withUrl(url)
                                .execute(new Subscriber<WebPreview>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        //if error, remove preview
                                        if (mPostCreationState.isImageFromUrl()) {
                                            mPostCreationState.setImageFilePath(null, false);
                                            mImageView.setImageDrawable(null);
                                        }
                                        // The YouTube id is cleared on any failure; the image is
                                        // cleared only if it came from a preview.
                                        mPostCreationState.setYoutubeVideoId(null);
                                        mSelectImageButton.setEnabled(true);
                                    }

                                    @Override
                                    public void onNext(WebPreview webPreview) {
                                        // The preview is kept for loadPreview and for saveState.
                                        mWebPreview = webPreview;
                                        loadPreview();
                                    }
                                });
                    }
                } else if (mPostCreationState.isImageFromUrl()) {
                    // The link was removed from the text, so its preview image, video id and
                    // remove button go with it.
                    mPostCreationState.setImageFilePath(null, false);
                    mImageView.setImageDrawable(null);
                    mSelectImageButton.setEnabled(true);
                    mPostCreationState.setYoutubeVideoId(null);
                    mRemoveAttachedImageButton.setVisibility(View.GONE);
                } else {
                    // With no link and no URL image, manual image selection is allowed again.
                    mSelectImageButton.setEnabled(true);
                }
            }
        }
    }

    private void loadPreview() {
        // Does nothing unless the preview has at least one image. Only the first image is used.
        if (mWebPreview != null && mWebPreview.getImages() != null && mWebPreview.getImages().size() > 0) {
            String url = mWebPreview.getImages().get(0).getUrl();
            WebPreviewImage image = mWebPreview.getImages().get(0);
            // The type is compared case-insensitively with "gif". Other images go through a
            // drawable load with a listener, while GIFs are decoded from bytes into an animated
            // GifDrawable.
            if (!image.getType().equalsIgnoreCase("gif")) {
                Glide.with(ApplicationState.getContext())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target,
                                                       boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                                           Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                           boolean isFirstResource) {
                                mRemoveAttachedImageButton.setVisibility(View.VISIBLE);
                                // The video id is stored only after the image has loaded and a
                                // YouTube provider is found. The id is taken from the first video.
                                if (mWebPreview.getVideos().size() > 0 && isFromYoutube()) {
                                    mPostCreationState.setYoutubeVideoId(
                                            mWebPreview.getVideos().get(0).getVideoId());
                                    // Tapping the image opens the video in WebViewActivity. Coming
                                    // back runs loadPreview again through onActivityResult.
                                    mImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("videoId", mWebPreview.getVideos().get(0).getVideoId());
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, START_WEBVIEW_FOR_RESULT);
                                        }
                                    });
                                }
                                return false;
                            }
                        })
                        .into(new GlideDrawableImageViewTarget(mImageView));
            } else {
                // GIF errors are only logged, and the remove button stays as it was.
                Glide.with(ApplicationState.getContext())
                        .load(url)
                        .asGif()
                        .toBytes()
                        .into(new SimpleTarget<byte[]>() {
                            @Override
                            public void onResourceReady(byte[] bytes,
                                                        GlideAnimation<? super byte[]> glideAnimation) {
                                try {
                                    GifDrawable gifFromBytes = new GifDrawable(bytes);
                                    mImageView.setImageDrawable(gifFromBytes);
                                    mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    mRemoveAttachedImageButton.setVisibility(View.VISIBLE);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }

            // The URL is recorded with fromUrl true right away, before either load finishes.
            // searchLinks and updateViewsWithState rely on that flag to treat it as a preview
            // image.
            mPostCreationState.setImageFilePath(url, true);
        }
    }


    /**
     * Holds the latest text for a delayed searchLinks call. setString must come before each post.
     */
    private class SearchLinksRunnable implements Runnable {

        private CharSequence string;

        public SearchLinksRunnable() {

        }

        public void setString(CharSequence s) {
            string = s;
        }

        @Override
        public void run() {
            searchLinks(string);
        }
    }


    /**
     * Matches "youtube" case-insensitively on any video, skipping empty providers. mWebPreview and
     * its video list must be non-null.
     */
    private boolean isFromYoutube() {
        for (WebPreviewVideo video : mWebPreview.getVideos()) {
            if (!TextUtils.isEmpty(video.getProvider())) {
                if (video.getProvider().equalsIgnoreCase("youtube")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delivers the current user. onStart re-runs it, so with the flag set, tips are re-initialized
     * on each start.
     */
    private class GetUserSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public GetUserSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();

            // Tips start only after the user request completes, and only when the legend dialog
            // did not take that role.
            if(isShowTipsFromUserSubscriber){
                setupTips();
            }
        }

        @Override
        public void onNext(User user) {
            // The photo is refreshed once the user is known, because updateAnonImageButton does
            // nothing while mUser is null.
            mUser = user;
            updateAnonImageButton();
        }
    }

    /**
     * Handles the create-post response: it announces the post, clears the form and closes the
     * screen.
     */
    private class CreatePostSubscriber extends BaseActivity.DefaultSubscriber<Post> {

        public CreatePostSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(Post post) {
            // The event is filled from the server's returned post, not from the local draft.
            EventPostCreated e = new EventPostCreated();
            e.setAnon(post.isAnonymous());
            e.setGender(post.getGender());
            e.setRange(post.getRange());
            e.setVisibility(post.getVisibility());
            // Posted sticky, so subscribers that register after this screen closes still receive
            // the event.
            EventBus.getDefault().postSticky(e);

            getBaseActivity().hideProgressDialog();
            // The new state and updateViewsWithState clear the form. finish then triggers onPause,
            // which copies the cleared widgets back and saves them as the draft.
            mPostCreationState = new PostCreationState();
            updateViewsWithState();
            AnalyticsUtils.postEvent(
                    "Post created",
                    "Create post",
                    "Post created", 1);
            AnalyticsUtils.postToCrashlytics("Post created");
            // The preview is dropped so a later draft does not restore it.
            ApplicationState.getSharedPreferences().edit().remove("webPreviewKey").apply();
            getActivity().finish();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // The progress dialog is closed so the user can retry. The draft is not reset on
            // error.
            hideProgressDialog();
        }
    }
}

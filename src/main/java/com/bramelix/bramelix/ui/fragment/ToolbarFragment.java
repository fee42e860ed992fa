/*
 * Base fragment that sets up a toolbar from the subclass layout and offers shared helpers: titles,
 * elevation, the navigation icon, opening a chat, runtime permission requests, and a subscriber
 * that opens the chat for a newly created conversation. onViewCreated calls the overridable
 * initToolbar. It looks up the toolbar, the title, the empty-list and retry views, and sets a
 * navigation icon that toggles the side menu when the host is MainMenuActivity. Subclasses that
 * override initToolbar call super first and then replace the icon or listener. setTitle works only
 * after initToolbar has found the title view. onPause hides any progress dialog.
 */
package com.bramelix.bramelix.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.ChatActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeDialog;
import com.bramelix.bramelix.utils.Utils;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class ToolbarFragment extends MainMenuFragment {

    /**
     * Assigned only in initToolbar, so setTitle needs the layout to contain tv_toolbar_title and
     * must not be called before onViewCreated.
     */
    private TextView mTitleTextView;

    protected Toolbar mToolbar;
    /**
     * Both views are assigned in initToolbar and stay null when the layout lacks retry_view or
     * tv_empty_list.
     */
    protected View mRetryView;
    protected View mEmptyListView;
    /**
     * Outlives the view: once set, by the first initToolbar or by setNavigationIcon, a recreated
     * view gets this same icon instead of the default ic_menu.
     */
    private Drawable mNavigationDrawable;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
    }

    protected void setTitle(String title){
        mTitleTextView.setText(title);
    }

    protected void setTitle(int titleId){
        mTitleTextView.setText(titleId);
    }

    /**
     * Does nothing when the layout has no toolbar, so subclasses may call it without checking.
     */
    protected void setToolbarElevation(float elevation){
        if(mToolbar != null){
            ViewCompat.setElevation(mToolbar, elevation);
        }
    }

    protected void initToolbar(View view){
        mToolbar = (Toolbar)view.findViewById(R.id.toolbar);
        mEmptyListView = view.findViewById(R.id.tv_empty_list);
        mRetryView = view.findViewById(R.id.retry_view);
        mTitleTextView = (TextView)view.findViewById(R.id.tv_toolbar_title);
        // The default menu icon is loaded only when no icon is stored yet, so an icon set earlier
        // through setNavigationIcon is kept.
        if(mNavigationDrawable == null){
            mNavigationDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_menu);
        }
        if(mToolbar != null){
            mToolbar.setNavigationIcon(mNavigationDrawable);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hosts that are not MainMenuActivity still show the icon, but tapping it does
                    // nothing.
                    if(getActivity() instanceof MainMenuActivity){
                        ((MainMenuActivity)getActivity()).toggleSideMenu();
                    }
                }
            });
        }
        // The dimension resource is already in pixels, and setToolbarElevation skips layouts
        // without a toolbar.
        setToolbarElevation(getActivity().getResources().getDimension(R.dimen.elevation));
    }

    @Override
    public void onPause() {
        // Runs on every pause, so a progress dialog shown for a pending request never stays up
        // after the user leaves; subclasses rely on this.
        hideProgressDialog();
        super.onPause();
    }

    /**
     * May be called before the view exists: the drawable is stored and applied by the next
     * initToolbar.
     */
    public void setNavigationIcon(Drawable navigationIconDrawable){
        mNavigationDrawable = navigationIconDrawable;
        if(mToolbar != null){
            mToolbar.setNavigationIcon(navigationIconDrawable);
        }
    }

    /**
     * Sends the conversation id, the interlocutor's medium avatar URL (an empty string when there
     * is no avatar) and the full name under fixed keys, which ChatActivity must read by the same
     * names.
     */
    public void openChatScreen(Conversation item) {
        Intent intentChatActivity = new Intent(getActivity(), ChatActivity.class);
        Bundle boundleChatActivity = new Bundle();
        boundleChatActivity.putInt("conversationId", item.getId());
        if (item.getInterlocutor().getAvatar() != null) {
            boundleChatActivity.putString("interlocutorAvatar", item.getInterlocutor().getAvatar().getMedium());
        } else {
            boundleChatActivity.putString("interlocutorAvatar", "");
        }
        boundleChatActivity.putString("fullName", UserHelper.getFullName(item.getInterlocutor()));
        intentChatActivity.putExtras(boundleChatActivity);
        startActivity(intentChatActivity);
    }

    protected void showOpenSettingsDialog(String message){
        // Tapping the positive button dismisses the dialog and then opens the app's permission
        // settings.
        NewPositiveNegativeDialog dialog = NewPositiveNegativeDialog.getDialog(message, getString(R.string.open_settings))
                .withOnOkClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(dialogInterface != null){
                            dialogInterface.dismiss();
                        }
                        Utils.openPermissionSettings(getBaseActivity());
                    }
                });
        dialog.show(getBaseActivity().getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
    }

    /**
     * With a single permission, requestEach emits one result. If granted, the listener runs. If
     * denied but a rationale should be shown, an explanation alert appears whose button restarts
     * this request, so the loop repeats until the user grants or chooses not to be asked again.
     * Otherwise the settings dialog is shown. The listener runs only on a grant.
     */
    protected void requestExternalStoragePermission(final PermissionGrantedListener listener) {
        final RxPermissions rxPermissions = new RxPermissions(getBaseActivity());
        rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            listener.onAllGranted();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            showAlert(getString(R.string.explain_write_storage_permission), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requestExternalStoragePermission(listener);
                                }
                            });
                        } else {
                            showOpenSettingsDialog(getString(R.string.please_enable_storage_permission_in_settings));
                        }
                    }
                });
    }

    /**
     * request emits one Boolean that is true only when camera and storage are both granted. On
     * denial, each missing permission gets either an explanation whose button restarts the whole
     * request, or the settings dialog when no rationale should be shown.
     */
    protected void requestCameraAndWriteStoragePermission(final PermissionGrantedListener listener) {
        final RxPermissions rxPermissions = new RxPermissions(getBaseActivity());
        // Logging is turned on only for this RxPermissions instance.
        rxPermissions.setLogging(true);
        rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    listener.onAllGranted();
                                } else if (!rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                                    rxPermissions.shouldShowRequestPermissionRationale(getBaseActivity(), Manifest.permission.CAMERA)
                                            .subscribe(new Action1<Boolean>() {
                                                @Override
                                                public void call(Boolean shouldShowRequest) {
                                                    if (shouldShowRequest) {
                                                        showAlert(getString(R.string.explain_camera_permission), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                requestCameraAndWriteStoragePermission(listener);
                                                            }
                                                        });
                                                    } else {
                                                        showOpenSettingsDialog(getString(R.string.please_enable_camera_permission_in_settings));
                                                    }
                                                }
                                            });
                                } else if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    rxPermissions.shouldShowRequestPermissionRationale(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe(new Action1<Boolean>() {
                                                @Override
                                                public void call(Boolean shouldShowRequest) {
                                                    if (shouldShowRequest) {
                                                        showAlert(getString(R.string.explain_write_storage_permission), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                requestCameraAndWriteStoragePermission(listener);
                                                            }
                                                        });
                                                    } else {
                                                        showOpenSettingsDialog(getString(R.string.please_enable_storage_permission_in_settings));
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                );
    }

    /**
     * Called only once every requested permission is granted; denial never reaches it.
     */
    public interface PermissionGrantedListener{
        void onAllGranted();
    }

    /**
     * Public so subclasses can pass it to conversation-creating tasks: it hides the progress
     * dialog on either outcome and opens the chat screen for the returned conversation.
     */
    public class CreateConversationSubscriber extends BaseActivity.DefaultSubscriber<Conversation> {
        public CreateConversationSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(final Conversation conversation) {
            super.onNext(conversation);
            hideProgressDialog();
            openChatScreen(conversation);
        }
    }
}

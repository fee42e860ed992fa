/*
 * Lets a user without a school email photograph a student card and send it for validation. The
 * add-photo view asks for camera and storage permissions, then starts CropActivity for a result
 * whose file path is shown in the image view. A result also enables the send button and disables
 * add-photo. Sending uploads that path with a progress dialog and, on success, shows an alert
 * whose OK goes back. fillViews instead shows a pending, unvalidated card already on the user and
 * leaves via a non-cancelable alert.
 */
package com.bramelix.bramelix.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.task.SendStudentCardPhotoTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.CropActivity;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.fragment.profile.edit.BaseEditFragment;
import com.bramelix.bramelix.utils.ImageUtils;

public class NoSchoolEmailFragment extends BaseEditFragment implements View.OnClickListener {

    private View mAddPhotoView;
    private ImageView mStudentCardPhotoImageView;
    private Button mSendButton;
    private SendStudentCardPhotoTask mSendStudentCardPhotoTask;

    /**
     * Set only by onActivityResult; sendRequest uploads whatever path it holds at the time.
     */
    private String mFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSendStudentCardPhotoTask = new SendStudentCardPhotoTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSendStudentCardPhotoTask.unsubscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_school_email, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mAddPhotoView = v.findViewById(R.id.add_photo);
        mStudentCardPhotoImageView = (ImageView) v.findViewById(R.id.iv_student_card);
        mSendButton = (Button) v.findViewById(R.id.btn_send_request);

        mAddPhotoView.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
    }

    @Override
    protected void fillViews() {
        // All three must hold: a card photo exists, it is still pending, and the user is not yet
        // validated; otherwise the screen stays open for a new photo.
        if (mUser.getStudCardPhoto() != null && mUser.getStudCardPhoto().isPending() && !mUser
                .isValidated()) {
            Glide.with(this).load(mUser.getStudCardPhoto().getAvatar().getMedium())
                    .into(mStudentCardPhotoImageView);
            NewAlertDialog dialog = NewAlertDialog.getAlertDialog(getString(R.string
                    .student_card_sent_message));
            dialog.withOnOkClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
            // Not cancelable, so the OK button, which goes back, is the only way to leave the
            // dialog.
            dialog.setCancelable(false);
            dialog.show(getChildFragmentManager(), "");
        }
    }

    @Override
    protected void initToolbar(View v) {
        super.initToolbar(v);
        setTitle(R.string.validation_screen_title);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable
                .ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_photo:
                requestCameraAndWriteStoragePermission(new PermissionGrantedListener() {
                    @Override
                    public void onAllGranted() {
                        getStudentCardPhoto();
                    }
                });
                break;
            case R.id.btn_send_request:
                handleSendRequestClick();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // isAdded is checked here and again inside the runnable because the fragment can be
        // detached before the posted code runs.
        if (resultCode == Activity.RESULT_OK && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // The "FILE_PATH" extra set by CropActivity is kept for the later upload
                        // and decoded for the preview.
                        mFilePath = returnedIntent.getStringExtra("FILE_PATH");
                        Bitmap bitmap = ImageUtils.getImageFromPath(mFilePath, getContext());
                        mStudentCardPhotoImageView.setImageBitmap(bitmap);
                        mSendButton.setEnabled(true);
                        // After one photo is taken, add-photo is disabled and only sending is
                        // possible on this visit.
                        mAddPhotoView.setEnabled(false);
                    }
                }
            });
        }
    }

    private void handleSendRequestClick() {
        sendRequest();
    }

    private void sendRequest() {
        showProgressDialog();
        mSendStudentCardPhotoTask.addPhotoFilePath(mFilePath).execute(new 
                SendPhotoSubscriber((BaseActivity) getActivity()));
    }

    private void getStudentCardPhoto() {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("SOURCE", CropActivity.TAKE_PICTURE);
        intent.putExtra("NEED_CROP", false);
        intent.putExtra("DESTINATION", 2);
        // onActivityResult does not compare the request code, so any RESULT_OK delivered to this
        // fragment is treated as the card photo.
        startActivityForResult(intent, 1);
    }

    private class SendPhotoSubscriber extends BaseActivity.DefaultSubscriber<Void> {
        public SendPhotoSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            // The progress dialog is hidden on error as well as on completion, so it never stays
            // on screen after the request ends.
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            hideProgressDialog();
            showAlert(getString(R.string.student_card_sent_message), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
        }
    }
}

/*
 * Shows the server's notification preferences as switches and sends each user toggle back to the
 * server, plus one sound switch whose value is kept on the device. onResume fetches the settings
 * into mCurrentSettings and redraws the switches. A toggle changes one flag in that object, sends
 * the whole object, and the reply redraws the switches again. Fetch and save both report through
 * NotificationSettingsSubscriber, and the isPressed checks keep redraws done in code from sending
 * requests.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.NotificationSettings;
import com.bramelix.bramelix.task.settings.ChangeNotificationSettingsTask;
import com.bramelix.bramelix.task.settings.GetNotificationSettingsTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.fragment.ToolbarFragment;
import com.bramelix.bramelix.utils.SoundNotificationPreferencesManager;

public class NotificationSettingsFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener{

    private SwitchCompat mScPostMention, mScLikes, mScComments, mScMessages, mScPublicCommentsMention,
            mScPostAfterLongPeriod, mScAnswerInPrivateComment, mScNotificationSounds;

    /**
     * Last settings received from the server, null until the first fetch arrives. Toggles change
     * this object in place before it is sent, and updateSwitches and updateSettings do nothing
     * while it is null.
     */
    private NotificationSettings mCurrentSettings;

    private GetNotificationSettingsTask mGetSettingsTask;
    private ChangeNotificationSettingsTask mChangeSettingsTask;

    /**
     * Each kind names one server flag, and applySetting maps a kind to its setter. The sound
     * switch has no kind because its value is stored only on the device.
     */
    private enum SettingsKind{
        Messages,
        PostMention,
        Comments,
        Likes,
        PublicCommentMention,
        AnswersInPublicComment,
        PostsAfterLongPeriod
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tasks are created once per fragment instance, not per view, so they outlive view
        // recreation and are released only in onDestroy.
        mGetSettingsTask = new GetNotificationSettingsTask();
        mChangeSettingsTask = new ChangeNotificationSettingsTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.notification_settings);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mScPostMention = (SwitchCompat) view.findViewById(R.id.switch_post_mention);
        mScMessages = (SwitchCompat) view.findViewById(R.id.switch_message);
        mScLikes = (SwitchCompat) view.findViewById(R.id.switch_likes);
        mScComments = (SwitchCompat) view.findViewById(R.id.switch_comments);
        mScPublicCommentsMention = (SwitchCompat) view.findViewById(R.id.switch_public_comment_mentions);
        mScAnswerInPrivateComment = (SwitchCompat) view.findViewById(R.id.switch_answers_in_private_comments);
        mScPostAfterLongPeriod = (SwitchCompat) view.findViewById(R.id.switch_posts_after_long_period);
        mScNotificationSounds = (SwitchCompat) view.findViewById(R.id.switch_notification_sounds);
        // The stored sound state is applied before setupSwitches attaches the listener, so this
        // initial setChecked fires no callback and writes nothing back.
        mScNotificationSounds.setChecked(SoundNotificationPreferencesManager.getInstance().isSoundEnabled());
        setupSwitches();
    }

    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        // Runs on every resume, so the switches are redrawn from a fresh server copy each time the
        // screen comes back. The dialog is hidden in onCompleted or onError.
        mGetSettingsTask.execute(new NotificationSettingsSubscriber(getBaseActivity()));
    }

    private void setupSwitches(){
        mScPostMention.setOnCheckedChangeListener(this);
        mScMessages.setOnCheckedChangeListener(this);
        mScLikes.setOnCheckedChangeListener(this);
        mScComments.setOnCheckedChangeListener(this);
        mScPublicCommentsMention.setOnCheckedChangeListener(this);
        mScAnswerInPrivateComment.setOnCheckedChangeListener(this);
        mScPostAfterLongPeriod.setOnCheckedChangeListener(this);
        mScNotificationSounds.setOnCheckedChangeListener(this);
    }

    /**
     * The sound switch is left alone because it is not part of NotificationSettings. These
     * setChecked calls do reach onCheckedChanged, but the switches are not pressed at that moment,
     * so no save request is sent.
     */
    private void updateSwitches(){
        if(mCurrentSettings!=null){
            mScPostMention.setChecked(mCurrentSettings.isPostMention());
            mScMessages.setChecked(mCurrentSettings.isPrivateMessage());
            mScLikes.setChecked(mCurrentSettings.isLike());
            mScComments.setChecked(mCurrentSettings.isComment());
            mScPublicCommentsMention.setChecked(mCurrentSettings.isPublicCommentMention());
            mScAnswerInPrivateComment.setChecked(mCurrentSettings.isAnswerInPrivateComment());
            mScPostAfterLongPeriod.setChecked(mCurrentSettings.isPostAfterLongPeriod());
        }
    }

    /**
     * Before the settings have arrived, a toggle changes and sends nothing, and the switch keeps
     * its new position until the next redraw.
     */
    private void updateSettings(SettingsKind settingsKind, boolean isChecked){
        if(mCurrentSettings!=null){
            applySetting(settingsKind, isChecked);
            // The whole settings object is sent, not just the changed flag. The response goes
            // through the same subscriber, so the switches are redrawn from what the server
            // returns. A failed save puts the changed flag back before the switches are redrawn.
            final NotificationSettings sentSettings = mCurrentSettings;
            mChangeSettingsTask.withSettings(mCurrentSettings).execute(new NotificationSettingsSubscriber(getBaseActivity()){
                @Override
                public void onError(Throwable e) {
                    // The identity check skips the revert when another reply has already replaced
                    // mCurrentSettings, so an older failure does not flip a flag on newer data.
                    // For example, a toggle sets likes to true and the save fails. Likes is then
                    // set back to false, and super.onError redraws the switch unchecked.
                    if(mCurrentSettings == sentSettings){
                        applySetting(settingsKind, !isChecked);
                    }
                    super.onError(e);
                }
            });
        }
    }

    /**
     * Sets one flag on mCurrentSettings in place. Each of the seven kinds has its own case, so the
     * default branch leaves the settings unchanged.
     */
    private void applySetting(SettingsKind settingsKind, boolean isChecked){
        if(mCurrentSettings!=null){
            switch (settingsKind) {
                case Messages:
                    mCurrentSettings.setPrivateMessage(isChecked);
                    break;
                case PostMention:
                    mCurrentSettings.setPostMention(isChecked);
                    break;
                case Comments:
                    mCurrentSettings.setComment(isChecked);
                    break;
                case Likes:
                    mCurrentSettings.setLike(isChecked);
                    break;
                case PublicCommentMention:
                    mCurrentSettings.setPublicCommentMention(isChecked);
                    break;
                case AnswersInPublicComment:
                    // This kind sets the answer-in-private-comment flag, the one bound to
                    // switch_answers_in_private_comments.
                    mCurrentSettings.setAnswerInPrivateComment(isChecked);
                    break;
                case PostsAfterLongPeriod:
                    mCurrentSettings.setPostAfterLongPeriod(isChecked);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are released here, paired with their creation in onCreate.
        mGetSettingsTask.unsubscribe();
        mChangeSettingsTask.unsubscribe();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Server settings are only sent for user-initiated toggles, not programmatic updates
        switch (compoundButton.getId()) {
            case R.id.switch_message:
                if (compoundButton.isPressed()) {
                    updateSettings(SettingsKind.Messages, b);
                }
                break;
            case R.id.switch_post_mention:
                if (compoundButton.isPressed()) {
                    updateSettings(SettingsKind.PostMention, b);
                }
                break;
            case R.id.switch_likes:
                if (compoundButton.isPressed()) {
                    updateSettings(SettingsKind.Likes, b);
                }
                break;
            case R.id.switch_comments:
                if (compoundButton.isPressed()) {
                    updateSettings(SettingsKind.Comments, b);
                }
                break;
            case R.id.switch_public_comment_mentions:
                if (compoundButton.isPressed()) {
                    updateSettings(SettingsKind.PublicCommentMention, b);
                }
                break;
            case R.id.switch_answers_in_private_comments:
                if (compoundButton.isPressed()) {
                    updateSettings(SettingsKind.AnswersInPublicComment, b);
                }
                break;
            case R.id.switch_posts_after_long_period:
                if (compoundButton.isPressed()) {
                    updateSettings(SettingsKind.PostsAfterLongPeriod, b);
                }
                break;
            case R.id.switch_notification_sounds:
                // The sound switch is saved on the device with no pressed check, so any change to
                // it, including one made in code, is stored at once.
                SoundNotificationPreferencesManager.getInstance().setSoundEnabled(b);
                break;
            default:
                break;
        }
    }

    /**
     * Fetch and save share this subscriber. Each NotificationSettings it receives replaces
     * mCurrentSettings and redraws the switches.
     */
    private class NotificationSettingsSubscriber extends BaseActivity.DefaultSubscriber<NotificationSettings>{
        public NotificationSettingsSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            hideProgressDialog();
        }

        @Override
        public void onNext(NotificationSettings notificationSettings) {
            super.onNext(notificationSettings);
            mCurrentSettings = notificationSettings;
            updateSwitches();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideProgressDialog();
            // Redrawing on error returns the switches to mCurrentSettings. A toggle whose save
            // failed and was reverted therefore shows its previous position again.
            updateSwitches();
        }
    }
}

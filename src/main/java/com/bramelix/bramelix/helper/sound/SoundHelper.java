/*
 * Builds android.resource URIs from the package name and raw resource names, and plays the chat
 * sounds through a Ringtone. getInstance caches one shared instance.
 */
package com.bramelix.bramelix.helper.sound;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundHelper {

    /**
     * Set once by the first getInstance call; a context passed to later calls is ignored.
     */
    private static SoundHelper instance;
    Context context;

    public SoundHelper(Context context) {
        this.context = context;
    }

    /**
     * The application context is kept rather than the activity. A null activity leaves the context
     * null, and any URI method then throws a NullPointerException.
     */
    public SoundHelper(Activity activity) {
        if (activity != null) {
            this.context = activity.getApplicationContext();
        }
    }

    public static SoundHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SoundHelper(context);
        }

        return instance;
    }

    public Uri getInAppSoundUri() {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/inapp");
    }

    public Uri getOutAppSoundUri() {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/message_out_of_app");
    }

    public void pushChatIncomingSound() {
        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/message_chat_incoming");
        playNotificationSound(notificationSound);
    }

    public void pushChatSendSound() {
        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/message_chat_send");
        playNotificationSound(notificationSound);
    }

    /**
     * RingtoneManager returns null when it cannot load the URI, and nothing plays in that case.
     */
    private void playNotificationSound(Uri notificationSound) {
        Ringtone r = RingtoneManager.getRingtone(context, notificationSound);
        if (r != null) {
            r.play();
        }
    }
}

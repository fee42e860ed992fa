package com.bramelix.bramelix.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.task.BaseSubscriber;
import com.bramelix.bramelix.task.SendGcmKeyTask;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets this device's push token and registers it with the server for the current session. Started
 * by MainMenuActivity when the session is authorized.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken does network I/O; this runs on the service's worker thread.
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            new SendGcmKeyTask(token).execute(new BaseSubscriber<Void>());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get the push token", e);
        }
    }
}

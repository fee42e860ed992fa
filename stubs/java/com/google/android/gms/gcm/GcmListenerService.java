// Stand-in for Google Play services' GcmListenerService (not served here, and no Google servers to push from): hands each message GcmReceiver starts it with to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A push arrives as a "com.google.android.c2dm.intent.RECEIVE" broadcast to the app's package,
 * which GcmReceiver hands on by starting this service with the same action and extras: "from" is
 * the sender, every other extra is passed on as the data bundle. Messages are handled one at a
 * time on a worker thread, and the service stops itself once the last one started has been
 * handled.
 */
public abstract class GcmListenerService extends Service {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_FROM = "from";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
                    Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                    String from = data.getString(EXTRA_FROM);
                    data.remove(EXTRA_FROM);
                    onMessageReceived(from, data);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

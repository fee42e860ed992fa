// Stand-in for Google Play services' GcmReceiver (not served here, and no Google servers to push from): hands each push broadcast on to the app's GcmListenerService.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * A push is one "com.google.android.c2dm.intent.RECEIVE" broadcast to the app's package, with the
 * message as its extras. This receiver starts the app's own service that takes that action (its
 * GcmListenerService) with the same action and extras.
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(intent.getAction()).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(message, 0);
        if (service != null) {
            message.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
            if (intent.getExtras() != null) {
                message.putExtras(intent.getExtras());
            }
            context.startService(message);
        }
    }
}

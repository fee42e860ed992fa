/*
 * Checks that opening the main menu while signed in starts RegistrationIntentService, and that
 * running it leaves the server holding the device's push token for the signed-in user. Play
 * services and the store are installed as fake packages so the library treats them as available.
 * The started service is then run by hand, and the server's device map is read by reflection to
 * find the token's owner.
 */
package com.bramelix.bramelix.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.bramelix.backend.BackendServer;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationIntentServiceTest extends ScreenTestBase {

    /** Play services and the store, signed with the key the library checks for (the sandbox has neither). */
    private static void installPlayServices() throws Exception {
        // Reads the library's private static array of accepted signatures by reflection; its first
        // entry is used below.
        Field keys = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        keys.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        // A Signature built from those bytes lets both fake packages pass the library's signature
        // check.
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) keys.get(null))[0]));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The version code equals the one the library requires, so the services are not
            // reported as outdated.
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // Its advertising-id service can't be bound here.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Which user the server holds the device token for. */
    private static Object deviceOwner(String token) throws Exception {
        Field store = BackendServer.class.getDeclaredField("mStore");
        store.setAccessible(true);
        Object devices = store.get(sServer);
        Field field = devices.getClass().getDeclaredField("mDevices");
        field.setAccessible(true);
        synchronized (devices) {
            return ((Map<?, ?>) field.get(devices)).get(token);
        }
    }

    @Test
    public void mainMenuRegistersTheSignedInUsersDeviceToken() throws Throwable {
        installPlayServices();
        MainMenuActivity guest = open(MainMenuActivity.class, new Intent());
        // A guest opening the menu must start no service, since there is no user to register the
        // token for.
        assertNull(shadowOf(guest).getNextStartedService());

        signIn(createAccount("Eve"));
        MainMenuActivity activity = open(MainMenuActivity.class, new Intent());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is handed to
        // onHandleIntent directly.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        Context app = RuntimeEnvironment.getApplication();
        // Asking InstanceID for a token with the same sender id and scope yields the token the
        // service registered.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        // The registration reaches the server asynchronously, so this polls; the user id is boxed
        // to compare with the map's value.
        waitUntil(() -> Integer.valueOf(ApplicationState.getCurrentSession().getUserId()).equals(deviceOwner(token)));
    }
}

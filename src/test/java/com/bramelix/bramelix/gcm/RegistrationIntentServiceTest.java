package com.bramelix.bramelix.gcm;

import android.content.Context;
import android.content.Intent;

import com.bramelix.backend.BackendServer;
import com.bramelix.bramelix.AppTestBase;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The device has Play services (the sandbox has none): the availability check answers SUCCESS. */
@Config(shadows = RegistrationIntentServiceTest.PlayServicesPresent.class)
public class RegistrationIntentServiceTest extends AppTestBase {

    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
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
        MainMenuActivity guest = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertNull(shadowOf(guest).getNextStartedService());

        signIn(createAccount("Eve"));
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        Context app = RuntimeEnvironment.getApplication();
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        waitUntil(() -> Integer.valueOf(ApplicationState.getCurrentSession().getUserId()).equals(deviceOwner(token)));
    }
}

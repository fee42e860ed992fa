package com.bramelix.bramelix.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.bramelix.bramelix.utils.LocationUtils;
import com.bramelix.bramelix.utils.Utils;
import com.bramelix.bramelix.utils.events.GeolocationDisabledEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for screens that need the device location. While started it asks for the location
 * permission and follows the location, and it tells the subclass once, through
 * onLocationInitialized, when the first fix is known. When location is off or the permission is
 * refused it posts a sticky GeolocationDisabledEvent, which the feed shows as a message.
 */
public abstract class GeolocationActivity extends BaseActivity {

    private static final int LOCATION_PERMISSION_REQUEST = 1;

    private LocationManager mLocationManager;

    /**
     * Null until the first fix; after that it holds the latest one, also across onStop/onStart.
     */
    private Location mLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only the last provider going off means the user has turned geolocation off.
            if (!Utils.isLocationEnabled(GeolocationActivity.this)) {
                EventBus.getDefault().postSticky(new GeolocationDisabledEvent());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Runs after super.onStart, so the fragments are started when onLocationInitialized reaches
     * them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Utils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                EventBus.getDefault().postSticky(new GeolocationDisabledEvent());
            }
        }
    }

    /**
     * Listens on every provider, including disabled ones, so fixes start arriving as soon as the
     * user turns location on. Passive fixes come from other apps' requests and may be delivered
     * more often, down to the fast ceiling.
     */
    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        if (Utils.isLocationEnabled(this)) {
            // The newest last known fix stands in until the first update arrives.
            Location lastKnownLocation = null;
            for (String provider : mLocationManager.getAllProviders()) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnownLocation == null || location.getTime() > lastKnownLocation.getTime())) {
                    lastKnownLocation = location;
                }
            }
            if (lastKnownLocation != null) {
                updateLocation(lastKnownLocation);
            }
        } else {
            EventBus.getDefault().postSticky(new GeolocationDisabledEvent());
        }

        for (String provider : mLocationManager.getAllProviders()) {
            long interval = LocationManager.PASSIVE_PROVIDER.equals(provider)
                    ? LocationUtils.FAST_INTERVAL_CEILING_IN_MILLISECONDS
                    : LocationUtils.UPDATE_INTERVAL_IN_MILLISECONDS;
            mLocationManager.requestLocationUpdates(provider, interval, 0, mLocationListener);
        }
    }

    private void updateLocation(Location location) {
        boolean isFirstFix = mLocation == null;
        mLocation = location;
        if (isFirstFix) {
            onLocationInitialized(location);
        }
    }

    /**
     * Called once, with the first fix. Subclasses pass it on to the fragments that wait for it.
     */
    protected void onLocationInitialized(Location location) {
    }

    /**
     * May be null: no fix yet, location off, or the permission refused.
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * Opens the system location switch. Without the permission, the app's own settings page is
     * opened instead, since that is where location can be allowed for the app.
     */
    public void openGeolocationSettings() {
        if (Utils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            Utils.openPermissionSettings(this);
        }
    }
}

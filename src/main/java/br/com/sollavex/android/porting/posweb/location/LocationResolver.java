package br.com.sollavex.android.porting.posweb.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * Blocks the caller until the first fix, a user cancel or 30 s. Updates arrive on the main looper,
 * so getLastLocation must run off the main thread, or no fix can release the wait.
 */
public class LocationResolver {

    // The minimum distance to change Updates in meters
    private static final int MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

    // The minimum time between updates in milliseconds
    private static final int MIN_TIME_BW_UPDATES = 0;
    // In ms
    private static int LOCATION_TIMEOUT = 30 * 1000;
    // Checks for GPS and Network Location
    private LocationManager mLocationManager;
    // Store Location
    private AtomicReference<Location> mLocation = new AtomicReference<>(null);
    private Location oldLocation = null;
    // Location Listener
    private LocationListener mLocationListener;
    private PwBrowserContract.C2java.ScreenRunTime.Actions locationCallback;
    private AtomicReference<Integer> counter = new AtomicReference<>(0);
    private CountDownLatch countDownLatch = new CountDownLatch(1);

    public LocationResolver(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                counter.set(counter.get() + 1);
                // Keeps the most accurate fix seen; a smaller accuracy radius is better, and the
                // first fix is always taken.
                if (mLocation.get() == null || location.getAccuracy() < mLocation.get().getAccuracy()) {
                    mLocation.set(location);
                }

                // Releases the waiting getLastLocation. Later countDowns on a latch already at
                // zero do nothing.
                countDownLatch.countDown();
                Timber.d("mLocation -> Called");

                Timber.d("Provider = " + location.getProvider());
                Timber.d("Accuracy = " + location.getAccuracy());

                // After three fixes from either provider the updates are removed; the best of the
                // three stays in mLocation.
                if (counter.get() == 3) stopLocationService();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Timber.d("onStatusChanged -> new status = " + status);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Timber.d("onProviderEnabled -> provider " + provider + "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Timber.d("onProviderDisabled -> provider " + provider + "disabled");
            }
        };
    }

    /**
     * Sets the {@link PwBrowserContract.C2java.ScreenRunTime.Actions} notified when no provider is enabled.
     *
     * @param locationCallback
     */
    public void setLocationCallback(PwBrowserContract.C2java.ScreenRunTime.Actions locationCallback) {
        this.locationCallback = locationCallback;
    }

    /**
     * Called when user takes some action about stopping stight away or continue waiting
     *
     * @param isCanceled true if stopping stight away, false for continue waiting.
     */
    public void locationUserAction(boolean isCanceled) {
        // true releases the waiter at once; false leaves it waiting for a fix or the timeout.
        if (isCanceled) countDownLatch.countDown();
    }

    private void startLocationService() {
        boolean mGps_enabled = false;
        boolean mNetwork_enabled = false;
        // Cleared so a fix from an earlier call is neither returned nor compared against.
        mLocation.set(null);
        // exceptions will be thrown if provider is not permitted.
        try {
            mGps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            mNetwork_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Timber.d(ex);
        }
        Timber.d("GPS is enabled -> " + mGps_enabled);
        Timber.d("Network is enabled -> " + mNetwork_enabled);
        // With both providers off no updates are requested, so the wait lasts the full timeout
        // unless locationUserAction(true) arrives. locationCallback must be set before
        // getLastLocation is called.
        if (!mGps_enabled && !mNetwork_enabled) {
            locationCallback.onGpsAndNetworkDisabled();
        } else {
            // Zero time and distance ask for every update the provider produces.
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES,
                    mLocationListener, Looper.getMainLooper());

            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES,
                    mLocationListener, Looper.getMainLooper());

        }

    }

    /**
     * Stop using GPS listener
     * Must call this function to stop using GPS.
     */
    private void stopLocationService() {
        // Both providers were registered with the same listener, so this one call removes both.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Returns null when there is no fix, no cached fix and no earlier fallback location.
     */
    public Location getLastLocation() {
        // Requests location updates on the main looper, then waits for the first fix,
        // falling back to the last known or previous location.
        // A new latch on each call, since a CountDownLatch cannot be reset once it reaches zero.
        // It is made before the updates start, so a fix or user answer that comes at once counts.
        countDownLatch = new CountDownLatch(1);
        counter.set(0);
        startLocationService();
        Timber.d("Started waiting for Location......");

        try {
            // The result is ignored: a timeout and a release are treated the same, and only
            // mLocation decides the outcome.
            countDownLatch.await(LOCATION_TIMEOUT, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        stopLocationService();
        Timber.d("Stopped waiting for Location");
        // Fallback when no live fix arrived: choose between the last known GPS and network fixes.
        if (mLocation.get() == null) {
            if (mLocationManager != null) {
                Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                mLocation.set(gpsLocation);
                if (gpsLocation == null || networkLocation != null && networkLocation.getTime() > gpsLocation.getTime()) {
                    mLocation.set(networkLocation);
                }

                // oldLocation is updated only here, from cached fixes, never from live ones.
                if (mLocation.get() == null) {
                    mLocation.set(oldLocation);
                } else {
                    oldLocation = mLocation.get();
                }
            }
        }
        Location ret = mLocation.get();
        return ret;
    }



}

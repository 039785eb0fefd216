/*
 * Decides whether the device's current location lets the user proceed, and reports the outcome
 * through a LocationCallback or a blocking alert. startLocationCheck screens out TV devices and
 * disabled configurations, wraps the caller's callback, chooses a provider and calls
 * startUserLocationCheck. That method tries the last known fix and otherwise falls back to
 * checkLocationSettings, which requests live updates under a 25-second expiry timer. Each fix goes
 * through checkLocation: detection mode geocodes it, while status-update mode runs a
 * point-in-polygon geofence test and, if the fix is outside, geocodes it and matches the country
 * against a JSON list from client config. Public fields (callback, subscriptions, provider,
 * listener, mode) carry state between these steps, and clear and cancelRefreshExpiry release it.
 */
package com.symerex.client.connect.core.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.data.CountriesPermitted;
import com.symerex.client.connect.core.location.data.CountryInformation;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.LocationEvent;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.base.AppServices;
import app.base.AppStrings;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import d.a.a.a.b.analytics.Analytics;
import app.content.dictionary.Dictionary;
import app.error.code.ErrorCodeBuilder;
import app.di.AppComponent;
import app.location.CountriesPermittedType;
import app.location.LocationSettingsObserver;
import app.location.LocationStatusSubscriber;
import app.location.LocationUpdateListener;
import d.a.a.a.b.location.model.LocationState;
import d.a.a.a.b.location.model.UsBoundaries;
import app.analytics.RemoteLogHub;
import app.settings.AppConfigOverrides;
import app.image.PermissionDialog;
import app.alert.SimpleAlert;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.ScalarSynchronousSingle;
import rx.schedulers.Schedulers;

/**
 * Location Check
 * It includes a Geocoder or Geo-fence based dynamic location check function
 */
public class LocationChecker {
    /** Class name constant for logging. */
    public static final String TAG = "LocationChecker";

    /**
     * Permission Status
     */
    public enum LOCATION_PERMISSION_STATUS {
        /**
         * QUERY_SUCCESS only means geocoding succeeded; in status-update mode
         * checkPermittedCountry turns it into PERMITTED or NOT_PERMITTED, while detection mode
         * returns it as is.
         */
        PERMITTED, QUERY_SUCCESS, NOT_PERMITTED, MOCK_LOCATION_SERVICE_ENABLED, NO_LOCATION_AVAILABLE, NO_ADDRESS_FOUND, LOCATION_SERVICES_NOT_ENABLED
    }

    /**
     * Location Checker Mode
     */
    public enum LOCATION_MODE {
        /**
         * LOCATION_DETECTION geocodes the fix and returns the geocode status; STATUS_UPDATE tests
         * the geofence first and consults the permitted-country list only when the fix is outside
         * it.
         */
        LOCATION_DETECTION, STATUS_UPDATE
    }

    /**
     * Callback receiving the result of a location check
     */
    public interface LocationCallback {
        /**
         * cancelled is true when there is no Activity or the alert cannot be shown, and false when
         * a newer startLocationCheck supersedes this request.
         */
        void onFailure(boolean cancelled);
        /**
         * Read in startUserLocationCheck: only while this returns true does a missing last known
         * fix lead on to the settings check and live updates.
         */
        boolean isActive();
        /**
         * Also called directly, without any location lookup, when the check is skipped for TV
         * devices or by configuration.
         */
        void onSuccess();
    }
    /** Weak reference to Activity */
    public WeakReference<Activity> activityRef;

    /** Callback of the current location request */
    public LocationCallback locationCallback;

    /** Dialog while checking location */
    public PermissionDialog progressDialog;

    /** Context object */
    public final Context context;

    /** Location Provider */
    public String provider;

    /** Location Manager */
    public LocationManager locationManager;

    /** Location check mode */
    public LOCATION_MODE locationMode;

    /** Location listener */
    public LocationListener locationListener;

    /** Timer subscription */
    public Subscription expirySubscription;

    /** Skip last known recent Location check */
    public boolean skipLastKnown = false;

    /** Flag to handle permissions dialog being currently in use. **/
    public boolean checkingInProgress = false;

    /** Latest Current Location */
    public LocationState currentLocation = null;

    /** Subscription of location acquiring. */
    public Subscription locationSubscription;

    /**
     * Constructor for LocationChecker of Context object.
     * Note: don't keep refs to Activity object to avoid Memory leaks
     * @param context Context object
     */
    public LocationChecker(Context context) {
        // The context is used for the location system service, the Geocoder, UsBoundaries, string
        // resources and debug toasts.
        this.context = context;
    }

    /**
     * Check Location Criteria and if user needs to be blocked
     * It first tries to retrieve the last known recent Location if available
     * In absence of that it try to find new Location and gives up after set expiry timer has reached
     * @param activity Current Activity
     * @param callback Receives the result of the check
     * @param locationMode Location mode (Detection or Status)
     */
    public void startLocationCheck(Activity activity, LocationCallback callback, LOCATION_MODE locationMode) {
        // Without a callback there is nobody to report to, so no check starts and no field is
        // touched.
        if (callback == null) {
            return;
        }

        // A null Activity is reported as a cancelled failure before any field changes.
        if (activity == null) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "User Location Check. Activity null! Fail");
            callback.onFailure(true);
            return;
        }

        // TV devices skip the location check and succeed at once.
        if (AppManager.isTv()) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "User Location Check. TV Device! Return Success");
            callback.onSuccess();
            return;
        }

        // Comparing with Boolean.TRUE and FALSE by identity tolerates null overrides: with the
        // detection override on, only an explicit FALSE dynamic-check override skips the check and
        // null lets it proceed; with it off or null, the client config flag
        // enable_dynamic_location decides.
        if (Boolean.TRUE == AppConfigOverrides.LocationOverrides.getLocationDetectionOverride()) {
            if (Boolean.FALSE == AppConfigOverrides.LocationOverrides.getDynamicLocationCheck()) {
                callback.onSuccess();
                return;
            }
        } else {
            if (!AppServices.getClientConfig().getBoolean("enable_dynamic_location")) {
                callback.onSuccess();
                return;
            }
        }

        // A request still in flight is cancelled and its caller gets onFailure(false), meaning
        // superseded; this has to happen before locationCallback is replaced below, or the old
        // caller would never hear back.
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
            if (locationCallback != null) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Old Location Request! Return Failure for it.");
                locationCallback.onFailure(false);
            }
        }
        // The mode is set before the chain starts because checkLocation reads locationMode when a
        // fix arrives.
        this.activityRef = new WeakReference<>(activity);
        this.locationMode = locationMode;

        // The wrapper clears locationCallback and locationSubscription before delegating, so after
        // any outcome no request is pending and a later startLocationCheck will not fail this one
        // again as superseded.
        locationCallback = new LocationCallback() {
            @Override
            public void onFailure(boolean cancelled) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Callback onFailure");
                locationCallback = null;
                locationSubscription = null;
                callback.onFailure(cancelled);
            }

            @Override
            public void onSuccess() {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Callback onSuccess");
                locationCallback = null;
                locationSubscription = null;
                callback.onSuccess();
            }

            @Override
            public boolean isActive() {
                return callback.isActive();
            }
        };
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "initialize and start acquiring location");
        // Fetched lazily and kept for getLastKnownLocation, requestLocationUpdates and
        // cancelRefreshExpiry.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        locationCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        // Asks for coarse accuracy at medium power; passing false lets getBestProvider return a
        // provider even if it is disabled. The name is kept in provider for the last known lookup
        // and for live updates.
        provider = locationManager.getBestProvider(locationCriteria, false);
        // When no provider matches, GPS is used so later calls still get a non-empty provider
        // name.
        if (StringUtils.isEmpty(provider)) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Got empty provider! Setting default GPS provider");
            provider = LocationManager.GPS_PROVIDER;//Default GPS provider
        }
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, TextBuilders.newBuilderOf("Set location provider to - ").append(provider).toString());
        startUserLocationCheck();
    }

    /**
     * Check if provided location object is mocked or not
     * @param location Location object
     * @return Location object mocked or not
     */
    public final boolean isMockLocation(Location location) {
        // A null location counts as not mocked.
        if (location != null) {
            return location.isFromMockProvider();
        }
        return false;
    }

    /**
     * Clear State of dialog, subscriptions and location updates
     */
    public void clear() {
        RemoteLogHub.getInstance().logDebug(TAG, "Clearing out Location related subscription.");
        // Only releases resources and invokes no callback; locationCallback stays set, so the
        // retry button in showLocationAlert can restart the same request.
        checkingInProgress = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
            locationSubscription = null;
        }
        // Also removes the location listener and cancels the expiry timer.
        cancelRefreshExpiry();
    }

    /**
     * Check Location Now
     * Detection mode: Geocode Location to Zip Code using the Geocoder and check whether it is mocked
     * Status update mode: Check the Geofence and, if outside, check if App permits the geocoded country
     * by looking at permitted Locations List in Client Config
     * @param location Location to be checked
     * @return Dictates the status of the permission
     */
    public final Single<LOCATION_PERMISSION_STATUS> checkLocation(Location location) {
        // With no fix the result is NO_LOCATION_AVAILABLE in both modes, without geocoding or
        // geofencing.
        if (location == null) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Location is null! return NO_LOCATION_AVAILABLE status.");
            return ScalarSynchronousSingle.create(LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE);
        } else {
            // When every condition holds (location enabled, dynamic check on, no zip override,
            // latitude and longitude both set), the passed Location object itself is rewritten
            // with the override coordinates, so every later step sees them; Double.parseDouble
            // throws on a non-numeric override string.
            if (AppConfigOverrides.LocationOverrides.getLocationEnabled() == Boolean.TRUE
                    && AppConfigOverrides.LocationOverrides.getDynamicLocationCheck() == Boolean.TRUE && StringUtils.isEmpty(AppConfigOverrides.LocationOverrides.getOverrideZipCode())
                    && StringUtils.isNotEmpty(AppConfigOverrides.LocationOverrides.getLocationLatitude())
                    && StringUtils.isNotEmpty(AppConfigOverrides.LocationOverrides.getLocationLongitude())) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "LMAO Override Location - Lat/Long set!");
                location.setLatitude(Double.parseDouble(AppConfigOverrides.LocationOverrides.getLocationLatitude()));
                location.setLongitude(Double.parseDouble(AppConfigOverrides.LocationOverrides.getLocationLongitude()));
            }
        }
        // Checks run in order: a null state gives NO_LOCATION_AVAILABLE, then a set
        // locationEnabled flag (the value checkPermittedCountry treats as the mock marker) gives
        // MOCK_LOCATION_SERVICE_ENABLED. Only a QUERY_SUCCESS state is stored as currentLocation,
        // and the geocode status is returned without the country-list check.
        if (LOCATION_MODE.LOCATION_DETECTION == locationMode) {
            return ScalarSynchronousSingle.create(location).flatMap(this::geocodeLocation).flatMap(locationState -> {
                        if (locationState == null) {
                            return ScalarSynchronousSingle.create(LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE);
                        } else if (locationState.locationEnabled) {
                            return ScalarSynchronousSingle.create(LOCATION_PERMISSION_STATUS.MOCK_LOCATION_SERVICE_ENABLED);
                        }
                        if (locationState.permissionHolder.status == LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS) {
                            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, TextBuilders.newBuilderOf("Got Zipcode - ").append(locationState.regionName).toString());
                            setCurrentLocation(locationState);
                        }
                        return ScalarSynchronousSingle.create(locationState.permissionHolder.status);
                    }
            );
        } else { //STATUS UPDATE MODE
            //Proceed to GeoFence Check
            return ScalarSynchronousSingle.create(location).flatMap(this::checkGeofence).flatMap(isInside -> {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "isInsideMapPolygon (GeoFence): {}", isInside);
                // Inside any polygon the result is PERMITTED directly; checkGeofence has already
                // stored currentLocation and sent analytics for this case.
                if (isInside) {
                    return ScalarSynchronousSingle.create(LOCATION_PERMISSION_STATUS.PERMITTED);
                }

                //Outside boundaries. Check region
                return Single.<LocationState>create(subscriber -> {
                    // Outside the fence, the fix is geocoded with the same steps as
                    // geocodeLocation, and the state goes to checkPermittedCountry, which maps
                    // QUERY_SUCCESS to PERMITTED or NOT_PERMITTED.
                    LocationState locationState = new LocationState();
                    if (location == null) {
                        locationState.permissionHolder.status = LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE;
                    } else {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Acquiring nearby Address...");

                        List<Address> addresses = null;
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "GeoCoderAddress: latitude: {}, longitude: {}", latitude, longitude);
                        try {
                            // At most one address is requested. On any exception its message
                            // becomes the state's description and an error event is published,
                            // while addresses stays null so the no-address branch below runs.
                            addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        } catch (Exception ex) {
                            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, TextBuilders.appendThrowableMessage(ex, TextBuilders.newBuilderOf("Exception obtaining Location from Geocoder")));
                            locationState.permissionHolder.description = ex.getMessage();
                            RemoteLogHub.getInstance().eventBus.eventSubject.onNext(
                                    new ErrorEvent("location error",
                                            context.getString(AppStrings.exception_location_error_logging),
                                            "Navigation Error")
                            );
                        }

                        //addresses will be null - if the Address cannot be retrieved.
                        if (StringUtils.hasItems(addresses)) {
                            // Up to three address lines of the first result are joined with no
                            // separator, and missing lines are skipped.
                            Address address = addresses.get(0);
                            StringBuilder addressLine = new StringBuilder();
                            for (int i = 0; i < 3; i++) {
                                String line = address.getAddressLine(i);
                                if (line != null) {
                                    addressLine.append(line);
                                }
                            }

                            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Address:" + addressLine + ", PostalCode: " + address.getPostalCode() + ",code:" + address.getCountryCode() + ",CountryName:" + address.getCountryName());

                            // The full state replaces the default one, carrying QUERY_SUCCESS and
                            // whether the fix came from a mock provider.
                            locationState = new LocationState(addressLine.toString(), address.getPostalCode(),
                                    new CountryInformation(address.getCountryCode(), address.getCountryName()), LOCATION_PERMISSION_STATUS.QUERY_SUCCESS, latitude, longitude, isMockLocation(location));
                        } else {
                            // Without an address the coordinates are still recorded so later
                            // analytics can report them, and the status becomes NO_ADDRESS_FOUND.
                            locationState.latitude = latitude;
                            locationState.longitude = longitude;
                            ToastHelper.showDebugToast(context, "Invalid Address-ZipCode");
                            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "No address found!");
                            locationState.permissionHolder.status = LOCATION_PERMISSION_STATUS.NO_ADDRESS_FOUND;
                        }
                        // Order matters: a zip override sets regionName and forces QUERY_SUCCESS
                        // even when no address was found, then the invalid-zip override forces
                        // NO_ADDRESS_FOUND, so when both are set the invalid-zip one wins.
                        if (StringUtils.isNotEmpty(AppConfigOverrides.LocationOverrides.getOverrideZipCode())) {
                            locationState.regionName = AppConfigOverrides.LocationOverrides.getOverrideZipCode();
                            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, TextBuilders.newBuilderOf("LMAO Override for zip code is set to: ").append(locationState.regionName).toString());
                            locationState.permissionHolder.status = LOCATION_PERMISSION_STATUS.QUERY_SUCCESS;
                        }
                        if (Boolean.TRUE == AppConfigOverrides.LocationOverrides.getMockInvalidZip()) {
                            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "LMAO Override Invalid Zip error set!");
                            locationState.permissionHolder.status = LOCATION_PERMISSION_STATUS.NO_ADDRESS_FOUND;
                        }
                    }
                    // One non-null state is emitted per subscription, whichever branch ran.
                    subscriber.onSuccess(locationState);
                }).flatMap(this::checkPermittedCountry);
            });
        }
    }

    /**
     * Set Latest Current Location
     * @param locationState Location state
     */
    public final void setCurrentLocation(LocationState locationState) {
        // Null states are ignored, so currentLocation keeps the previous fix.
        if (locationState != null) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Current Location Set");
            this.currentLocation = locationState;
        }
    }

    /**
     * Load Last known Recent location async
     * @return Single emitting the last known location, or null
     */
    @SuppressLint("MissingPermission")
    public final Single<Location> getLastKnownLocation() {
        // skipLastKnown is one-shot: it is reset here, so only this call emits null and later
        // calls query the manager again.
        if (skipLastKnown) {
            skipLastKnown = false;
            return Single.create(subscriber -> subscriber.onSuccess(null));
        } else {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Trying Last known Location from Location Manager");
            return Single.create(subscriber -> {
                // The lookup runs at subscription time with the provider chosen in
                // startLocationCheck; the result, which may be null, is delivered only if the
                // subscriber is still subscribed.
                Location location = locationManager.getLastKnownLocation(provider);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onSuccess(location);
                }
            });
        }
    }

    /**
     * Check if Device location in within Geofenced boundary
     * @param location Location to check for
     * @return True - if location is inside else False
     */
    public final Single<Boolean> checkGeofence(Location location) {
        // Runs a ray-casting point-in-polygon test against each polygon from UsBoundaries and
        // stops at the first one that contains the point.
        return Single.create(subscriber -> {
            double latValue = location.getLatitude();
            double longValue = location.getLongitude();
            boolean isInside = false;
            List<double[][]> allPolygons = new UsBoundaries(context).polygons;
            // A missing or empty polygon list leaves isInside false, so status-update mode falls
            // through to the country lookup.
            if (StringUtils.isNotEmptyCollection(allPolygons)) {
                for (double[][] boundary : allPolygons) {
                    // First row holds the latitudes, second row the longitudes
                    int sum = boundary[0].length;
                    double arrLong[] = boundary[1];
                    double arrLat[] = boundary[0];
                    // k trails i and starts at the last vertex, so each pass tests the edge
                    // between vertices k and i, including the closing edge.
                    int k = sum - 1;
                    for (int i = 0; i < sum; i++) {
                        // An edge counts only if it straddles the point's longitude (strict on one
                        // end, inclusive on the other, so a shared vertex is counted once). The
                        // latitude where the edge meets that longitude is interpolated, and each
                        // crossing below the point flips isInside. Example: lat {0,0,10,10}, long
                        // {0,10,10,0}, point (5,5): edge 0–1 crosses at 0 < 5 and flips to true,
                        // edge 2–3 crosses at 10 with no flip, and the other edges don't straddle,
                        // so the point is inside.
                        if ((arrLong[i] < longValue && arrLong[k] >= longValue)
                                || (arrLong[k] < longValue && arrLong[i] >= longValue)) {
                            if (arrLat[i] + (longValue - arrLong[i]) / (arrLong[k] - arrLong[i]) * (arrLat[k] - arrLat[i]) < latValue) {
                                isInside = !isInside;
                            }
                        }
                        k = i;
                    }
                    // Bail if we find a match
                    if (isInside) {
                        // Because the loop stops at the first hit, isInside is still false
                        // whenever a new polygon starts, so the toggling for one polygon never
                        // carries into the next.
                        break;
                    }
                }
            }
            // A hit sends analytics labelled "geofence" and stores currentLocation with empty
            // address fields and QUERY_SUCCESS; a miss stores nothing.
            if (isInside) {
                sendLocationAnalytics("geofence", location.getLatitude(), location.getLongitude(), appendMockSuffix("yes", isMockLocation(location)));
                setCurrentLocation(new LocationState("", "", new CountryInformation(), LOCATION_PERMISSION_STATUS.QUERY_SUCCESS, location.getLatitude(), location.getLongitude(), isMockLocation(location)));
                subscriber.onSuccess(true);
            } else {
                subscriber.onSuccess(false);
            }
        });
    }

    /**
     * Check Location Settings and acquire a location if they allow it
     */
    public final Single<LOCATION_PERMISSION_STATUS> checkLocationSettings() {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Checking Location Settings");
        // LocationSettingsObserver acts as the OnSubscribe and emits whether location can be used;
        // checkingInProgress is reset as soon as that answer arrives.
        return Single.create((Single.OnSubscribe<Boolean>) new LocationSettingsObserver(this)).flatMap(isLocationAvailable -> {
            checkingInProgress = false;
            if (isLocationAvailable) {
                // Location Manager loading last known recent location
                return getLastKnownLocation().flatMap(location -> {
                    // This second last-known lookup runs through getLastKnownLocation again, so it
                    // returns null when skipLastKnown was set; a fix found here goes straight to
                    // checkLocation, otherwise live updates are requested.
                    if (location != null) {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Got Last known location from LocationManger");
                        return checkLocation(location);
                    } else {//Load from listener else
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "No Last known location from Location Manager");
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "requestLocationUpdate from LocationManager");
                        return Single.<Location>create(subscriber -> {
                            if (locationManager == null) {
                                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                            }
                            // The listener is handed this subscriber and is also kept in
                            // locationListener, so cancelRefreshExpiry can remove it later.
                            LocationUpdateListener updateListener = new LocationUpdateListener(this, subscriber);
                            locationListener = updateListener;
                            if (locationManager != null) {
                                // Updates are requested every 1000 ms with no minimum distance.
                                locationManager.requestLocationUpdates(provider, 1000L, 0.0F, updateListener);
                                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Location Refresh Expiry Subscription set for 25 seconds!");
                                // Any earlier timer is cancelled first so that only one expiry is
                                // pending.
                                if (expirySubscription != null) {
                                    expirySubscription.unsubscribe();
                                }
                                // If 25 seconds pass with the timer still subscribed, clear()
                                // drops the subscription, listener and timer, and a
                                // NO_LOCATION_AVAILABLE alert is shown from the main thread.
                                expirySubscription = Observable.timer(25L, TimeUnit.SECONDS)//Required to cancel Search for location
                                        .doOnNext(aLong -> {
                                            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "Location refresh expiry timer triggered");
                                            clear();
                                            showLocationAlert(LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE);
                                        })
                                        .subscribeOn(Schedulers.computation())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe();
                            } else {
                                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "requestLocationUpdates. LM is null!");
                                // With no manager, null is emitted, which checkLocation turns into
                                // NO_LOCATION_AVAILABLE.
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onSuccess(null);
                                }
                            }
                        }).flatMap(this::checkLocation);
                    }
                });
            }
            // Reached only when the settings observer emits false.
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Location Service not Available or not Allowed!");
            return ScalarSynchronousSingle.create(LOCATION_PERMISSION_STATUS.LOCATION_SERVICES_NOT_ENABLED);
        });
    }

    /**
     * User Initiated retry
     */
    public void onRetry(int retryCount) {
        // retryCount is not used; each retry restarts the whole chain from the last known
        // location.
        startUserLocationCheck();
    }

    /**
     * Clear out expiry subscription and location updates
     */
    public final void cancelRefreshExpiry() {
        RemoteLogHub.getInstance().logDebug(TAG, "Cancel Location Refresh Expiry Subscription");
        // Updates are removed only when both the manager and the listener exist; the
        // locationListener field itself stays set.
        if (locationManager != null && locationListener != null) {
            RemoteLogHub.getInstance().logDebug(TAG, "removeLocationUpdates");
            locationManager.removeUpdates(locationListener);
        }
        if (expirySubscription != null) {
            expirySubscription.unsubscribe();
            expirySubscription = null;
        }
    }

    /**
     * Show alert if Location failure occurs
     * @param status Status LOCATION_PERMISSION_STATUS that leads to failure
     */
    public void showLocationAlert(LOCATION_PERMISSION_STATUS status) {
        // Title and message are the same generic texts for every status; only the error code built
        // below varies.
        Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.appComponent).getClientDictionary();
        String title = dictionary.getString(AppStrings.no_location_generic_title);
        String message = dictionary.getString(AppStrings.no_location_generic_message);
        int actionId = AppStrings.no_location_retry;
        int httpStatus;
        // NO_ADDRESS_FOUND maps to 2, LOCATION_SERVICES_NOT_ENABLED to 3, and every other status
        // to 1, e.g. NO_LOCATION_AVAILABLE from the expiry timer.
        switch (status) {
            case NO_ADDRESS_FOUND:
                httpStatus = 2;
                break;
            case LOCATION_SERVICES_NOT_ENABLED:
                httpStatus = 3;
                break;
            default:
                httpStatus = 1;
                break;
        }
        SimpleAlert.SimpleAlertBuilder alert = new SimpleAlert.SimpleAlertBuilder();
        alert.title = title;
        alert.message = message;
        alert.setButtons(actionId, -1, -1);
        // The alert cannot be dismissed without pressing a button.
        alert.setCancelable(false);
        alert.transparent = true;
        ErrorCodeBuilder errorCodeBuilder = new ErrorCodeBuilder("LOC");
        errorCodeBuilder.httpStatus = httpStatus;
        alert.extraText = errorCodeBuilder.build();
        // Only a press reported as -1 acts: with a pending locationCallback the check restarts,
        // otherwise the detection manager runs a silent detection.
        alert.buttonListener = (button) -> {
            if (button == -1) {
                if (locationCallback != null) {
                    startUserLocationCheck();
                } else {
                    ((AppComponent.RestClientComponent) AppManager.appComponent).getLocationDetectionManager().triggerSilentDetection();
                }
            }
        };
        // Used when no Activity is current: a pending request fails as cancelled, otherwise a
        // silent detection is triggered instead.
        Runnable onShowFailedAction = () -> {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Failed to show blocking alert!");
            LocationCallback callback = this.locationCallback;
            if (callback != null) {
                callback.onFailure(true);
            } else {
                ((AppComponent.RestClientComponent) AppManager.appComponent).getLocationDetectionManager().triggerSilentDetection();
            }
        };
        if (AppManager.getCurrentActivity() != null) alert.show(AppManager.getCurrentActivity()); else onShowFailedAction.run();
    }

    /**
     * Trigger user location check
     */
    public final void startUserLocationCheck() {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "User Location Check initiated.");
        // The final status reaches LocationStatusSubscriber on the main thread.
        LocationStatusSubscriber statusSubscriber = new LocationStatusSubscriber(this);
        // Load Last known recent location
        locationSubscription = getLastKnownLocation().flatMap(location -> {
            // A missing fix leads to the settings check only while the caller is active; otherwise
            // null goes to checkLocation and yields NO_LOCATION_AVAILABLE without requesting
            // updates.
            if ((location == null) && locationCallback.isActive()) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "No Last known location provided by LocationManager!");
                return checkLocationSettings();
            } else {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Got Last known location from LocationManager");
                return checkLocation(location);
            }
        }).onErrorResumeNext(throwable -> {
            // Any error in the chain falls back to checking settings and requesting a live fix.
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, TextBuilders.appendThrowableMessage(throwable, TextBuilders.newBuilderOf("Error: No last known location provided by LocationManager!")));
            return checkLocationSettings();
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(statusSubscriber);
    }

    /**
     * Geocode location to pull Address and Zip from it
     * @param location Location retrieved after permission check
     * @return Locationstate containing the details
     */
    public final Single<LocationState> geocodeLocation(Location location) {
        return Single.create(subscriber -> {
            // Starts as a default state; with a null location that state is emitted carrying
            // NO_LOCATION_AVAILABLE.
            LocationState locationState = new LocationState();
            if (location == null) {
                locationState.permissionHolder.status = LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE;
            } else {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Acquiring nearby Address...");

                List<Address> addresses = null;
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "GeoCoderAddress: latitude: {}, longitude: {}", latitude, longitude);
                try {
                    // At most one result is asked for; on an exception the message is kept as the
                    // description, an error event is published and addresses stays null.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                } catch (Exception ex) {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, TextBuilders.appendThrowableMessage(ex, TextBuilders.newBuilderOf("Exception obtaining Location from Geocoder")));
                    locationState.permissionHolder.description = ex.getMessage();
                    RemoteLogHub.getInstance().eventBus.eventSubject.onNext(
                            new ErrorEvent("location error",
                                    context.getString(AppStrings.exception_location_error_logging),
                                    "Navigation Error")
                    );
                }

                //addresses will be null - if the Address cannot be retrieved.
                if (StringUtils.hasItems(addresses)) {
                    // Up to three lines of the first address are concatenated with no separator.
                    Address address = addresses.get(0);
                    StringBuilder addressLine = new StringBuilder();
                    for (int i = 0; i < 3; i++) {
                        String line = address.getAddressLine(i);
                        if (line != null) {
                            addressLine.append(line);
                        }
                    }

                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Address:" + addressLine + ", PostalCode: " + address.getPostalCode() + ",code:" + address.getCountryCode() + ",CountryName:" + address.getCountryName());

                    locationState = new LocationState(addressLine.toString(), address.getPostalCode(),
                            new CountryInformation(address.getCountryCode(), address.getCountryName()), LOCATION_PERMISSION_STATUS.QUERY_SUCCESS, latitude, longitude, isMockLocation(location));
                } else {
                    // Coordinates are kept even when no address was found, and the status becomes
                    // NO_ADDRESS_FOUND.
                    locationState.latitude = latitude;
                    locationState.longitude = longitude;
                    ToastHelper.showDebugToast(context, "Invalid Address-ZipCode");
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "No address found!");
                    locationState.permissionHolder.status = LOCATION_PERMISSION_STATUS.NO_ADDRESS_FOUND;
                }
                // The zip override runs before the invalid-zip override, so when both are set the
                // result is NO_ADDRESS_FOUND.
                if (StringUtils.isNotEmpty(AppConfigOverrides.LocationOverrides.getOverrideZipCode())) {
                    locationState.regionName = AppConfigOverrides.LocationOverrides.getOverrideZipCode();
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, TextBuilders.newBuilderOf("LMAO Override for zip code is set to: ").append(locationState.regionName).toString());
                    locationState.permissionHolder.status = LOCATION_PERMISSION_STATUS.QUERY_SUCCESS;
                }
                if (Boolean.TRUE == AppConfigOverrides.LocationOverrides.getMockInvalidZip()) {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "LMAO Override Invalid Zip error set!");
                    locationState.permissionHolder.status = LOCATION_PERMISSION_STATUS.NO_ADDRESS_FOUND;
                }
            }
            // One non-null state is emitted per subscription, so checkLocation receives a status
            // from every branch.
            subscriber.onSuccess(locationState);
        });
    }

    /**
     * Check from permitted countries list
     * Step 1: Check Permitted Status from List - currentLocation.permissionHolder.status
     * Step 2: check permitted List and send analytics
     * Step 3: Set Current Location
     * @param locationState Location State
     * @return Dictates the status of the permission
     */
    public final Single<LOCATION_PERMISSION_STATUS> checkPermittedCountry(LocationState locationState) {
        return Single.create(subscriber -> {
            // Statuses other than QUERY_SUCCESS, e.g. NO_ADDRESS_FOUND, pass through unchanged and
            // send no analytics.
            LOCATION_PERMISSION_STATUS returnStatus = locationState.permissionHolder.status;
            if ((returnStatus != LOCATION_PERMISSION_STATUS.QUERY_SUCCESS)) {
                subscriber.onSuccess(returnStatus);
            } else {
                // The permitted list comes from the locations_permitted client config JSON, parsed
                // by Gson into CountriesPermitted with the type supplied by
                // CountriesPermittedType.
                String permittedc = AppServices.getClientConfig().getString("locations_permitted");
                CountriesPermitted permitted = new Gson().fromJson(permittedc, new CountriesPermittedType(this).getType());
                boolean disabled = false;
                if (permitted != null && StringUtils.hasItems(permitted.countriesPermitted)) {
                    for (CountryInformation country : permitted.countriesPermitted) {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, TextBuilders.newBuilderOf("Countries Permitted List code:").append(country.countryCode).toString());
                        // Codes compare case-insensitively, e.g. a list entry "us" matches a
                        // geocoded "US". On the first match, analytics use the list entry's name
                        // with "yes", the state becomes currentLocation, and the loop stops.
                        if (country.countryCode.equalsIgnoreCase(locationState.country.countryCode)) {
                            disabled = true;
                            sendLocationAnalytics(country.countryName, locationState.latitude, locationState.longitude, appendMockSuffix("yes", locationState.locationEnabled));
                            setCurrentLocation(locationState);
                            break;
                        }
                    }
                    // disabled marks that a match was found: a match gives PERMITTED, while no
                    // match sends "no" analytics with the geocoded country name and gives
                    // NOT_PERMITTED.
                    if (disabled) {
                        returnStatus = LOCATION_PERMISSION_STATUS.PERMITTED;
                    } else {
                        sendLocationAnalytics(locationState.country.countryName, locationState.latitude, locationState.longitude, appendMockSuffix("no", locationState.locationEnabled));
                        returnStatus = LOCATION_PERMISSION_STATUS.NOT_PERMITTED;
                    }
                } else {
                    // A null or empty list also yields NOT_PERMITTED and sends "no" analytics.
                    sendLocationAnalytics(locationState.country.countryName, locationState.latitude, locationState.longitude, appendMockSuffix("no", locationState.locationEnabled));
                    returnStatus = LOCATION_PERMISSION_STATUS.NOT_PERMITTED;
                }
                subscriber.onSuccess(returnStatus);
            }
        });
    }

    /**
     * Append Mock location marker
     * @param condition Allowed or not allowed
     * @param locationEnabled Whether the location is mocked; if so the marker is appended to a non-null condition
     * @return New String with appended flag
     */
    public final String appendMockSuffix(String condition, boolean locationEnabled) {
        // Example: ("yes", true) gives "yes (M)", ("no", false) stays "no", and a null condition
        // is returned as null.
        return ((condition != null) && locationEnabled) ? TextBuilders.concatTwo(condition, " (M)") : condition;
    }

    /**
     * Send Location Analytics
     * @param country country
     * @param latitude Latitude
     * @param longitude Longitude
     * @param isMocked Mocked or real
     */
    public final void sendLocationAnalytics(String country, double latitude, double longitude, String isMocked) {
        // Coordinates are sent rounded to one decimal by the "#.#" pattern, e.g. 40.7128 becomes
        // "40.7" and -74.006 becomes "-74".
        Analytics.logLocationCheck(country,
                isMocked,
                new DecimalFormat("#.#").format(latitude),
                new DecimalFormat("#.#").format(longitude));
        // The tracker event is built and sent only when analytics is enabled; otherwise a warning
        // is logged.
        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
        } else {
            HitBuilders.HitBuilder builder = Analytics.createEventBuilder("location check", Analytics.locationInfo.getDimension(123)).setValue(1L)
                    .setLabel(Analytics.locationInfo.getDimension(124));
            Analytics.commonInfo.apply(builder);
            Analytics.deviceInfo.apply(builder);
            Analytics.locationInfo.apply(builder);
            Analytics.tracker.send(builder.build());
        }
        // In both cases the mock-label string is stored on the shared event context and a
        // LocationEvent is published.
        RemoteLogHub.getInstance().eventContext.locationInfo.ValidLocation = isMocked;
        RemoteLogHub.getInstance().eventBus.eventSubject.onNext(new LocationEvent());
    }
}

/*
 * Runs a user location check and reports the outcome through callbacks. checkLocation fails at
 * once when there is no activity and succeeds at once on a TV device. On the path that acquires a
 * location, it records the activity, mode and a wrapping callback, picks a provider and calls
 * requestLocation. requestLocation chains lastKnownLocation through LocationFilter and
 * LocationOperator onto the app scheduler into a ResultSubscriber. The fields
 * locationSubscription, callback, mode and provider are shared with those helper objects, so they
 * must be set before the chain starts. processLocation turns a Location into a status stream whose
 * steps depend on mode, and showPermissionError turns a status into a retryable dialog.
 */
package com.symerex.client.connect.core.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.hay.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.DataSource2;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.browse.LocationEvent;
import alert.MobiAlertDialog;
import com.symerex.client.util.StringUtils;

import java.lang.ref.WeakReference;

import rx.Observable;

import rx.Subscription;

import app.di2.AppComponent;

import app.disk.LocalizedStrings;

import prefs.ToastUtil;

import app.errors2.RequestTag;

import dialogs.AppDialog;

import handlers.ClickHandler;

import geo.LocationInfo;

import scheduling.SchedulerProvider;

/**
 * Location Checking Utility
 */
public final class LocationChecker {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Used in the shown code only to look up the LocationManager system service.
     */
    public final Context context;

    /**
     * Fetched from context the first time a check needs it, then reused by later checks.
     */
    public LocationManager locationManager;
    /**
     * cancelLocationRefresh removes this listener from locationManager, and only when both are
     * non-null.
     */
    public LocationUpdateListener locationListener;
    /**
     * Set by checkLocation; processLocation reads it to choose between the detection chain and the
     * status-update chain.
     */
    public LOCATION_MODE mode;

    /**
     * When set, the next lastKnownLocation call yields an empty source instead of asking the
     * LocationManager, and clears the flag so only that one call is affected.
     */
    public boolean lastLocationRequested = false;
    /**
     * Reset to false by clearLocationSubscription.
     */
    public boolean checking = false;
    /** Whether the checker is switched on; the graph (NetworkLocationFactory) builds it switched off. */
    public boolean enabled = true;
    /** True once a location has been set; LocationDetectionManager clears it on a reset. */
    public boolean isLocationReady = false;
    /**
     * Name returned by getBestProvider, or the GPS provider when that comes back empty.
     */
    public String provider;
    /**
     * The chain started by requestLocation; checkLocation unsubscribes it and fails its callback
     * before starting another, and the wrapping callback sets it to null when the request ends.
     */
    public Subscription locationSubscription;

    /**
     * Only replaced by non-null values, through setCurrentLocation.
     */
    public LocationInfo currentLocation = null;
    /**
     * Dismissed by clearLocationSubscription when it is non-null.
     */
    public MobiAlertDialog dialog;
    /**
     * Unsubscribed and set to null by cancelLocationRefresh.
     */
    public Subscription expirySubscription;
    /**
     * The wrapper installed by checkLocation; it sets itself to null before forwarding a result,
     * so a non-null value means a request is still pending.
     */
    public LocationCallback callback;
    /**
     * Held weakly so that a pending location request does not keep the activity reachable after
     * the activity is gone.
     */
    public WeakReference<Activity> activityRef;


    /**
     * Location Manager Permission Status
     */
    public enum LOCATION_PERMISSION_STATUS {
        PERMITTED, QUERY_SUCCESS,
        NOT_PERMITTED,
        MOCK_LOCATION_SERVICE_ENABLED,
        NO_LOCATION_AVAILABLE,
        NO_ADDRESS_FOUND,
        LOCATION_SERVICES_NOT_ENABLED
    }


    /**
     * Location Modes
     */
    public enum LOCATION_MODE {
        /**
         * LOCATION_DETECTION sends the location through ConnectTester after LocationOperator;
         * STATUS_UPDATE hands it to DataSource2 instead.
         */
        LOCATION_DETECTION, STATUS_UPDATE
    }

    /** Told once how a silent location request (LocationDetectionManager) ended. */
    public interface LocationResultListener {
        void onSuccess();

        void onFailure();
    }

    public interface LocationCallback {
        void onSuccess();

        void onFailure(boolean isPermissionError);

        /**
         * The wrapper built in checkLocation forwards this to the original caller, so the caller
         * decides whether a result is still wanted.
         */
        boolean isStillActive();
    }


    // Instantiation
    public LocationChecker(final Context context) {
        this.context = context;
    }


    /**
     * The message is stored in the shared log info before the LocationEvent is logged, so the
     * event carries this message; swapping the two calls would log the previous message.
     */
    public static void logLocation(final String message) {
        AppLogger.getInstance().appLogInfo.setLocationInfo(message);
        AppLogger.getInstance().logEvent(new LocationEvent());
    }


    /**
     * Expects provider, mode and callback to be set already, as checkLocation does; it replaces
     * locationSubscription without unsubscribing the previous chain.
     */
    public final void requestLocation() {
        AppLogger.getInstance().log("LocationChecker",
                "User Location Check initiated.");
        ResultSubscriber resultSubscriber = new ResultSubscriber(
                this);
        // The last known location is filtered and mapped into a result, then delivered on the app
        // scheduler to the ResultSubscriber, which holds this checker.
        locationSubscription = lastKnownLocation()
                .flatMap(new LocationFilter(this, 0))
                .map(new LocationOperator(this, 0))
                .observeOn(SchedulerProvider.scheduler())
                .subscribe(resultSubscriber);
    }


    /**
     * Runs a location check for activity in detection mode and tells resultListener how it ended:
     * a permission error and any other failure both count as a failure.
     */
    public final void requestLocation(Activity activity, final LocationResultListener resultListener) {
        checkLocation(activity, new LocationCallback() {
            @Override
            public void onSuccess() {
                resultListener.onSuccess();
            }

            @Override
            public void onFailure(boolean isPermissionError) {
                resultListener.onFailure();
            }

            @Override
            public boolean isStillActive() {
                // Always true, so the wrapper never treats this caller as gone.
                return true;
            }
        }, LOCATION_MODE.LOCATION_DETECTION);
    }

    /** {@link #requestLocation} for one playback's location check (app.drm.LocationCheckSource). */
    public final void getLocationResult(Activity activity, final LocationResultListener resultListener) {
        requestLocation(activity, resultListener);
    }

    /**
     * Can be called when nothing is pending, because each step checks for null first; the expiry
     * subscription is set to null, so a second call leaves it alone.
     */
    public final void cancelLocationRefresh() {
        AppLogger.getInstance()
                .log("LocationChecker",
                        "Cancel Location Refresh Expiry Subscription");
        if (locationManager != null && locationListener != null) {

            AppLogger.getInstance()
                    .log("LocationChecker", "removeLocationUpdates");
            locationManager.removeUpdates(locationListener);

        }
        if (expirySubscription != null) {
            expirySubscription.unsubscribe();
            expirySubscription = null;
        }
    }


    /**
     * Checks if location lookup is required
     *
     * @param activity       calling activity
     * @param callerCallback callback notified with the result
     * @param locationMode   mode of the lookup
     */
    public final void checkLocation(Activity activity,
                                    LocationCallback callerCallback,
                                    LOCATION_MODE locationMode) {
        // A missing activity is reported as a permission error, before any other check.
        if (activity == null) {
            AppLogger.getInstance()
                    .log("LocationChecker", "User Location Check. "
                            + "Activity null! Fail");
            callerCallback.onFailure(true);
            return;
        }
        // TV devices skip the location check entirely and are told success.
        if (AppManager.isTvDevice()) {
            AppLogger.getInstance()
                    .log("LocationChecker", "User Location Check. "
                            + "TV Device! Return Success");
            callerCallback.onSuccess();
            return;
        }
        Boolean detectionOverride = Boolean.TRUE;
        ToastUtil.readFlag(R.string.pref_config_location_detection_override);
        if (detectionOverride == null) {
            Boolean bypass = Boolean.FALSE;
            ToastUtil.Config.flag();
            if (bypass == null) {
                callerCallback.onSuccess();
                return;
            }
            // Only one request runs at a time: the pending chain is unsubscribed and its caller is
            // failed as a non-permission error before this request takes over.
            if (locationSubscription != null) {
                locationSubscription.unsubscribe();
                if (callback != null) {
                    AppLogger.getInstance()
                            .log("LocationChecker",
                                    "Old Location Request! Return Failure for it.");
                    callback.onFailure(false);
                }
            }

            activityRef = new WeakReference<>(
                    activity);

            mode = locationMode;
            // The wrapper clears callback and locationSubscription before forwarding, so a caller
            // that starts a new check from inside its handler does not have that new check fail
            // this finished request.
            callback = new LocationCallback() {
                @Override
                public void onFailure(final boolean isPermissionError) {
                    AppLogger.getInstance()
                            .log("LocationChecker", "Callback onFailure");
                    callback = null;
                    locationSubscription = null;
                    callerCallback.onFailure(isPermissionError);
                }


                @Override
                public boolean isStillActive() {
                    return callerCallback.isStillActive();
                }

                @Override
                public void onSuccess() {
                    AppLogger.getInstance()
                            .log("LocationChecker", "Callback onSuccess");
                    callback = null;
                    locationSubscription = null;
                    callerCallback.onSuccess();
                }


            };

            AppLogger.getInstance()
                    .log("LocationChecker",
                            "initialize and start acquiring location");
            // Looked up once and reused by later checks.
            if (locationManager == null) {
                locationManager =
                        (LocationManager) context.getSystemService(
                                Context.LOCATION_SERVICE);
            }

            // Coarse accuracy at medium power; getBestProvider is called with enabledOnly false,
            // so the returned provider may be one that is switched off.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            provider = locationManager
                    .getBestProvider(criteria, false);

            // case where getBestProvider did not return anything
            if (StringUtils.isEmpty(provider)) {
                // Falls back to the GPS provider when getBestProvider gives an empty result.
                AppLogger.getInstance().log("LocationChecker",
                        "Got empty provider! Setting default GPS "
                                + "provider");
                provider = LocationManager.GPS_PROVIDER;
            }

            AppLogger.getInstance()
                    .log("LocationChecker",
                            "Set location provider to - " + provider);

            // Starts the chain now that provider, mode and callback are set; the return keeps the
            // caller from also being told success below.
            requestLocation();
            return;
        }
        AppManager.dependencies.getAppPreferences();
        ToastUtil.Config.flag();
        // Reached without acquiring a location, so the caller is told success at once.
        callerCallback.onSuccess();
    }


    // Clears out dangling subscriptions and the location dialog
    public final void clearLocationSubscription() {
        AppLogger.getInstance().log("LocationChecker",
                "Clearing out Location related subscription.");
        // Clears the checking flag, dismisses any dialog, and drops the pending chain without
        // calling its callback, then cancels updates and the refresh expiry.
        checking = false;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
            locationSubscription = null;
        }
        cancelLocationRefresh();
    }


    /**
     * Finds the last known location
     *
     * @return Observable representing the last known location
     */
    @SuppressLint("MissingPermission")
    public final Observable<Location> lastKnownLocation() {
        Observable<Location>
                observable;
        // Consumes the flag: one call after it was set gives an empty observable, and the next
        // call asks the LocationManager again.
        if (lastLocationRequested) {
            lastLocationRequested = false;
            EmptyLocationSource emptySource = new EmptyLocationSource();
            observable = Observable.create(emptySource);
        } else {
            AppLogger.getInstance()
                    .log("LocationChecker",
                            "Trying Last known Location from Location Manager");
            LastKnownLocationSource lastKnownSource =
                    new LastKnownLocationSource(
                            this, 0);
            observable = Observable.create(lastKnownSource);
        }
        return observable;
    }


    /**
     * Checks location settings
     *
     * @return LOCATION_PERMISSION_STATUS Observable
     */
    public final Observable<LOCATION_PERMISSION_STATUS> checkLocationSettings() {
        AppLogger.getInstance()
                .log("LocationChecker", "Checking Location Settings");
        LocationSettingsSource settingsSource = new LocationSettingsSource(
                this);
        // The settings status from LocationSettingsSource is flat-mapped through LocationOperator
        // before it reaches the subscriber.
        return Observable.create(settingsSource).flatMap(
                new LocationOperator(this, 2));

    }


    /**
     * Sets current location
     *
     * @param location current location, ignored when null
     */
    public final void setCurrentLocation(final LocationInfo location) {
        // A null location leaves currentLocation and isLocationReady unchanged, so a failed lookup
        // cannot erase an earlier fix.
        if (location != null) {
            AppLogger.getInstance()
                    .log("LocationChecker", "Current Location Set");
            currentLocation = location;
            isLocationReady = true;
        }
    }


    /**
     * Shows Location permission error
     *
     * @param status Status
     */
    public final void showPermissionError(
            final LOCATION_PERMISSION_STATUS status) {
        // show AlertDialog here
        final LocalizedStrings strings = AppManager.dependencies.getLocalizedStrings();

        // Title and message are the same generic text for every status; only the error code
        // differs.
        String title = strings.getString(R.string.no_location_generic_title);
        String message = strings.getString(R.string.no_location_generic_message);
        int errorCode = 1;
        // For example, NO_ADDRESS_FOUND gives sequence 2, LOCATION_SERVICES_NOT_ENABLED gives 3,
        // and NOT_PERMITTED or any other status keeps 1, built into a LOC error code.
        switch (status) {
            case NO_ADDRESS_FOUND:
                errorCode = 2;
                break;
            case LOCATION_SERVICES_NOT_ENABLED:
                errorCode = 3;
                break;
            default:
                break;
        }
        final AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder();
        builder.title = title;
        builder.message = message;
        builder.setButton(R.string.no_location_retry, -1, -1);
        builder.applyDefaults();
        builder.dismissable = true;

        RequestTag errorCodeBuilder = new RequestTag("LOC");
        errorCodeBuilder.sequence = errorCode;
        builder.errorCode = errorCodeBuilder.build();

        // Cancel and retry both route back to this checker through handler objects that hold it.
        builder.onCancel = new LocationDialogHandler(this, 0);

        builder.onRetry = new ClickHandler(this, 6);

        // Shown on AppManager's current activity, not on the activity held in activityRef.
        builder.show(AppManager.getActivity());
    }


    /** Reports a location status to the user: the location error dialog for that status. */
    public final void notifyStatus(final LOCATION_PERMISSION_STATUS status) {
        // Logs, for example, "Location status: NO_ADDRESS_FOUND" before the dialog appears.
        logLocation("Location status: " + status);
        showPermissionError(status);
    }

    public final Observable<LOCATION_PERMISSION_STATUS>
    processLocation(final Location location) {
        // A null location short-circuits to a single NO_LOCATION_AVAILABLE status, without reading
        // mode.
        if (location == null) {
            AppLogger.getInstance().log("LocationChecker",
                    "Location is null! return NO_LOCATION_AVAILABLE "
                            + "status.");
            LOCATION_PERMISSION_STATUS resultstatus = LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE;
            return Observable.just(resultstatus);
        }

        ToastUtil.Config.override();
        Boolean override = Boolean.TRUE;
        if (override == null) {
            ToastUtil.Config.flag();
            if (override == null) {
                ToastUtil.Config.text();
                if (StringUtils.isEmpty(null)) {
                    ToastUtil.Config.override();
                    if (override.equals(null)) {
                        ToastUtil.readValue(R.string.pref_config_location_latitude);
                    }
                    if (StringUtils.isNumber(null)) {
                        ToastUtil.Config.override();
                        if (override.equals(null)) {
                            ToastUtil.readValue(R.string.pref_config_location_longitude);
                        }
                        if (StringUtils.isNumber(null)) {
                            AppLogger.getInstance()
                                    .log("LocationChecker",
                                            "LMAO Override Location - Lat/Long set!");
                            ToastUtil.Config.override();
                            if (override.equals(null)) {
                                ToastUtil.readValue(R.string.pref_config_location_latitude);
                            }
                            location.setLatitude(Double.parseDouble(null));
                            ToastUtil.Config.override();
                            if (override.equals(null)) {
                                ToastUtil.readValue(R.string.pref_config_location_longitude);
                            }
                            location.setLongitude(Double.parseDouble(null));
                        }
                    }
                }
            }
        }
        Observable<LOCATION_PERMISSION_STATUS> resultObservable;
        // mode comes from the latest checkLocation call; any other value, including null, takes
        // the status-update chain.
        if (LOCATION_MODE.LOCATION_DETECTION == mode) {
            resultObservable = Observable.just(location)
                    .flatMap(new LocationOperator(this, 1))
                    .flatMap(
                            new ConnectTester(this, 0));
        } else {
            // DataSource2 also receives the original location object directly, alongside the value
            // flowing through the chain.
            resultObservable = Observable.just(location)
                    .flatMap(new LocationOperator(this, 3))
                    .flatMap(new DataSource2(1, this, location));

        }
        return resultObservable;
    }
}

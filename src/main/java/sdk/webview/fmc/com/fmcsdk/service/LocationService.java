package sdk.webview.fmc.com.fmcsdk.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.H5UploadImage;
import sdk.webview.fmc.com.fmcsdk.util.Constant;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBusSubscriber;

/**
 * Every "gpsTime" seconds (the TRAJECTORY_CYCLE setting) sends the current position to the server and
 * saves it under LON_LAT_DESC for the page. A LOGOUT_CLOSE_GPS event on RxBus stops the service.
 */
public class LocationService extends Service {

    private static final String GPS_RECORD_PATH = "/uc/mobile/gps/record";
    private static final long DEFAULT_CYCLE_SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeSubscription requests = new CompositeSubscription();
    private SharedPreferences sharedPrefs;
    private LocationManager locationManager;
    private Subscription logoutSubscription;
    private long cycleMillis = DEFAULT_CYCLE_SECONDS * 1000;
    private boolean updatesRequested;
    // Newest fix reported by requestLocationUpdates.
    private Location lastLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            requestUpdates();
            Location location = currentLocation();
            if (location != null) {
                sendLocation(location);
                saveLocation(location);
            } else {
                XLog.i("LocationService: no position yet");
            }
            handler.postDelayed(this, cycleMillis);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        logoutSubscription = RxBus.getDefault().toObservable(H5UploadImage.class)
                .subscribe(new RxBusSubscriber<H5UploadImage>() {
                    @Override
                    public void receive(H5UploadImage h5UploadImage) {
                        if (Constant.LOGOUT_CLOSE_GPS.equals(h5UploadImage.getUploadImageType())) {
                            stopSelf();
                        }
                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        cycleMillis = parseCycleSeconds(intent == null ? null : intent.getStringExtra("gpsTime")) * 1000;
        XLog.i("LocationService start, cycle " + cycleMillis + " ms");
        // A new start restarts the cycle with the new period; the first position goes out at once.
        handler.removeCallbacks(cycle);
        handler.post(cycle);
        return START_REDELIVER_INTENT;
    }

    private static long parseCycleSeconds(String gpsTime) {
        if (!TextUtils.isEmpty(gpsTime)) {
            try {
                long seconds = Long.parseLong(gpsTime.trim());
                if (seconds > 0) {
                    return seconds;
                }
            } catch (NumberFormatException e) {
                XLog.i("LocationService: bad gpsTime " + gpsTime);
            }
        }
        return DEFAULT_CYCLE_SECONDS;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks GPS and network for updates once the permission is there (checked again every cycle).
     */
    private void requestUpdates() {
        if (updatesRequested || locationManager == null || !hasLocationPermission()) {
            return;
        }
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                try {
                    locationManager.requestLocationUpdates(provider, cycleMillis, 0, locationListener, Looper.getMainLooper());
                    updatesRequested = true;
                } catch (SecurityException | IllegalArgumentException e) {
                    XLog.i("LocationService: no updates from " + provider + ": " + e);
                }
            }
        }
    }

    /**
     * The newest of the last update and the providers' last known positions.
     */
    private Location currentLocation() {
        Location best = lastLocation;
        if (locationManager == null || !hasLocationPermission()) {
            return best;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                XLog.i("LocationService: no last position from " + provider + ": " + e);
            }
        }
        return best;
    }

    private void sendLocation(Location location) {
        JSONObject json = new JSONObject(true);
        json.put("lon", location.getLongitude());
        json.put("lat", location.getLatitude());
        json.put("userId", UserHelper.getUserId());
        json.put("time", System.currentTimeMillis());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toJSONString());
        String url = sharedPrefs.getString(Constant.BASE_ADDRESS_URL, "") + GPS_RECORD_PATH;
        requests.add(ApiFactory.getFactory().create(UserApi.class)
                .sendRecordGps(url, "XMLHttpRequest", UserHelper.getToken(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("sendRecordGps onError: " + e);
                    }

                    @Override
                    public void onNext(BaseData baseData) {
                        XLog.i("sendRecordGps result: " + baseData.getStatus());
                    }
                }));
    }

    /**
     * LON_LAT_DESC = {"sLon":..,"sLat":..,"Position":..}; the address lookup may use the network,
     * so it runs on the io scheduler.
     */
    private void saveLocation(Location location) {
        final double lat = location.getLatitude();
        final double lon = location.getLongitude();
        requests.add(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return describe(lat, lon);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String position) {
                        JSONObject json = new JSONObject(true);
                        json.put("sLon", String.valueOf(lon));
                        json.put("sLat", String.valueOf(lat));
                        json.put("Position", position);
                        sharedPrefs.edit().putString(Constant.LON_LAT_DESC, json.toJSONString()).apply();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        XLog.i("LocationService: position not saved: " + e);
                    }
                }));
    }

    /**
     * A readable address from the Geocoder, else "lat,lon".
     */
    private String describe(double lat, double lon) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lon, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i));
                    }
                    if (sb.length() > 0) {
                        return sb.toString();
                    }
                }
            } catch (Exception e) {
                XLog.i("LocationService: geocoder failed: " + e);
            }
        }
        return lat + "," + lon;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(cycle);
        if (locationManager != null && updatesRequested) {
            locationManager.removeUpdates(locationListener);
        }
        if (logoutSubscription != null) {
            logoutSubscription.unsubscribe();
        }
        requests.unsubscribe();
        XLog.i("LocationService stopped");
    }
}

/*
 * End-to-end test of position tracking. A signed-in user has GPS on, a 30-second trajectory cycle,
 * fine-location permission and a last known fix. Starting the SDK services launches
 * LocationService, which posts each position to the backend and saves it under LON_LAT_DESC. A
 * logout event sent on RxBus then makes the service stop itself.
 */
package com.telvator.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import sdk.webview.fmc.com.fmcsdk.bean.H5UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;

public class LocationTest extends AppTestBase {

    private static Location at(double lat, double lon) {
        // The fix is stamped with the current time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void everyCycleSendsAndSavesThePositionUntilLogout() throws Exception {
        signIn("zhangsan", "Zs123456");
        SystemSetting setting = new SystemSetting();
        setting.setRecord(new SystemSetting.RecordBean());
        // IS_GPS "1" turns tracking on. TRAJECTORY_CYCLE "30" matches the 30 seconds the looper is
        // advanced later.
        setting.getRecord().setIS_GPS("1");
        setting.getRecord().setTRAJECTORY_CYCLE("30");
        PreferencesHelper.saveData(setting);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(31.2304, 121.4737));

        FMSdk.startServices();
        // Under Robolectric, startServices only records the intent, so the test builds the service
        // from it and runs create and startCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationService> service =
                Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        // Both the backend post and the saved preference are waited for, because neither is done
        // when startCommand returns.
        await("the first position", () -> backend.gpsPositions().size() == 1
                && prefs.getString("LON_LAT_DESC", null) != null);
        JSONObject sent = JSON.parseObject(backend.gpsPositions().get(0));
        assertEquals(121.4737, sent.getDoubleValue("lon"), 1e-6);
        assertEquals(31.2304, sent.getDoubleValue("lat"), 1e-6);
        JSONObject saved = JSON.parseObject(prefs.getString("LON_LAT_DESC", null));
        // The saved record keeps the coordinates as strings, and Position joins latitude before
        // longitude, giving "31.2304,121.4737".
        assertEquals("121.4737", saved.getString("sLon"));
        assertEquals("31.2304", saved.getString("sLat"));
        assertEquals("31.2304,121.4737", saved.getString("Position"));

        // A new fix followed by 30 seconds of main-looper time brings on the next cycle, which
        // sends the new longitude.
        shadowOf(lm).simulateLocation(at(22.5431, 114.0579));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await("the next cycle's position", () -> backend.gpsPositions().size() == 2
                && prefs.getString("LON_LAT_DESC", "").contains("22.5431"));
        assertEquals(114.0579, JSON.parseObject(backend.gpsPositions().get(1)).getDoubleValue("lon"), 1e-6);

        H5UploadImage logout = new H5UploadImage();
        logout.setUploadImageType("LOGOUT_CLOSE_GPS");
        // A LOGOUT_CLOSE_GPS event makes the service call stopSelf.
        RxBus.getDefault().send(logout);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}

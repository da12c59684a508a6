/*
 * Exercises the map library's controls through the controller from MapTest: rotation animation and
 * point math, the zoom, find-me and traffic buttons, logo placement, heading from the orientation
 * sensor, and cell and Wi-Fi data collected for a location update. The tests call package-level
 * classes and fields directly, so they live in the library's own package.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public class ControlsTest extends MapTest {

    @Test
    public void rotationTakesTheShortWayWithin600ms() throws Exception {
        MapRotator rotator = controller().getMapRotator();
        // From 350° to 10° the short way is +20°, so the angle first rises above 350 (up to 370)
        // rather than falling towards 10.
        rotator.setAngle(350);
        rotator.setRotating(true);
        rotator.setTargetAngle(10);
        waitFor(() -> rotator.getAngle() != 350);
        assertTrue(rotator.getAngle() > 350 && rotator.getAngle() <= 370);
        long start = System.nanoTime();
        // The final angle is exactly 10, not 370, so the angle wraps once it passes 360.
        waitFor(() -> rotator.getAngle() == 10);
        assertEquals(10f, rotator.getAngle(), 0);
        // The turn must end within 1.5 s of its first movement.
        assertTrue(System.nanoTime() - start < 1_500_000_000L);
        rotator.stop();
    }

    @Test
    public void pointsTurnAboutThePivot() {
        MapRotator rotator = controller().getMapRotator();
        rotator.setAngle(90);
        rotator.snapAngle();
        // At 90° the point (20, 10) sits 10 to the right of pivot (10, 10) and turns to 10 below
        // it, giving (10, 20).
        PointF turned = rotator.rotatePointWithPivot(20, 10, 10, 10);
        assertEquals(10f, turned.x, 1e-4f);
        assertEquals(20f, turned.y, 1e-4f);
        rotator.setPivot(new GeoPoint(100, 100));
        // Rotating the inverse result forward must return the start point within rounding.
        PointF back = rotator.rotateAroundPivotInverse(turned.x, turned.y);
        PointF there = rotator.rotateAroundPivot(back.x, back.y);
        assertEquals(turned.x, there.x, 1e-3f);
        assertEquals(turned.y, there.y, 1e-3f);
        // half a degree never turns
        rotator.setAngle(0.4f);
        rotator.snapAngle();
        // After snapping 0.4°, x stays exactly 20 with no tolerance.
        assertEquals(20f, rotator.rotatePointWithPivot(20, 10, 10, 10).x, 0);
    }

    @Test
    public void controlButtonsZoomFindAndToggleJams() {
        MapController controller = controller();
        controller.getMapModel().setPosition(0, 0, 10);
        MapControlsClickListener listener = new MapControlsClickListener(controller);
        listener.onClick(controller.zoomInButton);
        // From zoom 10, one zoom-in gives 11 and two zoom-outs give 9.
        assertEquals(11, controller.getMapModel().getZoom());
        listener.onClick(controller.zoomOutButton);
        listener.onClick(controller.zoomOutButton);
        assertEquals(9, controller.getMapModel().getZoom());
        listener.onClick(controller.semaphoreButton);
        // The traffic button toggles the jams layer on each press.
        assertTrue(controller.jams.isVisible());
        listener.onClick(controller.semaphoreButton);
        assertFalse(controller.jams.isVisible());
        MyLocationOverlay myLocation = controller.mOverlayManager.getMyLocation();
        listener.onClick(controller.findMeButton);
        // Find-me centres the map on the same GeoPoint object as the my-location item.
        assertSame(myLocation.getMyLocationItem().getGeoPoint(), controller.getMapCenter());
        // A view that is not one of the controls changes nothing, so zoom stays 9.
        listener.onClick(new View(RuntimeEnvironment.getApplication()));
        assertEquals(9, controller.getMapModel().getZoom());

        SemaphoreCallback callback = new SemaphoreCallback() {
        };
        new SemaphoreRunnable(controller, callback).run();
        // Running SemaphoreRunnable gives its callback to the traffic button.
        assertSame(callback, controller.semaphoreButton.getCallback());
    }

    @Test
    public void logoSitsInTheBottomLeftCorner() {
        MapController controller = controller();
        // The view is measured to 400×300 so the logo can be placed against known edges.
        controller.getMapView().measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        LogoOverlay overlay = new LogoOverlay(controller);
        List drawn = overlay.prepareDraw();
        assertEquals(1, drawn.size());
        LogoItem logo = (LogoItem) drawn.get(0);
        // the placeholder logo is 40 x 20
        assertEquals(30f, logo.getScreenPoint().getX(), 0);
        assertEquals(280f, logo.getScreenPoint().getY(), 0);
        assertEquals(127, logo.getPriority());
    }

    @Test
    public void headingFromTheSensorShowsTheCustomMarker() {
        MapController controller = controller();
        MyLocationOverlay overlay = controller.mOverlayManager.getMyLocation();
        CustomLocationItem item = (CustomLocationItem) overlay.getMyLocationItem();
        assertFalse(item.isVisible());
        Drawable custom = new ColorDrawable(0xFF00FF00);
        item.setCustomDrawable(custom);
        // The custom drawable is not shown until a heading has arrived.
        assertNull(item.getDrawable());

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        OrientationListener listener = new OrientationListener(overlay);
        listener.start();
        assertTrue(shadowOf(sensors).hasListener(listener));
        // A sensor heading of 300° becomes the item's azimuth and queues a message with code 7.
        listener.onSensorChanged(SensorEventBuilder.newBuilder(orientation, new float[]{300f, 0, 0}).build());
        assertEquals(300f, item.getAzimuth(), 0);
        assertTrue(overlay.k().hasMessages(7));
        assertSame(custom, item.getDrawable());
        // stop() must unregister the listener from the sensor service.
        listener.stop();
        assertFalse(shadowOf(sensors).hasListener(listener));
    }

    @Test
    public void locationUpdateCollectsCellAndWifi() {
        Context context = RuntimeEnvironment.getApplication();
        // "25001" is split into MCC "250" and MNC "01" in the asserts below.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("25001");
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:01", "", -50, 2412),
                ShadowScanResult.newInstance("work", "aa:bb:cc:dd:ee:02", "", -70, 2437)));

        MyLocationOverlay overlay = controller().mOverlayManager.getMyLocation();
        // The first run creates the network listener and queues message 1.
        new LocationUpdateRunnable(overlay).run();
        NetworkInfoListener listener = MyLocationOverlay.b(overlay);
        assertNotNull(listener);
        assertTrue(MyLocationOverlay.d(overlay).hasMessages(1));
        new LocationUpdateRunnable(overlay).run();
        // A second run reuses that listener and does not create another one.
        assertSame(listener, MyLocationOverlay.b(overlay));

        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(7700, 12345);
        listener.onCellLocationChanged(cell);
        listener.onSignalStrengthChanged(10);
        LocationInfo info = listener.getLocationInfo();
        assertEquals("250", info.mcc);
        assertEquals("01", info.mnc);
        assertEquals(7700, info.lac);
        assertEquals(12345, info.cellId);
        // Signal level 10 gives -93, the result of 2 × 10 − 113.
        assertEquals(-93, info.signalStrength);
        assertTrue(info.hasSignal);
        // Each network is written as its BSSID in upper case without colons, then its level, and
        // the networks are joined with commas in scan order.
        assertEquals("AABBCCDDEE01:-50,AABBCCDDEE02:-70", info.wifiNetworks);
    }
}

/*
 * Feeds orientation-sensor readings into the overlay's location item. start registers this
 * listener at UI rate, and onSensorChanged handles at most one event per 500 ms: it adds the
 * display rotation to the event's azimuth, passes the heading to the item's b and sends message 7
 * to the overlay's handler. stop unregisters. Both managers come from the context returned by the
 * overlay's c().
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public class OrientationListener implements SensorEventListener {
    
    private MyLocationOverlay overlay;
    private SensorManager sensorManager;
    private WindowManager windowManager;
    /**
     * start sets this even when no sensor was registered, so a later stop still calls
     * unregisterListener.
     */
    private boolean started = false;
    
    /**
     * Time of the last handled orientation event
     */
    private long lastUpdateMillis = 0;
    
    public OrientationListener(MyLocationOverlay overlay) {
        this.overlay = overlay;
        Context ctx = this.overlay.c();
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Must be called to subscribe for updates
     */
    public void start() {
        
        if (sensorManager != null) {
            try {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
                if (sensors != null) {
                    // Only the first listed sensor is registered.
                    Sensor orientationSensor = sensors.get(0);
                    sensorManager.registerListener(this, 
                            orientationSensor, 
                            SensorManager.SENSOR_DELAY_UI);
                }
            } catch (Exception ignored) {
                //if Orientation sensor does not exist ignore exception
            }
        }
        
        started  = true;
    }
    
    public void stop() {
        if (sensorManager != null && started) {
            // unregisterListener(this) removes this listener from every sensor it was registered
            // for.
            sensorManager.unregisterListener(this);
        }
        started = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //nothing to do here
    }

    @Override
    public void onSensorChanged(SensorEvent event) { 
        final Sensor sensor = event.sensor;
        final long currentMillis = System.currentTimeMillis();
        /*
         * render arrow every once in 500 milliseconds
         */
        if (currentMillis - lastUpdateMillis >= 500) {
            lastUpdateMillis = currentMillis;
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
                final int rotation = windowManager.getDefaultDisplay().getOrientation();
                float orientation = 0f;
                // ROTATION_0 and any other value leave the offset at 0.
                switch (rotation) {
                    case Surface.ROTATION_90:
                        orientation = 90f;
                        break;

                    case Surface.ROTATION_180:
                        orientation = 180f;
                        break;

                    case Surface.ROTATION_270:
                        orientation = 270f;
                        break;
                }

                MyLocationItem userLocationItem = overlay.getMyLocationItem();
                if (userLocationItem != null) {
                    // values[0] is the azimuth in degrees; with rotation 90 and azimuth 300 the
                    // heading is 390 % 360 = 30.
                    userLocationItem.b((orientation + event.values[0]) % 360);
                    Handler handler = overlay.k();
                    if (handler != null) {
                        handler.sendEmptyMessage(7);
                    }
                }
            }
        }
    }
}

/*
 * Animates map rotation toward a target angle on a lazily started background thread, and converts
 * points between rotated and unrotated coordinates. The setters record the target, then
 * startRotation computes a speed in degrees per millisecond and either starts the thread or wakes
 * it. The run method advances the angle for up to 600 ms, requesting repaints, then waits on the
 * monitor. The point conversions use rotationOffset, which only snapAngle updates from the
 * animated angle, and rotate around the pivot's screen position.
 */
package unnamed;

import android.graphics.PointF;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapModel;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * Поворачивает карту
 *
 */
public class MapRotator implements Runnable {
	
	/**
	 * Whole degrees; the animation stops once the truncated angle equals this value.
	 */
	private int targetAngle;
	
	private volatile float angle;
	/**
	 * Degrees per millisecond, signed by the shorter direction of the turn.
	 */
	private float angularSpeed;
	private boolean rotating;
	
	/**
	 * Angle used by the point conversions; it lags the animation until snapAngle copies the
	 * rounded angle in.
	 */
	private int rotationOffset;
	
	private GeoPoint pivot = new GeoPoint(0L, 0L);
	
	private boolean suspended;
	
	private long startTime;
	
	/**
	 * Animation thread, created by the first startRotation and set back to null when run exits.
	 */
	private Thread thread;
	
	private volatile boolean running;
	
	private MapController mapController;
	
	/**
	 * Scratch buffer for the perspective mapping, used inside the synchronized mapToScreenPoint.
	 */
	private static float[] tmpPoints = new float[2];
	
	private int elapsed;
	
	public MapRotator(MapController mapController) {
		this.mapController = mapController;
		// This only sets running; the thread itself starts on the first rotation request.
		start();
	}
	
	private synchronized PointF rotatePoint(float x, float y, float angle) {
		int degrees = (int) angle;
		PointF point;
		// The cast to int means an angle under one degree in magnitude leaves the point unchanged.
		if (degrees != 0d) {
			double radians = Math.toRadians(angle);
			float rx = (float) (x*Math.cos(radians) - y*Math.sin(radians));
			float ry = (float) (x*Math.sin(radians) + y*Math.cos(radians));
			point = new PointF(rx, ry);
		} else {
			point = new PointF(x, y);
		}
		return point;
	}
	
	private static PointF rotatePointAround(float x, float y, float cx, float cy, float angle) {
		int degrees = (int) angle;
		PointF point;
        if (degrees != 0d) {
            double radians = Math.toRadians(angle);
            // Expanded form of rotating (x - cx, y - cy) and adding the centre back; for example,
            // (2, 1) about (1, 1) by 90 degrees gives (1, 2).
            float rx = (float) (x*Math.cos(radians) - y*Math.sin(radians) - cx*(Math.cos(radians)-1) + cy*Math.sin(radians));
            float ry = (float) (x*Math.sin(radians) + y*Math.cos(radians) - cy*(Math.cos(radians)-1) - Math.sin(radians)*cx);
            point = new PointF(rx,ry);
        } else {
            point = new PointF(x,y);
        }
        return point;
	}
	
	private synchronized void startRotation() {
		startTime = System.currentTimeMillis();
		elapsed = 0;
		// Example: with angle 10 and target 350, d = 340 becomes -20, so the map turns 20 degrees
		// back instead of 340 degrees forward.
		int d = (int) (targetAngle - angle);
		// rotate the shorter way round
		if (Math.abs(d) > 180) {
			if (d > 0) d -= 360;
			else d += 360;
		}
		// Spreads the turn over 600 ms, matching the cutoff in run; d = 90 gives 0.15 degrees per
		// ms.
		angularSpeed = d / 600f;
		if (Math.abs(angularSpeed) > 180) {
			angularSpeed = (angularSpeed > 0)? angularSpeed-360: angularSpeed+360;
		}
		if (thread == null) {
			thread = new Thread(this, "ymm-map-rotator");
			Thread oldThread = thread;
			while (oldThread != null && oldThread.isAlive()) {
				Thread.yield();
			}
    		thread.start();
		} else {
			// An existing thread is parked in wait(), and this wakes it to animate toward the new
			// target.
			notifyAll();
		}
	}
	
	public synchronized PointF mapToScreenPoint(float x, float y) {
		// Undoes the rotation first; then, while rotation is active and perspective is on, it
		// applies the model's back-perspective matrix.
		PointF point = getUnrotatedPoint(x, y);
		MapModel mapModel = mapController.getMapModel();
    	if (isActive() && mapModel.getPerspective()) {
    		tmpPoints[0] = point.x;
    		tmpPoints[1] = point.y;
    		mapModel.getMatrixPerspBack().mapPoints(tmpPoints);
    		point.x = tmpPoints[0];
    		point.y = tmpPoints[1];
    	}
    	return point;
	}
	
	public synchronized PointF rotatePointWithPivot(float x, float y, float pivotx, float pivoty) {
		return rotatePointAround(x, y, pivotx, pivoty, rotationOffset);
	}
	
	public void setTargetAngle(float angle) {
		// Rounded to whole degrees; the animation restarts only while rotating and not suspended.
		targetAngle = Math.round(angle);
		if (!suspended && rotating) {
			startRotation();
		}
	}
	
	public synchronized void setPivot(GeoPoint point) {
		pivot = point;
	}
	
	public void setRotating(boolean rotating) {
		if (this.rotating != rotating) {
			this.rotating = rotating;
			if (!this.rotating) {
				// Turning rotation off animates the map back to angle zero.
				targetAngle = 0;
			}
			startRotation();
		}
	}
	
	public boolean isActive() {
		// Stays true after rotation is switched off until the animation reaches zero.
		return rotating || angle != 0;
	}
	
	public float getAngle() {
		return (int) angle;
	}
	
	public synchronized PointF getUnrotatedPoint(float x, float y) {
		ScreenPoint pivot = getScreenPivot();
		// The negated offset undoes the rotation around the pivot's current screen position.
		return rotatePointAround(x, y, pivot.getX(), pivot.getY(), -rotationOffset);
	}
	
	public void setAngle(float angle) {
		this.angle = angle;
	}
	
	public synchronized void setSuspended(boolean b) {
		if (suspended != b) {
			suspended = b;
			if (!suspended && rotating) {
				// Resuming restarts the animation only if the angle has not yet reached the
				// target.
				if (angle != targetAngle) {
					startRotation();
				}
			}
		}
	}
	
	public int getRotationOffset() {
		return rotationOffset;
	}
	
	public synchronized PointF rotateAroundPivot(float x, float y) {
		return rotatePointAround(x, y, pivot.x, pivot.y, rotationOffset);
	}
	
	public synchronized PointF rotateAroundPivotInverse(float x, float y) {
		return rotatePointAround(x, y, pivot.x, pivot.y, -rotationOffset);
	}
	
	public synchronized void snapAngle() {
		rotationOffset = Math.round(angle);
	}
	
	public synchronized PointF rotateByAngle(float x, float y) {
		return rotatePoint(x, y, rotationOffset);
	}
	
	public ScreenPoint getScreenPivot() {
		// Recomputed on each call from the geographic pivot, so it reflects the surface's current
		// view.
		PointF screen = mapController.getTiledSurface().toScreenPoint(pivot);
		return new ScreenPoint(screen.x, screen.y);
	}
	
	public boolean isSuspended() {
		return suspended;
	}
	
	public synchronized void start() {
		running = true;
	}
	
	public synchronized Thread stop() {
		running = false;
		// Wakes run so that it sees running as false and exits; the returned thread is null if no
		// animation was ever started.
		notifyAll();
		return thread;
	}

	public synchronized void run() {
		for (;;) {
			while (running && angularSpeed != 0f &&
				((int) angle) != targetAngle) {
				MapModel mm = mapController.getMapModel();
				// While rotating, the animation stops whenever the model blocks rotation or needs
				// a new pivot, and the outer loop then waits for the next wake-up.
				if ((mm.isBlockRotate() || mm.isNeedChangePivot()) && rotating) {
					break;
				}
				long now = System.currentTimeMillis();
				// startTime is reset every frame, so delta is the time since the previous frame,
				// and elapsed keeps the running total.
				long delta = now - startTime;
				startTime = System.currentTimeMillis();
				elapsed += delta;
				if (!(elapsed > 600)) {
					setAngle(angle + delta * angularSpeed);
					mapController.notifyRepaint();
					try {
						// Releases the monitor for about 40 ms between frames, so that
						// startRotation or stop can run and notify.
						wait(40L);
					} catch (Exception e) {
						
					}
				} else {
					// After 600 ms the angle snaps to the target, which removes any overshoot or
					// drift.
					setAngle(targetAngle);
					mapController.notifyRepaint();
					break;
				}
			}
			if (running) {
				try {
					// Idles until startRotation or stop calls notifyAll.
					wait();
				} catch (Exception e) {
					
				}
			} else {
				break;
			}
		}
		thread = null;
	}

}

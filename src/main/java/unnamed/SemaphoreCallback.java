package unnamed;

/**
 * What the traffic button is handed on the UI thread.
 */
public interface SemaphoreCallback {
}

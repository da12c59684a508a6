/*
 * Wraps CoreApplication.deliverEvents in a Runnable so that the call can be scheduled.
 */
package unnamed;

import ru.yandex.core.CoreApplication;

public final class EventDeliverer implements Runnable {

	@Override
	public void run() {
		CoreApplication.deliverEvents();
	}

}

/*
 * Stand-in for the map library's core application: events posted to it wait until
 * deliverEvents() runs them.
 */
package ru.yandex.core;

import java.util.ArrayList;
import java.util.List;

public class CoreApplication {

    public static final List<Runnable> pendingEvents = new ArrayList<>();

    public static void deliverEvents() {
        List<Runnable> events;
        synchronized (pendingEvents) {
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (Runnable event : events) {
            event.run();
        }
    }
}

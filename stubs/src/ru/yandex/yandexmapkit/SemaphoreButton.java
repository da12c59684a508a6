/*
 * Stand-in for the map library's traffic-light button: it keeps the value handed to it.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.view.View;

import unnamed.SemaphoreCallback;

public class SemaphoreButton extends View {

    SemaphoreCallback callback;

    public SemaphoreButton(Context context) {
        super(context);
    }

    public void a(SemaphoreCallback callback) {
        this.callback = callback;
    }

    public SemaphoreCallback getCallback() {
        return callback;
    }
}

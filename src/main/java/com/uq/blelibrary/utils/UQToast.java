/*
 * Shows short toasts from any thread by posting each one to a Handler on the main looper. The
 * Application is looked up by reflection when the posted task runs. Gravity and offsets are read
 * at that same moment, so a setGravity call made after posting still takes effect.
 */
package com.uq.blelibrary.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts shown on the main thread, whatever thread asks, at the gravity last set.
 */
public final class UQToast {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * -1 means setGravity was never called, and the toast then keeps its default placement.
     */
    private static int gravity = -1;
    private static int xOffset;
    private static int yOffset;

    private UQToast() {
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        UQToast.gravity = gravity;
        UQToast.xOffset = xOffset;
        UQToast.yOffset = yOffset;
    }

    public static void showShortSafe(final String text) {
        MAIN.post(() -> {
            Application app = application();
            // If the reflective lookup fails, the toast is dropped without notice.
            if (app == null) {
                return;
            }
            Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            if (gravity != -1) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
        });
    }

    /**
     * The running application, which the callers do not hand in.
     */
    private static Application application() {
        try {
            // invoke takes null because currentApplication is static.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

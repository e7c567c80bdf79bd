package com.obderix.chinesetranslate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared steps of the tests: waiting for answers that arrive from background threads, and
 * following the activity an activity started, as Android would.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * ButterKnife ignores a tap until a main-looper task ends the previous tap's debounce; the end
     * of a test drops that task, so each test that taps bound views starts with taps enabled.
     */
    public static void enableClicks() {
        // Set by reflection on ButterKnife's private static flag, so a renamed field there breaks
        // every test that taps.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** A test's start: taps enabled, the server stand-in up, its counts and failures cleared. */
    public static void startClean() {
        enableClicks();
        StubServer.start();
        // Reset after start so each test counts requests from zero.
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline: background threads run in real time, not in looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles every round so results posted from background threads to the main looper run
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // Gives background threads time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts, as Android would, the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            // Unchecked: the caller's T must be the started class, or the caller's assignment
            // throws ClassCastException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start and resume, as a real launch would.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

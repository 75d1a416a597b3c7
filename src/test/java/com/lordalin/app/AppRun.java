package com.lordalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its host does: from the manifest's launcher intent, opening each activity that
 * a screen starts, and idling the main looper while OkHttp's threads wait for the stand-in.
 */
final class AppRun {
    private AppRun() {
    }

    /** Builds the launcher activity from the manifest's launcher intent and shows it. */
    static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return show(launch);
    }

    /** Opens the activity that {@code from} started last, as the system would. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getLocalClassName() + " started no activity");
        }
        return show(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts that {@code root} shows, depth first: each shown TextView's text. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.isShown() && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root.isShown() && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Lets the app's clock and the stand-in run until {@code done} holds, for 20 s at most. */
    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Lets the app's clock run for {@code millis} and the stand-in answer meanwhile. */
    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}

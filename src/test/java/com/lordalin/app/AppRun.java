package com.lordalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.comicimg.comicimgadapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as its host does: from the manifest's launcher intent, opening each activity that
 * a screen starts, and idling the main looper while OkHttp's threads wait for the stand-in.
 */
final class AppRun {
    /** The unlock answer of the stand-in's shipped settings (stubs/server/data/rw.json). */
    static final String ANSWER = "漫画123";

    /** The activities shown, bottom first, as the system keeps them. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    private AppRun() {
    }

    /** Installs a browser: an activity of {@code packageName} that views https links. */
    static void installBrowser(String packageName) {
        // Only the package manager learns of this component; no activity is built from it.
        ComponentName browser = new ComponentName(packageName, packageName + ".Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // Only https is matched, so a link of another scheme finds no browser.
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /** Builds the launcher activity from the manifest's launcher intent and shows it. */
    static Activity launch() throws Exception {
        // The stack is static and a test may launch more than once, so whatever an earlier launch
        // left is ended first.
        endAll();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return show(launch);
    }

    /** Starts the app from its launcher and opens the index that the splash starts. */
    static Activity startToIndex() throws Exception {
        Activity splash = launch();
        // The splash starts the index only later, so the looper runs until some activity has been
        // started.
        waitUntil("the index", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash);
    }

    /** Opens the activity that {@code from} started last, as the system would. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getLocalClassName() + " started no activity");
        }
        return show(intent);
    }

    /** Shows the activity of {@code intent} over the others, which stop; finished ones end. */
    @SuppressWarnings("unchecked")
    static Activity show(Intent intent) throws Exception {
        // The intent must name its component; an implicit one has a null component and fails here.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Finished activities are dropped first, so the check below looks at the real top.
        endFinished();
        // Only a resumed top is paused and stopped, so no activity is ever paused or stopped
        // twice.
        if (!stack.isEmpty() && state(stack.get(stack.size() - 1)) == Lifecycle.State.RESUMED) {
            stack.get(stack.size() - 1).pause().stop();
        }
        // setup takes the new activity through create, start, resume and visible.
        stack.add(Robolectric.buildActivity(screen, intent).setup());
        return stack.get(stack.size() - 1).get();
    }

    /** Ends the finished activities on top and starts again the one that they uncover. */
    static Activity back() {
        endFinished();
        // The uncovered activity was stopped when it was covered, so it is restarted. If ending
        // the finished ones empties the stack, this throws.
        return stack.get(stack.size() - 1).restart().start().resume().get();
    }

    private static void endFinished() {
        // Walks down from the top, so removing an entry never shifts the indexes still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                end(stack.remove(i));
            }
        }
    }

    /** Ends every activity shown, as the end of the app's process does; tests call it last. */
    static void endAll() {
        // Ends activities in the reverse of the order they were shown.
        while (!stack.isEmpty()) {
            end(stack.remove(stack.size() - 1));
        }
    }

    private static Lifecycle.State state(ActivityController<? extends Activity> screen) {
        return ((LifecycleOwner) screen.get()).getLifecycle().getCurrentState();
    }

    /**
     * Steps down only from the state the activity is in, e.g. a stopped one is only destroyed and
     * a destroyed one is left alone.
     */
    private static void end(ActivityController<? extends Activity> screen) {
        Lifecycle.State state = state(screen);
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            screen.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            screen.stop();
        }
        if (state != Lifecycle.State.DESTROYED) {
            screen.destroy();
        }
    }

    /** Types the answer into the reader's unlock layer and taps unlock, as the user does. */
    static void answer(Activity reader, String answer) {
        ((EditText) reader.findViewById(R.id.viewnovel_da)).setText(answer);
        reader.findViewById(R.id.viewnovel_jsapp).performClick();
    }

    /** Waits until the reader shows the pages of chapter {@code chapterID}, loaded. */
    static void shows(Activity reader, String chapterID) throws InterruptedException {
        RecyclerView pages = reader.findViewById(R.id.comicimglist);
        // The first page's URL holds the chapter ID as a path segment, e.g. /101701/. The loading
        // view going away marks the load as done.
        waitUntil("chapter " + chapterID, () -> pages.getAdapter() != null
                && ((comicimgadapter) pages.getAdapter()).getComicimgList().get(0).getImgurl().contains("/" + chapterID + "/")
                && reader.findViewById(R.id.viewload).getVisibility() == View.GONE);
        // Runs 200 ms more so work posted after the load can finish.
        run(200);
    }

    /** The texts that {@code root} shows, depth first: each shown TextView's text. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // isShown also checks ancestors, so a hidden view and everything beneath it add nothing.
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
        // The deadline uses the wall clock because idleFor advances the looper's own clock 100 ms
        // per turn.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each turn advances the paused main looper 100 ms, then sleeps 10 ms so OkHttp's
            // threads can deliver replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Lets the app's clock run for {@code millis} and the stand-in answer meanwhile. */
    static void run(long millis) throws InterruptedException {
        // The loop rounds up: e.g. 200 runs two 100 ms steps and 250 runs three.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}

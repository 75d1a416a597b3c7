package com.lordalin.app;

import android.app.Activity;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.lordalin.app.index.index;

import comicapi.ComicApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -q test -Dtest=Launch), left out of the test run: starts the
 * app from its launcher against the stand-in, as Robolectric hosts it, until the index's home
 * page has loaded, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        ComicApiServer server = ComicApiServer.start();
        try {
            Activity splash = AppRun.launch();
            System.out.println("screen: " + splash.getLocalClassName() + " " + AppRun.texts(splash.getWindow().getDecorView()));
            // The splash starts the index on its own; waiting until that intent is recorded lets
            // AppRun.next pick up the index rather than fail on an empty queue.
            AppRun.waitUntil("the index", () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
            Activity home = AppRun.next(splash);
            // The first fragment in index.sortfg is the home page, and the grids printed below are
            // read from its view.
            View page = index.sortfg.get(0).getView();
            // R.id.loadani turning GONE is the sign that the home lists have arrived and the grids
            // are filled.
            AppRun.waitUntil("the home page", () -> page.findViewById(R.id.loadani).getVisibility() == View.GONE);
            TabLayout tabs = home.findViewById(R.id.sortTabs);
            StringBuilder shown = new StringBuilder("screen: " + home.getLocalClassName() + "\ntabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                shown.append(' ').append(tabs.getTabAt(i).getText());
            }
            String[] names = {"hot", "gm", "rm", "hm", "ads"};
            int[] grids = {R.id.index_sort_tuijian, R.id.index_sort_gm, R.id.index_sort_rm, R.id.index_sort_hm, R.id.adarec};
            for (int i = 0; i < grids.length; i++) {
                shown.append('\n').append(names[i]).append(": ").append(AppRun.texts(page.findViewById(grids[i])));
            }
            System.out.println(shown);
        } finally {
            // This runs in finally so port 443 is freed even when a wait fails; a later start
            // would otherwise fail to bind.
            server.stop();
        }
    }
}

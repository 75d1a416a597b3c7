/*
 * Robolectric tests of the search screen against a local ComicApiServer. Setup starts the server,
 * opens the app at home and taps the search button to reach the search activity. find() types a
 * query, taps search and waits out the loading overlay, after which the tests read the result
 * grid, the reader intent that a card starts, or the failure toast. Some tests first make the
 * server answer searches with faulty text.
 */
package com.lordalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.viewcomic.viewcomic;

import comicapi.ComicApiServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private ComicApiServer server;
    private Activity search;

    @Before
    public void openSearch() throws Exception {
        server = ComicApiServer.start();
        Activity home = AppRun.startToIndex();
        home.findViewById(R.id.searchuuigo).performClick();
        search = AppRun.next(home);
    }

    @After
    public void stopServer() {
        AppRun.endAll();
        server.stop();
    }

    /**
     * The overlay must be visible right after the tap, so the search starts in the busy state; the
     * wait ends when it goes, and 200 ms more pass before the grid is read.
     */
    private void find(String text) throws InterruptedException {
        ((EditText) search.findViewById(R.id.soutext)).setText(text);
        search.findViewById(R.id.sou).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchloadi).getVisibility());
        AppRun.waitUntil("the search", () -> search.findViewById(R.id.searchloadi).getVisibility() == View.GONE);
        AppRun.run(200);
    }

    @Test
    public void typedTextFindsComicsInAThreeColumnGridAndACardOpensTheReader() throws Exception {
        find("星辰 大");
        RecyclerView results = search.findViewById(R.id.searchlist);
        // Both titles contain the typed text, space included, and come back in this order; the
        // grid lays them out three to a row.
        assertEquals(Arrays.asList("星辰 大海", "星辰 大海的故事"), AppRun.texts(results));
        assertEquals(3, ((GridLayoutManager) results.getLayoutManager()).getSpanCount());

        results.getChildAt(0).performClick();
        // A card opens the reader with the comic's ID in comicID and cposition set to no.
        Intent reader = shadowOf(search).getNextStartedActivity();
        assertEquals(viewcomic.class.getName(), reader.getComponent().getClassName());
        assertEquals("1001", reader.getStringExtra("comicID"));
        assertEquals("no", reader.getStringExtra("cposition"));

        find("城");
        // A second search refills the same grid with the new matches.
        assertEquals(Arrays.asList("天空之城", "天空之城的故事"), AppRun.texts(results));

        search.findViewById(R.id.searchend).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void textThatMatchesNothingHidesTheOverlayAndShowsNoGrid() throws Exception {
        find("没有这部漫画");
        // With no match the overlay still goes away, and the grid gets no adapter at all rather
        // than an empty one.
        assertNull(((RecyclerView) search.findViewById(R.id.searchlist)).getAdapter());
    }

    @Test
    public void aReplyWithoutAListOrNotJsonEndsTheSearch() throws Exception {
        // A JSON reply without a list ends the search with no grid; a reply that is not JSON also
        // shows the failure toast.
        server.answer("search", "{\"error\": \"busy\"}");
        find("星辰");
        assertNull(((RecyclerView) search.findViewById(R.id.searchlist)).getAdapter());
        server.answer("search", "<html>busy</html>");
        find("星辰");
        assertEquals("搜索失败！请重试！", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the reading history end to end against a ComicApiServer started in the test: two comics
 * are read from the home grid, the history lists them with their last chapters, one is reopened at
 * its saved chapter and read on, and the history is cleared. Screens move through AppRun's stack,
 * so each back() ends the finished reader and restarts the screen beneath it, and @After ends all
 * screens before stopping the server.
 */
package com.lordalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.index.index;
import com.lordalin.app.tool.AppFileUtils;

import comicapi.ComicApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private ComicApiServer server;

    @After
    public void stopServer() {
        // Screens end first, so none is left running against a stopped server.
        AppRun.endAll();
        server.stop();
    }

    /** Each card's title and "看到:" line, in the order shown. */
    private static List<List<String>> cards(Activity history) {
        // Reads the views laid out, not the adapter's count; both cards fit on screen.
        RecyclerView grid = history.findViewById(R.id.jllist);
        List<List<String>> cards = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cards.add(AppRun.texts(grid.getChildAt(i)));
        }
        return cards;
    }

    private static View card(Activity history, String title) {
        RecyclerView grid = history.findViewById(R.id.jllist);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A card's first shown text is its title.
            if (AppRun.texts(grid.getChildAt(i)).get(0).equals(title)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + title);
    }

    @Test
    public void historyShowsEachComicReadReopensItAtItsChapterAndClears() throws Exception {
        server = ComicApiServer.start();
        Activity home = AppRun.startToIndex();
        // Page 0 of index.sortfg is home; six laid-out cards in its first grid mean it has loaded.
        RecyclerView hot = index.sortfg.get(0).getView().findViewById(R.id.index_sort_tuijian);
        AppRun.waitUntil("the home page", () -> hot.getChildCount() == 6);
        hot.getChildAt(0).performClick();
        Activity reader = AppRun.next(home);
        // Only the first reader is given the unlock answer; the second is read without one.
        AppRun.answer(reader, AppRun.ANSWER);
        AppRun.shows(reader, "101701");
        // chapter_xyz moves to the next chapter, here 101701 to 101702.
        reader.findViewById(R.id.chapter_xyz).performClick();
        AppRun.shows(reader, "101702");
        // setend closes the reader, and back() ends it and resumes home.
        reader.findViewById(R.id.setend).performClick();
        AppRun.back();
        hot.getChildAt(1).performClick();
        reader = AppRun.next(home);
        AppRun.shows(reader, "100601");
        reader.findViewById(R.id.setend).performClick();
        AppRun.back();

        home.findViewById(R.id.lsjl).performClick();
        Activity history = AppRun.next(home);
        AppRun.run(200);
        List<List<String>> cards = cards(history);
        // One card per comic, each with the last chapter reached; contains, since the order is not
        // checked.
        assertEquals(2, cards.size());
        assertTrue(cards.contains(Arrays.asList("学霸日记", "看到:第2话")));
        assertTrue(cards.contains(Arrays.asList("月下茶馆", "看到:第1话")));

        card(history, "学霸日记").performClick();
        reader = AppRun.next(history);
        // Reopened from history, the reader starts at the saved chapter 101702, not at the first.
        AppRun.shows(reader, "101702");
        assertEquals("第2话", ((TextView) reader.findViewById(R.id.chapterzjtitle)).getText().toString());
        reader.findViewById(R.id.chapter_xyz).performClick();
        AppRun.shows(reader, "101703");
        reader.findViewById(R.id.setend).performClick();
        history = AppRun.back();
        // The resumed history refreshes its card to the chapter just read.
        AppRun.run(200);
        assertTrue(cards(history).contains(Arrays.asList("学霸日记", "看到:第3话")));

        history.findViewById(R.id.jlclear).performClick();
        assertEquals("清空成功！", ShadowToast.getTextOfLatestToast());
        AppRun.run(200);
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.jllist)).getChildCount());
        // Clearing empties the jl directory too, the same one that AppFileUtils' test uses.
        assertTrue(new AppFileUtils(history).listFiles("jl").isEmpty());

        history.findViewById(R.id.jlend).performClick();
        // jlend finishes the history screen.
        assertTrue(history.isFinishing());
    }
}

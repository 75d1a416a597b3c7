/*
 * Robolectric tests of the comic reader screen, run against a local ComicApiServer that each test
 * starts before the app and stops after closing it. Each test waits for the home page to fill,
 * then opens the reader by tapping a comic card in one of the home grids or a history row. It
 * usually submits AppRun.ANSWER so the unlock layer lets the chapter load. The assertions follow
 * chapter moves, the chapter panel, and two files the app writes: the history record jl/<comic
 * title>.txt and the stored answer rw/rw.txt. Tests that restart the server or the app replace the
 * server and home fields, so later steps and stopServer use the current ones.
 */
package com.lordalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.index.index;
import com.lordalin.app.tool.AppFileUtils;
import com.lordalin.app.viewcomic.viewcomic;

import comicapi.ComicApiServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Reassigned by the test that restarts the server with other settings, so stopServer stops
     * whichever instance is running then.
     */
    private ComicApiServer server;
    /**
     * Replaced when a test starts the app again, since open() passes it to AppRun.next to get the
     * reader started from it.
     */
    private Activity home;

    @Before
    public void startTheApp() throws Exception {
        // The server comes first so the home page that the app loads next can be answered.
        server = ComicApiServer.start();
        home = AppRun.startToIndex();
        // Six laid-out cards in the hm grid show that the home data has arrived; one test taps the
        // sixth of them.
        AppRun.waitUntil("the home page", () -> homeGrid(R.id.index_sort_hm).getChildCount() == 6);
    }

    @After
    public void stopServer() {
        AppRun.endAll();
        server.stop();
    }

    private static RecyclerView homeGrid(int id) {
        // Looks the grid up by id in the view of entry 0 of index.sortfg, where the home grids are
        // laid out.
        return index.sortfg.get(0).getView().findViewById(id);
    }

    /** Taps a comic card of a home grid and opens the reader that it starts. */
    private Activity open(int grid, int card) throws Exception {
        // getChildAt counts laid-out children, so card is a place on screen, not an adapter
        // position, and the grid must already show that many cards.
        homeGrid(grid).getChildAt(card).performClick();
        return AppRun.next(home);
    }

    /**
     * Checks that the reader has reached chapterID, then that the page list holds pages items and
     * the chapter title reads title; the count comes from the adapter, so pages not laid out are
     * counted too.
     */
    private static void shows(Activity reader, String chapterID, String title, int pages) throws InterruptedException {
        AppRun.shows(reader, chapterID);
        assertEquals(pages, ((RecyclerView) reader.findViewById(R.id.comicimglist)).getAdapter().getItemCount());
        assertEquals(title, ((TextView) reader.findViewById(R.id.chapterzjtitle)).getText().toString());
    }

    private static String stored(String name) {
        // Reads a file by its relative name through AppFileUtils on the application context; used
        // for jl/<title>.txt and rw/rw.txt.
        return new AppFileUtils(RuntimeEnvironment.getApplication()).readFile(name);
    }

    /**
     * Gives the index of the one laid-out chapter row whose chaptericon is visible, -1 when none
     * is and -2 when more than one is; with rows 0 and 2 marked it holds 0 after row 0, then -2 at
     * row 2.
     */
    private static int markedRow(RecyclerView chapters) {
        int marked = -1;
        for (int i = 0; i < chapters.getChildCount(); i++) {
            if (chapters.getChildAt(i).findViewById(R.id.chaptericon).getVisibility() == View.VISIBLE) {
                marked = marked == -1 ? i : -2;
            }
        }
        return marked;
    }

    /**
     * Sends a press, a move of dy pixels (positive is downward) and a release straight to card,
     * all at x 20 from y 5, sharing downTime t and spread over 100 ms of event time.
     */
    private static void drag(View card, float dy) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 5 + dy, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 5 + dy, 0));
    }

    @Test
    public void readerShowsChapterPagesMovesBetweenChaptersAndRecordsEach() throws Exception {
        // Card 0 of the tuijian grid is the comic whose chapters run 101701 to 101703.
        Activity reader = open(R.id.index_sort_tuijian, 0);
        AppRun.answer(reader, AppRun.ANSWER);
        shows(reader, "101701", "第1话", 3);
        assertEquals("学霸日记", ((TextView) reader.findViewById(R.id.setcomictitle)).getText().toString());
        assertEquals(3, ((RecyclerView) reader.findViewById(R.id.chapterlist)).getAdapter().getItemCount());

        // At the first chapter the previous button only shows a toast; the next button then
        // reaching 101702 proves the reader stayed put.
        reader.findViewById(R.id.chapter_syz).performClick();
        assertEquals("已经没有上一章了！", ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.chapter_xyz).performClick();
        shows(reader, "101702", "第2话", 4);
        reader.findViewById(R.id.chapter_xyz).performClick();
        shows(reader, "101703", "第3话", 2);
        // At the last chapter, next likewise only shows a toast, and the following previous lands
        // back on 101702.
        reader.findViewById(R.id.chapter_xyz).performClick();
        assertEquals("已经没有下一章了！", ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.chapter_syz).performClick();
        shows(reader, "101702", "第2话", 4);
        // Three chapters were opened, yet the file holds one line for the last, 第2话, so each visit
        // replaces the record; position(1) is the zero-based index of the second chapter.
        assertEquals("t(学霸日记)img(https://api.comics.example/img/cover/1017.png)ct(第2话)id(1017)position(1)\n",
                stored("jl/学霸日记.txt"));

        RecyclerView pages = reader.findViewById(R.id.comicimglist);
        // One tap on a page hides both tool bars and a second tap brings them back, so page taps
        // toggle them.
        pages.getChildAt(0).performClick();
        assertEquals(View.GONE, reader.findViewById(R.id.tooltop).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.toolbottom).getVisibility());
        pages.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tooltop).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.toolbottom).getVisibility());

        reader.findViewById(R.id.setend).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void chapterPanelMarksTheChapterSwapsOrderAndClosesByBackOrDrag() throws Exception {
        // Card 1 of the tuijian grid is a comic whose chapters run 100601 to 100603; the chapter
        // panel starts hidden.
        Activity reader = open(R.id.index_sort_tuijian, 1);
        AppRun.answer(reader, AppRun.ANSWER);
        shows(reader, "100601", "第1话", 4);
        View panel = reader.findViewById(R.id.chapterline);
        RecyclerView chapters = reader.findViewById(R.id.chapterlist);
        assertEquals(View.GONE, panel.getVisibility());

        reader.findViewById(R.id.visichapterml).performClick();
        // 500 ms are let pass before the panel's visibility is read, here and after each later
        // open or close.
        AppRun.run(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Row 0 carries the mark for the chapter being read; tapping row 2 opens 100603 and moves
        // the mark there without leaving a second marked row.
        assertEquals(0, markedRow(chapters));
        chapters.getChildAt(2).performClick();
        shows(reader, "100603", "第3话", 3);
        assertEquals(2, markedRow(chapters));

        TextView order = reader.findViewById(R.id.dxchapter);
        // Each tap flips reverseLayout of the list's LinearLayoutManager and switches the label
        // between its two texts in step.
        order.performClick();
        assertEquals("正序", order.getText().toString());
        assertTrue(((LinearLayoutManager) chapters.getLayoutManager()).getReverseLayout());
        order.performClick();
        assertEquals("倒序", order.getText().toString());
        assertFalse(((LinearLayoutManager) chapters.getLayoutManager()).getReverseLayout());

        // With the panel open, back closes the panel and leaves the reader running.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.run(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(reader.isFinishing());

        reader.findViewById(R.id.visichaptermls).performClick();
        AppRun.run(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A 200-pixel downward drag on the card starts the panel closing.
        drag(reader.findViewById(R.id.chaptercard), 200);
        // Opened again while it slides away, the panel stays.
        reader.findViewById(R.id.visichaptermls).performClick();
        // Still shown after 500 ms, so the close begun by the first drag did not hide the reopened
        // panel.
        AppRun.run(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.chaptercard).getVisibility());
        drag(reader.findViewById(R.id.chaptercard), 200);
        AppRun.run(500);
        assertEquals(View.GONE, panel.getVisibility());

        // With the panel closed, back finishes the reader itself.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void chaptersThatArriveAfterTheReaderClosedAreDropped() throws Exception {
        Activity reader = open(R.id.index_sort_tuijian, 0);
        // The chapter list arrives while its screen update waits on the main thread; then the reader closes.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls the static viewcomic.chapters every 10 ms for up to 2000 rounds, 20 s, until the
        // chapter list is stored, then waits 200 ms more before closing.
        for (int i = 0; viewcomic.chapters == null && i < 2000; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // Closes with the close button and a back press, then runs 1000 ms so any queued screen
        // update gets its turn.
        reader.findViewById(R.id.setend).performClick();
        AppRun.back();
        AppRun.run(1000);
        // No history record means the late chapter list was not acted on for the closed reader.
        assertFalse(new AppFileUtils(home).fileExists("jl/学霸日记.txt"));
    }

    @Test
    public void aSavedChapterPastTheLastOpensTheFirst() throws Exception {
        // A history record at position(8), the ninth chapter, for a comic that has only three
        // chapters.
        new AppFileUtils(home).writeFile("jl/学霸日记.txt", "t(学霸日记)img(https://api.comics.example/img/cover/1017.png)ct(第9话)id(1017)position(8)");
        home.findViewById(R.id.lsjl).performClick();
        Activity history = AppRun.next(home);
        ((RecyclerView) history.findViewById(R.id.jllist)).getChildAt(0).performClick();
        Activity reader = AppRun.next(history);
        AppRun.answer(reader, AppRun.ANSWER);
        // A position past the last chapter falls back to the first one, 101701.
        shows(reader, "101701", "第1话", 3);
    }

    @Test
    public void aComicWithoutChaptersShowsTheErrorAndCloses() throws Exception {
        // Card 5 of the hm grid is a comic without chapters; the reader finishes by itself and
        // leaves the error toast as the latest.
        Activity reader = open(R.id.index_sort_hm, 5);
        AppRun.waitUntil("the reader to close", reader::isFinishing);
        assertEquals("漫画获取失败！该漫画暂无章节！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockLayerTakesOnlyTheRightAnswerAndKeepsIt() throws Exception {
        // With a browser package installed, each link button starts a chooser whose EXTRA_INTENT
        // carries the page URL.
        AppRun.installBrowser("org.example.browser");
        Activity reader = open(R.id.index_sort_tuijian, 0);
        View layer = reader.findViewById(R.id.rwlayout);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals("完成任务获取答案，输入答案后解锁阅读", ((TextView) reader.findViewById(R.id.viewnovel_tjtext)).getText().toString());
        reader.findViewById(R.id.viewnovel_linkapp).performClick();
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals("https://api.example/tj.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        reader.findViewById(R.id.viewnovel_zrw).performClick();
        chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals("https://api.example/rw.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // A wrong answer leaves the layer up, shows the error toast and stores nothing.
        AppRun.answer(reader, "漫画12");
        assertEquals("答案错误！请点击获取答案！！！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertFalse(new AppFileUtils(reader).fileExists("rw/rw.txt"));

        // The right answer with spaces around it is accepted, so input is trimmed before
        // comparing, and only the bare answer plus a newline is stored.
        AppRun.answer(reader, "  " + AppRun.ANSWER + " ");
        assertEquals("解锁成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(AppRun.ANSWER + "\n", stored("rw/rw.txt"));
        shows(reader, "101701", "第1话", 3);

        // Started again, the app reads the settings anew: the stored answer keeps the layer away.
        home = AppRun.startToIndex();
        AppRun.waitUntil("the home page", () -> homeGrid(R.id.index_sort_hm).getChildCount() == 6);
        Activity again = open(R.id.index_sort_tuijian, 0);
        assertEquals(View.GONE, again.findViewById(R.id.rwlayout).getVisibility());
        // Loaded before the test ends, so no failed request reaches the next test.
        AppRun.shows(again, "101701");
    }

    @Test
    public void aStoredAnswerThatNoLongerMatchesIsDeletedAndTheLayerComesBack() throws Exception {
        Activity first = open(R.id.index_sort_tuijian, 0);
        AppRun.answer(first, AppRun.ANSWER);
        shows(first, "101701", "第1话", 3);
        assertEquals(AppRun.ANSWER + "\n", stored("rw/rw.txt"));
        server.stop();
        server = ComicApiServer.start(new JSONObject(StartTest.shippedSettings()).put("da", "新答案").toString());

        home = AppRun.startToIndex();
        AppRun.waitUntil("the home page", () -> homeGrid(R.id.index_sort_hm).getChildCount() == 6);
        Activity reader = open(R.id.index_sort_tuijian, 0);
        // The app started anew finds the stored answer out of date: the layer is back and
        // rw/rw.txt is gone.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.rwlayout).getVisibility());
        assertFalse(new File(reader.getFilesDir(), "rw/rw.txt").exists());
        AppRun.shows(reader, "101701");
    }
}

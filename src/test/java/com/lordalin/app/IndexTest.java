/*
 * Drives the index screen's three pager pages, home, recent and library, against a ComicApiServer
 * whose reply for an endpoint can be swapped with answer(). index keeps its library filters, page
 * number and a bottom flag in static fields that outlive each activity, so @Before resets them
 * before launching, or one test's chips and page would carry into the next. A grid counts as
 * loaded when its adapter holds the expected items and the page's loadani overlay has gone,
 * followed by a short run so layout settles before views are read. Library paging is driven by
 * scrolling, and filters by tapping chips in three rows.
 */
package com.lordalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lordalin.app.index.index;
import com.lordalin.app.viewcomic.viewcomic;

import comicapi.ComicApiServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    /**
     * Background of a chosen chip; unchosen chips are transparent.
     */
    private static final int SELECTED = Color.parseColor("#fffde7");
    private ComicApiServer server;
    private Activity home;

    @Before
    public void startTheApp() throws Exception {
        index.mhk = new int[] {0, 0, 0};
        index.mhx = new String[] {"all", "all", "all"};
        index.mhkpage = 1;
        index.recbottom = false;
        server = ComicApiServer.start();
        home = AppRun.startToIndex();
    }

    @After
    public void stopServer() {
        AppRun.endAll();
        server.stop();
    }

    private static View page(int position) {
        return index.sortfg.get(position).getView();
    }

    private static RecyclerView grid(int position, int id) {
        return page(position).findViewById(id);
    }

    private static int count(RecyclerView grid) {
        // -1 tells a grid with no adapter yet apart from an empty one's 0; a home reply missing a
        // list leaves that grid without an adapter.
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    /** Waits until the page's overlay has gone and the grid holds {@code items}. */
    private static void loaded(int position, RecyclerView grid, int items) throws InterruptedException {
        // The count alone is not enough: the overlay must be gone too, so a count matched while
        // loading does not end the wait.
        AppRun.waitUntil(items + " items", () -> count(grid) == items
                && page(position).findViewById(R.id.loadani).getVisibility() == View.GONE);
        AppRun.run(200);
    }

    /**
     * The library is pager page 2; its first page holds 12 items.
     */
    private RecyclerView library() throws InterruptedException {
        ((TabLayout) home.findViewById(R.id.sortTabs)).getTabAt(2).select();
        RecyclerView grid = grid(2, R.id.mhklist);
        loaded(2, grid, 12);
        return grid;
    }

    /** Scrolls the library grid to its bottom, which asks for {@code page}, and waits for it. */
    private static void scrollToBottom(RecyclerView grid, int page, int items) throws InterruptedException {
        // Starting from the top and letting it settle makes the smooth scroll a real move to the
        // bottom; index.mhkpage reaching page shows the next page was asked for, and items is the
        // running total, e.g. 12 plus 9 gives 21.
        grid.scrollToPosition(0);
        AppRun.run(200);
        grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1);
        AppRun.waitUntil("page " + page, () -> index.mhkpage == page);
        loaded(2, grid, items);
    }

    private static void tapChip(int row, int chip, int items) throws InterruptedException {
        ((RecyclerView) page(2).findViewById(row)).getChildAt(chip).performClick();
        loaded(2, grid(2, R.id.mhklist), items);
    }

    private static int chipColor(int row, int chip) {
        // A chip is a CardView; its background's default color tells chosen from not.
        return ((CardView) ((RecyclerView) page(2).findViewById(row)).getChildAt(chip)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void homeFillsItsFourGridsAndTheAdRows() throws Exception {
        RecyclerView hot = grid(0, R.id.index_sort_tuijian);
        // The hm grid holding 6 with the overlay gone is the signal that the whole home page has
        // loaded.
        loaded(0, grid(0, R.id.index_sort_hm), 6);
        // Each card shows its title and then its update line.
        assertEquals(Arrays.asList("学霸日记", "更新至第3话", "月下茶馆", "更新至第4话"), AppRun.texts(hot).subList(0, 4));
        assertEquals(6, count(hot));
        assertEquals(3, ((GridLayoutManager) hot.getLayoutManager()).getSpanCount());
        assertEquals("月下茶馆", AppRun.texts(grid(0, R.id.index_sort_gm)).get(0));
        assertEquals("侦探事务所", AppRun.texts(grid(0, R.id.index_sort_rm)).get(0));
        assertEquals("学霸日记", AppRun.texts(grid(0, R.id.index_sort_hm)).get(0));
        // All three ad rows show the same three entries.
        for (int ads : new int[] {R.id.adarec, R.id.adbrec, R.id.adcrec}) {
            assertEquals(Arrays.asList("阅读器", "小说", "动画"), AppRun.texts(grid(0, ads)));
        }

        // No browser is installed here: BrowserSelector says so.
        ((ViewGroup) grid(0, R.id.adbrec)).getChildAt(1).performClick();
        // No browser is installed in this test, so tapping an ad only shows this toast.
        assertEquals("您的设备上没有安装浏览器应用", ShadowToast.getTextOfLatestToast());

        // A home card starts viewcomic with the comic's title, ID and cover in extras, and
        // cposition "no".
        hot.getChildAt(1).performClick();
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(viewcomic.class.getName(), reader.getComponent().getClassName());
        assertEquals("月下茶馆", reader.getStringExtra("title"));
        assertEquals("1006", reader.getStringExtra("comicID"));
        assertEquals("https://api.comics.example/img/cover/1006.png", reader.getStringExtra("comicImg"));
        assertEquals("no", reader.getStringExtra("cposition"));
    }

    @Test
    public void aHomeReplyWithoutAListOrNotJsonStillEndsTheOverlay() throws Exception {
        // A reply holding only "hm": that grid fills with one item, the hot grid gets no adapter,
        // and the overlay still ends.
        server.answer("home", "{\"hm\": [{\"comicID\": \"1017\", \"title\": \"学霸日记\"}]}");
        // startToIndex ends every screen first, so each call is a fresh launch that reads the new
        // reply.
        home = AppRun.startToIndex();
        loaded(0, grid(0, R.id.index_sort_hm), 1);
        assertEquals(-1, count(grid(0, R.id.index_sort_tuijian)));

        // A reply that is not JSON still ends the overlay and shows the failure toast.
        server.answer("home", "<html>busy</html>");
        home = AppRun.startToIndex();
        AppRun.waitUntil("the overlay to go", () -> page(0).findViewById(R.id.loadani).getVisibility() == View.GONE);
        assertEquals("请求失败！请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTabSelectedBeforeItsPageWasBuiltLoadsWhenSelectedAgain() throws Exception {
        // The library tab is tapped before the pager's first layout has built its pages.
        AppRun.endAll();
        // Built by hand without visible(), so the pager has not laid out its pages when tab 2 is
        // selected.
        ActivityController<index> shown = Robolectric.buildActivity(index.class).create().start().resume();
        try {
            home = shown.get();
            TabLayout tabs = home.findViewById(R.id.sortTabs);
            tabs.getTabAt(2).select();
            shown.visible();
            AppRun.run(500);
            tabs.getTabAt(0).select();
            AppRun.run(500);
            library();
        } finally {
            // Not on AppRun's stack, so endAll would not end it; ended here.
            shown.pause().stop().destroy();
        }
    }

    @Test
    public void recentTabFillsItsGridFromTheLatestUpdates() throws Exception {
        ((TabLayout) home.findViewById(R.id.sortTabs)).getTabAt(1).select();
        // The recent grid is pager page 1.
        RecyclerView recent = grid(1, R.id.index_sort_zjgx);
        loaded(1, recent, 12);
        assertEquals(Arrays.asList("校园小怪兽", "更新至第2话", "樱花坂", "更新至第3话"), AppRun.texts(recent).subList(0, 4));
        assertEquals(3, ((GridLayoutManager) recent.getLayoutManager()).getSpanCount());
    }

    @Test
    public void libraryFiltersPagesAndScrollsBackToTheTop() throws Exception {
        RecyclerView grid = library();
        assertEquals(Arrays.asList("全部", "全部", "全部", "全部", "国漫", "日漫", "韩漫", "欧美"), AppRun.texts(page(2)).subList(0, 8));
        // Every row starts with its first chip chosen.
        assertEquals(SELECTED, chipColor(R.id.region, 0));
        assertEquals(SELECTED, chipColor(R.id.mhcode, 0));
        assertEquals(SELECTED, chipColor(R.id.mhtype, 0));
        assertEquals("星辰 大海", AppRun.texts(grid).get(0));

        // Scrolling to the bottom loads page 2: 12 plus 9 makes 21.
        scrollToBottom(grid, 2, 21);

        // A region chip replaces both loaded pages with its 7 matches, writes its name to regtext
        // and moves the chosen color from chip 0 to chip 2.
        tapChip(R.id.region, 2, 7);
        assertEquals("日漫", ((android.widget.TextView) page(2).findViewById(R.id.regtext)).getText());
        assertEquals(SELECTED, chipColor(R.id.region, 2));
        assertEquals(Color.TRANSPARENT, chipColor(R.id.region, 0));
        assertEquals("樱花坂", AppRun.texts(grid).get(0));

        // After scrolling down, a tap on the shaixuanl row brings the grid back to its first item.
        grid.scrollToPosition(6);
        AppRun.run(500);
        page(2).findViewById(R.id.shaixuanl).performClick();
        AppRun.run(1000);
        assertEquals(0, ((LinearLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void pagingStopsAtTheEndAndATappedChipTwiceDoesNothing() throws Exception {
        RecyclerView grid = library();
        scrollToBottom(grid, 2, 21);
        // Page 3 is asked for, since mhkpage reaches 3, but adds nothing, so the count stays 21.
        scrollToBottom(grid, 3, 21);
        assertEquals(21, count(grid));

        // The chip already chosen reloads nothing: the two pages stay.
        ((RecyclerView) page(2).findViewById(R.id.region)).getChildAt(0).performClick();
        // Long enough for a reload to show if the chip had caused one.
        AppRun.run(1500);
        assertEquals(21, count(grid));
    }

    @Test
    public void theThreeFiltersCombineAndNoMatchInTheTypeRowEmptiesTheGrid() throws Exception {
        RecyclerView grid = library();
        // Filters narrow together: 7 by region, then 3, then 2.
        tapChip(R.id.region, 2, 7);
        tapChip(R.id.mhcode, 1, 3);
        tapChip(R.id.mhtype, 4, 2);
        assertEquals(Arrays.asList("星际航线", "更新至第4话", "天空之城", "更新至第3话"), AppRun.texts(grid));
        // The shaixuanl row shows the three chosen chips' texts.
        assertEquals(Arrays.asList("日漫", "热血", "科幻"), AppRun.texts(page(2).findViewById(R.id.shaixuanl)));

        // A type with no match empties the grid while typeext still shows the chip's name.
        tapChip(R.id.mhtype, 5, 0);
        assertEquals("魔幻", ((android.widget.TextView) page(2).findViewById(R.id.typeext)).getText());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void libraryEndsItsOverlayOnAnEmptyMalformedOrFailedReply() throws Exception {
        RecyclerView grid = library();
        // A region with no comics leaves the grid empty and the overlay gone.
        tapChip(R.id.region, 4, 0);
        assertEquals(0, grid.getChildCount());

        tapChip(R.id.region, 0, 12);
        // Only the next "sorts" reply is malformed: mhkpage still reaches 2, the grid keeps its 12
        // and index.recbottom ends false.
        server.answer("sorts", "<html>busy</html>");
        grid.smoothScrollToPosition(11);
        AppRun.waitUntil("page 2", () -> index.mhkpage == 2);
        loaded(2, grid, 12);
        assertFalse(index.recbottom);

        // With the server down, the request fails: the grid ends empty and the failure toast
        // shows.
        server.stop();
        tapChip(R.id.region, 2, 0);
        assertEquals("请求失败！请重试！", ShadowToast.getTextOfLatestToast());
    }
}

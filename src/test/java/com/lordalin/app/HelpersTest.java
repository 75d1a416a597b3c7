/*
 * Exercises the app's standalone helpers under Robolectric, each test building a bare
 * AppCompatActivity or using the application context instead of launching the app. Inputs are
 * fixed literals, and the expectations pin edge cases such as null, empty, unclosed, missing or
 * uninstalled input next to the normal path. Robolectric's shadows record what a helper asked of
 * the package manager, the input method manager or the activity starter, so the tests read those
 * requests rather than real effects. System properties and the files directory are JVM- and
 * app-wide, so the tests that touch them clear or delete what they set.
 */
package com.lordalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lordalin.app.tool.AppFileUtils;
import com.lordalin.app.tool.ListSorter;
import com.lordalin.app.tool.StringExtractor;
import com.lordalin.app.tool.TabLayoutHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * TabLayout's first child is its strip of tab views; this walks the tab at position and
     * returns the first TextView inside it, failing the test if that tab holds none.
     */
    private static TextView tabText(TabLayout tabs, int position) {
        ViewGroup tab = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
        for (int i = 0; i < tab.getChildCount(); i++) {
            if (tab.getChildAt(i) instanceof TextView) {
                return (TextView) tab.getChildAt(i);
            }
        }
        throw new AssertionError("no text in tab " + position);
    }

    @Test
    public void tabLayoutHelperStylesTheSelectedAndUnselectedTabs() {
        // Built and set up so its content view can be replaced and it can give the TabLayout and
        // pager a themed context.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabLayout tabs = new TabLayout(screen);
        ViewPager2 pager = new ViewPager2(screen);
        // Three blank pages, one per title, so that selecting tab 2 has a page for the pager to
        // move to; nothing is bound, since only the tabs are checked.
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView page = new TextView(parent.getContext());
                // -1 is MATCH_PARENT; ViewPager2 rejects pages that do not fill it.
                page.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                return new RecyclerView.ViewHolder(page) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        LinearLayout root = new LinearLayout(screen);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs);
        // A fixed 400 px height gives the pager a size to lay its pages out in.
        root.addView(pager, new LinearLayout.LayoutParams(-1, 400));
        screen.setContentView(root);
        // Each setter takes the selected style first and the unselected one second: tab 0 starts
        // selected at 18 and red, and turns 14 and gray once tab 2 is picked.
        new TabLayoutHelper.Builder(screen, tabs).setViewPager2(pager).setTabTitles(Arrays.asList("推荐", "最近更新", "漫画库"))
                .setTextSize(18, 14).setTextColor(Color.RED, Color.GRAY).setTypefaceStyle(Typeface.BOLD, Typeface.NORMAL).build();

        assertEquals("最近更新", tabs.getTabAt(1).getText());
        assertEquals(Color.RED, tabText(tabs, 0).getCurrentTextColor());
        assertEquals(18, tabText(tabs, 0).getTextSize(), 0.01);
        tabs.getTabAt(2).select();
        assertEquals(Color.GRAY, tabText(tabs, 0).getCurrentTextColor());
        assertEquals(14, tabText(tabs, 0).getTextSize(), 0.01);
        assertEquals(Color.RED, tabText(tabs, 2).getCurrentTextColor());
        // Selecting a tab also moved the pager, so the helper links tab selection to the
        // ViewPager2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void browserSelectorListsBrowsersAndOpensALinkWithTheDefaultOrAGivenOne() {
        Activity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With nothing installed the list is empty and opening a link reports false.
        assertTrue(BrowserSelector.getInstalledBrowsers(screen).isEmpty());
        assertFalse(BrowserSelector.openUrlWithDefaultBrowser(screen, "https://api.example/tj.html"));

        // One browser under BrowserSelector's own package constant and one under a package it does
        // not list; installBrowser sets no label, so the display name checked below comes from
        // BrowserSelector.
        AppRun.installBrowser(BrowserSelector.PACKAGE_CHROME);
        AppRun.installBrowser("org.example.web");
        List<String> names = new ArrayList<>();
        for (BrowserSelector.BrowserInfo browser : BrowserSelector.getInstalledBrowsers(screen)) {
            names.add(browser.getPackageName() + "=" + browser.getName());
        }
        assertTrue(names.toString(), names.contains("com.android.chrome=Chrome"));
        // Exactly two entries: each installed package is listed once.
        assertEquals(2, names.size());

        assertTrue(BrowserSelector.openUrlWithDefaultBrowser(screen, "https://api.example/tj.html"));
        // getNextStartedActivity removes the intent it returns, so each later call reads the
        // following start; the default path puts the link in the intent's data.
        assertEquals("https://api.example/tj.html", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(BrowserSelector.openUrlWithSpecificBrowser(screen, "org.example.web", "https://api.example/rw.html"));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // A given browser is targeted through the intent's package; an uninstalled package, or an
        // empty link even with browsers present, gives false.
        assertEquals("org.example.web", opened.getPackage());
        assertEquals("https://api.example/rw.html", opened.getDataString());
        assertFalse(BrowserSelector.openUrlWithSpecificBrowser(screen, "org.example.missing", "https://api.example/rw.html"));
        assertFalse(BrowserSelector.openUrlWithDefaultBrowser(screen, ""));

        // The application context, which the chooser's documentation allows, opens it in a new task.
        BrowserSelector.showBrowserChooser(RuntimeEnvironment.getApplication(), "https://api.example/tj.html");
        // The chooser is recorded on the application's shadow, not on an activity's.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void proxyIsSeenOnlyWithBothHostAndPort() {
        Context context = RuntimeEnvironment.getApplication();
        // A null context gives false.
        assertFalse(VpnDetectionUtil.isUsingProxy(null));
        try {
            // A host alone is not enough: true needs both http.proxyHost and http.proxyPort.
            System.setProperty("http.proxyHost", "proxy.example");
            assertFalse(VpnDetectionUtil.isUsingProxy(context));
            System.setProperty("http.proxyPort", "8080");
            assertTrue(VpnDetectionUtil.isUsingProxy(context));
        } finally {
            // System properties are JVM-wide, so finally clears them whatever the asserts do;
            // afterwards the check is false again.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertFalse(VpnDetectionUtil.isUsingProxy(context));
    }

    @Test
    public void listSorterReturnsNewListsInEachOrder() throws Exception {
        List<String> names = Arrays.asList("b", "C", "a");
        // Ascending is plain String order, where uppercase "C" (0x43) sorts before every lowercase
        // letter, so ["b","C","a"] gives ["C","a","b"]; descending gives ["b","a","C"] and reverse
        // just flips the input.
        assertEquals(Arrays.asList("C", "a", "b"), ListSorter.sortAscending(names));
        assertEquals(Arrays.asList("b", "a", "C"), ListSorter.sortDescending(names));
        assertEquals(Arrays.asList("a", "C", "b"), ListSorter.reverse(names));
        // The input is unchanged after all three calls, so each returns a new list.
        assertEquals(Arrays.asList("b", "C", "a"), names);
        // reverse passes null through as null.
        assertNull(ListSorter.reverse(null));

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File old = new File(dir, "old.txt");
        File recent = new File(dir, "recent.txt");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Times of 1,000,000,000,000 and 1,700,000,000,000 ms make old the older file.
        assertTrue(old.setLastModified(1_000_000_000_000L) && recent.setLastModified(1_700_000_000_000L));
        // The expected order is oldest first, and gone.txt does not exist, so its lastModified of
        // 0 puts it ahead of both real files.
        assertEquals(Arrays.asList(new File(dir, "gone.txt").getPath(), old.getPath(), recent.getPath()),
                ListSorter.sortByModifyTimeReverse(Arrays.asList(recent.getPath(), old.getPath(), new File(dir, "gone.txt").getPath())));
    }

    @Test
    public void stringExtractorTakesEachPairInTurnAndStopsAtAnUnclosedOne() {
        // Each start marker is closed by the first end after it and the search resumes past that
        // end: "id(1)id(2)" gives "1", then "2".
        assertEquals(Arrays.asList("1", "2"), StringExtractor.extractAll("id(1)id(2)", "id(", ")"));
        // "[a][][b" gives "a", then "" from the empty pair; "[b" has no closing "]", so extraction
        // stops there and "b" is dropped. null text gives an empty list.
        assertEquals(Arrays.asList("a", ""), StringExtractor.extractAll("[a][][b", "[", "]"));
        assertEquals(Collections.emptyList(), StringExtractor.extractAll(null, "[", "]"));
        // Only the exact start marker "ct(" matches, so the "t(" pair before it is skipped; an
        // unclosed pair gives "" rather than null.
        assertEquals("第2话", StringExtractor.extract("t(学霸日记)ct(第2话)", "ct(", ")"));
        assertEquals("", StringExtractor.extract("t(学霸日记", "t(", ")"));
    }

    @Test
    public void appFileUtilsCreatesListsAndDeletesDirectories() {
        // Paths below are relative; "jl" is the directory that HistoryTest expects to be empty
        // after its history is cleared.
        AppFileUtils files = new AppFileUtils(RuntimeEnvironment.getApplication());
        assertFalse(files.directoryExists("jl"));
        // A directory that does not exist lists as empty.
        assertTrue(files.listFiles("jl").isEmpty());
        // The nested "jl/old" is made in one call, so "jl" exists before the first writeFile.
        assertTrue(files.createDirectory("jl/old"));
        assertTrue(files.writeFile("jl/a.txt", "one\r\ntwo"));
        assertTrue(files.writeFile("jl/old/b.txt", "three"));
        // Lines come back each ended by "\n": "one\r\ntwo" reads as "one\ntwo\n".
        assertEquals("one\ntwo\n", files.readFile("jl/a.txt"));
        // Names only, one level deep, files and directories alike; sorted because File listings
        // have no fixed order.
        List<String> listed = files.listFiles("jl");
        Collections.sort(listed);
        assertEquals(Arrays.asList("a.txt", "old"), listed);

        // A non-empty tree is deleted; afterwards readFile gives null and deleteFile on the
        // missing path still returns true.
        assertTrue(files.deleteDirectory("jl"));
        assertFalse(files.directoryExists("jl"));
        assertNull(files.readFile("jl/a.txt"));
        assertTrue(files.deleteFile("jl/a.txt"));
    }

    @Test
    public void keyboardUtilsHidesTheKeyboardOfTheFocusedView() {
        Activity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditText field = new EditText(screen);
        screen.setContentView(field);
        field.requestFocus();
        // Robolectric's activity answers getCurrentFocus from what the test tells it.
        shadowOf(screen).setCurrentFocus(field);
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that hiding has a visible state to change.
        keyboard.showSoftInput(field, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // hideKeyboard works from the activity's current focus, which setCurrentFocus above
        // supplies.
        KeyboardUtils.hideKeyboard(screen);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}

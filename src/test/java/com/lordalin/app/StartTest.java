package com.lordalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;
import com.lordalin.app.index.index;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsTheSplashAndOpensTheIndexWithItsThreeTabs() throws Exception {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof activitystart);
        assertEquals(Arrays.asList("Comic Reader"), AppRun.texts(splash.getWindow().getDecorView()));

        // No settings server answers here: the index opens after the splash's wait all the same.
        AppRun.run(2000);
        activitystart.appskg = "关";
        Activity home = AppRun.next(splash);
        assertTrue(home instanceof index);
        TabLayout tabs = home.findViewById(R.id.sortTabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("最近更新", tabs.getTabAt(1).getText());
        assertEquals("漫画库", tabs.getTabAt(2).getText());
    }
}

package com.lordalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;

import com.google.android.material.tabs.TabLayout;
import com.lordalin.app.index.index;

import comicapi.ComicApiServer;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ComicApiServer server;

    /**
     * These static fields outlive a test, so they are cleared here; a null gridadList also marks
     * that no settings have arrived yet.
     */
    @Before
    public void freshProcess() {
        activitystart.gridadList = null;
        activitystart.appskg = null;
    }

    @After
    public void stopServer() {
        AppRun.endAll();
        // The launcher test starts no server, so there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    static String shippedSettings() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/rw.json")), "UTF-8");
    }

    @Test
    public void launcherShowsTheSplashAndOpensTheIndexWithItsThreeTabs() throws Exception {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof activitystart);
        assertEquals(Arrays.asList("Comic Reader"), AppRun.texts(splash.getWindow().getDecorView()));

        // No settings server answers here: the index opens after the splash's wait all the same.
        AppRun.run(2000);
        // Without settings appskg stays null, so it is set by hand before the index is created.
        activitystart.appskg = "关";
        Activity home = AppRun.next(splash);
        assertTrue(home instanceof index);
        TabLayout tabs = home.findViewById(R.id.sortTabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("最近更新", tabs.getTabAt(1).getText());
        assertEquals("漫画库", tabs.getTabAt(2).getText());
    }

    /** Gives the active network {@code dns} as its DNS server. */
    private static ConnectivityManager dns(String dns) throws Exception {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.setDnsServers(Collections.singletonList(InetAddress.getByName(dns)));
        shadowOf(network).setLinkProperties(network.getActiveNetwork(), link);
        return network;
    }

    @Test
    public void checkInAndSettingsReachTheAppAndTheIndexOpensAfterTheWait() throws Exception {
        server = ComicApiServer.start();
        // A home router serves DNS from a private address: that is no VPN.
        dns("192.168.1.1");
        Activity splash = AppRun.launch();
        // The shipped settings list three ad apps, so three items mean the settings have been
        // parsed.
        AppRun.waitUntil("the settings", () -> activitystart.gridadList != null && activitystart.gridadList.size() == 3);
        AppRun.waitUntil("the check-in", () -> server.checkIns() == 1);
        assertEquals("漫画123", activitystart.da);
        assertEquals("开", activitystart.rwkg);
        assertEquals("开", activitystart.appskg);
        assertEquals("https://api.example/tj.html", activitystart.tj_url);
        assertEquals("https://api.example/rw.html", activitystart.rwurl);
        assertEquals("完成任务获取答案，输入答案后解锁阅读", activitystart.ps);
        assertEquals("小说", activitystart.gridadList.get(1).getTitle());
        assertEquals("https://api.example/img/app/2.png", activitystart.gridadList.get(1).getIcon());
        assertEquals("https://api.example/app/2.html", activitystart.gridadList.get(1).getLink());

        // At 1 s the index has not started yet, and by 2 s it has, so the splash holds for a wait
        // between those two times.
        AppRun.run(1000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppRun.run(1000);
        assertTrue(AppRun.next(splash) instanceof index);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aVpnSkipsTheCheckInAndASingleAdAppIsNotListed() throws Exception {
        JSONObject settings = new JSONObject(shippedSettings());
        // Only the first ad app is kept.
        settings.getJSONObject("apps").put("list", new JSONArray().put(settings.getJSONObject("apps").getJSONArray("list").get(0)));
        server = ComicApiServer.start(settings.toString());
        ConnectivityManager network = dns("10.8.0.1");
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), vpn);

        Activity splash = AppRun.launch();
        AppRun.waitUntil("the index", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(0, server.checkIns());
        assertEquals("开", activitystart.appskg);
        // A list of one ad app ends up empty, not with one item.
        assertTrue(activitystart.gridadList.isEmpty());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndClosesTheSplash() throws Exception {
        String url = "https://api.example/app/comic-102.apk";
        server = ComicApiServer.start(new JSONObject(shippedSettings())
                .put("update", new JSONObject().put("ver", 102).put("text", "新版本 102").put("url", url)).toString());
        AppRun.installBrowser("org.example.browser");

        Activity splash = AppRun.launch();
        AppRun.waitUntil("the splash to close", splash::isFinishing);
        assertTrue(ShadowToast.showedToast("新版本 102"));
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // After the update offer, no index starts even once the splash's wait has passed.
        AppRun.run(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void malformedSettingsShowTheErrorAndTheSplashStays() throws Exception {
        // The settings are cut off mid-object, so they do not parse.
        server = ComicApiServer.start("{\"update\": ");
        Activity splash = AppRun.launch();
        AppRun.waitUntil("the error toast", () -> "启动错误！请重试！".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.run(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}

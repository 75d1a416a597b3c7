/*
 * Opens web links through Android VIEW intents in three ways: letting the system resolve the
 * handler, showing a system chooser, or pinning the intent to one package, and it can also list
 * the apps that accept https links. Every launch path first asks isIntentSafe whether at least one
 * activity resolves the intent, and adds FLAG_ACTIVITY_NEW_TASK so that a non-Activity context can
 * start it. The only shared state is the static name map, which is filled once when the class
 * loads and read by getInstalledBrowsers.
 */
package com.lordalin.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览器选择器工具类
 * 允许用户选择使用哪个浏览器打开链接
 */
public class BrowserSelector {

    private static final String TAG = "BrowserSelector";

    // 常见浏览器包名
    public static final String PACKAGE_CHROME = "com.android.chrome";
    public static final String PACKAGE_FIREFOX = "org.mozilla.firefox";
    public static final String PACKAGE_SAMSUNG_BROWSER = "com.sec.android.app.sbrowser";
    public static final String PACKAGE_OPERA = "com.opera.browser";
    public static final String PACKAGE_QQ_BROWSER = "com.tencent.mtt";
    public static final String PACKAGE_UC_BROWSER = "com.UCMobile";

    // 浏览器显示名称
    private static final Map<String, String> BROWSER_NAMES = new HashMap<>();
    static {
        // These names replace the system label in getInstalledBrowsers, and packages that are not
        // listed here keep their own label.
        BROWSER_NAMES.put(PACKAGE_CHROME, "Chrome");
        BROWSER_NAMES.put(PACKAGE_FIREFOX, "Firefox");
        BROWSER_NAMES.put(PACKAGE_SAMSUNG_BROWSER, "Samsung Browser");
        BROWSER_NAMES.put(PACKAGE_OPERA, "Opera");
        BROWSER_NAMES.put(PACKAGE_QQ_BROWSER, "QQ浏览器");
        BROWSER_NAMES.put(PACKAGE_UC_BROWSER, "UC浏览器");
    }

    /**
     * 使用默认浏览器打开链接
     * 如果有多个浏览器，系统会显示选择器
     *
     * @param context 应用上下文
     * @param url 要打开的链接
     * @return 是否成功启动浏览器
     */
    public static boolean openUrlWithDefaultBrowser(Context context, String url) {
        // A null context or a null or empty URL returns false without querying PackageManager.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the caller may pass an application context rather than an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // When nothing resolves the intent, the code falls through to return false instead of
            // starting it; exceptions from parsing or starting are logged and also give false.
            if (isIntentSafe(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to open URL with default browser: " + e.getMessage());
        }
        return false;
    }

    /**
     * 显示浏览器选择对话框
     * 使用系统的 Intent.createChooser() 让用户选择浏览器
     *
     * @param context 应用上下文
     * @param url 要打开的链接
     */
    public static void showBrowserChooser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The chooser wraps the plain VIEW intent, and it also gets NEW_TASK because it is the
        // intent that is actually started.
        Intent chooser = Intent.createChooser(intent, "选择浏览器");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolvability is tested on the inner VIEW intent, not on the chooser, so the no-browser
        // toast appears when no app can open the link.
        if (isIntentSafe(context, intent)) {
            context.startActivity(chooser);
        } else {
            showNoBrowserDialog(context);
        }
    }

    /**
     * 获取设备上安装的所有可用浏览器列表
     *
     * @param context 应用上下文
     * @return 浏览器列表，每个元素包含包名和显示名称
     */
    public static List<BrowserInfo> getInstalledBrowsers(Context context) {
        List<BrowserInfo> browsers = new ArrayList<>();

        if (context == null) {
            return browsers;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        // Entries are not deduplicated, so a package with several matching activities appears once
        // per activity, in the order PackageManager returns them.
        for (ResolveInfo info : resolveInfos) {
            String packageName = info.activityInfo.packageName;
            String label = info.loadLabel(pm).toString();

            // 优先使用预定义的名称
            if (BROWSER_NAMES.containsKey(packageName)) {
                label = BROWSER_NAMES.get(packageName);
            }

            browsers.add(new BrowserInfo(packageName, label));
        }

        return browsers;
    }

    /**
     * 使用指定浏览器打开链接
     *
     * @param context 应用上下文
     * @param packageName 浏览器包名
     * @param url 要打开的链接
     * @return 是否成功启动浏览器
     */
    public static boolean openUrlWithSpecificBrowser(Context context, String packageName, String url) {
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // setPackage limits resolution to that package, so isIntentSafe fails and the method
            // returns false when the package is missing or has no matching activity.
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (isIntentSafe(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to open URL with specific browser: " + e.getMessage());
        }
        return false;
    }

    /**
     * 检查 Intent 是否安全（有应用可以处理）
     */
    private static boolean isIntentSafe(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        // An empty result means no installed activity can handle the intent.
        return !activities.isEmpty();
    }

    /**
     * 显示无可用浏览器的提示
     */
    private static void showNoBrowserDialog(Context context) {
        Toasty.error(context, "您的设备上没有安装浏览器应用", Toast.LENGTH_LONG, true).show();
    }

    /**
     * 浏览器信息类
     */
    public static class BrowserInfo {
        private String packageName;
        private String name;

        public BrowserInfo(String packageName, String name) {
            this.packageName = packageName;
            this.name = name;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

/*
 * Guesses whether traffic goes through a VPN using three probes: network interface names, the
 * default route printed by the ip route command, and the DNS servers of the active network when
 * the system marks it as a VPN. isVpnConnected runs them in that order and stops at the first one
 * that reports true. Each probe logs its own errors and returns false, so a failing probe just
 * hands over to the next one. The interface and route probes share the same keyword list. A
 * separate proxy check reads the JVM proxy properties first and then the platform proxy defaults
 * through reflection.
 */
package com.lordalin.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class VpnDetectionUtil {
    
    private static final String TAG = "VpnDetectionUtil";
    
    // VPN 网络接口名称模式
    private static final String[] VPN_INTERFACES = {
        "tun", "ppp", "pptp", "l2tp", "ipsec", "tuns", "softether"
    };
    
    /**
     * 综合检测是否连接VPN网络
     * @param context 上下文
     * @return true表示可能正在使用VPN
     */
    public static boolean isVpnConnected(Context context) {
        // 方法1: 检查网络接口
        if (isVpnConnectedByInterface()) {
            return true;
        }
        
        // 方法2: 检查路由表
        if (isVpnConnectedByRoute()) {
            return true;
        }
        
        // 方法3: 检查DNS服务器
        if (isVpnConnectedByDns(context)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 通过网络接口检测VPN
     */
    public static boolean isVpnConnectedByInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            
            // Walks every interface the JVM reports, whether it is up or down; the first name that
            // contains a listed keyword ends the scan with true.
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                String interfaceName = networkInterface.getName();
                
                // 检查接口名称是否包含VPN相关关键词
                for (String vpnInterface : VPN_INTERFACES) {
                    if (interfaceName.contains(vpnInterface)) {
                        Log.d(TAG, "VPN interface found: " + interfaceName);
                        return true;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "Error getting network interfaces", e);
        }
        return false;
    }
    
    /**
     * 通过路由表检测VPN
     */
    public static boolean isVpnConnectedByRoute() {
        BufferedReader reader = null;
        Process process = null;
        
        try {
            // Runs the external command and reads its standard output line by line; an IOException
            // while starting it or reading from it leaves the result false.
            process = Runtime.getRuntime().exec("ip route");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            String line;
            while ((line = reader.readLine()) != null) {
                // 检查默认路由是否通过VPN接口
                if (line.startsWith("default") && containsVpnInterface(line)) {
                    Log.d(TAG, "VPN route found: " + line);
                    return true;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error checking IP route", e);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                // ignore
            }
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }
    
    /**
     * 检查路由行是否包含VPN接口
     */
    private static boolean containsVpnInterface(String routeLine) {
        for (String vpnInterface : VPN_INTERFACES) {
            if (routeLine.contains(vpnInterface)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 通过DNS服务器检测VPN
     */
    public static boolean isVpnConnectedByDns(Context context) {
        if (context == null) return false;
        
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) return false;
            
            // Home routers serve DNS from private addresses too, so only a VPN network's DNS counts.
            NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
            if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return false;
            
            LinkProperties lp = cm.getLinkProperties(activeNetwork);
            if (lp == null) return false;
            
            // 检查DNS服务器是否为内网地址（VPN常见特征）
            for (InetAddress dnsAddress : lp.getDnsServers()) {
                String dnsHost = dnsAddress.getHostAddress();
                if (isPrivateIpAddress(dnsHost)) {
                    Log.d(TAG, "Private DNS found: " + dnsHost);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking DNS servers", e);
        }
        return false;
    }
    
    /**
     * 检查是否为私有IP地址（VPN常见特征）
     */
    private static boolean isPrivateIpAddress(String ipAddress) {
        if (ipAddress == null) return false;
        
        // 检查常见的私有IP段
        if (ipAddress.startsWith("10.") ||
            ipAddress.startsWith("192.168.") ||
            (ipAddress.startsWith("172.") && 
             ipAddress.split("\\.")[1].matches("1[6-9]|2[0-9]|3[0-1]")) ||
            ipAddress.startsWith("fe80:")) { // IPv6链路本地地址
            return true;
        }
        return false;
    }
    
    /**
     * 返回移动、WiFi、WiMAX、以太网的网络类型编号，其他类型返回-1
     */
    @SuppressWarnings("deprecation")
    private static int getNetworkType(NetworkInfo networkInfo) {
        if (networkInfo == null) return -1;
        
        // Mobile, Wi-Fi, WiMAX and Ethernet keep their ConnectivityManager type; any other is -1.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectivityManager.TYPE_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return ConnectivityManager.TYPE_WIFI;
            case ConnectivityManager.TYPE_WIMAX:
                return ConnectivityManager.TYPE_WIMAX;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectivityManager.TYPE_ETHERNET;
            default:
                return -1;
        }
    }
    
    /**
     * VPN代理检测（扩展功能）
     */
    public static boolean isUsingProxy(Context context) {
        if (context == null) return false;
        
        // 检查系统代理设置
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        
        if (proxyHost != null && !proxyHost.isEmpty() && 
            proxyPort != null && !proxyPort.isEmpty()) {
            Log.d(TAG, "System proxy detected: " + proxyHost + ":" + proxyPort);
            return true;
        }
        
        // 通过反射获取代理信息
        try {
            // Looks up the platform Proxy class by name and calls its static default host and port
            // getters. An empty host or a port of -1 means no proxy, and any reflection failure is
            // logged and falls through to false.
            Class<?> proxyClass = Class.forName("android.net.Proxy");
            Method getHost = proxyClass.getMethod("getDefaultHost");
            Method getPort = proxyClass.getMethod("getDefaultPort");
            
            String host = (String) getHost.invoke(null);
            int port = (Integer) getPort.invoke(null);
            
            if (host != null && !host.isEmpty() && port != -1) {
                Log.d(TAG, "Proxy detected via reflection: " + host + ":" + port);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking proxy via reflection", e);
        }
        
        return false;
    }
}

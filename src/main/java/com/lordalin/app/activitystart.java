/*
 * Splash screen that loads remote app configuration before opening the main index screen. onCreate
 * first posts a check-in request that is skipped under a VPN, then posts the config fetch; both
 * run on the main looper, and their OkHttp callbacks arrive on a background thread. The parsed
 * config fills public static fields and the grid list for later screens. It then either sends the
 * user to a browser for a newer version or calls startmain, which opens index after 1.5 seconds.
 * Each step reassigns client and handler, so those fields hold the last instance created.
 */
package com.lordalin.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordalin.app.index.index;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activitystart extends AppCompatActivity {
    private OkHttpClient client;
    private Handler handler;
    /**
     * Compared with the server's update.ver; a server value greater than 101 takes the update
     * path.
     */
    private int appver=101;
    /**
     * Written by the config response and read elsewhere; these stay null until a response has been
     * parsed.
     */
    public static List<gridad> gridadList;
    public static String tj_text,tj_url,ps,da,rwurl,rwkg,appskg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitystart);
        sendCheckIn();
        start();
    }
    private void start() {
        handler = new Handler(Looper.getMainLooper());
        Runnable fetchTask = new Runnable() {
            @Override
            public void run() {
                client = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url("https://api.example/bzmh/rw/rw.json")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure still continues to the main screen, so the app starts
                        // without the remote config.
                        startmain();
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // A new list is made on every response, so a repeated fetch does not
                            // append duplicates.
                            gridadList=new ArrayList<gridad>();
                            String text=response.body().string().trim();
                            JSONObject jsonobj=new JSONObject(text);
                            // The nested objects are read as strings and parsed again; if update,
                            // set or apps is missing, the parse fails and the JSONException branch
                            // below shows the error toast.
                            JSONObject update=new JSONObject(jsonobj.optString("update"));
                            JSONObject set=new JSONObject(jsonobj.optString("set"));
                            tj_text=jsonobj.optString("tj_text");
                            tj_url=jsonobj.optString("tj_url");
                            ps=jsonobj.optString("ps");
                            da=jsonobj.optString("da");
                            rwurl=jsonobj.optString("rwurl");
                            rwkg=set.optString("任务开关");
                            appskg=jsonobj.optString("appkg");
                            JSONObject apps=new JSONObject(jsonobj.optString("apps"));
                            JSONArray list=apps.optJSONArray("list");
                            // Entries are copied only when the list holds more than one, so a
                            // single-app list leaves gridadList empty.
                            if(list.length()>1){
                                for (int i=0;i<list.length();++i){
                                    JSONObject appjson=new JSONObject(list.optString(i));
                                    gridadList.add(new gridad(
                                            appjson.optString("app_pic"),
                                            appjson.optString("app_title"),
                                            appjson.optString("app_link")
                                    ));
                                }
                            }
                            // optInt gives 0 when ver is missing, which leads to startmain. With
                            // ver 102 the update link opens and the splash finishes; with ver 101
                            // startup goes on normally.
                            int serverver=update.optInt("ver");
                            String log = update.optString("text");
                            String url = update.optString("url");
                            if(serverver>appver){
                                // UI work is posted to the main thread because this callback runs
                                // on a background thread; finish closes the splash without ever
                                // opening index.
                                runOnUiThread(()-> {
                                    Toasty.success(activitystart.this,log,Toast.LENGTH_LONG,true).show();
                                    BrowserSelector.showBrowserChooser(activitystart.this, url);
                                    finish();
                                });
                            }else{
                                startmain();
                            }
                        } catch (JSONException e) {
                            // On a parse error the screen stays open with an error toast and no
                            // navigation.
                            runOnUiThread(()->{
                                Log.d("activitylog",e.getMessage());
                                Toasty.error(activitystart.this,"启动错误！请重试！",Toast.LENGTH_LONG,true).show();
                            });
                        }

                    }
                });
            }
        };
        handler.post(fetchTask);
    }
    private void startmain(){
        // A new main-looper Handler lets this run from the OkHttp callback thread; the 1500 ms
        // delay keeps the splash visible before index replaces it.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(()->{
                    Intent intent = new Intent(activitystart.this, index.class);
                    startActivity(intent);
                    finish();
                });
            }
        },1500);

    }
    private void sendCheckIn(){
        // The check-in GET is sent only when no VPN is detected; both callbacks are empty, so its
        // result is ignored and failures are silent.
        if (VpnDetectionUtil.isVpnConnected(getApplicationContext())) {
            return;
        } else {
            handler = new Handler(Looper.getMainLooper());
            Runnable checkInTask = new Runnable() {
                @Override
                public void run() {
                    client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .get()
                            .url("https://api.example/bzmh/qd.php")
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                        }
                    });
                }
            };
            handler.post(checkInTask);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (client != null) {
            client = null;
        }
        if (handler != null) {
            // Cancels pending posts on the Handler currently held, including a delayed startmain
            // navigation that has not run yet if that was the last handler created.
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        System.gc();
    }
}

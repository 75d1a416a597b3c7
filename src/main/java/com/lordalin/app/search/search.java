/*
 * Searches a remote comic source and shows the hits as a three-column grid. Tapping the search
 * button hides the keyboard, shows the loading overlay, and posts a main-thread task. That task
 * sends an asynchronous GET request with the URL-encoded query text. The OkHttp callbacks run off
 * the main thread, so each view change and toast goes through runOnUiThread. The "list" array in
 * the JSON reply becomes comic objects for comicadapter.
 */
package com.lordalin.app.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.R;
import com.lordalin.app.comic.comic;
import com.lordalin.app.comic.comicadapter;
import com.wang.avi.AVLoadingIndicatorView;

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

public class search extends AppCompatActivity {
    private RecyclerView searchlist;
    /**
     * Static, so every instance shares these two fields, and each onCreate overwrites them with
     * its own views.
     */
    public static EditText soutext;
    public static TextView sou;
    private OkHttpClient client;
    private Request request;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread after the current click
     * handling returns.
     */
    private Handler handler;
    private LinearLayout searchloadi;
    AVLoadingIndicatorView savi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.search);
        searchlist=findViewById(R.id.searchlist);
        client=new OkHttpClient();
        handler=new Handler(Looper.getMainLooper());
        searchloadi=findViewById(R.id.searchloadi);
        savi=findViewById(R.id.savi);
        // Started once at creation, so the indicator is already running whenever the overlay is
        // made visible.
        savi.show();
        // Giving the overlay a click listener makes it clickable, so taps on it are consumed
        // instead of reaching the views beneath while a search runs.
        searchloadi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("system","禁止点击");
            }
        });
        sou=findViewById(R.id.sou);
        soutext=findViewById(R.id.soutext);
        findViewById(R.id.searchend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(search.this,soutext);
                searchloadi.setVisibility(View.VISIBLE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The query is read when the posted task runs. Uri.encode percent-encodes
                        // it, so "a b" becomes "a%20b" and non-ASCII text stays valid in the URL.
                        // Each search overwrites the stored request.
                        request=new Request.Builder().get().url("https://api.comic-source.example/bzmh/?type=search&text="+Uri.encode(soutext.getText().toString())).build();
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                               // On failure this callback only shows the toast.
                               runOnUiThread(()-> Toasty.error(search.this,"搜索失败！请重试！",Toast.LENGTH_LONG,true).show());
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    // A reply body that is not a JSON object throws JSONException
                                    // and goes to the catch block below.
                                    JSONObject json=new JSONObject(response.body().string());
                                   // optJSONArray gives null when "list" is absent, which counts
                                   // as no result.
                                   JSONArray dlist=json.optJSONArray("list");
                                   if (dlist!=null&&dlist.length()>0){
                                       List<comic> arrayList = new ArrayList<>();
                                       for (int i=0;i<dlist.length();i++){
                                           // Each array element is re-parsed from its string form,
                                           // so the elements must themselves be JSON objects.
                                           // Absent keys become empty strings through optString.
                                           JSONObject obj=new JSONObject(dlist.optString(i));
                                           // The fifth argument is the literal "no" here, where jl
                                           // passes the position stored in a history record.
                                           arrayList.add(new comic(obj.optString("id"),obj.optString("cover"),obj.optString("intro"),obj.optString("title"),"no"));
                                       }
                                        // The list is built on the callback thread, but the
                                        // adapter and layout manager are set on the UI thread,
                                        // together with hiding the overlay.
                                        runOnUiThread(()->{
                                            comicadapter adapter = new comicadapter(search.this, arrayList);
                                            searchlist.setAdapter(adapter);
                                            searchlist.setLayoutManager(new GridLayoutManager(search.this, 3));
                                            searchloadi.setVisibility(View.GONE);
                                        });
                                   }else {
                                       // A missing or empty "list" hides the overlay without
                                       // touching the grid, so the previous results stay on
                                       // screen.
                                       runOnUiThread(()->searchloadi.setVisibility(View.GONE));
                                   }
                                } catch (JSONException e) {
                                    runOnUiThread(()->{
                                        searchloadi.setVisibility(View.GONE);
                                        Toasty.error(search.this,"搜索失败！请重试！",Toast.LENGTH_LONG,true).show();
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
    }
    // 隐藏软键盘方法
    public static void hideSoftKeyboard(Context context, View inputView) {
        // Returns quietly on null input. Focus is cleared only when the input method service is
        // available.
        if (context == null || inputView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(
                    inputView.getWindowToken(),
                    0  // 常用隐藏标志
            );
            inputView.clearFocus();  // 清除输入焦点
        }
    }
    /**
     * Called before setContentView here. It lets content draw under the status bar and makes the
     * bar transparent.
     */
    private void setupFullscreen() {
        // 1. 设置沉浸式状态栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        // 2. 状态栏透明
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent, getTheme()));
    }
}

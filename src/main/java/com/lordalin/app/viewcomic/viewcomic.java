/*
 * A comic reader screen that fetches a comic's chapter list from a web API, then fetches and shows
 * one chapter's page images at a time. Views, the HTTP client, the main-thread handler and the
 * current chapter index live in static fields, so the static methods setchapterComics and
 * visitoolayout can be called from other classes, but only after onCreate has filled those fields.
 * onCreate reads the comic's title, ID, cover and starting chapter from the intent. The first
 * onResume then requests the chapter list, and each chapter switch writes a progress record to a
 * file before loading images. An optional task overlay can block reading until a correct answer is
 * typed.
 */
package com.lordalin.app.viewcomic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.BrowserSelector;
import com.lordalin.app.KeyboardUtils;
import com.lordalin.app.R;
import com.lordalin.app.activitystart;
import com.lordalin.app.chapter.chapter;
import com.lordalin.app.chapter.chapteradapter;
import com.lordalin.app.comicimg.comicimg;
import com.lordalin.app.comicimg.comicimgadapter;
import com.lordalin.app.tool.AppFileUtils;
import com.lordalin.app.tool.SlideHideController;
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

public class viewcomic extends AppCompatActivity {
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout toolbottom;

    @SuppressLint("StaticFieldLeak")
    public static LinearLayout tooltop;
    @SuppressLint("StaticFieldLeak")
    public static TextView chapterzjtitle;
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout viewload;
    @SuppressLint("StaticFieldLeak")
    public static AVLoadingIndicatorView viewavi;
    private LinearLayout rwlayout;
    @SuppressLint("StaticFieldLeak")
    public static AppFileUtils fileUtils;
    private TextView setcomictitle;
    /**
     * True while the top and bottom tool bars are shown; visitoolayout flips it together with
     * their visibility, and onDestroy sets it back to true.
     */
    public static boolean visitool = true;
    @SuppressLint("StaticFieldLeak")
    public static RecyclerView comicimglist;
    @SuppressLint("StaticFieldLeak")
    public static RecyclerView chapterlist;
    public static RecyclerView.Adapter adapter;
    private boolean viewrwkg;
    /**
     * Raw chapter array from the last chapter-list reply; the previous and next buttons index into
     * it with position, and it is null until that reply arrives and again after onDestroy.
     */
    public static JSONArray chapters;
    public static OkHttpClient client;
    public static comicimgadapter xadapter;
    public static Request request;
    public static Handler handler;
    public static List<comicimg> ximg;
    public static boolean addcs;
    public static String comictitle;
    public static String comicImg;
    private LinearLayout chapterline;
    CardView chaptercard;
    /**
     * Whether the chapter drawer is open; the back key reads it to close the drawer instead of
     * leaving the screen.
     */
    private boolean visichapterlayout=false;
    /**
     * True while the chapter list is shown in reverse order.
     */
    private boolean chapterdx;
    private SlideHideController controller;
    /**
     * Set after the first onResume so that later resumes do not fetch the chapter list again.
     */
    private boolean loadview;
    public static String comicID;
    /**
     * Index of the chapter being read, shared through a static field; setchapterComics overwrites
     * it on every chapter switch and onDestroy resets it to 0.
     */
    public static int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewcomic);
        rwlayout=findViewById(R.id.rwlayout);
        fileUtils = new AppFileUtils(this);
        toolbottom=findViewById(R.id.toolbottom);
        tooltop=findViewById(R.id.tooltop);
        setcomictitle=findViewById(R.id.setcomictitle);
        // The static client, handler and views set here are what setchapterComics and
        // visitoolayout use, so neither may run before this point.
        client = new OkHttpClient();
        handler = new Handler(Looper.getMainLooper());
        comicimglist=findViewById(R.id.comicimglist);
        chapterlist=findViewById(R.id.chapterlist);
        chaptercard=findViewById(R.id.chaptercard);
        chapterline=findViewById(R.id.chapterline);
        chapterzjtitle=findViewById(R.id.chapterzjtitle);
        viewavi=findViewById(R.id.viewavi);
        viewload=findViewById(R.id.viewload);
        // The loading overlay takes every tap, so the pages and buttons under it cannot be touched
        // while a chapter loads.
        viewload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("system","禁止点击！");
            }
        });
        controller = new SlideHideController(chaptercard);
        controller.setStateChangeListener(new SlideHideController.OnStateChangeListener() {
            @Override
            public void onShow() {

            }
            @Override
            public void onHide() {
                    chapterline.setVisibility(View.GONE);
                    visichapterlayout=false;
            }
            @Override
            public void onDragStart() {

            }
        });
        // This button and visichaptermls open the chapter drawer in the same way.
        findViewById(R.id.visichapterml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chapterline.setVisibility(View.VISIBLE);
                visichapterlayout=true;
                controller.show();
            }
        });
        findViewById(R.id.setend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A light status bar draws dark icons, so they stay visible on the white bar colour set
        // next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
        final TextView dxchapter=findViewById(R.id.dxchapter);


        findViewById(R.id.visichaptermls).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chapterline.setVisibility(View.VISIBLE);
                visichapterlayout=true;
                controller.show();
            }
        });
        dxchapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverse layout with stack-from-end lists the last chapter at the top and starts
                // there. The label then names the other order, the one a further tap switches to.
                if (!chapterdx) {
                    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(viewcomic.this);
                    mLinearLayoutManager.setReverseLayout(true);
                    mLinearLayoutManager.setStackFromEnd(true);
                    chapterlist.setLayoutManager(mLinearLayoutManager);
                    chapterdx=true;
                    dxchapter.setText("正序");
                } else {
                    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(viewcomic.this);
                    mLinearLayoutManager.setReverseLayout(false);
                    mLinearLayoutManager.setStackFromEnd(false);
                    chapterlist.setLayoutManager(mLinearLayoutManager);
                    chapterdx=false;
                    dxchapter.setText("倒序");
                }
            }
        });
        findViewById(R.id.chapter_syz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chapters!=null){
                    // Stops at the first chapter: at position 0 only a toast appears, otherwise
                    // position drops by one before the load.
                    if (position==0){
                        Toasty.error(viewcomic.this,"已经没有上一章了！",Toast.LENGTH_LONG,true).show();
                    }else {
                        position--;
                        try {
                            // Each array element is turned back into text and parsed again as an
                            // object; a malformed element is skipped silently.
                            JSONObject jsonObject=new JSONObject(chapters.optString(position));
                            setchapterComics(jsonObject.optString("chapterID"),viewcomic.this,position,jsonObject.optString("title"));
                        } catch (JSONException ignored) {}
                    }
                }
            }
        });
        findViewById(R.id.chapter_xyz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chapters!=null){
                    // Stops at the last chapter: with five chapters, position 4 equals length
                    // minus one, so only a toast appears.
                    if (position== chapters.length()-1){
                        Toasty.error(viewcomic.this,"已经没有下一章了！",Toast.LENGTH_LONG,true).show();
                    }else {
                        position++;
                        try {
                            JSONObject jsonObject=new JSONObject(chapters.optString(position));
                            setchapterComics(jsonObject.optString("chapterID"),viewcomic.this,position,jsonObject.optString("title"));
                        } catch (JSONException ignored) {}
                    }
                }
            }
        });
        if (getIntent()==null){
            Toasty.error(viewcomic.this,"数据获取失败！请重试",Toast.LENGTH_SHORT,true).show();
            finish();
        }else {
            comictitle=getIntent().getStringExtra("title");
            comicID=getIntent().getStringExtra("comicID");
            comicImg=getIntent().getStringExtra("comicImg");
            // The starting chapter arrives as text. A value containing "no" keeps the current
            // static position, which is 0 after an earlier reader's onDestroy. Any other value
            // must parse as an integer.
            String cposition=getIntent().getStringExtra("cposition").trim();
            if (!cposition.contains("no")){
                position=Integer.parseInt(cposition);
            }
            Log.d("jlog",cposition);
            setcomictitle.setText(comictitle);
        }
        // The task gate is set up after the views are found, because it uses rwlayout and
        // fileUtils.
        setrw();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (!loadview){
            initchapter();
            loadview=true;
        }
    }
    /**
     * Requests the chapter list for comicID, stores the raw array in chapters and builds one
     * chapter per element with its array index. On the UI thread it then installs the chapter
     * adapter and opens the chapter at position. An empty list ends the screen with an error
     * toast. A reply without "list" only sets chapters to null, and a reply that is not JSON shows
     * a retry toast.
     */
    private void initchapter(){
        String getcomicurl="https://api.comics.example/bzmh/?type=getchapter&comicID="+comicID;
        Log.d("cinfodwad", getcomicurl);
        // The request is built on the main thread through handler. enqueue runs the request on
        // another thread and calls back on an OkHttp thread, so every view change below goes
        // through runOnUiThread.
        handler.post(new Runnable() {
            public void run() {
                request = new Request.Builder()
                        .get()
                        .url(getcomicurl)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        runOnUiThread(() -> Toasty.error(viewcomic.this, "漫画获取失败，请重试！", Toast.LENGTH_SHORT, true).show());
                    }
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        try {
                            JSONObject jsonobject = new JSONObject(response.body().string());
                            final JSONArray array=jsonobject.optJSONArray("list");
                            // Replaced on every reply, including with null when the reply has no
                            // "list".
                            chapters=array;
                            Log.d("cinfo",String.valueOf(array));
                            if(array!=null){
                                if(array.length()>0){
                                    final List<chapter> chapterInfos=new ArrayList<>();
                                            for(int i=0;i<array.length();i++){
                                                JSONObject jsonobject2= new JSONObject(array.optString(i));
                                                chapterInfos.add(new chapter(jsonobject2.optString("title"),jsonobject2.optString("chapterID"),i));
                                            }
                                        runOnUiThread(() -> {
                                            // A reader closed meanwhile has released its client.
                                            if (isDestroyed()) return;
                                            chapteradapter adapter = new chapteradapter(viewcomic.this, chapterInfos);
                                            chapterlist.setAdapter(adapter);
                                            chapterlist.setLayoutManager(new LinearLayoutManager(viewcomic.this, LinearLayoutManager.VERTICAL, false));
                                            // A saved position past the last chapter opens the first.
                                            if (position >= chapterInfos.size()) position = 0;
                                            setchapterComics(chapterInfos.get(position).getChapterID(), viewcomic.this, position,chapterInfos.get(position).getTitle());
                                        });
                                }else {
                                    runOnUiThread(() -> {
                                        viewload.setVisibility(View.GONE);
                                        Toasty.error(viewcomic.this, "漫画获取失败！该漫画暂无章节！", Toast.LENGTH_LONG, true).show();
                                        finish();
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            runOnUiThread(() -> Toasty.error(viewcomic.this, "漫画获取失败，请重试！", Toast.LENGTH_SHORT, true).show());
                        }
                    }
                });
            }
        });
    }
    /**
     * Toggles both tool bars together; it is static and reads static views, so it needs onCreate
     * to have run.
     */
    public static void visitoolayout(){
        if(visitool){
            toolbottom.setVisibility(View.GONE);
            tooltop.setVisibility(View.GONE);
            visitool=false;
        }else {
            toolbottom.setVisibility(View.VISIBLE);
            tooltop.setVisibility(View.VISIBLE);
            visitool=true;
        }
    }
    /**
     * Opens a chapter: it saves a progress record, updates the title and position, shows the
     * loader, then fetches the chapter's image list and replaces the image adapter with it. It is
     * static so chapter rows and the navigation buttons can call it. context is used only to build
     * the new adapter and layout manager.
     */
    public static void setchapterComics(final String id, final Context context, final int position, final String title){
        // The record packs the fields into one line. For example, comic "A", cover "c.jpg",
        // chapter "Ch 3", ID 7 and position 2 give t(A)img(c.jpg)ct(Ch 3)id(7)position(2). It is
        // written to jl/A.txt, one file named after each comic title.
        String jd="t("+ comictitle +")img("+comicImg+")ct("+title+")id("+comicID+")position("+ position +")";

        if(fileUtils.writeFile("jl/"+comictitle+".txt",jd)){
            Log.d("viewcomicsetchapterComics","记录写入成功！");
        }
        chapterzjtitle.setText(title);
        // Stored before the redraw below, so any row bound during that redraw can read the new
        // value.
        viewcomic.position=position;
        if(chapterlist!=null&&chapterlist.getAdapter()!=null){
            chapterlist.getAdapter().notifyDataSetChanged();
        }
        // Posted to each view's queue, which runs on the UI thread whatever thread calls this
        // method.
        viewload.post(() -> viewload.setVisibility(View.VISIBLE));
        viewavi.post(() -> viewavi.show());
        final String geturl="https://api.comics.example/bzmh/?type=getcomicval&chapterID="+id;

                Log.d("cinfodwad", geturl);
                handler.post(new Runnable() {
                    public void run() {
                        request = new Request.Builder()
                                .get()
                                .url(geturl)
                                .build();
                        client.newCall(request).enqueue(new Callback() {
                            // A network failure only hides the loader, so the previous chapter's
                            // images stay on screen.
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                Log.d("cinfodwad","error");
                                viewload.post(() -> viewload.setVisibility(View.GONE));
                            }
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                try {
                                    JSONObject jsonobject = new JSONObject(response.body().string());
                                    final JSONArray array=jsonobject.optJSONArray("list");
                                    // The loader is hidden only when "list" is present or the reply
                                    // is not JSON. An empty list leaves the old images in place.
                                    if(array!=null){
                                        if(array.length()>0){
                                            final List<comicimg> comicimgList=new ArrayList<>();
                                            for(int i=0;i<array.length();i++){
                                                JSONObject jsonobject2= new JSONObject(array.optString(i));
                                                comicimgList.add(new comicimg(jsonobject2.optString("imgurl")));
                                            }
                                            // A new adapter and layout manager replace the
                                            // previous chapter's pages as a whole rather than
                                            // adding to them.
                                            comicimglist.post(() -> {
                                                comicimgadapter adapter = new comicimgadapter(context, comicimgList);
                                                comicimglist.setAdapter(adapter);
                                                comicimglist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                                            });
                                        }
                                        viewload.post(() -> viewload.setVisibility(View.GONE));
                                    }
                                } catch (JSONException ignored) {
                                    Log.d("cinfodwad","json错误");
                                    viewload.post(() -> viewload.setVisibility(View.GONE));
                                }
                            }
                        });
                    }
                });
    }
    private void setupFullscreen() {
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent, getTheme()));
    }
    /**
     * Shows the task overlay when activitystart.rwkg is "开" and rw/rw.txt holds no answer matching
     * activitystart.da; any other switch value leaves the overlay untouched. A saved answer that
     * no longer matches is deleted, so only a fresh correct entry unlocks. The overlay's buttons
     * open two links in a browser chooser and check the typed answer.
     */
    private void setrw(){
        ((TextView) findViewById(R.id.viewnovel_tjtext)).setText(activitystart.ps);
        String rwkg=activitystart.rwkg.trim();

        String da=activitystart.da.trim();

        Log.d("rwinfo","任务开关"+rwkg);
        if (rwkg.equals("开")){
            if (fileUtils.fileExists("rw/rw.txt")){
                String readanswer=fileUtils.readFile("rw/rw.txt").trim();
                Log.d("rwinfo","做过任务,答案："+rwkg+"文件答案："+readanswer);
                if (da.equals(readanswer)){
                    viewrwkg=false;
                    Log.d("rwinfo","答案一样，不做任务");
                }else {
                    fileUtils.deleteFile("rw/rw.txt");
                    viewrwkg=true;
                    Log.d("rwinfo","答案不一样，做任务");
                }
            }else {
                viewrwkg=true;
            }
            if (viewrwkg){
                rwlayout.setVisibility(View.VISIBLE);
                // Takes every tap, so the reader under the overlay cannot be used until it is
                // unlocked.
                rwlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("djawfgjawfa","禁止乱点！");
                    }
                });
                findViewById(R.id.viewnovel_linkapp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserSelector.showBrowserChooser(viewcomic.this,activitystart.tj_url);
                    }
                });
                findViewById(R.id.viewnovel_zrw).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserSelector.showBrowserChooser(viewcomic.this,activitystart.rwurl);
                    }
                });
                findViewById(R.id.viewnovel_jsapp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String jsda=String.valueOf(((EditText)findViewById(R.id.viewnovel_da)).getText()).trim();
                        // Both sides are trimmed before comparing. A match saves the answer so
                        // later screens skip the gate, sets rwkg to "关" so setrw skips it for the
                        // rest of this process, and hides the overlay. The unlock goes ahead even
                        // if the file write fails.
                        if (activitystart.da.trim().equals(jsda)){
                            if (fileUtils.writeFile("rw/rw.txt",jsda)){
                                Log.d("rwinfo","写入任务文件成功");
                            }else {
                                Log.d("rwinfo","写入任务文件失败");
                            }
                            Toasty.success(viewcomic.this, "解锁成功！", Toast.LENGTH_LONG, true).show();
                            KeyboardUtils.hideKeyboard(viewcomic.this);
                            activitystart.rwkg="关";
                            rwlayout.setVisibility(View.GONE);
                        }else {
                            Toasty.error(viewcomic.this, "答案错误！请点击获取答案！！！", Toast.LENGTH_LONG, true).show();
                        }
                    }
                });

            }
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(chapters!=null){
            chapters=null;
        }
        if(client!=null){
            client=null;
        }
        if(request!=null){
            request=null;
        }
        handler.removeCallbacksAndMessages(null);
        // Reset so that the next comic opened without a numeric cposition starts at chapter 0,
        // with its bars shown.
        position=0;
        visitool=true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        /*开启返回键*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (visichapterlayout){
                controller.hide();
                chapterline.setVisibility(View.GONE);
                visichapterlayout=false;
            }else {
                finish();
            }
        }

        return true;
    }
}

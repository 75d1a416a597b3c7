/*
 * Shows saved history records as a three-column comic grid and lets the user delete them all.
 * onCreate and onStart both list the files in the "jl" directory, reverse their order, and parse
 * each file's text into a comic by cutting out marked fields. onStart always runs after onCreate,
 * so on first show the list is built twice. After that it is rebuilt each time the screen returns
 * to the foreground. The clear button deletes the directory and empties the adapter the last build
 * installed.
 */
package com.lordalin.app.jl;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.app.R;
import com.lordalin.app.comic.comic;
import com.lordalin.app.comic.comicadapter;
import com.lordalin.app.tool.AppFileUtils;
import com.lordalin.app.tool.ListSorter;
import com.lordalin.app.tool.StringExtractor;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class jl extends AppCompatActivity {
    private RecyclerView jllist;
    private AppFileUtils fileUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jl);
        // Called after setContentView, so the window's decor view already holds this layout when
        // its flags change.
        setupFullscreen();
        jllist = findViewById(R.id.jllist);
        fileUtils= new AppFileUtils(this);
        /**
         * 返回与清空
         */
        findViewById(R.id.jlend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.jlclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The grid is emptied only when deleteDirectory reports true, so a failed
                    // delete leaves the shown records in place.
                    if (fileUtils.deleteDirectory("jl")) {
                        // An adapter exists only if some earlier build found at least one record
                        // file, because no adapter is set for an empty directory.
                        if (jllist.getAdapter() != null) {
                            // The cast needs the adapter to be the comicadapter set below.
                            // Clearing its list and forcing a full redraw empties the grid without
                            // rereading the files.
                            comicadapter adapter = (comicadapter) jllist.getAdapter();
                            adapter.getComicList().clear();
                            adapter.notifyDataSetChanged();
                        }
                        Toasty.success(jl.this,"清空成功！",Toast.LENGTH_LONG,true).show();
                    } else {
                        Toasty.error(jl.this,"清空失败！",Toast.LENGTH_LONG,true).show();
                    }
                } catch (Exception e) {
                    Toasty.error(jl.this,"清空失败！",Toast.LENGTH_LONG,true).show();
                }

            }
        });
        List<String> files = fileUtils.listFiles("jl");
        /**
         * 列表倒序输出
         */
        files= ListSorter.reverse(files);

        // The result of reverse is null-checked here, after the call, so an empty or missing file
        // list simply leaves the grid without a new adapter.
        if (files != null && files.size() > 0) {
            List<comic> arrayList = new ArrayList<>();
            for (String file : files) {
                // Names from listFiles are relative to the "jl" directory, so the directory prefix
                // is added back before reading.
                String record = fileUtils.readFile("jl/"+file);
                // Each field is found by its opening marker, such as "t(", and the closing ")"
                // that follows it, so every record must carry its values in that marker form.
                String title = StringExtractor.extract(record, "t(", ")");
                String img = StringExtractor.extract(record, "img(", ")");
                String ct = StringExtractor.extract(record, "ct(", ")");
                String id = StringExtractor.extract(record, "id(", ")");
                String position = StringExtractor.extract(record, "position(", ")");
                // The argument order is id, cover, description, title, position. The "看到:" prefix
                // turns the stored chapter text into the description line shown under the cover.
                arrayList.add(new comic(id, img, "看到:" + ct, title, position));
                Log.d("jlog", file);
            }
            comicadapter adapter = new comicadapter(jl.this, arrayList);
            jllist.setAdapter(adapter);
            jllist.setLayoutManager(new GridLayoutManager(jl.this, 3));
        }
    }
    /**
     * Lets content draw under the status bar and makes the bar transparent, so the layout must
     * leave room for it itself.
     */
    private void setupFullscreen() {
        // 1. 设置沉浸式状态栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        // 2. 状态栏透明
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent, getTheme()));
    }
    /**
     * Rereading here lets records written while another screen was open appear when this one comes
     * back. If the directory is now empty, the previous adapter stays as it was.
     */
    @Override
    protected void onStart() {
        super.onStart();
        List<String> files = fileUtils.listFiles("jl");
        /**
         * 列表倒序输出
         */
        files= ListSorter.reverse(files);
        if (files != null && files.size() > 0) {
            List<comic> arrayList = new ArrayList<>();
            for (String file : files) {
                String record = fileUtils.readFile("jl/"+file);
                String title = StringExtractor.extract(record, "t(", ")");
                String img = StringExtractor.extract(record, "img(", ")");
                String ct = StringExtractor.extract(record, "ct(", ")");
                String id = StringExtractor.extract(record, "id(", ")");
                String position = StringExtractor.extract(record, "position(", ")");
                arrayList.add(new comic(id, img, "看到:" + ct, title, position));
                Log.d("jlog", file);
            }
            comicadapter adapter = new comicadapter(jl.this, arrayList);
            jllist.setAdapter(adapter);
            jllist.setLayoutManager(new GridLayoutManager(jl.this, 3));
        }
    }

    /**
     * Dropping these references after super.onDestroy() means no later callback on this instance
     * may use them. The null checks do not change the outcome.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fileUtils != null) {
            fileUtils = null;
        }
        if (jllist != null) {
            jllist = null;
        }
    }
}

/*
 * Drives the home screen: a three-page ViewPager2 with tabs, where each page is an index_sort
 * fragment whose views are filled the first time that page is selected. Each page fetches JSON
 * over OkHttp and parses its arrays into comic, region, code or type lists on the callback thread.
 * It then hands those lists to RecyclerView adapters through runOnUiThread or View.post. The
 * static fields hold state shared with the static helpers: addcomic appends catalog pages, and
 * upregion, upcode and uptype re-query the catalog when a filter changes. These helpers need page
 * 2's fragment view to exist. onDestroy clears the handler, client and fragment list, and the
 * async callbacks test handler for null before touching views.
 */
package com.lordalin.app.index;

import SmaliHelper.dialog.irans;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lordalin.app.R;
import com.lordalin.app.activitystart;
import com.lordalin.app.code.code;
import com.lordalin.app.code.codeadapter;
import com.lordalin.app.comic.comic;
import com.lordalin.app.comic.comicadapter;
import com.lordalin.app.gridadadapter;
import com.lordalin.app.jl.jl;
import com.lordalin.app.region.region;
import com.lordalin.app.region.regionadapter;
import com.lordalin.app.search.search;
import com.lordalin.app.type.type;
import com.lordalin.app.type.typeadapter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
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

public class index extends AppCompatActivity {
	
	/**
	 * Per-page load marker: an entry becomes non-null once that page's first load has been queued,
	 * so reselecting the tab does not fetch again. Its size of 3 matches the three tabs built in
	 * onCreate.
	 */
	private String[] viewloads = new String[3];
	private ViewPager2 viewpager;
	/**
	 * Set at the end of the first onResume so the adapter, page callback and tab mediator are
	 * attached once per activity instance, even though onResume runs on every return to the
	 * screen.
	 */
	private boolean loadview;
	private TabLayout sortTabs;
	private List<String> sorts;
	/**
	 * Selected filter ids by slot: 0 is region, 1 is code, 2 is type. upregion, upcode and uptype
	 * write the id argument here.
	 */
	public static int[] mhk = {0,0,0};
	/**
	 * Filter tags sent as the region, code and ctype query values, in the same slot order as mhk.
	 * Every catalog request reads all three, so the filters combine; each starts as "all".
	 */
	public static String[] mhx = {"all", "all", "all"};
	/**
	 * Page number for the next catalog request. The up* helpers reset it to 1, and the scroll
	 * listener raises it right after addcomic queues a load.
	 */
	public static int mhkpage = 1;
	/**
	 * True while a next-page load is pending, so repeated scroll-state events at the bottom do not
	 * start a second addcomic before the first is handled.
	 */
	public static boolean recbottom;
	/**
	 * Main-looper handler, so runnables posted to it run on the UI thread. onDestroy sets it to
	 * null, and pending callbacks check for that.
	 */
	public static Handler handler;
	public static OkHttpClient client;
	/**
	 * Holds the most recently built request; each load overwrites it just before enqueuing.
	 */
	public static Request request;
	/**
	 * One index_sort fragment per tab, in tab order. It is static so the static helpers can reach
	 * page 2's views through sortfg.get(2).getView().
	 */
	public static List<index_sort> sortfg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		setupFullscreen();
		// Created before any page can be selected, since every page load posts its request through
		// it.
		handler = new Handler(Looper.getMainLooper());
		client = new OkHttpClient();
		sortfg = new ArrayList<>();
		sorts = new ArrayList<>();
		sorts.add("推荐");
		sorts.add("最近更新");
		sorts.add("漫画库");
		sortTabs = findViewById(R.id.sortTabs);
		viewpager = findViewById(R.id.viewpager);
		// One fragment per tab title, so sortfg, sorts and viewloads share the same indexes.
		for (int i=0;i<sorts.size();i++) {
			sortfg.add(new index_sort());
		}
		findViewById(R.id.searchuuigo).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(index.this, search.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.lsjl).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(index.this, jl.class);
					startActivity(intent);
				}
			});
    }

	@Override
	protected void onResume() {
		irans.Mod(this);
		super.onResume();
		if (!loadview) {
			viewpager.setAdapter(new index_sort_adapter(this, sortfg));
			// A limit equal to the page count keeps every page's fragment alive. This keeps views
			// filled on first selection valid, and lets the static helpers read page 2's view
			// while another tab is showing.
			viewpager.setOffscreenPageLimit(sorts.size());
			viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
					@Override
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						// Loads only on the first selection of a page. If the fragment has no view
						// yet, the marker stays null and the load runs the next time the page is
						// selected.
						if (viewloads[position] == null){
							if (sortfg.get(position).getView() != null) {
							//广告栏
							RecyclerView adarec = sortfg.get(position).getView().findViewById(R.id.adarec);
							RecyclerView adbrec = sortfg.get(position).getView().findViewById(R.id.adbrec);
							RecyclerView adcrec = sortfg.get(position).getView().findViewById(R.id.adcrec);
							//每个列表RecyclerView
							RecyclerView tuijianrec = sortfg.get(position).getView().findViewById(R.id.index_sort_tuijian);
							RecyclerView gmrec = sortfg.get(position).getView().findViewById(R.id.index_sort_gm);
							RecyclerView rmrec = sortfg.get(position).getView().findViewById(R.id.index_sort_rm);
							RecyclerView hmrec = sortfg.get(position).getView().findViewById(R.id.index_sort_hm);
							NestedScrollView tuijianlayout = sortfg.get(position).getView().findViewById(R.id.tuijianlayout);
							// loadani and avi are used by every page below, so each page's view
							// must contain both ids.
							AVLoadingIndicatorView avi = sortfg.get(position).getView().findViewById(R.id.avi);
							LinearLayout loadani = sortfg.get(position).getView().findViewById(R.id.loadani);
							//加载动画阻止点击
							loadani.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v) {
										Log.d("system", "禁止点击！");
									}
								});
							// The overlay is shown here and hidden later by the page's response
							// handling, usually 1000 ms after a grid is set.
							avi.show();
							// Ad rows are filled only when activitystart.appskg, trimmed, equals
							// the expected marker string. One adapter instance is shared by all
							// three rows, but each row gets its own horizontal LayoutManager,
							// since a LayoutManager cannot serve two RecyclerViews.
							if (activitystart.appskg.trim().equals("开")) {
								//适配器
								gridadadapter gridadadapter = new gridadadapter(index.this, activitystart.gridadList);
								adarec.setAdapter(gridadadapter);
								//LayoutManager
								adarec.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
								adbrec.setAdapter(gridadadapter);
								adbrec.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
								adcrec.setAdapter(gridadadapter);
								adcrec.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
							}
							if (position == 0){
								// onPageSelected already runs on the main thread, so this block
								// runs at once. The request itself is posted to handler and starts
								// only after onPageSelected returns.
								runOnUiThread(()-> {
										tuijianlayout.setVisibility(View.VISIBLE);
										handler.post(new Runnable(){
												public void run() {
													request = new Request.Builder().get().url("https://api.comicsource.example/bzmh/?type=home").build();
													// enqueue runs the call on OkHttp's own threads, so
													// onFailure and onResponse must go through
													// runOnUiThread for any view change.
													client.newCall(request).enqueue(new Callback(){
															public void onFailure(Call call, IOException e) {
																runOnUiThread(()-> {
																		Toasty.error(index.this, "请求失败！请重试！", Toast.LENGTH_SHORT, true).show();
																	});
															}
															public void onResponse(Call call, Response response) throws IOException {
																try {
																	// The hot, gm, rm and hm arrays are parsed in turn.
																	// Each becomes a comic list applied to its own
																	// 3-column grid; an absent or empty array leaves
																	// that grid untouched.
																	JSONObject json = new JSONObject(response.body().string());
																	JSONArray hotarray = json.optJSONArray("hot");
																	//分析热门
																	if (hotarray != null && hotarray.length() > 0) {
																		List<comic> list = new ArrayList<>();
																		for (int i = 0; i < hotarray.length(); i++) {
																			// Each element is read as a string and parsed again,
																			// which yields a JSONObject whether the element was
																			// stored as an object or as JSON text.
																			JSONObject obj = new JSONObject(hotarray.optString(i));
																			list.add(new comic(obj.optString("comicID"), obj.optString("cover"), obj.optString("update_chapter"), obj.optString("title"), "no"));
																		}
																		runOnUiThread(()-> {
																				if (position == 0) {
																					//热门
																					comicadapter comicadapter = new comicadapter(index.this, list);
																					tuijianrec.setAdapter(comicadapter);
																					tuijianrec.setLayoutManager(new GridLayoutManager(index.this, 3));
																				}
																			});
																	}
																	JSONArray gmarray = json.optJSONArray("gm");
																	//分析国漫
																	if (gmarray != null && gmarray.length() > 0) {
																		List<comic> list = new ArrayList<>();
																		for (int i = 0; i < gmarray.length(); i++) {
																			JSONObject obj = new JSONObject(gmarray.optString(i));
																			list.add(new comic(obj.optString("comicID"), obj.optString("cover"), obj.optString("update_chapter"), obj.optString("title"), "no"));
																		}
																		runOnUiThread(()-> {
																				//国漫
																				comicadapter comicadapter = new comicadapter(index.this, list);
																				gmrec.setAdapter(comicadapter);
																				gmrec.setLayoutManager(new GridLayoutManager(index.this, 3));
																			});
																	}
																	JSONArray rmarray = json.optJSONArray("rm");
																	//分析日漫
																	if (rmarray != null && rmarray.length() > 0) {
																		List<comic> list = new ArrayList<>();
																		for (int i = 0; i < rmarray.length(); i++) {
																			JSONObject obj = new JSONObject(rmarray.optString(i));
																			list.add(new comic(obj.optString("comicID"), obj.optString("cover"), obj.optString("update_chapter"), obj.optString("title"), "no"));
																		}
																		runOnUiThread(()-> {
																				//日漫
																				comicadapter comicadapter = new comicadapter(index.this, list);
																				rmrec.setAdapter(comicadapter);
																				rmrec.setLayoutManager(new GridLayoutManager(index.this, 3));
																			});
																	}
																	// The overlay is dismissed from this branch, 1000 ms
																	// after the hm grid is set, or from the
																	// JSONException handler below. onFailure only shows
																	// a toast.
																	JSONArray hmarray = json.optJSONArray("hm");
																	//分析韩漫
																	if (hmarray != null && hmarray.length() > 0) {
																		List<comic> list = new ArrayList<>();
																		for (int i = 0; i < hmarray.length(); i++) {
																			JSONObject obj = new JSONObject(hmarray.optString(i));
																			list.add(new comic(obj.optString("comicID"), obj.optString("cover"), obj.optString("update_chapter"), obj.optString("title"), "no"));
																		}
																		runOnUiThread(()-> {
																				// The screen has closed meanwhile and released its handler.
																				if (handler == null) return;
																				//韩漫
																				comicadapter comicadapter = new comicadapter(index.this, list);
																				hmrec.setAdapter(comicadapter);
																				hmrec.setLayoutManager(new GridLayoutManager(index.this, 3));
																				// handler delivers on the main looper, so the inner
																				// runOnUiThread runs its block directly. The
																				// one-second delay counts from when the hm grid is
																				// set.
																				handler.postDelayed(()-> {
																						runOnUiThread(()-> {
																								//结束动画
																								avi.hide();
																								loadani.setVisibility(View.GONE);
																							});
																					}, 1000);
																			});
																	}
																} catch (JSONException e) {
																	// A malformed body hides the overlay at once and
																	// shows the same error toast as a network failure.
																	runOnUiThread(()-> {
																			avi.hide();
																			loadani.setVisibility(View.GONE);
																			Toasty.error(index.this, "请求失败！请重试！", Toast.LENGTH_SHORT, true).show();
																		});
																}
															}
														});
												}
											});
									});
							}
							// Page 1 fills a single grid, index_sort_zjgx, from the type=newcomic
							// query.
							if (position == 1){
								LinearLayout zjgxlayout = sortfg.get(position).getView().findViewById(R.id.zjgxlayout);
								runOnUiThread(()-> {
										zjgxlayout.setVisibility(View.VISIBLE);
									});
								RecyclerView zjgxrec = sortfg.get(position).getView().findViewById(R.id.index_sort_zjgx);
								handler.post(new Runnable() {
										public void run() {
											// A fresh OkHttpClient replaces the shared static one
											// here, and later loads from any page use this new
											// instance.
											client = new OkHttpClient();
											request = new Request.Builder().get().url("https://api.comicsource.example/bzmh/?type=newcomic").build();
											client.newCall(request).enqueue(new Callback(){
													public void onFailure(Call call, IOException e) {
														runOnUiThread(()-> {
																Toasty.error(index.this, "请求失败！请重试！", Toast.LENGTH_SHORT, true).show();
															});
													}
													public void onResponse(Call call, Response response) throws IOException {
														try {
															JSONObject json = new JSONObject(response.body().string());
															JSONArray array = json.optJSONArray("list");
															//分析最近更新
															if (array != null && array.length() > 0) {
																List<comic> list = new ArrayList<>();
																for (int i = 0; i < array.length(); i++) {
																	JSONObject obj = new JSONObject(array.optString(i));
																	// This feed fills the same comic fields from link
																	// and tags instead of comicID and update_chapter.
																	list.add(new comic(obj.optString("link"), obj.optString("cover"), obj.optString("tags"), obj.optString("title"), "no"));
																}
																runOnUiThread(()-> {
																		// The screen has closed meanwhile and released its handler.
																		if (handler == null) return;
																		//最新更新
																		comicadapter comicadapter = new comicadapter(index.this, list);
																		zjgxrec.setAdapter(comicadapter);
																		zjgxrec.setLayoutManager(new GridLayoutManager(index.this, 3));
																		handler.postDelayed(()-> {
																				runOnUiThread(()-> {
																						//结束动画
																						avi.hide();
																						loadani.setVisibility(View.GONE);
																					});
																			}, 1000);
																	});
															}
														} catch (JSONException e) {}
													}
												});
										}});
							}
							// Page 2 is the filterable catalog. One request fetches the region,
							// code and type filter lists, and the first catalog page is requested
							// only after those lists have been parsed.
							if (position == 2){
								LinearLayout shaixuan = sortfg.get(position).getView().findViewById(R.id.shaixuanl);
								RecyclerView rrecregion = sortfg.get(position).getView().findViewById(R.id.region);
								RecyclerView rrecmhcode = sortfg.get(position).getView().findViewById(R.id.mhcode);
								RecyclerView rrecmhtype = sortfg.get(position).getView().findViewById(R.id.mhtype);
								RecyclerView rreclist = sortfg.get(position).getView().findViewById(R.id.mhklist);
								CoordinatorLayout manhualayout = sortfg.get(position).getView().findViewById(R.id.manhuakulayout);
								manhualayout.setVisibility(View.VISIBLE);
								// Tapping the filter bar scrolls the catalog grid back to its
								// first item.
								shaixuan.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											rreclist.smoothScrollToPosition(0);
										}
									});
								handler.post(new Runnable() {
										public void run() {
											request = new Request.Builder().get().url("https://api.comicsource.example/bzmh/?type=sort").build();
											client.newCall(request).enqueue(new Callback(){
													public void onFailure(Call call, IOException e) {
														runOnUiThread(()-> {
																Toasty.error(index.this, "请求失败！请重试！", Toast.LENGTH_SHORT, true).show();
															});
													}
													public void onResponse(Call call, Response response) throws IOException {
														try {
															JSONObject json = new JSONObject(response.body().string());
															JSONArray regionlist = json.optJSONArray("region");
															JSONArray codelist = json.optJSONArray("code");
															JSONArray typelist = json.optJSONArray("type");
															//分析地区
															if (regionlist != null && regionlist.length() > 0) {
																List<region> list = new ArrayList<>();
																for (int i = 0; i < regionlist.length(); i++) {
																	JSONObject obj = new JSONObject(regionlist.optString(i));
																	// The array index i becomes the item's id; for
																	// example, the third region in the response gets id
																	// 2.
																	list.add(new region(i, obj.optString("name"), obj.optString("tag")));
																}
																runOnUiThread(()-> {
																		//地区
																		regionadapter regionadapter = new regionadapter(index.this, list);
																		rrecregion.setAdapter(regionadapter);
																		rrecregion.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
																	});
															}
															//分析剧情
															if (codelist != null && codelist.length() > 0) {
																List<code> list = new ArrayList<>();
																for (int i = 0; i < codelist.length(); i++) {
																	JSONObject obj = new JSONObject(codelist.optString(i));
																	list.add(new code(i, obj.optString("name"), obj.optString("tag")));
																}
																runOnUiThread(()-> {
																		//剧情
																		codeadapter codeadapter = new codeadapter(index.this, list);
																		rrecmhcode.setAdapter(codeadapter);
																		rrecmhcode.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
																	});
															}
															//分析题材
															if (typelist != null && typelist.length() > 0) {
																List<type> list = new ArrayList<>();
																for (int i = 0; i < typelist.length(); i++) {
																	JSONObject obj = new JSONObject(typelist.optString(i));
																	list.add(new type(i, obj.optString("name"), obj.optString("tag")));
																}
																runOnUiThread(()-> {
																		//题材
																		typeadapter typeadapter = new typeadapter(index.this, list);
																		rrecmhtype.setAdapter(typeadapter);
																		rrecmhtype.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
																	});
															}
															//分析漫画库
															// The screen has closed meanwhile and released its handler.
															if (handler == null) return;
															// The catalog request is posted rather than sent
															// inline, and its URL is built when the runnable
															// runs. It therefore uses whatever mhx and mhkpage
															// hold at that moment. With no filter chosen, it
															// asks for region=all&code=all&ctype=all&page=1.
															handler.post(new Runnable() {
																	public void run() {
																		request = new Request.Builder().get().url("https://api.comicsource.example/bzmh/?type=sorts&region=" + mhx[0] + "&code=" + mhx[1] + "&ctype=" + mhx[2] + "&page=" + mhkpage).build();
																		client.newCall(request).enqueue(new Callback() {
																				public void onFailure(Call call, IOException e) {
																					runOnUiThread(()-> {
																							Toasty.error(index.this, "请求失败！请重试！", Toast.LENGTH_SHORT, true).show();
																						});
																				}
																				public void onResponse(Call call, Response response) throws IOException {
																					try {
																						JSONObject json = new JSONObject(response.body().string());
																						JSONArray comiclist = json.optJSONArray("list");
																						if (comiclist != null && comiclist.length() > 0) {
																							List<comic> list = new ArrayList<>();
																							for (int i = 0; i < comiclist.length(); i++) {
																								JSONObject obj = new JSONObject(comiclist.optString(i));
																								list.add(new comic(obj.optString("comicID"), obj.optString("cover"), obj.optString("update_chapter"), obj.optString("title"), "no"));
																							}
																							runOnUiThread(()-> {
																									// The screen has closed meanwhile and released its handler.
																									if (handler == null) return;
																									//漫画库
																									comicadapter comicadapter = new comicadapter(index.this, list);
																									rreclist.setAdapter(comicadapter);
																									rreclist.setLayoutManager(new GridLayoutManager(index.this, 3));
																									// Added once per activity instance, because this
																									// page's first load happens once. It checks for the
																									// bottom on every scroll-state change.
																									rreclist.addOnScrollListener(new RecyclerView.OnScrollListener(){
																											public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
																												super.onScrollStateChanged(recyclerView, newState);
																												//滑到底部时加载下一页
																												if (isVisBottom(recyclerView) && !recbottom) {
																													// addcomic only queues its request on the
																													// main-looper handler, so the increment and the flag
																													// below take effect before the URL is built. After
																													// page 1, the next request therefore asks for
																													// page=2, and recbottom blocks further triggers
																													// until that response is handled.
																													addcomic();
																													mhkpage++;
																													recbottom = true;
																												}
																											}
																										});
																									handler.postDelayed(new Runnable() {
																											public void run() {
																												loadani.post(()-> {
																														loadani.setVisibility(View.GONE);
																													});
																											}
																										}, 1000);
																								});
																						}
																					} catch (JSONException e) {}
																				}
																			});
																	}
																});
														} catch (JSONException e) {}
													}
												});
										}
									});
							}
							Log.d("indexlog", "load");
							// Marked as soon as the requests are queued, before any response
							// arrives, so later selections of this tab skip the whole block
							// whatever the outcome.
							viewloads[position] = "ok";
							}
						}
					}
				});
			// attach needs the adapter set above, because TabLayoutMediator throws when the
			// ViewPager2 has none. Each tab's title is taken from sorts by position.
			new TabLayoutMediator(sortTabs, viewpager,new TabLayoutMediator.TabConfigurationStrategy() {
					@Override
					public void onConfigureTab(TabLayout.Tab tab, int position) {
						tab.setText(sorts.get(position));
					}
				}).attach();
			loadview = true;
		}
	}
	
	/**
	 * Reports whether the last adapter item is on screen. The cast also works for the catalog's
	 * GridLayoutManager, which extends LinearLayoutManager. Example: with 40 items and item 39
	 * last visible, it returns true. With an empty list, the last visible position and
	 * totalItemCount - 1 are both -1, and the visibleItemCount > 0 check keeps that from counting
	 * as the bottom.
	 */
	public static boolean isVisBottom(RecyclerView recyclerView) {
		LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
		//屏幕中最后一个可见子项的position
		int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
		//当前屏幕所看到的子项个数
		int visibleItemCount = layoutManager.getChildCount();
		//当前RecyclerView的所有子项个数
		int totalItemCount = layoutManager.getItemCount();
		if (visibleItemCount > 0 && lastVisiblePosition == totalItemCount - 1) {
			return true;
		}
		return false;
	}
	/**
	 * Appends the next catalog page to page 2's grid. It shows the overlay and posts a request
	 * whose URL is built from mhx and mhkpage when the runnable runs; the caller increments
	 * mhkpage after this returns. handler and client are re-created if onDestroy nulled them.
	 * Success, an empty list, a network failure and a JSON error each set recbottom back to false
	 * so the scroll listener can fire again.
	 */
	public static void addcomic() {
		// Expects page 2's view to exist and its grid to hold a comicadapter. The scroll listener
		// ensures this, since it is added together with that adapter.
		RecyclerView rreclist = sortfg.get(2).getView().findViewById(R.id.mhklist);
		comicadapter comicadapter = (comicadapter)rreclist.getAdapter();
		List<comic> comicL = comicadapter.getComicList();
		LinearLayout loadani = sortfg.get(2).getView().findViewById(R.id.loadani);
		AVLoadingIndicatorView avi = sortfg.get(2).getView().findViewById(R.id.avi);
		loadani.setVisibility(View.VISIBLE);
		avi.show();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if (client == null) {
			client = new OkHttpClient();
		}
		handler.post(new Runnable() {
				public void run() {
					request = new Request.Builder().get().url("https://api.comicsource.example/bzmh/?type=sorts&region=" + mhx[0] + "&code=" + mhx[1] + "&ctype=" + mhx[2] + "&page=" + mhkpage).build();
					client.newCall(request).enqueue(new Callback() {
							public void onFailure(Call call, IOException e) {
								recbottom = false;
								loadani.post(()-> {
										loadani.setVisibility(View.GONE);
									});
							}
							public void onResponse(Call call, Response response) throws IOException {
								// The screen has closed meanwhile and released its handler.
								if (handler == null) return;
								try {
									JSONObject json = new JSONObject(response.body().string());
									JSONArray comiclist = json.optJSONArray("list");
									if (comiclist != null) {
										if (comiclist.length() > 0) {
											List<comic> list = new ArrayList<>();
											for (int i = 0; i < comiclist.length(); i++) {
												JSONObject obj = new JSONObject(comiclist.optString(i));
												list.add(new comic(obj.optString("comicID"), obj.optString("cover"), obj.optString("update_chapter"), obj.optString("title"), "no"));
											}
											// The merge runs on the main thread through View.post,
											// and recbottom is cleared there so the next bottom
											// check sees the grown list.
											rreclist.post(()-> {
													//重新加载
													comicL.addAll(list);
													comicadapter.notifyDataSetChanged();
													recbottom = false;
												});
											handler.postDelayed(new Runnable() {
													public void run() {
														loadani.post(()-> {
																loadani.setVisibility(View.GONE);
															});
													}
												}, 1000);
										} else {
											// An empty page leaves the grid unchanged. mhkpage has
											// already moved past that page, so a later bottom
											// scroll asks for the next number after it.
											recbottom = false;
											handler.postDelayed(new Runnable(){
													public void run() {
														loadani.post(()-> {
																loadani.setVisibility(View.GONE);
															});
													}
												}, 1000);
										}
									}
								} catch (JSONException e) {
									recbottom = false;
									loadani.post(()-> {
											loadani.setVisibility(View.GONE);
										});
								}
							}
						});
				}
			});
	}
	/**
	 * Applies a region filter. It shows the name on regtext, clears the catalog grid, resets
	 * paging to 1, stores id and tag in slot 0, and requests page 1 with all three current tags.
	 * Example: tag T, with code and type still at "all", requests
	 * region=T&code=all&ctype=all&page=1.
	 */
	public static void upregion(String name, String tag, int id) {
		TextView text = sortfg.get(2).getView().findViewById(R.id.regtext);
		text.setText(name);
		RecyclerView mhclist = sortfg.get(2).getView().findViewById(R.id.mhklist);
		RecyclerView regionl = sortfg.get(2).getView().findViewById(R.id.region);
		LinearLayout loadani = sortfg.get(2).getView().findViewById(R.id.loadani);
		AVLoadingIndicatorView avi = sortfg.get(2).getView().findViewById(R.id.avi);
		loadani.setVisibility(View.VISIBLE);
		avi.show();
		// notifyDataSetChanged only schedules a rebind for the next layout pass, which runs after
		// this method has stored the new id in mhk[0].
		regionl.getAdapter().notifyDataSetChanged();
		// Precondition: the catalog grid already holds its comicadapter, which is set when the
		// first catalog page loads.
		comicadapter comicadapter = (comicadapter)mhclist.getAdapter();
		List<comic> comicL = comicadapter.getComicList();
		// The adapter is told of the cleared list at once, so an empty or failed response shows
		// an empty grid.
		comicL.clear();
		comicadapter.notifyDataSetChanged();
		// A new filter restarts paging, and the posted runnable reads mhkpage when it runs, so it
		// asks for page=1.
		mhkpage = 1;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if (client == null) {
			client = new OkHttpClient();
		}
		// Both slot values are written before the posted runnable runs, so the URL it builds
		// already carries the new tag.
		mhk[0] = id;
		mhx[0] = tag;
		handler.post(new Runnable() {
				public void run() {
					request = new Request.Builder().get().url("https://api.comicsource.example/bzmh/?type=sorts&region=" + mhx[0] + "&code=" + mhx[1] + "&ctype=" + mhx[2] + "&page=" + mhkpage).build();
					client.newCall(request).enqueue(new Callback() {
							// This static method has no activity reference, so the toast uses the
							// overlay view's context.
							public void onFailure(Call call, IOException e) {
								loadani.post(()-> {
										loadani.setVisibility(View.GONE);
										Toasty.error(loadani.getContext(), "请求失败！请重试！", Toast.LENGTH_SHORT, true).show();
									});
							}
							public void onResponse(Call call, Response response) throws IOException {
								// The screen has closed meanwhile and released its handler.
								if (handler == null) return;
								try {
									JSONObject json = new JSONObject(response.body().string());
									JSONArray comiclist = json.optJSONArray("list");
									// Results are appended to the cleared list. An absent or empty
									// list only hides the overlay, leaving the grid empty.
									if (comiclist != null && comiclist.length() > 0) {
										List<comic> list = new ArrayList<>();
										for (int i = 0; i < comiclist.length(); i++) {
											JSONObject obj = new JSONObject(comiclist.optString(i));
											list.add(new comic(obj.optString("comicID"), obj.optString("cover"), obj.optString("update_chapter"), obj.optString("title"), "no"));
										}
										// View.post moves the list change onto the main thread,
										// where the adapter reads the list.
										mhclist.post(()-> {
												//重新加载
												comicL.addAll(list);
												comicadapter.notifyDataSetChanged();
											});
										handler.postDelayed(new Runnable() {
												public void run() {
													loadani.post(()-> {
															loadani.setVisibility(View.GONE);
														});
												}
											}, 1000);
									} else {
										loadani.post(()-> {
												loadani.setVisibility(View.GONE);
											});
									}
								} catch (JSONException e) {}
							}
						});
				}
			});
	}
	/**
	 * Same flow as upregion, applied to the code filter: it labels codetext, rebinds the code
	 * list, clears the grid, resets to page 1 and writes slot 1 of mhk and mhx.
	 */
	public static void upcode(String name, String tag, int id) {
		TextView text = sortfg.get(2).getView().findViewById(R.id.codetext);
		text.setText(name);
		RecyclerView mhclist = sortfg.get(2).getView().findViewById(R.id.mhklist);
		RecyclerView codel = sortfg.get(2).getView().findViewById(R.id.mhcode);
		LinearLayout loadani = sortfg.get(2).getView().findViewById(R.id.loadani);
		AVLoadingIndicatorView avi = sortfg.get(2).getView().findViewById(R.id.avi);
		loadani.setVisibility(View.VISIBLE);
		avi.show();
		codel.getAdapter().notifyDataSetChanged();
		comicadapter comicadapter = (comicadapter)mhclist.getAdapter();
		List<comic> comicL = comicadapter.getComicList();
		comicL.clear();
		comicadapter.notifyDataSetChanged();
		mhkpage = 1;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if (client == null) {
			client = new OkHttpClient();
		}
		// Only slot 1 changes; the region and type tags already chosen stay in the URL, for
		// example region=T&code=C&ctype=all.
		mhk[1] = id;
		mhx[1] = tag;
		handler.post(new Runnable() {
				public void run() {
					request = new Request.Builder().get().url("https://api.comicsource.example/bzmh/?type=sorts&region=" + mhx[0] + "&code=" + mhx[1] + "&ctype=" + mhx[2] + "&page=" + mhkpage).build();
					client.newCall(request).enqueue(new Callback() {
							public void onFailure(Call call, IOException e) {
								loadani.post(()-> {
										loadani.setVisibility(View.GONE);
										Toasty.error(loadani.getContext(), "请求失败！请重试！", Toast.LENGTH_SHORT, true).show();
									});
							}
							public void onResponse(Call call, Response response) throws IOException {
								// The screen has closed meanwhile and released its handler.
								if (handler == null) return;
								try {
									JSONObject json = new JSONObject(response.body().string());
									JSONArray comiclist = json.optJSONArray("list");
									if (comiclist != null && comiclist.length() > 0) {
										List<comic> list = new ArrayList<>();
										for (int i = 0; i < comiclist.length(); i++) {
											JSONObject obj = new JSONObject(comiclist.optString(i));
											list.add(new comic(obj.optString("comicID"), obj.optString("cover"), obj.optString("update_chapter"), obj.optString("title"), "no"));
										}
										mhclist.post(()-> {
												//重新加载
												comicL.addAll(list);
												comicadapter.notifyDataSetChanged();
											});
										handler.postDelayed(new Runnable() {
												public void run() {
													loadani.post(()-> {
															loadani.setVisibility(View.GONE);
														});
												}
											}, 1000);
									} else {
										loadani.post(()-> {
												loadani.setVisibility(View.GONE);
											});
									}
								} catch (JSONException e) {}
							}
						});
				}
			});
	}
	/**
	 * This works like upregion but for the type filter in slot 2.
	 */
	public static void uptype(String name, String tag, int id) {
		TextView text = sortfg.get(2).getView().findViewById(R.id.typeext);
		text.setText(name);
		RecyclerView mhclist = sortfg.get(2).getView().findViewById(R.id.mhklist);
		RecyclerView typel = sortfg.get(2).getView().findViewById(R.id.mhtype);
		LinearLayout loadani = sortfg.get(2).getView().findViewById(R.id.loadani);
		AVLoadingIndicatorView avi = sortfg.get(2).getView().findViewById(R.id.avi);
		loadani.setVisibility(View.VISIBLE);
		avi.show();
		typel.getAdapter().notifyDataSetChanged();
		comicadapter comicadapter = (comicadapter)mhclist.getAdapter();
		List<comic> comicL = comicadapter.getComicList();
		comicL.clear();
		comicadapter.notifyDataSetChanged();
		mhkpage = 1;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if (client == null) {
			client = new OkHttpClient();
		}
		// Slot 2 supplies the ctype query value.
		mhk[2] = id;
		mhx[2] = tag;
		handler.post(new Runnable() {
				public void run() {
					request = new Request.Builder().get().url("https://api.comicsource.example/bzmh/?type=sorts&region=" + mhx[0] + "&code=" + mhx[1] + "&ctype=" + mhx[2] + "&page=" + mhkpage).build();
					client.newCall(request).enqueue(new Callback() {
							public void onFailure(Call call, IOException e) {
								loadani.post(()-> {
										loadani.setVisibility(View.GONE);
										Toasty.error(loadani.getContext(), "请求失败！请重试！", Toast.LENGTH_SHORT, true).show();
									});
							}
							public void onResponse(Call call, Response response) throws IOException {
								// The screen has closed meanwhile and released its handler.
								if (handler == null) return;
								try {
									JSONObject json = new JSONObject(response.body().string());
									JSONArray comiclist = json.optJSONArray("list");
									if (comiclist != null) {
										if (comiclist.length() > 0) {
											List<comic> list = new ArrayList<>();
											for (int i = 0; i < comiclist.length(); i++) {
												JSONObject obj = new JSONObject(comiclist.optString(i));
												list.add(new comic(obj.optString("comicID"), obj.optString("cover"), obj.optString("update_chapter"), obj.optString("title"), "no"));
											}
											mhclist.post(()-> {
													//重新加载
													comicL.addAll(list);
													comicadapter.notifyDataSetChanged();
												});
											handler.postDelayed(new Runnable() {
													public void run() {
														loadani.post(()-> {
																loadani.setVisibility(View.GONE);
															});
													}
												}, 1000);
										} else {
											// Unlike upregion and upcode, an empty list here also
											// posts a notifyDataSetChanged for the already-cleared
											// grid.
											loadani.post(()-> {
													loadani.setVisibility(View.GONE);
												});
											mhclist.post(()-> {
													//重新加载
													comicadapter.notifyDataSetChanged();
												});
										}
									}
								} catch (JSONException e) {}
							}
						});
				}
			});
	}
	
	/**
	 * Lets the layout extend under the status bar and makes that bar transparent. LAYOUT_STABLE
	 * keeps the reported insets the same when system bars hide or show.
	 */
	private void setupFullscreen() {
		getWindow().getDecorView().setSystemUiVisibility(
			android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		);
		// The two-argument Resources.getColor needs API level 23 or higher.
		getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent, getTheme()));
	}
	
	/**
	 * Removes the handler's pending runnables, including delayed overlay hides and queued requests
	 * not yet sent, then nulls the shared statics. The callbacks above test handler for null and
	 * return early. sortfg is cleared and nulled only when it holds fragments.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Passing null removes every callback and message queued on this handler.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (request != null) {
			request = null;
		}
		if (client != null) {
			client = null;
		}
		if (sortfg != null) {
			if (sortfg.size() > 0) {
				sortfg.clear();
				sortfg = null;
			}
		}
	}
	
}

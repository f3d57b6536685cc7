/*
 * Shows a paged news feed grouped by category, with cached content shown first and live content
 * fetched in the background. onCreate fills the list and the category adapters from the local DB
 * through initNews, requests fresh categories with getNewsType, then loads page 1 of the default
 * category with getAdvertBytype. Category taps, pull-to-refresh and load-more all go back through
 * getAdvertBytype, which uses the fields p, list, refreshloading, loadingType and loadRequest to
 * track paging and drop stale replies. Results pass through static holders (News.getNewsList,
 * NewsType.getNewsTypeList, AdDto.getDto) that NewsService fills before onPostExecute reads them.
 * Item taps open a detail page in BrowserActivity, or check an ad through checkAdOpen and then
 * open a campaign or ad target.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.NewsAdapter;
import com.drarolia.metroshare.adapter.NewsTypeAdapter;
import com.drarolia.metroshare.adapter.NewsTypeChooseAdapter;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.News;
import com.drarolia.metroshare.entity.NewsType;
import com.drarolia.metroshare.entity.biz.dto.AdDto;
import com.drarolia.metroshare.express.views.HorizontalListView;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.express.views.VideoPlayerStandard;
import com.drarolia.metroshare.fragment.BrowserFragment;
import com.drarolia.metroshare.service.NewsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsActivity extends BaseFragmentActivity implements View.OnClickListener{
    
    /**
     * Static handle to the current activity, assigned in onCreate.
     */
    static public NewsActivity instance = null;
    Context mContext = null;
    RefreshListView refreshListView;
    ArrayList<NewsType> newsTypeList;
    NewsTypeAdapter newsTypeAdapter;
    NewsTypeChooseAdapter newsTypeChooseAdapter;
    HorizontalListView horizon_news_type;
    GridView gd_newstype;
    
    LinearLayout lin_gdtype,lin_data;
    ImageView img_moretype;
    
    
    NewsAdapter adapter;
    LinearLayout lin_null;
    
    /**
     * Items bound to adapter; replaced on page 1 and appended to on later pages.
     */
    private ArrayList<News> list;
    private boolean isPause;
    /**
     * Set while a fetch for loadingType is in flight, so a repeated request for the same category
     * is ignored until it finishes.
     */
    private boolean refreshloading = false;
    private String loadingType = "";
    /**
     * Incremented per fetch; a reply whose captured number no longer matches is discarded in
     * onPostExecute.
     */
    private int loadRequest = 0;
    /**
     * Search name of the current category, sent to the server as parameter "c".
     */
    private String selectType = "";
    /**
     * Tapped category index, kept so setSelection can scroll the horizontal strip to it.
     */
    int typeposition = 0;
    /**
     * Builds the views and listeners, then starts loading. initNews must run after the adapters
     * exist, because it writes their list fields directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        
        mContext = getApplicationContext();
        instance = this;
        // The accelerometer listener is registered in onResume and removed in onPause.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorEventListener = new JZVideoPlayer.JZAutoFullscreenListener();
        
         String currentFragmentTitle = getString(R.string.home_best_news);
         TextView mtitle = (TextView) findViewById(R.id.topbar_title);
         mtitle.setText(currentFragmentTitle);
         
         LinearLayout mbackLayout = (LinearLayout) findViewById(R.id.topbar_back);
         mbackLayout.setOnClickListener(this);
        
        
        horizon_news_type = (HorizontalListView)this.findViewById(R.id.horizon_news_type);
        refreshListView = (RefreshListView)this.findViewById(R.id.refreshListView);
        gd_newstype = (GridView) this.findViewById(R.id.gd_newstype);
        lin_null = (LinearLayout)this.findViewById(R.id.lin_common_null);
        lin_gdtype = (LinearLayout)this.findViewById(R.id.lin_gdtype);
        lin_data = (LinearLayout)this.findViewById(R.id.lin_data);
        img_moretype = (ImageView) this.findViewById(R.id.img_moretype);
        
        
        
        // Created with a null list; its list field is assigned later by initNews, setViewData or
        // getAdvertBytype.
        adapter = new NewsAdapter(mContext, null);
        
        
        newsTypeAdapter = new NewsTypeAdapter(mContext, null);
        horizon_news_type.setAdapter(newsTypeAdapter);
        newsTypeChooseAdapter = new NewsTypeChooseAdapter(mContext, null);
        gd_newstype.setAdapter(newsTypeChooseAdapter);
        
        
        img_moretype.setOnClickListener(this);
        
        horizon_news_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picks a category from the strip, highlights it, restarts paging at page 1 and
				// closes the full category grid.
				typeposition = position;
				selectType = newsTypeAdapter.getItem(position).getSearchName();
	             
	            newsTypeAdapter.setSelectIndex(position);
	            newsTypeAdapter.notifyDataSetChanged();
	            
            	// p must be reset to 1 before the fetch, so the reply is treated as a first page
            	// and replaces the list instead of appending to it.
            	list = new ArrayList<News>();
            	p = 1;
            	
                list = new ArrayList<News>();
                getAdvertBytype(selectType);
                lin_gdtype.setVisibility(View.GONE);
				
			}
		});
        
        gd_newstype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
            	// The grid and the strip share newsTypeList, so a grid position is also valid as
            	// the strip's select index.
            	typeposition = position;
            	selectType = newsTypeChooseAdapter.getItem(position).getSearchName();
                 
                newsTypeAdapter.setSelectIndex(position);
                newsTypeAdapter.notifyDataSetChanged();
                
            	list = new ArrayList<News>();
            	p = 1;
            	
                list = new ArrayList<News>();
                getAdvertBytype(selectType);
                lin_gdtype.setVisibility(View.GONE);
                lin_data.setVisibility(View.VISIBLE);
                // Scrolls the strip to the chosen category after the panels switch.
                setSelection();
			}
		});
        
        
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                        // position is shifted by the list's header row
                        News news = adapter.list.get(position - 1);
                        // Items whose state is "METROAD" are ads and are resolved through the
                        // server before anything opens.
                        if (news.getState().equals("METROAD")){
    						checkAdOpen(news);
    					}else {
    					    
                                // Only items without a video open a detail page; tapping a video
                                // item starts no activity here.
                                if (news.getVideo() == null
                                                || news.getVideo().length() == 0) {

                                        Intent intent = new Intent(
                                                        mContext,
                                                        com.drarolia.metroshare.activity.BrowserActivity.class);

                                        intent.putExtra("title", "资讯详情");

                                        // The detail URL carries the news id, the device id and
                                        // the item's index.
                                        String url = "http://news-app.example/news/detail"
                                                        + "?id="
                                                        + (news
                                                                        .getId())
                                                        + "&mobileId="
                                                        + SystemConfig.mobileID
                                                        + "&index="
                                                        + news.getIndex();

                                        intent.putExtra("url", url);

                                        // The share title, link and text are static fields on
                                        // BrowserFragment, so they must be set before the browser
                                        // opens.
                                        BrowserFragment.sharetitle = news
                                                        .getTitle();

                                        // The shared link is the same URL with "/detail?" changed
                                        // to "/detail.html?".
                                        BrowserFragment.sharelinkurl = url
                                                        .replace(
                                                                        "/detail?",
                                                                        "/detail.html?");

                                        String sharetext = news
                                                        .getTitle();

                                        // The share text is the summary when it is non-empty,
                                        // otherwise the title.
                                        if (news.getContentSummary() != null
                                                        && news.getContentSummary()
                                                                        .length() > 0) {
                                                sharetext = news
                                                                .getContentSummary();
                                        }

                                        BrowserFragment.sharetext = sharetext;

                                        // The activity is started from the application context,
                                        // and Android requires FLAG_ACTIVITY_NEW_TASK when
                                        // starting from a non-activity context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                                        mContext.startActivity(intent);

                                }
    					}
                }

        });
        
        refreshListView
        .setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                int visibleItemCount, int totalItemCount) {
                        // 这个方法是必须的
                        refreshListView.onScroll(view, firstVisibleItem,
                                        visibleItemCount, totalItemCount);
                        // Also passes every scroll position to the video player's release hook.
                        VideoPlayerStandard.onScrollReleaseAllVideos(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                @Override
                public void onScrollStateChanged(AbsListView view,
                                int scrollState) {
                }
                
        });
        
        
        list = new ArrayList<News>();
        newsTypeList = new ArrayList<NewsType>();
        
        
		  // Page counter starts at 1 before the first fetch.
		  p = 1;
		  initNews(this);
		  getNewsType();
	        
	    // Default category loaded on start; it is not derived from the fetched category list.
	    selectType = "热点";
	    
		refreshListView.setAdapter(adapter);
		
		// Starts the live first-page fetch, which will replace any cached items.
		getAdvertBytype(selectType);
		
        setUpListener();
        
        // Binds whatever initNews cached and enables load-more when that list is non-empty.
        setViewData();
    }
    
    
    
    
    /**
     * Fetches categories in the background. On result 0 with a non-null static list, binds it to
     * both adapters and highlights index 0. Other results leave the cached categories as they are.
     */
    private void getNewsType(){
        
                new AsyncTask<Void, Void, Integer>() {
    
                        @Override
                        protected Integer doInBackground(Void... params) {
                                Map<String, Object> params2 = new HashMap<String, Object>();
    
                                Integer res = NewsService
                                                .getInstance().doGetNewsTypes(
                                                                params2,
                                                                getApplicationContext(),
                                                                getApplication());
    
                                return res;
                        }
    
                        @Override
                        protected void onPostExecute(Integer result) {
    
                                if (result != null) {
    
                                        if (result == 0) {
    
                                                if (NewsType.getNewsTypeList() != null) {
                                                        newsTypeList = NewsType.getNewsTypeList();
                                                        
                                                        newsTypeAdapter.list = newsTypeList;
                                                        newsTypeChooseAdapter.list = newsTypeList;
                                                        
                                                        newsTypeAdapter.setSelectIndex(0);
                                                        
                                                        newsTypeAdapter.notifyDataSetChanged();
                                                }
                                                
                                        }
    
                                }
                        }
    
                }.execute();
        }
    

	/**
	 * Pushes list into the adapter. Load-more is only switched on here, never off.
	 */
	private void setViewData (){
		adapter.list = list;
		adapter.notifyDataSetChanged();
        if(list != null && list.size() > 0){
            if(refreshListView.isGetMoreable == false){
            	refreshListView.isGetMoreable = true;
            }
        }
	}

	private void setUpListener(){
                // Load-more reuses the current category. p already points at the next page, so no
                // reset is needed.
                refreshListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
                    @Override
                    public void getMoreList() {
                        // 加载更多
                    	getAdvertBytype(selectType);
                    }
                }); 
                
                // Pull-to-refresh restarts at page 1 with an empty list.
                refreshListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 下拉刷新
                    	p = 1;
                        list = new ArrayList<News>();
                        getAdvertBytype(selectType);
    
                    }
                });
               
	}
    
    /**
     * Next page number to request; getAdvertBytype reads it and then increments it.
     */
    int p = 1;
    /**
     * Loads one page of the given category. A call for the category already loading returns at
     * once, while a call for another category starts anyway and makes the older reply stale. The
     * static news holder is cleared first, so after the call it holds only this response.
     */
    private void getAdvertBytype(final String type) {

		if (refreshloading == true && type.equals(loadingType)) {
			return;
		}
		
		News.setNewsList(null);
		refreshloading = true;
		loadingType = type;
		// Captures the request number and the page in final locals, so the background task keeps
		// its own values while the fields change.
		final int request = ++loadRequest;
		// Example: with p == 1 this requests page 1 and leaves p at 2; the next load-more requests
		// page 2 and leaves p at 3.
		final int page = p++;
		
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {

				Map<String, Object> params2 = new HashMap<String, Object>();

				params2.put("c", type);
				params2.put("p", page);
				
				// For the 本地 category the city is also sent, with the character 市 removed from the
				// located city name.
				if(type.equals("本地")){
					params2.put("city", SystemConfig.locationcity.replace("市", ""));
				}

				Integer res = NewsService
						.getInstance().doGetNewsByType(
								params2,
								getApplicationContext(),
								getApplication());

				return res;
			}

			@Override
			protected void onPostExecute(Integer result) {
				
				// A newer fetch has started, so this reply is dropped and refreshloading stays set
				// for that newer fetch to clear.
				if (request != loadRequest) {
					return;
				}
				refreshloading = false;

				if (result != null) {
	
	    			// The refresh and load-more indicators are ended only when a result came back;
	    			// a null result leaves them running.
	    			refreshListView.onRefreshComplete();
	    			refreshListView.onGetMoreComplete();
	    			
					if (result == 0) {

						ArrayList<News> ll = new ArrayList<News>();
						if (News.getNewsList() != null) {
							ll = News.getNewsList();

								// Because p was advanced when the request was made, p == 2 means
								// the reply is page 1 and replaces list; any other value means a
								// later page, which is appended. An empty page turns load-more
								// off.
								if (ll != null
										&& ll.size() > 0) {
									
									// p has already been advanced past the first page
									if (p == 2) {
										list = ll;
									}else {
										list.addAll(ll);
									}
									refreshListView.isGetMoreable = true;
                                    
								}else {
									refreshListView.isGetMoreable = false;
								}
							
							// Only toggles the list view's visibility according to whether list is
							// empty.
							rollbackPage();
						}
						adapter.list = list;
						adapter.notifyDataSetChanged();
						
					}
					// The empty-state view replaces the list whenever list is empty, including
					// after a failed fetch with no earlier items.
					if (list.size() == 0) {
                        lin_null.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }else {
                        refreshListView.setVisibility(View.VISIBLE);
                        lin_null.setVisibility(View.GONE);
                    }
				}
			}

		}.execute();

	}
    
    /**
     * Hides the list view when list is null or empty, otherwise shows it; lin_null is not touched
     * here.
     */
    private void rollbackPage(){
    	if(list == null || list.size() == 0){
                refreshListView.setVisibility(View.GONE);
        }else{
                refreshListView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_moretype:
                // Toggles between the category grid and the news panel, swapping the arrow icon to
                // match.
                if(lin_gdtype.getVisibility() == View.VISIBLE){
                    img_moretype.setImageResource(R.drawable.icon_information_menu);
                    lin_gdtype.setVisibility(View.GONE);
                    lin_data.setVisibility(View.VISIBLE);
                }else {
                    img_moretype.setImageResource(R.drawable.icon_information_menu_up);
                    lin_gdtype.setVisibility(View.VISIBLE);
                    lin_data.setVisibility(View.GONE);
                }
                    
                    
                break;

            case R.id.topbar_back:

                    finish();

                    break;
                
                    
            default:
                
                break;
            }
    }
    
    /**
     * Asks the server about the ad with the tapped item's id. On result 0, reads the static AdDto
     * and opens a campaign page, the SkillActivity, or the ad URL. Any other non-null result shows
     * an error message, and null does nothing.
     */
    private void checkAdOpen(final News news) {
    	
			new AsyncTask<Void, Void, Integer>() {

				@Override
				protected Integer doInBackground(Void... params) {
					
					Map<String, Object> params2 = new HashMap<String, Object>();
					
					params2.put("id", news.getId());
					
					Integer res = NewsService.getInstance().doCheckAdOpen(params2, getApplicationContext(), getApplication());
					
					return res;
				}
				
				@Override
				protected void onPostExecute(Integer result) {
					
						if (result != null) {

							if (result == 0) {
								
								AdDto dto = AdDto.getDto();
								
								// Clears the share title left over from a previous news detail.
								BrowserFragment.sharetitle = "";

								// Campaign ads: the default URL is built from the ad id with
								// fromandroid true. A visit URL replaces it with fromandroid
								// false; otherwise a direct campaign id builds a campaign URL.
								if (dto.getHasCampaign() != null && dto.getHasCampaign() == true) {
									
									//活动
									String temp = "";
									boolean fromand = true;
									temp = "http://news-app.example/" + "ad/" + dto.getId() + "/campaigns/android";
									if (dto.getVisitUrl() != null) {
										
										temp = dto.getVisitUrl();
										fromand = false;
									}else if(dto.getDirectCampaignId() != null){
										
										String campaignid = dto.getDirectCampaignId();
										
										String apistr = "";
										// A non-empty access token adds the "api/" path segment to
										// the campaign URL.
										if (Login.getInstance().getAccess_token() != null
												&& Login.getInstance().getAccess_token().length() > 0) {
											apistr = "api/";
										}
										temp = "http://news-app.example/" + apistr + "campaign/"
												+ campaignid + "/android";
									}
									

									Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);

									intent.putExtra("title", getResources().getString(R.string.home_take_part_in));

									intent.putExtra("url", temp);

									intent.putExtra("fromandroid", fromand);

									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

									startActivity(intent);
								
								} else if (dto.getAdUrl() != null && dto.getAdUrl().contains("http")) {

									// 广告链接
									String temp = dto.getAdUrl();

									// 秒杀
									if (temp
											.contains("campaigns/seckill")) {
										
										// Ad URLs containing "campaigns/seckill" open the
										// SkillActivity instead of a browser page.
										Intent intent = new Intent(getApplicationContext(), SkillActivity.class);
										
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

										startActivity(intent);
										
									} else {

										// Any other ad URL containing "http" opens in the browser.
										// An ad with neither a campaign nor such a URL opens
										// nothing.
										Intent intent = new Intent(
												getApplicationContext(),
												com.drarolia.metroshare.activity.BrowserActivity.class);

										intent.putExtra("title", getResources().getString(R.string.home_take_part_in));

										intent.putExtra("url", temp);

										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

										startActivity(intent);
									}

								}

							}else {
								Waiter.alertErrorMessage("打开活动失败",getApplicationContext());
							}

						}
					
				}

			}.execute();
	
	}
    

    
    public void setSelection(){
        // The Handler is bound to the calling thread's looper, here the main thread from the click
        // listener. The 350 ms delay lets the strip lay out after the panels switch before it
        // scrolls.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				      horizon_news_type.setSelection(typeposition);
				}
			}, 350);
    }
    
    /**
     * Restores cached categories and news from rows of the native table whose type is 'newstype'
     * or 'news'. Rows with null content are skipped. Each row is parsed by NewsService into the
     * static holders, then copied into the adapters.
     */
    public void initNews(Context context) {

		DBHelper dbh = new DBHelper(context);

		String sql = "select * from native" + " where " + "type='newstype' or type='news'";

		ArrayList<HashMap<String, String>> list2 = dbh.querySQL(sql, null);

		if (list2 != null && list2.size() > 0) {

			for (int i = 0; i < list2.size(); i++) {

				HashMap<String, String> hash = list2.get(i);

				if (hash.get("type") != null) {
					if (hash.get("content") == null) {
						continue;
					}

					if (hash.get("type").equals("newstype")) {

						String str = hash.get("content").toString();

						// Parsing fills NewsType's static list, which is then bound to both
						// category adapters with index 0 highlighted.
						NewsService.getInstance().parseNewsTypesJson(str, context);

						if (NewsType.getNewsTypeList() != null) {
							newsTypeList = NewsType.getNewsTypeList();

							newsTypeAdapter.list = newsTypeList;
							newsTypeChooseAdapter.list = newsTypeList;

							newsTypeAdapter.setSelectIndex(0);

							newsTypeAdapter.notifyDataSetChanged();
						}
					} else if (hash.get("type").equals("news")) {

						String str = hash.get("content").toString();
						
						NewsService.getInstance().parseNewsJson(str, context);

						if (News.getNewsList() != null) {
								ArrayList<News> ll = News.getNewsList();
				
								if (ll != null && ll.size() > 0) 
								{
									// Cached news rows are appended, so several 'news' rows add up
									// in list in query order.
									list.addAll(ll);
								}

						}
						adapter.list = list;
						adapter.notifyDataSetChanged();

					}
				}
			}

		}
	}
    
    SensorManager sensorManager;
    JZVideoPlayer.JZAutoFullscreenListener sensorEventListener;

    @Override
    public void onBackPressed() {
        // If the video player handles the back press itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the fullscreen listener on the accelerometer while the activity is in the
        // foreground.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the listener, matching onResume, and releases every video so none keeps
        // playing in the background.
        sensorManager.unregisterListener(sensorEventListener);
        JZVideoPlayer.releaseAllVideos();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            // The action-bar home button closes the activity like the top-bar back button does.
            case android.R.id.home:
                    finish();
                    break;
            default:
                    break;
            }
            return super.onOptionsItemSelected(item);
    }
    
}

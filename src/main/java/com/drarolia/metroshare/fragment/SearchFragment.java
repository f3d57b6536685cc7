/*
 * Runs a metro route search screen with start and end station fields that suggest names as the
 * user types, a query button, a swap button, a grid of collected stations and a list of recent
 * routes. The chosen names and ids live in static SystemConfig fields (homesname, homessid,
 * homeename, homeesid), so selections outlive this fragment and are read back to prefill the
 * fields. Whenever both ids are non-empty, a selection opens XianluActivity with "ssid" and "esid"
 * extras and finishes the host activity. Data loads in AsyncTasks started from initData; each one
 * reads a static list after its service call returns 0. On 40001 it reloads the stored login info
 * and runs itself again.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.adapter.AutoSearchAdapter;
import com.drarolia.metroshare.adapter.HistorySearchAdapter;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.CollectStationDto;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.MetroStation;
import com.drarolia.metroshare.entity.po.UserCollectionLine;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.engine.ExpressEngineImpl;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngineImpl;
import com.drarolia.metroshare.service.MetroService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFragment extends ExpressFragment {
	
    /**
     * Read in onCreateView and again on every collected-station tap; it must be set before the
     * first onCreateView for the start field's focus rule to apply, because the view is built only
     * once.
     */
    public int resultcode = 1;//resultcode 1 是起点
    LinearLayout lin_collect_site;
    TextView collect_site;
    AutoCompleteTextView edt_start_site, edt_end_site;
    ImageView btn_chaxun;
    AutoSearchAdapter autoSearchAdapter;
    HistorySearchAdapter historySearchAdapter;
    ArrayList<String> stationList;
    ListView lv_use_route;
    LinearLayout use_site;
    /**
     * Written only by the end-field suggestion handler, alongside SystemConfig.homeesid.
     */
    public String esid = "";
	ArrayAdapter<String> arrayAdapter;

    /**
     * Creates the express engines and, when the inherited appView renders as a WebView, enables
     * JavaScript on it and exposes the engine's interface object under the bridge name the engine
     * supplies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	expressEngine = new ExpressEngineImpl();
    	expressJsEngine = new ExpressJsEngineImpl(mainActivity, this);
        
    	// Any other kind of view gets no JavaScript setup; the engines are still created.
    	View view = appView.getView();
		if(null != view)
			if(view instanceof WebView) {
				webView = (WebView) view;

				webView.getSettings().setJavaScriptEnabled(true);
		        webView.addJavascriptInterface(expressJsEngine.getJavascriptInterface(), expressJsEngine.getJavascriptBridge());
			}
    	
    }
    
    /**
     * Changing this after the view exists only affects the collected-station click handlers, which
     * read the field at click time.
     */
    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// contentView caches the built layout, so listeners, adapters and initData run once per
    	// fragment instance; later calls return the same FrameLayout.
    	if (contentView == null) {
	        View view = inflater.inflate(R.layout.fragment_serarch, container, false);
	        
	        // The inflated layout is wrapped in a FrameLayout that fills its parent, and that
	        // wrapper becomes contentView.
	        FrameLayout fl = new FrameLayout(mainActivity);
	        fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	        
	        lin_collect_site = (LinearLayout) view.findViewById(R.id.lin_collect_site);
	        collect_site = (TextView) view.findViewById(R.id.collect_site);
	        use_site = (LinearLayout) view.findViewById(R.id.use_site);
	        lv_use_route = (ListView) view.findViewById(R.id.lv_use_route);
	        LinearLayout topbar_back = (LinearLayout) view.findViewById(R.id.topbar_back);//返回
	        topbar_back.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                mainActivity.finish();
	            }
	        });
	        edt_start_site = (AutoCompleteTextView) view.findViewById(R.id.edt_start_site);
	        edt_end_site = (AutoCompleteTextView) view.findViewById(R.id.edt_end_site);
	        // Prefills from the shared static names so a selection made earlier is shown again.
	        if (SystemConfig.homesname.length() > 0) {
	            edt_start_site.setText(SystemConfig.homesname);
	        }
	        // When picking the end station, the start field starts non-focusable so input goes to
	        // the end field; the first tap on it makes it focusable again.
	        if (resultcode == SystemConfig.RESULT_SITE_END.intValue()) {
	            edt_start_site.setFocusable(false);
	            edt_start_site.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    edt_start_site.setFocusable(true);
	                    edt_start_site.setFocusableInTouchMode(true);
	                }
	            });
	        }
	        if (SystemConfig.homeename.length() > 0) {
	            edt_end_site.setText(SystemConfig.homeename);
	        }
	
	        // Suggestions appear after a single typed character.
	        edt_start_site.setThreshold(1);
	        edt_end_site.setThreshold(1);
	
	        edt_start_site.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // Linear scan by exact name; the first station whose name matches supplies
	                // homessid, and if none matches homessid keeps its earlier value.
	                ArrayList<MetroStation> metroStations = MetroStation.getMetroStationArrayList();
	                String sname = parent.getItemAtPosition(position).toString();
	
	                for (int i = 0; i < metroStations.size(); i++) {
	                    MetroStation metroStation = metroStations.get(i);
	                    if (sname.equals(metroStation.getN())) {
	                        SystemConfig.homessid = metroStation.getSi();
	                        break;
	                    }
	                }
	                // Both ids must be non-null and non-empty to jump to the route screen;
	                // otherwise the picked name is remembered and the keyboard is hidden for both
	                // fields.
	                if (SystemConfig.homessid != null && SystemConfig.homeesid != null && SystemConfig.homessid.length() > 0 && SystemConfig.homeesid.length() > 0) {
	                    Intent intent = new Intent(mainActivity, XianluActivity.class);
	                    intent.putExtra("ssid", SystemConfig.homessid);
	                    intent.putExtra("esid", SystemConfig.homeesid);
	                    mainActivity.startActivity(intent);
	                    mainActivity.finish();
	                } else {
	                    SystemConfig.homesname = sname;
	                    InputMethodManager manager = ((InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
	                    manager.hideSoftInputFromWindow(edt_start_site.getWindowToken(), 0);
	                    manager.hideSoftInputFromWindow(edt_end_site.getWindowToken(), 0);
	                }
	
	            }
	        });
	        // Unlike the start handler, the name and id are stored only inside the loop, so an
	        // unmatched suggestion changes nothing.
	        edt_end_site.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                ArrayList<MetroStation> metroStations = MetroStation.getMetroStationArrayList();
	                String sname = parent.getItemAtPosition(position).toString();
	
	                for (int i = 0; i < metroStations.size(); i++) {
	                    MetroStation metroStation = metroStations.get(i);
	                    if (sname.equals(metroStation.getN())) {
	                        esid = metroStation.getSi();
	                        SystemConfig.homeesid = esid;
	                        SystemConfig.homeename = sname;
	                        break;
	                    }
	                }
	                // Same navigation rule as the start field: once both ids are filled in, the
	                // route screen opens; otherwise only the keyboard is dismissed.
	                if (SystemConfig.homessid != null && SystemConfig.homeesid != null && SystemConfig.homessid.length() > 0 && SystemConfig.homeesid.length() > 0) {
	                    Intent intent = new Intent(mainActivity, XianluActivity.class);
	                    intent.putExtra("ssid", SystemConfig.homessid);
	                    intent.putExtra("esid", SystemConfig.homeesid);
	                    mainActivity.startActivity(intent);
	                    mainActivity.finish();
	                } else {
	                    InputMethodManager manager = ((InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
	                    manager.hideSoftInputFromWindow(edt_start_site.getWindowToken(), 0);
	                    manager.hideSoftInputFromWindow(edt_end_site.getWindowToken(), 0);
	
	                }
	
	            }
	        });
	        btn_chaxun = (ImageView) view.findViewById(R.id.btn_chaxun);
	        btn_chaxun.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                // Nothing happens unless both ids are non-empty; equal ids show an error
	                // instead of opening the route screen.
	                if (SystemConfig.homessid.length() > 0 && SystemConfig.homeesid.length() > 0) {
	                    if (SystemConfig.homessid.equals(SystemConfig.homeesid)) {
	                        Waiter.alertErrorMessage("请选择不同的起点和终点", mainActivity);
	                    } else {
	                        Intent intent = new Intent(mainActivity, XianluActivity.class);
	                        intent.putExtra("ssid", SystemConfig.homessid);
	                        intent.putExtra("esid", SystemConfig.homeesid);
	                        mainActivity.startActivity(intent);
	                        mainActivity.finish();
	                    }
	                }
	            }
	        });
	        // Swaps names and ids together in SystemConfig and rewrites both fields. Example:
	        // start "A" with id a and end "B" with id b become start "B" with id b and end "A"
	        // with id a.
	        ImageView btn_exchange = (ImageView) view.findViewById(R.id.btn_exchange);
	        btn_exchange.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                String ss = SystemConfig.homesname;
	                SystemConfig.homesname = SystemConfig.homeename;
	                SystemConfig.homeename = ss;
	                edt_start_site.setText(SystemConfig.homesname);
	                edt_end_site.setText(SystemConfig.homeename);
	                // Focus is cleared from both fields so neither shows the cursor after the
	                // swap.
	                edt_start_site.clearFocus();
	                edt_end_site.clearFocus();
	
	                String se = SystemConfig.homessid;
	                SystemConfig.homessid = SystemConfig.homeesid;
	                SystemConfig.homeesid = se;
	
	                InputMethodManager manager = ((InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
	                manager.hideSoftInputFromWindow(edt_start_site.getWindowToken(), 0);
	                manager.hideSoftInputFromWindow(edt_end_site.getWindowToken(), 0);
	            }
	        });
	        
	        // The search layout is added to the wrapper with match-parent parameters.
	        fl.addView(view, params);
	
	        
	        // contentView is assigned before initData so the cache check already holds while the
	        // loads are running.
	        contentView = fl;
	        initData();
	
	
	        // Starts with a null list; getCollectionRoute later assigns the list field and re-sets
	        // the adapter.
	        historySearchAdapter = new HistorySearchAdapter(mainActivity, null);
	        lv_use_route.setAdapter(historySearchAdapter);
	
	
	        lv_use_route.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // The last row is the empty entry appended in getCollectionRoute, which acts
	                // as the clear-history item; every other row is a UserCollectionLine whose
	                // stored ids open the route screen.
	                if (position == parent.getCount() - 1) {
	                    clear_use_route();
	                } else {
	                    UserCollectionLine userCollectionLine = (UserCollectionLine) parent.getItemAtPosition(position);
	                    Intent intent = new Intent(mainActivity, XianluActivity.class);
	                    intent.putExtra("ssid", userCollectionLine.getStartStationId());
	                    intent.putExtra("esid", userCollectionLine.getEndStationId());
	                    mainActivity.startActivity(intent);
	                    mainActivity.finish();
	                }
	
	            }
	        });
	
	        // initAutoComplete has already been started, but its onPostExecute runs on the main
	        // thread after this method returns, so stationList exists by the time it is filled.
	        stationList = new ArrayList<>();
    	
    	}
        
        return contentView;
    }

    @Override
    public void initData() {
        // Collected sites and recent routes load only when an access token is present; station
        // suggestions always load.
        if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
            getCollectionSite();//获取收藏的站点
            getCollectionRoute();//获取常去的线路
        }

        initAutoComplete();

    }

    /**
     * Fetches collected stations in the background with an empty parameter map. On 0 it builds the
     * grid only if the list is non-empty and then shows its header. On 40001 it reloads saved
     * login info and calls itself again if a non-empty token comes back.
     */
    private void getCollectionSite() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                return UserService.getInstance().doCollectStations(hm, mainActivity, null);
            }

            @Override
            protected void onPostExecute(Integer value) {
                if (value != null) {
                    if (value == 0) {
                        ArrayList<CollectStationDto> arrayList = CollectStationDto.getCollectStationDtoArrayList();
                        if (arrayList.size() > 0) {
                            set_lin_collect_site();
                            collect_site.setVisibility(View.VISIBLE);
                        }
                    } else if (value == 40001) {
                        String access_token = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
                        if (access_token != null && !access_token.equals("")) {
                            getCollectionSite();
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads all stations, copies their names into stationList in list order, and gives both fields
     * one shared adapter over those names. Its 40001 handling matches getCollectionSite.
     */
    private void initAutoComplete() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                return MetroService.getInstance().doSearchStaticns(hm, mainActivity, null);
            }

            @Override
            protected void onPostExecute(Integer value) {
                if (value != null) {
                    if (value == 0) {
                        ArrayList<MetroStation> arrayList = MetroStation.getMetroStationArrayList();
                        if (arrayList.size() > 0) {
                            for (int i = 0; i < arrayList.size(); i++) {
                                MetroStation metroStation = arrayList.get(i);
                                stationList.add(metroStation.getN());
                            }
                            autoSearchAdapter = new AutoSearchAdapter(mainActivity, stationList);
                            edt_start_site.setAdapter(autoSearchAdapter);
                            edt_end_site.setAdapter(autoSearchAdapter);


                        }
                    } else if (value == 40001) {
                        String access_token = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
                        if (access_token != null && !access_token.equals("")) {
                            initAutoComplete();
                        }
                    }
                }
            }
        }.execute();
    }


    /**
     * Lays collected stations out as rows of chips. Each chip has width 0 and weight equal to its
     * name length, so a row's space is split in proportion to name lengths.
     */
    private void set_lin_collect_site() {
        ArrayList<CollectStationDto> arrayList = CollectStationDto.getCollectStationDtoArrayList();
        int size = arrayList.size();
        LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        line_params.setMargins(10, 3, 10, 3);
        ArrayList<LinearLayout> childs = new ArrayList<LinearLayout>();
        // 当前行已占用的位置数，满 4 个换行
        int used = 0;
        for (int i = 0; i < size; i++) {
            final CollectStationDto dto = arrayList.get(i);
            final String ssid = dto.getStationId();
            final String sname = dto.getStationName();
            LinearLayout.LayoutParams site_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int wight = dto.getStationName().length();
            if (wight < 6) {
                site_params.weight = wight;
                used++;
            } else if (wight < 9) {
                site_params.weight = wight;
                used += 2;
            } else {
                site_params.weight = wight;
                used += 3;
            }
            site_params.width = 0;
            site_params.setMargins(5, 5, 5, 5);
            // Inflated without a parent, so the layout parameters are set explicitly further down.
            LinearLayout line = (LinearLayout) LayoutInflater.from(mainActivity).inflate(R.layout.item_search_collect_site, null);
            TextView tv = (TextView) line.findViewById(R.id.tv_collect_site);
            tv.setText(dto.getStationName());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //从搜索界面点出发地
                    if (resultcode == 1) {
                        // Picking a start: if an end id is already known, the route screen opens
                        // with this station as start. Otherwise the host gets RESULT_SITE_START
                        // and a bundle "b" holding the name and "ssid", and only homesname is
                        // updated here.
                        if (SystemConfig.homeesid.length() > 0) {
                            Intent intent = new Intent(mainActivity, XianluActivity.class);
                            intent.putExtra("ssid", ssid);
                            intent.putExtra("esid", SystemConfig.homeesid);
                            mainActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mainActivity, MainActivity.class);
                            TextView tv = (TextView) v;
                            Bundle b = new Bundle();
                            b.putString("name", tv.getText().toString());
                            b.putString("ssid", ssid);
                            intent.putExtra("b", b);
                            SystemConfig.homesname = sname;
                            mainActivity.setResult(SystemConfig.RESULT_SITE_START.intValue(), intent);//返回出发站
                        }
                    } else {
                        // Picking an end always stores its name and id. When homessid is null,
                        // neither branch below runs and the activity just finishes.
                        SystemConfig.homeename = sname;
                        SystemConfig.homeesid = ssid;
                        if (SystemConfig.homessid != null) {
                            // With both ids non-empty the route opens; otherwise the host gets
                            // RESULT_SITE_END and a bundle "b" holding the name and "esid".
                            if (SystemConfig.homessid != null && SystemConfig.homeesid != null && SystemConfig.homessid.length() > 0 && SystemConfig.homeesid.length() > 0) {
                                Intent intent = new Intent(mainActivity, XianluActivity.class);
                                intent.putExtra("ssid", SystemConfig.homessid);
                                intent.putExtra("esid", SystemConfig.homeesid);
                                mainActivity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mainActivity, MainActivity.class);
                                TextView tv = (TextView) v;
                                Bundle b = new Bundle();
                                b.putString("name", tv.getText().toString());
                                b.putString("esid", ssid);
                                intent.putExtra("b", b);
                                mainActivity.setResult(SystemConfig.RESULT_SITE_END.intValue(), intent);//返回目的站
                            }
                        }
                    }

                    // Reached on every path, so the host activity always closes after a chip tap.
                    mainActivity.finish();
                }
            });
            // The tag keeps the chip's CollectStationDto attached to its view.
            line.setTag(dto);
            line.setLayoutParams(site_params);
            childs.add(line);
            // A full row is flushed into lin_collect_site and the counters reset, so the next chip
            // starts a new row.
            if (used >= 4) {
                LinearLayout ll = new LinearLayout(mainActivity);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(line_params);
                for (LinearLayout ys : childs) {
                    ll.addView(ys);
                }
                lin_collect_site.addView(ll);
                childs.clear();
                used = 0;
            }

        }
        // Chips left over when the loop ends go into a final, possibly shorter row.
        if(!childs.isEmpty()) {
            LinearLayout ll = new LinearLayout(mainActivity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(line_params);
            for (LinearLayout ys : childs) {
                ll.addView(ys);
            }
            lin_collect_site.addView(ll);
			childs.clear();
        }

    }

    /**
     * Fetches recent routes. On 0 with a non-empty list, the adapter takes that list, gets an
     * empty entry appended as the clear-history row, and the section is shown. Its 40001 handling
     * matches the other loaders.
     */
    private void getCollectionRoute() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                return UserService.getInstance().doGetNewHistroryRoute(hm, mainActivity, mainActivity.getApplication());
            }

            @Override
            protected void onPostExecute(Integer value) {
                if (value != null) {
                    if (value == 0) {
                        ArrayList<UserCollectionLine> arrayList = UserCollectionLine.getUserCollectionLineArrayList();
                        if (arrayList != null && arrayList.size() > 0) {
                            historySearchAdapter.list = arrayList;
                            
                            //末尾追加一条作为清空历史项
                            UserCollectionLine ucl = new UserCollectionLine();
                            historySearchAdapter.list.add(ucl);
                            // The adapter is set again so the list view redraws with the new
                            // contents.
                            lv_use_route.setAdapter(historySearchAdapter);

                            use_site.setVisibility(View.VISIBLE);
                        }
                    } else if (value == 40001) {
                        String access_token = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
                        if (access_token != null && !access_token.equals("")) {
                            getCollectionRoute();
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Asks the service to clear the route history. On 0 it empties the adapter's list, re-sets it
     * so the list redraws, and hides the section; on 40001 it reloads login info and tries again.
     */
    private void clear_use_route() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                //清空历史路线
                HashMap<String, Object> hm = new HashMap<String, Object>();
                return UserService.getInstance().doClearHistroryRoute(hm, mainActivity, mainActivity.getApplication());
            }

            @Override
            protected void onPostExecute(Integer value) {
                if (value != null) {
                    if (value == 0) {
                        historySearchAdapter.list = null;
                        lv_use_route.setAdapter(historySearchAdapter);
                        use_site.setVisibility(View.GONE);
                    } else if (value == 40001) {
                        String access_token = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
                        if (access_token != null && !access_token.equals("")) {
                            clear_use_route();
                        }
                    }
                }
            }
        }.execute();
    }
}

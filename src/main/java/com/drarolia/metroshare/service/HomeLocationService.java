/*
 * Runs repeated AMap location updates as a started service and turns the first fix with a positive
 * latitude into a nearby metro station lookup, then stops updating. onCreate builds the client,
 * and each onStartCommand re-reads the request source from SystemConfig.serviceIntentHome and
 * restarts updates. The listener writes its results into shared static state (SystemConfig fields,
 * HomeFragment.flag_location, ExpressTabActivity.haslocationRequest, locationstr). Background
 * tasks calling MapService either resolve a station from the fix or fall back to a default
 * station. Results reach the UI only as messages posted to ExpressTabActivity.instance.handler,
 * picked by the source value "0", "1" or "2".
 */
package com.drarolia.metroshare.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.po.City;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.fragment.HomeFragment;

import java.util.HashMap;
import java.util.Map;

public class HomeLocationService extends Service {
    private AMapLocationClient locationClient = null;
    /**
     * Option object that startLocation reconfigures and applies each time. It replaces the options
     * from getDefaultOption, so the 5 second interval here is the one used once updates start.
     */
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    private String TAG;
    /**
     * Request source that selects the reply message in getStationSuccess. It keeps its previous
     * value when the stored intent carries no "source" extra, and starts as "0".
     */
    private String source = "0";
    private Context mContext;

    /**
     * Address text of the last accepted fix, published statically for other classes to read.
     */
    public static String locationstr = "";

    public HomeLocationService() {
        TAG = getClass().getName();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLocation();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.w(TAG, "in onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "in onStartCommand");
        // Both fields are null only after destroyLocation, so in that state the service stays
        // alive without requesting updates.
        if (locationClient != null && locationOption != null) {
            // The source comes from the intent stored in SystemConfig, not from the intent passed
            // to this call.
            if (SystemConfig.serviceIntentHome != null
                    && SystemConfig.serviceIntentHome.getStringExtra("source") != null) {
                source = SystemConfig.serviceIntentHome.getStringExtra("source");
            }
            startLocation();
        }
        // 调用系统杀死服务后，可自动重启动；
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            locationClient.stopLocation();
        }
        Log.w(TAG, "in onDestroy");
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        mContext = getApplicationContext();
        //初始化client
        locationClient = new AMapLocationClient(mContext);
        // These defaults apply only until startLocation runs, because startLocation installs
        // locationOption instead.
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // 设置定位参数
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);//不优先使用gps
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setInterval(10000);//定位间隔10秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(false);//持续定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//网络请求协议使用HTTP
        mOption.setSensorEnable(true);//使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        mOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);//场景模式为出行
        return mOption;
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {

            // A null callback leaves updates running, so the next interval can still deliver a
            // fix.
            if (null != location) {
                SystemConfig.currentMessage = "";

                // Location type 0 takes a separate branch. With no network it only sets a message
                // and keeps updating. With a network it gives up on locating, reports the message,
                // loads the default station for every source and stops updates.
                if (location.getLocationType() == 0) {
                    if (!AndroidTools.netWorkAvailable(mContext)) {
                        SystemConfig.currentMessage = "请确认网络是否正常";
                        return;
                    }
                    SystemConfig.currentMessage = "未获得定位权限，不能准确报站";
                    HomeFragment.flag_location = false;
                    getDefaultStation();
                    stopLocation();
                    return;
                }
                // Error codes 12 and 13 are dropped without stopping, so updates continue and a
                // later fix can still be used.
                if (location.getErrorCode() == 12 || location.getErrorCode() == 13) {
                    return;
                }

                // A fix with latitude at or below zero is ignored and updates continue. Only a
                // positive latitude leads to a station lookup and to stopping.
                if (location.getLatitude() > 0) {

                    if (SystemConfig.TID.equals("bugu")) {
                        // The fix is stored only when the adcode contains the first two characters
                        // of CITYCODE, e.g. CITYCODE "123456" gives "12". A CITYCODE shorter than
                        // two characters makes substring throw.
                        if (location.getAdCode().contains(SystemConfig.CITYCODE.substring(0, 2))) {
                            SystemConfig.location = location.getLongitude() + "," + location.getLatitude();
                        }
                        // SystemConfig.camparecity is set to 1 right away, so the city comparison
                        // runs at most once until something resets it to 0.
                        if (source.equals("0") && SystemConfig.camparecity == 0) {
                            camparecity(location.getCity());
                            SystemConfig.camparecity = 1;
                        }
                    } else {
                        if (location.getAdCode().contains(SystemConfig.CITYCODE.substring(0, 2))) {
                            SystemConfig.location = location.getLongitude() + "," + location.getLatitude();
                        }
                    }
                    // This is recorded even when the adcode check above rejected the coordinates.
                    locationstr = location.getAddress();

                    // Sources "0", "1" and "2" all request a station. Only "2" also clears
                    // haslocationRequest here. Any other source skips the lookup but still stops
                    // updates.
                    if (source != null && (source.equals("0") || source.equals("1"))) {
                        getStationBylocation();
                    } else if (source != null && source.equals("2")) {
                        getStationBylocation();
                        ExpressTabActivity.haslocationRequest = false;
                    }
                    stopLocation();
                }
            } else {
                if (source.equals("0")) {
                    getDefaultStation();
                }
            }
        }
    };

    /**
     * 设置后台定位
     */
    private void resetOption() {
        locationOption.setNeedAddress(true);
        locationOption.setGpsFirst(false);
        locationOption.setLocationCacheEnable(true);
        locationOption.setOnceLocation(false);
        locationOption.setOnceLocationLatest(false);
        locationOption.setSensorEnable(true);
        // Interval of 5000 ms and HTTP timeout of 30000 ms, both given in milliseconds.
        locationOption.setInterval(5 * 1000);
        locationOption.setHttpTimeOut(30 * 1000);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // The options are reset before every start because the client keeps whatever option was
        // set last.
        resetOption();
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // After this runs, onStartCommand no longer starts updates, because both fields are null.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void getStationBylocation() {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... Voids) {
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("isReturnSid", true);
                // isReturnSid is sent so that the reverse geocode reply includes a station id. The
                // status decides the outcome on the UI thread.
                int status = MapService.getInstance().doGetRegeo(parameters,
                        getApplicationContext(), getApplication());
                return status;
            }

            protected void onPostExecute(Integer result) {
                if (result != null) {
                    // Status 0 means a station was resolved. It returns early when no
                    // ExpressTabActivity instance exists, because getStationSuccess dereferences
                    // it. Any status other than 0 or 3 is ignored.
                    if (result == 0) {
                        if (ExpressTabActivity.instance == null)
                            return;
                        SystemConfig.currentMessage = "";
                        HomeFragment.flag_location = true;
                        getStationSuccess();
                    } else if (result == 3) {
                        SystemConfig.currentMessage = "暂时无法定位到地铁站";
                        HomeFragment.flag_location = false;
                        if (source.equals("0")) {
                            getDefaultStation();
                        }
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * 定位到地铁站失败时，或者关闭定位时，获取默认车站
     */
    private void getDefaultStation() {
        // The default station lookup sends no parameters. Only status 0 with a live
        // ExpressTabActivity leads to getStationSuccess.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... Voids) {
                Map<String, Object> parameters = new HashMap<String, Object>();
                int status = MapService.getInstance().doGetDefaultStation(parameters,
                        getApplicationContext(), getApplication());
                return status;
            }

            protected void onPostExecute(Integer result) {
                if (result != null) {
                    if (result == 0) {
                        if (ExpressTabActivity.instance == null)
                            return;
                        getStationSuccess();
                    }
                }
            }
        };
        task.execute();

    }

    /**
     * Callers must check that ExpressTabActivity.instance is non-null first. Source "0" posts
     * message 5, "1" posts 6 and "2" posts 7, and each sets its token flag. Any other source posts
     * none of these.
     */
    private void getStationSuccess() {
        if (source.equals("0")) {
            ExpressTabActivity.instance.handler.sendEmptyMessage(5);
            SystemConfig.tokenchange_location = true;
        } else if (source.equals("1")) {
            ExpressTabActivity.instance.handler.sendEmptyMessage(6);
            SystemConfig.tokenchange_xlgh = true;
        } else if (source.equals("2")) {
            ExpressTabActivity.instance.handler.sendEmptyMessage(7);
            SystemConfig.tokenchange_location = true;
        }

        // The float view refresh and the clearing of haslocationRequest happen for every source,
        // including unmatched ones.
        if (SystemConfig.windownoticeauto) {
            ExpressTabActivity.instance.handler.sendEmptyMessage(ExpressTabActivity.FLOATVIEW_UPDATE);
        }
        ExpressTabActivity.haslocationRequest = false;
    }

    private void camparecity(final String cityname) {
        // The city list is fetched first only when it is missing or empty, and setcity runs only
        // if that fetch returns status 0.
        if (City.getCityList() == null || City.getCityList().size() == 0) {
            AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
                protected Integer doInBackground(Void... Voids) {
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    int status = AccountService.getInstance().dogetCities(parameters, getApplicationContext(), null);
                    return status;
                }

                protected void onPostExecute(Integer result) {
                    if (result != null) {
                        {
                            if (result == 0) {
                                setcity(cityname);
                            }
                        }
                    }
                }
            };
            task.execute();
        } else {
            setcity(cityname);
        }

    }

    private void setcity(String cityName) {
        if (City.getCityList() != null && City.getCityList().size() > 0) {
            // Every matching city is checked, so a city name that contains several list names can
            // post several messages.
            for (int i = 0; i < City.getCityList().size(); i++) {
                City city = City.getCityList().get(i);
                // Matching is by substring, so "XCity" matches a list entry named "X". A null
                // cityName would throw here.
                if (cityName.contains(city.getName())) {
                    // The current city is skipped, so message 8 is posted only for a different
                    // city code.
                    if (SystemConfig.CITYCODE.equals(city.getCode())) {
                        continue;
                    }
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("cityname", city.getName());
                    bundle.putString("citycode", city.getCode());
                    msg.setData(bundle);
                    msg.what = 8;
                    if (ExpressTabActivity.instance != null)
                        ExpressTabActivity.instance.handler.sendMessage(msg);
                }
            }
        }
    }
}

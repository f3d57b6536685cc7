/*
 * Exposes a set of native actions to the web layer through Cordova. execute() matches the action
 * name and either returns launch data, finishes or switches the page, reads and writes local or
 * session storage, or changes the shared station and notice fields in SystemConfig and signals the
 * static activity instances through their handlers. State crosses actions through those static
 * fields: removing "access_token" from storage sets tokenchange_checkout, which a later back
 * action consumes. setnotice stores the reminder id returned by the server, and noticeremove later
 * sends that id back to close the reminder.
 */
package com.drarolia.metroshare.express.plugins;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.drarolia.metro.best.activity.IndexActivity;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.CityActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.OrderTradeActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.entity.SerializableMap;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.cache.Cache;
import com.drarolia.metroshare.express.cache.LocalCache;
import com.drarolia.metroshare.express.cache.SessionCache;
import com.drarolia.metroshare.express.cache.cacheable.PairCacheable;
import com.drarolia.metroshare.express.core.Express;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.ExpressOption;
import com.drarolia.metroshare.express.utils.Log;
import com.drarolia.metroshare.express.utils.TransformUtils;
import com.drarolia.metroshare.service.MetroService;
import com.drarolia.metroshare.service.RemindService;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.drarolia.metroshare.express.plugins.PluginConstant.Action.*;
import static com.drarolia.metroshare.express.plugins.PluginConstant.StorageAction.*;
import static com.drarolia.metroshare.express.plugins.PluginConstant.StorageKey.*;
import static com.drarolia.metroshare.express.plugins.PluginConstant.StorageType.*;

/**
 * Plugin class that the web layer calls by action name; unmatched names fall through to false.
 */
public class ExpressPlugin extends BasePlugin {

    private static final String TAG = "ExpressPlugin";

    /**
     * Returns true once an action is matched and false otherwise, which Cordova reports as an
     * unknown action; most handlers reply through callbackContext later, from the runnable they
     * schedule.
     */
    @Override
    public boolean execute(String action, JSONArray data,
                           final CallbackContext callbackContext) throws JSONException {
        // Replies with the launch data of the current page: the platform, url and _id, plus params
        // and options only when they exist.
        if (ACTION_MAIN_ARGUMENTS.equals(action)) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    Express express = getExpress();
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("platform", "android");
                        jsonObj.put("url", express.getUrl());
                        jsonObj.put("_id", express._id());
                        // The params key is omitted, not sent as null, when the page was opened
                        // without parameters.
                        if (express.getParams_2() != null) {
                            JSONObject params = TransformUtils.jsonWithMap(express.getParams_2());
                            jsonObj.put("params", params);
                            Log.d(TAG, "ACTION_MAIN_ARGUMENTS params : " + params.toString());
                        }
                        ExpressBundle expressBundle = express.getExpressBundle();
                        if (expressBundle != null && expressBundle.getOptions() != null) {
                            // Failing to convert options is only logged, so the reply is still
                            // sent, just without an options key.
                            try {
                                JSONObject options = TransformUtils.jsonWithObject(expressBundle.getOptions(), false);
                                jsonObj.put("options", options);
                            } catch (Exception e) {
                                Log.e(TAG, "获取options参数出错", e);
                            }
                        }
                        callbackContext.success(jsonObj);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
            });
            return true;
        } else if (ACTION_BACK.equals(action)) {
            // Finishes the web activity first; if a token removal earlier set
            // tokenchange_checkout, tab 4 is selected and the flag is cleared so it triggers only
            // once.
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    cordova.getActivity().finish();
                    if (SystemConfig.tokenchange_checkout) {
                        ExpressTabActivity.instance.setTabSelected(4, false);
                        SystemConfig.tokenchange_checkout = false;
                    }

                }
            });
            return true;
        } else if (ACTION_CHANGE_PAGE.equals(action)) {
            // Expects data[0] as the target (required, non-empty), data[1] as an optional params
            // object and data[2] as an optional options object.
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject jsonObj = new JSONObject();
                        // An empty or missing target ends the action with an error object carrying
                        // a message; nothing is scheduled.
                        if (data == null || data.length() == 0
                                || data.getString(0) == null || "".equals(data.getString(0))) {
                            try {
                                jsonObj.put("message", "参数错误");
                                callbackContext.error(jsonObj);
                            } catch (JSONException e) {
                                callbackContext.error(e.getMessage());
                            }
                            return;
                        }

                        final String target = data.getString(0);
                        final Map<String, Object> params;
                        // With only a target, null is passed to transform2Map in place of a params
                        // object.
                        params = TransformUtils.transform2Map(
                                data.length() >= 2 ? data.getJSONObject(1) : null, true);
                        final JSONObject jsonObject = data.length() >= 3
                                ? data.getJSONObject(2) : null;

                        Log.d(TAG, "######options: " + (jsonObject == null ? "null" : jsonObject.toString()));
                        ExpressOption temp = null;
                        // An options object that cannot be converted is logged and ignored, so the
                        // page change still runs with options left null.
                        if (jsonObject != null) {
                            try {
                                temp = TransformUtils.transform(jsonObject, ExpressOption.class);
                            } catch (Exception e) {
                                Log.d(TAG, "获取ExpressOption参数出错: " + e.getMessage(), e);
                            }
                        }
                        final ExpressOption options = temp;

                        // Parsing is done in the background runnable; the page change itself is
                        // passed to runInMainThread, and its boolean result decides success or
                        // error.
                        runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean res = getChangePage().executeChangePage(cordova.getActivity(),
                                        getExpress(), target, params, options);

                                if (res) {
                                    callbackContext.success();
                                } else {
                                    callbackContext.error("页面切换失败");
                                }
                            }
                        });

                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                        callbackContext.error("页面切换出错: " + e.getMessage());
                    }

                }
            });
            return true;
        } else if (ACTION_STORAGE.equals(action)) {
            // Storage actions reply through callbackContext from their own background runnable.
            executeStorage(data, callbackContext);
            return true;
        }

        else if (ACTION_GETBUSLIST.equals(action)) {
            getbuslist(cordova.getActivity(), data);
            return true;
        } else if (ACTION_SETSTART.equals(action)) {
            setstart(cordova.getActivity(), data);
            return true;
        } else if (ACTION_SETEND.equals(action)) {
            setend(cordova.getActivity(), data);
            return true;
        } else if (ACTION_SETNOTICE.equals(action)) {
            setnotice(cordova.getActivity(), data);
            return true;
        } else if (ACTION_REMOVENOTICE.equals(action)) {
            noticeremove(cordova.getActivity(), data);
            return true;
        } else if (ACTION_CANCELSTART.equals(action)) {
            cancelstart(cordova.getActivity(), data);
            return true;
        } else if (ACTION_CANCELEND.equals(action)) {
            cancelend(cordova.getActivity(), data);
            return true;
        } else if (ACTION_TOUCHMAP.equals(action)) {
            touchmap(cordova.getActivity(), data);
            return true;
        } else if (ACTION_ORDERING.equals(action)) {
            ordering(cordova.getActivity(), data);
            return true;
        } else if (ACTION_LOGIN.equals(action)) {
            login(cordova.getActivity());
            return true;
        } else if (ACTION_GOMAIN.equals(action)) {
            gomain(cordova.getActivity());
            return true;
        } else if (ACTION_ADDTOSHOPCART.equals(action)) {
            addtoshopcart(cordova.getActivity());
            return true;
        }
        else if (ACTION_REFRESH.equals(action)) {
            refresh(cordova.getActivity());
            return true;
        }
        return false;
    }

    /**
     * Expects data as [type, action, key?, value?]. Type picks the local or session store; action
     * is set, get, remove, clear or all.
     */
    private void executeStorage(final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        runInBackground(new Runnable() {

            @Override
            public void run() {
                try {

                    // The type and action are both required; anything shorter than two entries is
                    // rejected before any store is touched.
                    if (data == null || data.length() < 2) {
                        callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
                        return;
                    }

                    String cacheType = data.getString(0);
                    String cacheAction = data.getString(1);
                    // The key and value are optional by position: data.length() 3 gives a key but
                    // a null value.
                    String key = data.length() > 2 ? data.getString(2) : null;
                    Object value = data.length() > 3 ? data.get(3) : null;

                    // A key is required only for get, set and remove; clear and all work on the
                    // whole store.
                    if (cacheType == null || "".equals(cacheType) || cacheAction == null
                            || "".equals(cacheAction)) {
                        callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
                        return;
                    } else if (("get".equals(cacheAction) || "set".equals(cacheAction)
                            || "remove".equals(cacheAction)) && (key == null || "".equals(key))) {
                        callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
                        return;
                    }

                    PairCacheable cache;
                    // An unknown type is rejected, so later branches can rely on cache being set.
                    if (STORAGE_TYPE_LOCAL.equals(cacheType)) {
                        cache = LocalCache.getInstance(getActivity());
                    } else if (STORAGE_TYPE_SESSION.equals(cacheType)) {
                        cache = SessionCache.getInstance();
                    } else {
                        callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
                        return;
                    }

                    // The token key goes through Cache.setToken instead of the chosen store; every
                    // other value is stored as its toString(), so ["local","set","k",{"a":1}]
                    // stores the text {"a":1}.
                    if (STORAGE_ACTION_SET.equals(cacheAction)) {
                        if (STORAGE_KEY_TOKEN.equals(key) && value != null) {
                            if (value != null) {
                                Cache.setToken(getActivity(), (String) value);
                            }
                        } else {
                            // A set with no value stores null under the key.
                            cache.put(key, value == null ? null : value.toString());
                        }
                        callbackContext.success();
                    } else if (STORAGE_ACTION_GET.equals(cacheAction)) {

                        // The token is read through Cache.getToken whatever store type was named.
                        if (STORAGE_KEY_TOKEN.equals(key)) {
                            String token = Cache.getToken(getActivity());
                            callbackContext.success(token);
                        } else {

                            // A stored value that parses as a JSON object is returned as an
                            // object, otherwise as the raw string: {"a":1} comes back as an
                            // object, "42" as the string "42".
                            String temp = cache.getString(key);
                            if (temp != null) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(temp);
                                } catch (Exception e) {
                                    Log.d(TAG, e.getMessage(), e);
                                    jsonObject = null;
                                }
                                if (jsonObject == null) {
                                    callbackContext.success(temp);
                                } else {
                                    callbackContext.success(jsonObject);
                                }
                            } else {
                                // A missing key is a success with no payload, not an error.
                                callbackContext.success();
                            }
                        }
                    } else if (STORAGE_ACTION_REMOVE.equals(cacheAction)) {
                        // Removing "access_token" raises both token-change flags;
                        // tokenchange_checkout is consumed by the back action.
                        cache.remove(key);
                        if (key.equals("access_token")) {
                            SystemConfig.tokenchange_member = true;
                            SystemConfig.tokenchange_checkout = true;
                        }
                        callbackContext.success();
                    } else if (STORAGE_ACTION_CLEAR.equals(cacheAction)) {
                        cache.clear();
                        callbackContext.success();
                    } else if (STORAGE_ACTION_ALL.equals(cacheAction)) {
                        // The all action returns every stored pair as one JSON object, or an empty
                        // object when getAll gives null.
                        Map<String, Object> temp = (Map<String, Object>) cache.getAll();
                        JSONObject jsonObject = new JSONObject();
                        if (temp != null) {
                            jsonObject = TransformUtils.jsonWithMap(temp);
                        }
                        callbackContext.success(jsonObject);
                    } else {
                        // An action that is not one of the five known names is rejected after the
                        // store is already chosen.
                        callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage(), e);
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Reads poiid1, poiid2 and optional pname2 from data[0], records the end station in
     * SystemConfig and opens the route screen with the start id in ssid and the end id in esid.
     */
    private void getbuslist(final Context context, final JSONArray data) {
        runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    // JSONObject.get throws for a missing key, so an absent field ends in the
                    // catch, where it is only logged.
                    JSONObject jo = data.getJSONObject(0);
                    if (jo.get("poiid1") != null && jo.get("poiid2") != null) {
                        // Message 3 is sent to the tab activity before the route screen is
                        // started.
                        ExpressTabActivity.instance.handler.sendEmptyMessage(3);
                        Intent intent = new Intent(context, XianluActivity.class);
                        SystemConfig.homeesid = jo.get("poiid2").toString();
                        intent.putExtra("ssid", jo.get("poiid1").toString());
                        intent.putExtra("esid", SystemConfig.homeesid);
                        if (jo.get("pname2") != null) {
                            SystemConfig.homeename = jo.get("pname2").toString();
                        }
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Stores the start id and name from poiid1 and pname1, then sends message 2 so the tab handler
     * sees the new values.
     */
    private void setstart(final Context context, final JSONArray data) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = data.getJSONObject(0);
                    if (jo.get("poiid1") != null) {
                        // Both fields are assigned before the message is sent; reversing the order
                        // would let the handler read stale values.
                        SystemConfig.homessid = jo.get("poiid1").toString();
                        SystemConfig.homesname = jo.get("pname1").toString();
                        ExpressTabActivity.instance.handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Clears the start station to empty strings, not null, and sends the same message 2 as
     * setstart.
     */
    private void cancelstart(final Context context, final JSONArray data) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                SystemConfig.homessid = "";
                SystemConfig.homesname = "";
                ExpressTabActivity.instance.handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Mirror of setstart for the end station, using poiid2 and pname2.
     */
    private void setend(final Context context, final JSONArray data) {
        runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jo = data.getJSONObject(0);
                    if (jo.get("poiid2") != null) {
                        SystemConfig.homeesid = jo.get("poiid2").toString();
                        SystemConfig.homeename = jo.get("pname2").toString();
                        ExpressTabActivity.instance.handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Clears the end station to empty strings and sends message 2.
     */
    private void cancelend(final Context context, final JSONArray data) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                SystemConfig.homeesid = "";
                SystemConfig.homeename = "";
                ExpressTabActivity.instance.handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Stores the notice station from poiid2 and pname2, starts RemindService, then registers the
     * reminder with the server.
     */
    private void setnotice(final Context context, final JSONArray data) {
        runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jo = data.getJSONObject(0);
                    if (jo.get("poiid2") != null) {
                        SystemConfig.noticesid = jo.get("poiid2").toString();
                        SystemConfig.noticesname = jo.get("pname2").toString();
                    }
                    // The service intent is kept in SystemConfig so it can be reached after this
                    // call.
                    SystemConfig.serviceIntent = new Intent(context,
                            RemindService.class);
                    context.startService(SystemConfig.serviceIntent);
                    // stationRemind reads noticesid, so it must run after the fields above are
                    // set.
                    stationRemind(context);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Clears the notice station, then asks the server to close the reminder whose id stationRemind
     * saved.
     */
    private void noticeremove(final Context context, final JSONArray data) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                SystemConfig.noticesid = "";
                SystemConfig.noticesname = "";
                stationRemindClose(context);
            }
        });
    }

    /**
     * Only sends message 1 to the tab activity; data is not read.
     */
    private void touchmap(final Context context, final JSONArray data) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ExpressTabActivity.instance.handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Finishes the web activity, then opens the order screen with merchantID, orderid and delivery
     * from data[0].
     */
    private void ordering(final Context context, final JSONArray data) {
        runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    cordova.getActivity().finish();
                    JSONObject jo = data.getJSONObject(0);
                    // All three keys must be present; a missing one throws in get, so no order
                    // screen opens.
                    if (jo.get("merchantID") != null && jo.get("orderid") != null && jo.get("delivery") != null) {
                        IdentityHashMap map = new IdentityHashMap();
                        map.put("merchantID", jo.get("merchantID"));
                        map.put("orderid", jo.get("orderid"));
                        map.put("delivery", jo.get("delivery"));
                        Intent intent = new Intent(context,
                                OrderTradeActivity.class);
                        // The map is wrapped in SerializableMap under key "map" inside a Bundle
                        // stored as extra "b", so the receiver must unpack both levels.
                        Bundle bundle = new Bundle();
                        SerializableMap serializableMap = new SerializableMap();
                        serializableMap.setMap(map);
                        bundle.putSerializable("map", serializableMap);
                        intent.putExtra("b", bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Opens the login screen from the current activity.
     */
    private void login(final Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens CityActivity when TID is "bugu" and MainActivity otherwise.
     */
    private void gomain(final Context context) {
        Intent intent;
        if (SystemConfig.TID.equals("bugu")) {
            intent = new Intent(context, CityActivity.class);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        context.startActivity(intent);

        // Finishes the index screen only if its static instance is set.
        if(IndexActivity.instance!=null){
            IndexActivity.instance.finish();
        }

    }

    /**
     * Sets the cart count to 1, then sends message 0 so the handler reads the new count;
     * SubwayBaseActivity.instance must be set.
     */
    private void addtoshopcart(final Context context) {
        SystemConfig.shopcartnum = 1;
        SubwayBaseActivity.instance.handler.sendEmptyMessage(0);
    }

    /**
     * Sends message 0 to both BrowserActivity and SubwayBaseActivity, so both static instances
     * must be set.
     */
    private void refresh(final Context context) {
        BrowserActivity.instance.handler.sendEmptyMessage(0);
        SubwayBaseActivity.instance.handler.sendEmptyMessage(0);
    }

    /**
     * 设定站点到站提醒
     */

    private void stationRemind(final Context context) {

        // Sends the notice station id, plus the user id when it is non-empty, to MetroService off
        // the main thread; onPostExecute saves the returned data value as remindStationID for
        // stationRemindClose.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> pars = new HashMap();
                pars.put("endStationId", SystemConfig.noticesid);
                // An empty or null user id leaves userID out of the request.
                if (UserInfo.getInstance().getUserId() != null && !UserInfo.getInstance().getUserId().equals("")) {
                    pars.put("userID", UserInfo.getInstance().getUserId());
                }
                return MetroService.getInstance().doStationRemind(pars, context, getActivity().getApplication());
            }

            @Override
            protected void onPostExecute(String result) {

                // A null result, a null data value or unparsable JSON leaves remindStationID
                // unchanged.
                if (result != null) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (!jo.isNull("data")) {
                            SystemConfig.remindStationID = jo.getString("data");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

        }.execute();
    }


    /**
     * 关闭站点提醒
     *
     * @param context
     */

    private void stationRemindClose(final Context context) {

        // Sends the saved remindStationID to MetroService to close the reminder.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> pars = new HashMap();
                pars.put("id", SystemConfig.remindStationID);

                return MetroService.getInstance().doStationRemindClose(pars, context, getActivity().getApplication());
            }

            @Override
            protected void onPostExecute(String result) {


                if (result != null) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (!jo.isNull("data")) {
                            // The saved id is cleared only when the server answers data true;
                            // false or a failure keeps it for a later close.
                            if (jo.getBoolean("data")) {
                                SystemConfig.remindStationID = "";


                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

        }.execute();

    }


}

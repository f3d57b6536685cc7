/*
 * Fetches map data (reverse geocoding, default station, routes) through HttpService GET calls and
 * passes each trimmed response body to a MapDHO parser, returning that parser's int status. One
 * shared instance comes from getInstance. Each parse method returns -2 when the body is null or
 * blank or when the parser throws, so callers get one failure code for both empty responses and
 * parse errors.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.metroshare.dho.AccountDHO;
import com.drarolia.metroshare.dho.MapDHO;

import java.util.Map;

public class MapService {
    /**
     * Created by the first getInstance call and reused for every later call.
     */
    private static MapService service;
    public static String errorMessage;

    private MapService() {
        super();
    }

    public static MapService getInstance() {
        if (service == null) {
            service = new MapService();
        }
        return service;
    }

    public int doGetRegeo(Map<String, Object> parameters, Context cont, Application mApplication) {
        String json = HttpService.getGetJson(parameters, cont, mApplication, "map/regeo");
        // Defaults to false when the map has no "isReturnSid" entry; a present value that is not a
        // Boolean makes the cast throw ClassCastException. The whole map, flag included, has
        // already been handed to HttpService above.
        Boolean isReturnSid = false;
        if (parameters.get("isReturnSid") != null) {
            isReturnSid = (Boolean) parameters.get("isReturnSid");
        }
        int status = parseRegeo(json, isReturnSid);
        return status;
    }

    public int doGetDefaultStation(Map<String, Object> parameters, Context cont, Application mApplication) {
        String json = HttpService.getGetJson(parameters, cont, mApplication, "default/station");
        int status = parseDefaultStationJson(json);
        return status;
    }

    public int doGetRoute(Map<String, Object> parameters, Context cont, Application mApplication) {
        String json = HttpService.getGetJson(parameters, cont, mApplication, "map/routes");
        int status = parseRouteJson(json);
        return status;
    }

    public int parseRegeo(String responseText, Boolean isReturnSid) {
        // Trimming first means a body of only whitespace, such as "  \n", counts as empty and
        // falls through to -2, just like null.
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MapDHO.parseRegeoJson(responseText.trim(), isReturnSid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseDefaultStationJson(String responseText) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MapDHO.parseDefaultStationJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseRouteJson(String responseText) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MapDHO.parseRouteJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Uses the same guard as the other parse methods, but the body goes to
     * AccountDHO.parseDefaultJson rather than to a MapDHO parser.
     */
    public int parseBackDefalutJson(String responseText) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return AccountDHO.parseDefaultJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

}

/*
 * Fetches advertisement data with GET requests through HttpService and parses each reply with
 * AdDHO. Each call returns AdDHO's code, or -1 when the reply is empty or parsing throws. The
 * parsed data is handled inside AdDHO, and only the status reaches the caller. Instances come from
 * a lazily created singleton.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.metroshare.dho.AdDHO;

import java.util.Map;

public class AdService {
    private static AdService service;
    public static String errorMessage;

    private AdService() {

    }

    /**
     * Creates the shared instance on first use without synchronization. Later calls return the
     * same object.
     */
    public static AdService getInstance() {
        if (service == null)
            service = new AdService();
        return service;
    }

    public int doGetAdTypes(Map<String, Object> params, Context context, Application application) {
        String resjson = HttpService.getGetJson(params, context, application, "adtype");
        return parseAdTypesJson(resjson);
    }

    public int doGetCurAd(Map<String, Object> params, Context context, Application application) {
        String resjson = HttpService.getGetJson(params, context, application, "curperiod/ad");
        return parseCurAdJson(resjson);
    }

    public int doGetLastAd(Map<String, Object> params, Context context, Application application) {
        String resjson = HttpService.getGetJson(params, context, application, "lastperiod/ad");
        return parseLastAdJson(resjson);
    }

    /**
     * The adbytype reply is parsed with parseLastAdJson, the same parser as the last-period ads.
     */
    public int doGetAdByType(Map<String, Object> params, Context context, Application application) {
        String resjson = HttpService.getGetJson(params, context, application, "adbytype");
        return parseLastAdJson(resjson);
    }

    public int parseAdTypesJson(String resString) {
        // -1 is the only failure code here, for both an empty reply and an exception.
        int ret = -1;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                // Unlike AccountService, the reply reaches AdDHO untrimmed. The trim is used only
                // for the emptiness check.
                ret = AdDHO.parseAdtypeJson(resString);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    public int parseCurAdJson(String resString) {
        int ret = -1;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                ret = AdDHO.parsecurperiodJson(resString);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    public int parseLastAdJson(String resString) {
        int ret = -1;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                ret = AdDHO.parseLastAdJson(resString);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
        } else {
            ret = -1;
        }
        return ret;
    }
}

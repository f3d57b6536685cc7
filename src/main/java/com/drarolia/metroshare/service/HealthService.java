/*
 * Sends health-pass requests as POSTs through HttpService and returns the raw JSON reply without
 * parsing it, leaving interpretation and failure handling to the caller.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;

import java.io.InputStream;
import java.util.Map;

public class HealthService {
    private static HealthService service;
    public static String errorMessage;

    private HealthService() {

    }

    public static HealthService getInstance() {
        if (service == null)
            service = new HealthService();
        return service;
    }

    public String doUserInfo(Map<String, Object> params, Context context, Application application) {
        // Whatever HttpService returns, including an empty or null reply, is passed straight back.
        String resjson = HttpService.getPostJson(params, context, application, "api/greenpass/userInfo");
        return resjson;
    }

    public String doUpdateImg(Map<String, Object> params, Context context, Application application, Map<String, InputStream> fileMap) {
        // Fixed tid, folder and mobileType query values are built into the action path. fileMap
        // supplies the multipart files sent alongside params.
        String resjson = HttpService.getPostForMultipartJson(params, context, application, "upload/img?tid=bugu&folder=healthcode&mobileType=android" , fileMap);
        return resjson;
    }

}

/*
 * Wraps the metro endpoints. Each do method builds an endpoint path, often by inserting "line",
 * "lid" or "sid" from the parameter map, and makes one GET or POST request through HttpService. It
 * then either returns the raw response text or passes it, trimmed, to a matching MetroDHO parser
 * and returns that parser's int status. The parse methods share one guard: a null or blank body,
 * or any exception from the parser, yields -2. The single instance comes from getInstance.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.metroshare.dho.AccountDHO;
import com.drarolia.metroshare.dho.MetroDHO;

import java.util.Map;

public class MetroService {
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static MetroService service;
    public static String errorMessage;

    private MetroService() {
        super();
    }

    public static MetroService getInstance() {
        if (service == null) {
            service = new MetroService();
        }
        return service;
    }

    /**
     * Fetches the line list from the fixed "metro/lines" path; the parameter map is forwarded to
     * HttpService as given.
     */
    public int doGetLines(Map<String, Object> parameters, Context cont, Application mApplication) {
        String json = HttpService.getGetJson(parameters, cont, mApplication, "metro/lines");
        int status = parseLinesJson(json);
        return status;
    }

    public int doGetStaticnsForLine(Map<String, Object> parameters, Context cont, Application mApplication) {
        // "line" is required: a missing entry makes toString throw NullPointerException before any
        // request is made. With line "2" the path becomes "metro/line/2/stations".
        String urlAddress = String.format("metro/line/%s/stations", parameters.get("line")
                .toString());
        // -1 is used when no "position" is supplied. The value is read through toString, so both
        // an Integer and a numeric String work, while text such as "a" throws
        // NumberFormatException. The position is passed on to the parser together with the body.
        int position = -1;
        if (parameters.get("position") != null) {
            position = Integer.parseInt(parameters.get("position").toString());
        }
        String json = HttpService.getGetJson(parameters, cont, mApplication, urlAddress);
        int status = parseLineStationJson(json, position);
        return status;
    }

    public int doGetStaticnsTimesForLine(Map<String, Object> parameters, Context cont, Application mApplication) {        // 获取地铁线路首末班车信息
        // Uses the same path and position handling as the stations lookup, but for the "fltimes"
        // endpoint, and sends the body to the times parser.
        String urlAddress = String.format("metro/line/%s/fltimes", parameters.get("line")
                .toString());
        int position = -1;
        if (parameters.get("position") != null) {
            position = Integer.parseInt(parameters.get("position").toString());
        }
        String json = HttpService.getGetJson(parameters, cont, mApplication, urlAddress);
        int status = parseLineStationTimesJson(json, position);
        return status;
    }

    /**
     * The search criteria travel only in the parameter map, because the path is fixed.
     */
    public int doSearchStaticns(Map<String, Object> parameters, Context cont, Application mApplication) {
        String json = HttpService.getGetJson(parameters, cont, mApplication, "metro/stations");
        int status = parseSearchStationJson(json);
        return status;
    }

    public int doGetStaticnTrans(Map<String, Object> parameters, Context cont, Application mApplication) {
        // A missing "sid" throws NullPointerException here; sid "105" gives
        // "metro/station/105/trans".
        String urlAddress = String.format("metro/station/%s/trans", parameters.get("sid").toString());
        String json = HttpService.getGetJson(parameters, cont, mApplication, urlAddress);
        int status = parseStationTransJson(json);
        return status;
    }

    public int doGetStationHome(Map<String, Object> parameters, Context cont, Application mApplication) {
        String json = HttpService.getGetJson(parameters, cont, mApplication, "home");
        // Unlike most parsers, the home parser also receives the Context, and so does the module
        // parser below.
        int status = parseStationHomeJson(json, cont);
        return status;
    }

    public int doGetHomeModule(Map<String, Object> parameters, Context cont, Application mApplication) {
        String json = HttpService.getGetJson(parameters, cont, mApplication, "home/modules");
        int status = parseHomeModuleJson(json, cont);
        return status;
    }

    /**
     * Returns the response text without parsing, so the caller must handle an empty or failed body
     * itself; doGetPrivacy works the same way.
     */
    public String doGetStart(Map<String, Object> parameters, Context cont, Application mApplication) {
        String json = HttpService.getGetJson(parameters, cont, mApplication, "start");
        return json;
    }

    public String doGetPrivacy(Map<String, Object> parameters, Context cont, Application mApplication) {
        String json = HttpService.getGetJson(parameters, cont, mApplication, "privacy");
        return json;
    }

    public int doGetSiteTimes(Map<String, Object> parameters, Context cont, Application mApplication) {
        // Both "lid" and "sid" are required; lid "1" and sid "105" produce
        // "metro/line/1/station/105/times".
        String urlAddress = String.format("metro/line/%s/station/%s/times", parameters.get("lid")
                .toString(), parameters.get("sid").toString());
        String json = HttpService.getGetJson(parameters, cont, mApplication, urlAddress);
        int status = parseStationTimesJson(json);
        return status;
    }

    public int doStationNextstop(Map<String, Object> parameters, Context cont, Application mApplication) {
        // Sent as a POST through getPostJson rather than a GET, with the map as the request
        // parameters.
        String json = HttpService.getPostJson(parameters, cont, mApplication, "metro/station/nextstop");
        return parseStationNextStopJson(json);
    }

    public int doStationImg(Map<String, Object> parameters, Context cont, Application mApplication) {
        String urlAddress = String.format("metro/station/%s/lpics", parameters.get("sid").toString());
        String json = HttpService.getGetJson(parameters, cont, mApplication, urlAddress);
        int status = parseStationImgsJson(json);
        return status;
    }

    public String doStationAdReportface(Map<String, Object> parameters, Context cont, Application mApplication) {
        // Unlike the relative paths elsewhere, this builds a complete http address with the sid
        // inserted. It is still fetched through getGetJson, and the result is returned unparsed.
        String urlAddress = String.format("http://reports.example/ad/%s/report_face", parameters.get("sid").toString());
        String json = HttpService.getGetJson(parameters, cont, mApplication, urlAddress);
        return json;
    }

    public String doStationAdReportfaceMore(Map<String, Object> parameters, Context cont, Application mApplication) {
        // The "more" variant of the same address, also returned unparsed.
        String urlAddress = String.format("http://reports.example/ad/%s/report_face/more", parameters.get("sid").toString());
        String json = HttpService.getGetJson(parameters, cont, mApplication, urlAddress);
        return json;
    }

    public int doStationStreetImg(Map<String, Object> parameters, Context cont, Application mApplication) {
        // Street pictures for a station; the body goes to its own parser, not to the one used for
        // lpics.
        String urlAddress = String.format("metro/station/%s/streetpic", parameters.get("sid").toString());
        String json = HttpService.getGetJson(parameters, cont, mApplication, urlAddress);
        return parseStationStreetImgsJson(json);
    }

    public String doStationIntro_exit(Map<String, Object> parameters, Context cont, Application mApplication) {
        // This path has no "metro/" prefix, unlike the station lookups above, and the text is
        // returned unparsed.
        String urlAddress = String.format("station/%s/intro/exists", parameters.get("sid").toString());
        String json = HttpService.getGetJson(parameters, cont, mApplication, urlAddress);
        return json;
    }

    public String doStationRemind(Map<String, Object> parameters, Context cont, Application mApplication) {        // 车站到站提醒
        // This call and the two reminder calls below all POST the map and return the raw response
        // text.
        String json = HttpService.getPostJson(parameters, cont, mApplication, "station/remind");
        return json;
    }

    public String doStationRemindClose(Map<String, Object> parameters, Context cont, Application mApplication) {    // 关闭提醒
        String json = HttpService.getPostJson(parameters, cont, mApplication, "station/remind_close");
        return json;
    }

    public String doStationRemindLog(Map<String, Object> parameters, Context cont, Application mApplication) {    // 提醒log
        String json = HttpService.getPostJson(parameters, cont, mApplication, "station/remind/log");
        return json;
    }

    public int parseLinesJson(String responseText) {
        // Trimming before the emptiness check makes a whitespace-only body count as empty, so it
        // returns -2 like null.
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseLinesJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseLineStationJson(String responseText, int position) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                // position arrives exactly as the caller resolved it, which is -1 when the request
                // map had none.
                return MetroDHO.parseLineStationJson(responseText.trim(), position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseLineStationTimesJson(String responseText, int position) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseLineStationTimesJson(responseText.trim(), position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseStationNextStopJson(String responseText) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseStationNextStopJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseSearchStationJson(String responseText) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseSearchStationJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;

    }

    public int parseStationTransJson(String responseText) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseStationTransJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseStationHomeJson(String responseText, Context cont) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseStationHomeJson(responseText.trim(), cont);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseHomeModuleJson(String responseText, Context cont) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseHomeModuleJson(responseText.trim(), cont);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }


    /**
     * Parses the body fetched by doGetSiteTimes for one line and station pair, with the same -2
     * guard.
     */
    public int parseStationTimesJson(String responseText) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseStationTimesJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseStationImgsJson(String responseText) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseStationImgsJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int parseStationStreetImgsJson(String responseText) {
        if (responseText != null && !"".equals(responseText.trim())) {
            try {
                return MetroDHO.parseStationStreetImgsJson(responseText.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Uses the same guard as the other parse methods, but delegates to AccountDHO.parseDefaultJson
     * instead of a MetroDHO parser.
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

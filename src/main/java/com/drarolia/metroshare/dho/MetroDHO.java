/*
 * Turns JSON responses from the metro service into entity objects and publishes them through
 * static setters and getInstance() objects that the rest of the app reads. Every public parser
 * follows one pattern. It clears MetroService.errorMessage, and if the server sent a nonzero code
 * it returns that code together with its msg. Otherwise it maps the payload into entities, mostly
 * by copying each field name ReflactHelper reports from the matching JSON key, with nested arrays
 * handled by hand. Results replace the shared lists wholesale, except that parseLineStationJson
 * and parseLineStationTimesJson patch one entry of the line list stored by parseLinesJson, so that
 * parser must run first. The two home-screen parsers also write the raw response into the native
 * table through saveNative.
 */
package com.drarolia.metroshare.dho;

import android.content.Context;

import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.ReflactHelper;
import com.drarolia.metroshare.entity.CollectStationDto;
import com.drarolia.metroshare.entity.Home;
import com.drarolia.metroshare.entity.HomeModule;
import com.drarolia.metroshare.entity.MetroStationNextStopDto;
import com.drarolia.metroshare.entity.StationTimes;
import com.drarolia.metroshare.entity.biz.dto.MetroLineDirectionStationDto;
import com.drarolia.metroshare.entity.biz.dto.MetroLineDto;
import com.drarolia.metroshare.entity.biz.dto.MetroLineStationDto;
import com.drarolia.metroshare.entity.biz.dto.MetroStationFirstLastTimeDto;
import com.drarolia.metroshare.entity.po.MetroStation;
import com.drarolia.metroshare.entity.po.UserCollectionLine;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;
import com.drarolia.metroshare.service.MetroService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own. Parsed results live in static members of the entity classes, so
 * callers read them from there. The int each parser returns is only a status: 0 on success, -1 for
 * some malformed payloads, or the server's own code.
 */
public class MetroDHO {
    /**
     * 解析线路数据
     *
     * @param sJson
     * @return 为0解析正确 不为0解析错误
     * @throws JSONException
     */
    public static int parseLinesJson(String sJson) throws JSONException {
        try {
            // Reset before anything else so a message from an earlier call is never reported for
            // this one. When the response carries a nonzero code but no msg, the message stays
            // empty.
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                // A missing or JSON-null code counts as success and falls through to parsing. For
                // example {"code":5,"msg":"busy"} returns 5 and sets errorMessage to busy, and the
                // early return leaves every stored list as it was.
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            // data must be an array here. If data is missing or not an array, getJSONArray throws
            // JSONException, which reaches the caller instead of a status code.
            JSONArray lineArray = jObj.getJSONArray("data");
            if (lineArray != null) {
                ArrayList<MetroLineWebDto> metroLineWebDtoList = new ArrayList<MetroLineWebDto>();
                // Each array element becomes one MetroLineWebDto, kept in the same order. Keys
                // that are absent or null in the element are skipped, so those fields keep the
                // DTO's own defaults.
                for (int i = 0; i < lineArray.length(); i++) {
                    JSONObject homeJSON = lineArray.getJSONObject(i);
                    MetroLineWebDto metroLineWebDto = new MetroLineWebDto();
                    ReflactHelper reflactHelper = new ReflactHelper(
                            metroLineWebDto);
                    // The field names double as JSON keys, so a DTO field only gets a value when
                    // its name matches a key exactly.
                    String fields[] = reflactHelper.getFields();

                    for (int j = 0; j < fields.length; j++) {
                        if (!homeJSON.isNull(fields[j])) {
                            // nodeStations holds an array of station objects that cannot be
                            // assigned as-is. Each element is mapped into a MetroLineStationDto
                            // with the same per-field copy, keeping array order.
                            if (fields[j].equals("nodeStations")) {
                                JSONArray stationsArray = homeJSON
                                        .getJSONArray(fields[j]);
                                List<MetroLineStationDto> stations = new ArrayList<MetroLineStationDto>();

                                for (int m = 0; m < stationsArray.length(); m++) {
                                    JSONObject metroStationJson = stationsArray
                                            .getJSONObject(m);
                                    MetroLineStationDto metroStationDto = new MetroLineStationDto();
                                    ReflactHelper helper = new ReflactHelper(
                                            metroStationDto);
                                    String metroStationFields[] = helper
                                            .getFields();
                                    for (int l = 0; l < metroStationFields.length; l++) {
                                        if (!metroStationJson
                                                .isNull(metroStationFields[l])) {
                                            helper.setFieldValue(
                                                    metroStationFields[l],
                                                    metroStationJson
                                                            .get(metroStationFields[l]));
                                        }
                                    }
                                    stations.add(metroStationDto);
                                }
                                metroLineWebDto.setNodeStations(stations);
                            } else if (fields[j].equals("directionStations")) {
                                // directionStations is read back as text and handed to fastjson's
                                // parseArray, which builds the whole MetroLineDirectionStationDto
                                // list in one step instead of using per-field reflection.
                                String directionStationsJsonStr = homeJSON
                                        .getString("directionStations");
                                metroLineWebDto.setDirectionStations(com.alibaba.fastjson.JSONObject
                                        .parseArray(directionStationsJsonStr,
                                                MetroLineDirectionStationDto.class));
                            } else
                                reflactHelper.setFieldValue(fields[j],
                                        homeJSON.get(fields[j]));
                        }
                    }
                    metroLineWebDtoList.add(metroLineWebDto);
                }
                // The new list replaces the stored one as a whole. The lineindex arguments of
                // parseLineStationJson and parseLineStationTimesJson are positions in this list,
                // so they refer to the order of this response's data array.
                MetroLineWebDto.setMetroLineWebDtoList(metroLineWebDtoList);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * 解析路线数据
     *
     * @param sJson
     * @return 为0解析正确 不为0解析错误
     * @throws JSONException
     */
    public static int parseLineStationJson(String sJson, int lineindex)
            throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            // Unlike the line list, data here is an object wrapping a stations array. A missing or
            // null stations key is reported as -1 with a format-error message rather than as an
            // exception, and nothing stored is changed.
            JSONObject dataJSON = jObj.getJSONObject("data");
            if (dataJSON.isNull("stations")) {
                MetroService.errorMessage = "返回数据格式错误";
                return -1;
            }
            JSONArray lineStationArray = dataJSON.getJSONArray("stations");
            if (lineStationArray != null) {
                ArrayList<MetroLineStationDto> metroLineStationDtoList = new ArrayList<MetroLineStationDto>();
                for (int i = 0; i < lineStationArray.length(); i++) {
                    JSONObject LineStationJSON = lineStationArray
                            .getJSONObject(i);
                    MetroLineStationDto metroLineStationDto = new MetroLineStationDto();
                    ReflactHelper reflactHelper = new ReflactHelper(
                            metroLineStationDto);
                    String fields[] = reflactHelper.getFields();
                    for (int j = 0; j < fields.length; j++) {
                        if (!LineStationJSON.isNull(fields[j])) {
                            // transLine is an array of line objects. Each one is mapped into a
                            // MetroLineDto by the same field-by-field copy and attached to the
                            // station, in array order.
                            if (fields[j].equals("transLine")) {
                                JSONArray linesArray = LineStationJSON
                                        .getJSONArray(fields[j]);
                                List<MetroLineDto> lines = new ArrayList<MetroLineDto>();

                                for (int m = 0; m < linesArray.length(); m++) {
                                    JSONObject metroLineJson = linesArray
                                            .getJSONObject(m);
                                    MetroLineDto metroLineDto = new MetroLineDto();
                                    ReflactHelper helper = new ReflactHelper(
                                            metroLineDto);
                                    String metroLineFields[] = helper
                                            .getFields();
                                    for (int l = 0; l < metroLineFields.length; l++) {
                                        if (!metroLineJson
                                                .isNull(metroLineFields[l])) {
                                            helper.setFieldValue(
                                                    metroLineFields[l],
                                                    metroLineJson
                                                            .get(metroLineFields[l]));
                                        }
                                    }
                                    lines.add(metroLineDto);
                                }
                                metroLineStationDto.setTransLine(lines);
                            } else
                                reflactHelper.setFieldValue(fields[j],
                                        LineStationJSON.get(fields[j]));
                        }
                    }
                    metroLineStationDtoList.add(metroLineStationDto);
                }
                // The station list is always stored as the general MetroLineStationDto list,
                // whatever lineindex is.
                MetroLineStationDto
                        .setMtroLineStationDtoList(metroLineStationDtoList);
                // A lineindex of -1 skips attaching the stations to a line. Any value of 0 or more
                // must be a valid index into the list from parseLinesJson, or get throws
                // IndexOutOfBoundsException. For example, with three lines stored, 2 attaches to
                // the third line and 3 throws. The null test only guards entries that are
                // themselves null.
                if (lineindex > -1)
                    if (MetroLineWebDto.getMetroLineWebDtoList().get(lineindex) != null)
                        MetroLineWebDto.getMetroLineWebDtoList().get(lineindex)
                                .setStations(metroLineStationDtoList);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * 解析换乘路线数据
     *
     * @param sJson
     * @return 为0解析正确 不为0解析错误
     * @throws JSONException
     */
    public static int parseStationTransJson(String sJson) throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            // A missing or null data returns -1. Since errorMessage was cleared above, it stays
            // empty in this case.
            if (jObj.isNull("data")) {
                return -1;
            }
            JSONArray transArray = jObj.getJSONArray("data");
            if (transArray != null) {
                ArrayList<MetroLineDto> transDtoList = new ArrayList<MetroLineDto>();
                for (int i = 0; i < transArray.length(); i++) {
                    JSONObject transJSON = transArray.getJSONObject(i);
                    // Each element is copied flat into a MetroLineDto. No key gets special
                    // handling here, so any nested array is passed to setFieldValue unchanged.
                    MetroLineDto transDto = new MetroLineDto();
                    ReflactHelper reflactHelper = new ReflactHelper(transDto);
                    String fields[] = reflactHelper.getFields();
                    for (int j = 0; j < fields.length; j++) {
                        if (!transJSON.isNull(fields[j])) {
                            reflactHelper.setFieldValue(fields[j],
                                    transJSON.get(fields[j]));
                        }
                    }
                    transDtoList.add(transDto);
                }
                // Replaces the stored MetroLineDto list as a whole. An empty data array stores an
                // empty list rather than keeping the old one.
                MetroLineDto.setMetroLineDtoArrayList(transDtoList);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * 解析用户常用站点信息
     *
     * @param sJson
     * @return
     * @throws JSONException
     */
    public static int parseCollectStationJson(String sJson)
            throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            // data must be an array of station objects. An empty array still replaces the stored
            // list with an empty one.
            JSONArray collectArray = jObj.getJSONArray("data");
            if (collectArray != null) {
                ArrayList<CollectStationDto> collectStationDtoList = new ArrayList<CollectStationDto>();
                for (int i = 0; i < collectArray.length(); i++) {
                    JSONObject transJSON = collectArray.getJSONObject(i);
                    CollectStationDto CollectStationDto = new CollectStationDto();
                    ReflactHelper reflactHelper = new ReflactHelper(
                            CollectStationDto);
                    String fields[] = reflactHelper.getFields();
                    for (int j = 0; j < fields.length; j++) {
                        if (!transJSON.isNull(fields[j])) {
                            reflactHelper.setFieldValue(fields[j],
                                    transJSON.get(fields[j]));
                        }
                    }
                    collectStationDtoList.add(CollectStationDto);
                }
                // The result goes to the same static list that parseMoreCollectStationJson fills,
                // so whichever of the two runs last decides its contents.
                CollectStationDto
                        .setCollectStationDtoArrayList(collectStationDtoList);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * Same station mapping as parseCollectStationJson, but data is an object holding stations and
     * last_time. A missing or null stations key leaves the stored list untouched, while last_time
     * is still updated.
     */
    public static int parseMoreCollectStationJson(String sJson)
            throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            JSONObject resultJSON = jObj.getJSONObject("data");
            if (!resultJSON.isNull("stations")) {
                JSONArray collectArray = resultJSON.getJSONArray("stations");
                ArrayList<CollectStationDto> collectStationDtoList = new ArrayList<CollectStationDto>();
                for (int i = 0; i < collectArray.length(); i++) {
                    JSONObject transJSON = collectArray.getJSONObject(i);
                    CollectStationDto CollectStationDto = new CollectStationDto();
                    ReflactHelper reflactHelper = new ReflactHelper(
                            CollectStationDto);
                    String fields[] = reflactHelper.getFields();
                    for (int j = 0; j < fields.length; j++) {
                        if (!transJSON.isNull(fields[j])) {
                            reflactHelper.setFieldValue(fields[j],
                                    transJSON.get(fields[j]));
                        }
                    }
                    collectStationDtoList.add(CollectStationDto);
                }
                CollectStationDto
                        .setCollectStationDtoArrayList(collectStationDtoList);
            }
            // last_time is read with getLong, which accepts a numeric JSON value. When the key is
            // absent or null, -1 is stored instead, so the value on the getInstance() object is
            // always replaced by this call.
            if (!resultJSON.isNull("last_time")) {
                CollectStationDto.getInstance().setLast_time(
                        resultJSON.getLong("last_time"));
            } else {
                CollectStationDto.getInstance().setLast_time(-1L);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * 解析用户收藏路线列表信息
     *
     * @param sJson
     * @return
     * @throws JSONException
     */
    public static int parseCollectRouteJson(String sJson) throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            // A missing or null data returns 0 without touching the stored lines or last_time.
            if (!jObj.isNull("data")) {
                JSONObject jsonObject = jObj.getJSONObject("data");
                if (!jsonObject.isNull("lines")) {
                    JSONArray collectArray = jsonObject.getJSONArray("lines");
                    if (collectArray != null) {
                        ArrayList<UserCollectionLine> collectStationDtoList = new ArrayList<UserCollectionLine>();
                        for (int i = 0; i < collectArray.length(); i++) {
                            JSONObject transJSON = collectArray.getJSONObject(i);
                            UserCollectionLine userCollectionLine = new UserCollectionLine();
                            ReflactHelper reflactHelper = new ReflactHelper(
                                    userCollectionLine);
                            String fields[] = reflactHelper.getFields();
                            for (int j = 0; j < fields.length; j++) {
                                if (!transJSON.isNull(fields[j])) {
                                    // metroLineList is the one nested key. Each of its objects is
                                    // mapped into a MetroLineDto and the list is set on the route,
                                    // while every other field is copied directly.
                                    if (fields[j].equals("metroLineList")) {
                                        JSONArray transarr = transJSON
                                                .getJSONArray("metroLineList");
                                        ArrayList<MetroLineDto> translines = new ArrayList<MetroLineDto>();
                                        for (int k = 0; k < transarr.length(); k++) {
                                            JSONObject transobj = transarr
                                                    .getJSONObject(k);
                                            MetroLineDto metroLineDto = new MetroLineDto();
                                            ReflactHelper helper = new ReflactHelper(
                                                    metroLineDto);
                                            String metroLineFields[] = helper
                                                    .getFields();
                                            for (int l = 0; l < metroLineFields.length; l++) {
                                                if (!transobj
                                                        .isNull(metroLineFields[l])) {
                                                    helper.setFieldValue(
                                                            metroLineFields[l],
                                                            transobj.get(metroLineFields[l]));
                                                }
                                            }
                                            translines.add(metroLineDto);
                                        }
                                        userCollectionLine
                                                .setMetroLineList(translines);
                                    } else
                                        reflactHelper.setFieldValue(fields[j],
                                                transJSON.get(fields[j]));
                                }
                            }
                            collectStationDtoList.add(userCollectionLine);
                        }
                        // The list is stored under UserCollectionLine. parseNewHistroryRouteJson
                        // writes to the same place, so the collection and history parsers
                        // overwrite each other's results.
                        UserCollectionLine
                                .setUserCollectionLineArrayList(collectStationDtoList);
                    }
                }
                // The value goes through toString and Long.parseLong, so both a JSON number and a
                // numeric string work, e.g. 1700 or "1700" both give 1700L. A non-numeric string
                // throws NumberFormatException, which is not a JSONException. An absent key stores
                // -1.
                if (!jsonObject.isNull("last_time")) {
                    UserCollectionLine.getInstance().setLast_time(
                            Long.parseLong(jsonObject.get("last_time")
                                    .toString()));
                } else
                    UserCollectionLine.getInstance().setLast_time((long) -1);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * 解析用户历史查询路线列表信息
     *
     * @param sJson
     * @return
     * @throws JSONException
     */
    public static int parseNewHistroryRouteJson(String sJson)
            throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            // Each history entry is copied flat into a UserCollectionLine. metroLineList gets no
            // nested handling here, unlike in parseCollectRouteJson.
            if (!jObj.isNull("data")) {
                JSONArray collectArray = jObj.getJSONArray("data");
                if (collectArray != null) {
                    ArrayList<UserCollectionLine> collectStationDtoList = new ArrayList<UserCollectionLine>();
                    for (int i = 0; i < collectArray.length(); i++) {
                        JSONObject transJSON = collectArray.getJSONObject(i);
                        UserCollectionLine userCollectionLine = new UserCollectionLine();
                        ReflactHelper reflactHelper = new ReflactHelper(
                                userCollectionLine);
                        String fields[] = reflactHelper.getFields();
                        for (int j = 0; j < fields.length; j++) {
                            if (!transJSON.isNull(fields[j])) {
                                reflactHelper.setFieldValue(fields[j],
                                        transJSON.get(fields[j]));
                            }
                        }
                        collectStationDtoList.add(userCollectionLine);
                    }
                    UserCollectionLine
                            .setUserCollectionLineArrayList(collectStationDtoList);
                }
                // Whenever data is present, last_time is set to null, not to the -1 that
                // parseCollectRouteJson uses for a missing value.
                UserCollectionLine.getInstance().setLast_time(null);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * Maps the data array of search results into MetroStation objects by direct field copy and
     * replaces the stored MetroStation list. A missing or non-array data throws JSONException.
     */
    public static int parseSearchStationJson(String sJson) throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            JSONArray stationsarray = jObj.getJSONArray("data");
            if (stationsarray != null) {
                ArrayList<MetroStation> metrostations = new ArrayList<MetroStation>();
                for (int i = 0; i < stationsarray.length(); i++) {
                    JSONObject searchJSON = stationsarray.getJSONObject(i);
                    MetroStation metroStation = new MetroStation();
                    ReflactHelper reflactHelper = new ReflactHelper(metroStation);
                    String fields[] = reflactHelper.getFields();
                    for (int j = 0; j < fields.length; j++) {
                        if (!searchJSON.isNull(fields[j])) {
                            reflactHelper.setFieldValue(fields[j],
                                    searchJSON.get(fields[j]));
                        }
                    }
                    metrostations.add(metroStation);
                }
                MetroStation.setMetroStationArrayList(metrostations);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * Parses per-station timetable entries into StationTimes objects. Missing data gives -1, and a
     * nonzero code gives that code.
     */
    public static int parseStationTimesJson(String sJson) throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }

            if (jObj.isNull("data")) {
                return -1;
            }
            JSONArray stationsarray = jObj.getJSONArray("data");
            if (stationsarray != null) {
                ArrayList<StationTimes> stationTimesArrayList = new ArrayList<StationTimes>();
                for (int i = 0; i < stationsarray.length(); i++) {
                    JSONObject stationTimesJSON = stationsarray
                            .getJSONObject(i);
                    StationTimes stationTimes = new StationTimes();
                    ReflactHelper reflactHelper = new ReflactHelper(
                            stationTimes);
                    String fields[] = reflactHelper.getFields();
                    for (int j = 0; j < fields.length; j++) {
                        if (!stationTimesJSON.isNull(fields[j])) {
                            // times is an array of numbers that is turned into an ArrayList<Long>
                            // before it is assigned. For example [330, 345] becomes [330L, 345L].
                            // Every element must be numeric, or getLong throws JSONException.
                            if (fields[j].equals("times")) {
                                JSONArray timesJson = stationTimesJSON
                                        .getJSONArray(fields[j]);
                                ArrayList<Long> times = new ArrayList<Long>();
                                for (int k = 0; k < timesJson.length(); k++)
                                    times.add(timesJson.getLong(k));
                                reflactHelper.setFieldValue(fields[j], times);
                            }else
                                reflactHelper.setFieldValue(fields[j],
                                    stationTimesJSON.get(fields[j]));
                        }
                    }
                    stationTimesArrayList.add(stationTimes);
                }
                StationTimes.setStationTimesArrayList(stationTimesArrayList);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * Fills the object returned by MetroStationNextStopDto.getInstance() in place instead of
     * building a new one. Fields whose keys are absent from data are not cleared, so they keep
     * whatever values they already held.
     */
    public static int parseStationNextStopJson(String sJson)
            throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }

            MetroStationNextStopDto metroStationNextStopDto = MetroStationNextStopDto
                    .getInstance();
            JSONObject dataJSON = jObj.getJSONObject("data");
            // This check runs before any field is written, so a -1 result leaves the existing
            // object unchanged.
            if (dataJSON.isNull("stations")) {
                MetroService.errorMessage = "返回数据格式错误";
                return -1;
            }

            ReflactHelper reflactHelper = new ReflactHelper(
                    metroStationNextStopDto);
            String fields[] = reflactHelper.getFields();
            for (int i = 0; i < fields.length; i++) {
                // stations is skipped in this pass because it is parsed below into a typed list.
                // Every other field is either the nested line object or a direct copy.
                if (!fields[i].equals("stations")) {
                    if (!dataJSON.isNull(fields[i])) {
                        // line is a single object, not an array. It is mapped into a new
                        // MetroLineWebDto by copying each of its non-null fields.
                        if (fields[i].equals("line")) {
                            JSONObject lineJSON = dataJSON
                                    .getJSONObject("line");
                            MetroLineWebDto metroLineDto = new MetroLineWebDto();
                            ReflactHelper reflactHelper1 = new ReflactHelper(
                                    metroLineDto);
                            String lineFields[] = reflactHelper1.getFields();
                            for (int j = 0; j < lineFields.length; j++) {
                                if (!lineJSON.isNull(lineFields[j])) {
                                    reflactHelper1.setFieldValue(lineFields[j],
                                            lineJSON.get(lineFields[j]));
                                }
                            }
                            metroStationNextStopDto.setLine(metroLineDto);
                        } else
                            reflactHelper.setFieldValue(fields[i],
                                    dataJSON.get(fields[i]));
                    }
                }

            }

            // stations was checked above and must be an array. Each element becomes a
            // MetroLineStationDto, with its transLine array expanded into MetroLineDto objects
            // exactly as in parseLineStationJson.
            JSONArray stationsarray = dataJSON.getJSONArray("stations");
            if (stationsarray != null) {
                ArrayList<MetroLineStationDto> metrostations = new ArrayList<MetroLineStationDto>();
                for (int i = 0; i < stationsarray.length(); i++) {
                    JSONObject searchJSON = stationsarray.getJSONObject(i);
                    MetroLineStationDto metroLineStationDto = new MetroLineStationDto();
                    ReflactHelper reflactHelper1 = new ReflactHelper(
                            metroLineStationDto);
                    String fields1[] = reflactHelper1.getFields();
                    for (int j = 0; j < fields1.length; j++) {
                        if (!searchJSON.isNull(fields1[j])) {
                            if (fields1[j].equals("transLine")) {
                                JSONArray linesArray = searchJSON
                                        .getJSONArray(fields1[j]);
                                List<MetroLineDto> lines = new ArrayList<MetroLineDto>();

                                for (int k = 0; k < linesArray.length(); k++) {
                                    JSONObject metroLineJson = linesArray
                                            .getJSONObject(k);
                                    MetroLineDto metroLineDto = new MetroLineDto();
                                    ReflactHelper helper = new ReflactHelper(
                                            metroLineDto);
                                    String metroLineFields[] = helper
                                            .getFields();
                                    for (int l = 0; l < metroLineFields.length; l++) {
                                        if (!metroLineJson
                                                .isNull(metroLineFields[l])) {
                                            helper.setFieldValue(
                                                    metroLineFields[l],
                                                    metroLineJson
                                                            .get(metroLineFields[l]));
                                        }
                                    }
                                    lines.add(metroLineDto);
                                }
                                metroLineStationDto.setTransLine(lines);
                            } else
                                reflactHelper1.setFieldValue(fields1[j],
                                        searchJSON.get(fields1[j]));
                        }
                    }
                    metrostations.add(metroLineStationDto);
                }
                // The typed station list is set last. So when the object is read after a
                // successful call, its scalar fields and its stations come from the same response.
                MetroStationNextStopDto.getInstance().setStations(metrostations);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * Builds first and last train times for each station and attaches them to one stored line.
     * There is no -1 escape here: lineindex must be a valid index into the list from
     * parseLinesJson, or get throws IndexOutOfBoundsException after the whole array has been
     * parsed.
     */
    public static int parseLineStationTimesJson(String sJson, int lineindex)
            throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            JSONArray stationsarray = jObj.getJSONArray("data");
            if (stationsarray != null) {
                ArrayList<MetroStationFirstLastTimeDto> stationsfirstlasttime = new ArrayList<MetroStationFirstLastTimeDto>();
                for (int i = 0; i < stationsarray.length(); i++) {
                    JSONObject searchJSON = stationsarray.getJSONObject(i);
                    // Fields are copied directly from each element, and absent keys keep the DTO's
                    // defaults.
                    MetroStationFirstLastTimeDto metrostationfirstlast = new MetroStationFirstLastTimeDto();
                    ReflactHelper reflactHelper = new ReflactHelper(
                            metrostationfirstlast);
                    String fields[] = reflactHelper.getFields();
                    for (int j = 0; j < fields.length; j++) {
                        if (!searchJSON.isNull(fields[j])) {
                            reflactHelper.setFieldValue(fields[j],
                                    searchJSON.get(fields[j]));
                        }
                    }
                    stationsfirstlasttime.add(metrostationfirstlast);
                }
                MetroLineWebDto
                        .getMetroLineWebDtoList()
                        .get(lineindex)
                        .setStationtimes(stationsfirstlasttime);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * data is an array of strings. Each one is taken with getString and the list replaces the imgs
     * field on the getInstance() station object.
     */
    public static int parseStationImgsJson(String sJson) throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            JSONArray stationsarray = jObj.getJSONArray("data");
            if (stationsarray != null) {
                ArrayList<String> imgsjson = new ArrayList<String>();
                for (int i = 0; i < stationsarray.length(); i++) {
                    imgsjson.add(stationsarray.getString(i));
                }
                // An empty data array stores an empty list, which clears any images from an
                // earlier call.
                MetroLineStationDto.getInstance().setImgs(imgsjson);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * data holds street images for the station. A separate top-level imgs array, a sibling of data
     * and not nested in it, can also carry the regular images.
     */
    public static int parseStationStreetImgsJson(String sJson)
            throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            JSONArray stationsarray = jObj.getJSONArray("data");
            if (stationsarray != null) {
                ArrayList<String> imgsjson = new ArrayList<String>();
                for (int i = 0; i < stationsarray.length(); i++) {
                    imgsjson.add(stationsarray.getString(i));
                }
                // data is required here: if it is missing or not an array, getJSONArray throws
                // before imgs is looked at.
                MetroLineStationDto.getInstance().setStreetimgs(imgsjson);
            }

            // imgs is optional. When it is absent or null, the images set by an earlier call stay
            // as they were.
            if (!jObj.isNull("imgs")) {
                JSONArray stationsarray1 = jObj.getJSONArray("imgs");
                ArrayList<String> imgsjson = new ArrayList<String>();
                for (int i = 0; i < stationsarray1.length(); i++) {
                    imgsjson.add(stationsarray1.getString(i));
                }
                MetroLineStationDto.getInstance().setImgs(imgsjson);
            }
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    public static int parseStationHomeJson(String sJson, Context context)
            throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            if (jObj.isNull("data")) {
                return -1;
            }
            // getString on data yields its JSON text. fastjson's parseObject then maps that text
            // into a Home object, which replaces the one stored by Home.setHome.
            String data = jObj.getString("data");
            Home.setHome(com.alibaba.fastjson.JSONObject.parseObject(data,
                    Home.class));
            // The whole response string, not only data, is saved under the type homestation. This
            // happens only after the parse above succeeded, so an error code or a null data leaves
            // the previously saved copy in place.
            saveNative(context, "homestation", sJson);
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

    /**
     * Keeps exactly one row per type in the native table by deleting any existing row for that
     * type and then inserting the new content. Both statements are handed to DBHelper together.
     */
    private static void saveNative(Context context, String type, String content) {
        // 转义单引号，避免内容破坏SQL语句
        String safeType = type.replace("'", "''");
        // Doubling each quote keeps the value inside its SQL string literal. For example a content
        // of it's becomes it''s in the statement and is stored as it's.
        String safeContent = content.replace("'", "''");
        // The delete must come before the insert. If the order were reversed, the freshly inserted
        // row would be removed along with the old one.
        String delSql = "delete from native where type=" + "'" + safeType + "'";
        String insertSql = "insert into native(type,content) values" + "('"
                + safeType + "','" + safeContent + "')";

        ArrayList<String> sqlList = new ArrayList<String>();
        sqlList.add(delSql);
        sqlList.add(insertSql);
        // The boolean result of executeTransactionSQLBoolean is not checked, so a failed write
        // goes unnoticed by the parser, which still returns 0.
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.executeTransactionSQLBoolean(sqlList);
    }

    /**
     * 解析新版附近站点界面数据
     *
     * @param sJson
     * @return
     * @throws JSONException
     */
    public static int parseHomeModuleJson(String sJson, Context context)
            throws JSONException {
        try {
            MetroService.errorMessage = "";
            JSONObject jObj = new JSONObject(sJson);
            // 判断是否存在错误返回值,如果存在直接返回错误代码
            if ((!jObj.isNull("code")) && (jObj.getInt("code") != 0)) {
                if (!jObj.isNull("msg"))
                    MetroService.errorMessage = jObj.getString("msg");
                return jObj.getInt("code");
            }
            if (jObj.isNull("data")) {
                return -1;
            }
            // data must be a JSON object here, or getJSONObject throws. It is turned back into
            // text with toString so fastjson can map it into HomeModule, which replaces the stored
            // module.
            JSONObject dataJSON = jObj.getJSONObject("data");
            String data = dataJSON.toString();
            HomeModule.setHomeModule(com.alibaba.fastjson.JSONObject
                    .parseObject(data, HomeModule.class));
            // As with the home station, the complete response is saved, here under the type
            // homeModule. This happens only when a non-null data object was parsed.
            saveNative(context, "homeModule", sJson);
        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

}

/*
 * Turns route and station-lookup replies into the shared BusList and the station fields of
 * SystemConfig, and appends text lines to files. parseRouteJson builds one BusList whose
 * segmentlist, spoi and epoi keys are parsed into nested Segment and Poi objects, while other keys
 * are copied as they come. parseRegeoJson and parseDefaultStationJson set the current station id
 * and name and report the outcome through their return value. Errors go to
 * MetroService.errorMessage for routes and to SystemConfig.currentMessage for the station lookup.
 * writeTxtToFile calls makeFilePath, which calls makeRootDirectory, before appending.
 */
package com.drarolia.metroshare.dho;

import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.ReflactHelper;
import com.drarolia.metroshare.entity.BusList;
import com.drarolia.metroshare.entity.Poi;
import com.drarolia.metroshare.entity.Segment;
import com.drarolia.metroshare.service.MetroService;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDHO {
	/**
	 * Returns the reply's nonzero code, 0 once a route is stored, or -1 with a fixed errorMessage
	 * when data is absent or null.
	 */
	public static int parseRouteJson(String result) throws JSONException {
		 try {
			 MetroService.errorMessage ="";
				JSONObject jb = new JSONObject(result);
				if(!jb.isNull("code") &&  0!=jb.getInt("code")){
					if(!jb.isNull("msg")){
						MetroService.errorMessage =(jb.getString("msg"));
					}
					return jb.getInt("code");
				}
				if (!jb.isNull("data")) {
					
					BusList bus = new BusList();
	                JSONObject data = jb.getJSONObject("data");
	                
					ReflactHelper reflactHelper = new ReflactHelper(bus);
					String fields[] = reflactHelper.getFields();
					for (int i = 0; i < fields.length; i++) {
						if (!data.isNull(fields[i])) {
							// segmentlist becomes a list of Segment objects, each filled from its
							// own JSON object.
							if (fields[i].equals("segmentlist")) {
								JSONArray dataNews = data.getJSONArray(fields[i]);
								ArrayList<Segment> seglist = new ArrayList<Segment>();
								for (int j = 0; j < dataNews.length(); j++) {
									JSONObject obj = dataNews.getJSONObject(j);
									Segment newSeg = new Segment();
									ReflactHelper segHelper = new ReflactHelper(newSeg);
									String newsFields[] = segHelper.getFields();
									for (int k = 0; k < newsFields.length; k++) {
										if (!obj.isNull(newsFields[k])) {
											segHelper.setFieldValue(newsFields[k], obj
													.get(newsFields[k]));
										}
									}
									seglist.add(newSeg);
								}
								bus.setSegmentlist(seglist);
							} else if(fields[i].equals("spoi") || fields[i].equals("epoi")){
								JSONObject obj = data.getJSONObject(fields[i]);
								Poi poi = new Poi();
								ReflactHelper adhelper = new ReflactHelper(poi);
								String newsFields[] = adhelper.getFields();
								for (int k = 0; k < newsFields.length; k++) {
									if (!obj.isNull(newsFields[k])) {
										adhelper.setFieldValue(newsFields[k], obj
												.get(newsFields[k]));
									}
								}
								reflactHelper.setFieldValue(fields[i], poi);
							}else {
								reflactHelper.setFieldValue(fields[i], data.get(fields[i]));
							}
						}
					}
					// The shared list is replaced with a list holding just this route.
					ArrayList<BusList> busList = new ArrayList<BusList>();
					busList.add(bus);
					BusList.setBusListList(busList);
					return 0;
				}else{
					MetroService.errorMessage ="起终点设置有误";
					return -1;
				}
		} catch (JSONException e) {
			throw e;

		}
		
	}
	
	
	/**
	 * Return values: the reply's nonzero code; 3 when isCurrent is true and data is absent or has
	 * no sid, after clearing the station id, home and location; -1 when data has no name, when
	 * data is absent and isCurrent is false, or when the station is unchanged; otherwise 0.
	 */
	public static int parseRegeoJson(String result,Boolean isCurrent) throws JSONException {
		 try {
			 SystemConfig.currentMessage ="";
				JSONObject jb = new JSONObject(result);
				if(!jb.isNull("code") &&  0!=jb.getInt("code")){
					// msg is copied only for the current-position lookup, although currentMessage
					// is cleared on every call.
					if(!jb.isNull("msg") && isCurrent){
						SystemConfig.currentMessage =(jb.getString("msg"));
					}
					return jb.getInt("code");
				}
				if (!jb.isNull("data")) {
					
	                JSONObject data = jb.getJSONObject("data");
	                if (!data.isNull("name")) {
	                	String value = data.getString("name");
	                	// For the current position, both name and sid are required; currentStation
	                	// itself is not updated on this path.
	                	if(isCurrent){
	                		if(!data.isNull("sid")){
	                			SystemConfig.currentStationID = data.getString("sid");
		    					SystemConfig.currentStation_home = value;
	                		}else{
	                			SystemConfig.currentStationID = "";
			                	SystemConfig.currentStation_home = "";
			                	SystemConfig.location = "";
	                			return 3;
	                		}
	                	}else{
	                		// Without a sid, the previous station id and home are kept and only
	                		// the name comparison below applies.
	                		if(!data.isNull("sid")){
	                			SystemConfig.currentStationID = data.getString("sid");
		    					SystemConfig.currentStation_home = value;
		    					if(!data.isNull("zhName")){
		    						SystemConfig.currentStation_zh_name = data.getString("zhName");
		    					}
	                		}
	                		initData(value);
	                		// For example, with currentStation "A", a reply naming "A" returns -1,
	                		// while a reply naming "B" stores "B" and returns 0.
	                		if(SystemConfig.currentStation.equals(value)){
	                			//站点未变化
	                			return -1;
	                		}else{
	                			SystemConfig.currentStation = value;
	                		}
	                	}
						return 0;
	                }
					
				}else if (isCurrent){
					SystemConfig.currentStationID = "";
					SystemConfig.currentStation_home = "";
					SystemConfig.location = "";
					return 3;
				}
		} catch (JSONException e) {
			throw e;

		}
		return -1;
		
	}
	
	/**
	 * Sets no error message; returns the reply's nonzero code, 0 when data has a name, and -1 when
	 * data or name is absent. The sid is optional for a 0 result.
	 */
	public static int parseDefaultStationJson(String result) throws JSONException {
		 try {
				JSONObject jb = new JSONObject(result);
				if(!jb.isNull("code") &&  0!=jb.getInt("code")){
					return jb.getInt("code");
				}
				if (!jb.isNull("data")) {
					
	                JSONObject data = jb.getJSONObject("data");
	                if (!data.isNull("name")) {
	                	String value = data.getString("name");
	                	if(!data.isNull("sid")){
                			SystemConfig.currentStationID = data.getString("sid");
	    					SystemConfig.currentStation_home = value;
                		}
						return 0;
	                }
					
				}
		} catch (JSONException e) {
			throw e;

		}
		return -1;
		
	}
	
	private static void initData(String value){
	
	}
	
	
	/**
	 * Appends strcontent plus CRLF at the end of the file. The path is plain concatenation, so
	 * filePath needs a trailing separator, as in "/logs/" + "a.txt". Failures are caught here and
	 * not reported to the caller.
	 */
	public static void writeTxtToFile(String strcontent, String filePath,  String fileName) { 
		makeFilePath(filePath, fileName);
		String strFilePath = filePath+fileName ;
		strcontent+="\r\n";
		try {
			File file = new File(strFilePath); 
			if(!file.exists()) {
				// mkdirs creates any missing parent levels that the single mkdir in
				// makeRootDirectory could not.
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Mode "rwd" writes content synchronously to storage, and seeking to the current
			// length makes each call append.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd"); 
			raf.seek(file.length()); 
			raf.write(strcontent.getBytes()); 
			raf.close(); 
		}catch(Exception e) {
		}
	}
	
	/**
	 * Creates the directory and an empty file if needed. It returns the File even when creation
	 * failed, and returns null only if building it threw.
	 */
	public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath +fileName);
            if (!file.exists()) {
				file.createNewFile();
			}
        } catch (Exception e) {
            e.printStackTrace(); 
        }
        return file;
    }
	/**
	 * mkdir creates only the last path level, so it does nothing useful when a parent is also
	 * missing.
	 */
	public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
  
    }
	
}

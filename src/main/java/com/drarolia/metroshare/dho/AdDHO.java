/*
 * Parses server JSON replies of the form code, msg, data into ad entities and stores them in
 * shared static holders. Each method first clears AdService.errorMessage. If the reply carries a
 * nonzero code, the method copies msg into errorMessage and returns that code; otherwise it fills
 * objects and returns 0. Objects are filled by asking ReflactHelper for the entity's field names
 * and using each name as a JSON key. Any JSONException, such as from malformed text or a key of
 * the wrong type, is rethrown to the caller.
 */
package com.drarolia.metroshare.dho;

import com.drarolia.metroshare.common.ReflactHelper;
import com.drarolia.metroshare.entity.biz.dto.AdDto;
import com.drarolia.metroshare.entity.biz.dto.AdPeriodDto;
import com.drarolia.metroshare.entity.po.AdType;
import com.drarolia.metroshare.service.AdService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDHO {
	
	
	/**
	 * Expects data to be an array with one object per ad type; when data is absent or null, the
	 * stored list is left as it was and 0 is still returned.
	 */
	public static int parseAdtypeJson(String result) throws JSONException {
		 try {
			 AdService.errorMessage ="";
				JSONObject jb = new JSONObject(result);
				// A missing or null code counts as success, as does 0; for example
				// {"code":5,"msg":"busy"} sets errorMessage to "busy" and returns 5.
				if(!jb.isNull("code") &&  0!=jb.getInt("code")){
					if(!jb.isNull("msg")){
						AdService.errorMessage =(jb.getString("msg"));
					}
					return jb.getInt("code");
				}
				if(!jb.isNull("data")){
					JSONArray data = jb.getJSONArray("data");
					ArrayList<AdType> adtypelist = new ArrayList<AdType>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						AdType adtype = new AdType();
						ReflactHelper reflactHelper = new ReflactHelper(adtype);
						String fields[] = reflactHelper.getFields();
						for (int j = 0; j < fields.length; j++) {
							// isNull is true both for a missing key and for a JSON null, so such
							// fields keep the entity's default value.
							if (!obj.isNull(fields[j])) {
								reflactHelper.setFieldValue(fields[j], obj
										.get(fields[j]));
							}
						}
						adtypelist.add(adtype);
					}
					// Replaces the whole shared list; an empty data array yields an empty list.
					AdType.setAdTypeList(adtypelist);
				}
		} catch (JSONException e) {
			throw e;

		}
		return 0;
	}

	/**
	 * Expects data to be a single object describing the current period.
	 */
	public static int parsecurperiodJson(String result) throws JSONException {
		 try {
			 AdService.errorMessage ="";
				JSONObject jb = new JSONObject(result);
				if(!jb.isNull("code") &&  0!=jb.getInt("code")){
					if(!jb.isNull("msg")){
						AdService.errorMessage =(jb.getString("msg"));
					}
					return jb.getInt("code");
				}
				
				if (!jb.isNull("data")) {
				
					JSONObject data = jb.getJSONObject("data");
					AdPeriodDto adperiod = new AdPeriodDto();
					ReflactHelper reflactHelper = new ReflactHelper(adperiod);
					String fields[] = reflactHelper.getFields();
					for (int i = 0; i < fields.length; i++) {
						if (!data.isNull(fields[i])) {
							// The adList key is rebuilt element by element into AdDto objects
							// instead of passing the raw JSONArray to the field.
							if (fields[i].equals("adList")) {
								JSONArray dataNews = data.getJSONArray("adList");
								ArrayList<AdDto> adlist = new ArrayList<AdDto>();
								for (int j = 0; j < dataNews.length(); j++) {
									JSONObject obj = dataNews.getJSONObject(j);
									AdDto ad = new AdDto();
									ReflactHelper adhelper = new ReflactHelper(ad);
									String newsFields[] = adhelper.getFields();
									for (int k = 0; k < newsFields.length; k++) {
										if (!obj.isNull(newsFields[k])) {
											adhelper.setFieldValue(newsFields[k], obj
													.get(newsFields[k]));
										}
									}
									adlist.add(ad);
								}
								adperiod.setAdList(adlist);
							} else {
								reflactHelper.setFieldValue(fields[i], data.get(fields[i]));
							}
						}
					}
					AdPeriodDto.getInstance();
					// The parsed period becomes the shared period object only after every field
					// has been copied.
					AdPeriodDto.setDto(adperiod);

				
					
				}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * Reads data.list as the latest ads and data.last_time as a marker.
	 */
	public static int parseLastAdJson(String result) throws JSONException {
		try {
			AdService.errorMessage ="";
			JSONObject jb = new JSONObject(result);
			if(!jb.isNull("code") &&  0!=jb.getInt("code")){
				if(!jb.isNull("msg")){
					AdService.errorMessage =(jb.getString("msg"));
				}
				return jb.getInt("code");
			}
			if (!jb.isNull("data")) {
				
				JSONObject data = jb.getJSONObject("data");
				if (!data.isNull("list")) {
					JSONArray dataNews = data.getJSONArray("list");
					ArrayList<AdDto> adlist = new ArrayList<AdDto>();
					for (int j = 0; j < dataNews.length(); j++) {
						JSONObject obj = dataNews.getJSONObject(j);
						AdDto ad = new AdDto();
						ReflactHelper adhelper = new ReflactHelper(ad);
						String newsFields[] = adhelper.getFields();
						for (int k = 0; k < newsFields.length; k++) {
							if (!obj.isNull(newsFields[k])) {
								adhelper.setFieldValue(newsFields[k], obj
										.get(newsFields[k]));
							}
						}
						adlist.add(ad);
					}
					// Sets only lastadList on the existing shared period object, so the other
					// period fields stay as they were.
					AdPeriodDto.getInstance().setLastadList(adlist);
				}

				// A missing or null last_time is stored as "-1"; nothing here runs when data
				// itself is absent.
				if(!data.isNull("last_time")){
					AdDto.getInstance().setLast_time(data.getString("last_time"));
				}else{
					AdDto.getInstance().setLast_time("-1");
				}
			}
		 } catch (JSONException e) {
			throw e;

		}
		return 0;
	}
	
}

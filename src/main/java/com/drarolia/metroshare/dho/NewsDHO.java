/*
 * Turns JSON response strings into entity objects held in static holders: NewsType and News lists,
 * one AdDto, and a growing TulingMessage list. The first three methods share one envelope check. A
 * non-zero "code" copies "msg" into AdService.errorMessage and returns that code. Otherwise "data"
 * is copied field by field through ReflactHelper. The two list parsers then cache the raw response
 * in the native table through saveNative. Every public method first clears AdService.errorMessage,
 * so after a call it holds only that call's error text.
 */
package com.drarolia.metroshare.dho;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.ReflactHelper;
import com.drarolia.metroshare.entity.News;
import com.drarolia.metroshare.entity.NewsType;
import com.drarolia.metroshare.entity.TulingMessage;
import com.drarolia.metroshare.entity.biz.dto.AdDto;
import com.drarolia.metroshare.service.AdService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDHO {


	/**
	 * Returns 0 when the code is absent or zero, even if "data" is missing, in which case the
	 * stored list and cache are left untouched.
	 */
	public static int parseNewstypeJson(String result, Context context) throws JSONException {
		 try {
			 AdService.errorMessage ="";
				JSONObject jb = new JSONObject(result);
				// For example, {"code":3,"msg":"x"} returns 3 and sets errorMessage to "x". A
				// missing code or a code of 0 counts as success.
				if(!jb.isNull("code") &&  0!=jb.getInt("code")){
					if(!jb.isNull("msg")){
						AdService.errorMessage =(jb.getString("msg"));
					}
					return jb.getInt("code");
				}
				if(!jb.isNull("data")){

					JSONArray data = jb.getJSONArray("data");
					ArrayList<NewsType> newstypelist = new ArrayList<NewsType>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						NewsType newstype = new NewsType();
						ReflactHelper reflactHelper = new ReflactHelper(newstype);
						// Only JSON keys that match a name from getFields are copied. Null or
						// absent keys leave the new object's defaults in place.
						String fields[] = reflactHelper.getFields();
						for (int j = 0; j < fields.length; j++) {
							if (!obj.isNull(fields[j])) {
								reflactHelper.setFieldValue(fields[j], obj
										.get(fields[j]));
							}
						}
						newstypelist.add(newstype);
					}
					NewsType.setNewsTypeList(newstypelist);
					// Stores the whole unparsed response string under the key "newstype",
					// replacing any earlier entry for that key.
					saveNative(context,"newstype",result);
				}
		} catch (JSONException e) {
			throw e;

		}
		return 0;
	}

	public static int parseNewsJson(String result, Context context) throws JSONException {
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
					JSONArray data = jb.getJSONArray("data");
					ArrayList<News> newslist = new ArrayList<News>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						News news = new News();
						ReflactHelper reflactHelper = new ReflactHelper(news);
						String fields[] = reflactHelper.getFields();
						for (int j = 0; j < fields.length; j++) {
							if (!obj.isNull(fields[j])) {
								// The imgIds array itself is never copied. Only its first element
								// goes into the "image" field, and an empty array leaves "image"
								// unset.
								if (fields[j].equals("imgIds")) {
									JSONArray imgs = obj.getJSONArray("imgIds");
									if(imgs.length()>0){
										reflactHelper.setFieldValue("image",imgs.get(0).toString());
									}
								} else {
									reflactHelper.setFieldValue(fields[j], obj
											.get(fields[j]));
								}
							}
						}
						newslist.add(news);
					}
					News.setNewsList(newslist);
					saveNative(context,"news",result);
				}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	public static int parseNewsOpenJson(String result) throws JSONException {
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
					// Here "data" must be a single object, not an array, so a response with a list
					// fails with JSONException.
					JSONObject data = jb.getJSONObject("data");
					AdDto ad = new AdDto();
					ReflactHelper reflactHelper = new ReflactHelper(ad);
					String fields[] = reflactHelper.getFields();
					for (int i = 0; i < fields.length; i++) {
						if (!data.isNull(fields[i])) {
							reflactHelper.setFieldValue(fields[i], data.get(fields[i]));
						}
					}
					AdDto.setDto(ad);	
				}
		} catch (JSONException e) {
			throw e;
		
		}
		return 0;
	}

	private static void saveNative(Context context, String key,String value){
		DBHelper dbh = new DBHelper(context);
		// escape single quotes so the literals stay valid SQL
		String safeKey = key.replace("'", "''");
		String safeValue = value.replace("'", "''");
        String delsql="delete from native where type='"+safeKey+"'";
        String sql="insert into native(type,content) values('"+safeKey+"','"+safeValue+"')";
        ArrayList<String> sqlList = new ArrayList<String>();
        // The delete runs before the insert in one list, so each type keeps only its latest
        // content.
        sqlList.add(delsql);
        sqlList.add(sql);
        dbh.executeTransactionSQLBoolean(sqlList);
	}

    public static int parseTulingJson(String result, Context context) throws JSONException {
        try {
            AdService.errorMessage ="";
            JSONObject jb = new JSONObject(result);
            if(!jb.isNull("code")){
                // Only these four codes are treated as errors, and they return -1 rather than the
                // code. Any other code falls through and is parsed as a reply.
                switch(jb.getInt("code")){
                    case 40001:
                        AdService.errorMessage = "参数key错误";
                        return -1;
                    case 40002:
                        AdService.errorMessage ="请求内容info为空";
                        return -1;
                    case 40004:
                        AdService.errorMessage ="当天请求次数已使用完";
                        return -1;
                    case 40007:
                        AdService.errorMessage ="数据格式异常";
                        return -1;
                }
            }
            Gson gson = new Gson();
            // A malformed body here raises Gson's unchecked exception, not JSONException, so the
            // catch below does not see it.
            TulingMessage tulingMessage = gson.fromJson(result, new TypeToken<TulingMessage>(){}.getType());
            tulingMessage.setFromtuling(true);
            if (TulingMessage.getTulingMessageList() != null) {
                synchronized (TulingMessage.getTulingMessageList()) { // 界面线程同时加入并复制此列表
                    TulingMessage.getTulingMessageList().add(tulingMessage);
                }
            } else {
                // When no list exists yet, a new one is created and set without taking a lock.
                ArrayList<TulingMessage> tulingMessages = new ArrayList<>();
                tulingMessages.add(tulingMessage);
                TulingMessage.setTulingMessageList(tulingMessages);
            }


        } catch (JSONException e) {
            throw e;
        }
        return 0;
    }

}

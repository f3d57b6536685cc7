/*
 * Parses JSON responses from the server into shared app state: singletons such as UserInfo,
 * SysNews, UserScoreLog and Survey, static DTO holders, and SystemConfig. Each public static
 * method takes the raw response text and clears a service's static errorMessage. It then reads a
 * "code" field: a non-zero code copies "msg" into errorMessage and is returned as the result,
 * while success fills the shared objects and returns 0. Objects are filled either key by key
 * through ReflactHelper, which copies every non-null JSON value whose key matches a field name, or
 * whole through Gson with a TypeToken. A JSONException from org.json is rethrown to the caller.
 */
package com.drarolia.metroshare.dho;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.ReflactHelper;
import com.drarolia.metroshare.entity.UserScoreLog;
import com.drarolia.metroshare.entity.biz.dto.LabelDto;
import com.drarolia.metroshare.entity.po.Survey;
import com.drarolia.metroshare.entity.po.SysNews;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.entity.web.dto.EverydayProblemDto;
import com.drarolia.metroshare.entity.web.dto.SigninRankDto;
import com.drarolia.metroshare.entity.web.dto.UserTaskDto;
import com.drarolia.metroshare.service.MetroService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用户信息绑定到桥接类
public class UserDHO {

	/**
	 * 用户详情接口转换
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseInfoJson(String data)throws JSONException
	{
		try {
			// Cleared first so a message from an earlier failed call does not linger after this
			// one succeeds.
			UserService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			// A missing "code" counts as success; for example {"code":3,"msg":"x"} sets
			// errorMessage to "x" and returns 3 without touching UserInfo.
			if(!json.isNull("code") && json.getInt("code")!= 0){
				if (!json.isNull("msg")) {
					UserService.errorMessage = json.getString("msg");
				}
				return json.getInt("code");
			}

            // The shared instance is updated in place, so fields that are absent or null in this
            // response keep their earlier values.
            UserInfo user = UserInfo.getInstance();
			// getJSONObject throws JSONException rather than returning null when "data" is absent
			// or not an object, so a missing data block ends the call with that exception.
			JSONObject jsonAbout = json.getJSONObject("data");
			if(jsonAbout != null){
				ReflactHelper rh = new ReflactHelper(user);
		    	// Each field name the helper reports is looked up as a JSON key with the same
		    	// spelling.
		    	for(String field : rh.getFields()){
		    		if(jsonAbout.isNull(field)) continue;
		    		
		    		// "labels" holds nested objects, so its text is decoded by Gson into
		    		// List<LabelDto> instead of going through the reflective setter.
		    		if(field.equals("labels")){
		    			String label = jsonAbout.getString(field);
						Gson gson = new Gson();
						Type type = new TypeToken<List<LabelDto>>(){}.getType();
						List<LabelDto> labels = gson.fromJson(label, type);
		    			user.setLabels(labels);
		    			
		    			continue;
		    		}
		    		
		    		// The value is passed as org.json returns it (String, Integer, Long, Boolean
		    		// and so on), leaving any type conversion to ReflactHelper.
		    		rh.setFieldValue(field, jsonAbout.get(field));
		    	}
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 用户头像保存结果
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseUserFaceJson(String data)throws JSONException
	{
		try {
			UserService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			// Unlike parseInfoJson, a response with no "code" skips all parsing and returns 0,
			// leaving the avatar unchanged.
			if(!json.isNull("code")){
				if(json.getInt("code")!= 0){
					if (!json.isNull("msg")) {
						UserService.errorMessage = json.getString("msg");
					}
					return json.getInt("code");
				}
				
				if(!json.isNull("data")){
					
					// "data" holds the new avatar value directly, stored as a string.
					String newUserFace = json.getString("data");
					UserInfo.getInstance().setAvatar(newUserFace);
				}else{
					// A success code with no "data" is reported as -1, which the caller can tell
					// apart from a server code.
					return -1;
				}
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 获取新闻列表接口转换
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseNewsJson(String data)throws JSONException
	{
		try {
			UserService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if (!json.isNull("code")) {
			    if(json.getInt("code")!= 0){
			    	if (!json.isNull("msg")) {
						UserService.errorMessage = json.getString("msg");
					}
					return json.getInt("code");
			    }
	            
	            if(!json.isNull("data")){
	            	JSONObject jsonRows = json.getJSONObject("data");
	            	if(!jsonRows.isNull("news")){
	            		JSONArray jsonAry = jsonRows.getJSONArray("news");
	        	    	if(jsonAry!=null){
	        	    		// A fresh list replaces the stored one through setSysNewsList, so each
	        	    		// response overwrites earlier news rather than appending to it.
	        	    		ArrayList<SysNews> newsList = new ArrayList<SysNews>();
	        	    		for(int  i= 0; i < jsonAry.length(); i++){
	        	    			JSONObject jsonAbout = jsonAry.getJSONObject(i);
	        	    			SysNews sysNews = new SysNews();
	        	    			// A new helper is made per item because each helper is bound to
	        	    			// the one object it fills.
	        	    			ReflactHelper rh = new ReflactHelper(sysNews);
	        	    	    	for(String field : rh.getFields()){
	        	    	    		if(jsonAbout.isNull(field)) continue;
	        	    	    		rh.setFieldValue(field, jsonAbout.get(field));
	        	    	    	}
	        	    	    	newsList.add(sysNews);
	        	    		}
	        	    		
	        	    		SysNews.setSysNewsList(newsList);
	        	    	}
	            	}
	            	
	            	// "last_time" is kept as a paging marker; when it is absent, -1 is stored so
	            	// an old value is not reused.
	            	if(!jsonRows.isNull("last_time")){
	                    Long lastTime = jsonRows.getLong("last_time");
	                    SysNews.getInstance().setLast_time(lastTime);
	            	}else{
	            		SysNews.getInstance().setLast_time(-1L);
	            	}
	            }else{
	            	return -1;
	            }
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 获取首页置顶新闻接口转换
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseNewsTopJson(String data)throws JSONException
	{
		try {
			UserService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if (!json.isNull("code")) {
			    if(json.getInt("code")!= 0){
			    	if (!json.isNull("msg")) {
						UserService.errorMessage = json.getString("msg");
					}
					return json.getInt("code");
			    }
	            
	            if(!json.isNull("data")){
	            	// The top-news payload is stored as raw text without being parsed here, and
	            	// the code returned at this point is always 0.
	            	SystemConfig.topnews = json.getString("data");
					return json.getInt("code");
	            }else{
	            	return -1;
	            }
			}else{
				// With no "code", nothing is parsed and SystemConfig.topnews keeps its previous
				// value.
				return 0;
			}
		} catch (JSONException e) {
			throw e;
		}
	}
	
    /**
     * 用户签到
     * @param data
     * @return
     * @throws org.json.JSONException
     */
    public static int parseCheckInJson(String data, Context context)throws JSONException
    {
    	try {
    		UserService.errorMessage = "";
            JSONObject json = new JSONObject(data);
            if(!json.isNull("code") && json.getInt("code")!= 0){
                if (!json.isNull("msg")) {
                    UserService.errorMessage = json.getString("msg");
                }
                return json.getInt("code");
            }

            if(!json.isNull("data")){
                JSONObject jsonAbout = json.getJSONObject("data");
                // The check-in is saved only when "score" is present; "totalSignDay" falls back to
                // -1 when absent, and the last argument is always -1.
                if(!jsonAbout.isNull("score")){
                    int totalSignDay = -1;
                    if(!jsonAbout.isNull("totalSignDay")) totalSignDay = jsonAbout.getInt("totalSignDay");
                    NativeDataService.getInstance().saveCheckInDay(context, totalSignDay, jsonAbout.getInt("score"), -1);
                }
                
                // "7dayScore" is read as an int only to skip the value -1, then stored as text;
                // for example 15 is stored as "15", while -1 leaves the old value.
                if(!jsonAbout.isNull("7dayScore") && jsonAbout.getInt("7dayScore") != -1){
                	UserInfo.getInstance().setCheckInScore(jsonAbout.getString("7dayScore"));
                }
            }
    	} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
    
    /**
     * 完善信息百分比
     * @param data
     * @return
     * @throws org.json.JSONException
     */
    public static int parseUserPersentJson(String data)throws JSONException
    {
    	try {
    		UserService.errorMessage = "";
            JSONObject json = new JSONObject(data);
            if(!json.isNull("code") && json.getInt("code")!= 0){
                if (!json.isNull("msg")) {
                    UserService.errorMessage = json.getString("msg");
                }
                return json.getInt("code");
            }

            if(!json.isNull("data")){
            	// "data" is stored as text whatever its JSON type, so a number such as 80 becomes
            	// "80".
            	UserInfo.getInstance().setUserPersent(json.getString("data"));
            }
    	} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
    
    /**
     * 用户积分列表
     * @param data
     * @return
     * @throws org.json.JSONException
     */
    public static int parseUserPointJson(String data)throws JSONException
    {
    	try {
    		// Errors from this method go to MetroService.errorMessage, not
    		// UserService.errorMessage, so callers must read the message from MetroService.
    		MetroService.errorMessage = "";
            JSONObject json = new JSONObject(data);
            if(!json.isNull("code") && json.getInt("code")!= 0){
                if (!json.isNull("msg")) {
                    MetroService.errorMessage = json.getString("msg");
                }
                return json.getInt("code");
            }

            if(!json.isNull("data")){
                JSONObject jsonAbout = json.getJSONObject("data");
                if(!jsonAbout.isNull("scores")){
                	JSONArray jsonAry = jsonAbout.getJSONArray("scores");
        	    	if(jsonAry!=null){
        	    		ArrayList<UserScoreLog> userScoreList = new ArrayList<UserScoreLog>();
        	    		for(int  i= 0; i < jsonAry.length(); i++){
        	    			JSONObject jsonScore = jsonAry.getJSONObject(i);
        	    			UserScoreLog score = new UserScoreLog();
        	    			ReflactHelper rh = new ReflactHelper(score);
        	    	    	for(String field : rh.getFields()){
        	    	    		if(jsonScore.isNull(field)) continue;
        	    	    		rh.setFieldValue(field, jsonScore.get(field));
        	    	    	}
        	    	    	userScoreList.add(score);
        	    		}
        	    		// The whole score list is replaced, as with the news list.
        	    		UserScoreLog.getInstance().setUserScoreList(userScoreList);
        	    	}
                }
                if(!jsonAbout.isNull("last_time")){
                	// "last_time" is kept as a string through toString, with "-1" stored when it
                	// is absent.
                	UserScoreLog.getInstance().setLast_time(jsonAbout.get("last_time").toString());
        		}else{
        			UserScoreLog.getInstance().setLast_time("-1");
        		}
            }
    	} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
    
    /**
     * 可操作积分的任务
     * @return
     * @throws org.json.JSONException
     */
    public static int parseTasksJson(String data)throws JSONException
    {
    	try {
    		UserService.errorMessage = "";
            JSONObject json = new JSONObject(data);
            if(!json.isNull("code") && json.getInt("code")!= 0){
                if (!json.isNull("msg")) {
                    UserService.errorMessage = json.getString("msg");
                }
                return json.getInt("code");
            }

            if(!json.isNull("data")){
                // "data" is read back as JSON text so that Gson can decode it, and the resulting
                // list replaces the static task list.
                String newsList = json.getString("data");
				Gson gson = new Gson();
			    Type type = new TypeToken<ArrayList<UserTaskDto>>(){}.getType();
			    ArrayList<UserTaskDto> activitys = gson.fromJson(newsList, type);
                UserTaskDto.setList(activitys);
            }
    	} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
    
    /**
     * 获取调查问卷
     * @param data
     * @return
     * @throws org.json.JSONException
     */
    public static int parseSurveyJson(String data)throws JSONException
    {
    	try {
    		UserService.errorMessage = "";
            JSONObject json = new JSONObject(data);
            if(!json.isNull("code") && json.getInt("code")!= 0){
                if (!json.isNull("msg")) {
                    UserService.errorMessage = json.getString("msg");
                }
                return json.getInt("code");
            }

            if(!json.isNull("data")){
                JSONObject jsonAbout = json.getJSONObject("data");
                if(!jsonAbout.isNull("rows")){
                	
                	 // The rows are decoded by Gson from their JSON text; "pageNo" and "toltal"
                	 // below update the static fields only when present, so an earlier page count
                	 // otherwise stays.
                	 String newsList = jsonAbout.getString("rows");
	     			 Gson gson = new Gson();
	     		     Type type = new TypeToken<ArrayList<Survey>>(){}.getType();
	     		     ArrayList<Survey> activitys = gson.fromJson(newsList, type);
	     		     Survey.getInstance().setSurveyList(activitys);
                }
                
                if(!jsonAbout.isNull("pageNo")){
                	Survey.pageNo = jsonAbout.getInt("pageNo");
		}
                
                if(!jsonAbout.isNull("toltal")){
                	Survey.toltal = jsonAbout.getInt("toltal");
		}
            }
    	} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
    
    /**
     * 获取每日一题
     * @param data
     * @return
     * @throws org.json.JSONException
     */
    public static int parseSurveyGetproblemJson(String data)throws JSONException
    {
    	try {
    		UserService.errorMessage = "";
            JSONObject json = new JSONObject(data);
            if(!json.isNull("code") && json.getInt("code")!= 0){
                if (!json.isNull("msg")) {
                    UserService.errorMessage = json.getString("msg");
                }
                return json.getInt("code");
            }

            if(!json.isNull("data")){
            	
            	String newsList = json.getString("data");
				Gson gson = new Gson();
			    Type type = new TypeToken<EverydayProblemDto>(){}.getType();
			    // The whole "data" object is decoded into a single EverydayProblemDto.
			    EverydayProblemDto activitys = gson.fromJson(newsList, type);
                
                //选项处理
                if(activitys.getEverydayProblem() != null && activitys.getEverydayProblem().getOptions() != null){
                    // The options field is itself a JSON-encoded string array and needs a second
                    // Gson pass; for example the text ["A","B"] becomes a two-item list, and this
                    // step is skipped when the problem or its options are null.
                    String options = activitys.getEverydayProblem().getOptions();
                    Gson gsonOpt = new Gson();
				    Type typeOpt = new TypeToken<ArrayList<String>>(){}.getType();
				    ArrayList<String> optionItems = gsonOpt.fromJson(options, typeOpt);
                    activitys.getEverydayProblem().setOptionList(optionItems);
                }
			    
			    // Stored only after optionList is set, so readers of the static value see the
			    // decoded options.
			    EverydayProblemDto.setEverydayProblemDto(activitys);
            }
    	} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
    
    /**
     * 获取签到排行榜
     * @param data
     * @return
     * @throws org.json.JSONException
     */
    public static int parseCheckInRankJson(String data)throws JSONException
    {
    	try {
    		UserService.errorMessage = "";
            JSONObject json = new JSONObject(data);
            if(!json.isNull("code") && json.getInt("code")!= 0){
                if (!json.isNull("msg")) {
                    UserService.errorMessage = json.getString("msg");
                }
                return json.getInt("code");
            }

            if(!json.isNull("data")){
            	// The rank list is decoded by Gson and replaces the list held on the SigninRankDto
            	// singleton.
            	String newsList = json.getString("data");
				Gson gson = new Gson();
			    Type type = new TypeToken<ArrayList<SigninRankDto>>(){}.getType();
			    ArrayList<SigninRankDto> activitys = gson.fromJson(newsList, type);
			     SigninRankDto.getInstance().setSigninRankDtoList(activitys);
			}
    	} catch (JSONException e) {
			throw e;
		}
		return 0;
	}

}

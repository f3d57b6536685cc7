/*
 * Singleton that fetches news categories, news lists and ad details over HTTP through HttpService
 * and hands each JSON body to a NewsDHO or AccountDHO parser, which returns an int status. Each do
 * method builds a path, makes a GET or POST call and passes the response to one of the parse
 * helpers. The ad-report call is the exception and returns the raw body. The parse helpers turn a
 * null or blank body, or any exception from the parser, into a fixed failure status.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.metroshare.dho.AccountDHO;
import com.drarolia.metroshare.dho.NewsDHO;

import java.util.Map;

/**
 * 新闻业务层
 */
public class NewsService {
	/**
	 * Set only by getInstance, on its first call.
	 */
	private static NewsService service = null;
	public static String errorMessage = null;

	/**
	 * 私有化构造函数
	 */
	private NewsService() {
	}

	/**
	 * 获得实例
	 *
	 * @return
	 */
	public static NewsService getInstance() {
		// The first call creates the instance and every later call returns that same object.
		if (service == null) {
			service = new NewsService();
		}
		return service;
	}

	/**
	 * 新闻类型
	 *
	 * @param params
	 * @param context
	 * @param application
	 * @return
	 */
	public int doGetNewsTypes(Map<String, Object> params, Context context, Application application) {
		String jsonValue = HttpService.getGetJson(params, context, application, "news/category");
		return parseNewsTypesJson(jsonValue, context);
	}

	/**
	 * 根据不同类型新闻
	 *
	 * @param params
	 * @param context
	 * @param application
	 * @return
	 */
	public int doGetNewsByType(Map<String, Object> params, Context context, Application application) {
		String jsonValue = HttpService.getGetJson(params, context, application, "news");
		return parseNewsJson(jsonValue, context);
	}

	/**
	 * 新闻广告详情
	 *
	 * @param params
	 * @param context
	 * @param application
	 * @return
	 */
	public int doCheckAdOpen(Map<String, Object> params, Context context, Application application) {
		// The id from params is formatted into the path, so id 7 gives "news/ad/7/detail". The
		// whole map is also handed to HttpService.
		String jsonValue = HttpService.getGetJson(params, context, application,
				String.format("news/ad/%s/detail", params.get("id")));
		return parseNewsCheckJson(jsonValue);
	}

	/**
	 * 开屏广告
	 *
	 * @param params
	 * @param context
	 * @param application
	 * @return
	 */
	public int doGetStartOpen(Map<String, Object> params, Context context, Application application) {
		// This call needs an "id" entry in params. A missing id makes toString throw a
		// NullPointerException before any request is sent.
		String jsonValue = HttpService.getGetJson(params, context, application,
				"common/ad/%s/detail".replace("%s", params.get("id").toString()));
		return parseNewsCheckJson(jsonValue);
	}

	/**
	 * 广告展示上报
	 *
	 * @param params
	 * @param context
	 * @param application
	 * @return
	 */
	public String doGetAdShowed(Map<String, Object> params, Context context, Application application) {
		// The caller has to interpret the response, since it is returned as-is without being
		// parsed.
		String jsonValue = HttpService.getPostJson(params, context, application, "common/ad/showed");
		return jsonValue;
	}

	public int parseNewsTypesJson(String jsonValue, Context context) {
		int status = -1;
		// A null or blank body skips parsing and keeps -1. That is the same value set when the
		// parser throws, so both cases give -1.
		if (jsonValue != null && !"".equals(jsonValue.trim())) {
			try {
				status = NewsDHO.parseNewstypeJson(jsonValue, context);
			} catch (Exception ex) {
				ex.printStackTrace();
				status = -1;
			}
		}
		return status;
	}

	public int parseNewsCheckJson(String jsonValue) {
		int status = -1;
		if (jsonValue != null && !"".equals(jsonValue.trim())) {
			try {
				status = NewsDHO.parseNewsOpenJson(jsonValue);
			} catch (Exception ex) {
				ex.printStackTrace();
				status = -1;
			}
		}
		return status;
	}

	public int parseNewsJson(String jsonValue, Context context) {
		int status = -1;
		if (jsonValue != null && !"".equals(jsonValue.trim())) {
			try {
				status = NewsDHO.parseNewsJson(jsonValue, context);
			} catch (Exception ex) {
				ex.printStackTrace();
				status = -1;
			}
		}
		return status;
	}

	/**
	 * 图灵智能
	 *
	 * @param params
	 * @param context
	 * @param application
	 * @return
	 */
	public int doGetTuling(Map<String, Object> params, Context context, Application application) {
		String jsonValue = HttpService.getGetJson(params, context, application, "http://www.tuling123.com/openapi/api");
		return parseTulingJson(jsonValue, context);
	}

	/**
	 * 聊天记录
	 *
	 * @param params
	 * @param context
	 * @param application
	 * @return
	 */
	public int doGetChatLog(Map<String, Object> params, Context context, Application application) {
		String jsonValue = HttpService.getPostJson(params, context, application, "api/user/chatlog/save");
		// The chat-log save response is parsed with the same parser as the reply from the previous
		// method.
		return parseTulingJson(jsonValue, context);
	}

	public int parseTulingJson(String jsonValue, Context context) {
		int status = -1;
		if (jsonValue != null && !"".equals(jsonValue.trim())) {
			try {
				status = NewsDHO.parseTulingJson(jsonValue, context);
			} catch (Exception ex) {
				ex.printStackTrace();
				status = -1;
			}
		}
		return status;
	}

	public int parseBackDefalutJson(String jsonValue) {
		// Unlike the other helpers, this one uses -2 as its failure value and trims the body
		// before parsing it.
		int status = -2;
		if (jsonValue != null && !"".equals(jsonValue.trim())) {
			try {
				status = AccountDHO.parseDefaultJson(jsonValue.trim());
			} catch (Exception ex) {
				ex.printStackTrace();
				status = -2;
			}
		}
		return status;
	}
}

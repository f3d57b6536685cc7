/*
 * Sends the user-account requests, one method per endpoint, and turns each reply into a result
 * code through the static parse helper, which ScService also imports. A method fetches the reply
 * from HttpService with GET or POST, then gives parse the text and a lambda naming the DHO parser.
 * parse screens out blank replies, trims the text, runs the lambda and maps exceptions to -2. The
 * user-info paths go through userInfo, which also stores the reply, so parseUserJson can rebuild
 * the same state later without a request. Two methods return the raw reply instead of a code.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.metroshare.dho.AccountDHO;
import com.drarolia.metroshare.dho.MetroDHO;
import com.drarolia.metroshare.dho.UserDHO;
import com.drarolia.metroshare.entity.Login;

import java.util.Map;

/**
 * 用户业务层: 用户信息、签到、积分、任务、问卷、消息、收藏和历史路线。
 * 每个调用返回解析器的结果码(0 成功；-2 无回复或回复无法解析；
 * 其他为服务器的错误码)，解析器把服务器的提示信息留在 {@link #errorMessage}
 * (AccountDHO 的默认格式解析器留在 AccountService.errorMessage，MetroDHO 的留在 MetroService.errorMessage)。
 */
public class UserService {
	/**
	 * Created on first call; it holds no instance state, so every caller shares the same static
	 * results.
	 */
	private static UserService service = null;
	/**
	 * Static and shared by all calls; nothing here resets it, so if it is read late it can still
	 * carry an earlier request's message.
	 */
	public static String errorMessage = null;

	private UserService() {
	}

	public static UserService getInstance() {
		if (service == null) {
			service = new UserService();
		}
		return service;
	}

	/**
	 * 用给定的解析器解析回复；无回复或回复无法解析返回 -2。40001(token 失效)时清掉持有的 token，
	 * 调用方的 NativeDataService.loadLoginInfo 便会重新登录。ScService 也用它。
	 */
	interface Parser {
		/**
		 * Declared to throw Exception so that lambdas such as the one calling userInfo, which
		 * declares Exception, fit it; parse catches whatever they throw.
		 */
		int parse(String json) throws Exception;
	}

	static int parse(String json, Parser parser) {
		// A null reply, or one made only of spaces or line breaks, gives -2 without calling the
		// parser.
		if (json == null || "".equals(json.trim())) {
			return -2;
		}
		try {
			// The parser receives the trimmed text, so surrounding whitespace never reaches it,
			// and userInfo stores the trimmed form.
			int status = parser.parse(json.trim());
			// The token is cleared before the code is returned, so a caller that sees 40001
			// already has an empty token.
			if (status == 40001) {
				Login.getInstance().setAccess_token("");
			}
			return status;
		} catch (Exception ex) {
			// Any exception from the parser becomes -2, the same code as a missing reply, so the
			// result code cannot tell the two apart.
			ex.printStackTrace();
			return -2;
		}
	}

	private static int userInfo(String json, Context context) throws Exception {
		int status = UserDHO.parseInfoJson(json);
		// The reply is saved only when parsing succeeded and a context was given; with a null
		// context the user info is still parsed but not stored.
		if (status == 0 && context != null) {
			NativeDataService.getInstance().saveUserInfo(context, json);
		}
		return status;
	}

	/** 首页置顶新闻 → SystemConfig.topnews. GET user/news/top */
	public Integer doGetNewsTop(Map<String, Object> params, Context context, Application application) {
		// Each request method below passes context and application straight to HttpService and
		// adds nothing to params.
		String json = HttpService.getGetJson(params, context, application, "user/news/top");
		return parse(json, j -> UserDHO.parseNewsTopJson(j));
	}

	/** 用户详情 → UserInfo (原始 JSON 也保存下来，供离线启动用). GET user/info */
	public Integer doUserInfo(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/info");
		return parse(json, j -> userInfo(j, context));
	}

	/** 是否有新消息 {time,userID}: 0 有, 2 无. GET user/news/check */
	public Integer doCheckNews(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/news/check");
		// The yes/no answer is the result code itself, so 2 here means no new messages, not a
		// failure.
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 系统消息分页 {time,n,userID}. GET user/news */
	public Integer doGetNews(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/news");
		return parse(json, j -> UserDHO.parseNewsJson(j));
	}

	/** 今日是否已签到: 0 已签, 2 未签. GET user/signin/check */
	public Integer doCheckSignIn(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/signin/check");
		return parse(json, j -> AccountDHO.parseCheckSignInJson(context, j));
	}

	/** 签到. POST user/signin */
	public Integer doCheckIn(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/signin");
		return parse(json, j -> UserDHO.parseCheckInJson(j, context));
	}

	/** 签到排行. GET user/signin/rank */
	public Integer doCheckInRank(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/signin/rank");
		return parse(json, j -> UserDHO.parseCheckInRankJson(j));
	}

	/** 签到随机奖励 {score}. POST user/signin/random */
	public Integer doSigninRandom(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/signin/random");
		return parse(json, j -> AccountDHO.parseJson(j));
	}

	/** 积分记录分页 {time}. GET user/scores */
	public Integer doGetPoint(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/scores");
		return parse(json, j -> UserDHO.parseUserPointJson(j));
	}

	/** 积分任务. GET user/tasks */
	public Integer doGettasks(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/tasks");
		return parse(json, j -> UserDHO.parseTasksJson(j));
	}

	/** 问卷列表 {pageNo}. GET user/surveys */
	public Integer doGetSurvey(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/surveys");
		return parse(json, j -> UserDHO.parseSurveyJson(j));
	}

	/** 可否打开问卷 {surveyId,surveyChannelId}: 0 可以. GET user/survey/open */
	public Integer doCheckSurveyOpen(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/survey/open");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 每日一题. GET user/problem/today */
	public Integer doSurveyGetproblem(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/problem/today");
		return parse(json, j -> UserDHO.parseSurveyGetproblemJson(j));
	}

	/** 每日一题领奖 {score,pid,answer=true|false (由应用判断选择是否正确)}: 0 领取成功. POST user/problem/score */
	public Integer doSurveyScoreProblem(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/problem/score");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 收藏的站点 (全部). GET user/collect/stations */
	public Integer doCollectStations(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/collect/stations");
		return parse(json, j -> MetroDHO.parseCollectStationJson(j));
	}

	/** 收藏的站点分页 {time}. GET user/collect/stations/more */
	public Integer doCollectStationsMore(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/collect/stations/more");
		return parse(json, j -> MetroDHO.parseMoreCollectStationJson(j));
	}

	/** 站点是否已收藏 {sid}: 0 是, 2 否. GET user/collect/station/check */
	public Integer doCheckCollectStation(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/collect/station/check");
		// As with the other checks, 2 is a normal answer meaning not collected; only -2 or another
		// server code signals a failure.
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 收藏/取消收藏站点 {sid,iscollect}. POST user/collect/station */
	public Integer doCollectStation(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/collect/station");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 路线是否已收藏 {ssid,esid,tag}: 0 是, 2 否. GET user/collect/route/check */
	public Integer doCheckCollectLine(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/collect/route/check");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 收藏/取消收藏路线. POST user/collect/route */
	public Integer doCollectRoute(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/collect/route");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 收藏的路线分页 {time}. GET user/collect/routes */
	public Integer doGetCollectRoute(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/collect/routes");
		return parse(json, j -> MetroDHO.parseCollectRouteJson(j));
	}

	/** 删除收藏的路线 {id}. POST user/collect/route/delete */
	public Integer doDeleteCollectRoute(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/collect/route/delete");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 历史路线分页 {n,time}. GET user/history/routes */
	public Integer doGetHistroryRoutes(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/history/routes");
		return parse(json, j -> MetroDHO.parseCollectRouteJson(j));
	}

	/** 最近查询的路线. GET user/history/routes/recent */
	public Integer doGetNewHistroryRoute(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "user/history/routes/recent");
		return parse(json, j -> MetroDHO.parseNewHistroryRouteJson(j));
	}

	/** 清空历史路线. POST user/history/routes/clear */
	public Integer doClearHistroryRoute(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/history/routes/clear");
		// Clearing and deleting history report only through the code, with 0 for success and no
		// other data returned.
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 删除一条历史路线 {id}. POST user/history/route/delete */
	public Integer doDeleteHistroryRoute(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/history/route/delete");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 保存兴趣标签 {labelIds}. POST user/labels */
	public Integer doSaveLables(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/labels");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 修改个人信息 {nickName?,idCard?}. POST user/info/update */
	public Integer doUpdateUserInfo(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/info/update");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 领取挖矿奖励 {info}. POST user/mining */
	public Integer doUserGameMining(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/mining");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 乘车积分 {startStationId,endStationId,stationNumber,kilometre,score,type}. POST user/score/ride */
	public Integer doUserScore(Map<String, Object> params, Context context, Application application) {
		// The station ids, distance and score arrive in params as the caller set them; this method
		// only forwards them.
		String json = HttpService.getPostJson(params, context, application, "user/score/ride");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 注销账号 {password} (错误信息在 AccountService.errorMessage). POST user/cancel */
	public Integer doUserCancelAccount(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "user/cancel");
		return parse(json, j -> AccountDHO.parseDefaultJson(j));
	}

	/** 乘车记录上报 {sids,totalminite,offtime}；调用方自己读原始回复 {code, data}. POST user/ridinglog */
	public String doSaveRidinglog(Map<String, Object> params, Context context, Application application) {
		// This reply does not pass through parse: a blank reply is handed back as is, and a 40001
		// code does not clear the token.
		return HttpService.getPostJson(params, context, application, "user/ridinglog");
	}

	/** 注销协议；调用方自己读原始回复 {data:{AccountDetail, AccountWarning}}. GET user/cancel/agreement */
	public String dogetUserCancelAgreement(Map<String, Object> params, Context context, Application application) {
		// Raw text, as above; the caller handles null, blank and expired-token replies.
		return HttpService.getGetJson(params, context, application, "user/cancel/agreement");
	}

	/** 解析以前启动时保存的用户信息回复(NativeDataService.loadUserInfo). */
	public int parseUserJson(String json, Context context, Application application) {
		// Re-parsing a stored reply runs userInfo, so when it succeeds and a context is given the
		// same text is saved again; a null or blank stored value returns -2 without any request.
		return parse(json, j -> userInfo(j, context));
	}
}

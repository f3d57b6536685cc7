/*
 * Wraps account-related server calls. Each do method sends the caller's params through
 * HttpService, as a GET or a POST, to an action path, then hands the raw reply to a matching parse
 * method. The parse methods trim the reply and pass it to AccountDHO. They turn an empty reply or
 * a thrown exception into an error code, mostly -2, with -9 or -1 in some parsers. The login
 * parsers also store the Login singleton's data through NativeDataService and raise
 * SystemConfig.tokenchange_member. Callers get the instance from a lazily created singleton.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.dho.AccountDHO;
import com.drarolia.metroshare.entity.Login;

import java.util.Map;

public class AccountService {
    private static AccountService accountService;
    public static String errorMessage = "";

    private AccountService() {

    }

    /**
     * Creates the shared instance on first use without synchronization. Later calls return the
     * same object.
     */
    public static AccountService getInstance() {
        if (accountService == null)
            accountService = new AccountService();
        return accountService;
    }

    public int dogetSysParam(Map<String, Object> params, Context context, Application application) {

        String resjson = HttpService.getGetJson(params, context, application, "sys/params");

        // Passing the context lets parseSysParamJson save the raw reply when AccountDHO returns 0.
        return parseSysParamJson(resjson, context);
    }

    public int dogetImgUrl(Map<String, Object> params, Context context, Application application) {

        String resjson = HttpService.getGetJson(params, context, application, "url/img");

        return parseImgUrlJson(resjson, context);
    }


    public int dogetCities(Map<String, Object> params, Context context, Application application) {
        String act = "metro/cities";
        String resjson = HttpService.getGetJson(params, context, application, act);

        // Returns AccountDHO's code, or -2 for an empty reply or a parse exception.
        return parseCityJson(resjson);
    }

    public Integer doGetLables(Map<String, Object> params, Context context, Application application) {
        String act = "labels";
        String resjson = HttpService.getGetJson(params, context, application, act);

        // Unlike most parsers here, parseLablesJson reports an empty reply as -9 and an exception
        // as -1.
        return parseLablesJson(resjson);
    }

    /**
     * 登录
     *
     * @param params
     * @param context
     * @param application
     * @return int 0-成功，其他为错误码
     */
    public int doLogin(Map<String, Object> params, Context context, Application application) {
        int retInt = 0;

        // doRefreshToken uses the same action and parser. params go on to saveLoginInfo along with
        // the Login singleton.
        String act = "oauth/token";
        String resjson = HttpService.getPostJson(params, context, application, act);

        retInt = parseLoginJson(resjson, context, params);

        return retInt;
    }

    /**
     * 自动登录
     *
     * @param params
     * @param context
     * @param application
     * @return
     */
    public int doLoginAuto(Map<String, Object> params, Context context, Application application) {
        int retInt = 0;
        String act = "autologin";
        String resjson = HttpService.getPostJson(params, context, application, act);

        // Auto login is parsed like a third-party login, so on success tokenchange_member is
        // raised even when no access token comes back.
        retInt = parseThirdLogin(resjson, context, params);

        return retInt;
    }

    /**
     * 微信登录
     *
     * @param params
     * @param context
     * @param application
     * @return
     */
    public int doWechatLogin(Map<String, Object> params, Context context, Application application) {
        int retInt = 0;

        // tid is put into the caller's own map, so the caller sees it added after the call.
        params.put("tid", SystemConfig.TID);

        String act = "oauth/weixin/callback";
        String resjson = HttpService.getGetJson(params, context, application, act);

        // thirdlogin is added only after the request has been sent. It reaches parseThirdLogin,
        // and through it saveLoginInfo, carrying the callback path that identifies the provider.
        params.put("thirdlogin", act);

        retInt = parseThirdLogin(resjson, context, params);

        return retInt;
    }

    /**
     * 新浪登录
     *
     * @param params
     * @param context
     * @param application
     * @return
     */
    public int doWeiboLogin(Map<String, Object> params, Context context, Application application) {
        // Follows the same steps as doWechatLogin, with the weibo callback path.
        int retInt = 0;

        params.put("tid", SystemConfig.TID);

        String act = "oauth/weibo/callback";
        String resjson = HttpService.getGetJson(params, context, application, act);

        params.put("thirdlogin", act);

        retInt = parseThirdLogin(resjson, context, params);

        return retInt;
    }

    /**
     * QQLogin
     *
     * @param params
     * @param context
     * @param application
     * @return
     */
    public int doQQLogin(Map<String, Object> params, Context context, Application application) {
        // Follows the same steps as doWechatLogin, with the QQ callback path.
        int retInt = 0;

        params.put("tid", SystemConfig.TID);

        String act = "oauth/qq/callback";
        String resjson = HttpService.getGetJson(params, context, application, act);

        params.put("thirdlogin", act);

        retInt = parseThirdLogin(resjson, context, params);

        return retInt;
    }

    /**
     * @param @param  params
     * @param @param  context
     * @return int    返回类型
     * @Title: doLoginOut
     * @Description: 退出登录
     */
    public int doLoginOut(Map<String, Object> params, Context context, Application application) {
        int ret = 0;

        String act = "api/logout";
        String resjson = HttpService.getGetJson(params, context, application, act);

        // Returns AccountDHO's default code, or -2 for an empty reply or an exception. Local login
        // data is not cleared here.
        ret = parseBackDefalutJson(resjson);

        return ret;
    }

    public int doRefreshToken(Map<String, Object> params, Context context, Application application) {
        int retInt = 0;

        String act = "oauth/token";
        // The same action and parser as doLogin, so a refreshed token is stored in the same way as
        // a fresh login.
        String resjson = HttpService.getPostJson(params, context, application, act);

        retInt = parseLoginJson(resjson, context, params);

        return retInt;
    }

    public int dogetArticleType(Map<String, Object> params, Context context, Application application) {
        String act = "articles/register";
        String resjson = HttpService.getGetJson(params, context, application, act);

        return parseArticleTypeJson(resjson);
    }

    public int doUpdatePwd(Map<String, Object> params, Context context, Application application) {
        String act = "api/user/password/change";
        String resjson = HttpService.getPostJson(params, context, application, act);

        return parseBackDefalutJson(resjson);
    }

    public int doUserCheck(Map<String, Object> params, Context context, Application application) {
        String act = "user/check";
        String resjson = HttpService.getGetJson(params, context, application, act);

        return parseUserCheckJson(resjson);
    }

    public int doVerify(Map<String, Object> params, Context context, Application application) {
        String act = "captcha";
        String resjson = HttpService.getPostJson(params, context, application, act);

        return parseBackDefalutJson(resjson);
    }

    public int doRegedit(Map<String, Object> params, Context context, Application application) {
        String act = "user";
        String resjson = HttpService.getPostJson(params, context, application, act);

        return parseBackDefalutJson(resjson);
    }

    public int doBind(Map<String, Object> params, Context context, Application application) {
        int retInt = 0;

        String act = "user/account/bind";
        String resjson = HttpService.getPostJson(params, context, application, act);

        // A successful bind is handled like a third-party login: the Login data is saved and
        // tokenchange_member is raised.
        retInt = parseThirdLogin(resjson, context, params);

        return retInt;
    }

    /**
     * 忘记密码
     *
     * @return int
     * -2-返回为空或json解析出错
     * 其他服务器返回错误码
     */
    public int doForget(Map<String, Object> params, Context context, Application application) {
        int retInt = 0;

        String act = "user/password/reset";
        String resjson = HttpService.getPostJson(params, context, application, act);

        retInt = parseBackDefalutJson(resjson);

        return retInt;
    }

    /**
     * 获取微信的accesstoken
     *
     * @param params
     * @param context
     * @param application
     * @return
     */
    public Map<String, Object> doGetWechantAccessToken(Map<String, Object> params, Context context, Application application) {

        // A full URL is passed as the action, where the other methods pass relative paths.
        String act = "https://api.weixin.qq.com/sns/oauth2/access_token";

        String resjson = HttpService.getGetJson(params, context, application, act);

        // Gives the parsed map, or null when the reply is empty or parsing throws.
        return parseAccessTokenJson(resjson);
    }


    /**
     * @param @param  params
     * @param @param  context
     * @return Integer
     * @Description: 获取APP升级信息
     */
    public Integer dogetAppVersion(Map<String, Object> params, Context context, Application application) {

        String resjson = HttpService.getGetJson(params, context, application, "app/android");

        return parseAppVersionJson(resjson);
    }

    /**
     * @param @param  params
     * @param @param  context
     * @return Integer
     * @Description: 保存App日志
     */
    public Integer doSaveAppLog(Map<String, Object> params, Context context) {

        // Uses the HttpService overload that takes no Application.
        String resjson = HttpService.getPostJson(params, context, "app/log");

        return parseBackDefalutJson(resjson);
    }


    public int parseLablesJson(String resString) {
        int retInt = 0;
        // An empty reply gives -9 and a parse exception gives -1. Otherwise the result is
        // AccountDHO's code.
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                retInt = AccountDHO.parseLablesJson(resString);

            } catch (Exception e) {
                e.printStackTrace();
                retInt = -1;
            }
        } else {
            retInt = -9;
        }
        return retInt;

    }

    /**
     * @param @param  resString
     * @return int
     * @Description: 登录Json返回值解析
     */
    public int parseLoginJson(String resString, Context context, Map<String, Object> params) {
        int retInt = 0;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                retInt = AccountDHO.parseLogin(resString);

                // Saving happens only when AccountDHO returns 0 and a context was given. The token
                // is read from the Login singleton, not from the reply.
                if (retInt == 0 && context != null) {
                    Login login = Login.getInstance();
                    if (login.getAccess_token() != null) {
                        // Here the flag is raised only when an access token is present, unlike
                        // parseThirdLogin, which raises it before that check.
                        SystemConfig.tokenchange_member = true;
                        NativeDataService.getInstance().saveLoginInfo(context, login,params);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one thrown while saving, turns the result into -2, even
                // after AccountDHO returned 0.
                e.printStackTrace();
                retInt = -2;
            }
        } else {
            retInt = -2;
        }
        return retInt;
    }

    public int parseThirdLogin(String resString, Context context, Map<String, Object> params) {
        int retInt = 0;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                retInt = AccountDHO.parseThirdLogin(resString);

                if (retInt == 0 && context != null) {
                    // The flag is raised on every successful parse. Saving still requires a
                    // non-null access token.
                    SystemConfig.tokenchange_member = true;
                    Login login = Login.getInstance();
                    if (login.getAccess_token() != null)
                        NativeDataService.getInstance().saveLoginInfo(context, login,params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                retInt = -2;
            }
        } else {
            retInt = -2;
        }
        return retInt;
    }

    public int parseUserCheckJson(String resString) {
        // -2 is also the answer for an empty reply or an exception, so a -2 from AccountDHO cannot
        // be told apart from these.
        int ret = -2;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                ret = AccountDHO.parseUserCheckJson(resString);

            } catch (Exception e) {
                e.printStackTrace();
                ret = -2;
            }
        } else {
            ret = -2;
        }
        return ret;
    }

    /**
     * @param @param resString
     * @return int
     * @Description: 获取系统参数Json返回值解析
     */
    public int parseSysParamJson(String resString, Context context) {
        int ret = -2;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                ret = AccountDHO.parseSysParamJson(resString);

                // The trimmed raw reply is what gets saved, not values taken from it. Saving is
                // skipped without a context.
                if (ret == 0 && context != null) {

                    NativeDataService.getInstance().saveSysParams(context, resString);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = -2;
            }
        } else {
            ret = -2;
        }
        return ret;
    }

    /**
     * @param @param  resString
     * @param @param  context
     * @return int
     * @Description: 解析图片后缀
     */
    public int parseImgUrlJson(String resString, Context context) {
        int ret = -2;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                // The context goes to AccountDHO, which may use it while parsing.
                ret = AccountDHO.parseImgUrlJson(resString, context);

            } catch (Exception e) {
                e.printStackTrace();
                ret = -2;
            }
        } else {
            ret = -2;
        }
        return ret;
    }


    /**
     * @param @param resString
     * @return int
     * @Description: 查询所有城市Json返回值解析
     */
    public int parseCityJson(String resString) {
        int ret = -2;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                ret = AccountDHO.parseCityJson(resString);

            } catch (Exception e) {
                e.printStackTrace();
                ret = -2;
            }
        } else {
            ret = -2;
        }
        return ret;
    }


    public Map<String, Object> parseAccessTokenJson(String resString) {
        // Stays null for an empty reply, and also when parsing throws, since the catch leaves it
        // unset.
        Map<String, Object> map = null;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                map = AccountDHO.parseAccessTokenJson(resString);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return map;
    }

    /**
     * @param @param resString
     * @return Integer
     * @Description: 获取APP升级信息Json返回值解析
     */
    public Integer parseAppVersionJson(String resString) {
        // -9 is returned for an empty reply and also kept when parsing throws, since the catch
        // does not reset it.
        Integer ret = -9;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                ret = AccountDHO.parseAppVersion(resString);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * @return
     * @Description(描述): 解析获取文章类型List
     */
    public Integer parseArticleTypeJson(String resString) {
        // As in parseAppVersionJson, -9 covers both an empty reply and a parse exception.
        Integer ret = -9;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                ret = AccountDHO.parseArticleType(resString);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Shared by actions that only report an outcome: AccountDHO's code, or -2 for an empty reply
     * or an exception.
     */
    public int parseBackDefalutJson(String resString) {
        int ret = -2;
        if (resString != null && !"".equals(resString.trim())) {
            try {
                resString = resString.trim();

                ret = AccountDHO.parseDefaultJson(resString);

            } catch (Exception e) {
                e.printStackTrace();
                ret = -2;
            }
        } else {
            ret = -2;
        }
        return ret;
    }
}

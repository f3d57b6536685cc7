/*
 * Drives the account page of a metro app: it shows the signed-in user's profile and ride totals, a
 * banner about points earned from logged rides, and rows that open features. A cached view is
 * built once in onCreateView, which runs checkJifensql and initData; initData loads the user and
 * login through the singletons UserInfo and Login and starts background tasks whose results
 * refresh the views. Features that need an account first send the user to LoginActivity, setting
 * fromLogin and loginsource. onResume reads that pair to open the feature the user asked for. Ride
 * rows kept in the local ridinglog table are uploaded after login, and the count of uploaded rows
 * is stored in SharedPreferences for the banner.
 */
package com.drarolia.metroshare.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.SettingActivity;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BSSHActivity;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.CustomScanActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MyCollectionActivity;
import com.drarolia.metroshare.activity.MycartActivity;
import com.drarolia.metroshare.activity.MyinfoActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.TulingActivity;
import com.drarolia.metroshare.activity.wallet.WalletMetroRecordsActivity;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.SysParam;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.dialog.JifenMetroRemindDialog;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends ExpressFragment implements View.OnClickListener {

    /**
     * Set together with loginsource whenever a gated action sends the user to LoginActivity;
     * onResume clears it and, if a token now exists, opens the destination named by loginsource.
     */
    private boolean fromLogin = false;
    /**
     * Key of the feature to open after login, such as "myinfo", "mycart" or "mysharefriend"; it is
     * only read while fromLogin is true.
     */
    String loginsource = "";
    /**
     * Message code that handlerJF acts on; messages with any other code are ignored.
     */
    private static final int refreshJFMessage = 0x58;

    ImageView img_friend_go;
    LinearLayout tv_my_updateinfo;
    ImageView mg_my_head, img_my_message, img_jifen_message;
    TextView tv_nickname, tv_my_viewScore, tv_my_totalScore, tv_my_totalStation, tv_my_totalKilometre, shop_my_wallet, tv_jifen_message;

    LinearLayout lin_my_dd, lin_my_kb;

    TableRow tr_my_collection, tr_my_route, tr_my_help, tr_my_scan, tr_my_feedback, tr_my_downloadUrl, tr_my_tuling, tr_my_shouhuang, tr_my_setting;

    ImageView img_btn_myfriends;

    JifenMetroRemindDialog jifenMetroRemindDialog;

    /**
     * Preference file "jifen_not_remind_data"; its key "Newest_Jifen_Key" holds the number of ride
     * rows in the last accepted upload, as a string.
     */
    SharedPreferences shareInstance;
    SharedPreferences.Editor shareEditor;

    @Override
    public void onAttach(Context context) {
        // The preferences are opened here, before onCreateView, because onCreateView calls
        // checkJifensql, which can reach checkJFmessage and read shareInstance.
        super.onAttach(context);
        shareInstance = getActivity().getSharedPreferences("jifen_not_remind_data", Context.MODE_PRIVATE);
        shareEditor = shareInstance.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // contentView is kept across calls, so the views are found and listeners attached only the
        // first time; later calls return the same FrameLayout.
        if (contentView == null) {

            View contentView1 = inflater.inflate(R.layout.fragment_my, container, false);
            FrameLayout frameLayout = new FrameLayout(mainActivity);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams viewparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

            tv_jifen_message = (TextView) contentView1.findViewById(R.id.jifen_message_text);
            img_jifen_message = (ImageView) contentView1.findViewById(R.id.jifen_message_image);
            tv_my_updateinfo = (LinearLayout) contentView1.findViewById(R.id.tv_my_updateinfo);
            mg_my_head = (ImageView) contentView1.findViewById(R.id.mg_my_head);
            mg_my_head.setOnClickListener(this);

            img_btn_myfriends = (ImageView) contentView1.findViewById(R.id.img_btn_myfriends);

            img_friend_go = (ImageView) contentView1.findViewById(R.id.img_friend_go);
            img_friend_go.setOnClickListener(this);
            // The language setting picks which of two bundled drawables Glide loads into the
            // invite button, addressing each by an android.resource URI built from the
            // package_name string.
            if(SystemConfig.appLanguage == 1 ) {
            	Glide.with(mainActivity).load("android.resource://" + getResources().getString(R.string.package_name) + "/drawable/2131231255").into(img_friend_go);
            }else {
            	Glide.with(mainActivity).load("android.resource://" + getResources().getString(R.string.package_name) + "/drawable/2131231254").into(img_friend_go);
            }

            tr_my_collection = (TableRow) contentView1.findViewById(R.id.tr_my_collection);
            tr_my_route = (TableRow) contentView1.findViewById(R.id.tr_my_route);
            tr_my_help = (TableRow) contentView1.findViewById(R.id.tr_my_help);
            tr_my_scan = (TableRow) contentView1.findViewById(R.id.tr_my_scan);
            tr_my_feedback = (TableRow) contentView1.findViewById(R.id.tr_my_feedback);
            tr_my_downloadUrl = (TableRow) contentView1.findViewById(R.id.tr_my_downloadUrl);
            tr_my_tuling = (TableRow) contentView1.findViewById(R.id.tr_my_tuling);
            tr_my_shouhuang = (TableRow) contentView1.findViewById(R.id.tr_my_shouhuang);
            tr_my_setting = (TableRow) contentView1.findViewById(R.id.tr_my_setting);

            tv_nickname = (TextView) contentView1.findViewById(R.id.tv_nickname);
            tv_my_viewScore = (TextView) contentView1.findViewById(R.id.tv_my_viewScore);
            tv_my_viewScore.setOnClickListener(this);

            tv_nickname.setOnClickListener(this);
            tv_my_updateinfo.setOnClickListener(this);
            tr_my_collection.setOnClickListener(this);
            tr_my_route.setOnClickListener(this);
            tr_my_help.setOnClickListener(this);
            tr_my_scan.setOnClickListener(this);
            tr_my_feedback.setOnClickListener(this);
            tr_my_downloadUrl.setOnClickListener(this);
            tr_my_tuling.setOnClickListener(this);
            tr_my_shouhuang.setOnClickListener(this);
            tr_my_setting.setOnClickListener(this);

            tv_my_totalScore = (TextView) contentView1.findViewById(R.id.tv_my_totalScore);
            tv_my_totalStation = (TextView) contentView1.findViewById(R.id.tv_my_totalStation);
            tv_my_totalKilometre = (TextView) contentView1.findViewById(R.id.tv_my_totalKilometre);

            img_my_message = (ImageView) contentView1.findViewById(R.id.img_my_message);
            img_my_message.setOnClickListener(this);

            lin_my_dd = (LinearLayout) contentView1.findViewById(R.id.lin_my_dd);
            LinearLayout lin_my_wallet = (LinearLayout) contentView1.findViewById(R.id.lin_my_wallet);
            shop_my_wallet = (TextView) contentView1.findViewById(R.id.shop_my_wallet);

            lin_my_kb = (LinearLayout) contentView1.findViewById(R.id.lin_my_kb);

            lin_my_dd.setOnClickListener(this);
            lin_my_wallet.setOnClickListener(this);
            lin_my_kb.setOnClickListener(this);

            // Server parameters decide which optional rows appear: feedback is hidden when
            // feedbackUrl is missing or empty, and the download row is shown only when
            // appDownloadURL has text. With no parameter map, both rows keep their layout
            // visibility.
            if (SysParam.getSysmap() != null) {
                String feedbackUrl = SysParam.getSysmap().get("feedbackUrl");
                if (feedbackUrl == null || feedbackUrl.length() == 0) {
                    tr_my_feedback.setVisibility(View.GONE);
                }
                String appDownloadURL = SysParam.getSysmap().get("appDownloadURL");
                if (appDownloadURL != null && appDownloadURL.length() != 0) {
                    tr_my_downloadUrl.setVisibility(View.VISIBLE);
                } else {
                    tr_my_downloadUrl.setVisibility(View.GONE);
                }
            }

            // Runs before the user and login are loaded; fromLogin is still false here, so this
            // call only updates the points banner and never uploads.
            checkJifensql();

            // The user info must be loaded before initData, because setUserinfo and the login
            // checks in initData read the UserInfo singleton.
            NativeDataService.getInstance().loadUserInfo(mainActivity);
            NativeDataService.getInstance().setWalletAccountTag(mainActivity);
            initData();

            // A walletStatus of "1" switches the wallet label to the shop wallet text; setUserinfo
            // applies the same rule and also sets the points label otherwise.
            if (UserInfo.getInstance() != null && UserInfo.getInstance().getWalletStatus() != null && UserInfo.getInstance().getWalletStatus().equals("1")) {
                shop_my_wallet.setText(getString(R.string.shop_my_wallet));
            }

            // The inflated page is placed at the top of a full-size FrameLayout with a 10-unit
            // bottom margin, and the wrapper becomes the cached contentView.
            contentView1.setTop(0);
            contentView1.setY(0);
            viewparam.setMargins(0, 0, 0, 10);
            frameLayout.addView(contentView1, viewparam);
            contentView = frameLayout;
        }

        return contentView;
    }

    String title;

    @Override
    public void onClick(View v) {
        // Most gated cases use one pattern: with no user id, record the destination in
        // loginsource, set fromLogin and open LoginActivity with an empty "b" bundle; otherwise
        // open the feature at once. onResume repeats the same destinations after a login.
        switch (v.getId()) {
            case R.id.img_friend_go:
                if ((UserInfo.getInstance().getUserId() == null) || UserInfo.getInstance().getUserId().equals("")) {
                    fromLogin = true;
                    loginsource = "mysharefriend";
                    Intent i = new Intent(mainActivity, LoginActivity.class);
                    Bundle b = new Bundle();
                    i.putExtra("b", b);
                    mainActivity.startActivity(i);
                } else {
                    // The invite link carries SystemConfig.TID and the user's id; the share title
                    // starts with the nickname when one is set, otherwise the generic invite text
                    // is used.
                    String url = "http://service.example/reg.html?tid=" + SystemConfig.TID + "&id=" + UserInfo.getInstance().getUserId();
                    String title = "";
                    if (UserInfo.getInstance().getNickName() != null) {
                        title = UserInfo.getInstance().getNickName() + "邀请你注册最地铁app，超好用！";
                    } else {
                        title = "邀请你注册最地铁app，超好用！";
                    }
                    String conetnt = "坐地铁必备神器，实时报站，站讯查询，坐地铁奖积分，玩赚地铁，快来看看吧！";
                    Waiter.showShare(mainActivity, title, url, conetnt, "","");
                }
                break;
            case R.id.lin_my_wallet:
                if ((UserInfo.getInstance().getUserId() == null) || UserInfo.getInstance().getUserId().equals("")) {
                    fromLogin = true;
                    loginsource = "mywallet";
                    Intent i = new Intent(mainActivity, LoginActivity.class);
                    Bundle b = new Bundle();
                    i.putExtra("b", b);
                    mainActivity.startActivity(i);
                } else {
                    // Users whose walletStatus is "1" get the wallet screen; all others, including
                    // those with a null status, get the metro ride records screen.
                    if ("1".equals(UserInfo.getInstance().getWalletStatus())) {
                        Intent i = new Intent(mainActivity, WalletActivity.class);
                        mainActivity.startActivity(i);
                    } else {
                        Intent i = new Intent(mainActivity, WalletMetroRecordsActivity.class);
                        mainActivity.startActivity(i);
                    }
                }

                break;
            case R.id.lin_my_kb:
                if ((UserInfo.getInstance().getUserId() == null) || UserInfo.getInstance().getUserId().equals("")) {
                    fromLogin = true;
                    loginsource = "mycart";
                    Intent i = new Intent(mainActivity, LoginActivity.class);
                    Bundle b = new Bundle();
                    i.putExtra("b", b);
                    mainActivity.startActivity(i);
                } else {
                    Intent i = new Intent(mainActivity, MycartActivity.class);
                    mainActivity.startActivity(i);
                }
                break;
            case R.id.lin_my_dd:
                // Orders are gated on the Login access token rather than on the user id, and a
                // null Login instance also counts as signed out.
                if ((Login.getInstance() == null || Login.getInstance().getAccess_token() == null) || Login.getInstance().getAccess_token().equals("")) {
                    fromLogin = true;
                    loginsource = "myorder";
                    Intent i = new Intent(mainActivity, LoginActivity.class);
                    Bundle b = new Bundle();
                    i.putExtra("b", b);
                    mainActivity.startActivity(i);
                } else {
                    Intent i = new Intent(mainActivity, BrowserActivity.class);
                    i.putExtra("title", getString(R.string.shop_my_orders));
                    i.putExtra("url", "http://service.example/api/user/orders/android");
                    i.putExtra("fromandroid", true);
                    // Clears the static share title held by BrowserFragment before the orders page
                    // opens; the help and feedback cases do the same.
                    BrowserFragment.sharetitle = "";
                    mainActivity.startActivity(i);
                }
                break;
            case R.id.tr_my_shouhuang:
                Intent i = new Intent(mainActivity, BSSHActivity.class);
                mainActivity.startActivity(i);
                break;
            case R.id.img_my_message:
                // The message icon goes back to the plain drawable when opened; checkNews switches
                // it to my_icon_xx1 when the server reports news.
                img_my_message.setImageResource(R.drawable.my_icon_xx);
                Intent intent = new Intent(mainActivity,
                        SubwayBaseActivity.class);
                intent.putExtra("target",
                        SystemConfig.MESSAGE_FRAGMENT);
                mainActivity.startActivity(intent);
                break;
            case R.id.tr_my_tuling:
                Intent i7 = new Intent(mainActivity, TulingActivity.class);
                mainActivity.startActivity(i7);
                break;
            case R.id.tv_my_viewScore:
                if ((UserInfo.getInstance().getUserId() == null) || UserInfo.getInstance().getUserId().equals("")) {
                    fromLogin = true;
                    loginsource = "myscore";
                    Intent i1 = new Intent(mainActivity, LoginActivity.class);
                    Bundle b = new Bundle();
                    i1.putExtra("b", b);
                    mainActivity.startActivity(i1);
                } else {
                    Intent i5 = new Intent(mainActivity,SubwayBaseActivity.class);
                    i5.putExtra("target", SystemConfig.MYPOINT_FRAGMENT);
                    mainActivity.startActivity(i5);
                }
                break;
            case R.id.tr_my_setting:
                Intent i6 = new Intent(mainActivity,SettingActivity.class);
                mainActivity.startActivity(i6);
                break;
            case R.id.tr_my_scan:
                // Because the integrator is built on the hosting activity, the scan result is
                // delivered to that activity's onActivityResult and not to this fragment.
                IntentIntegrator integrator = new IntentIntegrator(mainActivity)
                        .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                        .setPrompt("将二维码/条码放入框内，即可自动扫描")
                        .setOrientationLocked(false)
                        .setCaptureActivity(
                                CustomScanActivity.class); // 设置自定义的扫描界面 CustomScanActivity
                integrator.initiateScan(); // 初始化扫描


                break;
            case R.id.tr_my_downloadUrl:
                // getResourcePackageName returns the package that owns the package_name resource,
                // and that package's store page is opened.
                goToMarket(mainActivity, getResources().getResourcePackageName(R.string.package_name));
                break;
            case R.id.tr_my_feedback:
                // With no server parameters there is no feedback URL to open, so the click does
                // nothing.
                if (SysParam.getSysmap() == null) {
                    break;
                }
                String feedbackUrl = SysParam.getSysmap().get("feedbackUrl");

                Intent i4 = new Intent(mainActivity, BrowserActivity.class);
                BrowserFragment.sharetitle = "";
                i4.putExtra("title", getString(R.string.mine_feedback));
                i4.putExtra("url", feedbackUrl);
                mainActivity.startActivity(i4);
                break;
            case R.id.tr_my_collection:
                if ((UserInfo.getInstance().getUserId() == null) || UserInfo.getInstance().getUserId().equals("")) {
                    fromLogin = true;
                    loginsource = "mycollection";
                    Intent i1 = new Intent(mainActivity, LoginActivity.class);
                    Bundle b = new Bundle();
                    i1.putExtra("b", b);
                    mainActivity.startActivity(i1);
                } else {
                    Intent i12 = new Intent(mainActivity,
                            MyCollectionActivity.class);
                    Bundle b = new Bundle();
                    i12.putExtra("b", b);
                    mainActivity.startActivity(i12);
                }

                break;
            case R.id.tr_my_help:
                Intent i13 = new Intent(mainActivity,
                        BrowserActivity.class);
                i13.putExtra("title", "");
                i13.putExtra("fromandroid", true);
                i13.putExtra("url", "http://service.example/article/type/help/android");
                i13.putExtra("hidetop", true);
                BrowserFragment.sharetitle = "";
                mainActivity.startActivity(i13);
                break;
            case R.id.tr_my_route:
                if ((UserInfo.getInstance().getUserId() == null) || UserInfo.getInstance().getUserId().equals("")) {
                    fromLogin = true;
                    loginsource = "myroute";
                    Intent i1 = new Intent(mainActivity, LoginActivity.class);
                    Bundle b = new Bundle();
                    i1.putExtra("b", b);
                    mainActivity.startActivity(i1);
                } else {
                    Intent i14 = new Intent(mainActivity, SubwayBaseActivity.class);
                    i14.putExtra("target", SystemConfig.MYROUTE_FRAGMENT);
                    mainActivity.startActivity(i14);
                }
                break;
            case R.id.mg_my_head:
                // StringUtils.isEmpty treats both null and "" as signed out, which matches the
                // explicit checks used in the other cases.
                if (StringUtils.isEmpty(UserInfo.getInstance()
                        .getUserId())) {
                    fromLogin = true;
                    loginsource = "myinfo";
                    Intent i16 = new Intent(mainActivity,
                            LoginActivity.class);
                    Bundle b = new Bundle();
                    i16.putExtra("b", b);
                    mainActivity.startActivity(i16);
                } else {
                    Intent i16 = new Intent(mainActivity,
                            MyinfoActivity.class);
                    Bundle b = new Bundle();
                    i16.putExtra("b", b);
                    mainActivity.startActivity(i16);
                }
                break;
            case R.id.tv_nickname:
                if ((UserInfo.getInstance().getUserId() == null) || UserInfo.getInstance().getUserId().equals("")) {
                    fromLogin = true;
                    loginsource = "myinfo";
                    Intent i16 = new Intent(mainActivity, LoginActivity.class);
                    Bundle b = new Bundle();
                    i16.putExtra("b", b);
                    mainActivity.startActivity(i16);
                } else {
                    Intent i16 = new Intent(mainActivity,
                            MyinfoActivity.class);
                    Bundle b = new Bundle();
                    i16.putExtra("b", b);
                    mainActivity.startActivity(i16);
                }
                break;
            case R.id.tv_my_updateinfo:
                if ((UserInfo.getInstance().getUserId() == null) || UserInfo.getInstance().getUserId().equals("")) {
                    fromLogin = true;
                    loginsource = "myinfo";
                    Intent i16 = new Intent(mainActivity,
                            LoginActivity.class);
                    Bundle b = new Bundle();
                    i16.putExtra("b", b);
                    mainActivity.startActivity(i16);
                } else {
                    Intent i16 = new Intent(mainActivity,
                            MyinfoActivity.class);
                    Bundle b = new Bundle();
                    i16.putExtra("b", b);
                    mainActivity.startActivity(i16);
                }
                break;
        }
    }

    /**
     * Reloads stored login info when no user is present and the token is missing or expired, then
     * fills the views from UserInfo. Only when a token exists does it fetch a fresh profile and
     * check for news, both in the background.
     */
    public void initData() {
        super.initData();

        if ((UserInfo.getInstance().getUserId() == null) || UserInfo.getInstance().getUserId().equals("")) {
            Login login = Login.getInstance();
            // Expiry compares milliseconds since loginTime with expires_in after every ".0" is
            // removed; for example, "7200.0" becomes 7200, so a login made 7201 ms ago is treated
            // as expired.
            if (login.getAccess_token() == null || login.getLoginTime() == null || login.getExpires_in() == null
                    || (System.currentTimeMillis() - login.getLoginTime()) > Double.parseDouble(login.getExpires_in().replace(".0", ""))) {
                NativeDataService.getInstance().loadLoginInfo(mainActivity, null);
            }
        }
        setUserinfo();
        // getUserInfo also returns early on an empty token, so this null check only avoids
        // starting the call when there is no token at all.
        if ((Login.getInstance().getAccess_token() != null)) {
            getUserInfo();
        }

        checkNews();
    }

    /**
     * Opens the store page for the given package; when no app can handle the market URI, the
     * ActivityNotFoundException is caught and printed, and nothing is shown.
     */
    public static void goToMarket(Context context, String packagename) {
        Uri uri = Uri.parse("market://details?id=" + packagename);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the profile on a background thread using the current access token. A result of 0
     * refreshes the views on the main thread; any other result, or null, shows
     * AccountService.errorMessage when it has text.
     */
    public void getUserInfo() {
    	
    	if ((Login.getInstance().getAccess_token() == null) || Login.getInstance().getAccess_token().equals("")) {
    		return;
        }
    	
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> userinfoParam = new HashMap<>();
                userinfoParam.put("access_token", Login.getInstance().getAccess_token());
                return UserService.getInstance().doUserInfo(userinfoParam,mainActivity, null);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null && result == 0) {
                    setUserinfo();
                } else {
                    if (AccountService.errorMessage.length() > 0 && AccountService.errorMessage.length() > 0) {
                        Waiter.alertErrorMessage(AccountService.errorMessage,mainActivity);
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Asks the server whether there are messages newer than the last stored news time; it needs a
     * token and stops silently without one.
     */
    public void checkNews() {
    	if ((Login.getInstance().getAccess_token() == null) || Login.getInstance().getAccess_token().equals("")) {
    		return;
        }
    	
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> checkparam = new HashMap<>();
                // A stored time of 0 means no time is known, so the "time" parameter is left out
                // instead of being sent as 0; userID is added only when a user id exists.
                if (NativeDataService.getInstance().loadLastNewsTime(mainActivity) != 0) {
                    checkparam.put("time", NativeDataService.getInstance().loadLastNewsTime(mainActivity));
                }
                if (UserInfo.getInstance() != null && UserInfo.getInstance().getUserId() != null)
                    checkparam.put("userID", UserInfo.getInstance().getUserId());
                return UserService.getInstance().doCheckNews(checkparam,mainActivity, null);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Only a result of 0 reaches this branch, so the lit icon is the only change made
                // here; any other result leads to the error alert path.
                if (result != null && result == 0) {
                    if (result == 0) {
                        img_my_message.setImageResource(R.drawable.my_icon_xx1);
                    }
                    if (result == 2) {
                        img_my_message.setImageResource(R.drawable.my_icon_xx);
                    }
                } else {
                    if (AccountService.errorMessage.length() > 0)
                        Waiter.alertErrorMessage(AccountService.errorMessage,mainActivity);
                }
            }
        };
        task.execute();
    }

    /**
     * Fills the header from UserInfo: with a user id it shows nickname or account, avatar, totals
     * and wallet label; without one it resets every field to the signed-out defaults. It can also
     * open the metro coin dialog.
     */
    private void setUserinfo() {
        if (UserInfo.getInstance().getUserId() != null) {
        	UserInfo userInfo = UserInfo.getInstance();
            if (UserInfo.getInstance().getNickName() != null && UserInfo.getInstance().getNickName().length() > 0) {
                tv_nickname.setText(UserInfo.getInstance().getNickName());
            } else {
                tv_nickname.setText(UserInfo.getInstance().getAccount());
            }

            // An avatar value starting with "http" is used as is; any other value is treated as a
            // path and appended to SystemConfig.avatarurl before Glide loads it.
            if (UserInfo.getInstance().getAvatar() != null && UserInfo.getInstance().getAvatar().length() > 0) {
                String location = "";
                if (UserInfo.getInstance().getAvatar().startsWith("http")) {
                    location = UserInfo.getInstance().getAvatar();
                } else {
                    location = SystemConfig.avatarurl + UserInfo.getInstance().getAvatar();
                }
                if (location.length() > 0) {
                    Glide.with(mainActivity).load(location).into(mg_my_head);
                }
            }

            if (userInfo.getTotalScore() != null) {
                // The total score is shown as a whole number by truncation through intValue, so
                // 12.9 is displayed as 12.
                tv_my_totalScore.setText(userInfo.getTotalScore().intValue() + "");
            }

            if (userInfo.getTotalKilometre() != null) {
                tv_my_totalKilometre.setText(userInfo.getTotalKilometre() + "");
            }

            if (userInfo.getTotalStation() != null) {
                tv_my_totalStation.setText(userInfo.getTotalStation() + "");
            }
            
            // Metro coins are compared with the server's exchangeQuota. With a quota of 100, a
            // balance of 100 or more takes the full path, a balance from 90 up to 99 takes the
            // reminder path, and 89 or less shows nothing. A zero or missing balance skips all of
            // this.
            if(userInfo.getTotalMetrocoin() != null && userInfo.getTotalMetrocoin() > 0) {	
	            if(SysParam.getSysmap() != null && SysParam.getSysmap().get("exchangeQuota") != null) {
		            int duihuan = Integer.parseInt(SysParam.getSysmap().get("exchangeQuota"));
		            if(userInfo.getTotalMetrocoin() >= duihuan) {
		            	// loadMetroNum with true decides whether the full dialog should be shown
		            	// for this balance. When it should, the dialog opens and the balance is
		            	// stored with isFull; when it should not, an empty map is still passed to
		            	// saveMetroNum.
		            	boolean isFull = NativeDataService.getInstance().loadMetroNum(mainActivity, userInfo.getTotalMetrocoin(), true);
		            	Map<String, Object> metromap = new HashMap<>();
		            	if(isFull) {
		            		metromap.put("isFull", true); 
			            	jifenMetroDialog(duihuan, userInfo.getTotalMetrocoin().intValue(), true);
			            	metromap.put("metroNum", userInfo.getTotalMetrocoin()); 
		            	}
		            	NativeDataService.getInstance().saveMetroNum(mainActivity, metromap);
		            }else if(userInfo.getTotalMetrocoin() >= duihuan * 0.9) {
		            	// On the reminder path, loadMetroNum with false decides whether to remind;
		            	// only when it does are the dialog shown and isFull false stored.
		            	boolean isRemind = NativeDataService.getInstance().loadMetroNum(mainActivity, userInfo.getTotalMetrocoin(), false);
		            	if(isRemind) {
		            		jifenMetroDialog(duihuan, userInfo.getTotalMetrocoin().intValue(), false);
		            		Map<String, Object> metromap = new HashMap<>();
		            		metromap.put("isFull", false); 
			            	NativeDataService.getInstance().saveMetroNum(mainActivity, metromap);
		            	}
		            }
	            }
            }
            
            // The wallet label follows walletStatus; a null status leaves the label as it was.
            if (UserInfo.getInstance().getWalletStatus() != null) {
                if (UserInfo.getInstance().getWalletStatus().equals("1")) {
                    shop_my_wallet.setText(getString(R.string.shop_my_wallet));
                } else {
                    shop_my_wallet.setText(getString(R.string.mine_point));
                }
            }
        } else {

            tv_nickname.setText(getString(R.string.mine_login));//可以登录
            mg_my_head.setImageResource(R.drawable.image_head_portrait);
            tv_my_totalStation.setText("0");
            tv_my_totalScore.setText("0");
            tv_my_totalKilometre.setText("0");
            shop_my_wallet.setText(getString(R.string.mine_point));
        }

    }

    @Override
    public void onResume() {
        // checkJifensql runs while fromLogin is still true, so on the first resume after a
        // successful login the stored ride rows are uploaded. fromLogin is cleared only after that
        // call.
        super.onResume();
        checkJifensql();
        if (fromLogin) {
            // The pending destination is opened only when a token now exists. Returning from the
            // login screen without signing in simply clears fromLogin.
            if ((Login.getInstance().getAccess_token() != null) && Login.getInstance().getAccess_token().length() > 0) {
                fromLogin = false;
                if (UserInfo.getInstance() != null && UserInfo.getInstance().getWalletStatus() != null) {
                    if (UserInfo.getInstance().getWalletStatus().equals("1")) {
                        shop_my_wallet.setText(getString(R.string.shop_my_wallet));
                    } else {
                        shop_my_wallet.setText(getString(R.string.mine_point));
                    }
                }

                if (loginsource.equals("myinfo")) {
                    Intent i16 = new Intent(mainActivity,
                            MyinfoActivity.class);
                    Bundle b = new Bundle();
                    i16.putExtra("b", b);
                    mainActivity.startActivity(i16);
                } else if (loginsource.equals("mycollection")) {
                    Intent i12 = new Intent(mainActivity,
                            MyCollectionActivity.class);
                    Bundle b = new Bundle();
                    i12.putExtra("b", b);
                    mainActivity.startActivity(i12);
                } else if (loginsource.equals("myroute")) {
                    Intent i14 = new Intent(mainActivity, SubwayBaseActivity.class);
                    i14.putExtra("target", SystemConfig.MYROUTE_FRAGMENT);
                    mainActivity.startActivity(i14);
                }else if (loginsource.equals("myscore")) {
                    Intent i14 = new Intent(mainActivity,
                            SubwayBaseActivity.class);
                    i14.putExtra("target", SystemConfig.MYPOINT_FRAGMENT);
                    mainActivity.startActivity(i14);

                } else if (loginsource.equals("myorder")) {
                    Intent i8 = new Intent(mainActivity, BrowserActivity.class);
                    i8.putExtra("title", getString(R.string.shop_my_orders));
                    i8.putExtra("url", "http://service.example/api/user/orders/android");
                    i8.putExtra("fromandroid", true);
                    BrowserFragment.sharetitle = "";
                    mainActivity.startActivity(i8);
                } else if (loginsource.equals("mycart")) {
                    Intent i = new Intent(mainActivity, MycartActivity.class);
                    mainActivity.startActivity(i);
                } else if (loginsource.equals("mysharefriend")) {
                    String url = "http://service.example/reg.html?tid=" + SystemConfig.TID + "&id=" + UserInfo.getInstance().getUserId();
                    String title = "";
                    if (UserInfo.getInstance().getNickName() != null) {
                        title = UserInfo.getInstance().getNickName() + "邀请你注册最地铁app，超好用！";
                    } else {
                        title = "邀请你注册最地铁app，超好用！";
                    }
                    String conetnt = "坐地铁必备神器，实时报站，站讯查询，坐地铁奖积分，玩赚地铁，快来看看吧！";
                    Waiter.showShare(mainActivity, title, url, conetnt, "","");
                }
            } else {
                fromLogin = false;
            }
        }
    }

    /**
     * Comma-joined sid values of all ridinglog rows, built in checkJifensql and sent by
     * saveRidinglog; it is cleared when the server accepts the upload.
     */
    String sids = "";
    String logssid = "", logesid = "";

    /**
     * Reads every ridinglog row, oldest offtime first. With at least two rows, it joins their
     * sids, measures the span from the first to the last offtime, and either uploads the log, when
     * returning from a login that has a token, or just updates the banner. With fewer than two
     * rows it only updates the banner.
     */
    private void checkJifensql() {
        ArrayList<HashMap<String, String>> arrlicheng = new DBHelper(getActivity()).querySQL("select * from ridinglog order by offtime asc", null);
        long start = 0, end = 0;
        long baoliu;
        String reOfftime = "";
        if (arrlicheng != null && arrlicheng.size() > 1) {
            sids = "";
            for (int i = 0; i < arrlicheng.size(); i++) {
                HashMap<String, String> map = arrlicheng.get(i);
                // For sids A, B, C the loop builds "A,B,C," and, at the last row, cuts the
                // trailing comma to give "A,B,C"; this works only because at least two rows are
                // required, so the last index is never 0.
                sids = sids + map.get("sid") + ",";
                // After the loop this holds the latest offtime, because rows are sorted in
                // ascending order.
                reOfftime = map.get("offtime");
                if (i == 0) {
                    logssid = map.get("sid");
                    start = AppTools.StringForDate2timestamp(map.get("offtime"));
                } else if (i == arrlicheng.size() - 1) {
                    logesid = map.get("sid");
                    end = AppTools.StringForDate2timestamp(map.get("offtime"));
                    sids = sids.substring(0, sids.length() - 1);
                }
            }

            // The difference between the last and first offtime timestamps is divided by 60 and
            // sent to the server as totalminite.
            baoliu = (end - start) / 60;
            if (fromLogin) {
                if ((Login.getInstance().getAccess_token() != null) && Login.getInstance().getAccess_token().length() > 0) {
                    saveRidinglog(baoliu, reOfftime, arrlicheng.size());
                } else {
                    checkJFmessage(arrlicheng.size());
                }
            } else {
                checkJFmessage(arrlicheng.size());
            }
        } else {
            checkJFmessage(arrlicheng == null ? 0 : arrlicheng.size());
        }
    }

    /**
     * Signed in, the banner shows the count stored by the last accepted upload and is hidden when
     * none is stored. Signed out, it invites the user to log in for the rows in hand, but only
     * when there are more than one.
     */
    private void checkJFmessage(int count) {
        if ((Login.getInstance().getAccess_token() != null) && Login.getInstance().getAccess_token().length() > 0) {
            String newestJFcount = shareInstance.getString("Newest_Jifen_Key", "");
            if(newestJFcount == "") {
                tv_jifen_message.setVisibility(View.INVISIBLE);
                img_jifen_message.setVisibility(View.INVISIBLE);
            } else {
                tv_jifen_message.setVisibility(View.VISIBLE);
                img_jifen_message.setVisibility(View.VISIBLE);
                img_jifen_message.setImageResource(R.drawable.my_lc_bg);
                // Both highlighted numbers are the stored upload count: a stored "5" shows 5
                // stations and 5 points.
                String messcount = "最新累积<font color='#e44e20'>" + newestJFcount + "</font>站，奖励<font color='#e44e20'>" + newestJFcount + "</font>积分";
                tv_jifen_message.setText(Html.fromHtml(messcount));
            }

        } else {
            if (count > 1) {
                tv_jifen_message.setVisibility(View.VISIBLE);
                img_jifen_message.setVisibility(View.VISIBLE);
                img_jifen_message.setImageResource(R.drawable.my_lc_bg_dl);
                // With count 3 the banner reads as 3 stations, +3 points, log in to claim; a count
                // of 0 or 1 hides it.
                String messcount = "最新累积" + count + "站<font color='#e44e20'>+" + count + "</font>积分，登录领取";
                tv_jifen_message.setText(Html.fromHtml(messcount));
            } else {
                tv_jifen_message.setVisibility(View.INVISIBLE);
                img_jifen_message.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends the joined sids, the computed span and the latest offtime on a background thread. When
     * the server's JSON has code 0 and a data field, it stores size as the newest count, asks
     * handlerJF to refresh the banner and deletes all local ride rows.
     */
    private void saveRidinglog(final long totalminite, final String offtime, final int size) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("sids", sids);
                map.put("totalminite", totalminite);
                map.put("offtime", offtime);
                return UserService.getInstance().doSaveRidinglog(map, mainActivity, null);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // A reply that is not valid JSON is caught and printed, and then sids, the
                    // stored count and the table are all left unchanged.
                    JSONObject jo = new JSONObject(result);
                    if (!jo.isNull("code") && jo.getInt("code") == 0) {
                        // sids is cleared on code 0 even when data is null, but the rows are
                        // deleted only when data is present.
                        sids = "";
                        if (!jo.isNull("data")) {
                            shareEditor.putString("Newest_Jifen_Key", String.valueOf(size)).commit();
                            handlerJF.sendEmptyMessage(refreshJFMessage);
                            clearLicheng();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    /**
     * Deletes every row of ridinglog through DBHelper's transaction helper once an upload has been
     * accepted.
     */
    private void clearLicheng() {
        ArrayList<String> tithell = new ArrayList<>();
        tithell.add("delete from  ridinglog");
        new DBHelper(getActivity()).executeTransactionSQLBoolean(tithell);
    }

    /**
     * Refreshes the banner on the handler's thread after an upload. It passes 0 because the
     * signed-in branch of checkJFmessage reads the count from preferences instead of using the
     * argument.
     */
    Handler handlerJF = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what > 0) {
                if(msg.what == refreshJFMessage) {
                    checkJFmessage(0);
                }
            }
        }
    };

    /**
     * Shows the metro coin dialog for the given quota and balance, in its full or near-full form.
     * Its callbacks store the no-remind choice, or close the dialog and open a wallet screen.
     */
    private void jifenMetroDialog(int canduihuan, int has,boolean isFull) {
        jifenMetroRemindDialog = new JifenMetroRemindDialog(mainActivity, canduihuan, has, isFull);
        jifenMetroRemindDialog.show();
        jifenMetroRemindDialog.setClickListener(new JifenMetroRemindDialog.ClickListenerInterface() {

            @Override
            public void doNotRemind(boolean value) {
                Map<String, Object> metromap = new HashMap<>();
                // Only the noRemind flag is saved here; the dialog stays open.
                metromap.put("noRemind", value); 
                NativeDataService.getInstance().saveMetroNum(mainActivity, metromap);
            }

            @Override
            public void doGiveup() {
                jifenMetroRemindDialog.dismiss();
            }

            @Override
            public void doGoQuancun() {
            	// The user's stored JSON may carry a recharge address. A non-empty address opens
            	// the WalletQuancunFragment target with it, while a missing address or missing
            	// JSON opens the wallet screen. If the JSON cannot be parsed, nothing opens, but
            	// the dialog is still dismissed below.
            	if(UserInfo.getInstance().getJson() != null && UserInfo.getInstance().getJson().length() > 0) {
            		 try {
            			 JSONObject jasubway_recharge = new JSONObject(UserInfo.getInstance().getJson());
                		 String address = "";
                		 if(!jasubway_recharge.isNull("address")) {
                			 address = jasubway_recharge.getString("address");
                		 }
                		 if(address.length() > 0) {
                			 Intent i = new Intent(mainActivity, SubwayBaseActivity.class);
                         	 i.putExtra("target", "WalletQuancunFragment");
                         	i.putExtra("address", address);
                         	startActivity(i);
                		 }else {
                			 Intent i = new Intent(mainActivity, WalletActivity.class);
                             mainActivity.startActivity(i);
                		 }
                	} catch (JSONException e) {
                		e.printStackTrace();
                	}
            	}else {
            		Intent i = new Intent(mainActivity, WalletActivity.class);
                    mainActivity.startActivity(i);
            	}
                
                
                jifenMetroRemindDialog.dismiss();
            }

			@Override
			public void doGoWallet() {
				Intent i = new Intent(mainActivity, WalletActivity.class);
                mainActivity.startActivity(i);
                jifenMetroRemindDialog.dismiss();
			}
        });
    }
}

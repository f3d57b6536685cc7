/*
 * Shows an amount computed from a per-user count stored in DBHelper and lets a signed-in user
 * claim it with a background server call. initData doubles that count, multiplies it by the
 * "mining" rate in SysParam, and encrypts the amount, count and current time into metroDes.
 * saveData posts metroDes and, on result 0, clears the stored count, swaps the before and after
 * panels and adds the amount to the cached user total. onClick, doGoWallet and onResume share
 * loginsource and fromLogin, so an action cut short by the login screen resumes once a token
 * exists.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.wallet.WalletMetroRecordsActivity;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.DES;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.SysParam;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.math.BigDecimal;

public class WkDetailFragment extends ExpressFragment implements View.OnClickListener {

    TextView tv_home_wk_num;
    TextView tv_get_after;
    LinearLayout lin_wk_get;
    LinearLayout lin_gowallet;
    LinearLayout topbar_back;
    LinearLayout lin_get_after;
    LinearLayout lin_get_before;

    DBHelper dbHelper;

    private String title;

    /**
     * Stays 0 when there is no user id or the stored count is 0, and then nothing is computed or
     * shown.
     */
    int wkCount = 0;

    /**
     * The encrypted claim payload. It is empty until initData builds it and is emptied again after
     * a successful claim; onClick only posts when it is non-empty.
     */
    String metroDes = "";

    /**
     * Holds "savedata" or "gowallet" to tell onResume which action to resume after login.
     */
    String loginsource = "";
    boolean fromLogin=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built and cached only once, but initData runs on every call so the
        // amount is refreshed.
        if (contentView == null) {

            View view = inflater.inflate(R.layout.fragment_wk_detail, container, false);
            FrameLayout.LayoutParams fpa = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The inflated layout is wrapped in a full-size FrameLayout, and that holder becomes
            // contentView.
            FrameLayout contentHolder = new FrameLayout(mainActivity);
            contentHolder.setLayoutParams(fpa);


            tv_home_wk_num = (TextView) view.findViewById(R.id.tv_home_wk_num);
            tv_get_after = (TextView) view.findViewById(R.id.tv_get_after);
            lin_wk_get = (LinearLayout) view.findViewById(R.id.lin_wk_get);
            lin_gowallet = (LinearLayout) view.findViewById(R.id.lin_gowallet);
            topbar_back = (LinearLayout) view.findViewById(R.id.topbar_back);
            lin_get_after = (LinearLayout) view.findViewById(R.id.lin_get_after);
            lin_get_before = (LinearLayout) view.findViewById(R.id.lin_get_before);

            lin_wk_get.setOnClickListener(this);
            lin_gowallet.setOnClickListener(this);
            topbar_back.setOnClickListener(this);
            lin_get_after.setOnClickListener(this);
            lin_get_before.setOnClickListener(this);

            dbHelper = new DBHelper(mainActivity);


            fp.setMargins(0, 0, 0, 0);

            contentHolder.addView(view, fp);

            this.contentView = contentHolder;
        }

        initData();

        return contentView;
    }


    /**
     * The last computed amount, rounded to four places. saveData reuses it for the success text
     * and the new total.
     */
    double num = 0.0;
    @Override
    public void initData() {
        if (UserInfo.getInstance().getUserId() != null) {
            userID = UserInfo.getInstance().getUserId();
            // For example, a stored count of 3 gives a wkCount of 6.
            wkCount = dbHelper.selectOpenApp(UserInfo.getInstance().getUserId()) * 2;
            if (wkCount > 0) {
                if (SysParam.getSysmap() != null && SysParam.getSysmap().get("mining") != null) {
                    // "mining" holds a rate such as "<amount>/min" or "<amount>/h"
                    String[] s = SysParam.getSysmap().get("mining").split("/");
                    num = 0.0;
                    // With wkCount 6, "0.5/min" gives 6 × 0.5 = 3.0 and "0.5/h" gives 6 × 0.5 / 60
                    // = 0.05. Any other unit leaves num at 0.0, as does a value without exactly
                    // one slash. metroDes is still built in either case.
                    if (s.length == 2) {
                        if (s[1].equals("min")) {
                            num = wkCount * Double.parseDouble(s[0]);
                        } else if (s[1].equals("h")) {
                            num = wkCount * Double.parseDouble(s[0]) / 60;
                        }
                        // HALF_UP to four places turns, for example, 0.123456 into 0.1235.
                        num = (new BigDecimal(num)).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                    // The payload is the amount, the count and the current epoch milliseconds
                    // joined by underscores, then encrypted with DES.encryptDES.
                    metroDes = DES.encryptDES(num + "_" + wkCount + "_" + System.currentTimeMillis());
                    tv_home_wk_num.setText("" + num);
                }
            }
        }
    }

    /**
     * Prevents overlapping posts. It stays true after a successful claim, so this fragment
     * instance cannot post again.
     */
    boolean isPost = false;
    String userID = "";

    /**
     * Posts metroDes in the background through UserService.doUserGameMining and handles the
     * integer result on the UI thread.
     */
    protected void saveData() {
        if (isPost)
            return;
        isPost = true;

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                java.util.Map<String, Object> paramMap = new java.util.HashMap<String, Object>();
                {
                    paramMap.put("info", metroDes);
                }

                Integer result = UserService.getInstance().doUserGameMining(paramMap,
                        mainActivity, mainActivity.getApplication());
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The flag is cleared first so that the 40001 branch can call saveData again.
                isPost = false;
                if (result != null) {
                    if (result == 0) {
                        // The flag is set back to true so no second claim is sent after success.
                        isPost = true;
                        // The stored count is deleted, so the next initData finds 0 and shows
                        // nothing new.
                        dbHelper.deleteAPPToSql(userID);
                        metroDes = "";
                        // The "N" in the string resource is replaced by num, and the result is
                        // rendered as HTML.
                        tv_get_after.setText(Html.fromHtml(mainActivity.getResources().getString(R.string.wk_page_getpoint).replace("N", "" + num)));
                        lin_gowallet.setVisibility(View.VISIBLE);
                        lin_wk_get.setVisibility(View.GONE);
                        lin_get_before.setVisibility(View.GONE);
                        lin_get_after.setVisibility(View.VISIBLE);
                        // For example, a cached total of 1.2 plus 0.05 becomes 1.25 after rounding
                        // to four places.
                        double temp1 = UserInfo.getInstance().getTotalMetrocoin() + num;
                        UserInfo.getInstance().setTotalMetrocoin((new BigDecimal(temp1)).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                    } else if (result == 40001) {
                        String temp = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
                        if (temp != null && !temp.equals("")) {
                            saveData();
                        }
                    }
                }
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                mainActivity.finish();
                break;
            case R.id.lin_wk_get:
                // With no access token, the login screen opens and the pending action is recorded
                // for onResume.
                if (Login.getInstance() == null || Login.getInstance().getAccess_token() == null
                        || Login.getInstance().getAccess_token().equals("")) {
                    loginsource = "savedata";
                    fromLogin = true;
                    Intent intent = new Intent(mainActivity, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("b", bundle);
                    mainActivity.startActivity(intent);
                } else {
                    // Nothing is posted until initData has produced a payload.
                    if (metroDes.length() > 0) {
                        saveData();
                    }
                }
                break;
            case R.id.lin_gowallet:
                doGoWallet();
                break;
        }
    }

    /**
     * A signed-in user whose walletStatus is "1" goes to WalletActivity, and any other user goes
     * to WalletMetroRecordsActivity. Without a token, the login screen opens with "gowallet"
     * recorded.
     */
    public void doGoWallet() {
        if (Login.getInstance() == null || Login.getInstance().getAccess_token() == null
                || Login.getInstance().getAccess_token().equals("")) {
            loginsource = "gowallet";
            fromLogin = true;
            Intent intent = new Intent(mainActivity, LoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("b", bundle);
            mainActivity.startActivity(intent);
        } else {
            if (UserInfo.getInstance() != null && UserInfo.getInstance().getWalletStatus() != null
                    && UserInfo.getInstance().getWalletStatus().equals("1")) {
                Intent intent = new Intent(mainActivity, WalletActivity.class);
                mainActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mainActivity, WalletMetroRecordsActivity.class);
                mainActivity.startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the login screen returns. If a token now exists, the recorded action is
        // repeated. Otherwise the flag is only cleared, so the user has to tap again.
        if (fromLogin) {
            if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
                fromLogin = false;
                if (loginsource.equals("gowallet")) {
                    if (UserInfo.getInstance() != null && UserInfo.getInstance().getWalletStatus() != null
                            && UserInfo.getInstance().getWalletStatus().equals("1")) {
                        Intent intent = new Intent(mainActivity, WalletActivity.class);
                        mainActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mainActivity, WalletMetroRecordsActivity.class);
                        mainActivity.startActivity(intent);
                    }
                } else if (loginsource.equals("savedata")) {
                    saveData();
                }
            } else {
                fromLogin = false;
            }
        }
    }
}

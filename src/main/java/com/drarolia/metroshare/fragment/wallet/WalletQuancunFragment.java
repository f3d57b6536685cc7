/*
 * Lets the user exchange points from the balance held in UserInfo into a request tied to a wallet
 * address. On creation it shows the balance to four decimals and prefills the amount with its
 * whole part. When SysParam holds an exchangeQuota, it also animates a progress bar toward the
 * share of that quota already reached, driven by a Timer whose ticks are posted to the handler.
 * Pressing submit checks the amount against the quota and balance and requires an address set
 * beforehand through setAddress, then sends the request on a background thread. The result comes
 * back through the same handler, which alerts the user and closes the host activity on success.
 */
package com.drarolia.metroshare.fragment.wallet;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.wallet.WalletMetroRecordsActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.SysParam;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.WalletService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletQuancunFragment extends ExpressFragment implements View.OnClickListener{
    View topView;
    LinearLayout topbar_back;
    TextView btn_wallet_quancun,tv_wallet_point;
    EditText edt_wallet_bi;

//    进度条
    ProgressBar progressBar;
    private  RelativeLayout ra_progress_txt;
    /**
     * Target percentage from 0 to 100 for the bar; set only in onCreateView and otherwise left at
     * 0.
     */
    float progress=0.0f;
    private LinearLayout full;
    TextView progesssValue;
    /**
     * Balance copied from UserInfo in onCreateView; stays 0 when the stored balance is null or not
     * positive.
     */
    double totalMetrocoin = 0;
    /**
     * Percentage currently shown by the animation, advanced by 5 per timer tick and clamped to
     * progress on the last tick.
     */
    int x1 =0;
    /**
     * Must be set through setAddress before submitting; a null or empty value blocks the exchange.
     */
    private String address;
    /**
     * Blocks overlapping exchange requests; cleared when a response arrives and set again after
     * success so the closing screen cannot resubmit.
     */
    private boolean isPost = false;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_wallet_quancun, container, false);

        // The inflated layout is wrapped in a full-size FrameLayout, which is stored in the base
        // class contentView and returned.
        FrameLayout contentView = new FrameLayout(mainActivity);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // WebView为根控件时，将其top设置为0
        if (view instanceof WebView) {
            super.webView = (WebView) view;
            super.webView.setTop(0);
        } else {
            view.setTop(0);
            view.setY(0);
        }

        topbar_back = (LinearLayout) view.findViewById(R.id.topbar_back);

        btn_wallet_quancun = (TextView) view.findViewById(R.id.btn_wallet_quancun);

        tv_wallet_point = (TextView) view.findViewById(R.id.tv_wallet_point);

        edt_wallet_bi = (EditText) view.findViewById(R.id.edt_wallet_bi);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        ra_progress_txt = (RelativeLayout)view.findViewById(R.id.ra_progress_txt);
        progesssValue = (TextView)view.findViewById(R.id.progesss_value1);
        TextView exchangeQuotaValue = (TextView)view.findViewById(R.id.tv_exchangeQuota);
        full = (LinearLayout)view.findViewById(R.id.full) ;
        if(UserInfo.getInstance().getTotalMetrocoin()!=null&&UserInfo.getInstance().getTotalMetrocoin()>0){
            totalMetrocoin = UserInfo.getInstance().getTotalMetrocoin();
            if(SysParam.getSysmap()!=null&&SysParam.getSysmap().get("exchangeQuota")!=null) {
                // Integer division: with a balance of 37.9 and a quota of 50, (37*100)/50 gives
                // 74. A quota of 0 never reaches the division, since any positive balance is
                // already >= 0; a non-numeric quota throws NumberFormatException.
                int exchangeQuota = Integer.parseInt(SysParam.getSysmap().get("exchangeQuota"));
                exchangeQuotaValue.setText(getString(R.string.jf_metro_dialog_full_limit).replace("N", "" + exchangeQuota));
                if (totalMetrocoin >= exchangeQuota) {
                    progress = 100.0f;
                } else {
                    progress = ((int) totalMetrocoin * 100) / exchangeQuota;
                }
                // Ticks start after 2 ms and repeat every 50 ms; each tick only posts message 2,
                // so the view updates run on the handler's thread.
                timer.schedule(task, 2, 50);
            }
        }

            //保留四位
            DecimalFormat decimalFormat = new DecimalFormat("######0.0000");

            tv_wallet_point.setText(decimalFormat.format(totalMetrocoin));
            if(totalMetrocoin>0) {
                // Only the whole part is prefilled, since the submit path parses this field as an
                // int.
                edt_wallet_bi.setText("" + (int) totalMetrocoin);
            }

        btn_wallet_quancun.setOnClickListener(this);
        topbar_back.setOnClickListener(this);
        //按钮背景色
        GradientDrawable drawable = (GradientDrawable) btn_wallet_quancun.getBackground();
        // Relies on the button background being a GradientDrawable; any other drawable makes this
        // cast fail.
        drawable.setColor(Color.parseColor("#4a41d9"));

        lp.setMargins(0, 0, 0, 0);
        contentView.addView(view, lp);
        super.contentView = contentView;
        return super.contentView;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.topbar_back:{
                mainActivity.finish();

                break;
            }case R.id.btn_wallet_quancun:{
                if((SysParam.getSysmap())!=null&&SysParam.getSysmap().get("exchangeQuota")!=null) {
                int wallet_bi_quota =Integer.parseInt(SysParam.getSysmap().get("exchangeQuota"));
                // Returns early when CheckEditText reports the field as unusable.
                if(!AndroidTools.CheckEditText(edt_wallet_bi))return;
                int wallet_bi =Integer.parseInt( edt_wallet_bi.getText().toString());

                // Rejects when the balance is below the quota, the amount is below the quota, or
                // the amount exceeds the balance. With quota 50 and balance 80.5, an amount of 60
                // passes, while 40 or 90 is rejected.
                if(wallet_bi_quota>totalMetrocoin||wallet_bi_quota>wallet_bi||wallet_bi>totalMetrocoin){
                    AndroidTools.alertErrorMessageCenter("积分不足，积分需要达到" + wallet_bi_quota + "才可兑换", mainActivity);
                    return;
                }

                if(getAddress()==null||getAddress().length()==0){
                    AndroidTools.alertErrorMessageCenter("您还未创建ETH钱包，请创建后提交圈存", mainActivity);
                    return;
                }else{
                    //请求兑换接口

                    createQuancun(getAddress(),wallet_bi);
                }
                    // The break sits inside the quota check; without a quota the case simply runs
                    // to the end of the switch.
                    break;
                }
            }


        }
    }

    public void createQuancun(String address,final int wallet_bi){
        // A press while a request is still pending is ignored.
        if(isPost)return;
        isPost = true;
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> addressMap = new HashMap<String, Object>();
                addressMap.put("address", address);
                addressMap.put("metrocoin", wallet_bi);

                // Runs off the main thread; the returned string is parsed below as JSON with an
                // integer code and a boolean data.
                return WalletService.getInstance().doWalletExchange(addressMap, mainActivity, null);
            }
            @Override
            protected void onPostExecute(final String data) {
                isPost = false;
                // A null or empty response ends silently, with no alert.
                if (data == null || data.length() <= 0) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(data);
                    // A missing or non-zero code counts as a failure and shows the failure alert
                    // through message 1.
                    if (jo.isNull("code") || jo.getInt("code") != 0) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    if(!jo.isNull("data")&&jo.getBoolean("data")){
                        isPost = true;
                        // The cached balance is reduced locally and rounded half-up to four
                        // places: 80.5 minus 60 becomes 20.5000 and is stored back in UserInfo.
                        double t = totalMetrocoin-wallet_bi;
                        //总币保留四位
                            BigDecimal bigDecimal1 = new BigDecimal(t);
                            BigDecimal bigDecimal2 = bigDecimal1.setScale(4, BigDecimal.ROUND_HALF_UP);
                        UserInfo.getInstance().setTotalMetrocoin(bigDecimal2.doubleValue());
                        // Raised only after a successful exchange, before message 0 closes this
                        // screen.
                        WalletMetroRecordsActivity.backQuancun = true;
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the user sees no alert.
                    e.printStackTrace();
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles three message codes: 2 for an animation tick from the timer, 1 for a failed
     * submission and 0 for a successful one.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // With progress 74, ticks show 0, 5 and so on up to 70; the next value, 75, is
                    // clamped to 74 and the timer is cancelled, so the bar stops on the exact
                    // target.
                    if (x1 >= progress) {
                        x1 = (int) progress;
                        timer.cancel();
                    }
                    progressBar.setProgress(x1);
                    progesssValue.setText(new StringBuffer().append(progressBar.getProgress()).append("%"));
                    setPos();
                    x1 = x1 + 5;

                    break;
                default:
                    break;
                case 1:
                    Waiter.alertErrorMessage("提交失败!", mainActivity);
                    break;
                case 0:
                    // On success, local data is cleared through NativeDataService before the alert
                    // and before the host activity is finished.
                    NativeDataService.getInstance().saveMetroNumClear(mainActivity);
                    Waiter.alertErrorMessage("提交成功!", mainActivity);
                    mainActivity.finish();
                    break;
            }
        }
    };

    /**
     * One timer per fragment; once cancelled it cannot be scheduled again.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };

//    设置文本位置
    public void setPos() {
        // Track width is the container width minus 32 dp converted to pixels.
        int maxIntervalDist = full.getWidth()-UnitsUtils.dip2px(mainActivity,32);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ra_progress_txt.getLayoutParams();
        int p = progressBar.getProgress();
        if (p >= 100) {
            params.leftMargin = maxIntervalDist ;
        } else if (p <= 1) {
            params.leftMargin = 0;
        } else {
            // The label moves linearly with the bar: with a 904 px track at 74 percent, the left
            // margin is 904*74/100 = 668 px. At 1 percent or below it sits at 0, and at 100 it
            // sits at the end of the track.
            params.leftMargin = maxIntervalDist*p/100;
        }
        ra_progress_txt.setLayoutParams(params);
    }
}

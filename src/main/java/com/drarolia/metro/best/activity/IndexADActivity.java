/*
 * Shows a splash ad image with a five-second skip countdown, then opens MainActivity. The ad
 * fields come from the launching intent, and an impression row is written to the local banner
 * records table. Tapping the image, when a usable linkId is present, asks NewsService to open the
 * ad on a background task; on result 0 it routes by the AdDto singleton to a campaign page, a
 * seckill screen or a browser page, and otherwise to the main screen. The skip text and that
 * fallback reach MainActivity through the static handler's GOTOMAIN message, which cancels the
 * countdown first.
 */
package com.drarolia.metro.best.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.SkillActivity;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.biz.dto.AdDto;
import com.drarolia.metroshare.express.application.MainApplication;
import com.drarolia.metroshare.express.views.IndexTimerUtils;
import com.drarolia.metroshare.fragment.BrowserFragment;
import com.drarolia.metroshare.service.NewsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页广告
 */
public class IndexADActivity extends Activity {

    TextView tv_cover;
    IndexTimerUtils indexTimerUtils;
    ImageView img_cover;
    public String coverimg = "";
    public String adID = "";
    public String type = "";
    public String linkId = "";
    /**
     * Static so other classes can send GOTOMAIN; each instance replaces it in initHandler, so it
     * points at the latest one.
     */
    public static Handler handler;
    private Context mContext;
    public static final int GOTOMAIN = 99;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_index);
        // A launch that isn't at the root of its task closes at once, before views, handler, timer
        // or log are set up.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // 跳过
        this.tv_cover = (TextView) findViewById(R.id.tv_cover);
        this.img_cover = (ImageView) findViewById(R.id.img_cover);

        // 获取传递过来的封面
        Intent intent = getIntent();
        adID = intent.getStringExtra("adID");
        type = intent.getStringExtra("type");
        linkId = intent.getStringExtra("linkId");
        coverimg = intent.getStringExtra("coverimg");
        // Glide loads the cover from the coverimg extra into the image view.
        Glide.with(getApplicationContext())
                .load(coverimg)
                .into(img_cover);
        tv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the handler so the countdown is cancelled before the screen
                // changes.
                IndexADActivity.handler.sendEmptyMessage(IndexADActivity.GOTOMAIN);
            }
        });
        img_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 由于首页只是广告设置了linkid
                if (linkId != null && !linkId.equals("null") && linkId.length() > 1) {
                    opencover();
                }
            }
        });
        mContext = getApplicationContext();
        // The handler must exist before the countdown starts and before any tap, since both the
        // skip text and opencover send GOTOMAIN to it.
        initHandler();
        // 启动倒计时
        indexTimerUtils = new IndexTimerUtils(tv_cover, 5000, 1000);
        indexTimerUtils.start();
        addlog();
    }

    /**
     * 打开对应封面
     */
    private void opencover() {
        // The server call runs in doInBackground; routing happens in onPostExecute on the main
        // thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("type", type);
                param.put("id", adID);
                Integer res = NewsService.getInstance().doGetStartOpen(param,
                        getApplicationContext(), getApplication());
                return res;
            }

            @Override
            protected void onPostExecute(Integer res) {
                if (null != res) {
                    // A null result does nothing; a nonzero one shows a "failed to open" toast and
                    // the countdown goes on.
                    if (res != null && res == 0) {
                        // 取消倒计时
                        indexTimerUtils.cancel();
                        // 打开广告页
                        final AdDto dto = AdDto.getDto();
                        // Sets a static field on BrowserFragment before any browser screen is
                        // opened from here.
                        BrowserFragment.sharetitle = "gomain";
                        // Campaign branch: the default address is built from the ad id; a visitUrl
                        // replaces it and sets fromandroid to false; failing that, a direct
                        // campaign id builds the address.
                        if (dto.getHasCampaign() != null && dto.getHasCampaign()) {
                            // 访问地址
                            String curl = "http://app.example/ad/" + dto.getId() + "/campaigns/android";
                            boolean fromandroid = true;
                            if (dto.getVisitUrl() != null) {
                                curl = dto.getVisitUrl();
                                fromandroid = false;
                            } else if (dto.getDirectCampaignId() != null) {
                                String idd = dto.getDirectCampaignId();
                                String url = "http://app.example/";
                                // "api/" is added only when the user holds a non-empty access
                                // token.
                                if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
                                    url += "api/";
                                }
                                curl = url + "campaign/" + idd + "/android";
                            }
                            Intent intent = new Intent(
                                    getApplicationContext(),
                                    BrowserActivity.class);
                            intent.putExtra("title",
                                    getResources().getString(R.string.home_take_part_in));

                            intent.putExtra("url", curl);
                            intent.putExtra("fromandroid", fromandroid);
                            // NEW_TASK is needed because the intent starts from the application
                            // context; EXCLUDE_FROM_RECENTS keeps the page out of the recents
                            // list.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // An ad URL containing "http" opens the seckill screen if it contains
                        // "campaigns/seckill" and a browser page otherwise; any other URL falls
                        // back to the main screen.
                        if (dto.getAdUrl() != null && dto.getAdUrl().contains("http")) {
                            String activityurl = dto.getAdUrl();
                            // 判断是活动
                            if (activityurl.contains("campaigns/seckill")) {
                                Intent goSkill = new Intent(getApplicationContext(),
                                        SkillActivity.class);
                                goSkill.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(goSkill);
                                finish();

                            } else {
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        BrowserActivity.class);
                                intent.putExtra("title",
                                        getResources().getString(R.string.home_take_part_in));
                                intent.putExtra("url", activityurl);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            handler.sendEmptyMessage(GOTOMAIN);
                        }

                    } else {
                        Waiter.alertErrorMessage("打开活动失败", getApplicationContext());
                    }

                }
            }
        }.execute();
    }

    /**
     * 记录首页广告日志
     */
    private void addlog() {
        // Nothing is logged when adID or type is missing or adID is empty.
        if (adID == null || type == null) {
            return;
        }

        if (adID.length() > 0) {
            ArrayList<String> arrsql = new ArrayList<String>();
            // Values are joined into the SQL text with single quotes doubled by sqlEscape; for
            // example, it's becomes it''s.
            String sql1 = "insert into " + DBHelper.TABLE_NAME_BANNER_RECORDS
                    + "(id,type,linkId) values('" + sqlEscape(adID) + "','" + sqlEscape(type) + "','"
                    + sqlEscape(linkId) + "')";
            arrsql.add(sql1);
            DBHelper helper = new DBHelper(this);
            helper.executeTransactionSQLBoolean(arrsql);
        }
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String sqlEscape(String value) {
        // String.valueOf turns null into the text "null", so a missing linkId is stored as that
        // word.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        // Created on the main thread in onCreate, so the activity switch below runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only positive codes are dispatched, and GOTOMAIN is the only one acted on.
                if (msg.what > 0) {
                    switch (msg.what) {
                        case GOTOMAIN:
                            indexTimerUtils.cancel();
                            Intent intent = new Intent(IndexADActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }
}

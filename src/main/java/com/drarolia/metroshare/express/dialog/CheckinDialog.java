/*
 * Shows a daily check-in dialog. It reads the stored streak length and points, picks a streak
 * image, and offers one card flip over six shuffled cards numbered 0 to 5. init builds everything
 * once from onCreate. A stored fanpaiScore of -1 leads to a fresh shuffle; any other value
 * restores the saved order with that card marked. A flip marks the card through list_type and
 * adapter.hasFanpai, shows the points won, and posts the score in the background through
 * signinRandom. The host must register a ClickListenerInterface before the close button is used.
 */
package com.drarolia.metroshare.express.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.adapter.FanpaiAdapter;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Uses the checkinDialog style. context serves inflation, strings and activity launches, while
 * application is only passed to the background sign-in call.
 */
public class CheckinDialog extends Dialog {
    LinearLayout lin_chekin_result, lin_fanpai, lin_fanpai_result,lin_7;
    private ClickListenerInterface clickListenerInterface;
    ImageView btn_close, img_fanpai_btn, img_paihang, img_checkin_days;
    LinearLayout img_qd_bg_d;
    GridView gv_fanpai;
    FanpaiAdapter adapter;
    TextView tv_checkin_days, tv_checkin_head1, tv_checkin_head2, tv_checkin_chance, tv_checkin_7,btn_7;
    TextView tv_fanpai_result;
    AlphaAnimation alphaAnimation;
    /**
     * Card models for the grid, each holding "num" and, once flipped, "cur" = 1. The same list is
     * given to adapter.list, so changes show after notifyDataSetChanged. It stays null when no
     * fanpaiScore is stored.
     */
    ArrayList<Map<String, Object>> list_type;
    /**
     * True while a signinRandom request is running, so a second call is dropped until
     * onPostExecute clears it.
     */
    boolean ispost = false;
    private Context context;
    private Application application;

    public CheckinDialog(Context context, Application application) {
        super(context, R.style.checkinDialog);
        this.context = context;
        this.application = application;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {

        View view = LayoutInflater.from(context).inflate(R.layout.checkin_dialog,
                null);
        setContentView(view);

        lin_chekin_result = view.findViewById(R.id.lin_chekin_result);
        lin_fanpai = view.findViewById(R.id.lin_fanpai);
        lin_fanpai_result = view.findViewById(R.id.lin_fanpai_result);
        lin_7= view.findViewById(R.id.lin_7);

        btn_close = view.findViewById(R.id.btn_close);
        img_checkin_days = view.findViewById(R.id.img_checkin_days);
        img_fanpai_btn = view.findViewById(R.id.img_fanpai_btn);
        img_paihang = view.findViewById(R.id.img_paihang);
        img_qd_bg_d = view.findViewById(R.id.img_qd_bg_d);

        tv_fanpai_result = view.findViewById(R.id.tv_fanpai_result);

        tv_checkin_head1 = view.findViewById(R.id.tv_checkin_head1);
        tv_checkin_head2 = view.findViewById(R.id.tv_checkin_head2);
        tv_checkin_days = view.findViewById(R.id.tv_checkin_days);
        tv_checkin_chance = view.findViewById(R.id.tv_checkin_chance);
        tv_checkin_7 = view.findViewById(R.id.tv_checkin_7);
        btn_7 = view.findViewById(R.id.btn_7);

        // 设置监听事件
        btn_close.setOnClickListener(new clickListener());
        img_fanpai_btn.setOnClickListener(new clickListener());
        img_paihang.setOnClickListener(new clickListener());
        btn_7.setOnClickListener(new clickListener());

        // The adapter starts with no list; initdata or initFanpaidata fills adapter.list later.
        adapter = new FanpaiAdapter(context, null);
        gv_fanpai = findViewById(R.id.gv_fanpai);
        gv_fanpai.setAdapter(adapter);

        Map<String, Object> map_checkins = NativeDataService.getInstance().loadCheckInDays(context);
        // Without a stored streak the method returns here, so the grid gets no cards or item
        // listener and the window is not widened.
        if (map_checkins.get("checkindays") == null) {
            return;
        }
        int checkins_day = Integer.parseInt(map_checkins.get("checkindays").toString());
        if (checkins_day>0) {
            tv_checkin_days.setText(Html.fromHtml(context.getString(R.string.mine_checkin_days).replace("N", "" + checkins_day)));
            // Day 7 itself gets the seventh image while other counts wrap. For example, 10 gives
            // 10 % 7 = 3 and qd_3_icon, and 14 gives 0, which falls to the qd_seven_bg default.
            if(checkins_day==7){
                bindQdImg(checkins_day);
            }else {
                bindQdImg(checkins_day % 7);
            }
            // Every multiple of seven shows the bonus line, but only while UserInfo holds a
            // non-empty check-in score; btn_7 clears that score, so the check then fails.
            if(checkins_day%7==0){
                if(UserInfo.getInstance().getCheckInScore()!=null&&UserInfo.getInstance().getCheckInScore().length()>0){
                    lin_7.setVisibility(View.VISIBLE);
                    tv_checkin_7.setText(context.getString(R.string.mine_aword_point).replace("N",UserInfo.getInstance().getCheckInScore()));
                }

            }
        }
        Map<String, Integer> map_checkinscore = NativeDataService.getInstance().loadCheckInScore(context);
        if (map_checkinscore.get("checkinScore") != null) {
            // The N placeholder is replaced by the score wrapped in a yellow font tag, which
            // Html.fromHtml renders.
            tv_checkin_head2.setText(Html.fromHtml(context.getString(R.string.mine_get_point).replace("N", "<font color='#ffff00' size='16'>" + map_checkinscore.get("checkinScore") + "</font>")));
        }

        if (map_checkinscore.get("fanpaiScore") != null) {

            int fanpaiscore = (int) map_checkinscore.get("fanpaiScore");
            // -1 means no card has been flipped yet, so a new shuffle is made. Any other value is
            // the flipped number, and the grid is rebuilt with hasFanpai set, which blocks further
            // flips.
            if (fanpaiscore == -1) {
                initdata();
            } else {
                adapter.hasFanpai = true;
                initFanpaidata("" + fanpaiscore);
            }


        }
        gv_fanpai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one flip is allowed; hasFanpai is also already true when the dialog opens
                // after an earlier flip.
                if (adapter.hasFanpai)
                    return;
                Map<String, Object> map = (Map<String, Object>) gv_fanpai.getItemAtPosition(position);
                // The clicked card is marked with "cur" and written back into list_type at its
                // position, so the adapter can draw it face up.
                map.put("cur", 1);
                list_type.set(position, map);
                adapter.hasFanpai = true;
                if (map.get("num") != null) {
                    int score = Integer.parseInt(map.get("num").toString());
                    // A zero draw only refreshes the grid. A positive draw also sets
                    // SystemConfig.tokenchange_member and shows a "+score" banner. The score is
                    // sent in both cases.
                    if (score == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        SystemConfig.tokenchange_member=true;
                        tv_fanpai_result.setText("+" + score);
                        lin_fanpai_result.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    //积分增加接口
                    signinRandom(score);
                }
            }
        });
        //使对话框宽度占满屏幕
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        p.width = d.widthPixels;
        dialogWindow.setAttributes(p);

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Maps a day index from 1 to 7 to its streak image; any other value, including 0 from a
     * multiple of seven, gets qd_seven_bg.
     */
    private void bindQdImg(int checkins_day) {
        switch (checkins_day) {
            case 1:
                img_checkin_days.setImageResource(R.drawable.qd_1_icon);
                break;
            case 2:
                img_checkin_days.setImageResource(R.drawable.qd_2_icon);
                break;
            case 3:
                img_checkin_days.setImageResource(R.drawable.qd_3_icon);
                break;
            case 4:
                img_checkin_days.setImageResource(R.drawable.qd_4_icon);
                break;
            case 5:
                img_checkin_days.setImageResource(R.drawable.qd_5_icon);
                break;
            case 6:
                img_checkin_days.setImageResource(R.drawable.qd_6_icon);
                break;
            case 7:
                img_checkin_days.setImageResource(R.drawable.qd_7_icon);
                break;
            default:
                img_checkin_days.setImageResource(R.drawable.qd_seven_bg);
        }
    }

    /**
     * Builds six cards from a fresh shuffle and saves their order so a later opening can redraw
     * the same layout. For example, the sequence 3,0,5,1,4,2 builds ",3,0,5,1,4,2", and
     * substring(1) drops the leading comma before saving.
     */
    private void initdata() {
        list_type = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        int[] resultArray = getSequence(6);
        String ra_msg = "";
        for (int i = 0; i < resultArray.length; i++) {
            map = new HashMap<>();
            map.put("num", resultArray[i]);
            ra_msg += "," + resultArray[i];
            list_type.add(map);
        }
        if (ra_msg.length() > 1) {
            NativeDataService.getInstance().saveFanPaiRandom(context, ra_msg.substring(1));
        }
        adapter.list = list_type;
        adapter.notifyDataSetChanged();
    }

    /**
     * Restores the flipped grid by comparing fanpaiscore as text with each card's number. With a
     * saved "3,0,5,1,4,2" and score "4", the fifth card gets "cur" = 1.
     */
    private void initFanpaidata(String fanpaiscore) {
        String fanpairandom = NativeDataService.getInstance().loadFanPairandom(context);
        list_type = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        String[] ra_ersz = fanpairandom.split(",");

        // Only a saved list of exactly six entries is reused. Otherwise a new shuffle is drawn,
        // left unsaved, and marked by the same match. Reused entries keep "num" as strings, while
        // fresh ones hold ints.
        if (ra_ersz.length == 6) {
            for (int i = 0; i < ra_ersz.length; i++) {
                map = new HashMap<>();
                map.put("num", ra_ersz[i]);
                if (fanpaiscore.equals(ra_ersz[i]))
                    map.put("cur", 1);
                list_type.add(map);
            }
        } else {
            int[] resultArray = getSequence(6);
            for (int i = 0; i < resultArray.length; i++) {
                map = new HashMap<>();
                map.put("num", resultArray[i]);
                if (fanpaiscore.equals(String.valueOf(resultArray[i])))
                    map.put("cur", 1);
                list_type.add(map);
            }
        }
        adapter.list = list_type;
        adapter.notifyDataSetChanged();
    }

    /**
     * 用于产生长度为x的随机乱序数组元素从0至n-1。
     *
     * @param size 获取多的随机数组
     * @return 返回乱序数组
     */
    public static int[] getSequence(int size) {
        // Starts from 0..size-1 and swaps each position with a random index anywhere in the array,
        // so the result is a permutation of 0..size-1. Size 0 gives an empty array, and a negative
        // size throws NegativeArraySizeException.
        int[] values = new int[size];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        Random rand = new Random();
        for (int i = 0; i < values.length; i++) {
            int num = rand.nextInt(values.length);
            int temp = values[i];
            values[i] = values[num];
            values[num] = temp;
        }

        return values;
    }

    /**
     * One handler class for the four buttons, chosen by view id.
     */
    private class clickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close: {
                    // clickListenerInterface is used without a null check, so setClicklistener
                    // must be called before the dialog can be closed here.
                    clickListenerInterface.doCancel();
                    break;
                }
                case R.id.img_fanpai_btn: {
                    // Swaps the result panel for the flip panel: the streak result, points line,
                    // this button and the ranking button are hidden, and the grid, its background
                    // and the chance text are shown.
                    lin_chekin_result.setVisibility(View.GONE);
                    tv_checkin_head2.setVisibility(View.GONE);
                    img_fanpai_btn.setVisibility(View.GONE);
                    lin_fanpai.setVisibility(View.VISIBLE);
                    img_qd_bg_d.setVisibility(View.VISIBLE);
                    tv_checkin_chance.setVisibility(View.VISIBLE);
                    tv_checkin_head1.setText(context.getString(R.string.mine_checkin_fanpai));

                    img_paihang.setVisibility(View.GONE);


                    break;
                }

                case R.id.img_paihang: {

                    // Opens the ranking screen through SubwayBaseActivity, passing the fragment
                    // name in the "target" extra.
                    Intent intent = new Intent(context, SubwayBaseActivity.class);
                    intent.putExtra("target", "CheckInPaihangFragment");
                    context.startActivity(intent);
                    break;
                }
                case R.id.btn_7: {
                    lin_7.setVisibility(View.GONE);
                    // Clearing the score makes the bonus check in init fail, so the bonus line is
                    // not shown again while UserInfo keeps this value.
                    UserInfo.getInstance().setCheckInScore(null);
                    break;
                }
            }

        }

    }

    /**
     * Callbacks for the host; the close button calls doCancel.
     */
    public interface ClickListenerInterface {

        void doCancel();

        void doConfirm();

    }

    /**
     * Sends the flipped score through UserService.doSigninRandom off the main thread. A result of
     * 0 counts as success, and the score is then stored with saveCheckInDay, passing -1 for its
     * other two arguments.
     */
    private void signinRandom(final int score) {
        if (ispost) return;
        ispost = true;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("score", score);
                return UserService.getInstance().doSigninRandom(map, context, application);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Cleared before the result is checked, so a failed request does not block later
                // calls.
                ispost = false;
                if (result != null && result == 0) {
                    NativeDataService.getInstance().saveCheckInDay(context, -1, -1, score);
                }
            }
        }.execute();
    }
}

/*
 * Shows a dialog holding one full-width image picked by an integer type, pushed down from the
 * dialog's top by a margin given in dp. It also stores a true flag for that type in the
 * "native_info_private" preferences. onCreate runs init, which inflates the layout, sets the image
 * and margin and writes the flag. A tap on the image calls doCancel on the listener passed to
 * setClicklistener, so that listener must be set before the dialog is shown.
 */
package com.drarolia.metroshare.express.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.express.utils.UnitsUtils;

import java.util.ArrayList;

public class YindaoDialog extends Dialog {

    private Context context; // 上下文
    private Application application;
    private View dialogview;
    private ImageView img_yindao;

    private int type, height;
    private ArrayList<String> buttonlist;

    private ClickListenerInterface clickListenerInterface;

    boolean ispost = false;

    /**
     * type picks the image and preference key (1 to 4); height is the image's top margin in dp,
     * converted to pixels in init.
     */
    public YindaoDialog(Context context, int type, int height) {
        super(context, R.style.checkinDialog);
        this.context = context;
        this.type = type;
        this.height = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_yindao, null);

        setContentView(view);
        img_yindao = view.findViewById(R.id.img_yindao);
        img_yindao.setOnClickListener(new clickListener());

        // WRAP_CONTENT height keeps the image at its natural height, while the top margin, for
        // example height 0, places it flush with the top.
        LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mp.setMargins(0, UnitsUtils.dip2px(context, height), 0, 0);
        img_yindao.setLayoutParams(mp);


        String share_key = "";
        // Mapping: 1 stores "isqd", 2 "iswk", 3 "isyjdc", 4 "istxicon_home", each with its own
        // drawable.
        if (type == 1) {
            img_yindao.setImageResource(R.drawable.yd_qd);
            share_key = "isqd";
        } else if (type == 2) {
            img_yindao.setImageResource(R.drawable.yd_wk);
            share_key = "iswk";
        } else if (type == 3) {
            img_yindao.setImageResource(R.drawable.yd_yjdc);
            share_key = "isyjdc";
        } else if (type == 4) {
            img_yindao.setImageResource(R.drawable.yd_txicon_home);
            share_key = "istxicon_home";
        }
        // 记录该引导页已显示
        SharedPreferences share_preferences = context.getSharedPreferences("native_info_private", Context.MODE_PRIVATE);


        if (share_preferences != null) {
            SharedPreferences.Editor editor = share_preferences.edit();
            if (editor != null) {
                // The flag is written when the dialog is built, not when the user taps, so showing
                // it once marks it seen; commit writes synchronously before init returns.
                editor.putBoolean(share_key, true);
                editor.commit();
            }

        }
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickListenerInterface.doCancel();

        }

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    //回调函数接口
    public interface ClickListenerInterface {

        /**
         * Called on every tap of the image; the dialog does not dismiss itself, so the implementer
         * must do so if wanted.
         */
        void doCancel();

    }


}

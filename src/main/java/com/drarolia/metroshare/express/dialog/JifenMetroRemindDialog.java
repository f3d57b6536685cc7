/*
 * Shows a full-width reminder with two alternative panels, chosen by isFull, with total shown in
 * both and limit in its own text view. onCreate calls initViews, which fills the counters, wires a
 * checkbox and five clickable views to one id-switching handler, toggles panel visibility and
 * tints both primary buttons white. Every action is forwarded to the ClickListenerInterface
 * registered through setClickListener, and the dialog never dismisses itself.
 */
package com.drarolia.metroshare.express.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;

public class JifenMetroRemindDialog extends Dialog {

    /**
     * Read once in initViews to choose the visible panel; changing it after the dialog is created
     * has no visible effect.
     */
    boolean isFull = false;
    TextView dialog_text;
    CheckBox dialog_checkbox;
    Button dialog_login_btn;
    /**
     * Printed verbatim; unlike total, no display cap is applied.
     */
    private int limit = 0;

    private int total = 0;
    boolean ispost = false;
    private Context context;

    ClickListenerInterface clickListener;

    public interface ClickListenerInterface {

        public void doGiveup();

        public void doGoQuancun();

        public void doGoWallet();

        public void doNotRemind(boolean isChecked);
    }

    public JifenMetroRemindDialog(Context context, int limit, int total,boolean isFull) {
        super(context, R.style.checkinDialog);
        this.context = context;
        this.limit = limit;
        this.total = total;
        this.isFull = isFull;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    public void initViews() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_metro_remind, null);
        setContentView(layout);
        RelativeLayout ra_not = layout.findViewById(R.id.ra_notfull);
        RelativeLayout ra_yes= layout.findViewById(R.id.ra_full);
        dialog_checkbox = layout.findViewById(R.id.jifen_remind_checkbox);
        dialog_login_btn = layout.findViewById(R.id.login_receive_btn);
        Button dialog_login_btn_full = layout.findViewById(R.id.login_receive_btn_full);
        TextView go_wallet = layout.findViewById(R.id.go_wallet);
        TextView go_wallet_full = layout.findViewById(R.id.go_wallet_full);
        TextView tv_total = layout.findViewById(R.id.tv_total);
        TextView tv_limit = layout.findViewById(R.id.tv_limit);
        TextView tv_total_full = layout.findViewById(R.id.tv_total_full);
        // The cap applies only above 9999: total 12345 shows 9999+, 9999 shows 9999, and a
        // negative such as -3 prints unchanged.
        String total_str = this.total+"";
        if(this.total>9999){
            total_str ="9999+";
        }
        tv_total.setText(total_str);
        // The same capped string is written to both panels, so the number is right whichever panel
        // is visible.
        tv_total_full.setText(total_str);
        tv_limit.setText(this.limit+"");
        ImageView img_close = layout.findViewById(R.id.img_close);
        // Reports every toggle, checking and unchecking alike, to doNotRemind.
        dialog_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (clickListener != null) {
                    clickListener.doNotRemind(isChecked);
                }
            }
        });
        // Five views share one stateless handler class, and onClick distinguishes them by id.
        dialog_login_btn.setOnClickListener(new clickListener());
        dialog_login_btn_full.setOnClickListener(new clickListener());
        go_wallet.setOnClickListener(new clickListener());
        go_wallet_full.setOnClickListener(new clickListener());
        img_close.setOnClickListener(new clickListener());
        // In the full state the close icon keeps the visibility set in the layout; only the
        // non-full branch hides it explicitly.
        if(isFull) {
            ra_not.setVisibility(View.GONE);
            ra_yes.setVisibility(View.VISIBLE);

        }else {
            ra_not.setVisibility(View.VISIBLE);
            ra_yes.setVisibility(View.GONE);
            img_close.setVisibility(View.GONE);
        }
        // Both button backgrounds must be GradientDrawable shapes, or the cast throws
        // ClassCastException. setColor replaces their fill with opaque white.
        GradientDrawable myGrad = (GradientDrawable)dialog_login_btn.getBackground();
        myGrad.setColor(Color.parseColor("#ffffff"));
        GradientDrawable myGrad_two = (GradientDrawable)dialog_login_btn_full.getBackground();
        myGrad_two.setColor(Color.parseColor("#ffffff"));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Sizes the window to the full display width in pixels.
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
        dialogWindow.setAttributes(p);

    }


    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The non-full button and the close icon call doGiveup, the full-panel button calls
            // doGoQuancun, and both wallet links call doGoWallet.
            switch (v.getId()) {
                case R.id.giveup_jifen_btn:
                    if (clickListener != null) {
                        clickListener.doGiveup();
                    }
                    break;
                case R.id.login_receive_btn:
                    clickListener.doGiveup();
                    break;
                case R.id.login_receive_btn_full:
                    clickListener.doGoQuancun();
                    break;
                case R.id.go_wallet:
                    clickListener.doGoWallet();
                    break;
                case R.id.go_wallet_full:
                    clickListener.doGoWallet();
                    break;
                case R.id.img_close:
                    clickListener.doGiveup();
                    break;

            }
        }
    }

    /**
     * Needs to be set before the user clicks, because apart from the checkbox and the giveup id
     * case, the click cases call the listener without a null check.
     */
    public void setClickListener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;

    }
}

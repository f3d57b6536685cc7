/*
 * Builds a full-width dialog from a title, a message and an optional list of button labels, and
 * picks a one-button or a two-button layout. The constructor only stores the values. onCreate
 * calls init, which inflates the layout, fills the views and wires every button to one inner
 * listener. That listener passes taps to the ClickListenerInterface given to setClicklistener, so
 * the caller decides what each button does, including dismissing the dialog, because no button
 * dismisses it here.
 */
package com.drarolia.metroshare.express.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;

import java.util.ArrayList;

/**
 * 通用提示框: 标题、内容、按钮(第一个按钮为确认,第二个为取消;只有一个按钮时显示单个确认按钮)
 */
public class NormalDialog extends Dialog {

    TextView dialog_title;
    TextView dialog_content;
    Button dialog_cancel;
    Button dialog_sure;
    Button dialog_onesure;
    LinearLayout dialog_lin_button;

    private Context context;
    private String title;
    private String content;
    private ArrayList<String> buttons;

    /**
     * buttons may be null. Entry 0 labels the confirm button, entry 1 labels the cancel button,
     * and entries past index 1 are never shown.
     */
    public NormalDialog(Context context, String title, String content, ArrayList<String> buttons) {
        super(context, R.style.checkinDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.buttons = buttons;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);
        setContentView(layout);
        dialog_lin_button = layout.findViewById(R.id.dialog_lin_button);
        dialog_title = layout.findViewById(R.id.dialog_title);
        dialog_content = layout.findViewById(R.id.dialog_content);
        dialog_cancel = layout.findViewById(R.id.dialog_cancel);
        dialog_sure = layout.findViewById(R.id.dialog_sure);
        dialog_onesure = layout.findViewById(R.id.dialog_onesure);

        // A null or empty title hides the title view entirely, so the content moves to the top.
        if (title == null || title.length() == 0) {
            dialog_title.setVisibility(View.GONE);
        } else {
            dialog_title.setText(title);
        }
        dialog_content.setText(content);

        // Exactly one label shows only the single confirm button. A null, empty or longer list
        // shows the pair; with fewer than two labels the pair keeps the texts set in the layout.
        if (buttons != null && buttons.size() == 1) {
            // 只有一个按钮
            dialog_lin_button.setVisibility(View.GONE);
            dialog_onesure.setVisibility(View.VISIBLE);
            dialog_onesure.setText(buttons.get(0));
        } else {
            dialog_lin_button.setVisibility(View.VISIBLE);
            dialog_onesure.setVisibility(View.GONE);
            if (buttons != null && buttons.size() > 1) {
                dialog_sure.setText(buttons.get(0));
                dialog_cancel.setText(buttons.get(1));
            }
        }

        dialog_cancel.setOnClickListener(new clickListener());
        dialog_sure.setOnClickListener(new clickListener());
        dialog_onesure.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Sets the window width to the full screen width in pixels; the height is left unchanged.
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
        dialogWindow.setAttributes(p);
    }

    /**
     * Maps the clicked view's id to a callback, and both confirm buttons lead to doConfirm.
     * setClicklistener must be called before any button is tapped, because the callback field is
     * used without a null check.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    clickListenerInterface.doCancel();
                    break;
                case R.id.dialog_sure:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.dialog_onesure:
                    clickListenerInterface.doConfirm();
                    break;
            }
        }
    }

    private NormalDialog.ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();
    }

    public void setClicklistener(NormalDialog.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}

/*
 * Shows a full-width dialog with HTML text taken from the caller's content string and an animated
 * GIF, and plays a short sound when the global voice setting is on. The caller constructs it,
 * registers a ClickListenerInterface through setClickListener, and shows it; onCreate then
 * inflates the layout and wires the checkbox and two buttons. Each user action is forwarded to the
 * listener: checkbox state goes to doNotRemind, and the two buttons go to doGiveup and doGoLogin
 * through one shared OnClickListener class that switches on view id. With no listener registered,
 * every action does nothing.
 */
package com.drarolia.metroshare.express.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;

public class JifenAppLaunchDialog extends Dialog {

    TextView dialog_text;
    CheckBox dialog_checkbox;
    Button dialog_giveup_btn;
    Button dialog_login_btn;


    boolean ispost = false;
    private String content = "";
    private String rid = "";
    private Context context;

    /**
     * Read at each event rather than captured at wiring time, so assigning it before or after
     * show() both take effect.
     */
    ClickListenerInterface clickListener;

    /**
     * The dialog never calls dismiss itself, so whichever callback runs decides whether it closes.
     */
    public interface ClickListenerInterface {

        public void doGiveup();

        public void doGoLogin();

        public void doNotRemind(boolean isChecked);
    }

    /**
     * Only stores the arguments; views are built later in onCreate, which runs on the first show.
     */
    public JifenAppLaunchDialog(Context context, String content, String rid) {
        super(context, R.style.checkinDialog);
        this.context = context;
        this.content = content;
        this.rid = rid;

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void initViews() {
        // Inflated without a parent, so the root view's layout params are not applied; the window
        // width is set explicitly at the end of this method.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_jifen_remind, null);
        setContentView(layout);
        dialog_text = (TextView) layout.findViewById(R.id.jifen_remind_text);
        ImageView imgCuckoo = layout.findViewById(R.id.img_cuckoo);
        dialog_checkbox = layout.findViewById(R.id.jifen_remind_checkbox);
        dialog_giveup_btn = layout.findViewById(R.id.giveup_jifen_btn);
        dialog_login_btn = layout.findViewById(R.id.login_receive_btn);
        // fromHtml interprets tags, so markup such as <b> or <font> in content is rendered rather
        // than shown literally.
        dialog_text.setText(Html.fromHtml(content));
        // Fires on every toggle, unchecking included, so the listener always receives the current
        // state.
        dialog_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (clickListener != null) {
                    clickListener.doNotRemind(isChecked);
                }
            }
        });
        // Both buttons get separate instances of the same stateless class; onClick tells them
        // apart by view id.
        dialog_giveup_btn.setOnClickListener(new clickListener());
        dialog_login_btn.setOnClickListener(new clickListener());

        // animated GIF drawable, referenced by its resource id
        String uri = "android.resource://" + context.getResources().getString(R.string.package_name) + "/drawable/2131231155";
        // asGif requests animated decoding, and SOURCE caches the original resource data on disk.
        Glide.with(context).load(uri).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgCuckoo);
        if (SystemConfig.setvoice) {
            // A new pool is created per dialog. load is asynchronous, so play has to wait for
            // onLoadComplete and cannot directly follow load.
            SoundPool soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC,
                    0);
            final int soundId = soundPool.load(context, R.raw.stationshare, 1);
            soundPool
                    .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool,
                                                   int sampleId, int status) {
                            // Arguments are sound id, left and right volume 1.0, priority 1, loop
                            // count 1 and rate 1.0; a loop count of 1 repeats the clip once, so it
                            // is heard twice at normal speed.
                            soundPool.play(soundId, 1, 1, 1, 1, 1);
                        }
                    });
        }
        // Forces the window to the full display width in pixels, e.g. 1080 on a 1080x1920 screen.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
        dialogWindow.setAttributes(p);

    }


    /**
     * Ids matching neither case are ignored.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.giveup_jifen_btn:
                    if (clickListener != null) {
                        clickListener.doGiveup();
                    }

                    break;
                case R.id.login_receive_btn:
                    if (clickListener != null) {
                        clickListener.doGoLogin();
                    }
                    break;

            }
        }
    }

    /**
     * Passing null clears the listener, after which checkbox and button events are dropped.
     */
    public void setClickListener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;

    }
}

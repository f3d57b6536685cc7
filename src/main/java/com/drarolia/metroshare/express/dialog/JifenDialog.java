/*
 * Shows a full-width points dialog with HTML content, an animated GIF, an optional sound and three
 * buttons, two of whose captions can be overridden. onCreate calls init, which inflates the
 * layout, applies the captions and wires one id-switching OnClickListener to all three buttons.
 * When a JfClickListenerInterface is set, the cancel and sure buttons delegate to doExit and
 * doOperate. Without one, cancel starts SubwayBaseActivity and sure opens a share sheet built from
 * the user's nickname and rid. Sure and iknonw dismiss the dialog afterwards, while cancel leaves
 * it open.
 */
package com.drarolia.metroshare.express.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.UserInfo;

public class JifenDialog extends Dialog {

    TextView dialog_title;
    TextView dialog_content;
    Button dialog_cancel;
    Button dialog_sure;
    LinearLayout dialog_lin_button;
    Button iknonw;
    ImageView img_cuckoo;

    /**
     * A null title keeps the caption defined in the layout; any non-null string, even an empty
     * one, replaces it.
     */
    String cancelTitle;
    String sureTitle;

    boolean ispost = false;
    private String content = "";
    private String rid = "";
    private Context context;
    /**
     * When set, the cancel and sure buttons switch from their built-in behaviour to delegation.
     */
    private JfClickListenerInterface dialogListener;

    public interface JfClickListenerInterface {

        public void doOperate();

        public void doExit();

        public void doClose();

    }

    /**
     * rid is read only when the sure button builds the share link without a listener.
     */
    public JifenDialog(Context context, String content, String rid, String cancelTitle, String sureTitle) {
        super(context, R.style.checkinDialog);
        this.context = context;
        this.content = content;
        this.rid = rid;
        this.cancelTitle = cancelTitle;
        this.sureTitle = sureTitle;
    }

    /**
     * Works before or after show, because onClick reads the field at click time.
     */
    public void setJfClickListenerInterface(JfClickListenerInterface dialogListener) {
        this.dialogListener = dialogListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_jifen, null);
        setContentView(layout);
        dialog_lin_button = (LinearLayout) layout.findViewById(R.id.dialog_lin_button);
        dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
        dialog_content = (TextView) layout.findViewById(R.id.dialog_content);
        img_cuckoo = layout.findViewById(R.id.img_cuckoo);
        dialog_cancel = (Button) layout.findViewById(R.id.dialog_cancel);
        dialog_sure = (Button) layout.findViewById(R.id.dialog_sure);
        iknonw = (Button) layout.findViewById(R.id.iknonw);

        if (cancelTitle != null) {
            dialog_cancel.setText(cancelTitle);
        }

        if (sureTitle != null) {
            dialog_sure.setText(sureTitle);
        }

        dialog_cancel.setOnClickListener(new clickListener());
        dialog_sure.setOnClickListener(new clickListener());
        iknonw.setOnClickListener(new clickListener());
        dialog_content.setText(Html.fromHtml(content));

        // animated GIF drawable, referenced by its resource id
        String uri = "android.resource://" + context.getResources().getString(R.string.package_name) + "/drawable/2131231155";
        Glide.with(context).load(uri).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_cuckoo);
        if (SystemConfig.setvoice) {
            SoundPool soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC,
                    0);
            // load is asynchronous, so playback is started from onLoadComplete rather than here.
            final int soundId = soundPool.load(context, R.raw.stationshare, 1);
            soundPool
                    .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool,
                                                   int sampleId, int status) {
                            // Loop count 1 repeats the clip once, so it plays twice at full volume
                            // and normal rate.
                            soundPool.play(soundId, 1, 1, 1, 1, 1);
                        }
                    });
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Stretches the window to the display width in pixels, e.g. 1080 on a 1080-pixel-wide
        // screen.
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
        dialogWindow.setAttributes(p);
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each case handles one of the three buttons wired in init; any other id is ignored.
            switch (v.getId()){
                case R.id.dialog_cancel:
                    if (dialogListener != null) {
                        dialogListener.doExit();
                    } else {
                        // The target extra carries SystemConfig.MYPOINT_FRAGMENT. No dismiss
                        // follows in this case, so the dialog stays open behind the new activity.
                        Intent intent = new Intent(context, SubwayBaseActivity.class);
                        intent.putExtra("target", SystemConfig.MYPOINT_FRAGMENT);
                        context.startActivity(intent);
                    }

                    break;
                case R.id.dialog_sure:
                    if (dialogListener != null) {
                        dialogListener.doOperate();
                    } else {
                        // The title is the nickname followed by the fixed suffix, e.g. "abc" plus
                        // the suffix, or the suffix alone when getNickName returns null. An empty
                        // nickname counts as present and also yields just the suffix.
                        String username = !(UserInfo.getInstance().getNickName() == null) ? UserInfo.getInstance().getNickName() + "乘地铁赚积分" : "乘地铁赚积分";
                        // rid becomes the page name, e.g. rid 42 gives a path ending in 42.html,
                        // followed by the tid query parameter from SystemConfig.TID.
                        String shareurl = "http://share.example/ridinglog/" + rid + ".html?tid=" + SystemConfig.TID;
                        Waiter.showShare(context, username, shareurl, "坐乘坐的每一站地铁都能累积积分哦，让你的每一次出行都不虚此行。", "", "");
                    }
                    // Runs after either branch, so the dialog closes whether the listener or the
                    // built-in share handled the click.
                    dismiss();
                    break;
                case R.id.iknonw:
                    // Closes without notifying any listener.
                    dismiss();

                    break;

            }
        }
    }

}

/*
 * Shows a full-width consent dialog with body text, a tappable line pointing to the full policy,
 * and cancel and sure buttons. onCreate calls init, which inflates the layout, falls back to a
 * built-in notice when content is null or empty, and builds the bottom line as HTML with the app
 * name in a coloured span. Clicks go through one id-switching handler to the registered
 * ClickListenerInterface: cancel to doCancel, sure to doConfirm, and the bottom line to goBroswer
 * with the stored link. The dialog never dismisses itself.
 */
package com.drarolia.metroshare.express.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;

import org.apache.commons.lang3.StringUtils;

public class PrivacyDialog extends Dialog {

    TextView dialog_title;
    TextView dialog_content;
    TextView tv_content_bottom;
    Button dialog_cancel;
    Button dialog_sure;
    LinearLayout dialog_lin_button;

    /**
     * Passed unchanged to goBroswer; the dialog itself does not open it.
     */
    private String link = "";
    private String content = "";
    private Context context;


    public PrivacyDialog(Context context, String link, String content) {
        super(context, R.style.checkinDialog);
        this.context = context;
        this.link = link;
        this.content = content;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
        setContentView(layout);
        LinearLayout lin = layout.findViewById(R.id.lin_border);
        dialog_lin_button = layout.findViewById(R.id.dialog_lin_button);
        dialog_title = layout.findViewById(R.id.dialog_title);
        dialog_content = layout.findViewById(R.id.dialog_content);
        tv_content_bottom = layout.findViewById(R.id.tv_content_bottom);
        dialog_cancel = layout.findViewById(R.id.dialog_cancel);
        dialog_sure = layout.findViewById(R.id.dialog_sure);

        dialog_cancel.setOnClickListener(new PrivacyDialog.clickListener());
        dialog_sure.setOnClickListener(new PrivacyDialog.clickListener());
        // The whole text view is clickable and has no link span, so tapping anywhere on it reports
        // the link.
        tv_content_bottom.setOnClickListener(new clickListener());
        // StringUtils.isEmpty is true for both null and "", so either one gets the default notice;
        // a string of spaces is kept as given.
        if(StringUtils.isEmpty(content)){
            content = "感谢您信任并使用Loytoken的产品和服务。我们依据最新的法律法规、监管政策要求，" +
                    "更新了《Loytoken隐私政策》部分条款，特向您推送本提示。\n" +
                    "\n" +
                    "1.为向您提供钱包相关基本功能，我们仅收集、使用必要的信息；\n" +
                    "2.基于您的明示授权，我们可能会获取您如下信息：设备ID信息（获取设备ID，为您推送资产变更通知）、相册（使用发布token功能时添加logo图片）、存储（缓存文字、图片等，使页面流量更流畅）等，您有权拒绝或取消授权；\n" +
                    "3.我们会确保您信息安全，未经您的同意，我们不会从第三方获取、共享或向其提供您的信息。\n" +
                    "\n" +
                    "您点击“同意”，即表示您已阅读并统一上述条款，Loytoken将尽全力保障您的合法权益并继续为您提供优质的产品和服务。如您点击“不同意”，将可能导致无法继续使用我们的产品和服务。\n" +
                    "\n" +
                    "您可用过阅读完整版《Loytoken隐私政策》，了解详尽的条款内容。";
        }
        // Set as plain text, unlike the bottom line, so any markup in content shows literally; the
        // \n sequences in the default text become line breaks.
        dialog_content.setText(content);
        // The font tag is the only markup; fromHtml turns it into a coloured span around the app
        // name, which is read from the string resource each time init runs.
        String text = "您可用过阅读完整版<font color='#4a41d9'>《"+context.getString(com.mob.guard.R.string.app_name)+"隐私政策》</font>,了解详尽的条款内容。";
        tv_content_bottom.setText(Html.fromHtml(text));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
        dialogWindow.setAttributes(p);
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each case forwards to one callback without dismissing, so the listener must close
            // the dialog if that is wanted.
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    clickListenerInterface.doCancel();
                    break;
                case R.id.dialog_sure:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.dialog_onesure:
                    clickListenerInterface.doCancel();
                    break;
                case R.id.tv_content_bottom:
                    clickListenerInterface.goBroswer(link);
                    break;
            }
        }
    }


    /**
     * Read by the inner handler at click time, so replacing it later redirects subsequent clicks;
     * every case dereferences it, so it must be set before the first click.
     */
    private PrivacyDialog.ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();

        public void goBroswer(String link);


    }

    /**
     * Stores the listener that receives every button and link event.
     */
    public void setClicklistener(PrivacyDialog.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;

    }
}

/*
 * Builds the screen for sending from the wallet. onCreateView inflates the send layout, looks up
 * its text, image and edit views, tints the next button, and wraps the layout in a full-size
 * FrameLayout. It stores that wrapper in the base class's contentView and returns it. Clicks on
 * the image, amount, next and back views all go to onClick, which acts only on the back bar.
 */
package com.drarolia.metroshare.fragment.wallet;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.express.core.ExpressFragment;

/**钱包指定转出
 */

public class WalletSendFragment extends ExpressFragment implements View.OnClickListener {
    View topView;
    LinearLayout topbar_back;
    int totalMetrocoin = 0;
    TextView wallet_send_gas,wallet_send_next,wallet_send_amount,wallet_send_pwd;
    ImageView wallet_send_sys;
    EditText wallet_send_to,wallet_send_value,wallet_send_remarks;
    /**
     * Held for callers through the getter and setter; neither onCreateView nor onClick reads it.
     */
    private String address ;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_wallet_send, container, false);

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

        wallet_send_sys = (ImageView) view.findViewById(R.id.wallet_send_sys);

        wallet_send_amount = (TextView) view.findViewById(R.id.wallet_send_amount);
        wallet_send_next = (TextView) view.findViewById(R.id.wallet_send_next);

        wallet_send_sys.setOnClickListener(this);
        wallet_send_amount.setOnClickListener(this);
        wallet_send_next.setOnClickListener(this);
        topbar_back.setOnClickListener(this);

        wallet_send_pwd = (TextView) view.findViewById(R.id.wallet_send_pwd);
        wallet_send_next = (TextView) view.findViewById(R.id.wallet_send_next);

        wallet_send_sys.setOnClickListener(this);
        wallet_send_amount.setOnClickListener(this);
        wallet_send_next.setOnClickListener(this);
        // The edit fields and the pwd and gas text views get no click listener, so onClick never
        // receives them.
        wallet_send_to = (EditText) view.findViewById(R.id.wallet_send_to);
        wallet_send_value = (EditText) view.findViewById(R.id.wallet_send_value);
        wallet_send_remarks = (EditText) view.findViewById(R.id.wallet_send_remarks);
        wallet_send_gas = (TextView) view.findViewById(R.id.wallet_send_gas);

        //按钮背景色
        GradientDrawable drawable = (GradientDrawable) wallet_send_next.getBackground();
        drawable.setColor(getResources().getColor(R.color.blue_483ed6));


        lp.setMargins(0, 0, 0, 0);
        // The inflated layout fills the wrapper with zero margins, and the wrapper, not the
        // inflated view, is what the fragment returns.
        contentView.addView(view, lp);
        super.contentView = contentView;
        return super.contentView;
    }

    @Override
    public void onClick(View view)
    {
        // Only the back bar has a case, so clicks on the image, amount and next views match
        // nothing and do nothing.
        switch (view.getId())
        {
            case R.id.topbar_back:{
                mainActivity.finish();

                break;
            }

        }
    }
}

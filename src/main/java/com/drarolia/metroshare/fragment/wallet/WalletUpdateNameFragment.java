/*
 * Lets the user rename the wallet. onCreateView reads the stored wallet map from the
 * NativeDataService singleton, shows its walletname entry in the name box when there is one, and
 * wraps the layout in a full-size FrameLayout kept in the base class's contentView. In onClick,
 * back finishes the activity. Save checks the box, writes a new map holding just walletname
 * through saveWallet, and then finishes.
 */
package com.drarolia.metroshare.fragment.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.HashMap;
import java.util.Map;

/**修改钱包名称
 */

public class WalletUpdateNameFragment extends ExpressFragment implements View.OnClickListener {
    View topView;
    LinearLayout topbar_back;
    EditText edt_wallet_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_wallet_update, container, false);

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
        TextView btn_save = (TextView) view.findViewById(R.id.topbar_save);
        edt_wallet_name = (EditText) view.findViewById(R.id.edt_wallet_name);
        // The stored name is copied into the box only when walletname is not null; otherwise the
        // box keeps whatever text the layout gives it.
        Map<String, String> map = NativeDataService.getInstance().loadWallet(mainActivity);
        if(map.get("walletname")!=null){
            edt_wallet_name.setText(map.get("walletname").toString());
        }

        topbar_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);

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
            }case R.id.topbar_save:{
                //保存名字

                if(!AndroidTools.CheckEditText(edt_wallet_name))return;
                    // The map handed to saveWallet carries only the walletname key, taken from the
                    // box's current text at the moment of the click.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("walletname",edt_wallet_name.getText().toString());
                    NativeDataService.getInstance().saveWallet(mainActivity,map);

                    // The activity is finished only after saveWallet returns, so the screen closes
                    // once the new name has been passed to storage.
                    mainActivity.finish();
                break;

            }

        }
    }
}

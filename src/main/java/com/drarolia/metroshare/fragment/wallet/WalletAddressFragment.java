/*
 * Builds a wallet receive screen from the fragment_wallet_address layout. onCreateView shows the
 * global SystemConfig.address, the user's avatar and nickname from the UserInfo singleton, and a
 * QR image loaded by Glide from a remote QR service. Typing in the balance field reloads that QR
 * with the typed text appended to the address. onClick copies the address to the clipboard or
 * finishes the host activity. The inflated layout is wrapped in a FrameLayout, which is stored in
 * contentView and returned.
 */
package com.drarolia.metroshare.fragment.wallet;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.views.rounded.RoundedImageView;

/**
 * Registers itself as the click listener for the copy and back views, so onClick dispatches on
 * their view ids.
 */
public class WalletAddressFragment extends ExpressFragment implements View.OnClickListener{

	LinearLayout topbar_back;
	LinearLayout btn_wallet_copy;
	TextView tv_wallet_address;
	TextView tv_nickname;
	ImageView img_address_qrcode;
	RoundedImageView mg_my_head;
	private String address;
	EditText edt_balance;
	/** 顶部区域 */
	View topView;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wallet_address, container, false);
		
		// The wrapper fills its parent and holds the inflated layout with zero margins; this
		// wrapper, not the layout itself, becomes the fragment's view.
		FrameLayout rootLayout = new FrameLayout(mainActivity);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		
		// With the offset at zero, both branches leave the view at the top edge; only a WebView
		// root is also kept in webView.
		int topBarHeight = 0;
		
		if(view instanceof WebView){			
			webView = (WebView) view;
			webView.setTop(topBarHeight);
		}else{
			view.setTop(topBarHeight);
			view.setY(topBarHeight);
		}
		
		topbar_back = (LinearLayout) view.findViewById(R.id.topbar_back);
		btn_wallet_copy = (LinearLayout) view.findViewById(R.id.btn_wallet_copy);
		tv_wallet_address = (TextView) view.findViewById(R.id.tv_wallet_address);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		img_address_qrcode = (ImageView) view.findViewById(R.id.img_address_qrcode);
		mg_my_head = (RoundedImageView) view.findViewById(R.id.mg_my_head);
		edt_balance = (EditText) view.findViewById(R.id.edt_balance);
		tv_wallet_address.setText(SystemConfig.address);
		btn_wallet_copy.setOnClickListener(this);
		topbar_back.setOnClickListener(this);
		
		// The address is concatenated directly after data=, so the QR encodes exactly
		// SystemConfig.address.
		String imgurl = "https://www.qrcode-service.example/common/util/qrcode?data=" + SystemConfig.address;

		Glide.with(mainActivity).load(imgurl).into(img_address_qrcode);
		
		String imgUrl = "";
		// An avatar starting with http is used as given; any other non-empty value is appended to
		// SystemConfig.avatarurl. For example, "a.png" loads avatarurl + "a.png". A null or empty
		// avatar leaves the layout's default image.
		if(UserInfo.getInstance().getAvatar()!=null && UserInfo.getInstance().getAvatar().length()>0){
			if(UserInfo.getInstance().getAvatar().startsWith("http")){
				imgUrl=UserInfo.getInstance().getAvatar();
			}else{
				imgUrl=SystemConfig.avatarurl+UserInfo.getInstance().getAvatar();
			}
			if(imgUrl.length()>0){
				Glide.with(mainActivity).load(imgUrl).into(mg_my_head);
			}
		}
		
		// A null or empty nickname leaves the TextView's layout text unchanged.
		if(UserInfo.getInstance().getNickName()!=null && UserInfo.getInstance().getNickName().length()>0){
			tv_nickname.setText(UserInfo.getInstance().getNickName());
		}
		edt_balance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on every edit and starts a new Glide load each time. Typing "5" requests
            // data=ADDRESS_5, where ADDRESS stands for SystemConfig.address. Clearing the field
            // requests ADDRESS_ with a trailing underscore.
            @Override
            public void afterTextChanged(Editable s) {
                String content = edt_balance.getText().toString();
				String newimgurl = "https://www.qrcode-service.example/common/util/qrcode?data=" + SystemConfig.address+"_"+content;

				Glide.with(mainActivity).load(newimgurl).into(img_address_qrcode);
            }
        });
		((GradientDrawable) btn_wallet_copy.getBackground()).setColor(Color.parseColor("#4a41d9"));
		lp.setMargins(0, 0, 0, 0);
		rootLayout.addView(view,lp);
		
		// 缓存到全局内容
		contentView = rootLayout;
		return contentView;
	}
	@Override
	public void onClick(View v) {
		// Ids other than the copy button and back bar fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.btn_wallet_copy:
			ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(SystemConfig.address);
			AndroidTools.alertErrorMessageCenter("复制成功", mainActivity);
			break;
		case R.id.topbar_back:
			mainActivity.finish();
			break;

		default:
			break;
		}
	}
		

	
}
